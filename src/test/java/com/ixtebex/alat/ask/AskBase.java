/*
 * Shared steps for the Ask-area Robolectric tests, built on AppTest. They store a login in the
 * preferences, hand picture files to a screen as gallery results, answer the for-result requests a
 * screen starts, and post questions and replies to the stub backend as any user. The picture
 * helpers only build a result intent; answer() is what delivers it to the screen. Jinan is a
 * shadow that a test turns on with @Config, so that every geocoder lookup yields the same address.
 */
package com.ixtebex.alat.ask;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;

import com.ixtebex.alat.AppTest;

import stubserver.StubServer;

/** The Ask area's shared steps: a stored login, the geocoder's address, pictures, other users' questions and replies. */
abstract class AskBase extends AppTest {

	/** The platform geocoder's answer for any fix (the location stand-in asks it for the address). */
	@Implements(Geocoder.class)
	public static class Jinan {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// The latitude, longitude and max arguments are ignored, so any fix resolves to this
			// one address. Tests that check the location text expect its four parts joined in this
			// order.
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("山东省");
			a.setLocality("济南市");
			a.setSubLocality("历下区");
			a.setThoroughfare("经十路");
			return Collections.singletonList(a);
		}
	}

	/** Stores user uid's login as LoginActivity does (typed name = the phone). */
	protected void login(String uid) {
		// The token comes from StubServer.token(uid), so the stub backend accepts this user's
		// requests. Only uid "1" gets user_type "1"; every other uid gets "11". The phone is the
		// fixed prefix followed by uid, so uid "6" gives "13800000006". commit() writes the values
		// before the screen under test reads them.
		prefs().edit().putString("uid", uid).putString("token", StubServer.token(uid)).putString("logid", "1")
				.putString("username", "用户" + uid).putString("userName", "1380000000" + uid)
				.putString("user_type", uid.equals("1") ? "1" : "11").commit();
	}

	/** The gallery's answer to the screen's pick: a picture file the media store knows. */
	protected Intent picked(String name) throws Exception {
		// The picture is kept at 64×48 on purpose: the 200 px crop that attachPicture returns can
		// then be told apart by width from the original.
		File picture = new File(context().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return inGallery(picture, "image/jpeg", "7");
	}

	/** Answers the request (gallery, camera, crop...) the screen started last; returns the request. */
	protected Intent answer(Activity screen, Intent result) {
		// getNextStartedActivityForResult takes the oldest pending request off the shadow's queue.
		// Calling this twice therefore answers the gallery pick first and then the crop that the
		// pick started.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
		return request;
	}

	/** The gallery's answer to the screen's pick: a file the media store knows that is no picture (decoded as null, as on a device). */
	protected Intent pickedBroken() throws Exception {
		// With invalid image data disallowed, the shadow BitmapFactory decodes these bytes to null
		// rather than to a placeholder bitmap. The setting stays for the rest of the test.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File file = new File(context().getCacheDir(), "broken.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("no picture".getBytes("UTF-8"));
		out.close();
		return inGallery(file, "image/jpeg", "8");
	}

	protected void tapInDialog(int id) {
		// Taps a view inside the most recently shown dialog, such as the chooser between gallery
		// and camera.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** User uid's question (as AskActivity sends it) or reply (ac 4004 follow-up, 4006 answer). */
	protected void send(String ac, String uid, String... keysAndValues) throws Exception {
		// Puts the uid and token pair first, then the caller's pairs. For example, send("4006",
		// "2", "question_id", "1") posts uid 2, user 2's token and question_id 1 to questionapi
		// with ac 4006. The varargs must come as key, value pairs.
		String[] kv = new String[keysAndValues.length + 4];
		System.arraycopy(new String[] { "uid", uid, "token", StubServer.token(uid) }, 0, kv, 0, 4);
		System.arraycopy(keysAndValues, 0, kv, 4, keysAndValues.length);
		post("questionapi", ac, kv);
	}

	protected void ask(String uid, String question) throws Exception {
		// An expert_id of "0" sends the question to no particular expert, the same value the
		// public list's ask button passes.
		send("4001", uid, "question", question, "expert_id", "0");
	}
}
