package com.jaltebex.solitaire;

public class MoveHistory {

    /**
     * Each array holds 1000 entries. As bytes, each stored value must fit in -128..127.
     */
    public byte[] originPile;
    public byte[] destinationPile;

    public byte[] originIndex;
    public byte[] destinationIndex;

    public int moveIndex;
    public int moveTotal;
    public int head;
    public int lastIndex;
    public int count;
    public int mark;
    public int stepIndex;
    public int stepCount;

    public float time;
    public boolean valid;

    public MoveHistory() {
        originPile = new byte[1000];
        destinationPile = new byte[1000];
        originIndex = new byte[1000];
        destinationIndex = new byte[1000];
        clear();

    }

    /**
     * -1 marks an unused pile entry, and lastIndex -1 means no move yet. valid, stepIndex and
     * stepCount are left unchanged.
     */
    public void clear() {
        for (int i=0;i<1000;++i) {
            originPile[i] = -1;
            destinationPile[i] = -1;
            originIndex[i] = 0;
            destinationIndex[i] = 0;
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
