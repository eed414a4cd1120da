/*
 * Holds plain flags, all false at start, that the caller sets after sending an achievement and
 * checks before sending it again.
 */
package com.jaltebex.solitaire;

/**
 * Which achievements this session has already unlocked, so each is sent only once.
 */
public class Achievements {
    public boolean firstWin;
    public boolean threeWins;
    public boolean level10;
    public boolean level100;
    public boolean level500;
}
