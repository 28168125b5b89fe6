/*
 * Tests FWPlayServices through UnisonActivity with the play-services switch on and off. While
 * signed in, achievement and score calls reach the games API and the two screens start for a
 * result. Stopping the activity signs out and restarting signs back in. With the switch off every
 * call does nothing, and the name getters return "".
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.UnisonActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import com.google.android.gms.games.Games;

import jp.co.pelvimex.lib.FWPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
	private final ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class);

	@Test
	public void theGameSignsInAndKeepsAchievementsAndScores() {
		// The switch is set on the built activity before setup() so that creation sees it.
		controller.get()._playServicesEnable = true;
		UnisonActivity activity = controller.setup().get();
		FWPlayServices.staticLogin();
		idle();
		assertTrue(FWPlayServices.staticIsLogin());
		FWPlayServices.staticUnlockAchievement("a1");
		FWPlayServices.staticRevealAchievement("a2");
		FWPlayServices.staticSetStepsAchievement("a3", 3);
		FWPlayServices.staticSubmitScore("lb1", 120);
		FWPlayServices.staticShowAchievements();
		FWPlayServices.staticShowLeaderboard("lb1");
		idle();
		assertTrue(Games.Achievements.unlocked.contains("a1"));
		assertTrue(Games.Achievements.revealed.contains("a2"));
		assertEquals(Integer.valueOf(3), Games.Achievements.steps.get("a3"));
		assertEquals(Long.valueOf(120), Games.Leaderboards.scores.get("lb1"));
		// The leaderboard screen is read back first, with request code 654 and its leaderboard id.
		// The achievements screen follows with 987.
		IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(654, leaderboard.requestCode);
		assertEquals("lb1", leaderboard.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
		IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(987, achievements.requestCode);
		assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
		assertEquals("player@localhost", FWPlayServices.staticGetCurrentAccountName());
		assertEquals("Player", FWPlayServices.staticGetPlayerName());

		// Stop signs out, and the player name reads "error" rather than "" while signed out.
		controller.pause().stop();
		assertFalse(FWPlayServices.staticIsLogin());
		assertEquals("error", FWPlayServices.staticGetPlayerName());
		// Restart signs back in without another staticLogin call.
		controller.restart();
		assertTrue(FWPlayServices.staticIsLogin());
		FWPlayServices.staticLogout();
		idle();
		assertFalse(FWPlayServices.staticIsLogin());
	}

	@Test
	public void aCallWhileSignedOutSignsInAndTheSwitchOffDoesNothing() {
		controller.get()._playServicesEnable = true;
		controller.setup();
		// While signed out, a call starts a sign-in, but the score of that call is not submitted.
		FWPlayServices.staticSubmitScore("lb2", 5);
		idle();
		assertTrue(FWPlayServices.staticIsLogin());
		assertFalse(Games.Leaderboards.scores.containsKey("lb2"));
		controller.pause().stop().destroy();

		// A new activity with the switch at its default: login does not sign in and no screen is
		// started.
		UnisonActivity off = Robolectric.buildActivity(UnisonActivity.class).setup().get();
		FWPlayServices.staticLogin();
		FWPlayServices.staticShowAchievements();
		idle();
		assertFalse(FWPlayServices.staticIsLogin());
		assertEquals("", FWPlayServices.staticGetCurrentAccountName());
		assertEquals("", FWPlayServices.staticGetPlayerName());
		assertNull(shadowOf(off).getNextStartedActivityForResult());
	}
}
