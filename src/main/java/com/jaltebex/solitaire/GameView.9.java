package com.jaltebex.solitaire;

import android.view.GestureDetector;
import android.view.View;
import com.jaltebex.b.SpriteRenderer;
import com.jaltebex.b.TextRenderer;
import com.jaltebex.b.TextureStore;
import com.jaltebex.save.EventQueue;
import com.jaltebex.save.ScrollList;
import com.jaltebex.save.ToastMessage;
import com.jaltebex.save.TouchInput;
import com.jaltebex.impl.BaseScreen;
import com.jaltebex.solitaire.Display;

/**
 * Screen of the solitaire game: draws the board, tutorial, scrolling settings list and option
 * popup, and turns touch events into actions. The main screen reads touches from buttons.index,
 * the popup from buttons.altIndex.
 */
public class GameView extends BaseScreen implements GestureDetector.OnGestureListener, View.OnTouchListener
{
	public static float cardScale;
	public static float screenScale;
	public float cursorX;
	public int activeIndex;
	public boolean exitDialogOpen;
	public int pendingMove;
	public String[] menuStrings;
	public float frameDelta;
	public float elapsedTime;
	public float cardScale2;
	public boolean autoPlay;
	private float dragOffsetX;
	private int bannerCount;
	GestureDetector gestureDetector;
	public float dragOffsetY2;
	public float cardOffset;
	public boolean flagT;
	public boolean dragged;
	public boolean flagV;
	public boolean flagW;
	public boolean blinkActive;
	public boolean isPortrait;
	private boolean pilesSwapped;
	private int menuAction;
	public int lastMode;
	public boolean restartQueued;
	public boolean cardsDealt;

	GameActivity activity;
	TextureStore textures;
	SpriteRenderer spriteBatch;
	GameLogic gameState;
	public ScrollList boardLayout;
	TouchInput buttons;
	EventQueue eventQueue;

	public final Achievements achievements;
	public final Animator animator;
	public ToastMessage toast;
	StringBuffer strBuffer;
	TextRenderer textRenderer;
	public float layoutOffset;

	/**
	 * Tutorial page pendingMove, 0 to 4, drawn over the board. A glColor4f tint stays in effect
	 * for later draws, so each page sets white again before plain text.
	 */
	public void drawTutorial()
	{
		drawBoard();
		
		switch(pendingMove)
		{
			case 0:
				spriteBatch.begin(SolitaireAssets.uiTexture);
				Display.gl().glColor4f(0.7F, 0.7F, 0.7F, 0.7F);
				spriteBatch.draw(0.0F, 0.0F, isPortrait ? 64.0F*screenScale : 80.0F, isPortrait ? 80.0F : 64.0F*screenScale, SolitaireAssets.checkOn);
				spriteBatch.end();
				Display.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				textRenderer.drawText(0.0F, isPortrait ? -50.0F : -120.0F*screenScale, context.getResources().getString(R.string.strtu1), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -120.0F*screenScale)+40.0F, context.getResources().getString(R.string.strtu2), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -120.0F*screenScale)+80.0F, context.getResources().getString(R.string.strtu3), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -120.0F*screenScale)+180.0F, context.getResources().getString(R.string.strtu4), 0, 30);
				break;
			case 1:
				spriteBatch.begin(SolitaireAssets.uiTexture);
				Display.gl().glColor4f(0.2F, 0.2F, 0.2F, 0.2F);
				spriteBatch.draw(0.0F, 0.0F, isPortrait ? 64.0F*screenScale : 80.0F, isPortrait ? 80.0F : 64.0F*screenScale, SolitaireAssets.checkOn);
				spriteBatch.end();
				Display.gl().glColor4f(0.0F, 1.0F, 0.0F, 1.0F);
				textRenderer.drawText(gameState.board.columns[0].x, gameState.board.columns[0].y, "C", 0, 35);
				textRenderer.drawText(gameState.board.columns[9].x, gameState.board.columns[9].y, "B", 0, 35);
				
				Display.gl().glColor4f(1.0F, 0.0F, 0.0F, 1.0F);
				textRenderer.drawText(gameState.board.columns[4].x, gameState.board.columns[4].y-10.0F, "A", 0, 35);
				
				Display.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				textRenderer.drawText(0.0F, isPortrait ? -50.0F : -50.0F*screenScale, context.getResources().getString(R.string.strtu5), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -50.0F*screenScale)+40.0F, context.getResources().getString(R.string.strtu6), 0, 25);
				textRenderer.drawText(0.0F, (isPortrait ? -50.0F : -50.0F*screenScale)+80.0F, context.getResources().getString(R.string.strtu7), 0, 25);
				break;
			case 2:
				Display.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				spriteBatch.begin(SolitaireAssets.uiTexture);
				for(int i = 8; i < 13; i++)
				{
					spriteBatch.draw(gameState.board.columns[i].x, gameState.board.columns[i].y-10.0F, 0.5F, 0.5F, SolitaireAssets.uiIcons[4]);
				}
				spriteBatch.end();
				Display.gl().glColor4f(0.0F, 1.0F, 0.0F, 1.0F);
				
				textRenderer.drawText(gameState.board.columns[9].x, gameState.board.columns[9].y, "B", 0, 35);
				Display.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				
				textRenderer.drawText(-80.0F, isPortrait ? -100.0F : -100.0F*screenScale, context.getResources().getString(R.string.strtu8), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+40.0F, context.getResources().getString(R.string.strtu9), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+80.0F, context.getResources().getString(R.string.strtu10), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+150.0F, context.getResources().getString(R.string.strtu11), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+190.0F, context.getResources().getString(R.string.strtu12), 1, 23);
				break;
			case 3:
				Display.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				spriteBatch.begin(SolitaireAssets.uiTexture);
				for(int i = 2; i < 6; i++)
				{
					spriteBatch.draw(gameState.board.columns[i].x, gameState.board.columns[i].y-10.0F, 0.5F, 0.5F, SolitaireAssets.uiIcons[4]);
				}
				spriteBatch.end();
				Display.gl().glColor4f(1.0F, 0.0F, 0.0F, 1.0F);
				
				textRenderer.drawText(gameState.board.columns[3].x, gameState.board.columns[3].y, "A", 0, 35);
				Display.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				
				textRenderer.drawText(-80.0F, isPortrait ? -100.0F : -100.0F*screenScale, context.getResources().getString(R.string.strtu14), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+40.0F, context.getResources().getString(R.string.strtu15), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+80.0F, context.getResources().getString(R.string.strtu16), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+150.0F, context.getResources().getString(R.string.strtu17), 1, 23);
				textRenderer.drawText(-80.0F, (isPortrait ? -100.0F : -100.0F*screenScale)+190.0F, context.getResources().getString(R.string.strtu18), 1, 23);
				
				break;
			case 4:
				spriteBatch.begin(SolitaireAssets.uiTexture);
				spriteBatch.draw(-90.0F, gameState.stockPile.slots[7].y-10.0F + (isPortrait ? 0.0F : -30.0F*screenScale), 0.8F, 0.8F, SolitaireAssets.uiIcons[4]);
				// blink the highlighted card every other half second
				if((elapsedTime-(int)elapsedTime) > 0.5F)
				{
					spriteBatch.draw(gameState.stockPile.slots[2].x, gameState.stockPile.slots[2].y, 0.65F, 0.65F, SolitaireAssets.cardBackVariants[0]);
				}
				spriteBatch.draw(0.0F, 170.0F, 1.5F, 1.0F, SolitaireAssets.blankRegion);
				spriteBatch.end();
				textRenderer.drawText(0.0F, 170.0F, context.getResources().getString(R.string.strtu19), 0, 23);

				break;
				
			default:
				break;
		}
		
		// Page counter, e.g. pendingMove 2 shows "3 / 5".
		strBuffer.setLength(0);
		strBuffer.append(pendingMove+1);
		strBuffer.append(" / 5");
		textRenderer.drawText(0.0F, isPortrait ? 250.0F : 250.0F * screenScale, this.strBuffer.toString(), 0, 23);
		
		// The last page (4) has no arrows. The back arrow appears only after the first page and is
		// the forward arrow mirrored by a negative x scale.
		if(pendingMove < 4)
		{
			spriteBatch.begin(SolitaireAssets.uiTexture);
			
			if(pendingMove > 0)
			{
				spriteBatch.draw(isPortrait ? -200.0F*screenScale : -300.0F, isPortrait ? 250.0F : 100.0F*screenScale, -0.8F, 0.8F, SolitaireAssets.wheelIcon);
			}
			
			spriteBatch.draw(isPortrait ? 200.0F*screenScale : 300.0F, isPortrait ? 250.0F : 100.0F*screenScale, 0.8F, 0.8F, SolitaireAssets.wheelIcon);
			spriteBatch.end();
		}
	}

	/**
	 * Each pressed, moved and released flag is cleared as it is read, so every touch event acts
	 * once.
	 */
	public void update()
	{
		this.gameState.stockPile.update(frameDelta);
		
		// touch down
		if (buttons.events.entries[buttons.index].pressed)
		{
			buttons.events.entries[buttons.index].pressed = false;
			
			float px = buttons.events.entries[buttons.index].touchX;
			float py = buttons.events.entries[buttons.index].touchY;
			
			// A touch within startX of startY counts as on the list. It may start a drag, so
			// momentum is reset and processSelection is told it is a press.
			if(py < (boardLayout.startY + boardLayout.startX) && py > boardLayout.startY - boardLayout.startX)
			{
				cardOffset = 0.0F;
				boardLayout.visible = true;
				boardLayout.enabled = false;
				processSelection(px, py, true);
			}
			else
			{
				handleTouch(px, py, true);
			}
		}
		
		// dragging scrolls the list
		if (buttons.events.entries[buttons.index].moved)
		{
			buttons.events.entries[buttons.index].moved = false;
			if(boardLayout.visible)
			{
				// offsetY holds the scroll offset from when the drag began, so the list follows
				// the finger: offsetX = drag distance + offsetY.
				float delta = buttons.events.entries[buttons.index].currentY-buttons.events.entries[buttons.index].touchY;
				
				// Moving more than 5 units turns the touch into a scroll, and then the release
				// selects nothing.
				if(Math.abs(delta) > 5.0F)
				{
					boardLayout.enabled = true;
				}
				
				boardLayout.offsetX = delta+boardLayout.offsetY;
			}
		}
		
		// touch up
		if (buttons.events.entries[buttons.index].released)
		{
			buttons.events.entries[buttons.index].released = false;
			float px = buttons.events.entries[buttons.index].touchX;
			float py = buttons.events.entries[buttons.index].touchY;

			if(boardLayout.visible)
			{
				boardLayout.visible = false;
				// The dragged offset becomes the base for the next drag.
				boardLayout.offsetY = boardLayout.offsetX;
				if(!boardLayout.enabled)
				{
					processSelection(px, py, false);
				}
				boardLayout.enabled = false;
			}
			else
			{
				cardOffset = 0.0F;
			}
			// Any touch result other than 1 closes the exit dialog.
			if(handleTouch(px, py, false) != 1)
			{
				exitDialogOpen = false;
			}
		}
		
		// When not dragging, the list eases back into range at a rate of 25 per second. With
		// frameDelta 1/60 each frame closes about 42% of the gap; a frameDelta above 0.04 steps
		// past the target.
		if(!boardLayout.visible)
		{
			if(boardLayout.offsetX < 0.0F)
			{
				boardLayout.offsetX +=  (-boardLayout.offsetX*frameDelta*25.0F);
			}
			else if(boardLayout.itemCount < boardLayout.pivotY)
			{
				boardLayout.offsetX +=  (-boardLayout.offsetX*frameDelta*25.0F);
			}
			else if(boardLayout.offsetX > (boardLayout.itemCount - boardLayout.pivotY) * 70.0F)
			{
				boardLayout.offsetX +=  ((boardLayout.itemCount - boardLayout.pivotY) * 70.0F - boardLayout.offsetX)*frameDelta*25.0F;
			}
			// Momentum fades by 8% per frame, so its decay depends on frame rate.
			cardOffset *= 0.92F;
			
			boardLayout.offsetX -= cardOffset/1.5F;
			
			boardLayout.offsetY = boardLayout.offsetX;
		}
		if(pilesSwapped)
		{
			checkPlacement();
		}
	}

	/**
	 * Settings list: row i sits at i*70 plus the scroll. Rows beyond ±400 in portrait or
	 * ±320*screenScale in landscape are culled.
	 */
	public void drawBoard2()
	{
		float scroll = -boardLayout.offsetX + boardLayout.pivotX;
		
		updateLayout();

		int i;
		float k, l;
		spriteBatch.begin(SolitaireAssets.uiTexture);
		Display.gl().glColor4f(0.37F, 0.37F, 0.37F, 0.37F);
		for(i = 0; i < boardLayout.itemCount; i++)
		{
			k = i*70 + 35 + scroll;
			
			// Row positions grow with i, so rows above the view are skipped and the first row
			// below it ends the loop.
			if(isPortrait ? k < -400.0F : k < -320.0F*screenScale)
			{
				continue;
			}
			else if(isPortrait ? k > 400.0F : k > 320.0F*screenScale)
			{
				break;
			}
			
			// Rows 3, 6, 10, 13, 17, 20 and 24 get the taller separator in the next loop. This
			// list must stay the complement of that one.
			if(i != 3 && i != 6 && i != 10 && i != 13 && i != 17 && i != 20 && i != 24)
			{
				spriteBatch.draw(0.0F, k, isPortrait ? 50.0F*screenScale : 64.0F, 0.1F, SolitaireAssets.checkOn);
			}
		}
		spriteBatch.end();
		Display.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		for(i = 0; i < boardLayout.itemCount; i++)
		{
			k = i*70 + 35 + scroll;
			
			if(isPortrait ? k < -400.0F : k < -320.0F*screenScale)
			{
				continue;
			}
			else if(isPortrait ? k > 400.0F : k > 320.0F*screenScale)
			{
				break;
			}
			
			if(i == 3 || i == 6 ||i == 10 ||i == 13 ||i == 17 ||i == 20 ||i == 24)
			{
				spriteBatch.draw(0.0F, k, isPortrait ? 64.0F*screenScale : 80.0F, 0.2F, SolitaireAssets.checkOn);
			}
		}
		
		for(i = 0; i < boardLayout.itemCount; i++)
		{
			l = boardLayout.items[i].x;
			k = boardLayout.items[i].y + scroll;
			
			boolean glows = boardLayout.items[i].glowing ? true : false;
			
			// item positions are not ordered, so out-of-range items are only skipped
			if(isPortrait ? k < -400.0F : k < -320.0F*screenScale)
			{
				continue;
			}
			else if(isPortrait ? k > 400.0F : k > 320.0F*screenScale)
			{
				continue;
			}
			
			// Rows 0, 4, 7, 11, 14, 18 and 21 carry no control. Only row 0 and, under the same
			// condition as its label below, row 4 show an icon.
			if(i != 0 && i != 4 && i != 7 && i != 11 && i != 14 && i != 18 && i != 21)
			{
				if(i == 15 || i == 16 || i == 17 || i == 22 || i == 23 || i == 24)
				{
					spriteBatch.draw(l, k, 0.5F, 0.5F, 2, 90.0F, SolitaireAssets.coinIcon);
				}
				else
				{
					// Rows below 18 use the smaller rank badge; from 18 on the larger button, with
					// row 20 taking the second pair of frames. glowing picks the lit frame.
					spriteBatch.draw(l, k, i < 18 ? 0.4F : 0.5F, i < 18 ? 0.4F : 0.5F, 2, i < 18 ? SolitaireAssets.rankBadges[glows ? 1 : 0] : SolitaireAssets.bigButtons[(glows ? 1 : 0) + (i == 20 ? 2 : 0)]);
				}
			}
			else
			{
				if(i == 0)
				{
					spriteBatch.draw(l, k, 0.5F, 0.5F, 2, 90.0F, SolitaireAssets.coinIcon);
				}
				else if(i == 4)
				{
					// Must match the condition for the "How to Play?" label so the icon and text
					// appear together.
					if(activeIndex == 0 && !gameState.singleDraw && !this.autoPlay)
					{
						spriteBatch.draw(l, k, 0.5F, 0.5F, 2, 90.0F, SolitaireAssets.coinIcon);
					}
				}
			}
		}
		
		spriteBatch.end();
		
		for(i = 0; i < boardLayout.itemCount; i++)
		{
			k = i*70 + scroll;
			
			if(isPortrait ? k < -400.0F : k < -320.0F*screenScale)
			{
				continue;
			}
			else if(isPortrait ? k > 400.0F : k > 320.0F*screenScale)
			{
				break;
			}
			
			if(i == 0)
			{
				textRenderer.drawText(boardLayout.items[i].x-30.0F, boardLayout.items[i].y + scroll, context.getResources().getString(R.string.strStatistics), 2, 17);
			}
			else if(i == 4)
			{
				if(activeIndex == 0 && !gameState.singleDraw && !this.autoPlay)
				{
					textRenderer.drawText(boardLayout.items[i].x-30.0F, boardLayout.items[i].y + scroll, "How to Play?", 2, 17);
				}
			}
			else if(i == 24)
			{
				if(GameActivity.signedIn)
				{
					// Row 24 shows the sign-in state in green or red. The tint is reset to white
					// before the row label.
					Display.gl().glColor4f(0.1F, 1.0F, 0.1F, 1.0F);
					textRenderer.drawText(boardLayout.items[i].x-30.0F, boardLayout.items[i].y + scroll, context.getResources().getString(R.string.strConnected), 2, 17);
				}
				else
				{
					Display.gl().glColor4f(1.0F, 0.2F, 0.2F, 1.0F);
					textRenderer.drawText(boardLayout.items[i].x-30.0F, boardLayout.items[i].y + scroll, context.getResources().getString(R.string.strNotConnected), 2, 17);
				}
				Display.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
			}
			
			textRenderer.drawText((isPortrait ? -230.0F*screenScale : -300.0F), k, boardLayout.labels[i], 1, 20);
		}
		
		drawMenu2();
		if(pilesSwapped)
		{
			drawFrame3();
		}
	}
	
    /**
     * Handles a tap while the popup is open. A tap outside the 220 by 220 box around the popup
     * centre closes it.
     */
    public void checkPlacement()
    {
    	int choice;

    	// In landscape the popup sits 30*screenScale higher. drawFrame3 uses the same offset, so
    	// hit testing and drawing line up.
    	float paddingY = isPortrait ? 0.0F : -30.0F*screenScale;
    	
    	if (buttons.events.entries[buttons.altIndex].released)
    	{
    		this.buttons.events.entries[buttons.altIndex].released = false;
    		float px = buttons.events.entries[buttons.altIndex].touchX;
    		float py = buttons.events.entries[buttons.altIndex].touchY;
    		
    		// a tap outside the popup closes it
    		if(px > 110.0F || px < -110.0F || py > 110.0F + paddingY || py < -110.0F + paddingY)
    		{
    			if(GameActivity.saveGame.soundEnabled)
    			{
    				SolitaireAssets.clickSound.play(0.35F);
    			}
    			togglePiles();
    			cardsDealt = true;
    			return;
    		}
    		
    		switch(this.menuAction)
    		{
    			case 0:
    				// Card backs are drawn at x = -100, 0 and 100. Dividing by 100 and adding 1.5
    				// maps them to 0, 1 and 2, e.g. -100 -> 0.5 -> 0. The clamp holds edge taps to
    				// 0..2.
    				choice = (int)((buttons.events.entries[buttons.altIndex].touchX/100.0F)+1.5F);
    				if(choice < 0)
    				{
    					choice = 0;
    				}
    				if(choice > 2)
    				{
    					choice = 2;
    				}
    				GameActivity.saveGame.selectedPage = choice;
    				break;
    			case 2:
    				choice = (int)((buttons.events.entries[buttons.altIndex].touchX/60.0F)+0.5F);
    				int row = (int)((paddingY/60.0F)+buttons.events.entries[buttons.altIndex].touchY+0.5F);
    				
    				if(choice < 0)
    				{
    					choice = 0;
    				}
    				if(choice > 1)
    				{
    					choice = 1;
    				}
    				if(row < 0)
    				{
    					row = 0;
    				}
    				if(row > 1)
    				{
    					row = 1;
    				}
    				
    				// column, row -> mode
    				//0 0 0
    				//1 0 1 
    				//0 1 2
    				//1 1 3
    				if(choice == 0)
    				{
    					if(row == 0)
    					{
    						choice = 0;
    					}
    					else if(row == 1)
    					{
    						choice = 2;		
    					}
    					else
    					{
    						choice = 0;
    					}
    				}
    				else
    				{
    					if(row == 0)
    					{
    						choice = 1;
    					}
    					else if(row == 1)
    					{
    						choice = 3;		
    					}
    					else
    					{
    						choice = 0;
    					}
    				}
    				GameActivity.saveGame.selectedMode = choice;
    				break;
    			default:
    				break;
    		}
    		
    		if(GameActivity.saveGame.soundEnabled)
    		{
    			SolitaireAssets.clickSound.play(0.35F);
    		}
    	}
    }
    
    public void drawFrame3()
    {
    	float paddingY = isPortrait ? 0.0F : -30.0F*screenScale;

    	spriteBatch.begin(SolitaireAssets.uiTexture);
    	spriteBatch.draw(0.0F, paddingY, 30.0F, 30.0F, SolitaireAssets.checkOff);
    	
    	spriteBatch.draw(0.0F, -152.0F + paddingY, 30.0F, 1.0F, SolitaireAssets.checkOff);
    	spriteBatch.draw(-152.0F, paddingY, 1.0F, 30.0F, SolitaireAssets.checkOff);
    	
    	spriteBatch.draw(0.0F, 152.0F + paddingY, 30.0F, 1.0F, SolitaireAssets.checkOff);
    	spriteBatch.draw(152.0F, paddingY, 1.0F, 30.0F, SolitaireAssets.checkOff);
    	
    	spriteBatch.draw(-152.0F, -152.0F + paddingY, 1.0F, 1.0F, SolitaireAssets.smallIcon);
    	spriteBatch.draw(152.0F, -152.0F + paddingY, -1.0F, 1.0F, SolitaireAssets.smallIcon);
    	spriteBatch.draw(-152.0F, 152.0F + paddingY, 1.0F, -1.0F, SolitaireAssets.smallIcon);
    	spriteBatch.draw(152.0F, 152.0F + paddingY, -1.0F, -1.0F, SolitaireAssets.smallIcon);
    	
    	spriteBatch.draw(150.0F,  -150.0F + paddingY, 0.9F, 0.9F, SolitaireAssets.closeButton);
    	spriteBatch.draw(150.0F,  -150.0F + paddingY, 0.6F, 0.6F, SolitaireAssets.uiIcons[3]);

    	spriteBatch.end();

    	float x;
    	int i;
    	switch(this.menuAction)
    	{
    		case 0:
    			spriteBatch.begin(SolitaireAssets.textTexture);
    			for(i = 0; i < 3; i++)
    			{
    				// (i - 1.5) * 100 + 50 gives x = -100, 0, 100. The selectedPage marker uses
    				// the same formula, so it sits under the chosen back.
    				spriteBatch.draw(((i-1.5F)*100.0F) + 50.0F, paddingY, 0.784F, 0.73499995F, SolitaireAssets.cardBacks[i]);
    			}
    			spriteBatch.end();
    			
    			spriteBatch.begin(SolitaireAssets.uiTexture);
    			spriteBatch.draw(((GameActivity.saveGame.selectedPage-1.5F)*100.0F) + 50.0F, -65.0F + paddingY, 0.5F, 0.5F, SolitaireAssets.uiIcons[4]);
    			spriteBatch.end();
    			break;
    			
    		case 2:
				spriteBatch.begin(SolitaireAssets.boardTexture);
				// i + x gives -60 for j 0 and 60 for j 1, so there are two columns at ±60. The top
				// row (y -60) uses boardCorners[j] and the bottom row (y 60) uses
				// boardCorners[j+2], each from its own texture, following mode = column + 2 * row.
				for(int j = 0, l = -1; j < 2; j++, l++)
				{
					i = l*60;
					x = j*60;
					spriteBatch.draw(i + x, -60.0F + paddingY, 0.5F, 0.5F, SolitaireAssets.boardCorners[j]);
				}
				spriteBatch.end();
				
				spriteBatch.begin(SolitaireAssets.boardTexture2);
				for(int j = 0, l = -1; j < 2; j++, l++)
				{
					i = l*60;
					x = j*60;

					spriteBatch.draw(i + x, 60.0F + paddingY, 0.5F, 0.5F, SolitaireAssets.boardCorners[j+2]);
				}
				spriteBatch.end();
    			break; 
    		default:
    			break;
    	}
    }

	/**
	 * Only one touch channel is active at a time: the alternate one while the popup is shown, the
	 * main one otherwise. Calling this twice restores the previous state.
	 */
	public void togglePiles()
	{
		pilesSwapped = !pilesSwapped;
		if(pilesSwapped)
		{
			buttons.events.activate(buttons.altIndex);
			buttons.events.deactivate(buttons.index);
		}
		else
		{
			buttons.events.deactivate(buttons.altIndex);
			buttons.events.activate(buttons.index);
		}
	}
    
	/**
	 * Returns a level from 0 to 3 from the player's record. Above level 35 three scores count
	 * (success rate, time, moves) for at most 9 points; otherwise only time and moves count, for
	 * at most 6, hence the divisor. Example at level 40 with no overrides: 50% success, time 120
	 * and 5000 moves give 2 points each; 6/9*100 = 66, so 3.
	 */
	public int computeDifficulty()
	{
		int d;
		int average = 0;
		if(GameActivity.saveGame.getLevel() > 35)
		{
			int successRate = (int)((gameState.successes/(float)gameState.attempts)*100.0F);
			if( successRate >= 0 && successRate <= 13)
			{
				average += 1;
			}
			else if( successRate > 13 && successRate <= 36)
			{
				average += 1;
			}
			else if( successRate > 36 && successRate <= 59)
			{
				average += 2;
			}
			else
			{
				average += 3;
			}
		}
		
		float avgTime;
		if(!gameState.singleDraw)
		{
			avgTime = gameState.wastePile.elapsed;
		}
		else
		{
			// With singleDraw the time counts down from 300, so the remaining time is scored.
			avgTime = 300.0F-gameState.wastePile.elapsed;
		}
		if( avgTime >= 0 && avgTime <= (GameActivity.saveGame.getLevel() > 35 ? 100 : 115))
		{
			average += 3;
		}
		else if( avgTime > (GameActivity.saveGame.getLevel() > 35 ? 100 : 115) && avgTime <= (GameActivity.saveGame.getLevel() > 35 ? 145 : 175))
		{
			average += 2;
		}
		else if(  avgTime > (GameActivity.saveGame.getLevel() > 35 ? 145 : 175) && avgTime <= (GameActivity.saveGame.getLevel() > 35 ? 175 : 235) )
		{
			average += 1;
		}
		else
		{
			average += 1;
		}	
		
		int avgMoves = this.gameState.wastePile.locked;
		if( avgMoves >= 0 && avgMoves <= 1300)
		{
			average += 1;
		}
		else if( avgMoves > 1300 && avgMoves <= 4600)
		{
			average += 1;
		}
		else if( avgMoves > 4600 && avgMoves <= 6900)
		{
			average += 2;
		}
		else
		{
			average += 3;
		}
		
		float avgDivisor = GameActivity.saveGame.getLevel() > 35 ? 9.0F : 6.0F;
		average = (int)(average / avgDivisor * 100.0F);
		
		if(average >= 0 && average <= 19)
		{
			d = 1;
		}
		else
		if(average > 19 && average <= 42)
		{
			d = 1;
		}
		else
		if(average >= 42 && average <= 65)
		{
			d = 2;
		}
		else
		{
			d = 3;
		}
		
		// The overrides apply in order. A history shorter than 6 beats all of them and returns 0.
		if(GameActivity.saveGame.getLevel() < 20)
		{
			d = 3;
		}
		
		if(gameState.difficulty > 0)
		{
			d = 3;
		}

		if(gameState.showTimer)
		{
			d = 3;
		}
		
		if(gameState.historyIndex < 6)
		{
			d = 0;
		}
		
		return d;
	}
	
	/**
	 * Touches are processed before state is synced and advanced, so this frame's input affects
	 * this frame's update and animation.
	 */
	public void tick()
	{
		processTouchEvents();
		
		syncState();
		
		gameState.stockPile.update(frameDelta);
		gameState.update(frameDelta);
		animate(frameDelta);
		processPendingDeals();
	}
	
	/**
	 * Slide buttons are polled only once dragOffsetX passes 3, and only as many as bannerCount.
	 * Each release is cleared, so it resets its animation once.
	 */
	public void processPendingDeals()
	{
		if(this.dragOffsetX > 3.0F)
		{
			if(bannerCount > 0)
				if(this.buttons.events.entries[this.buttons.slideButton1].released)
				{
					this.buttons.events.entries[this.buttons.slideButton1].released = false;
				
					resetButtonAnim(0);
				}
			if(bannerCount > 1)
				if(this.buttons.events.entries[this.buttons.slideButton2].released)
				{
					this.buttons.events.entries[this.buttons.slideButton2].released = false;
			
					resetButtonAnim(1);
				}
			if(bannerCount > 2)
				if(this.buttons.events.entries[this.buttons.slideButton3].released)
				{
					this.buttons.events.entries[this.buttons.slideButton3].released = false;

					resetButtonAnim(2);
				}
			updateSlides(frameDelta);
		}	
		return;
	}
}
