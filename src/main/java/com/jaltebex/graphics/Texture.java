/*
 * Decodes an asset into a bitmap, uploads it with GLUtils into a freshly generated texture id,
 * sets its filters, unbinds it and frees the bitmap. Subclasses such as TextTexture use the
 * protected constructor and the bitmap upload without a file. offsetX and offsetY remember the
 * filters, so a reload applies the same ones.
 */
package com.jaltebex.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.jaltebex.impl.GLGame;
import com.jaltebex.impl.GLGraphics;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture made from a PNG in assets/. reload() uploads it again into the same object, so the
 * regions cut from it stay valid after the GL context is lost.
 */
public class Texture {
	public GLGraphics glGraphics;
	public int glId;
	public int bitmapWidth, bitmapHeight;
	// The minification and magnification filters.
	public int offsetX = GL10.GL_LINEAR, offsetY = GL10.GL_LINEAR;
	GLGame game;
	String fileName;

	protected Texture() {
	}

	public Texture(GLGame game, String fileName) {
		this.game = game;
		this.glGraphics = game.getGLGraphics();
		this.fileName = fileName;
		upload();
	}

	public void upload() {
		Bitmap bitmap;
		InputStream in = null;
		try {
			in = game.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}

		upload(bitmap);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		bitmap.recycle();
	}

	/** Gives the bitmap a new GL texture id, with this texture's filters. */
	protected void upload(Bitmap bitmap) {
		GL10 gl = glGraphics.getGl();
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		// Every upload takes a new id, which replaces glId.
		glId = textureIds[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, glId);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		setOffset(offsetX, offsetY);
		// Unbinding leaves texture 0 bound, so a SpriteBatch must bind again through begin before
		// drawing.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public void reload() {
		upload();
	}

	/** Sets the filters of the bound texture. */
	public void setOffset(int minFilter, int magFilter) {
		offsetX = minFilter;
		offsetY = magFilter;
		GL10 gl = glGraphics.getGl();
		// These act on whatever texture is bound, so callers outside upload must bind this one
		// first.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
	}
}
