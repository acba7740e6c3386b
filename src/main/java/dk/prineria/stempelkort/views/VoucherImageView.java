/*
 * setUrl downloads the image through a BitmapLoadTask. A failed download or an undecodable image
 * gives a null bitmap, which leaves the current image as it is.
 */
package dk.prineria.stempelkort.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows the voucher's image, loaded from its URL off the main thread.
 */
public class VoucherImageView extends ImageView {

	public VoucherImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(final String url) {
		new BitmapLoadTask(this) {
			@Override
			protected Bitmap load() throws IOException {
				// try-with-resources closes the stream even when decoding throws.
				try (InputStream in = new URL(url).openStream()) {
					return BitmapFactory.decodeStream(in);
				}
			}
		}.start();
	}
}
