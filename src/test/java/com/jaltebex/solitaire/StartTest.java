/*
 * Starts the host at 480 by 800, draws one frame and expects mode 0, then runs until mode 8 is
 * reached. It then checks that the cards texture got a GL id, the click sound loaded, the music is
 * playing, the player signed in and the GL recorded at least one glDrawElements call.
 */
package com.jaltebex.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaltebex.host.GL10Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1, the start: the intro loads the art and sounds, signs in and shows the tutorial on a first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void introLoadsAssetsSignsInAndShowsTheTutorial() {
		Host host = new Host(480, 800).start();
		host.frame();
		assertEquals(0, host.view().gameMode);
		assertTrue(host.runUntilMode(8, 10));
		assertNotNull(SolitaireAssets.cardsTexture);
		assertTrue(SolitaireAssets.cardsTexture.glId > 0);
		assertNotNull(SolitaireAssets.clickSound);
		assertTrue(SolitaireAssets.bgmMusic.isPlaying());
		assertTrue(GameActivity.signedIn);
		assertTrue(GL10Stub.count(host.gl, "glDrawElements") > 0);
	}
}
