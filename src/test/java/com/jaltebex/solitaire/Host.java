/*
 * Drives a Robolectric-built GameActivity frame by frame for the tests and the launcher. The
 * constructor resets the static state of the game-services classes and the media provider, and
 * start must follow before any other helper, since they all read activity or its session. Every
 * timed helper goes through frame, which moves the main looper clock on by FRAME_MS, draws, then
 * drains what the draw posted. Touch helpers turn world coordinates into pixels and dispatch
 * MotionEvents to the content view. The static prefs helpers copy the game's SharedPreferences to
 * and from a properties file between runs.
 */
package com.jaltebex.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltebex.host.GL10Stub;
import com.jaltebex.graphics.TextRenderer;
import com.jaltebex.save.GameFlags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

/**
 * The host's part, as a device and its GL thread would play it: creates GameActivity, hands it a
 * GL surface (the GL10 stand-in), calls the renderer every frame, runs the main looper, and hands
 * touches to glView as MotionEvents. Used by the launcher and the tests.
 */
public class Host {
	/**
	 * run turns seconds into frames with a float compare: run(1) makes 63 frames (the bound 62.5
	 * lets i reach 62), and run(0.5f) makes 32.
	 */
	public static final int FRAME_MS = 16;
	public final GL10 gl = GL10Stub.create();
	public final int width, height;
	public ActivityController<GameActivity> controller;
	public GameActivity activity;
	/**
	 * Set on each ACTION_DOWN and reused by the MOVE and UP events after it, so one gesture keeps
	 * one down time.
	 */
	long downTime;

	public Host(int width, int height) {
		this.width = width;
		this.height = height;
		// a new player on a fresh process: no cloud save, scores, unlocks or messages from an earlier run
		// (a run puts its own after this), and the services answer as set up
		Snapshots.saved.clear();
		Snapshots.conflicting = null;
		Leaderboards.scores.clear();
		Achievements.unlocked.clear();
		RealTimeMultiplayer.sent.clear();
		InterstitialAd.shown = 0;
		FirebaseRemoteConfig.values.clear();
		GoogleApiClient.failNextConnect = false;
		// The id "local_player" is what MatchTest expects back in the game's hello message.
		Players.currentPlayer = new Player("local_player", "Local Player", null);
		SolitaireAssets.ownRankEntry = null;
		GameFlags.aiMatch = false;
		// the device can play the game's media: every asset plays for a day, longer than any run, so
		// the looping music never comes to its end (each loop of the stand-in player queues more messages)
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
				// A duration of 24 * 60 * 60 * 1000 = 86 400 000 ms and a preparation delay of 0.
				return new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0);
			}
		});
	}

	/** Creates and resumes the activity and gives it its surface. */
	public Host start() {
		// setup() takes the activity through create, start and resume, so it is resumed before it
		// gets a surface.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		// The same order a GL renderer gets: created, then changed with the size; the size reaches
		// the activity only through onSurfaceChanged.
		activity.onSurfaceCreated(gl, null);
		activity.onSurfaceChanged(gl, width, height);
		return this;
	}

	public GameView view() {
		// Can be null, which runUntilMode guards against; the other helpers assume it is set.
		return activity.session;
	}

	/** One frame: 16 ms pass on the looper clock, then the renderer draws. */
	public void frame() {
		// idleFor moves the clock first and runs the posted work that falls due, so timers see the
		// time pass before the draw; the idle() after it runs whatever the draw posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		activity.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void run(float seconds) {
		for (int i = 0; i < seconds * 1000 / FRAME_MS; i++)
			frame();
	}

	/** Runs frames until the view is on the given screen (or the time is up); true if it got there. */
	public boolean runUntilMode(int mode, float seconds) {
		// Checks before each frame, so a view already on the screen returns true without a frame;
		// the check after the loop covers a screen reached on the last frame.
		for (int i = 0; i < seconds * 1000 / FRAME_MS; i++) {
			if (view() != null && view().gameMode == mode)
				return true;
			frame();
		}
		return view() != null && view().gameMode == mode;
	}

	/** A touch at world coordinates (origin at the screen centre, y down, 800 units on the long side). */
	public void touch(int action, float x, float y) {
		float px, py;
		// The scale comes from the long side: in portrait 480x800 it is 800 / 800 = 1 pixel per
		// unit, so world (200, 0) lands on pixel (440, 400).
		if (view().isPortrait) {
			px = x * height / 800f + width / 2f;
			py = y * height / 800f + height / 2f;
		} else {
			px = x * width / 800f + width / 2f;
			py = y * width / 800f + height / 2f;
		}
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent e = MotionEvent.obtain(downTime, now, action, px, py, 0);
		((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(e);
		// The event goes back to the pool here and must not be used after.
		e.recycle();
	}

	public void tap(float x, float y) {
		// A frame between down and up lets the game see the press before the release.
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	public void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		frame();
		// Five equal MOVE steps, each followed by a frame: a drag from y 300 to -300 reports 180,
		// 60, -60, -180, -300.
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
		frame();
	}

	/** Taps a toolbar item (or, with the game menu open, a menu entry) and lets it act for half a second. */
	public void bar(int item) {
		// Slot positions are read at the moment of the tap, so a changed layout (orientation,
		// mirrored side) is followed.
		tap(view().gameState.toolbar.slots[item].x, view().gameState.toolbar.slots[item].y);
		run(0.5f);
	}

	/** Taps a dialog or result-screen button and lets it act for half a second. */
	public void button(int b) {
		tap(view().buttons.group.slots[b].x, view().buttons.group.slots[b].y);
		run(0.5f);
	}

	/** Where settings row i is on screen now. */
	public float rowY(int i) {
		// Item y plus the list's top offset minus its scroll: a row at 500 with offset -300 and
		// scroll 100 shows at 100.
		return view().optionsMenu.items[i].y + view().optionsMenu.topOffset - view().optionsMenu.scroll;
	}

	/** Opens the settings if they are not open, scrolls the list until row i shows, taps its control and lets it act. */
	public void setting(int i) {
		// Mode 6 is the settings screen, the one bar(0) opens.
		if (view().gameMode != 6)
			bar(0);
		// At most five tries, each moving the finger 300 units against the row's side and waiting
		// a second for the list to settle, until the row is within 300 units of the centre.
		for (int n = 0; n < 5 && Math.abs(rowY(i)) > 300; n++) {
			float d = rowY(i) > 0 ? -150 : 150;
			drag(0, -d, 0, d);
			run(1);
		}
		tap(view().optionsMenu.items[i].x - 20, rowY(i));
		run(1);
	}

	/** From now on, the texts the game draws are collected in the returned set. */
	public Set<String> shownTexts() {
		final Set<String> shown = new HashSet<String>();
		// The view's renderer is swapped for one that only records each string, so from this call
		// on nothing drawn through it reaches the screen.
		view().textRenderer = new TextRenderer(activity, view().spriteBatch, 1) {
			@Override
			public void drawText(float x, float y, String text, int align, int size) {
				shown.add(text);
			}
		};
		return shown;
	}

	/** The address of the next page the game opened (a store or web page), or null. */
	public String started() {
		// Robolectric removes the intent it returns, so a second call gives the one started after
		// it.
		Intent i = shadowOf(activity).getNextStartedActivity();
		return i == null ? null : i.getDataString();
	}

	/** Leaves the activity as a user does (pause, stop), so it saves. */
	public void leave() {
		// idle() runs the work the pause and stop posted before the caller looks at the save.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static SharedPreferences prefs() {
		// The same preferences file whose "savegame" entry PartsTest writes and ScreensTest reads
		// back.
		return RuntimeEnvironment.getApplication().getSharedPreferences("GameActivity", 0);
	}

	/** Puts saved preferences in place before a start, as a device keeps them between runs. */
	public static void loadPrefs(File file) throws Exception {
		// A missing file means a first run: the preferences are left as they are.
		if (!file.exists())
			return;
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		SharedPreferences.Editor e = prefs().edit();
		for (String k : p.stringPropertyNames())
			e.putString(k, p.getProperty(k));
		// commit writes at once, so the values are in place when start creates the activity.
		e.commit();
	}

	public static void savePrefs(File file) throws Exception {
		Properties p = new Properties();
		for (Map.Entry<String, ?> en : prefs().getAll().entrySet())
			p.setProperty(en.getKey(), String.valueOf(en.getValue()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			p.store(out, "GameActivity preferences");
		}
	}
}
