/*
 * Holds one card slot: suit and value (-1 when empty), position, face state and two animations. A
 * flip plays through the eight-entry scale and offset tables: resetAnimation starts it at frame 0,
 * advanceAnimation steps frameIndex at 20 frames per second, and finishAnimation parks it on frame
 * 7 and deactivates it. A sideways shake is started by startShake and run by updateShake. clearAt
 * empties the slot and moves it.
 */
package com.jaltebex.solitaire;

public class Card {

	/**
	 * Both tables are indexed by frameIndex 0..7, and frame 4 has scale 0.
	 */
	private final static float[] flipScales={1.0f,1.0f,1.1f, 0.7f, 0.0f, 1.1f, 1.0f, 1.0f}; //scale factor
	private final static float[] flipOffsets={0.0f,3.0f,10.0f,23.0f, 0.0f, -10.0f, -3.0f, 0.0f}; //jump in y direction

	public boolean faceUp;
	public boolean locked;
	public boolean awaitingDeal;
    public boolean shaking;
	public boolean dealtToTableau;
	public int value;
	public int suit;
	public float x;
	public float y;
	public float shakeTimer;
	public int frameIndex;
	public float dealDelay;
	public boolean shakingLeft;
	public int shakeCount;
	public boolean active;
	public float scale;
	public float vertOffset;
	public float animationCounter;

	public void finishAnimation() {
		animationCounter = 0;
		frameIndex=7;
		scale = flipScales[frameIndex];
		vertOffset = flipOffsets[frameIndex];
        active=false;
	}
	
	/**
	 * Shakes the card sideways at 150 units/s, reversing whenever shakeTimer's fraction passes
	 * 0.035. It stops after four reversals. Locked cards never move. Returns whether the shake is
	 * still running.
	 */
	public boolean updateShake(float dt) {

        if (shaking && !locked) {
        shakeTimer+=dt;

        if (shakeCount>3) {
        	shaking=false;
        } else if ((shakeTimer-(int)shakeTimer)>0.035f) {
            shakeTimer = 0.0f;
            ++shakeCount;
            shakingLeft = (shakingLeft) ? false : true;
        } else {
            if (!shakingLeft) {
                x+=dt*150.0f;
       		} else {
                x-=dt*150.0f;
       		}
        }}
        return shaking;
    }

	public void startShake() {
        shakingLeft = false;
        shakeTimer=0.0f;
        shakeCount=0;
        shaking = true;
    }

    public void resetAnimation() {
        frameIndex =0;
        animationCounter = 0.0f;
        scale = flipScales[0];
        vertOffset=flipOffsets[0];
        active=true;
    }

    public void advanceAnimation(float dt) {
		if (active) {
            float previousCounter = animationCounter;
            animationCounter +=(dt*20.0f);
            // The sound plays once per flip, on the step where the counter first reaches 0.1.
            if (previousCounter<0.1f && animationCounter>=0.1f && GameActivity.saveGame.effectSound) SolitaireAssets.flipSound.play(0.3f);
            frameIndex = (int)animationCounter;
			// At 20 frames per second the flip ends after 0.4. A counter of 8.3 gives frame 8,
			// which finishAnimation turns back to 7, so the lookups below stay in range.
			if (frameIndex>7) finishAnimation();
			scale = flipScales[frameIndex];
            vertOffset=flipOffsets[frameIndex];
		}
    }

	public void clearAt(float x, float y) {
		faceUp = false;
		locked = false;
		dealtToTableau = false;
        awaitingDeal = false;
        shaking = false;
		suit = -1;
		value = -1;
		dealDelay=0.0f;
		this.x = x;
		this.y = y;
	}
}
