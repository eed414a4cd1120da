/*
 * Drives the game's sign-in, cloud save, leaderboard, achievement, ad, rate dialog, analytics and
 * update-check behaviour through a Robolectric-run GameActivity, one scenario per test. Each test
 * seeds the static maps and flags of the Google Play Games, ads, analytics and remote-config
 * classes before or during start(), then steps frames through Host and asserts on both the game's
 * statics and what those classes recorded. start() must run before anything that reads a or v. It
 * fills the device preferences and the cloud snapshot first, so GameActivity finds them when it
 * boots.
 */
package com.jaltebex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.KeyEvent;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltebex.save.SaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Issue 10, items 1-4 and 7-9: sign-in, cloud save, leaderboards, achievements, the ad and the rate
 * dialog, analytics and the update check, each through GameActivity with the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Drives frames, taps, toolbar bars and settings; replaced for every test in setUp.
	 */
	Host host;
	/**
	 * Set by start() from the host, so it is null until a test starts the game.
	 */
	GameActivity a;
	GameView v;

	@Before
	public void setUp() {
		// A fresh 480x800 host per test, so no activity or view state carries over between tests.
		host = new Host(480, 800);
	}

	/** A save as a player keeps it: solo games played, versus wins, level. */
	static SaveData save(int soloGames, int versusWins, int level) {
		// Starts from a new SaveData and fills only the solo and versus statistics slots, leaving
		// slot 1 unset.
		SaveData s = new SaveData();
		s.statistics[0] = new GameStats();
		s.statistics[2] = new GameStats();
		// Solo games are counted as losses, so getTotalGamesPlayed() reports soloGames without any
		// win being recorded; save(5, 0, 3) reads back as 5 games.
		s.statistics[0].losses = soloGames;
		s.statistics[2].wins = versusWins;
		// Adds onto the level a new save already has; the tests read save(…, 3) back as level 3,
		// so a new save counts as level 1 and level - 1 is added.
		s.playerLevel += level - 1;
		return s;
	}

	void start(SaveData saved) {
		start(saved, null);
	}

	/** Starts the game on a device that keeps the given save (none: a first run), with the cloud save if any, and runs the intro. */
	void start(SaveData saved, SaveData cloud) {
		if (saved != null)
			Host.prefs().edit().putString("savegame", saved.toString()).commit();
		if (cloud != null)
			putCloud(cloud);
		host.start();
		a = host.activity;
		v = host.view();
		// Frames until the view reaches mode 1 or mode 8, capped at 700 frames, so both a first
		// run and a resumed board end the loop; when the cap is hit the test carries on without
		// failing here.
		for (int i = 0; i < 700 && v.gameMode != 1 && v.gameMode != 8; i++)
			host.frame();
	}

	/** The deal on the board is won (the board's own win flag; playing a deal out is the game tests' part). */
	void winDeal() {
		// Sets the board's solved flag directly, then allows up to 3 s of frames for the view to
		// reach mode 3 and one more second to settle.
		v.gameState.solved = true;
		assertTrue(host.runUntilMode(3, 3));
		host.run(1);
	}

	@Test
	public void signInAtStartAndFromSettingsAndSignOut() {
		start(save(1, 0, 1));
		// Starting with a save signs in by itself, and the local player's profile is already
		// loaded by the end of start().
		assertTrue(GameActivity.signedIn);
		assertTrue(SolitaireAssets.localPlayer.loaded);
		assertEquals("Local Player", SolitaireAssets.localPlayer.name);
		// Setting 24 toggles sign-in: the first call signs out and disconnects the client, the
		// second signs back in.
		host.setting(24);
		assertFalse(GameActivity.signedIn);
		assertFalse(GameActivity.googleApiClient.isConnected());
		host.setting(24);
		assertTrue(GameActivity.signedIn);
	}

	@Test
	public void failedSignInAsksForResolutionThenShowsTheDialog() {
		start(save(1, 0, 1));
		host.setting(24);
		// Makes only the next connect fail, so the sign-in started by the following setting(24)
		// needs resolution.
		GoogleApiClient.failNextConnect = true;
		host.setting(24);
		// 9001 is the request code the activity uses for the resolution screen; answering it with
		// RESULT_SIGN_IN_FAILED must end in the FailedToSignIn dialog, not in a retry.
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(9001, request.requestCode);
		shadowOf(a).receiveResult(request.intent, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.FailedToSignIn), shadowOf(dialog).getMessage());
		assertFalse(GameActivity.signedIn);
	}

	@Test
	public void cloudSaveWithMoreGamesAndLevelsIsKeptOnSignIn() {
		start(null, save(5, 0, 3)); // a new device: the cloud save comes back and the tutorial is skipped
		assertEquals(1, v.gameMode);
		assertEquals(3, GameActivity.saveGame.getPlayerLevel());
		assertEquals(5, GameActivity.saveGame.getTotalGamesPlayed());
		host.setting(24); // signed out; another device saves later, and opening the save meets both
		// Dated one millisecond after now, so it is newer than the stored snapshot, which putCloud
		// dates at 1; the conflict keeps it, and both the loaded save and the cloud copy read
		// level 4.
		Snapshots.conflicting = new Snapshot("savegame", save(9, 0, 4).toString().getBytes(), System.currentTimeMillis() + 1);
		host.setting(24); // signed in: the newer save is kept in the cloud and loaded
		assertEquals(4, GameActivity.saveGame.getPlayerLevel());
		assertEquals(4, cloud().getPlayerLevel());
	}

	@Test
	public void cloudSaveWithLessIsNotKept() {
		start(save(4, 0, 2));
		host.setting(24); // signed out
		putCloud(save(2, 0, 4));
		host.setting(24); // signed in: 2 games + level 4 is not more than 4 games + level 2
		assertTrue(GameActivity.signedIn);
		assertEquals(2, GameActivity.saveGame.getPlayerLevel());
		assertEquals(4, GameActivity.saveGame.getTotalGamesPlayed());
	}

	@Test
	public void cloudSaveIsWrittenAtMostEvery30SecondsUnlessForced() {
		start(save(1, 0, 1));
		host.setting(19); // sound off: the first write
		// The first sync after start writes straight away, so the cloud copy already has sound
		// off.
		assertFalse(cloud().effectSound);
		host.setting(20); // music off: saved on the device, the cloud copy waits
		assertTrue(cloud().music);
		// Moves the last sync more than 30000 ms into the past, so the next change is due without
		// waiting in real time.
		a.lastSyncTime -= 30001;
		host.setting(19); // sound on, 30 s later: written
		assertTrue(cloud().effectSound);
		assertFalse(cloud().music);
		host.bar(2);
		winDeal(); // a win forces the write
		// A won deal is written even inside the 30 s window: 1 game from the save plus the won
		// deal gives 2.
		assertEquals(2, cloud().getTotalGamesPlayed());
	}

	@Test
	public void leaderboardGetsTheRatingTopScoresAndOwnRank() {
		String id = RuntimeEnvironment.getApplication().getString(R.string.leaderboard_onlinerankings);
		Map<String, LeaderboardScore> board = new HashMap<String, LeaderboardScore>();
		// Forty players scoring 2000 - 10i, so 1990 down to 1600, all above the local player's
		// 500.
		for (int i = 1; i <= 40; i++)
			board.put("p" + i, new LeaderboardScore(0, new Player("p" + i, "Player " + i, null), 2000 - 10 * i, "1-2-3-4-5"));
		board.put("local_player", new LeaderboardScore(0, Players.currentPlayer, 500, "0-0-0-1-0"));
		Leaderboards.scores.put(id, board);
		start(save(1, 0, 1));
		// Only the top ten scores are listed, and the local player's 500 places 41st, below all
		// forty.
		assertEquals(10, v.leaderboardList.count);
		assertEquals("Player 1", SolitaireAssets.leaderboardEntries[0].name);
		assertEquals(41, SolitaireAssets.localPlayer.rank);
		assertEquals(41, SolitaireAssets.ownRankEntry.rank);
		playAiMatch();
		host.run(1);
		// The rating is posted divided by 10, and the share text goes with it as the score tag.
		assertEquals(GameActivity.saveGame.getRating() / 10, board.get("local_player").getRawScore());
		assertEquals(v.shareText, board.get("local_player").getScoreTag());
	}

	@Test
	public void achievementsUnlockOnceEachAndTheListOpens() {
		start(save(1, 3, 12));
		host.setting(22);
		// save(1, 3, 12) has 3 versus wins and level 12, which unlocks the first-win, three-win
		// and level-10 achievements, in that order.
		assertEquals(Arrays.asList(achievement(R.string.achievement_multiplayer_first_win), achievement(R.string.achievement_multiplayer_3win),
				achievement(R.string.achievement_achieving_level_10)), new ArrayList<String>(Achievements.unlocked));
		// After the list is cleared, the same save unlocks nothing again, so each achievement is
		// sent only once per session.
		Achievements.unlocked.clear();
		host.setting(22);
		assertTrue(Achievements.unlocked.isEmpty());
		host.bar(1);
		host.bar(4);
		// Game menu entry 4 opens the achievements list with request code 5001.
		assertEquals(5001, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	static String achievement(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void adShowsEveryThirdGameAndReloadsWhenClosed() {
		start(save(2, 0, 1));
		// The save holds 2 games, so the loop plays games 3 to 6; shown = game / 3 gives 1, 1, 1,
		// 2, meaning ads on games 3 and 6 only.
		for (int game = 3; game <= 6; game++) {
			winDeal();
			host.button(v.buttons.dealButton); // new deal
			// Lets the closing ad reload before the next round.
			host.run(1.5f);
			assertEquals(game / 3, InterstitialAd.shown);
		}
	}

	@Test
	public void rateDialogAtTheNinthGameOpensTheStore() {
		// A save of 8 games plus this won deal makes the ninth game, which brings up the rate
		// dialog instead of an ad.
		start(save(8, 0, 1));
		winDeal();
		host.button(v.buttons.dealButton);
		host.run(1.5f);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.RateUs), shadowOf(dialog).getTitle());
		assertEquals(0, InterstitialAd.shown); // no ad with it
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frame();
		// The positive button opens the store page of this package.
		assertEquals("market://details?id=" + a.getPackageName(), host.started());
	}

	@Test
	public void analyticsSendsTheScreenViewTheWinAndTheMatchEvents() {
		start(save(1, 0, 1));
		Tracker tracker = GameActivity.tracker;
		// Start sends one screen view named after the activity class.
		assertEquals(a.getPackageName() + ".GameActivity", tracker.screenName);
		assertEquals("screenview", tracker.hits.get(0).get("&t"));
		int seed = v.gameState.seed;
		winDeal();
		// The win event carries the mode and draw count in its action and the deal's seed as its
		// label.
		assertEquals(event("Solitaire", "Complete Gamemode 0 - 1 Draw 1", String.valueOf(seed), "1"), last(tracker));
		host.button(v.buttons.dealButton);
		playAiMatch();
		// An AI match is reported under OnlineMatchStatistics with action "Ai".
		assertTrue(tracker.hits.contains(event("OnlineMatchStatistics", "Ai", "RoomNum [ 08 ]", "1")));
	}

	static Map<String, String> event(String category, String action, String label, String value) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
		hit.put("&el", label);
		hit.put("&ev", value);
		return hit;
	}

	static Map<String, String> last(Tracker tracker) {
		return tracker.hits.get(tracker.hits.size() - 1);
	}

	@Test
	public void signInErrorPathsFollowTheResultCode() {
		// Armed before start, so the automatic sign-in fails; at start that failure does not open
		// the resolution screen.
		GoogleApiClient.failNextConnect = true;
		start(save(1, 0, 1));
		assertFalse(GameActivity.signedIn); // the failed sign-in at start asks nothing
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		GoogleApiClient.failNextConnect = true;
		host.bar(2);
		// Multiplayer while signed out starts a sign-in, and its failure does lead to the
		// resolution screen.
		host.bar(5); // a match while signed out signs in first
		answerResolution(Activity.RESULT_CANCELED);
		// A cancelled resolution shows no dialog and clears both matchmaking flags, so the match
		// request is dropped.
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertFalse(v.matchmakingActive);
		assertFalse(v.matchmakingRequested);
		GoogleApiClient.failNextConnect = true;
		host.setting(24);
		// A license failure gets its own dialog message, different from the general sign-in
		// failure.
		answerResolution(GamesActivityResultCodes.RESULT_LICENSE_FAILED);
		assertEquals(a.getString(R.string.CheckForLicense), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		GoogleApiClient.failNextConnect = true;
		host.setting(24);
		answerResolution(Activity.RESULT_OK); // resolved: connects again
		assertTrue(GameActivity.signedIn);
	}

	void answerResolution(int resultCode) {
		// One second of frames before and after lets the activity start the resolution and then
		// handle its result.
		host.run(1);
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(9001, request.requestCode);
		shadowOf(a).receiveResult(request.intent, resultCode, null);
		host.run(1);
	}

	@Test
	public void achievementsNeedSignInAndFollowTheThresholds() {
		// Level 500 and one versus win: once signed in, the first-win and level 10, 100 and 500
		// achievements are due.
		start(save(1, 1, 500));
		host.setting(24); // signed out: nothing unlocks
		host.setting(22);
		assertTrue(Achievements.unlocked.isEmpty());
		// Clears what the toolbar opened earlier, so the null check below only sees what the
		// achievements entry starts.
		shadowOf(a).clearNextStartedActivities(); // the store page of More Games
		host.bar(1);
		host.bar(4); // the list asks for sign-in first
		host.run(1);
		// While signed out, the list entry signs in first instead of opening the list.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(GameActivity.signedIn);
		host.setting(22);
		assertEquals(Arrays.asList(achievement(R.string.achievement_multiplayer_first_win), achievement(R.string.achievement_achieving_level_10),
				achievement(R.string.achievement_achieving_level_100), achievement(R.string.achievement_achieving_level_500)),
				new ArrayList<String>(Achievements.unlocked));
	}

	@Test
	public void updateBadgeWaitsForTheTutorialToEnd() {
		// Sets the remote version the update check reads before the activity starts.
		FirebaseRemoteConfig.values.put("app_vercode", 2L);
		start(null);
		host.run(1);
		assertFalse(v.updateAvailable);
		// Five taps page through the first run's tutorial; the badge stays off until it ends.
		for (int page = 0; page < 5; page++) {
			host.tap(200, 0);
			host.run(1);
		}
		// After the tutorial, up to 5 s for mode 1, then one more second for the pending check to
		// set the badge.
		assertTrue(host.runUntilMode(1, 5));
		host.run(1);
		assertTrue(v.updateAvailable);
	}

	@Test
	public void sameRemoteVersionEndsTheCheckWithoutBadge() {
		FirebaseRemoteConfig.values.put("app_vercode", 1L);
		start(save(1, 0, 1));
		host.run(1);
		// With remote version 1 the check finishes, versionCheckPending is cleared, and no badge
		// is shown.
		assertFalse(v.versionCheckPending);
		assertFalse(v.updateAvailable);
	}

	@Test
	public void onlineMatchEventCarriesTheWaitAndCountsRoomsFromTen() {
		SaveData s = save(1, 0, 1);
		// Raises the rating by 2000 before start, which decides the room the match is counted
		// under.
		s.rating += 10000 - 8000;
		start(s);
		host.bar(2);
		host.bar(5); // Multiplayer: a room is made
		assertNotNull(a.roomId);
		// Backdates the room's creation by 10 s, so the wait reported with the match event is at
		// least 10000.
		a.roomCreatedTime -= 10000; // an opponent 10 s later says hello
		// Bytes: 'P', then two length-prefixed strings, 3 and "opp", 3 and "Opp", 15 bytes in all;
		// the copy to position + 1 adds one zero byte, and the whole is Base64-encoded as the
		// message data.
		ByteBuffer hello = ByteBuffer.allocate(32).put((byte) 'P').putInt(3).put("opp".getBytes()).putInt(3).put("Opp".getBytes());
		a.onRealTimeMessageReceived(new RealTimeMessage(Base64.encode(Arrays.copyOf(hello.array(), hello.position() + 1), Base64.DEFAULT)));
		Map<String, String> event = last(GameActivity.tracker);
		assertEquals(Arrays.asList("OnlineMatchStatistics", "OnlineMatch", "RoomNum [ 10 ]"), Arrays.asList(event.get("&ec"), event.get("&ea"), event.get("&el")));
		// The event value is the wait in milliseconds, measured from the backdated room time.
		assertTrue(Long.parseLong(event.get("&ev")) >= 10000);
	}

	/** The harmless mistake: a bad pile index is reported, and the card still goes back to the waste. */
	@Test
	public void errorEventReportsABadPileIndexAndTheCardStillGoesBack() {
		start(save(1, 0, 1));
		GameBoard board = v.gameState.board;
		// Puts the 5 of suit 2 in hand, then returns it with pile index -1.
		board.hand[0].suit = 2;
		board.hand[0].value = 5;
		board.returnHandToPile(-1, 0, false, true);
		// The error event names the method and reports the bad index as its label.
		assertEquals(event("Error", "vSetHandReturnFrontCard(i,i,b,b)", "-1", "1"), last(GameActivity.tracker));
		// The card still lands in waste slot 0.
		assertEquals(5, board.waste[0].value);
	}

	/** Starts a match from the game menu; no one joins, so the computer plays. Then gives up. */
	void playAiMatch() {
		host.bar(2);
		host.bar(5);
		// Allows up to 20 s for the computer match to reach mode 2; the back key and give-up then
		// end it in mode 4.
		assertTrue(host.runUntilMode(2, 20));
		back();
		host.button(v.buttons.giveUpButton);
		assertEquals(4, v.gameMode);
	}

	void back() {
		// Down and up are both sent, as a real key press would be, then half a second runs for the
		// view to react.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.run(0.5f);
	}

	static void putCloud(SaveData s) {
		// Dated 1, so any snapshot dated with the current time is newer when a conflict is
		// resolved.
		Snapshots.saved.put("savegame", new Snapshot("savegame", s.toString().getBytes(), 1));
	}

	static SaveData cloud() {
		// Reads the cloud save back from the snapshot bytes, so assertions see what was written,
		// not the in-memory save.
		return new SaveData(Snapshots.saved.get("savegame").getSnapshotContents().readFully());
	}
}
