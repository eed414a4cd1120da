/*
 * Holds the options screen's 25 localized labels and one emitter per row, and sets the row
 * positions and list geometry for portrait or landscape. The labels run as a heading followed by
 * its choices (game mode, card draw, orientation, view, style, sound), then four more entries.
 * Rows are 70 units apart in both orientations. The drag and scroll fields are state kept for the
 * caller.
 */
package com.jaltebex.save;

import com.jaltebex.impl.GLGame;
import com.jaltebex.solitaire.GameView;
import com.jaltebex.solitaire.ParticleEmitter;
import com.jaltebex.solitaire.R;

public class OptionsMenu {
	
	public boolean dragging;
	
	/**
	 * Java runs field initializers in order, so this must stay above items, which is sized from
	 * it. labels is also sized from it, but the constructor writes up to index 24, so a value
	 * below 25 throws.
	 */
	public int itemCount=25;
	public final ParticleEmitter[] items=new ParticleEmitter[itemCount];
	
	public boolean dragMoved;
	public float scroll;
	public float savedScroll;
	
	public float listHalfHeight;
	public float listCenterY;
	public float topOffset;
	public float visibleRows;
	public OptionsMenu(GLGame game){
		for(int i=0;i<itemCount;i++){
			items[i]=new ParticleEmitter();
		}
		labels=new String[itemCount];
		labels[0]=game.getResources().getString(R.string.strGameMode);
		labels[1]=game.getResources().getString(R.string.strStandard);
		labels[2]=game.getResources().getString(R.string.strVegas);
		labels[3]=game.getResources().getString(R.string.strVegasCumulative);
		
		labels[4]=game.getResources().getString(R.string.strCardDraw);
		labels[5]=game.getResources().getString(R.string.str1Draw);
		labels[6]=game.getResources().getString(R.string.str3Draw);
		
		labels[7]=game.getResources().getString(R.string.strScreenOrientation);
		labels[8]=game.getResources().getString(R.string.strPortrait);
		labels[9]=game.getResources().getString(R.string.strLandscape);
		labels[10]=game.getResources().getString(R.string.strAuto);
		
		labels[11]=game.getResources().getString(R.string.strView);
		labels[12]=game.getResources().getString(R.string.strLeftHanded);
		labels[13]=game.getResources().getString(R.string.strRightHanded);
		
		labels[14]=game.getResources().getString(R.string.strStyle);
		labels[15]=game.getResources().getString(R.string.strCardBacks);
		labels[16]=game.getResources().getString(R.string.strCardFaces);
		labels[17]=game.getResources().getString(R.string.strBackground);
		
		labels[18]=game.getResources().getString(R.string.strSound);
		labels[19]=game.getResources().getString(R.string.strFx);
		labels[20]=game.getResources().getString(R.string.strMusic);
		
		
		labels[21]=game.getResources().getString(R.string.strMoreOptions);
		labels[22]=game.getResources().getString(R.string.strMoreGames);
		labels[23]=game.getResources().getString(R.string.strFacebookDevelopers);
		labels[24]=game.getResources().getString(R.string.strGooglePlayLogin);
	}
	
	
	public String[] labels;
	public void layoutPortrait(){
		this.listCenterY=-12.574982f;
		this.listHalfHeight=337.72500f;
		this.topOffset =-315.3f;
		// visibleRows equals 2*listHalfHeight/70, which is 675.45/70.
		this.visibleRows=9.649286f;
		for(int i=0;i<itemCount;i++){
			// Portrait x scales with screenScale; landscape uses a fixed 300.
			items[i].x=230*GameView.screenScale;
			items[i].y=70*i;
		}
	}
	public void layoutLandscape(){
		// With screenScale 1 the usable height is 565.45, giving listHalfHeight 282.725,
		// listCenterY -37.275, topOffset -285 and visibleRows about 8.08.
		listCenterY=-320f*GameView.screenScale+((640f*GameView.screenScale)-74.55f)/2;
		listHalfHeight=(640f*GameView.screenScale-74.55f)/2;
        topOffset=-320f*GameView.screenScale+35f;
        visibleRows=(640f*GameView.screenScale-74.55f)/70;
		for(int i=0;i<itemCount;i++){
			items[i].x=300;
			items[i].y=70*i;
		}
	}
	
}
