package com.jaltebex.solitaire;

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
}
