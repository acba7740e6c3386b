/*
 * validate works in two steps inside one background query callback. The code must first exist in
 * the Codes class, and then a CodeUses record is saved. Only after that save does the listener
 * hear the outcome. Every path ends in exactly one listener call.
 */
package dk.prineria.stempelkort.models;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Checks a staff code against the backend and records its use (device, type and card), then
 * reports the outcome for the type: 0 stamp, 1 redeem a card, 2 redeem the voucher.
 */
public class CodeValidationModel {

	private static final String TAG = "CodeValidationModel";

	public static final int TYPE_STAMP = 0;
	public static final int TYPE_REDEEM = 1;
	public static final int TYPE_VOUCHER = 2;

	public interface CodeValidationListener {
		void onStamp();

		void onRedeem();

		void onRedeemVoucher();

		void onReject();
	}

	private final String deviceId;

	public CodeValidationModel(String deviceId) {
		this.deviceId = deviceId;
	}

	public void validate(final String code, final int type, final String loyaltyCardId, final CodeValidationListener listener) {
		ParseQuery q = new ParseQuery("Codes");
		q.whereEqualTo("code", code);
		// Only whether any matching code exists matters, so one row is enough.
		q.setLimit(1);
		q.findInBackground(new FindCallback() {

			@Override
			public void done(List<ParseObject> codes, ParseException e) {
				if (e != null || codes.isEmpty()) {
					listener.onReject();
					return;
				}
				ParseObject use = new ParseObject("CodeUses");
				use.put("code", code);
				use.put("device", deviceId);
				use.put("type", type);
				// Without a card id the loyaltyCard field is left unset on the record.
				if (loyaltyCardId != null) {
					use.put("loyaltyCard", loyaltyCardId);
				}
				try {
					// Blocks until the use is stored. A failed save rejects the code, so no
					// success is reported without a record.
					use.save();
				} catch (ParseException pe) {
					Log.d(TAG, pe.toString());
					listener.onReject();
					return;
				}

				switch (type) {
				case TYPE_STAMP:
					listener.onStamp();
					break;
				case TYPE_REDEEM:
					listener.onRedeem();
					break;
				case TYPE_VOUCHER:
					listener.onRedeemVoucher();
					break;
				// An unknown type still has its use recorded before the rejection.
				default:
					listener.onReject();
					break;
				}
			}
		});
	}
}
