/*
 * Shows the user's loyalty cards as a row of title buttons above a stamp grid for the selected
 * card, plus a voucher button when the device registration model reports a voucher. Cards arrive
 * from the shared download model in onLoyaltyCardsUpdated. Their stamp state is restored from
 * SecurePreferences there, and the first card is shown. Stamp, redeem and voucher actions open
 * InputCodeActivity for a result, and onActivityResult dispatches on the request code. An OK
 * result then changes the selected card's stamps and saves them, or redeems the voucher and
 * refreshes the button. Device registration starts when the view is created and can open the
 * voucher dialog when it finishes.
 */
package dk.prineria.stempelkort.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.StempelKortApplication;
import dk.prineria.stempelkort.activities.InputCodeActivity;
import dk.prineria.stempelkort.adapters.LoyaltyCardStampGridAdapter;
import dk.prineria.stempelkort.models.CodeValidationModel;
import dk.prineria.stempelkort.models.DeviceRegistrationModel;
import dk.prineria.stempelkort.models.LoyaltyCardDownloadModel;
import dk.prineria.stempelkort.models.LoyaltyCardModel;
import dk.prineria.stempelkort.utils.FontManager;
import dk.prineria.stempelkort.utils.SecurePreferences;
import dk.prineria.stempelkort.views.ExpandableGridView;
import dk.prineria.stempelkort.views.VoucherImageView;

import java.util.ArrayList;

public class LoyaltyCardFragment extends Fragment implements LoyaltyCardDownloadModel.LoyaltyCardsModelListener, DeviceRegistrationModel.DeviceRegistrationModelListener, LoyaltyCardStampGridAdapter.LoyaltyCardStampGridListener {

	private ExpandableGridView mStampGrid;
	private LinearLayout mTitleLayout;
	private LoyaltyCardStampGridAdapter mStampAdapter;
	private ArrayList<TextView> mTitleButtons;
	private TextView mDisclaimerTextView;

	/**
	 * Each request code marks one kind of InputCodeActivity launch, so onActivityResult can tell
	 * the results apart.
	 */
	private static final int REQUEST_STAMP = 0;
	private static final int REQUEST_REDEEM = 1;
	private static final int REQUEST_VOUCHER = 2;

	private SecurePreferences mPreferences;

	/**
	 * Empty until the first download arrives. Each update replaces it with the model's list.
	 */
	private ArrayList<LoyaltyCardModel> mLoyaltyCards = new ArrayList<LoyaltyCardModel>();
	private FontManager mFontManager;
	
	private Button mVoucherButton;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_loyaltycard_new, container, false);
		// This one preferences object is used both to restore card state on download and to save
		// it after a stamp or redeem.
		mPreferences = new SecurePreferences(getActivity(), StempelKortApplication.PREFERENCE_NAME, StempelKortApplication.PREFERENCE_KEY, true);

		LoyaltyCardDownloadModel loyaltyCardsModel = LoyaltyCardDownloadModel.getInstance(container.getContext());
		// The listener is added here and removed in onDestroyView, so a gone view gets no cards.
		loyaltyCardsModel.addListener(this);
		loyaltyCardsModel.getLoyaltyCards();

		mFontManager = FontManager.getInstance(getActivity().getApplicationContext());

		mStampGrid = (ExpandableGridView) rootView.findViewById(R.id.LoyaltyStampGrid);
		mStampGrid.setExpanded(true);

		mTitleLayout = (LinearLayout) rootView.findViewById(R.id.LoyaltyCardTitles);
		mVoucherButton = (Button) rootView.findViewById(R.id.voucherButton);
		// Hidden until setupVoucher decides from the stored voucher state.
		mVoucherButton.setVisibility(View.GONE);
		
		mDisclaimerTextView = (TextView) rootView.findViewById(R.id.TextView1);
		mDisclaimerTextView.setTypeface(mFontManager.getTechno());
		mDisclaimerTextView.setTextSize(11f);
		
		// Register the device
		DeviceRegistrationModel deviceRegistrationModel = new DeviceRegistrationModel(getActivity());
		// The outcome comes back through onDeviceRegistered or onDeviceRegisterFailure.
		deviceRegistrationModel.registerDevice(this);

		// Shows the button right away if a voucher is already stored, without waiting for
		// registration.
		setupVoucher();
		
		return rootView;

	}

	@Override
	public void onDestroyView() {
		LoyaltyCardDownloadModel.getInstance(getActivity()).removeListener(this);
		super.onDestroyView();
	}

	/**
	 * Returns true only when a voucher exists, and in that case also wires the button to open the
	 * dialog. It is called again after a voucher redeem and after registration to re-read the
	 * state.
	 */
	private boolean setupVoucher() {
		boolean result = false;
		DeviceRegistrationModel drm = new DeviceRegistrationModel(getActivity());
		if(!drm.hasVoucher()) {
			mVoucherButton.setVisibility(View.GONE);
		}
		else {
			mVoucherButton.setVisibility(View.VISIBLE);
			mVoucherButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					getVoucherDialog().show();
				}
			});	
			
			result = true;
		}
		return result;
	}
	
	
	/**
	 * A new dialog is built on each call. Redeem dismisses it and opens InputCodeActivity with the
	 * voucher type and no card id. Save only closes it.
	 */
	private AlertDialog getVoucherDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.voucher_image_view, null);
		VoucherImageView imageView = (VoucherImageView) view.findViewById(R.id.imageView1);
		imageView.setUrl(new DeviceRegistrationModel(getActivity()).getVoucher());
				
		builder.setCancelable(true);
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.voucher_dialog_redeem), new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				Intent intent = new Intent(getActivity(), InputCodeActivity.class);
				intent.putExtra(InputCodeActivity.EXTRA_TYPE, CodeValidationModel.TYPE_VOUCHER);
				startActivityForResult(intent, REQUEST_VOUCHER);
			}
		});
			
		builder.setNegativeButton(getString(R.string.voucher_dialog_save), null);
		
		return builder.create();
		
	}
	
	@Override
	public void onLoyaltyCardsUpdated(ArrayList<LoyaltyCardModel> loyaltyCards) {
		mLoyaltyCards = loyaltyCards;

		for (LoyaltyCardModel loyaltyCard : mLoyaltyCards) {
			// State is restored before display, so the grid shows stamps saved by earlier stamp or
			// redeem results.
			loyaltyCard.restoreState(mPreferences);
		}

		// The first card is shown by default; with no cards there is nothing to show.
		if (mLoyaltyCards.isEmpty()) {
			return;
		}
		mDisclaimerTextView.setText(mLoyaltyCards.get(0).disclaimer);
		
		// A new adapter is built on each update and starts on the first card. Title clicks later
		// swap its model instead of creating another adapter.
		mStampAdapter = new LoyaltyCardStampGridAdapter(getActivity().getApplicationContext(), mLoyaltyCards.get(0));
		mStampAdapter.setOnClickListener(this);
		mStampGrid.setAdapter(mStampAdapter);

		setupTitleButtons();
	}

	@Override
	public void onLoyaltyCardsError(String error) {
	}


	private void setupTitleButtons() {
		initializeTitleTexts();
		fillTitleLayout();
		// Highlights index 0 to match the card the adapter was just given.
		setTitleTextColors(0);
	}
	
	private void initializeTitleTexts() {
		// Remove all views from the title layout
		mTitleLayout.removeAllViews();
		
		// Create array to keep button references
		mTitleButtons = new ArrayList<TextView>();

		// Loop cards and create buttons
		for (int i = 0; i < mLoyaltyCards.size(); i++) {
			// A final copy of the index is kept for the listener. A click highlights that title,
			// points the adapter and disclaimer at that card, and redraws the grid.
			final int position = i;
			LoyaltyCardModel loyaltyCard = mLoyaltyCards.get(i);
			
			// Create buttons
			TextView tv = new TextView(getActivity());
			tv.setText(loyaltyCard.name);
			tv.setSingleLine(true);
			tv.setTypeface(mFontManager.getTechno());

			// Add click listener
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTitleTextColors(position);
					mStampAdapter.setLoyaltyCardModel(mLoyaltyCards.get(position));
					mDisclaimerTextView.setText(mLoyaltyCards.get(position).disclaimer);
					mStampAdapter.notifyDataSetChanged();
				}
			});

			// Keep a reference
			mTitleButtons.add(tv);
		}
	}
	
	/**
	 * Wraps the title buttons into horizontal rows, the way text wraps, with a divider between
	 * neighbouring buttons in a row.
	 */
	private void fillTitleLayout() {

		// Setup a first linearlayout, and layout params
		LinearLayout ll = new LinearLayout(getActivity());
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(llParams);

		// Add the first linearlayout to the view
		mTitleLayout.addView(ll);
		
		// Get available width
		int titleAvailableWidth = mTitleLayout.getWidth() - mTitleLayout.getPaddingLeft() - mTitleLayout.getPaddingRight();
		int widthLeft = titleAvailableWidth;
		
		// Loop the title buttons
		for( TextView textView : mTitleButtons ) {

			textView.measure(mTitleLayout.getWidth(), mTitleLayout.getHeight());
			
			TextView dividerView = new TextView(getActivity());
			dividerView.setText(getActivity().getResources().getText(R.string.separator));
			dividerView.setTextSize(14f);
			dividerView.setPadding(10, 5, 10, 5);
			dividerView.measure(titleAvailableWidth, mTitleLayout.getHeight());

			int dividerWidth = dividerView.getMeasuredWidth();
			int buttonWidth = textView.getMeasuredWidth();

			int buttonAndDividerWidth =  buttonWidth + dividerWidth;

			// Create a new linearlayout if the button does not fit in the current row
			if( widthLeft < buttonAndDividerWidth ) {
				ll = new LinearLayout(getActivity());
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(llParams);
				mTitleLayout.addView(ll);

				widthLeft = titleAvailableWidth;
			}

			// A divider goes only between buttons, never before a row's first one.
			if( ll.getChildCount() != 0 )  {
				ll.addView(dividerView);
				widthLeft -= dividerWidth;
			}
			
			ll.addView(textView);
			widthLeft -= buttonWidth;
		}
	}
	
	/**
	 * Colours the title at index orange and all others black; an index outside the list leaves
	 * every title black.
	 */
	protected void setTitleTextColors(int index) {
		
		for( int i = 0; i < mTitleButtons.size(); i++) {
			if( i == index ) {
				mTitleButtons.get(i).setTextColor(getResources().getColorStateList(R.color.loyalty_title_orange));
			}
			else {
				mTitleButtons.get(i).setTextColor(getResources().getColorStateList(R.color.loyalty_title_black));
			}
		}
		
	}


	@Override
	public void onStampClick(LoyaltyCardModel model) {
		// Start inputcode activity with the loyalty card for stamping
		Intent intent = new Intent(getActivity(), InputCodeActivity.class);
		// The card id tells InputCodeActivity which card to stamp.
		intent.putExtra(InputCodeActivity.EXTRA_LOYALTY_CARD, model.id);
		// The type tells InputCodeActivity that this is a stamp, as opposed to a redeem or voucher
		// code.
		intent.putExtra(InputCodeActivity.EXTRA_TYPE, CodeValidationModel.TYPE_STAMP);
		startActivityForResult(intent, REQUEST_STAMP);
	}

	@Override
	public void onRedeemClick(final LoyaltyCardModel model) {
		// Show redeem alert dialog, if OK then open inputcode activity
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Redeeming needs confirmation first. Only OK opens InputCodeActivity, and cancel just
		// closes the dialog.
		builder.setMessage(getActivity().getResources().getText(R.string.redeem_dialog_message));
		builder.setPositiveButton(getActivity().getResources().getText(R.string.redeem_dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Start inputcode activity
				Intent intent = new Intent(getActivity(), InputCodeActivity.class);
				intent.putExtra(InputCodeActivity.EXTRA_LOYALTY_CARD, model.id);
				intent.putExtra(InputCodeActivity.EXTRA_TYPE, CodeValidationModel.TYPE_REDEEM);
				startActivityForResult(intent, REQUEST_REDEEM);
			}
		});
		builder.setNegativeButton(getActivity().getResources().getText(R.string.redeem_dialog_cancel), null);
		builder.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes not listed here are ignored.
		switch (requestCode) {
		case REQUEST_STAMP:
			onStampResult(resultCode);
			break;

		case REQUEST_REDEEM:
			onRedeemResult(resultCode);
			break;
		
		case REQUEST_VOUCHER:
			onRedeemVoucherResult(resultCode);
			break;

		default:
			break;
		}
	}


	/**
	 * Changes the card the adapter currently shows, which is the selected title, saves it, and
	 * redraws. Other result codes leave the card unchanged.
	 */
	private void onStampResult(int resultCode) {
		if( resultCode == Activity.RESULT_OK ) {
			mStampAdapter.getModel().stamps++;
			mStampAdapter.getModel().saveState(mPreferences);
			mStampAdapter.notifyDataSetChanged();
		}
	}


	private void onRedeemResult(int resultCode) {
		if( resultCode == Activity.RESULT_OK ) {
			// Clears the selected card's stamps, then saves and redraws the same way as a stamp.
			mStampAdapter.getModel().resetStamps();
			mStampAdapter.getModel().saveState(mPreferences);
			mStampAdapter.notifyDataSetChanged();
		}

	}
	
	private void onRedeemVoucherResult(int resultCode) {
		if( resultCode == Activity.RESULT_OK ) {
			DeviceRegistrationModel drm = new DeviceRegistrationModel(getActivity());
			// After the redeem, setupVoucher re-reads the voucher state to show or hide the
			// button.
			drm.redeemVoucher();
			
			setupVoucher();
		}
	}


	@Override
	public void onDeviceRegistered() {
		// The voucher dialog opens automatically after registration only when a voucher is
		// present and the screen still has its activity.
		if(getActivity() != null && setupVoucher()) {
			getVoucherDialog().show();
		}
	}


	@Override
	public void onDeviceRegisterFailure() {
		
	}


}
