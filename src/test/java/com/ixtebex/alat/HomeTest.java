/*
 * Checks the Home screen: it opens on the Ask tab, shows the stored user's name, picks its header
 * images by user_type, and shows each tab's own visible fragment. The login values are written to
 * the preferences before home() is called, so the screen sees them when it is created.
 */
package com.ixtebex.alat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.support.v4.app.Fragment;

import com.ixtebex.alat.activity.HomeActivity;
import com.ixtebex.alat.fragment.AskFragment;
import com.ixtebex.alat.fragment.ForumFragment;
import com.ixtebex.alat.fragment.LearnFragment;
import com.ixtebex.alat.fragment.SearchFragment;
import com.ixtebex.alat.fragment.ServiceFragment;

public class HomeTest extends AppTest {

	/**
	 * Idles first so a pending fragment transaction is committed. The fragment returned is
	 * whichever one sits in the slide_fragment container.
	 */
	private Fragment shown(HomeActivity home) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.slide_fragment);
	}

	@Test
	public void startOpensAskTabWithStoredUserInMenu() {
		// A user_type of "11" gets the expert images; the next test stores "1" and expects the
		// plain header.
		prefs().edit().putString("uid", "1").putString("username", "老张").putString("user_type", "11").commit();
		HomeActivity home = home();
		assertTrue(shown(home) instanceof AskFragment);
		assertEquals("老张", text(home, R.id.btn_personal_data));
		assertEquals(R.drawable.user_img, shadowOf(((android.widget.ImageView) home.findViewById(R.id.info_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.info_zhuanjia_img, shadowOf(home.findViewById(R.id.info_zhuanjia_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void ordinaryUserGetsPlainHeader() {
		prefs().edit().putString("uid", "1").putString("username", "老李").putString("user_type", "1").commit();
		HomeActivity home = home();
		assertEquals(R.drawable.info_title, shadowOf(home.findViewById(R.id.info_title_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void eachTabShowsItsFragment() {
		HomeActivity home = home();
		// The two arrays pair up by index. Ending on view_ask also checks that coming back to the
		// first tab shows AskFragment again.
		int[] tabs = { R.id.view_search, R.id.view_learn, R.id.view_forum, R.id.view_service, R.id.view_ask };
		Class<?>[] fragments = { SearchFragment.class, LearnFragment.class, ForumFragment.class, ServiceFragment.class, AskFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			Fragment f = shown(tab(home, tabs[i]));
			assertEquals(fragments[i], f.getClass());
			assertTrue(f.isVisible());
			// Requires the fragment's root view to be VISIBLE as well, not just the fragment to be
			// attached and shown.
			assertFalse(f.getView().getVisibility() != android.view.View.VISIBLE);
		}
	}
}
