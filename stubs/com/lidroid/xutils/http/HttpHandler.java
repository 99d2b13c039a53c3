package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Stand-in for xUtils 2 HttpHandler: one request, run on its own thread through
 * HttpURLConnection (a proxy, if any, comes from the JVM's http.proxyHost/http.proxyPort), its
 * answers handed to the RequestCallBack on the main thread. cancel() stops it without further
 * callbacks; a download stopped half way keeps its partial file, which a later download with
 * autoResume continues.
 */
public class HttpHandler<T> {

	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 15 * 1000;
	// download progress goes to onLoading at most this often (ms), and once at the end
	private static final long LOADING_RATE = 500;

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** target is the file to write for a download, null for a request answered with a String. */
	public HttpHandler(HttpMethod method, String url, RequestParams params, File target,
			boolean autoResume, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callBack.onStart();
				}
			}
		});
		// Each request gets a new thread of its own, so any number run at once, while xUtils 2
		// runs requests on a small shared pool of HttpUtils.
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					Object result = target == null ? request() : download();
					deliverSuccess((T) result);
				} catch (HttpException e) {
					deliverFailure(e);
				} catch (Exception e) {
					deliverFailure(new HttpException(e));
				} finally {
					HttpURLConnection conn = connection;
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}, "HttpHandler").start();
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private String request() throws IOException, HttpException {
		String form = params == null ? "" : encodeForm();
		String address = url;
		if (method == HttpMethod.GET && form.length() > 0) {
			address = url + (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection conn = open(address);
		conn.setRequestMethod(method.name());
		if (method == HttpMethod.POST && params != null) {
			conn.setDoOutput(true);
			if (params.fileParams.isEmpty()) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + CHARSET);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(form.getBytes(CHARSET));
				} finally {
					out.close();
				}
			} else {
				writeMultipart(conn);
			}
		}
		checkStatus(conn, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			return new String(body.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	private File download() throws IOException, HttpException {
		HttpURLConnection conn = open(url);
		long start = autoResume && target.isFile() ? target.length() : 0;
		if (start > 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-");
		}
		int status = conn.getResponseCode();
		if (status == 416 && start > 0) {
			// nothing left to fetch: the file is already complete
			return target;
		}
		checkStatus(conn, status);
		if (status != HttpURLConnection.HTTP_PARTIAL) {
			start = 0;
		}
		int length = conn.getContentLength();
		long total = length < 0 ? -1 : start + length;
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(target, start > 0);
		try {
			byte[] buffer = new byte[8192];
			long current = start;
			long reported = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				long now = SystemClock.uptimeMillis();
				if (now - reported >= LOADING_RATE) {
					reported = now;
					deliverLoading(total, current);
				}
			}
			deliverLoading(total, current);
		} finally {
			out.close();
			in.close();
		}
		return target;
	}

	private HttpURLConnection open(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		connection = conn;
		return conn;
	}

	private void checkStatus(HttpURLConnection conn, int status) throws IOException, HttpException {
		if (status >= 300) {
			String reason = conn.getResponseMessage();
			throw new HttpException(reason != null ? reason : String.valueOf(status));
		}
	}

	private String encodeForm() throws IOException {
		StringBuilder form = new StringBuilder();
		for (String[] param : params.bodyParams) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(param[0], CHARSET));
			if (param[1] != null) {
				form.append('=').append(URLEncoder.encode(param[1], CHARSET));
			}
		}
		return form.toString();
	}

	private void writeMultipart(HttpURLConnection conn) throws IOException {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = new BufferedOutputStream(conn.getOutputStream());
		try {
			for (String[] param : params.bodyParams) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ param[0] + "\"\r\n\r\n").getBytes(CHARSET));
				if (param[1] != null) {
					out.write(param[1].getBytes(CHARSET));
				}
				out.write("\r\n".getBytes(CHARSET));
			}
			for (Object[] param : params.fileParams) {
				File file = (File) param[1];
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ param[0] + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
						+ (type != null ? type : "application/octet-stream") + "\r\n\r\n")
						.getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(CHARSET));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		} finally {
			out.close();
		}
	}

	private void deliverLoading(final long total, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					// isUploading is always false here, and send(..) never gets onLoading, while
					// xUtils 2 also reports upload progress with isUploading true.
					callBack.onLoading(total, current, false);
				}
			}
		});
	}

	private void deliverSuccess(final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callBack.onSuccess(new ResponseInfo<T>(result));
				}
			}
		});
	}

	private void deliverFailure(final HttpException error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callBack.onFailure(error, error.getMessage());
				}
			}
		});
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
