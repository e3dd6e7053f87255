/*
 * Checks the session state held by ModelManager's singleton. clearData resets the user id, tone
 * map, id lists and flags and replaces the UserSession. The session's list fields are the very
 * lists the manager returns, and the login flags combine as asserted. Each test calls clearData
 * first, or asserts after it, because the singleton carries state over from earlier tests.
 */
package com.ixbenia.miguring.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixbenia.miguring.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelManagerTest {

	/** Logging out drops the user id, the tone lists and the flags with the old session. */
	@Test
	public void clearDataStartsAnEmptySession() {
		ModelManager manager = ModelManager.getInstance();
		UserSession old = manager.getUserSession();
		AppConfig.userId = "u1";
		manager.getToneMap().put("c1", new ColorRingModel());
		manager.getFavoriteIds().add("c1");
		manager.getOtherIds().add("c2");
		manager.setCrbtEmpty(true);
		manager.setTokenExpired(true);

		// Static, so it clears the singleton obtained above rather than a fresh instance.
		ModelManager.clearData();

		assertEquals("", AppConfig.userId);
		// The session object is replaced, not just emptied, so a reference held to the old one
		// keeps its old contents.
		assertNotSame(old, manager.getUserSession());
		assertTrue(manager.getToneMap().isEmpty());
		assertTrue(manager.getFavoriteIds().isEmpty());
		assertTrue(manager.getOtherIds().isEmpty());
		assertFalse(manager.isCrbtEmpty());
		assertFalse(manager.isLoggedIn());
	}

	/** The play-list ids the screen moves through the session are the lists the manager hands out. */
	@Test
	public void sessionListsAreTheManagersLists() {
		ModelManager manager = ModelManager.getInstance();
		ModelManager.clearData();
		// Written through getPlaylistIds and getUnflaggedRingIds but read back through
		// getFavoriteIds and getOtherIds, so the asserts hold only if each pair returns the same
		// list.
		manager.getPlaylistIds().add("c1");
		manager.getUnflaggedRingIds().add("c2");

		UserSession session = manager.getUserSession();

		assertSame(manager.getFavoriteIds(), session.playlistNames);
		assertSame(manager.getOtherIds(), session.otherNames);
		assertEquals("c1", session.playlistNames.get(0));
		assertEquals("c2", session.otherNames.get(0));
	}

	/** An expired token asks for a login until a login or authentication succeeds. */
	@Test
	public void tokenStateFollowsLoginReplies() {
		ModelManager manager = ModelManager.getInstance();
		ModelManager.clearData();

		// Expected values: an expired token alone reads as logged in, clearing the guest flag
		// turns it false, and setting login required turns it true again.
		manager.setTokenExpired(true);
		assertTrue(manager.isLoggedIn());
		manager.setGuest(false);
		assertFalse(manager.isLoggedIn());
		manager.setLoginRequired(true);
		assertTrue(manager.isLoggedIn());
	}
}
