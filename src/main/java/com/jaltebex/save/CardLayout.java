/*
 * Places up to five card slots in a row from a layout code. The code modulo 500 picks the count:
 * hundreds digit 1 to 4 gives 1 to 4 cards, and the exact code 1500 gives five. setRow and both
 * reset overloads set centerX, rowY and scale and then call layoutCards. updateRow reapplies only
 * each slot's rowY after rowY or scale has changed.
 */
package com.jaltebex.save;

import com.jaltebex.solitaire.GameView;
import com.jaltebex.solitaire.ParticleEmitter;

public class CardLayout{
	public CardLayout(){
		for(int i=0;i<rowTargets.length;i++){
			rowTargets[i]=new ParticleEmitter();
		}
		for(int i=0;i<cards.length;i++){
			cards[i]=new CardSlot();
		}
	}
	public final ParticleEmitter[] rowTargets=new ParticleEmitter[2];
	public float scale=1f;
	public final CardSlot[] cards =new CardSlot[5];
	public float centerX;
	public float landscapeX;
	public float rowY;
	public void updateRow(int layoutIndex){
		// For example, 1300 gives 300, which is three cards. 1500 gives 0, so no range matches and
		// only the switch below applies.
		int layout=layoutIndex%500;
		if(layout>=100 && layout<200){
		    cards[0].rowY=rowY+scale*92.5f;
		}else if(layout>=200 && layout<300){
			for(int i=0;i<2;i++){
			    cards[i].rowY=rowY+scale*87.5f;
			}
		}else if(layout>=300 && layout<400){
			for(int i=0;i<3;i++){
			    cards[i].rowY=rowY+scale*82.5f;
			}
		}else if(layout>=400 && layout<500){
			for(int i=0;i<4;i++){
			    cards[i].rowY=rowY+scale*87.5f;
			}
		}
		switch(layoutIndex){
		case 1500:
			for(int i=0;i<5;i++){
			    cards[i].rowY=rowY+scale*87.5f;
			}
		  break;
		}	
	}
	
	
	public void setRow(int layoutIndex,float y){
		int layout=layoutIndex%500;
		// centerX follows screenScale, but landscapeX stays fixed at 230.
		centerX=260*GameView.screenScale;
		landscapeX=230f;
		// Codes whose remainder is 100 or more move the row up by 6. 1500 has remainder 0, so the
		// next line gives it the same shift.
		rowY=y-((layout>=100)?6:0);
		rowY-=(layoutIndex==1500?6f:0);
		scale=0.3f;
		layoutCards(layout,layoutIndex);
	}
	public void reset(int layoutIndex,float x,float y){
		centerX=x;
		// For example, x=0, y=100 and code 200 give rowY 22 and scale 0.27, so both cards sit at
		// rowY 22+0.27*87.5 = 45.625.
		rowY=y-(((layoutIndex%500)>=100)?78:70);
		rowY-=(layoutIndex==1500?8f:0);
		  scale=0.27f;
		  layoutCards(layoutIndex%500,layoutIndex);
	}
	
	public void reset(int layoutIndex,float x,float y,float newScale){
		centerX=x;
		rowY=y-(((layoutIndex%500)>=100)?77:68);
		rowY-=(layoutIndex==1500?6f:0);
		scale=newScale;
		  layoutCards(layoutIndex%500,layoutIndex);
	}
	
	public void layoutCards(int layout,int layoutIndex){
		for(int i=0;i<cards.length;i++){
			// Every slot is hidden first, so slots past the chosen count stay hidden. Hidden slots
			// keep their old positions.
			cards[i].reset();
		}
		  if(layout>=100 && layout<200){
				   cards[0].visible=true;
				   cards[0].x=centerX;
				   cards[0].landscapeX=landscapeX;
				   cards[0].rowY=rowY+scale*92.5f;
				   cards[0].size=0.515f*scale;
		  }else if(layout>=200 && layout<300){
					for(int i=0;i<2;i++){
					   cards[i].visible=true;
					   cards[i].size=0.5f*scale;
					   // Two cards are centred on centerX: at scale 0.3 the offsets are -8.25 and
					   // +8.25, each then less 0.5.
					   cards[i].x=centerX+(-27.5f+55*i)*scale-0.5f;
					   cards[i].landscapeX=landscapeX+(-27.5f+55*i)*scale-0.5f;
					   cards[i].rowY=rowY+scale*87.5f;
					}
		  }else if(layout>=300 && layout<400){
					for(int i=0;i<3;i++){
					   cards[i].visible=true;
					   cards[i].size=0.4375f*scale;
					   cards[i].x=centerX+(-1+i)*41.5f*scale-0.5f;
					   cards[i].landscapeX=landscapeX+(-1+i)*41.5f*scale-0.5f;
					   cards[i].rowY=rowY+scale*82.5f;
					}
		  }else if(layout>=400 && layout<500){
					for(int i=0;i<4;i++){
					   cards[i].visible=true;
					   cards[i].size=0.375f*scale;
					   // For i=0 to 3 the offsets are -47.25, -15.75, 15.75 and 47.25 times scale,
					   // symmetric about centerX.
					   cards[i].x=centerX+(15.75f+(i-2)*31.5f)*scale-0.5f;
					   cards[i].landscapeX=landscapeX+(15.75f+(i-2)*31.5f)*scale-0.5f;
					   cards[i].rowY=rowY+scale*87.5f;
					}
		  }	
		  switch(layoutIndex){
			case 1500:
				for(int i=0;i<5;i++){
				   cards[i].visible=true;
				   cards[i].size=0.35f*scale;
				   // For i=0 to 4 the offsets are -54, -27, 0, 27 and 54 times scale.
				   cards[i].x=centerX+(13.5f+(i-2.5f)*27.0f)*scale-0.5f;
				   cards[i].landscapeX=landscapeX+(13.5f+(i-2.5f)*27.0f)*scale-0.5f;
				   cards[i].rowY=rowY+scale*87.5f;
				}
			 break;
			}
	}
}
