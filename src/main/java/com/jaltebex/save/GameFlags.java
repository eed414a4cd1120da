package com.jaltebex.save;

public class GameFlags {
	/**
	 * Set when the opponent of the match is the computer.
	 */
	public static boolean aiMatch;
	/**
	 * Opens the menu once, 3.5 seconds into the session.
	 */
	public static boolean pendingPrompt;
}
