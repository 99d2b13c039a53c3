package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.task.TaskHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for xUtils 2 BitmapUtils: display(view, url) fetches the image over HTTP on a worker
 * thread, decodes it with BitmapFactory (scaled down to the screen size, or to the config's
 * max size) and sets it on the view on the main thread; an ImageView gets it as its image, any
 * other view as its background. A view shows only the last url asked for it. A url that cannot
 * be fetched or decoded shows the default load-failed image, if one is set. Decoded images are
 * kept in a memory cache of this instance; there is no disk cache.
 */
public class BitmapUtils implements TaskHandler {

	private static final int TIMEOUT = 15 * 1000;
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// the url each view waits for; touched on the main thread only
	private final Map<View, String> wanted = new WeakHashMap<View, String>();
	// loads held back while paused
	private final List<Runnable> held = new ArrayList<Runnable>();
	private boolean memoryCacheEnabled = true;
	private int loadFailedImage;
	private boolean paused;
	private volatile boolean cancelled;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	/** There is no disk cache to switch. */
	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri,
			final BitmapDisplayConfig config) {
		wanted.put(container, uri);
		if (memoryCacheEnabled && uri != null) {
			Bitmap cached = memoryCache.get(uri);
			if (cached != null) {
				show(container, cached);
				return;
			}
		}
		Runnable load = new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = cancelled ? null : fetch(uri, config);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (cancelled || !wanted.containsKey(container)
								|| !TextUtils.equals(wanted.get(container), uri)) {
							return;
						}
						wanted.remove(container);
						if (bitmap != null) {
							if (memoryCacheEnabled) {
								memoryCache.put(uri, bitmap);
							}
							show(container, bitmap);
						} else if (loadFailedImage != 0) {
							show(container, context.getResources().getDrawable(loadFailedImage));
						}
					}
				});
			}
		};
		if (paused) {
			held.add(load);
		} else {
			LOADERS.execute(load);
		}
	}

	public void clearCache() {
		memoryCache.evictAll();
	}

	/** Drops every load not yet shown; nothing more is shown by this instance. */
	public void cancel() {
		cancelled = true;
		held.clear();
	}

	@Override
	public void pause() {
		paused = true;
	}

	@Override
	public void resume() {
		paused = false;
		for (Runnable load : held) {
			LOADERS.execute(load);
		}
		held.clear();
	}

	private Bitmap fetch(String uri, BitmapDisplayConfig config) {
		HttpURLConnection conn = null;
		try {
			// Only a url that java.net.URL opens as an HttpURLConnection loads here. A local path,
			// a file: url or an assets/ entry fails and shows the load-failed image, while xUtils
			// 2 BitmapUtils also reads local files and assets.
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 300) {
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return decode(bytes.toByteArray(), config);
		} catch (Exception e) {
			// a bad url (e.g. a host with "null" appended), an unreachable host or a broken answer
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Bitmap decode(byte[] data, BitmapDisplayConfig config) {
		BitmapSize maxSize = config != null && config.getBitmapMaxSize() != null
				? config.getBitmapMaxSize() : BitmapCommonUtils.getScreenSize(context);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		while (maxSize.getWidth() > 0 && maxSize.getHeight() > 0
				&& (options.outWidth / (sampleSize * 2) >= maxSize.getWidth()
				|| options.outHeight / (sampleSize * 2) >= maxSize.getHeight())) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		if (config != null && config.getBitmapConfig() != null) {
			options.inPreferredConfig = config.getBitmapConfig();
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private void show(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			show(container, new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	@SuppressWarnings("deprecation")
	private void show(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}
}
