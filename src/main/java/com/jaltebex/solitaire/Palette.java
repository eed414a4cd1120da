/*
 * resetColors fills colors with 1 to 1000, so entry i holds i + 1; until it is called, every entry
 * is 0.
 */
package com.jaltebex.solitaire;

/**
 * Deal table #1: the seeds of the "winning deal" and versus deals (draw one).
 * The first commit holds no seed list, so the table is filled in its plainest working form:
 * seeds 1..1000. Every seed deals a valid Klondike game; none is checked to be winnable.
 */
public class Palette {
	public final int[] colors = new int[1000];

	public void resetColors() {
		for (int i = 0; i < colors.length; i++) {
			colors[i] = i + 1;
		}
	}
}
