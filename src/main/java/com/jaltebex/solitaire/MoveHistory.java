/*
 * Records up to 1000 moves in four parallel byte arrays (source pile, source row, drag flag, drop
 * pile), one index per move. It also keeps per-game counters, the seed and the elapsed time. The
 * constructor allocates the arrays once and calls clear, which refills them in place.
 */
package com.jaltebex.solitaire;

public class MoveHistory {

    public byte[] sourcePiles;
    public byte[] sourceRows;

    public byte[] dragFlags;
    public byte[] dropPiles;

    public int scoringMode;
    public int dealType;
    public int undoCount;
    public int lastIndex;
    public int moveCount;
    public int seed;
    public int attempts;
    public int successes;

    public float time;
    public boolean drawThree;

    public MoveHistory() {
        sourcePiles = new byte[1000];
        sourceRows = new byte[1000];
        dragFlags = new byte[1000];
        dropPiles = new byte[1000];
        clear();

    }

    /**
     * -1 marks an unused pile entry, and lastIndex -1 means no move yet. drawThree, attempts and
     * successes are left unchanged.
     */
    public void clear() {
        for (int i=0;i<1000;++i) {
            sourcePiles[i] = -1;
            sourceRows[i] = -1;
            dragFlags[i] = 0;
            dropPiles[i] = 0;
        }
        undoCount = 0;
        lastIndex=-1;
        moveCount=0;
        time=0.0f;
        scoringMode=0;
        dealType=0;
        seed=0;
    }
}
