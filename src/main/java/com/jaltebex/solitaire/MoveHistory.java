package com.jaltebex.solitaire;

public class MoveHistory {

    /**
     * Each array holds 1000 entries. As bytes, each stored value must fit in -128..127.
     */
    public byte[] sourcePiles;
    public byte[] targetPiles;

    public byte[] sourceFlags;
    public byte[] targetFlags;

    public int moveIndex;
    public int moveTotal;
    public int head;
    public int lastIndex;
    public int count;
    public int mark;
    public int startScore;
    public int endScore;

    public float time;
    public boolean valid;

    public MoveHistory() {
        sourcePiles = new byte[1000];
        targetPiles = new byte[1000];
        sourceFlags = new byte[1000];
        targetFlags = new byte[1000];
        clear();

    }

    /**
     * -1 marks an unused pile entry, and lastIndex -1 means no move yet. drawThree, attempts and
     * successes are left unchanged.
     */
    public void clear() {
        for (int i=0;i<1000;++i) {
            sourcePiles[i] = -1;
            targetPiles[i] = -1;
            sourceFlags[i] = 0;
            targetFlags[i] = 0;
        }
        head = 0;
        lastIndex=-1;
        count=0;
        time=0.0f;
        moveIndex=0;
        moveTotal=0;
        mark=0;
    }
}
