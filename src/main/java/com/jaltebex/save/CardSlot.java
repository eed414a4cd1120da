package com.jaltebex.save;

public class CardSlot{
	public float x;
	public float landscapeX;
	public float rowY;
	public float size=0.43f;
	public boolean visible=false;
	/**
	 * Hides the card and restores the default size. Its positions are kept.
	 */
	public void reset(){
		visible=false;
		size=0.43f;
	}
}
