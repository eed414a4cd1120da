/*
 * Holds two static switches that any class can set and read for as long as the process lives.
 */
package com.jaltebex.save;

public class GameFlags {
	/**
	 * Set when the opponent of the match is the computer.
	 */
	public static boolean aiMatch;
	/**
	 * While set, the versus result screen returns to the menu 3.5 seconds in. Nothing sets it.
	 */
	public static boolean pendingPrompt;
}
