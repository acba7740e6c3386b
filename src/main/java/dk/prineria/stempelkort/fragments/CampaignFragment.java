/*
 * Shows downloaded campaigns as a vertical slideshow in a ViewFlipper that flips on its own and
 * can also be flung up or down, with a row of indicator dots that follows the shown child.
 * onCreateView builds the views and animations. onResume registers with the shared download model
 * and requests campaigns, and onPause unregisters. onCampaignDownloaded rebuilds the flipper's
 * children and the dot count. Touches go through a GestureDetector: a fling installs the matching
 * in/out animation pair, and when the out animation ends the up pair is put back as the default.
 */
package dk.prineria.stempelkort.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.models.CampaignDownloadModel;
import dk.prineria.stempelkort.models.CampaignModel;
import dk.prineria.stempelkort.views.CachedImageView;
import dk.prineria.stempelkort.views.IndicatorDotsView;

import java.util.ArrayList;

public class CampaignFragment extends Fragment implements View.OnTouchListener, GestureDetector.OnGestureListener, Animation.AnimationListener, CampaignDownloadModel.CampaignDownloadModelListener {

	private GestureDetector gestureDetector;
	private ViewFlipper viewFlipper;
	private Animation swipeUpIn;
	private Animation swipeUpOut;

	private Animation swipeDownIn;
	private Animation swipeDownOut;

	private IndicatorDotsView indicatorView;
	private CampaignDownloadModel downloadModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_campaign, container, false);

		// The detector reports gestures back to this fragment's OnGestureListener methods.
		gestureDetector = new GestureDetector(getActivity(), this);
		rootView.setOnTouchListener(this);

		viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1);

		swipeUpIn = AnimationUtils.loadAnimation(getActivity(), R.anim.campaign_swipe_up_in);
		swipeUpOut = AnimationUtils.loadAnimation(getActivity(), R.anim.campaign_swipe_up_out);

		swipeDownIn = AnimationUtils.loadAnimation(getActivity(), R.anim.campaign_swipe_down_in);
		swipeDownOut = AnimationUtils.loadAnimation(getActivity(), R.anim.campaign_swipe_down_out);
		
		// This must run after the four animations are loaded, because it installs the up pair and
		// then reads the out animation back from the flipper.
		setDefaultAnimation();
				
		// Only the model is fetched here; this fragment registers as its listener in onResume.
		downloadModel = CampaignDownloadModel.getInstance(getActivity());
		
		indicatorView = (IndicatorDotsView) rootView.findViewById(R.id.indicator);
		
		return rootView;
	}
	
	@Override
	public void onPause() {	
		super.onPause();
		downloadModel.removeListener(this);
		indicatorView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		downloadModel.addListener(this);
		// The request is made after addListener, so the downloaded campaigns reach
		// onCampaignDownloaded.
		downloadModel.getCampaigns();
		indicatorView.onResume();
	}
	
	private void setSwipeUpAnimation() {
		viewFlipper.setInAnimation(swipeUpIn);
		viewFlipper.setOutAnimation(swipeUpOut);
	}

	private void setSwipeDownAnimation() {
		viewFlipper.setInAnimation(swipeDownIn);
		viewFlipper.setOutAnimation(swipeDownOut);
	}
	
	/**
	 * Detaches this listener from the current pair first, so only the up out-animation reports to
	 * onAnimationEnd, and automatic flips move upward.
	 */
	private void setDefaultAnimation() {
		if (viewFlipper.getInAnimation() != null) {
			viewFlipper.getInAnimation().setAnimationListener(null);
		}
		if (viewFlipper.getOutAnimation() != null) {
			viewFlipper.getOutAnimation().setAnimationListener(null);
		}
		setSwipeUpAnimation();
		viewFlipper.getOutAnimation().setAnimationListener(this);
	}
	
	private void onSwipeUp() {
		// With no children the swipe is ignored.
		if (viewFlipper.getChildCount() >= 1) {
			viewFlipper.stopFlipping();
			setSwipeUpAnimation();
			viewFlipper.showNext();
			indicatorView.setCurrent(viewFlipper.getDisplayedChild());
			// The out animation is re-listened so that onAnimationEnd restores the up pair after a
			// down swipe.
			viewFlipper.getOutAnimation().setAnimationListener(this);
			viewFlipper.startFlipping();
		}
	}

	private void onSwipeDown() {
		if (viewFlipper.getChildCount() >= 1) {
			viewFlipper.stopFlipping();
			setSwipeDownAnimation();
			viewFlipper.showPrevious();
			indicatorView.setCurrent(viewFlipper.getDisplayedChild());
			viewFlipper.getOutAnimation().setAnimationListener(this);
			viewFlipper.startFlipping();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// onDown returns true, so the detector keeps receiving the gesture and can report a fling.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only vertical distance counts and velocity is ignored: start y 300 and end y 200 give
		// 100 > 40, a swipe up; a 30 px or purely sideways fling returns false.
		if (e1.getY() - e2.getY() > 40) {
			onSwipeUp();
		} else if (e2.getY() - e1.getY() > 40) {
			onSwipeDown();
		}
		else {
			return false;
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs after every listened out animation, so a down swipe is followed by upward flips
		// again.
		setDefaultAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Automatic flips do not pass through onSwipeUp or onSwipeDown, so the dots are synced
		// here as well.
		indicatorView.setCurrent(viewFlipper.getDisplayedChild());
	}

	@Override
	public void onCampaignDownloaded(ArrayList<CampaignModel> data) {
		synchronized (this) {
			viewFlipper.stopFlipping();
			// All old children are replaced, one CachedImageView per campaign in list order; the
			// dot count below equals the campaign count.
			viewFlipper.removeAllViews();
			for (CampaignModel campaign : data) {
				CachedImageView imageview = new CachedImageView(viewFlipper.getContext());
				imageview.setCampaignModel(campaign);
				viewFlipper.addView(imageview);
			}

			indicatorView.setIndicators(data.size());
			indicatorView.invalidate();

			viewFlipper.startFlipping();
		}		
	}
}
