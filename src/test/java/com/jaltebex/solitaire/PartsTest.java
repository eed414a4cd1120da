/*
 * Checks the lower pieces on a started Host: SpriteBatch vertices read back from the GL stub's
 * last glVertexPointer call, TextRenderer caching counted in glGenTextures calls, audio loading of
 * a missing file, and the start after an unreadable save. Each test builds its own Host, so the
 * static service state is reset for each.
 */
package com.jaltebex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltebex.graphics.SpriteBatch;
import com.jaltebex.graphics.TextRenderer;
import com.jaltebex.graphics.TextureRegion;
import com.jaltebex.host.GL10Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

/** The rules of the framework and the save that every screen rests on, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	@Test
	public void alignedSpritesSitOnTheirAnchorAndANegativeScaleMirrorsThem() {
		Host host = new Host(480, 800).start();
		SpriteBatch batch = new SpriteBatch(host.view().display, 4);
		// A region 20 wide in a texture 64 wide, so its u span is 20 / 64 = 0.3125.
		TextureRegion bar = new TextureRegion(64, 64, 0, 0, 20, 10);
		batch.begin(SolitaireAssets.worldTexture);
		batch.drawAligned(-310, 0, 1, 1, 2, bar); // the left cap ends at -310
		batch.drawAligned(310, 0, -1, 1, 2, bar); // its mirror image starts at 310
		batch.drawAligned(0, 0, 1, 1, 1, bar); // a left-aligned one starts at 0
		batch.end();
		// Argument 3 of glVertexPointer is the pointer; each vertex takes 4 floats, with x at
		// offset 0 and u at offset 2.
		FloatBuffer v = (FloatBuffer) GL10Stub.lastArgs(host.gl, "glVertexPointer")[3];
		float[] xs = new float[12];
		for (int i = 0; i < 12; i++)
			xs[i] = v.get(i * 4);
		// The first sprite spans -330 to -310: its width of 20 ends on its anchor.
		assertEquals(-330, Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3])), 0.01f);
		assertEquals(-310, Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3])), 0.01f);
		assertEquals(310, Math.min(Math.min(xs[4], xs[5]), Math.min(xs[6], xs[7])), 0.01f);
		assertEquals(330, Math.max(Math.max(xs[4], xs[5]), Math.max(xs[6], xs[7])), 0.01f);
		assertEquals(0, Math.min(Math.min(xs[8], xs[9]), Math.min(xs[10], xs[11])), 0.01f);
		// the mirrored cap takes its texture the other way round: its left edge shows the region's right edge
		assertEquals(0, uAtLeftEdge(v, 0), 0.0001f);
		assertEquals(20 / 64f, uAtLeftEdge(v, 1), 0.0001f);
	}

	static float uAtLeftEdge(FloatBuffer v, int sprite) {
		int left = sprite * 4;
		// Finds the vertex of smallest x among the sprite's four and returns its u; on a tie the
		// first one stays, since the compare is strict.
		for (int i = sprite * 4; i < sprite * 4 + 4; i++)
			if (v.get(i * 4) < v.get(left * 4))
				left = i;
		return v.get(left * 4 + 2);
	}

	@Test
	public void aTextIsRenderedOnceAndDrawnFromItsCache() {
		Host host = new Host(480, 800).start();
		TextRenderer text = new TextRenderer(host.activity, host.view().spriteBatch, 1);
		int before = GL10Stub.count(host.gl, "glGenTextures");
		text.drawText(0, 0, "Score 120", 1, 20);
		text.drawText(0, 40, "Score 120", 1, 20);
		// Drawing the same text twice makes one texture; after release the next draw makes
		// another.
		assertEquals(before + 1, GL10Stub.count(host.gl, "glGenTextures"));
		text.release();
		text.drawText(0, 0, "Score 120", 1, 20);
		assertEquals(before + 2, GL10Stub.count(host.gl, "glGenTextures"));
	}

	@Test
	public void musicThatCannotLoadIsNull() {
		Host host = new Host(480, 800).start();
		assertNull(host.activity.getAudio().loadMusic("no-such-music.ogg"));
	}

	@Test
	public void aSaveThatCannotBeReadStartsAFreshGame() {
		// Not a save that can be read, so the game starts as a first run and shows the tutorial.
		Host.prefs().edit().putString("savegame", "00FF00FF-not-a-save").commit();
		Host host = new Host(480, 800).start();
		assertTrue(host.runUntilMode(8, 10));
		assertEquals(0, GameActivity.saveGame.getTotalGamesPlayed());
	}
}
