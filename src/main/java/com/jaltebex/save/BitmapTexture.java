/*
 * Uploads the held Android bitmap as an OpenGL texture when needsUpload is set, first rescaling it
 * to the inherited bitmapWidth and bitmapHeight. setBitmap only swaps the bitmap and leaves
 * needsUpload unchanged.
 */
package com.jaltebex.save;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.jaltebex.graphics.Texture;

import javax.microedition.khronos.opengles.GL10;

public class BitmapTexture extends Texture {
	public Bitmap bitmap;
	public boolean needsUpload;

	@Override
	public void upload() {
		if(bitmap==null){
			return;
		}
		if (needsUpload) {
			int[] textureIds = new int[1];
			GL10 gl = glGraphics.getGl();
			gl.glGenTextures(1, textureIds, 0);
			glId = textureIds[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, glId);
			Bitmap bmp=Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
			this.setOffset(offsetX, offsetY);
			// Binding 0 afterwards means later GL texture calls cannot change this texture.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		}
	}
	
	public void setBitmap(Bitmap b){
		bitmap=b;
	}
}
