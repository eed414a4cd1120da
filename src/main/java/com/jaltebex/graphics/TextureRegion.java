/*
 * Converts a pixel rectangle to texture coordinates by dividing by the texture's bitmap size; the
 * second constructor leaves texture null.
 */
package com.jaltebex.graphics;

/**
 * A rectangle of a texture, given in pixels with y at its top edge. width and height stay in pixels;
 * u and v are the texture coordinates of the corners.
 */
public class TextureRegion {
	public Texture texture;
	public float u1, v1;
	public float u2, v2;
	public float width, height;

	public TextureRegion(Texture texture, float x, float y, float width, float height) {
		this(texture.bitmapWidth, texture.bitmapHeight, x, y, width, height);
		this.texture = texture;
	}

	// A region of a texture of the given size that does not exist yet.
	public TextureRegion(float textureWidth, float textureHeight, float x, float y, float width, float height) {
		// Example: in a 256 x 256 texture, x 64, y 0 and a 32 x 32 size give u 0.25..0.375 and v
		// 0..0.125.
		this.u1 = x / textureWidth;
		this.v1 = y / textureHeight;
		this.u2 = this.u1 + width / textureWidth;
		this.v2 = this.v1 + height / textureHeight;
		this.width = width;
		this.height = height;
	}
}
