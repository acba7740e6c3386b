/*
 * Opens the loyalty card screen, confirms the dialog shown there and enters the staff code. The
 * code screen must have been started with type 2, after which the device registration holds no
 * voucher and the voucher button is gone.
 */
package dk.prineria.stempelkort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import dk.prineria.stempelkort.activities.MainMenuActivity;
import dk.prineria.stempelkort.models.DeviceRegistrationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "redeem" and a code use up the voucher and hide its button. */
@RunWith(RobolectricTestRunner.class)
public class VoucherRedeemTest {

	@Test
	public void voucherIsRedeemed() throws Exception {
		MainMenuActivity activity = Robo.start();
		Robo.click(activity, R.id.mmBtnLoyaltycard);
		// A dialog is expected as soon as the loyalty card screen opens, and its positive button
		// leads to the code entry.
		Robo.answer(AlertDialog.BUTTON_POSITIVE);
		Intent started = Robo.enterCode(activity, Robo.CODE);

		// Type 2 is used here, against 0 for a stamp and 1 for a gift in the other tests.
		assertEquals(2, started.getIntExtra("type", -1));
		assertFalse(new DeviceRegistrationModel(activity).hasVoucher());
		assertEquals(View.GONE, activity.findViewById(R.id.voucherButton).getVisibility());
	}
}
