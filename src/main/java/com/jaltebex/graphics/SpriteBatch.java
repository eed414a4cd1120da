/*
 * Buffers textured quads in a float array, four vertices of x, y, u, v per sprite, and copies them
 * into a direct buffer for one glDrawElements call per flush. The index buffer is filled once in
 * the constructor, because every sprite uses the same two-triangle pattern. All draw methods
 * reduce to addSprite, which turns position, size, angle and texture coordinates into corners.
 * flush runs from begin, from end and whenever the batch is full, and it resets the counts.
 */
package com.jaltebex.graphics;

import com.jaltebex.impl.GLGraphics;
import com.jaltebex.util.MathHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects sprites of one texture and draws them with a single call. A sprite is its region's pixel
 * size times the scale, centred on x and y unless an align is given: 0 centres it, 1 puts its left
 * edge at x and 2 its right edge. A negative scale mirrors it. The region's own texture is not used:
 * sprites take the texture bound by begin. end draws them in the current colour and leaves the
 * texture bound, so sprites added after end go with the next end.
 */
public class SpriteBatch {
	final GLGraphics glGraphics;
	final int maxSprites;
	// x, y, u and v of four corners for each sprite.
	final float[] verticesBuffer;
	final FloatBuffer vertices;
	final ShortBuffer indices;
	int bufferIndex;
	int numSprites;
	public Texture texture;

	public SpriteBatch(GLGraphics glGraphics, int maxSprites) {
		this.glGraphics = glGraphics;
		this.maxSprites = maxSprites;
		// Each sprite takes 16 floats, and the direct buffer below needs 4 bytes for each of them.
		this.verticesBuffer = new float[maxSprites * 4 * 4];

		ByteBuffer buffer = ByteBuffer.allocateDirect(maxSprites * 4 * 4 * 4);
		buffer.order(ByteOrder.nativeOrder());
		vertices = buffer.asFloatBuffer();

		buffer = ByteBuffer.allocateDirect(maxSprites * 6 * 2);
		buffer.order(ByteOrder.nativeOrder());
		indices = buffer.asShortBuffer();
		// Each quad uses corners 0-1-2 and 2-3-0. Indices are unsigned 16-bit in glDrawElements,
		// so maxSprites can be at most 16384.
		for (int i = 0; i < maxSprites; i++) {
			short j = (short) (i * 4);
			indices.put(j);
			indices.put((short) (j + 1));
			indices.put((short) (j + 2));
			indices.put((short) (j + 2));
			indices.put((short) (j + 3));
			indices.put(j);
		}
		indices.flip();
	}

	public void begin(Texture texture) {
		// Sprites still waiting belong to the texture bound before.
		flush();
		this.texture = texture;
		glGraphics.getGl().glBindTexture(GL10.GL_TEXTURE_2D, texture.glId);
	}

	public void end() {
		flush();
	}

	public void draw(float x, float y, float scaleX, float scaleY, TextureRegion region) {
		addSprite(x, y, region.width * scaleX, region.height * scaleY, 0, region.u1, region.v1, region.u2, region.v2);
	}

	public void draw(float x, float y, float scaleX, float scaleY, float angle, TextureRegion region) {
		addSprite(x, y, region.width * scaleX, region.height * scaleY, angle, region.u1, region.v1, region.u2, region.v2);
	}

	public void drawAligned(float x, float y, float scaleX, float scaleY, int align, TextureRegion region) {
		draw(x, y, scaleX, scaleY, align, 0, region);
	}

	// The sprite turns about its own centre, after the align has placed it.
	public void draw(float x, float y, float scaleX, float scaleY, int align, float angle, TextureRegion region) {
		float width = region.width * scaleX;
		addSprite(alignX(x, width, align), y, width, region.height * scaleY, angle, region.u1, region.v1, region.u2, region.v2);
	}

	// Draws the left part of the region, fraction of its width.
	public void drawPartial(float x, float y, float scaleX, float scaleY, float fraction, int align, TextureRegion region) {
		float width = region.width * scaleX * fraction;
		// Example: u 0.25..0.375 at fraction 0.5 keeps u 0.25..0.3125, so the texture is cut
		// rather than squeezed.
		float u2 = region.u1 + (region.u2 - region.u1) * fraction;
		addSprite(alignX(x, width, align), y, width, region.height * scaleY, 0, region.u1, region.v1, u2, region.v2);
	}

	/**
	 * Example: width 100 at x 0 gives centre 50 for align 1 and -50 for align 2. With a negative
	 * (mirrored) width the signs swap, so align 1 then places the right edge at x.
	 */
	static float alignX(float x, float width, int align) {
		if (align == 1)
			return x + width / 2;
		if (align == 2)
			return x - width / 2;
		return x;
	}

	void addSprite(float x, float y, float width, float height, float angle, float u1, float v1, float u2, float v2) {
		// Flushing before the write keeps bufferIndex inside verticesBuffer; a full batch costs an
		// extra draw call, not an error.
		if (numSprites == maxSprites)
			flush();

		float halfWidth = width / 2;
		float halfHeight = height / 2;
		float cos = 1;
		float sin = 0;
		if (angle != 0) {
			cos = (float) Math.cos(angle * MathHelper.degToRad);
			sin = (float) Math.sin(angle * MathHelper.degToRad);
		}
		// Corners go top-left, top-right, bottom-right, bottom-left in y-down world terms, which
		// matches v1 being the region's top edge.
		addVertex(x, y, -halfWidth, -halfHeight, cos, sin, u1, v1);
		addVertex(x, y, halfWidth, -halfHeight, cos, sin, u2, v1);
		addVertex(x, y, halfWidth, halfHeight, cos, sin, u2, v2);
		addVertex(x, y, -halfWidth, halfHeight, cos, sin, u1, v2);
		numSprites++;
	}

	void addVertex(float x, float y, float dx, float dy, float cos, float sin, float u, float v) {
		// Rotates the corner offset about the sprite centre. With y pointing down, angle 90 sends
		// offset (10, 0) to (0, 10), so positive angles turn clockwise on screen.
		verticesBuffer[bufferIndex++] = x + dx * cos - dy * sin;
		verticesBuffer[bufferIndex++] = y + dx * sin + dy * cos;
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}

	void flush() {
		// An empty batch returns before any GL call, so end with nothing added does nothing.
		if (numSprites == 0)
			return;
		GL10 gl = glGraphics.getGl();
		vertices.clear();
		vertices.put(verticesBuffer, 0, bufferIndex);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertices.position(0);
		// Both pointers share one buffer with a 16-byte stride, and the texture coordinates start
		// two floats in.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 4 * 4, vertices);
		vertices.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 4 * 4, vertices);
		indices.position(0);
		// Six indices per sprite, always read from the start, because the vertices also restart at
		// 0 after each flush.
		gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		bufferIndex = 0;
		numSprites = 0;
	}
}
