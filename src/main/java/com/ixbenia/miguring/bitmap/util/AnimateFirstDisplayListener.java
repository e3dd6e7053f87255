/*
 * Fades an image view in over 1000 ms the first time each URI finishes loading. It remembers each
 * URI it has animated, so later loads of the same URI appear at once until clear() empties that
 * record.
 */
package com.ixbenia.miguring.bitmap.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * Holds the URIs already faded in, and only grows; wrapped as synchronized because load
	 * callbacks may arrive from more than one caller. contains() walks the whole list, so lookup
	 * cost grows with every distinct URI shown.
	 */
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 1000);
				displayedImages.add(imageUri);
			}
		}
	}
	
	public void clear () {
		if(displayedImages != null && !displayedImages.isEmpty()) {
			displayedImages.clear();
		}
	}

}
