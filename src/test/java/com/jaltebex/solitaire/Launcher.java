/*
 * Runs the game in real time for a set span, one Host frame per loop, and prints each screen
 * change and each change of a one-line board summary. Along the way it taps through the tutorial
 * and taps the stock three times on a board. Saved preferences are loaded before the activity
 * starts and written after it is left, which is what lets the next run pick up the game and the
 * settings.
 */
package com.jaltebex.solitaire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the game as a device would (see Host) and prints what it does. Not a test: the README's
 * start command runs it. System properties: launcher.seconds (how long to run, default 20),
 * launcher.prefs (the file that keeps the saved preferences between runs).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		float seconds = Float.parseFloat(System.getProperty("launcher.seconds", "20"));
		File prefs = new File(System.getProperty("launcher.prefs", "target/launcher-prefs.properties"));
		Host.loadPrefs(prefs);
		System.out.println("start: saved preferences " + (prefs.exists() ? "from " + prefs : "none (first run)"));
		Host host = new Host(480, 800).start();
		int lastMode = -1;
		String lastBoard = "";
		int onBoard = 0, taps = 0;
		// The default 20 s gives 20000 / 16 = 1250 frames.
		long frames = (long) (seconds * 1000 / Host.FRAME_MS);
		// Stops early once the activity is finishing.
		for (long i = 0; i < frames && !host.activity.isFinishing(); i++) {
			long t0 = System.nanoTime();
			host.frame();
			GameView v = host.view();
			if (v.gameMode != lastMode) {
				lastMode = v.gameMode;
				System.out.println(String.format("%6.2fs screen %d (%s)%s", i * Host.FRAME_MS / 1000f, v.gameMode, screenName(v.gameMode),
						SolitaireAssets.uiTexture != null ? ", assets loaded" : ""));
			}
			// the tutorial: a tap right of the centre turns to the next page, once a second
			if (v.gameMode == 8 && i % 60 == 59) {
				host.tap(200, 0);
				System.out.println("       tutorial page " + v.tutorialPage);
			}
			if (v.gameMode == 1 || v.gameMode == 2) {
				// a few taps on the stock (column 0), two seconds apart, as a player starts a game
				if (taps < 3 && ++onBoard % 120 == 0) {
					taps++;
					host.tap(v.gameState.board.anchors[0].x, v.gameState.board.anchors[0].y);
					System.out.println("       tap on the stock");
				}
				String board = board(v.gameState);
				if (!board.equals(lastBoard)) {
					System.out.println(String.format("%6.2fs %s", i * Host.FRAME_MS / 1000f, board));
					lastBoard = board;
				}
			}
			// Sleeps out what is left of the 16 ms so the run keeps to real time; a frame that
			// took longer is not made up.
			long sleep = Host.FRAME_MS - (System.nanoTime() - t0) / 1000000;
			if (sleep > 0)
				Thread.sleep(sleep);
		}
		host.leave();
		Host.savePrefs(prefs);
		System.out.println("stop: game and settings saved to " + prefs);
	}

	static String screenName(int mode) {
		String[] names = {"intro", "solo board", "versus board", "solo result", "versus result", "leaderboard and profile",
				"settings", "statistics", "tutorial"};
		// A mode outside the nine names prints "?".
		return mode >= 0 && mode < names.length ? names[mode] : "?";
	}

	static String board(GameLogic g) {
		GameBoard b = g.board;
		int waste = 0;
		// Only waste slots whose suit is above -1 count as cards.
		for (Card c : b.waste)
			if (c.suit > -1)
				waste++;
		// Cards left in the stock are stockTotal minus stockIndex, 24 right after a deal.
		StringBuilder s = new StringBuilder("stock " + (b.stockTotal - b.stockIndex) + " waste " + waste + " foundations");
		for (int i = 0; i < 4; i++)
			s.append(' ').append(b.foundationCount(i));
		s.append(" tableau");
		for (int i = 0; i < 7; i++)
			s.append(' ').append(b.tableauCount(i));
		s.append(" | score ").append(g.playerScore.score).append(" moves ").append(g.moveCount)
				.append(String.format(" time %ds", (int) g.playerScore.timeLeft));
		return s.toString();
	}
}
