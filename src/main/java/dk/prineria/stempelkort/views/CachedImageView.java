package dk.prineria.stempelkort.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.parse.ParseException;

import dk.prineria.stempelkort.R;
import dk.prineria.stempelkort.models.CampaignModel;
import dk.prineria.stempelkort.utils.ImageCache;

import java.io.IOException;

/**
 * Shows a campaign's image from the ImageCache, keyed by the campaign's id, or downloads it off
 * the main thread and caches it first.
 */
public class CachedImageView extends ImageView {

	public CachedImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setCampaignModel(final CampaignModel campaign) {
		// The placeholder stays until the load ends, and for good if the load fails.
		setImageResource(R.drawable.loading_bitmap);
		new BitmapLoadTask(this) {
			@Override
			protected Bitmap load() throws IOException, ParseException {
				// one load at a time, so two views of one campaign never write its entry together
				synchronized (CachedImageView.class) {
					ImageCache imageCache = ImageCache.getInstance(getContext());
					// A cached bitmap saves the download. The campaign id is the cache key.
					Bitmap bitmap = imageCache.getBitmap(campaign.id);
					if (bitmap == null) {
						// getData downloads the file. A ParseException here leaves the placeholder
						// in place.
						byte[] data = campaign.image.getData();
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						imageCache.addBitmap(campaign.id, bitmap);
					}
					return bitmap;
				}
			}
		}.start();
	}
}
