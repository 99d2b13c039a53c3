/*
 * Starts the Home screen under Robolectric with AppTest's backend replacement and lets it run for
 * three seconds of real time so its first requests can answer. It then walks the window's view
 * tree and prints each visible, non-empty text on its own line.
 */
package com.ixtebex.alat;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtebex.alat.activity.HomeActivity;

/**
 * The README's start command: launches the app's launcher screen under Robolectric, with the backend
 * replacement, and prints what its first screen shows. Not one of the tests (its name is outside surefire's).
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		HomeActivity home = home();
		settle(3000);
		StringBuilder out = new StringBuilder("HomeActivity shows:\n");
		print(home.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	/**
	 * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
	 * with its whole subtree, so the texts of hidden tabs stay out of the output.
	 */
	private void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
