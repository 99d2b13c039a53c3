package com.ixtebex.alat.ask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtebex.alat.AppTest;

import stubserver.StubServer;

/** The Ask area's shared steps: a stored login, the app's own intents, lists, pictures, other users' requests. */
abstract class AskBase extends AppTest {

	/** The platform geocoder's answer for any fix (the location stand-in asks it for the address). */
	@Implements(Geocoder.class)
	public static class Jinan {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("山东省");
			a.setLocality("济南市");
			a.setSubLocality("历下区");
			a.setThoroughfare("经十路");
			return Collections.singletonList(a);
		}
	}

	/** The gallery's media store: the picture asked for is the file last put in it. */
	public static class Media extends ContentProvider {
		static File picture;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** Stores user uid's login as LoginActivity does (typed name = the phone). */
	protected void login(String uid) {
		prefs().edit().putString("uid", uid).putString("token", StubServer.token(uid)).putString("logid", "1")
				.putString("username", "用户" + uid).putString("userName", "1380000000" + uid)
				.putString("user_type", uid.equals("1") ? "1" : "11").commit();
	}

	/** The network provider's last known position. */
	protected void locateAt(double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** The gallery's answer to the screen's pick: a picture file the media store knows. */
	protected Intent picked(String name) throws Exception {
		Media.picture = new File(context().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(Media.picture);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		return new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
	}

	/** Answers the request (gallery, camera, crop...) the screen started last; returns the request. */
	protected Intent answer(Activity screen, Intent result) {
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
		return request;
	}

	protected void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the app started from 'from', checked to be 'screen', started with the app's own intent. */
	protected <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = next(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return start(screen, next);
	}

	protected Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Taps the row at the list position (header rows counted). */
	protected void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The rows a list with header rows holds. */
	protected int items(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	protected ListView refreshable(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The user pulls the refreshable list up (next page). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void pullUp(Activity a, int id) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase view = (PullToRefreshBase) a.findViewById(id);
		((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
	}

	/** The text of the view with the id in the list's row at the position (header rows counted). */
	protected String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void waitText(Activity a, int id, String expected) throws Exception {
		waitFor(() -> text(a, id).equals(expected));
	}

	/** User uid's question (as AskActivity sends it) or reply (ac 4004 follow-up, 4006 answer). */
	protected void send(String ac, String uid, String... keysAndValues) throws Exception {
		String[] kv = new String[keysAndValues.length + 4];
		System.arraycopy(new String[] { "uid", uid, "token", StubServer.token(uid) }, 0, kv, 0, 4);
		System.arraycopy(keysAndValues, 0, kv, 4, keysAndValues.length);
		call("/app/questionapi?ac=" + ac, kv);
	}

	protected void ask(String uid, String question) throws Exception {
		send("4001", uid, "question", question, "expert_id", "0");
	}
}
