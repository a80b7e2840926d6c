/*
 * Shares prepared posts through the menu's facebook tile, using the static Facebook object held by
 * FacebookStart. That object's posts list records each posted Bundle. The first visit signs in and
 * shares. The in-memory token is then dropped, so the second visit must restore the session from
 * the screen's preferences. A third visit logs out and checks that both the session and the saved
 * token are cleared.
 */
package com.belnofen.ortho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share the practice's prepared posts on Facebook, through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * The same object FacebookStart uses, so setUp and the assertions see its session and posts
	 * directly.
	 */
	private final Facebook facebook = FacebookStart.facebook;

	@Before
	public void setUp() throws Exception {
		// FacebookStart.facebook is static and outlives a test: start signed out, with no posts.
		facebook.logout(null);
		facebook.posts.clear();
	}

	/** Taps the menu's facebook tile and opens the screen it starts. */
	private static FacebookStart visit(MobileDentist menu) throws Exception {
		Host.tile(menu, "facebook").performClick();
		return Host.next(menu);
	}

	/** Continue or Login, tap the post at this list position, then Continue back to the menu. */
	private static void share(FacebookStart start, int position) throws Exception {
		start.findViewById(R.id.btnContinue).performClick();
		FacebookList list = Host.next(start);
		ListView posts = (ListView) list.findViewById(R.id.item_list);
		shadowOf(posts).populateItems();
		assertTrue(Host.texts(list).contains("Pick a post\nI just had a great visit at Demo Orthodontics!\nMy braces came off"));
		// Row 0 is the Pick a post text, so position 1 is the first prepared post and position 2
		// the second.
		posts.performItemClick(posts.getChildAt(position), position, position);
		FacebookFinish finish = Host.next(list);
		assertTrue(Host.texts(finish).contains("Thanks for sharing!"));
		finish.findViewById(R.id.btnContinue).performClick();
		// Results go back down the chain, finish to list and list to start, and the start screen
		// must then be finishing.
		Host.back(finish, list);
		Host.back(list, start);
		assertTrue(start.isFinishing());
	}

	@Test
	public void sharesTwoPreparedPostsThenLogsOut() throws Exception {
		Host.registered();
		MobileDentist menu = Host.menu();

		FacebookStart start = visit(menu);
		assertTrue(Host.texts(start).contains("Share your smile\nPost a note about Demo Orthodontics on your wall.\n"
				+ "Sign in to Facebook to share.\nLogin to Facebook\n"));
		share(start, 1);
		SharedPreferences prefs = start.getPreferences(0);
		assertEquals(facebook.getAccessToken(), prefs.getString("access_token", null));
		facebook.setAccessToken(null); // as a new process holds it: the session comes back from the preferences

		start = visit(menu);
		assertTrue(Host.texts(start).contains("You are signed in to Facebook.\nContinue\nLogout\n"));
		share(start, 2);

		assertEquals(2, facebook.posts.size());
		Bundle first = facebook.posts.get(0), second = facebook.posts.get(1);
		assertEquals("I just had a great visit at Demo Orthodontics!", first.getString("message"));
		assertEquals("http://www.example.com", first.getString("link"));
		assertEquals("Great visit", first.getString("name"));
		assertEquals("My braces came off today at Demo Orthodontics!", second.getString("message"));
		// The second post carries only its message, with no link or name.
		assertEquals(1, second.size());

		start = visit(menu);
		start.findViewById(R.id.btnLogout).performClick();
		assertTrue(start.isFinishing());
		assertFalse(facebook.isSessionValid());
		assertNull(start.getPreferences(0).getString("access_token", null));
		// Logout clears the saved expiry as well as the token, so a later visit cannot restore the
		// session.
		assertEquals(0, start.getPreferences(0).getLong("access_expires", 0));
	}
}
