/*
 * Covers two Home paths: the news counts parsed into four text views, and the update offered to an
 * older app. For the update, the version is lowered, Home's check shows a dialog, and its positive
 * button starts a download whose progress dialog must close. Online, the downloaded file is handed
 * to an install intent; offline, nothing is started.
 */
package com.ixtebex.alat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.ixtebex.alat.json.HomeNewsJson;

/** Home's news counts (json/HomeNewsJson) and the update's download (utils/DownLoadThread), from the Ask tab's check. */
public class NewsAndUpdateTest extends AppTest {

	@Test
	public void newsCountsShowWhatTheServerSent() {
		TextView question = new TextView(context()), bbs = new TextView(context()), demand = new TextView(context()),
				order = new TextView(context());
		// One object in the result array; each count goes to the view in argument order (question,
		// bbs, demand, order), as the asserts check.
		HomeNewsJson.newsjson("{\"result\":[{\"news_question\":\"2\",\"news_bbs\":\"1\",\"news_demand\":\"5\",\"news_order\":\"0\"}]}",
				question, bbs, demand, order);
		assertEquals("2", question.getText().toString());
		assertEquals("1", bbs.getText().toString());
		assertEquals("5", demand.getText().toString());
		assertEquals("0", order.getText().toString());
	}

	/** An old app on Home: the offered update is taken; returns when the download's progress dialog has closed. */
	private void update(boolean online) throws Exception {
		// Lowers the versionName Robolectric reports for the app before Home starts, so Home's
		// check offers the update.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
		home();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Going offline only after the dialog appears lets the version check reach the stub, so
		// only the download fails.
		if (!online) {
			offline();
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The order matters: the update dialog closes on its click, so it must no longer be the
		// latest dialog when isShowing is checked.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void downloadedUpdateIsInstalled() throws Exception {
		update(true);
		// Peeking leaves the intent queued for next() to take.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file at the intent's uri must hold exactly the stub's body, so the download was
		// written in full.
		assertEquals("stubserver apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void failedDownloadIsNotInstalled() throws Exception {
		update(false);
		// Allows half a second for anything posted late; after that, no install may have been
		// started.
		settle(500);
		assertNull(next());
	}
}
