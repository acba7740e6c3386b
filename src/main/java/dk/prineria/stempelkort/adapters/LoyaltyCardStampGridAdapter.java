/*
 * Turns a loyalty-card model into a grid of stamp cells followed by one gift cell used for
 * redeeming. Positions below numStamps are stamp slots, marked collected when below the stamps
 * count, and position numStamps is the gift cell whose state comes from isRedeemable. Cell size is
 * computed once from the parent grid's width and reused for every cell, images are requested
 * through an image fetcher, and clicks are forwarded with the current model to a weakly held
 * listener.
 */
package dk.prineria.stempelkort.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.models.LoyaltyCardImageFetcher;
import dk.prineria.stempelkort.models.LoyaltyCardModel;
import dk.prineria.stempelkort.views.RoundedRelativeLayout;

import java.lang.ref.WeakReference;

public class LoyaltyCardStampGridAdapter extends BaseAdapter {

	/**
	 * View-type ids returned by getItemViewType, so the grid recycles gift and stamp cells
	 * separately.
	 */
	public static final int TYPE_STAMP = 0;
	public static final int TYPE_REDEEM = 1;
	
	private static final int GRID_SPACING = 15;
	private static final int GRID_COLS = 3;
	
	private LoyaltyCardModel model;
	private LayoutInflater layoutInflater;
	private AbsListView.LayoutParams params;
	private LoyaltyCardImageFetcher imageFetcher;
	/**
	 * Held weakly so the adapter does not keep the listener alive; once it is collected, clicks
	 * are ignored.
	 */
	private WeakReference<LoyaltyCardStampGridListener> listener;
	
	public LoyaltyCardStampGridAdapter(Context context, LoyaltyCardModel model) {
		imageFetcher = new LoyaltyCardImageFetcher(context, this);
		imageFetcher.setLoadingBitmap(R.drawable.loading_bitmap);
		this.model = model;
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replacing the model rebinds every visible cell.
	 */
	public void setLoyaltyCardModel(LoyaltyCardModel model) {
		this.model = model;	
		notifyDataSetChanged();
	}
	
	public void setOnClickListener(LoyaltyCardStampGridListener listener) {
		this.listener = new WeakReference<LoyaltyCardStampGridAdapter.LoyaltyCardStampGridListener>(listener);
	}
	
	public LoyaltyCardModel getModel() {
		return model;
	}

	@Override
	public int getCount() {
		// Example: numStamps 9 gives 10 cells, positions 0 to 8 for stamps and 9 for the gift.
		return model == null ? 0 : model.numStamps+1; //return +1 for the gift icon
	}

	@Override
	public Boolean getItem(int position) {
		
		// For the gift position this is whether the card can be redeemed, otherwise whether that
		// slot is stamped, e.g. with stamps 4, positions 0 to 3 return true.
		return model == null ? false : position == model.numStamps ? model.isRedeemable() : position < model.stamps;
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used; every item reports 0.
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
	    return model != null && position == model.numStamps ? TYPE_REDEEM : TYPE_STAMP;
	}

	@Override
	public int getViewTypeCount() {
	    return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(model != null) {
			
			// Computed only on the first bind, so later size changes of the grid do not resize
			// cells.
			if(params == null) {
			    // Calculate width and then item size: this is a 3 column grid with spacers in between items
				int gridWidth = parent.getMeasuredWidth()-((10*GRID_COLS)*2);
				((GridView)parent).setHorizontalSpacing(GRID_SPACING);
				((GridView)parent).setVerticalSpacing(GRID_SPACING);
				int itemSize = gridWidth / GRID_COLS;
				
				// The inner width minus 60 pixels is split in three and rounded down to a multiple
				// of 10: a 720-pixel grid gives 660 / 3 = 220, a 700-pixel grid gives 640 / 3 =
				// 213, trimmed to 210.
				itemSize = itemSize - (itemSize % 10);
				
				params = new AbsListView.LayoutParams(itemSize, itemSize);
			}
			 
			ViewHolder viewHolder;
			// To minimize number of findViewById calls, reuse the view and the holder object
			if(convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_stamp, null);
				
				viewHolder = new ViewHolder();
				viewHolder.layout = (RoundedRelativeLayout) convertView;
				viewHolder.stampImage = (ImageView)convertView.findViewById(R.id.imageView1);
				viewHolder.checkImage = (ImageView)convertView.findViewById(R.id.imageView2);
				// Size is applied only when a cell is inflated; recycled cells keep it.
				viewHolder.layout.setLayoutParams(params);
		        viewHolder.layout.measure(parent.getWidth(), parent.getHeight());
		        convertView.setTag(viewHolder);
			} else {
		   	    viewHolder = (ViewHolder)convertView.getTag();
		    }
			
		    if(position == model.numStamps) { //display gift item
		    	
		    	// The gift cell never shows a check mark.
		    	viewHolder.checkImage.setVisibility(View.GONE);
		    	
		    	// Click listeners are reattached on every bind because a recycled view can move
		    	// between positions of its type.
		    	viewHolder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onRedeemClick();
					}
				});
		    	
		    	
		    	//flag redeemable and not redeemable
		    	if(!getItem(position)) { //is this redeemable - check model for state
		    		
		    		//not redeemable because stamps not fully collected
			    	viewHolder.layout.setEnabled(false); 
			    	// The fetcher gets the key and icon of the disabled gift image for this cell.
			    	imageFetcher.downloadImage(model.keyRedeemDisabled, model.iconRedeemDisabled, viewHolder.stampImage);
		    	}
		    	else {
		    		
			    	viewHolder.layout.setEnabled(true);
			    	imageFetcher.downloadImage(model.keyRedeemEnabled, model.iconRedeemEnabled, viewHolder.stampImage);
		    	}
			}
		    else {
		    	
		    	//display regular item
		    	if(getItem(position)) { //is this stamped - check model for collected stamps
		    		viewHolder.layout.setEnabled(false);  //if grid item has been stamped disable the button and set visibility
		    		viewHolder.checkImage.setVisibility(View.VISIBLE);
		    	}
		    	else {//not stamped
		    		viewHolder.layout.setEnabled(true);
		    		// INVISIBLE rather than GONE keeps the check mark's space reserved in the
		    		// cell.
		    		viewHolder.checkImage.setVisibility(View.INVISIBLE);
		    	}
		    	
		    	viewHolder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onStampClick();
					}
				});
		    	
		    	// Every stamp slot uses the same key and icon; only the check mark tells collected
		    	// slots apart.
		    	imageFetcher.downloadImage(model.key, model.icon, viewHolder.stampImage);
		    }
		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView checkImage;
		private ImageView stampImage; 
		private RoundedRelativeLayout layout;
	}
	
	public void onStampClick() {
		// setOnClickListener must have been called before any cell is clicked, since listener is
		// dereferenced directly.
		if(listener.get() != null) {
			listener.get().onStampClick(model);
		}
	}
	
	public void onRedeemClick() {
		if(listener.get() != null) {
			listener.get().onRedeemClick(model);
		}
	}
	
	public interface LoyaltyCardStampGridListener {
		public void onStampClick(LoyaltyCardModel model);
		public void onRedeemClick(LoyaltyCardModel model);
	}
}
