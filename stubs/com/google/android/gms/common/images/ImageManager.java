// Stand-in for Google Play services' ImageManager (loads player icons): a local, in-memory replacement so the game's code runs here.
// There is no image service here, so every request is answered on the main looper without an image.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class ImageManager {
	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private ImageManager() {
	}

	public static ImageManager create(Context context) {
		return new ImageManager();
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onImageLoaded(uri, null, false);
			}
		});
	}
}
