/*
 * Keeps 1000 deal seeds in a public array that stays all zero until refresh fills it.
 */
package com.jaltebex.solitaire;

/**
 * Deal table #2: the seeds of the "winning deal" for draw three.
 * The first commit holds no seed list, so the table is filled in its plainest working form:
 * seeds 1001..2000. Every seed deals a valid Klondike game; none is checked to be winnable.
 */
public class ValueTable {
	public final int[] values = new int[1000];

	public void refresh() {
		for (int i = 0; i < values.length; i++) {
			// Entry i gets 1001 + i, so index 0 holds 1001 and index 999 holds 2000.
			values[i] = 1001 + i;
		}
	}
}
