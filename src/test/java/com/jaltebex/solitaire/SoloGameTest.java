/*
 * Plays whole solo games through the activity's touch, toolbar and dialog paths, and asserts on
 * the board, score, move count, history and saved statistics. setUp starts a first run, waits for
 * its tutorial (mode 8) and backs out, which leaves an empty board; deal() then seeds
 * GameActivity.rng and deals through the game menu, so every test that deals knows its board. The
 * helpers read the GameLogic board in place: col() and board() print the columns as value/suit
 * plus u or d for face up or down. lastCardFaceDown() then rewrites the cards directly to reach a
 * nearly finished game.
 */
package com.jaltebex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * The solo game from deal to result, played through GameActivity as a player does: the toolbar,
 * the game menu and the dialog buttons are tapped, cards are tapped and dragged. Deals come from
 * the game menu with GameActivity.rng seeded first, so each test knows its board: rng 7 deals
 * seed 486, rng 32 deals seed 986 (four aces on top).
 */
@RunWith(RobolectricTestRunner.class)
public class SoloGameTest {
	/**
	 * The seven columns of seed 486, printed as board() does: value/suit, u face up, d face down,
	 * columns joined by " | ".
	 */
	static final String DEAL_486 = "4/2u | 7/0d 12/0u | 10/0d 6/2d 5/0u | 3/0d 4/0d 0/3d 7/1u | 7/3d 12/1d 3/3d 2/0d 12/3u"
			+ " | 8/2d 0/1d 6/1d 5/2d 3/2d 2/2u | 10/1d 1/0d 8/0d 1/1d 12/2d 0/0d 11/3u";
	Host host;
	GameView v;
	GameLogic g;

	@Before
	public void setUp() {
		start();
		// A first run stops in mode 8; the back press leaves it, and one frame lets the view apply
		// that.
		assertTrue(host.runUntilMode(8, 10));
		// out of the first run's tutorial: the board waits for a deal from the game menu
		host.activity.onBackPressed();
		host.frame();
	}

	void start() {
		// Also reused after host.leave() to start a second activity on the same saved preferences.
		host = new Host(480, 800).start();
		v = host.view();
		g = v.gameState;
	}

	/** Opens the game menu and taps an entry: 6 random deal, 7 winning deal, 8 replay. */
	void menu(int item) {
		host.bar(2);
		host.bar(item);
	}

	void deal(long rng) {
		// The rng is seeded just before the menu deals, so the deal's seed follows from it: 7
		// gives 486, 32 gives 986.
		GameActivity.rng.setSeed(rng);
		menu(6);
		// If a game is in progress the menu first asks to end it; answering yes counts a loss and
		// goes on to the deal.
		if (v.endGamePromptOpen)
			host.button(v.buttons.endYesButton);
		host.run(1);
	}

	/** The game menu's replay: the restart dialog deals the same seed again, in the current settings. */
	void replay() {
		menu(8);
		// Confirms the restart dialog, so the same seed is dealt again.
		host.button(v.buttons.toggleButton);
		host.run(1);
	}

	void stock() {
		// Anchor 0 is the stock pile.
		host.tap(g.board.anchors[0].x, g.board.anchors[0].y);
	}

	void tap(Card c) {
		host.tap(c.x, c.y);
		host.run(0.5f);
	}

	void drag(Card from, Card to) {
		// Drops 20 px below the target card's position, so the drop lands on that card.
		drag(from, to.x, to.y + 20);
	}

	void drag(Card from, float x, float y) {
		host.drag(from.x, from.y, x, y);
		host.run(0.5f);
	}

	Card top(int c) {
		// tableauCount gives the column's card count, so the top card sits at index count - 1; an
		// empty column has no top and this throws.
		return g.board.tableau[c][g.board.tableauCount(c) - 1];
	}

	String col(int c) {
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < g.board.tableauCount(c); r++) {
			Card k = g.board.tableau[c][r];
			s.append(r > 0 ? " " : "").append(k.value).append('/').append(k.suit).append(k.faceUp ? 'u' : 'd');
		}
		return s.toString();
	}

	String board() {
		StringBuilder s = new StringBuilder(col(0));
		for (int c = 1; c < 7; c++)
			s.append(" | ").append(col(c));
		return s.toString();
	}

	int waste() {
		int n = 0;
		// Empty waste slots hold suit -1, so the count is the number of slots with a card.
		for (Card c : g.board.waste)
			if (c.suit > -1)
				n++;
		return n;
	}

	int foundations() {
		return g.board.foundationCount(0) + g.board.foundationCount(1) + g.board.foundationCount(2) + g.board.foundationCount(3);
	}

	boolean viewFlag(String name) throws Exception {
		// GameView keeps this flag private, so it is read by reflection.
		Field f = GameView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getBoolean(v);
	}

	/**
	 * A game played to its end, as it stands just before the last face-down card turns up: the
	 * stock is empty, four columns hold the descending runs of all suits, and column 4 holds the
	 * king of suit 3 face down under the ace of suit 3.
	 */
	void lastCardFaceDown() {
		g.refreshBoard();
		int[][] suits = { { 0, 2 }, { 2, 0 }, { 1, 3 }, { 1, 3 } };
		for (int c = 0; c < 5; c++) {
			// Columns 0 to 2 get 13 cards from king (12) down to ace (0); column 3 gets 11 cards
			// from 11 down to 1; column 4 gets 2.
			int n = c < 3 ? 13 : c == 3 ? 11 : 2;
			for (int r = 0; r < n; r++) {
				Card k = g.board.tableau[c][r];
				// Column 4 holds 12 - 12r, so r 0 is the king and r 1 is the ace, both of suit 3;
				// only the ace is face up.
				k.value = c < 3 ? 12 - r : c == 3 ? 11 - r : 12 - 12 * r;
				// Columns 2 and 3 alternate suits 1 and 3 from opposite ends, so each value of
				// those two suits appears once; with column 4 that makes all 52 cards.
				k.suit = c == 4 ? 3 : suits[c][r % 2];
				k.dealtToTableau = true;
				k.faceUp = c != 4 || r == 1;
				// Anchors 6 to 10 are the positions of tableau columns 0 to 4.
				k.x = g.board.anchors[c + 6].x;
				k.y = g.board.anchors[c + 6].y;
			}
		}
		// Resets the deal over the rewritten cards, then runs one second for the board to settle.
		g.board.resetDeal();
		host.run(1);
	}

	/** Turns up the last card (the ace goes home), then answers yes to the auto-complete prompt. */
	void autoComplete() {
		tap(top(4));
		host.button(v.buttons.yesButton);
	}

	@Test
	public void newDealRandomOrFromTheDealTables() {
		assertEquals(1, v.gameMode);
		// -1 means no deal yet; the first deal sets it to 0.
		assertEquals(-1, g.historyIndex);
		assertEquals("", col(6));
		deal(7);
		assertEquals(486, g.seed);
		assertEquals(0, g.historyIndex);
		assertEquals(DEAL_486, board());
		// 52 cards minus the 28 dealt to the tableau leaves 24 in the stock.
		assertEquals(24, g.board.stockTotal - g.board.stockIndex);
		assertEquals(0, waste());
		// draw three: the winning deal comes from the second deal table
		v.onMenuCommand(6);
		menu(7);
		assertTrue(g.drawThree);
		assertTrue(g.seed > 1000 && g.seed <= 2000);
		assertEquals(7, g.board.tableauCount(6));
	}

	@Test
	public void stockDrawsOneOrThreeAndRecyclesWithinEachModesLimits() {
		deal(7);
		drag(top(0), top(2));
		// Moving a card between columns scores 5.
		assertEquals(5, g.playerScore.score);
		stock();
		assertEquals(1, waste());
		assertEquals(6, g.board.waste[0].value);
		for (int i = 0; i < 23; i++)
			stock();
		assertEquals(24, waste());
		stock();
		// standard scoring charges 100 for the recycle (the score stops at 0)
		assertEquals(0, waste());
		assertEquals(24, g.board.stockTotal - g.board.stockIndex);
		assertEquals(0, g.playerScore.score);
		// 26 moves: 1 drag, 24 draws and 1 recycle.
		assertEquals(26, g.moveCount);
		// Vegas, draw three: three cards a tap, three passes through the stock, recycling free
		v.onMenuCommand(2);
		v.onMenuCommand(6);
		replay();
		stock();
		assertEquals(3, waste());
		// 26 taps in all: 8 draws of 3 per pass with 2 recycles, 8 + 1 + 8 + 1 + 8 = 26, which
		// uses up all three passes.
		for (int i = 1; i < 26; i++)
			stock();
		assertEquals(26, g.moveCount);
		assertEquals(0, g.board.stockTotal - g.board.stockIndex);
		// With the passes used up, a tap on the empty stock does nothing, so moves, waste and the
		// -52 buy-in stay as they were.
		stock();
		assertEquals(26, g.moveCount);
		assertEquals(24, waste());
		assertEquals(-52, g.playerScore.score);
	}

	@Test
	public void dragAndTapMovesFollowTheRules() {
		deal(7);
		Card five = top(0);
		// Touch phases: 0 presses, 2 moves and 1 releases; the frame after each step lets the
		// board handle it.
		host.touch(0, five.x, five.y);
		host.frame();
		host.touch(2, five.x + 30, five.y + 60);
		host.frame();
		// the lifted card follows the finger
		assertEquals(4, g.board.hand[0].value);
		// The lifted card tracks the finger within one pixel.
		assertEquals(five.y + 60, g.board.hand[0].y, 1);
		host.touch(2, top(2).x, top(2).y + 20);
		host.frame();
		host.touch(1, top(2).x, top(2).y + 20);
		host.run(0.5f);
		assertEquals("", col(0));
		assertEquals("10/0d 6/2d 5/0u 4/2u", col(2));
		// a tap sends the king to the empty column, and the card under it turns up
		tap(top(1));
		assertEquals("12/0u", col(0));
		assertEquals("7/0u", col(1));
		// an illegal drop returns the card
		drag(top(3), top(4));
		assertEquals("3/0d 4/0d 0/3d 7/1u", col(3));
		// The illegal drop does not count, so only the drag and the king tap make the 2 moves.
		assertEquals(2, g.moveCount);
		// a tap plays the waste card, and a run moves by dragging its first card
		stock();
		host.run(0.5f);
		tap(g.board.waste[0]);
		assertEquals("7/0u 6/3u", col(1));
		// (pressed on the strip of the run's first card that shows above the next)
		Card six = g.board.tableau[2][2];
		// Pressed 25 px above the six, on the part of it that shows above the five.
		host.drag(six.x, six.y - 25, top(1).x, top(1).y + 20);
		host.run(0.5f);
		assertEquals("7/0u 6/3u 5/0u 4/2u", col(1));
		assertEquals("10/0d 6/2u", col(2));
		// 5 moves: drag, king tap, stock draw, waste tap and run drag.
		assertEquals(5, g.moveCount);
	}

	@Test
	public void illegalDropsReturn() {
		deal(32);
		assertEquals(986, g.seed);
		// not an ace, onto an empty foundation
		drag(top(4), g.board.anchors[2].x, g.board.anchors[2].y);
		assertEquals(0, foundations());
		assertEquals("1/0d 7/0d 12/2d 10/3d 6/2u", col(4));
		// Seed 986 has aces on top of columns 2, 3, 5 and 6, so these taps send all four home.
		for (int c : new int[] { 2, 3, 5, 6 })
			tap(top(c));
		drag(top(0), top(6));
		assertEquals("", col(0));
		// only a king goes to an empty column
		drag(top(3), g.board.anchors[6].x, g.board.anchors[6].y);
		assertEquals("12/1d 4/2d 6/1u", col(3));
		tap(top(2));
		assertEquals("12/3u", col(0));
		// not the next card of the suit, onto a foundation
		drag(top(4), g.board.anchors[2].x, g.board.anchors[2].y);
		assertEquals(4, foundations());
		assertEquals("1/0d 7/0d 12/2d 10/3d 6/2u", col(4));
		// 6 moves: 4 aces, 1 drag and 1 king; the two refused drops add none.
		assertEquals(6, g.moveCount);
	}

	@Test
	public void scoreMovesAndTimeInEachMode() {
		deal(32);
		for (int c : new int[] { 2, 3, 5, 6 })
			tap(top(c));
		assertEquals(4, g.moveCount);
		// Four aces home in standard scoring give 60, 15 for each move.
		assertEquals(60, g.playerScore.score);
		assertEquals("60", g.playerScore.scoreText);
		// standard: the clock runs from the first touch, 2 points off every 10 seconds
		float t = g.playerScore.timeLeft;
		// Runs until the clock reads about 10.5 s: one 10 s step costs 2 points, so 60 becomes 58.
		host.run(10.5f - t);
		assertEquals(10.5f, g.playerScore.timeLeft, 0.1f);
		assertEquals(58, g.playerScore.score);
		// Vegas: a 52 buy-in, 5 a card home, no time penalty
		v.onMenuCommand(2);
		replay();
		assertEquals(-52, g.playerScore.score);
		for (int c : new int[] { 2, 3, 5, 6 })
			tap(top(c));
		host.run(11);
		// Vegas starts at -52 and adds 5 for each card home: -52 + 4 × 5 = -32, and time costs
		// nothing.
		assertEquals(-32, g.playerScore.score);
		// cumulative Vegas: the running total is carried into the next game
		v.onMenuCommand(3);
		replay();
		assertEquals(-52, g.playerScore.score);
		for (int c : new int[] { 2, 3, 5, 6 })
			tap(top(c));
		menu(6);
		host.button(v.buttons.endYesButton);
		// Cumulative Vegas ends the game at -32 and the new deal charges another 52: -32 - 52 =
		// -84, which is also what the save keeps.
		assertEquals(-84, g.playerScore.score);
		assertEquals(-84, GameActivity.saveGame.lasVegasOneCardScore);
	}

	@Test
	public void undoReplaysTheHistoryButTheLastMove() {
		deal(7);
		drag(top(0), top(2));
		tap(top(1));
		// The drag and the king tap score 5 each.
		assertEquals(10, g.playerScore.score);
		host.bar(4);
		assertFalse(g.undoing);
		// One undo takes back only the last move: the history index drops from 2 to 1 and the
		// score from 10 to 5.
		assertEquals(1, g.historyIndex);
		assertEquals("", col(0));
		assertEquals("7/0d 12/0u", col(1));
		assertEquals("10/0d 6/2d 5/0u 4/2u", col(2));
		assertEquals(5, g.playerScore.score);
		host.bar(4);
		assertEquals(DEAL_486, board());
		assertEquals(0, g.playerScore.score);
		// The two undos count as moves as well, so 2 moves + 2 undos = 4.
		assertEquals(4, g.moveCount);
	}

	@Test
	public void autoCompletePromptAndFinishingAnimation() throws Exception {
		deal(7);
		lastCardFaceDown();
		tap(top(4));
		assertEquals("12/3u", col(4));
		// Turning up the king brings the auto-complete prompt, and the view sets animating while
		// it is open.
		assertTrue(viewFlag("animating"));
		// the prompt holds the board: a tap on an ace does nothing
		tap(top(0));
		assertEquals(1, foundations());
		host.button(v.buttons.yesButton);
		assertFalse(viewFlag("animating"));
		// After yes the view flag is cleared and the game's own animating flag drives the cards
		// home over several frames.
		assertTrue(g.animating);
		host.run(1);
		int home = foundations();
		// After one second some cards are home but not all 52, so the finish runs over time.
		assertTrue(home > 1 && home < 52);
		assertTrue(host.runUntilMode(3, 20));
		assertEquals(52, foundations());
		assertEquals(52, g.moveCount);
		assertFalse(g.animating);
	}

	@Test
	public void winAddsTheBonusAndRecordsItThenReplaysTheDeal() {
		deal(7);
		GameActivity.saveGame.playerExp = 29;
		lastCardFaceDown();
		autoComplete();
		int score = 0;
		// Keeps the score from the last frame still in mode 1, so the bonus can be compared
		// against the score just before the win.
		for (int i = 0; i < 2000 && v.gameMode == 1; i++) {
			score = g.playerScore.score;
			host.frame();
		}
		assertEquals(3, v.gameMode);
		float time = g.playerScore.timeLeft;
		// The win adds 700000 / time in seconds, cut to an int; a time of 100 s would add 7000.
		assertEquals(score + (int) (700000f / time), g.playerScore.score);
		// With 29 experience already, the win crosses to level 2 and the remainder stays below 29.
		assertEquals(2, GameActivity.saveGame.getPlayerLevel());
		assertTrue(GameActivity.saveGame.playerExp < 29);
		GameStats s = GameActivity.saveGame.statistics[0];
		assertEquals(1, s.wins);
		assertEquals(52, s.bestMoves);
		assertEquals(time, s.bestTime, 0);
		// Texts are collected while the result panel runs, so the completion text must show during
		// the next 3 s.
		Set<String> shown = host.shownTexts();
		host.run(3); // the panel settles and shows its texts and buttons
		assertTrue(shown.contains(host.activity.getString(R.string.strComplete)));
		// replay: the board waits with the same seed, and the menu's replay deals it again
		host.button(v.buttons.replayButton);
		// Replay from the result screen goes back to mode 1 with the same seed but an empty board
		// until the menu's replay deals it.
		assertEquals(1, v.gameMode);
		assertEquals(486, g.seed);
		assertEquals("", col(6));
		replay();
		assertEquals(DEAL_486, board());
	}

	@Test
	public void resultScreensNewDeal() {
		v.onMenuCommand(3); // cumulative Vegas: the won total is carried into the new deal
		deal(7);
		lastCardFaceDown();
		autoComplete();
		assertTrue(host.runUntilMode(3, 20));
		int won = g.playerScore.score;
		host.run(3);
		host.button(v.buttons.dealButton);
		// The won total is carried over and the new deal's 52 buy-in is taken from it.
		assertEquals(won - 52, g.playerScore.score);
		assertEquals(1, v.gameMode);
		assertEquals(0, g.historyIndex);
		assertEquals(0, g.moveCount);
		assertEquals(7, g.board.tableauCount(6));
		// The result screen's new deal draws a new seed, so the board differs from seed 486.
		assertFalse(DEAL_486.equals(board()));
	}

	@Test
	public void gameMenuRestartAndQuitDialogs() {
		deal(7);
		drag(top(0), top(2));
		// end game: no keeps the game, yes counts a loss and deals again
		menu(6);
		assertTrue(v.endGamePromptOpen);
		// No closes the prompt and leaves the game and its 1 move as they were.
		host.button(v.buttons.endNoButton);
		assertFalse(v.endGamePromptOpen);
		assertEquals(1, g.moveCount);
		deal(7);
		// Saying yes to end the game counted one solo loss before dealing again.
		assertEquals(1, GameActivity.saveGame.statistics[0].losses);
		assertEquals(0, g.moveCount);
		// restart: no keeps the game, yes counts a loss and deals the same seed again
		drag(top(0), top(2));
		menu(8);
		assertTrue(v.restartPromptOpen);
		// The option button answers no to the restart prompt.
		host.button(v.buttons.optionButton);
		assertFalse(v.restartPromptOpen);
		assertEquals(1, g.moveCount);
		replay();
		// Restarting counts a second loss, then deals seed 486 from the start.
		assertEquals(2, GameActivity.saveGame.statistics[0].losses);
		assertEquals(DEAL_486, board());
		assertEquals(0, g.moveCount);
		// the game menu closes on a tap outside it
		host.bar(2);
		assertTrue(v.gameMenuOpen);
		host.tap(0, 300);
		assertFalse(v.gameMenuOpen);
		// quit: the back key asks; no stays, yes finishes the activity
		host.activity.onBackPressed();
		assertTrue(v.quitPromptOpen);
		host.button(v.buttons.autoNoButton);
		assertFalse(v.quitPromptOpen);
		host.activity.onBackPressed();
		host.button(v.buttons.autoYesButton);
		host.run(1);
		// Yes on the quit prompt finishes the activity.
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void leavingSavesAndTheNextStartResumesTheBoard() {
		deal(7);
		drag(top(0), top(2));
		tap(top(1));
		for (int i = 0; i < 5; i++)
			stock();
		// Switches draw three on in the settings after the game has started, so the saved setting
		// differs from the game being played.
		v.onMenuCommand(6);
		String board = board();
		float time = g.playerScore.timeLeft;
		// Leaving saves the game; the controller is destroyed and a new activity is started on the
		// same preferences.
		host.leave();
		host.controller.destroy();
		start();
		assertTrue(host.runUntilMode(1, 10));
		assertTrue(GameActivity.saveGame.threeCard);
		assertEquals(486, g.seed);
		assertEquals(board, board());
		assertEquals(5, waste());
		assertEquals(4, g.board.waste[4].value);
		// 7 moves: drag, king tap and 5 stock draws, all restored from the save.
		assertEquals(7, g.moveCount);
		assertEquals(10, g.playerScore.score);
		// The resumed game keeps draw one, as it was dealt, even though the saved setting is now
		// draw three.
		assertFalse(g.drawThree);
		assertEquals(time, g.playerScore.timeLeft, 0.1f);
	}

	@Test
	public void undoWithNoMovesDoesNothing() {
		deal(7);
		// Undo with no moves leaves the history at 0 and counts no move.
		host.bar(4);
		assertEquals(0, g.historyIndex);
		assertEquals(0, g.moveCount);
		assertEquals(DEAL_486, board());
		// the same tap after a move undoes it
		drag(top(0), top(2));
		host.bar(4);
		assertEquals(DEAL_486, board());
		// 2 moves: the drag and the undo that took it back.
		assertEquals(2, g.moveCount);
	}
}
