/*
 * Html.fromHtml calls getDrawable once per img tag while building the text. Each call returns its
 * own placeholder and starts its own download with no cache, so the same source appearing twice is
 * fetched twice.
 */
package com.ixtebex.alat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Image getter for Html.fromHtml: each img gets an empty placeholder at once; the picture is
 * loaded from its src over HTTP in the background and then drawn into the placeholder, and the
 * TextView's text is set again so it lays out with the picture. A TextView that shows other text
 * by then (a recycled list row) is left alone.
 */
public class URLImageParser implements ImageGetter {

	Context c;
	TextView container;

	public URLImageParser(TextView t, Context c) {
		this.c = c;
		this.container = t;
	}

	@Override
	public Drawable getDrawable(String source) {
		// A new placeholder has zero bounds, so the image span takes no space until the download
		// finishes.
		URLDrawable urlDrawable = new URLDrawable();
		new ImageGetterAsyncTask(urlDrawable).execute(source);
		return urlDrawable;
	}

	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		URLDrawable urlDrawable;

		public ImageGetterAsyncTask(URLDrawable d) {
			this.urlDrawable = d;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			try {
				InputStream is = new URL(params[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				// A stream that is not a decodable picture gives a null bitmap; like any
				// exception, that yields null and the placeholder stays empty.
				return bitmap == null ? null : new BitmapDrawable(c.getResources(), bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result == null) {
				return;
			}
			int width = result.getIntrinsicWidth();
			int height = result.getIntrinsicHeight();
			// Wider pictures are scaled down to the TextView's width.
			int max = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
			if (max > 0 && width > max) {
				height = height * max / width;
				width = max;
			}
			result.setBounds(0, 0, width, height);
			// The span sizes itself from the placeholder's bounds, so these must be set before the
			// text is set again.
			urlDrawable.setBounds(0, 0, width, height);
			urlDrawable.drawable = result;

			CharSequence text = container.getText();
			if (text instanceof Spanned) {
				ImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
				for (ImageSpan span : spans) {
					// This is an identity comparison: only a TextView whose text still holds this
					// very placeholder is refreshed.
					if (span.getDrawable() == urlDrawable) {
						container.setText(text);
						return;
					}
				}
			}
		}
	}

	public class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
