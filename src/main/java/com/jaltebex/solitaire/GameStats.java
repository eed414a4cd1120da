/*
 * Holds the raw counters of one mode and turns them into display strings in values; the counters
 * are never changed here, and only load derives the rows.
 */
package com.jaltebex.solitaire;

import android.content.res.Resources;

/**
 * Statistics of one game mode, as SaveData stores them under "statistics0".."statistics7".
 */
public class GameStats {
    public int wins;
    public int losses;
    public int deals;
    public int streak;
    public int bestStreak;
    public int moves;
    public int bestMoves;
    public int totalScore;
    public int unusedCounter;
    public long totalMoves;
    public long unusedTimestamp;
    public long totalTime;
    public float bestTime;
    // the texts of the statistics rows 1..11 (strStis1..strStis11), filled by load
    public final String[] values = new String[12];

    public void load(Resources resources) {
        int played = wins + losses + deals;
        values[0] = "";
        values[1] = String.valueOf(played);
        values[2] = String.valueOf(wins);
        values[3] = String.valueOf(losses);
        // The percent is an integer rounded down: 7 wins of 9 played gives 77%, and nothing played
        // gives 0% instead of dividing by zero.
        values[4] = (played > 0 ? wins * 100 / played : 0) + "%";
        values[5] = String.valueOf(streak);
        values[6] = String.valueOf(bestStreak);
        values[7] = String.valueOf(moves);
        values[8] = String.valueOf(wins > 0 ? totalMoves / wins : 0);
        values[9] = time(bestTime);
        // The long division drops the fraction before time sees the value.
        values[10] = time(wins > 0 ? totalTime / wins : 0);
        values[11] = String.valueOf(bestMoves);
    }

    static String time(float seconds) {
        int s = (int) seconds;
        // Example: 125.9 seconds becomes 125, shown as 2:05.
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
    }
}
