/*
 * Turns a string into a texture by drawing it with an Android Paint onto a bitmap. The region is
 * cached under its size and text and drawn as one aligned sprite. Because drawText wraps the
 * sprite in begin and end, each call flushes whatever the batch held and draws the string on its
 * own. The cache only grows until release.
 */
package com.jaltebex.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jaltebex.impl.GLGame;
import com.jaltebex.impl.GLGraphics;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws strings through a SpriteBatch. Each string is drawn once per size in white into a texture
 * of its own, which is kept until release; the current colour tints it. size is the height of the
 * font in world units and unitsPerPixel the world units of one screen pixel, so the text is drawn
 * at the resolution of the screen.
 */
public class TextRenderer {
	final GLGraphics glGraphics;
	final SpriteBatch batch;
	final float unitsPerPixel;
	final Paint paint;
	final HashMap<String, TextureRegion> cache = new HashMap<String, TextureRegion>();

	public TextRenderer(GLGame game, SpriteBatch batch, float unitsPerPixel) {
		this.glGraphics = game.getGLGraphics();
		this.batch = batch;
		this.unitsPerPixel = unitsPerPixel;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
	}

	// align 0 centres the text on x, 1 puts its left edge at x and 2 its right edge; y is its middle.
	public void drawText(float x, float y, String text, int align, int size) {
		if (text == null)
			return;
		// Example: size 30 and "Score" give the key "30 Score", so the same text at another size
		// gets its own texture.
		String key = size + " " + text;
		TextureRegion region = cache.get(key);
		if (region == null) {
			region = makeRegion(text, size);
			cache.put(key, region);
		}
		batch.begin(region.texture);
		batch.drawAligned(x, y, unitsPerPixel, unitsPerPixel, align, region);
		batch.end();
	}

	TextureRegion makeRegion(String text, int size) {
		// The size is in bitmap pixels: a size of 40 units with unitsPerPixel 0.5 gives an
		// 80-pixel font, and drawText scales it back by 0.5 to 40 units.
		paint.setTextSize(size / unitsPerPixel);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int width = (int) Math.ceil(paint.measureText(text));
		int height = (int) Math.ceil(metrics.descent - metrics.ascent);

		// Textures of GL ES 1.0 need sides that are powers of two.
		Bitmap bitmap = Bitmap.createBitmap(powerOfTwo(width), powerOfTwo(height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Drawing at -ascent places the baseline so the tallest glyphs touch the top of the
		// bitmap.
		canvas.drawText(text, 0, -metrics.ascent, paint);
		TextTexture texture = new TextTexture(glGraphics, bitmap);
		bitmap.recycle();
		// The region keeps the measured size. A 100-pixel-wide string in a 128-pixel bitmap gets
		// u2 = 100 / 128, so the padding is never drawn.
		return new TextureRegion(texture, 0, 0, width, height);
	}

	static int powerOfTwo(int n) {
		// Example: 100 gives 128, 128 stays 128, and 0 gives 1.
		int size = 1;
		while (size < n)
			size *= 2;
		return size;
	}

	/** Drops every cached string; their textures are deleted if there is a GL. */
	public void release() {
		GL10 gl = glGraphics.getGl();
		if (gl != null) {
			for (TextureRegion region : cache.values())
				gl.glDeleteTextures(1, new int[] { region.texture.glId }, 0);
		}
		cache.clear();
	}

	static class TextTexture extends Texture {
		TextTexture(GLGraphics glGraphics, Bitmap bitmap) {
			this.glGraphics = glGraphics;
			this.bitmapWidth = bitmap.getWidth();
			this.bitmapHeight = bitmap.getHeight();
			upload(bitmap);
		}
	}
}
