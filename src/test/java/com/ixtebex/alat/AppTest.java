package com.ixtebex.alat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.activity.ask.ExpertDetailsActivity;
import com.ixtebex.alat.activity.forum.ForumClassifyActivity;
import com.ixtebex.alat.activity.forum.PostListActivity;
import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

/**
 * Base of the app's tests: the backend replacement running and reset, the main looper driven until a condition
 * holds, and the steps the tests share: screens the app starts, views, lists, the gallery, requests of other users.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startBackend() {
		// start comes before reset so that reset acts on a running stub. call() also uses
		// start()'s return value as the port.
		StubServer.start();
		StubServer.reset();
	}

	/** The screens' static instances, as in a fresh process: no screen of an earlier test is remembered. */
	@Before
	public void forgetScreens() {
		// Each of these would otherwise still hold a screen from an earlier test run in the same
		// JVM.
		HomeActivity.instance = null;
		ExpertDetailsActivity.instance = null;
		PostListActivity.instance = null;
		ForumClassifyActivity.instance = null;
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return context().getSharedPreferences("loginname", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive on background threads), at most 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline uses wall-clock time, not the looper's clock: idle() runs only what is due
		// now, and background threads need real time to answer.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is read after every drain, so a condition met on the last pass still
			// returns before the deadline check throws.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			// Gives background threads real time to run; the 20 ms also sets how often the looper
			// is drained.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for ms of clock time, as a user's pause does (lets a screen's requests finish). */
	protected void settle(long ms) throws Exception {
		final long until = System.currentTimeMillis() + ms;
		// The condition is only time passing, so the looper is drained about every 20 ms for ms
		// milliseconds. An ms of about 10000 or more hits waitFor's 10 s limit and throws.
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** Moves the main looper's clock on by the seconds, running what was posted for then. */
	protected void later(int seconds) {
		// Unlike settle, this moves only the scheduler's clock: a post delayed by 2 s runs at once
		// with later(2), but background work is not waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A request as another user's app sends it (test set-up), straight to the backend replacement. */
	protected JSONObject call(String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// The body is built in pairs: ("k","a b","n","1") gives "&k=a+b&n=1", keeping the leading
		// '&'. An odd argument count throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		// Proxy.NO_PROXY sends set-up requests straight to the stub even after offline, unanswered
		// or answerAll have moved http.proxyPort.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.start() + path)
				.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		// Writing to the output stream with doOutput set makes the request a POST.
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The "\\A" delimiter makes next() return the whole stream as one token. An empty reply
		// throws NoSuchElementException, and a reply that is not a JSON object makes JSONObject
		// throw.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** The app API's action ac of the module (userapi, questionapi...), as another user's app sends it. */
	protected JSONObject post(String module, String ac, String... keysAndValues) throws Exception {
		// For example, post("questionapi", "x", "k", "v") posts "&k=v" to /app/questionapi?ac=x.
		return call("/app/" + module + "?ac=" + ac, keysAndValues);
	}

	/** Requests fail from here to the end of the test: the proxy points at a closed loopback port. */
	protected void offline() throws IOException {
		// Binds a free loopback port and closes it at once, so connections to that port are
		// refused rather than left waiting.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	private final List<ServerSocket> waiting = new ArrayList<ServerSocket>();

	/** Requests wait unanswered on a loopback port until the returned socket is closed (at the latest when the test ends), then fail. */
	protected ServerSocket unanswered() throws IOException {
		// The backlog of 50 lets connections complete without this code ever accepting them. A
		// request therefore connects and waits for a reply until the socket closes.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		waiting.add(socket);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		return socket;
	}

	private HttpServer backend;

	/** The request bodies the app sent to answerAll's backend, as sent. */
	protected final List<String> sent = new CopyOnWriteArrayList<String>();

	/** From here on every request gets the reply, as from a backend that answers so; StubServer.start() goes back. */
	protected void answerAll(String reply) throws IOException {
		// Port 0 picks a free port, and a backlog of 0 means the system default.
		backend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		backend.createContext("/", ex -> {
			// The handler runs on the server's own thread while the test reads sent, which is why
			// sent is a CopyOnWriteArrayList.
			sent.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] body = reply.getBytes("UTF-8");
			// The fixed length sends a Content-Length header; closing the body stream ends the
			// exchange.
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		backend.start();
		// The context "/" matches every path, so all of the app's proxied requests get the same
		// reply.
		System.setProperty("http.proxyPort", String.valueOf(backend.getAddress().getPort()));
	}

	@After
	public void stopStandIns() throws IOException {
		if (backend != null) {
			backend.stop(0);
		}
		for (ServerSocket socket : waiting) {
			socket.close();
		}
	}

	/** The provider's last known position. */
	protected void locateAt(String provider, double lat, double lon) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Sets a current timestamp, because a new Location's time is otherwise 0.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, fix);
	}

	// screens

	protected <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the screen is fully
		// shown. The returned controller can drive later lifecycle steps.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		return open(screen, intent).get();
	}

	/** A freshly started Home screen. */
	protected HomeActivity home() {
		return start(HomeActivity.class, new Intent());
	}

	/** A freshly started Home screen on the tab (R.id.view_search, view_learn...). */
	protected HomeActivity home(int tab) {
		return tab(home(), tab);
	}

	/** Taps the Home screen's tab and lets it show its fragment. */
	protected HomeActivity tab(HomeActivity home, int tab) {
		((RadioButton) home.findViewById(tab)).performClick();
		// Runs what the click posted to the main looper before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * The intent the app started last, or null: activities and the application share the one queue of started
	 * screens, so it does not matter which screen started it.
	 */
	protected Intent next() {
		// getNextStartedActivity removes the intent it returns, so a later call does not see it
		// again; it returns null once none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The intent of the screen the app started last, checked to name the given screen. */
	protected Intent started(Class<?> screen) {
		Intent intent = next();
		assertNotNull("no screen started", intent);
		// The intent must name a component: one without a component throws NullPointerException
		// here instead of failing the assertion.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the app started last, checked to be the given one, opened with the app's own intent. */
	protected <T extends Activity> ActivityController<T> opened(Class<T> screen) {
		// Opening the screen with the app's own intent passes the app's extras to it, such as the
		// "cox" extra that the login prompt sets.
		return open(screen, started(screen));
	}

	protected <T extends Activity> T follow(Class<T> screen) {
		return opened(screen).get();
	}

	// views

	protected String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		// The click listener runs synchronously; work it posts still needs waitFor or an idle.
		a.findViewById(id).performClick();
	}

	protected void waitText(Activity a, int id, String expected) throws Exception {
		waitFor(() -> text(a, id).equals(expected));
	}

	/** Waits until the latest toast is the text. */
	protected void waitToast(String text) throws Exception {
		// Written as text.equals(...) so that a null latest toast, when none has been shown yet,
		// simply gives false.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// lists

	/** The row at the list position (header rows counted), as the list draws it. */
	protected View row(AdapterView<?> list, int position) {
		// Asks the adapter for a fresh row view (convertView is null), so this also works for rows
		// that are off screen. When the list has header or footer rows, getAdapter is the list's
		// wrapping adapter, which is why positions count headers.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row at the list position (header rows counted). */
	protected void tapRow(AdapterView<?> list, int position) {
		// The position is also passed as the row id, so a listener reading the id gets the
		// position, not the adapter's getItemId.
		list.performItemClick(row(list, position), position, position);
	}

	/** The text of the view with the id in the list's row at the position (header rows counted). */
	protected String rowText(AdapterView<?> list, int position, int id) {
		return text(row(list, position), id);
	}

	/** The text of the view with the id in the list's n-th own row (0-based, header rows not counted). */
	protected String itemText(ListView list, int n, int id) {
		// For example, with one header row, itemText(list, 0, id) reads position 1.
		return rowText(list, list.getHeaderViewsCount() + n, id);
	}

	/** The list's own rows, without its header and footer rows (a pull-to-refresh list adds some); -1 before it has an adapter. */
	protected int rows(ListView list) {
		// For example, 12 adapter rows with 1 header and 1 footer give 10. The -1 keeps
		// waitRows(list, 0) from passing before an adapter is set.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list view was told of each change of its adapter's rows (a reload clears them): it counts as many. */
	protected void assertInStep(AdapterView<?> list) {
		// AdapterView.getCount is the count the view last heard through its data-set observer. It
		// differs from the adapter's count when rows changed without notifyDataSetChanged.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	protected void waitRows(ListView list, int n) throws Exception {
		// Uses rows(), so header and footer rows are not counted, and n = 0 waits for an adapter
		// that is set and empty.
		waitFor(() -> rows(list) == n);
	}

	/** The list inside the pull-to-refresh view with the id. */
	protected ListView pullList(Activity a, int id) {
		return pullList(a.getWindow().getDecorView(), id);
	}

	protected ListView pullList(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The user pulls the pull-to-refresh list up (next page), as its listener hears it. */
	protected void pullUp(Activity a, int id) {
		// Calls the listener directly, so the view's own touch handling and refresh state are
		// skipped; dragList exercises the real gesture instead.
		refreshListener(a, id).onPullUpToRefresh((PullToRefreshListView) a.findViewById(id));
	}

	/** The user pulls the pull-to-refresh list down (reload), as its listener hears it. */
	protected void pullDown(Activity a, int id) {
		refreshListener(a, id).onPullDownToRefresh((PullToRefreshListView) a.findViewById(id));
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener(Activity a, int id) {
		// Reads the library's private field by reflection. If the screen registered no two-way
		// listener, the field is null and the pull throws NullPointerException.
		return ReflectionHelpers.getField((PullToRefreshListView) a.findViewById(id), "mOnRefreshListener2");
	}

	/** Scrolls the pull-to-refresh list to its end (or top) and drags it up (next page) or down (first page) with a finger from y. */
	protected void dragList(PullToRefreshListView pull, float y, boolean up) {
		// Twenty scrolls of 300 px, 6000 px in all, which reaches the end or top only for lists
		// within that length.
		for (int i = 0; i < 20; i++) {
			pull.getRefreshableView().scrollListBy(up ? 300 : -300);
		}
		// A pull up needs the finger to move upwards, so down is passed as !up.
		drag(pull, y, !up);
	}

	/** A finger drag on the view from y, 500 px downwards (refresh) or upwards (next page). */
	protected void drag(View v, float y, boolean down) {
		float x = 100, d = down ? 500 : -500;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart, each a tenth of d: from y = 200 going down, the finger
			// passes 250, 300 and so on up to 700.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + d * i / 10, 0));
		}
		// The finger lifts 120 ms after it went down, at y + d, the point where the last move left
		// it.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + d, 0));
	}

	// the gallery

	/** The gallery's media store: every picture it is asked about is the one file, named in its _data column. */
	public static class Media extends ContentProvider {
		/**
		 * These fields are static because Robolectric creates the provider itself; inGallery sets
		 * them before registering it.
		 */
		static File picture;
		static String type;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, projection, selection and order, and always answers with one _data row.
		 * A query before inGallery throws, because picture is still null.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return type;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Writes do nothing here: insert gives null, and delete and update report 0 rows.
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** Puts the picture file (of the MIME type) in the media store as its entry id; the gallery's answer to a pick. */
	protected Intent inGallery(File picture, String type, String id) {
		Media.picture = picture;
		Media.type = type;
		// Registers a new provider instance under the media store's authority, so the app's
		// resolver queries reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		return new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
	}
}
