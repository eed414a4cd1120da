/*
 * Holds one shared constant that turns degrees into radians when multiplied in.
 */
package com.jaltebex.util;

public class MathHelper {
	public static final float degToRad = (float) Math.PI / 180.0f;
}
