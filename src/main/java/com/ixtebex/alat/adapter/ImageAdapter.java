/*
 * Feeds a Gallery with ImageViews whose bitmaps BitmapUtils loads from the url list, cycling
 * through that list so scrolling never reaches an end.
 */
package com.ixtebex.alat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Endless advert carousel for the gallery: while there are images the count is unbounded and
 * position n shows image n % size; with no image it is empty.
 */
public class ImageAdapter extends BaseAdapter {

	List<String> urls;
	Context context;
	BitmapUtils bitmapUtils;

	public ImageAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return urls.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// This runs only when getCount is non-zero, so size is at least 1. With three urls,
		// position 7 maps to 7 % 3 = 1, which is the second image.
		return urls.get(position % urls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// A recycled view is reused as it is. Only a new view gets FIT_XY scaling and full-size
		// Gallery layout params.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		bitmapUtils.display(imageView, urls.get(position % urls.size()));
		return imageView;
	}
}
