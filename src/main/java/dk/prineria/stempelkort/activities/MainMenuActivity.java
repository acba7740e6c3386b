/*
 * Every screen change goes through showContent, both at start and from the menu taps, and it keeps
 * one content fragment in the content holder. Station details are pushed by the map's listener
 * callback and popped by the info screen's back callback. showContent first empties the back
 * stack, so a menu tap from a station's details goes back to the plain menu before the switch.
 * currentFragment and the three buttons are shared state, and showContent reads the buttons, so it
 * must not run before onCreate has assigned them.
 */
package dk.prineria.stempelkort.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.fragments.CampaignFragment;
import dk.prineria.stempelkort.fragments.LoyaltyCardFragment;
import dk.prineria.stempelkort.fragments.ServiceStationInfoFragment;
import dk.prineria.stempelkort.fragments.ServiceStationMapFragment;
import dk.prineria.stempelkort.models.ServiceStationModel;
import dk.prineria.stempelkort.utils.FontManager;

/**
 * The launcher: a menu of three toggle buttons switching the content between the campaigns, the
 * loyalty cards and the service station finder, whose station details go on the back stack.
 */
public class MainMenuActivity extends FragmentActivity implements View.OnClickListener,
		ServiceStationMapFragment.ServiceStationMapFragmentListener, ServiceStationInfoFragment.ServiceStationInfoFragmentListener {

	// One instance of each screen: they are detached and attached again, never made anew, so
	// listeners that a screen registers once stay with the screen that shows.
	private final CampaignFragment campaignFragment = new CampaignFragment();
	private final LoyaltyCardFragment loyaltyCardFragment = new LoyaltyCardFragment();
	private final ServiceStationMapFragment serviceStationMapFragment = new ServiceStationMapFragment().setListener(this);
	/**
	 * The fragment now attached to the content holder, or null until the first showContent.
	 */
	private Fragment currentFragment;

	private ToggleButton campaignButton;
	private ToggleButton loyaltyCardButton;
	private ToggleButton serviceStationButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainmenu);

		TextView topbar = (TextView) findViewById(R.id.mmTopBarText);
		topbar.setTypeface(FontManager.getInstance(this).getTechno());
		topbar.setText(getString(R.string.main_menu_default_text));

		// The buttons must be assigned before showContent below, which sets their checked states.
		campaignButton = initButton(R.id.mmBtnCampaign);
		loyaltyCardButton = initButton(R.id.mmBtnLoyaltycard);
		serviceStationButton = initButton(R.id.mmBtnServiceStation);

		showContent(campaignFragment);
	}

	/**
	 * The cast requires the id to name a ToggleButton in the layout.
	 */
	private ToggleButton initButton(int id) {
		ToggleButton button = (ToggleButton) findViewById(id);
		button.setOnClickListener(this);
		button.setTypeface(FontManager.getInstance(this).getFuturaBold());
		return button;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mmBtnCampaign:
			showContent(campaignFragment);
			break;
		case R.id.mmBtnLoyaltycard:
			showContent(loyaltyCardFragment);
			break;
		case R.id.mmBtnServiceStation:
			showContent(serviceStationMapFragment);
			break;
		}
	}

	private void showContent(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE synchronously undoes every pushed
		// details screen. This puts the station map back in the holder before the detach or attach
		// below works on it.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Showing the fragment already shown skips the transaction, and only the button states are
		// reset.
		if (fragment != currentFragment) {
			FragmentTransaction ft = fm.beginTransaction();
			if (currentFragment != null) {
				ft.detach(currentFragment);
			}
			// A fragment is detached only after an earlier switch away from it, so it is added on
			// first use and attached after that. For example, going from campaigns to loyalty
			// cards adds the loyalty screen, and going back attaches the campaigns again.
			if (fragment.isDetached()) {
				ft.attach(fragment);
			} else {
				ft.add(R.id.contentHolder, fragment);
			}
			ft.commit();
			currentFragment = fragment;
		}
		// a tap on the checked button unchecks it, so every state is set again
		campaignButton.setChecked(fragment == campaignFragment);
		loyaltyCardButton.setChecked(fragment == loyaltyCardFragment);
		serviceStationButton.setChecked(fragment == serviceStationMapFragment);
	}

	@Override
	public void onServiceStationClicked(ServiceStationModel serviceStationModel) {
		// A new details fragment is made for each tap. The replace takes the map out of the
		// holder, and the back stack entry lets a pop bring it back.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.contentHolder, new ServiceStationInfoFragment().setModel(serviceStationModel).setListener(this))
				.addToBackStack(null).commit();
	}

	@Override
	public void onBackButton() {
		// Pops only the one details entry, asynchronously, which shows the map again.
		getSupportFragmentManager().popBackStack();
	}
}
