/*
 * Plays the screens outside a match through Host: the tutorial, the settings list with its
 * scrolling and picker, statistics and their reset, the leaderboard with paging, the update
 * prompt, the back key on each screen, orientation changes and the activity lifecycle. setUp only
 * builds the Host, so a test can put leaderboard scores or remote-config values in place before
 * start. start waits for the tutorial of a first run, and startOnBoard taps through it onto a
 * dealt solo board. Screen numbers: 0 intro, 1 solo board, 2 versus board, 3 and 4 results, 5
 * leaderboard, 6 settings, 7 statistics, 8 tutorial.
 */
package com.jaltebex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltebex.graphics.Texture;
import com.jaltebex.host.GL10Stub;
import com.jaltebex.save.SaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/** Jobs 2, 9, 10, 11 and 16: tutorial, settings, statistics, leaderboard screen, back key, orientation, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	Host host;
	GameView v;

	@Before
	public void setUp() {
		host = new Host(480, 800);
	}

	/** Starts a first run and waits for the tutorial. */
	void start() {
		v = host.start().view();
		assertTrue(host.runUntilMode(8, 10));
	}

	/** Starts and taps through the tutorial into a dealt board. */
	void startOnBoard() {
		start();
		// Four taps turn pages 0 to 4; the fifth leaves the tutorial.
		for (int i = 0; i < 5; i++)
			host.tap(200, 0);
		assertEquals(1, v.gameMode);
		host.run(0.5f);
	}

	@Test
	public void tutorialPagesGoForwardAndBackThenIntoTheGame() {
		start();
		assertEquals(0, v.tutorialPage);
		// Back on the first page stays there.
		host.tap(-200, 0);
		assertEquals(0, v.tutorialPage);
		// Three taps forward reach page 3, and back returns to 2.
		for (int i = 0; i < 3; i++)
			host.tap(200, 0);
		host.tap(-200, 0);
		assertEquals(2, v.tutorialPage);
		host.tap(200, 0);
		host.tap(200, 0);
		assertEquals(4, v.tutorialPage);
		// A tap forward on the last page deals a game.
		host.tap(200, 0);
		assertEquals(1, v.gameMode);
		GameBoard b = v.gameState.board;
		int tableau = 0;
		for (int i = 0; i < 7; i++)
			tableau += b.tableauCount(i);
		// A deal puts 1 + 2 + ... + 7 = 28 cards in the tableau and leaves 52 - 28 = 24 in the
		// stock.
		assertEquals(28, tableau);
		assertEquals(24, b.stockTotal - b.stockIndex);
	}

	@Test
	public void tutorialBackOnItsLastPageAlsoLeadsIntoTheGame() {
		start();
		for (int i = 0; i < 4; i++)
			host.tap(200, 0);
		host.tap(-200, 0);
		assertEquals(1, v.gameMode);
	}

	@Test
	public void settingsChoicesTakeEffectAndSurviveARestart() {
		startOnBoard();
		host.bar(0);
		assertEquals(6, v.gameMode);
		// Rows are chosen by index; what each row changes is checked through the save fields after
		// the restart.
		host.setting(3);
		host.setting(6);
		host.setting(9);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity.getRequestedOrientation());
		float stockX = v.gameState.board.anchors[0].x, barX = v.gameState.toolbar.slots[0].x;
		// Row 12 mirrors the layout: the stock and the first toolbar slot move to the negated x.
		host.setting(12);
		assertEquals(-stockX, v.gameState.board.anchors[0].x, 0.01f);
		assertEquals(-barX, v.gameState.toolbar.slots[0].x, 0.01f);
		host.setting(15);
		// Rows 15 and 17 open a picker: a tap inside picks, a tap at (300, 0) closes it.
		host.tap(100, 0);
		host.tap(300, 0);
		host.setting(17);
		host.tap(60, 60);
		host.tap(300, 0);
		host.setting(19);
		host.setting(20);
		assertFalse(SolitaireAssets.bgmMusic.isPlaying());
		host.leave();

		// A new Host and activity in the same test keep the preferences leave wrote, so the
		// choices come back from the save.
		host = new Host(480, 800).start();
		v = host.view();
		assertTrue(host.runUntilMode(1, 10));
		assertEquals(2, GameActivity.saveGame.gameMode);
		assertTrue(GameActivity.saveGame.threeCard);
		assertEquals(1, GameActivity.saveGame.screenMode);
		assertFalse(GameActivity.saveGame.rightHand);
		assertEquals(2, GameActivity.saveGame.styleCardBack);
		assertEquals(3, GameActivity.saveGame.styleBackground);
		assertFalse(GameActivity.saveGame.effectSound);
		assertFalse(GameActivity.saveGame.music);
		assertFalse(SolitaireAssets.bgmMusic.isPlaying());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity.getRequestedOrientation());
		// The stock is still left of the centre, as the mirrored layout put it.
		assertTrue(v.gameState.board.anchors[0].x < 0);
	}

	@Test
	public void settingsLinksOpenPagesAndScreens() {
		startOnBoard();
		host.setting(16);
		// Row 16 shows a coming-soon toast, rows 22 and 23 open pages, row 4 the tutorial, row 0
		// the statistics.
		assertEquals(host.activity.getString(R.string.Comingsoon), v.toast.text);
		host.setting(22);
		assertEquals("market://details?id=" + v.appPackages[v.featuredApp], host.started());
		host.setting(23);
		assertEquals("http://www.facebook.com/examplestudio", host.started());
		host.setting(4);
		assertEquals(8, v.gameMode);
		host.activity.onBackPressed();
		host.setting(0);
		assertEquals(7, v.gameMode);
	}

	@Test
	public void settingsListFollowsTheFingerFlingsAndEasesBackIntoRange() {
		startOnBoard();
		host.bar(0);
		// Touching row 2 and moving the finger up 100 units scrolls the list by exactly 100, so it
		// follows the finger one to one.
		host.touch(MotionEvent.ACTION_DOWN, 0, host.rowY(2));
		host.frame();
		host.touch(MotionEvent.ACTION_MOVE, 0, host.rowY(2) - 100);
		host.frame();
		assertEquals(100, v.optionsMenu.scroll, 0.01f);
		// Releasing while moving lets the list carry on the same way.
		host.touch(MotionEvent.ACTION_MOVE, 0, -100);
		host.frame();
		host.touch(MotionEvent.ACTION_UP, 0, -100);
		host.frame();
		// a scroll selects nothing; the fling carries the list on the way the finger went
		assertEquals(0, GameActivity.saveGame.gameMode);
		float released = v.optionsMenu.scroll;
		host.run(0.2f);
		assertTrue(v.optionsMenu.scroll > released);
		// Two full drags push past the end; within 2 s the list eases back to its last position,
		// (25 - visibleRows) * 70, which is 16 * 70 = 1120 for 9 visible rows.
		host.drag(0, 300, 0, -300);
		host.drag(0, 300, 0, -300);
		host.run(2);
		assertEquals((25 - v.optionsMenu.visibleRows) * 70, v.optionsMenu.scroll, 1);
	}

	@Test
	public void thePickerTakesChoicesUntilATapOutsideClosesIt() {
		startOnBoard();
		host.setting(15);
		// In the picker a tap at -100 gives style 0 and one at 0 gives style 1; a tap at (0, 200)
		// falls outside and closes it, after which row 19 takes taps again.
		host.tap(-100, 0);
		assertEquals(0, GameActivity.saveGame.styleCardBack);
		host.tap(0, 0);
		assertEquals(1, GameActivity.saveGame.styleCardBack);
		host.tap(0, 200);
		host.setting(19);
		assertFalse(GameActivity.saveGame.effectSound);
	}

	@Test
	public void aTapBesideEveryRowChangesNoSetting() {
		startOnBoard();
		host.bar(0);
		// Taps at x -200 on row 2 and at x 0 on row 7 miss the rows' controls.
		host.tap(-200, host.rowY(2));
		host.tap(0, host.rowY(7));
		assertEquals(0, GameActivity.saveGame.gameMode);
		assertEquals(2, GameActivity.saveGame.screenMode);
		assertEquals(6, v.gameMode);
		host.setting(2); // on the row: taken
		assertEquals(1, GameActivity.saveGame.gameMode);
	}

	@Test
	public void statisticsPagesShowTheRecordedGamesAndResetAfterConfirming() {
		startOnBoard();
		// Calls the tests later see as three wins in record 4 and one loss in record 5.
		for (int i = 0; i < 3; i++)
			v.updateStats(4, 0);
		v.updateStats(5, 1);
		v.refreshHud();
		host.setting(0);
		assertEquals(7, v.gameMode);
		// The header's y on screen is the list offset minus its scroll.
		float header = v.statsList.offsetY - v.statsList.scroll;
		// three wins are needed before a mode's record can be reset
		host.tap(100, header);
		// The first page shown has fewer than three wins, so a toast comes instead of the prompt.
		assertFalse(v.resetPromptOpen);
		assertEquals(host.activity.getString(R.string.strthreewins), v.toast.text);
		// Two taps at (150, -360) turn to page 2, which shows record 4 with its 3 wins.
		host.tap(150, -360);
		host.tap(150, -360);
		assertEquals(2, v.statsList.page);
		assertEquals("3", GameActivity.saveGame.statistics[4].values[2]);
		host.tap(100, header);
		assertTrue(v.resetPromptOpen);
		// (90, 70) dismisses the prompt and (-90, 70) confirms it; only record 4 is cleared.
		host.tap(90, 70);
		assertFalse(v.resetPromptOpen);
		assertEquals(3, GameActivity.saveGame.statistics[4].wins);
		host.tap(100, header);
		host.tap(-90, 70);
		assertEquals(0, GameActivity.saveGame.statistics[4].wins);
		assertEquals(1, GameActivity.saveGame.statistics[5].losses);
		assertTrue(v.statsReset);
	}

	@Test
	public void leaderboardShowsTheProfileAndLoadsMoreWhenPulledPastItsEnd() {
		Map<String, LeaderboardScore> board = new HashMap<String, LeaderboardScore>();
		// 40 scores from 2000 down; the signed-in player is i = 6 with 1994, seventh place, hence
		// "7".
		for (int i = 0; i < 40; i++) {
			Player p = i == 6 ? Players.currentPlayer : new Player("p" + i, "Player " + i, null);
			board.put(p.getPlayerId(), new LeaderboardScore(0, p, 2000 - i, "1-1-1-100-0"));
		}
		Leaderboards.scores.put(RuntimeEnvironment.getApplication().getString(R.string.leaderboard_onlinerankings), board);
		startOnBoard();
		Set<String> shown = host.shownTexts();
		host.bar(1);
		host.frame();
		assertEquals(5, v.gameMode);
		assertEquals(10, v.leaderboardList.count);
		assertTrue(shown.contains("Lv. " + GameActivity.saveGame.getPlayerLevel()));
		assertTrue(shown.contains(host.activity.getString(R.string.strRating) + ". " + GameActivity.saveGame.getRating() / 10));
		assertTrue(shown.contains("7"));
		assertTrue(shown.contains(host.activity.getString(R.string.MyRank)));
		host.drag(0, 300, 0, -300);
		assertTrue(v.moreScoresRequested);
		// Pulling past the end asks for more and the count rises from 10 to 11.
		assertEquals(11, v.leaderboardList.count);
		// the next page is asked for once 3 s of real time have passed since the last load
		host.activity.scoreLoader.loadStartTime -= 4e9f;
		host.run(0.5f);
		assertEquals(35, v.leaderboardList.count);
	}

	@Test
	public void aTopListOfNineRowsOrFewerNeverLoadsMore() {
		startOnBoard();
		host.bar(1);
		assertEquals(5, v.gameMode);
		// With no scores loaded the list has few rows: it scrolls with the finger but asks for
		// nothing.
		host.drag(0, 300, 0, -300);
		assertTrue(v.leaderboardList.scroll > 0); // the list went with the finger
		assertFalse(v.moreScoresRequested);
	}

	@Test
	public void theUpdatePromptOfANewerVersionOpensTheStore() {
		// A remote app_vercode of 1000, above this build's version code, marks an update as
		// available.
		FirebaseRemoteConfig.values.put("app_vercode", 1000L);
		startOnBoard();
		host.run(1);
		assertTrue(v.updateAvailable);
		host.bar(1);
		assertTrue(v.updatePromptOpen);
		// Back closes the prompt and stays on the leaderboard; a second back returns to the board,
		// and (-90, 70) on the reopened prompt opens the store.
		host.activity.onBackPressed();
		assertFalse(v.updatePromptOpen);
		assertEquals(5, v.gameMode);
		host.activity.onBackPressed();
		host.bar(1);
		host.tap(-90, 70);
		host.run(1);
		assertEquals("market://details?id=" + host.activity.getPackageName(), host.started());
	}

	@Test
	public void theBackKeyDoesWhatEachScreenNeeds() {
		v = host.start().view();
		// Back during the intro is ignored.
		host.activity.onBackPressed();
		assertEquals(0, v.gameMode);
		assertTrue(host.runUntilMode(8, 10));
		// Back in the tutorial skips it onto the board; back on the board opens the quit prompt,
		// and back again closes it.
		host.activity.onBackPressed();
		assertEquals(1, v.gameMode);
		host.activity.onBackPressed();
		assertTrue(v.quitPromptOpen);
		host.activity.onBackPressed();
		assertFalse(v.quitPromptOpen);
		// Pairs of screen and the screen back leads to: settings, leaderboard and both results go
		// to the board, statistics go back to settings.
		int[][] backTo = {{6, 1}, {5, 1}, {7, 6}, {3, 1}, {4, 1}};
		for (int[] screen : backTo) {
			v.setGameState(screen[0]);
			host.frame();
			host.activity.onBackPressed();
			host.frame();
			assertEquals(screen[1], v.gameMode);
		}
		// On the versus board, back opens the game menu instead of leaving the match.
		v.setGameState(2);
		host.activity.onBackPressed();
		assertTrue(v.gameMenuOpen);
		assertEquals(2, v.gameMode);
	}

	@Test
	public void landscapeAndBackSwitchTheLayoutAndKeepTheGame() throws Exception {
		startOnBoard();
		// the game starts in portrait, as its layout assumes, then asks for the saved orientation (sensor by default)
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getPackageManager()
				.getActivityInfo(new ComponentName(host.activity, GameActivity.class), 0).screenOrientation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.activity.getRequestedOrientation());
		// Drawing from the stock puts a card on the waste and a move on the count to carry through
		// the turns.
		host.tap(v.gameState.board.anchors[0].x, v.gameState.board.anchors[0].y);
		host.run(0.5f);
		int moves = v.gameState.moveCount, stock = v.gameState.board.stockIndex;
		float stockX = v.gameState.board.anchors[0].x, stockY = v.gameState.board.anchors[0].y;
		float barX = v.gameState.toolbar.slots[0].x;
		turn("+land", 800, 480);
		assertFalse(v.isPortrait);
		// glOrthof takes left, right, bottom, top: the right edge is 400 in landscape and the
		// bottom 400 in portrait, half of the 800 units on the long side.
		assertEquals(400f, (Float) GL10Stub.lastArgs(host.gl, "glOrthof")[1], 0.01f);
		assertEquals(-300f, v.gameState.toolbar.slots[0].x, 0.01f);
		assertNotEquals(stockY, v.gameState.board.anchors[0].y, 1);
		assertNotEquals(stockX, v.gameState.board.anchors[0].x, 1);
		turn("+port", 480, 800);
		assertTrue(v.isPortrait);
		assertEquals(400f, (Float) GL10Stub.lastArgs(host.gl, "glOrthof")[2], 0.01f);
		assertEquals(stockX, v.gameState.board.anchors[0].x, 0.01f);
		assertEquals(stockY, v.gameState.board.anchors[0].y, 0.01f);
		assertEquals(barX, v.gameState.toolbar.slots[0].x, 0.01f);
		assertEquals(v.gameState.board.anchors[1].x, v.gameState.board.waste[0].x, 0.1f); // the drawn card is put on the waste pile by each layout
		assertEquals(v.gameState.board.anchors[1].y, v.gameState.board.waste[0].y, 0.1f);
		assertEquals(1, v.gameMode);
		assertEquals(moves, v.gameState.moveCount);
		assertEquals(stock, v.gameState.board.stockIndex);
	}

	void turn(String qualifiers, int width, int height) {
		// The new qualifiers and configurationChange give the activity its new configuration, and
		// the surface change gives it the new size.
		RuntimeEnvironment.setQualifiers(qualifiers);
		host.controller.configurationChange();
		host.activity.onSurfaceChanged(host.gl, width, height);
		host.run(0.5f);
	}

	@Test
	public void pauseAndResumeTheMusicANewSurfaceReloadsTheTexturesAndStopSaves() {
		Robolectric.buildActivity(GameActivity.class).setup().pause().stop(); // left before its surface is made: nothing to save yet
		startOnBoard();
		assertTrue(SolitaireAssets.bgmMusic.isPlaying());
		host.controller.pause();
		assertFalse(SolitaireAssets.bgmMusic.isPlaying());
		host.controller.resume();
		assertTrue(SolitaireAssets.bgmMusic.isPlaying());
		Texture ui = SolitaireAssets.uiTexture, cards = SolitaireAssets.cardsTexture;
		GL10 gl2 = GL10Stub.create();
		// A new GL context: the texture objects are kept but reloaded, at least six textures are
		// made on gl2, and their ids fall within gl2's count.
		host.activity.onSurfaceCreated(gl2, null);
		assertSame(ui, SolitaireAssets.uiTexture);
		assertSame(cards, SolitaireAssets.cardsTexture);
		assertTrue(GL10Stub.count(gl2, "glGenTextures") >= 6);
		assertTrue(ui.glId <= GL10Stub.count(gl2, "glGenTextures") && cards.glId <= GL10Stub.count(gl2, "glGenTextures"));
		host.tap(v.gameState.board.anchors[0].x, v.gameState.board.anchors[0].y);
		// Drawing after the new surface goes to gl2.
		assertTrue(GL10Stub.count(gl2, "glDrawElements") > 0);
		host.leave();
		// Reads back what stop saved: the deal's seed and the one draw from the stock.
		SaveData saved = new SaveData(Host.prefs(), "savegame");
		assertEquals(v.gameState.seed, saved.notation.seed);
		assertEquals(1, saved.notation.moveCount);
	}
}
