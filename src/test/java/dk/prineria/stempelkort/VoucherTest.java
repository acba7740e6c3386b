package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseQuery;

import dk.prineria.stempelkort.activities.MainMenuActivity;
import dk.prineria.stempelkort.models.DeviceRegistrationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The loyalty screen registers the device once; the voucher it gets shows and is kept. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

	@Test
	public void registrationGivesVoucher() throws Exception {
		MainMenuActivity activity = Robo.start();
		Robo.click(activity, R.id.mmBtnLoyaltycard);
		// Opening the loyalty screen must register this device on its first visit.
		assertTrue(new DeviceRegistrationModel(activity).isRegistered());

		// the dialog opens by itself, showing the voucher's image
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		final ImageView image = (ImageView) dialog.findViewById(R.id.imageView1);
		// The voucher's image loads later, so wait until its bitmap is 160 pixels wide.
		Robo.await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);

		// "save" keeps the voucher behind its button
		Robo.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		View button = activity.findViewById(R.id.voucherButton);
		assertEquals(View.VISIBLE, button.getVisibility());
		// Tapping the kept button must open the voucher again.
		Robo.click(button);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// back on the loyalty screen, the device registers no more
		Robo.click(activity, R.id.mmBtnCampaign);
		Robo.click(activity, R.id.mmBtnLoyaltycard);
		// One Devices row shows that the second visit did not register again.
		assertEquals(1, Robo.find(new ParseQuery("Devices")).size());
	}
}
