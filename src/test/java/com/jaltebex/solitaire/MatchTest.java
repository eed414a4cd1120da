/*
 * Plays both sides of a real-time match: the game is worked through Host taps, while the
 * opponent's side is played by calling the activity's room and message listeners directly with
 * hand-built messages. What the game sends is read back from RealTimeMultiplayer.sent, decoded
 * from Base64 and told apart by its first byte. The tests cover the handshake, scoring and rating,
 * rematch and giving up, the computer opponent when nobody joins, version checks, disconnects, a
 * silent opponent, a drawn time-out and a malformed hello. setUp brings every test onto a dealt
 * solo board with the player signed in.
 */
package com.jaltebex.solitaire;

import static org.junit.Assert.*;

import android.util.Base64;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.jaltebex.save.GameFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Online matches (the test plays the opponent through the activity's listeners) and the AI match. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	Host host;
	GameActivity a;
	GameView v;
	Room room;

	@Before
	public void setUp() {
		host = new Host(480, 800).start();
		a = host.activity;
		// Up to 20 one-second waits for the solo board, tapping on through any tutorial page met
		// on the way.
		for (int i = 0; i < 20 && !host.runUntilMode(1, 1); i++)
			if (host.view().gameMode == 8)
				host.tap(200, 0); // through the first run's tutorial
		v = host.view();
		host.run(2);
		assertTrue(GameActivity.signedIn);
	}

	/** Game menu, then Multiplayer: matchmaking creates a room. */
	void search() {
		// bar(2) opens the game menu, and with it open bar(5) taps its entry 5.
		host.bar(2);
		host.bar(5);
		host.run(1);
		assertTrue(v.matchmakingActive);
		assertNotNull(a.roomId);
	}

	/** The opponent joins the room and connects: the game sends S and R. */
	void join() {
		ArrayList<Participant> ps = new ArrayList<Participant>();
		// The room lists the local player and p_2, while opp names only the opponent for the peer
		// callbacks.
		ps.add(new Participant(RealTimeMultiplayer.LOCAL_PARTICIPANT_ID, "local_player", Participant.STATUS_JOINED));
		ps.add(new Participant("p_2", "opp_player", Participant.STATUS_JOINED));
		room = new Room(a.roomId, ps);
		List<String> opp = Arrays.asList("p_2");
		// Listener calls in the order a room forms: peer joined, connected to the room, room
		// connected with status 0, peers connected, then the P2P link.
		a.onPeerJoined(room, opp);
		a.onConnectedToRoom(room);
		a.onRoomConnected(0, room);
		a.onPeersConnected(room, opp);
		a.onP2PConnected("p_2");
	}

	/** A match in play: the opponent (rated 820, level 3) has joined and the versus deal is dealt. */
	void startMatch() {
		search();
		join();
		receive('S');
		// The same version code as ours, so the opponent is accepted.
		receive('R', a.versionCode, 0);
		receive('P', "opp_player", "Opponent");
		// Two shorts, rating 8200 and level 3, then an int 5; the rating is kept in tenths, so
		// 8200 is the 820 shown.
		receive('I', (short) 8200, (short) 3, 5);
		host.run(1);
		assertEquals(2, v.gameMode);
	}

	/** A message from the opponent: type byte, fields, a 0 byte; strings go as length and bytes. */
	void receive(char type, Object... fields) {
		// 64 bytes hold every message built here; a longer one makes put throw
		// BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(64);
		b.put((byte) type);
		for (Object f : fields) {
			if (f instanceof Integer) b.putInt((Integer) f);
			else if (f instanceof Short) b.putShort((Short) f);
			else if (f instanceof Float) b.putFloat((Float) f);
			else if (f instanceof Byte) b.put((Byte) f);
			else {
				// Encoded with the default charset, then sent as an int length and the bytes.
				byte[] s = ((String) f).getBytes();
				b.putInt(s.length).put(s);
			}
		}
		// copyOf to position + 1 keeps the bytes written and adds the closing 0 byte: 'U' with a
		// short is 3 bytes plus 1, 4 bytes before Base64.
		a.onRealTimeMessageReceived(new RealTimeMessage(Base64.encode(Arrays.copyOf(b.array(), b.position() + 1), Base64.DEFAULT)));
	}

	/** The first byte of every message sent, in order. */
	String sentTypes() {
		StringBuilder s = new StringBuilder();
		for (byte[] m : RealTimeMultiplayer.sent)
			s.append((char) Base64.decode(m, Base64.DEFAULT)[0]);
		return s.toString();
	}

	/** The last message of the given type, past its type byte. */
	ByteBuffer lastSent(char type) {
		for (int i = RealTimeMultiplayer.sent.size() - 1; i >= 0; i--) {
			// Searches newest first; the buffer returned sits just past the type byte, so the
			// caller reads the fields next.
			ByteBuffer b = ByteBuffer.wrap(Base64.decode(RealTimeMultiplayer.sent.get(i), Base64.DEFAULT));
			if (b.get() == type)
				return b;
		}
		// fail throws, so the return below is never reached.
		fail("no " + type + " sent");
		return null;
	}

	void tap(float x, float y) {
		host.tap(x, y);
		host.run(0.5f);
	}

	/** Taps the top card of each tableau column until a move scores. */
	boolean move() {
		GameLogic g = v.gameState;
		int score = g.playerScore.score;
		// Stops at the first column whose tap changes the score; empty columns are skipped.
		for (int c = 0; c < 7 && g.playerScore.score == score; c++) {
			int n = g.board.tableauCount(c);
			if (n > 0)
				tap(g.board.tableau[c][n - 1].x, g.board.tableau[c][n - 1].y);
		}
		return g.playerScore.score != score;
	}

	String ratingText() throws Exception {
		// Read by reflection with access checks turned off.
		Field f = GameView.class.getDeclaredField("ratingText");
		f.setAccessible(true);
		return (String) f.get(v);
	}

	@Test
	public void onlineMatchIsPlayedAndScored() throws Exception {
		search();
		join();
		// After join the game has sent S and R; our S and R then bring a second R and the hello P.
		assertEquals("SR", sentTypes());
		receive('S');
		receive('R', a.versionCode, 0);
		assertEquals("SRRP", sentTypes());
		ByteBuffer hello = lastSent('P');
		// The hello starts with the player id as an int length and its bytes.
		byte[] id = new byte[hello.getInt()];
		hello.get(id);
		assertEquals("local_player", new String(id));
		receive('P', "opp_player", "Opponent");
		assertEquals("SRRPI", sentTypes());
		assertEquals(8000, lastSent('I').getShort());
		assertEquals("Opponent", SolitaireAssets.remotePlayer.name);
		assertEquals(2, v.gameMode);
		assertTrue(v.gameState.timedMatch);
		assertEquals(0, v.matchDealIndex);
		receive('I', (short) 8200, (short) 3, 5);
		assertEquals(8200, v.gameState.opponentScore.rating);

		host.run(5);
		assertTrue(move());
		// After a scoring move the game sends U with the new score as a short, and H is sent as
		// well.
		assertEquals(v.gameState.playerScore.score, lastSent('U').getShort());
		assertTrue(sentTypes().contains("H"));
		receive('U', (short) 120);
		receive('H', 250f);
		host.frame();
		assertEquals(120, v.gameState.opponentScore.score);
		// Our clock is below the 250 s the opponent's H reported.
		assertTrue(v.gameState.playerScore.timeLeft < 250f);

		// the opponent finishes the deal first: a loss against a player rated 20 above, -18.8
		receive('G', (short) 4000, (byte) 2);
		assertEquals(4, v.gameMode);
		// The rating is in tenths: 8000 - 188 = 7812, and the text shows -18.8 cut to "-18".
		assertEquals(7812, GameActivity.saveGame.getRating());
		assertEquals("-18", ratingText());
		// statistics[2] is the record the versus matches count in.
		assertEquals(1, GameActivity.saveGame.statistics[2].losses);
	}

	@Test
	public void rematchThenExit() throws Exception {
		startMatch();
		receive('G', (short) 4000, (byte) 2);
		receive('M', 0); // the opponent asks first
		assertEquals(5, v.matchState);
		host.button(v.buttons.dealButton);
		assertTrue(sentTypes().endsWith("MI"));
		assertEquals(2, v.gameMode);
		assertEquals(2, v.matchState);
		assertEquals(1, v.matchDealIndex);

		// we give up the second round from the game menu: a loss, sent as G with code 3
		host.bar(2);
		host.button(v.buttons.giveUpButton);
		assertEquals(4, v.gameMode);
		ByteBuffer giveUp = lastSent('G');
		assertEquals(v.gameState.playerScore.score, giveUp.getShort());
		assertEquals(3, giveUp.get());
		assertEquals(2, GameActivity.saveGame.statistics[2].losses);
		host.button(v.buttons.dealButton); // we ask first: we wait
		assertEquals(4, v.matchState);
		assertTrue(sentTypes().endsWith("M"));
		host.button(v.buttons.replayButton); // exit
		assertEquals(1, v.gameMode);
		assertNull(a.roomId);
		assertEquals(0, v.matchState);
	}

	@Test
	public void aiPlaysWhenNoOpponentJoins() {
		search();
		host.run(15);
		assertEquals(2, v.gameMode);
		assertTrue(GameFlags.aiMatch);
		assertNull(a.roomId);
		int oppRating = v.gameState.opponentScore.rating;
		// The computer opponent is rated within 140 of our 8000.
		assertTrue(oppRating >= 7860 && oppRating <= 8140);
		v.aiSlowPhaseScore = 0; // skip the computer's slow opening
		assertTrue(host.runUntilMode(4, 30));
		assertTrue(v.gameState.opponentScore.score > 885);
		assertEquals(1, GameActivity.saveGame.statistics[2].losses);
		assertTrue(GameActivity.saveGame.getRating() < 8000);
		// With no room, nothing is sent during the computer match.
		assertEquals("", sentTypes());
	}

	@Test
	public void opponentWithAnotherVersionIsRefused() {
		search();
		join();
		String first = a.roomId;
		receive('R', a.versionCode - 1, 3); // an older opponent: refused, the search goes on
		assertEquals(a.getString(R.string.MatchHasBeenCanceledBecauseOpponentHasOldVersion), ShadowToast.getTextOfLatestToast());
		assertEquals("SR", sentTypes());
		host.run(1);
		assertNotNull(a.roomId);
		// A new room id shows the search started over.
		assertNotEquals(first, a.roomId);
		assertTrue(v.matchmakingActive);

		join();
		receive('R', a.versionCode + 1, 3); // a newer opponent: we leave and are sent to the store
		assertEquals(a.getString(R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion), ShadowToast.getTextOfLatestToast());
		assertNull(a.roomId);
		assertEquals("market://details?id=" + a.getPackageName(), host.started());
		assertEquals(1, v.gameMode);
	}

	@Test
	public void disconnectEndsTheMatch() {
		startMatch();
		a.onP2PDisconnected("p_2"); // counted as our win after 5 s
		// 5.5 s is 344 frames, 5.504 s, just past the 5 s count.
		host.run(5.5f);
		assertEquals(4, v.gameMode);
		assertEquals(1, GameActivity.saveGame.statistics[2].wins);
		assertEquals(1, GameActivity.saveGame.disconnectWin);
		assertNull(a.roomId);
		assertEquals(0, v.matchState);

		// five such wins and at least 10% of the matches: the next disconnect is our forfeit
		host.button(v.buttons.replayButton);
		// The counts are set directly rather than played out.
		GameActivity.saveGame.disconnectWin = 5;
		GameActivity.saveGame.statistics[2].losses = 10;
		startMatch();
		a.onP2PDisconnected("p_2");
		host.run(5.5f);
		assertEquals(4, v.gameMode);
		assertEquals(11, GameActivity.saveGame.statistics[2].losses);
		ByteBuffer forfeit = lastSent('G');
		forfeit.getShort();
		// The forfeit is sent with the same code 3 as a give-up.
		assertEquals(3, forfeit.get());
		assertEquals(6, v.matchState);
	}

	@Test
	public void silentOpponentTimesOut() {
		startMatch();
		host.run(19);
		assertEquals(2, v.gameMode);
		host.run(3); // 20 s without a message
		assertEquals(4, v.gameMode);
		assertEquals(1, GameActivity.saveGame.statistics[2].wins);
		assertNull(a.roomId);
	}

	@Test
	public void timeUpWithEqualScoresIsADraw() throws Exception {
		startMatch();
		host.run(5);
		receive('H', 0.5f); // the opponent's clock: ours follows it down
		host.run(1);
		assertEquals(4, v.gameMode);
		assertEquals(1, GameActivity.saveGame.statistics[2].deals);
		// Equal scores at time-up: a deal is counted and the rating stays 8000, shown as "+0".
		assertEquals("+0", ratingText());
		assertEquals(8000, GameActivity.saveGame.getRating());
	}

	@Test
	public void malformedHelloIsIgnored() {
		search();
		join();
		receive('S');
		receive('P', 1000, "x"); // a name length past the message's end
		// The bad hello is dropped without starting the match, and a well-formed one still works
		// after it.
		assertFalse(a.matchStarted);
		assertEquals(1, v.gameMode);
		receive('P', "opp_player", "Opponent");
		assertEquals(2, v.gameMode);
	}
}
