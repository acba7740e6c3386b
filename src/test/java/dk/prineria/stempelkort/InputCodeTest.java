/*
 * Each test opens the code entry screen on its own, registered or not, and types into the four
 * fields. The tests check the toasts, the dialogs, the focus moves and how the activity finishes.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import dk.prineria.stempelkort.activities.InputCodeActivity;
import dk.prineria.stempelkort.models.DeviceRegistrationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Code entry in four fields, checked against the backend. */
@RunWith(RobolectricTestRunner.class)
public class InputCodeTest {

	@Test
	public void unregisteredDeviceIsTurnedAway() {
		InputCodeActivity activity = open(false);
		// Without a stored device id, a full code is turned away with a toast and the screen
		// closes.
		Robo.type(activity, Robo.CODE);
		assertEquals(activity.getString(R.string.redeem_err_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fieldsAdvanceGoBackAndWarn() {
		InputCodeActivity activity = open(true);
		Robo.type(activity, "7");
		// One digit fills the first field and moves the focus on.
		assertEquals(R.id.editText2, Robo.focused(activity).getId());

		// Delete on the empty second field goes back to the first field and clears it.
		Robo.focused(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals(R.id.editText1, Robo.focused(activity).getId());
		assertEquals("", Robo.focused(activity).getText().toString());

		// the editor action moves on while the code is short, and warns on the last field
		Robo.type(activity, "7");
		Robo.focused(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Robo.focused(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(R.id.editText4, Robo.focused(activity).getId());
		Robo.focused(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The last field's action with the code still short shows the fill-all warning instead of
		// sending.
		assertEquals(activity.getString(R.string.fill_all_error), ShadowToast.getTextOfLatestToast());

		// The button is found by its label text.
		Robo.click(Robo.findText(activity.getWindow().getDecorView(), "Luk"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongCodeOffersRetryOrCancel() {
		InputCodeActivity activity = open(true);
		// A code that matches no backend code brings up the rejection dialog.
		Robo.type(activity, "0000");
		AlertDialog rejected = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.redeem_err_msg), shadowOf(rejected).getMessage().toString());

		// dismissed, the full code is sent again by the editor action
		rejected.cancel();
		Robo.focused(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Robo.idle();
		// A new dialog shows that the code was sent again.
		assertNotSame(rejected, ShadowAlertDialog.getLatestAlertDialog());

		// Retry clears all four fields and puts the focus back on the first.
		Robo.answer(AlertDialog.BUTTON_POSITIVE);
		for (int id : new int[] { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4 }) {
			assertEquals("", ((EditText) activity.findViewById(id)).getText().toString());
		}
		assertEquals(R.id.editText1, Robo.focused(activity).getId());

		Robo.type(activity, "0000");
		Robo.answer(AlertDialog.BUTTON_NEGATIVE);
		// Cancel ends the screen with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	private static InputCodeActivity open(boolean registered) {
		if (registered) {
			// A null listener is allowed. The idle lets the background registration finish, so the
			// device id is stored before the screen opens.
			new DeviceRegistrationModel(RuntimeEnvironment.getApplication()).registerDevice(null);
			Robo.idle();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputCodeActivity.class)
				.putExtra(InputCodeActivity.EXTRA_TYPE, 0).putExtra(InputCodeActivity.EXTRA_LOYALTY_CARD, "ihGVnTjha9");
		return Robolectric.buildActivity(InputCodeActivity.class, intent).setup().get();
	}
}
