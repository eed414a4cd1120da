package com.jaltebex.solitaire;

import android.view.GestureDetector;
import android.view.View;
import com.jaltebex.impl.BaseView;
import com.jaltebex.save.DeckView;
import com.jaltebex.save.FloatingText;
import com.jaltebex.save.MessageScheduler;
import com.jaltebex.save.OptionsMenu;
import com.jaltebex.save.TokenPool;
import com.jaltebex.b.SpriteBatch;
import com.jaltebex.b.TextRenderer;
import com.jaltebex.b.TextureSet;

/**
 * Main game view: turns touches and menu ids into game and settings changes, scores finished
 * rounds, and runs the results animation.
 */
public class GameView extends BaseView implements GestureDetector.OnGestureListener, View.OnTouchListener {

	public boolean dialogPending;
	public boolean isPortrait;
	public boolean cardsDealt;
	public boolean roundOver;
	GestureDetector gestureDetector;
	public boolean needsRedraw;
	public boolean moveRecorded;
	public int pendingMove;
	public boolean autoPlay;
	public final Palette cursor;

	public static float screenScale;


	public int moveType;
	public int dragPile;
	public OptionsMenu buttons;
	public DeckView deck;
	public boolean showHelp;
	public boolean showStore;
	private boolean animRunning;

	private float progress;
	public int animPhase;
	private boolean ready;
	private int bonusCount;
	private boolean phaseTwo;
	private float counter;
	private float totalB;
	private float levelTotal;
	private float progressDen;
	public boolean dragged;
	private boolean finalBounceDone;

	private final ParticleEmitter[] pool;
	private final ParticleEmitter[] fill;
	private boolean levelUp;
	private float boardX;
	private float anchorY;

	/**
	 * scoreRound sets 0 on a win, 1 on a loss, 2 otherwise.
	 */
	private int disconnectReason;
	private String ratingText;
	public String shareText;

	public String[] appNames;                       // Track for name of apps under this brand
	public String[] appPackages;            	 // Track for package names of apps under this brand
	private int bannerCount;

	private int menuAction;
	public int activeIndex;

	TextureSet textures;

	public boolean flagW;
	public float frameDelta;
	public int[] cardOrder;
	public String[] labels;

	// index into appNames/appPackages, never 0
	public int frameCount;

	TokenPool eventQueue;

	public int difficulty;

	GameActivity activity;
	TextRenderer textRenderer;
	SpriteBatch spriteBatch;
	public boolean hintRequested;
	private float[] alphas;
	private boolean[] animDone;
	private boolean[] animActive;
	private float alpha;
	private boolean fadeDone;

	String[] timeDigits;
	private ParticleEmitter linegen;
	public boolean pendingRedraw;
	StringBuffer textBuffer;
	public FloatingText toast;
	GameLogic gameState;
	public boolean isTouchDown;

	private String bonusMessage;

	public void animate(float deltaTime) {

		if (animRunning) {
			progress += deltaTime;
			if (progress > 0.1f) {
				// Eases boardX toward 0 by dt*15 of the gap each frame. At 60 fps it keeps 0.75 of
				// itself, so 300 drops under 1 after about 20 frames. A step longer than 1/15 s
				// overshoots past 0.
				boardX += (0 - boardX) * deltaTime * 15f;

				if (Math.abs(boardX) < 1) {
					// Banner bounce and ready wait for the board to settle within 1 unit, then
					// pass 0.4 s and 2.0 s. Nothing here clears ready, so later drift of boardX
					// does not stop the counter.
					if (progress > 0.4f) {
						updateBannerBounce(deltaTime, progress, 0.4f);
					}
					if (progress > 2.0f) {
						ready = true;
					}
				}
				if (ready) {
					anchorY += (linegen.baseY - anchorY) * deltaTime * 7f;
					if (progress > 2.7f) {
						if (!levelUp) {
							counter += (GameActivity.saveGame.targetProgress - counter) * deltaTime * 2f;
						} else {
							if (!phaseTwo) { // First half of progress animation
								if (progressDen <= 1) {
									// Phase one climbs linearly at 20 units/s until counter
									// reaches totalB. Then bonusCount gains one and phase two
									// eases from 0 toward targetProgress.
									counter += deltaTime * 20;
								}
								if (progressDen >= 1f)
								{
									bonusCount += 1;
									phaseTwo = true;
									counter = 0;
									progressDen = 0;
								}

							} else {
								counter += (GameActivity.saveGame.targetProgress - counter) * deltaTime * 2f;

							}
						}
						if (!phaseTwo) {
							// totalB and levelTotal must be nonzero: 0/0 gives NaN, neither test
							// above then holds, and phase one never ends. The ratio is set after
							// the tests, so they see last frame's value.
							progressDen = counter / totalB;
						} else
							progressDen = counter / levelTotal;
					}
				}
			}


			// Emitters step by frameDelta, not deltaTime, and only while animRunning.
			for (int i = 0; i < 3; i++) {
				pool[i].update(frameDelta);
				fill[i].advance(frameDelta);
				for (int k = 0; k < 16; k++) {
					// Re-anchors all 16 particles of each fill emitter every frame, at x offsets
					// -135, -45 and +45 from boardX. Each emitter needs at least 16 particles.
					fill[i].particles[k].setOrigin(boardX + (i - 1.5f) * 90f, anchorY);
				}

			}

		}


		// The title animates on every call, even when animRunning is false.
		animateTitle(deltaTime);
	}


	public void onPileTouch(float x, float y, boolean down) {
		float cardSize=screenScale;
		float viewX=isPortrait?460*cardSize:600;
		for (int i = 0; i < 24; i++) {

			float testX = deck.cards[i].x;
			float testY = deck.cards[i].y + (deck.offsetY + (-deck.startX));
			if (i == 0 || i == 12) {

				// Only cards 0 and 12 are hit-tested. The box runs from viewX+10 left of the card
				// to 10 right, and 32 above and below. viewX scales in portrait (460*screenScale)
				// but is a fixed 600 in landscape.
				if (x >= testX-viewX-10 && x <= testX+10 && y >= testY - 32 && y <= testY + 32) {
					if (down)
					{
						deck.cards[i].hidden=true;


					}
					else {
						if (deck.cards[i].hidden) {
							if (GameActivity.saveGame.soundOn)
							{
								SolitaireAssets.clickSound.play(0.35f);
							}

							// Card 0 maps to even indices and card 12 to odd ones: selectedIndex 1
							// with card 12 gives 3.
							deck.prevIndex = (i / 12) + (deck.selectedIndex * 2);

							deck.hoverIndex=i;
							int wins=GameActivity.saveGame.getWinsFor(deck.prevIndex);
							// Needs at least three wins; otherwise only the toast appears.
							if(wins>2)
								toggleSound();

							else
							{
								toast.spawn(0,1.7f,context.getResources().getString(R.string.strthreewins));

							}
						}
					}
				}
			}

			// Any release clears the pressed flag on all 24 cards, so a press that slides off its
			// card before release does nothing.
			if(!down)
				deck.cards[i].hidden=false;
		}

	}

	public void onMenuCommand(int id) {
		// Commands that open a screen or start a game clear this; settings changes leave the cards
		// shown.
		boolean showCards=true;
		switch (id) {
			case 0:

				setGameState(7);
				showCards=false;
				break;
			case 1:
				GameActivity.saveGame.difficulty=0;
				break;
			case 2:
				GameActivity.saveGame.difficulty=1;break;
			case 3:
				GameActivity.saveGame.difficulty=2;break;
			case 4:
				// If any condition fails, the command only hides the cards.
				if(activeIndex==0&&!gameState.showTimer&&!autoPlay) {
					saveStatsToActivity();
					pendingMove=0;
					gameState.startGame(pendingMove);
					setGameState(8);
				}
				showCards=false;
				break;
			case 5:GameActivity.saveGame.autoMove=false;break;//Auto Move Off
			case 6:GameActivity.saveGame.autoMove=true;break;//Auto Move On
			case 8:
				GameActivity.saveGame.deckMode=0;
				// difficulty runs 1 to 3, one above deckMode.
				difficulty=GameActivity.saveGame.deckMode+1;
				break;

			case 9:GameActivity.saveGame.deckMode=1;difficulty=GameActivity.saveGame.deckMode+1;break;
			case 10:GameActivity.saveGame.deckMode=2;difficulty=GameActivity.saveGame.deckMode+1;break;
			case 12:

				GameActivity.saveGame.singleDraw=false;
				// Both draw modes lay out the board the same way. Only orientation picks the
				// layout and whether stockPile runs.
				if(isPortrait)
				{
					gameState.board.layoutMirrored();
					gameState.stockPile.start();

				}
				else
				{
					gameState.board.layoutDefault();
					gameState.stockPile.stop();
				}
				break;
			case 13:
				GameActivity.saveGame.singleDraw=true;
				if(isPortrait)
				{
					gameState.board.layoutMirrored();
					gameState.stockPile.start();


				}
				else {

					gameState.board.layoutDefault();
					gameState.stockPile.stop();
				}
				break;

			case 15:
				menuAction=0; togglePiles();showCards=false;break;
			case 16:
				menuAction=1;
				toast.spawn(0, 1.3f, context.getResources().getString(R.string.Comingsoon));showCards=false;break;
			case 17:
				menuAction=2; togglePiles();showCards=false;break;

			case 19://Sound
				GameActivity.saveGame.soundOn =!GameActivity.saveGame.soundOn;
				buttons.items[19].enabled=GameActivity.saveGame.soundOn;
				break;
			case 20:
				GameActivity.saveGame.vibrateOn =!GameActivity.saveGame.vibrateOn;
				buttons.items[20].enabled=GameActivity.saveGame.vibrateOn;
				break;
			case 22:	dialogPending=true;showCards=false;break;
			case 24:
				if(GameActivity.signedIn) { showStore=true;;showCards=false;}
				else{ showHelp=true;showCards=false;}
				break;
			case 23:
				hintRequested=true;
				showCards=false;

				break;//Hint
		}
		// The click plays after the switch, so switching sound on clicks at once and switching it
		// off stays silent. Unhandled ids still click and still set cardsDealt true.
		if (GameActivity.saveGame.soundOn)
			SolitaireAssets.clickSound.play(0.35f);
		updateMenuToggles();
		cardsDealt=showCards;

	}
	public void loadAppList() {
		appNames = new String[5];
		appPackages = new String[5];

		appNames[0] = context.getResources().getString(R.string.str_app1);
		appPackages[0] = "com.jaltebex.solitaire";

		appNames[1] = context.getResources().getString(R.string.str_app2);
		appPackages[1] ="com.jaltebex.spidersolitaire";

		appNames[2] = context.getResources().getString(R.string.str_app3);
		appPackages[2] = "com.jaltebex.freecell";

		appNames[3] = context.getResources().getString(R.string.str_app4);
		appPackages[3] = "com.jaltebex.projecto";

		appNames[4] = context.getResources().getString(R.string.str_app5);
		appPackages[4] = "com.jaltebex.blockpuzzleultimate";
		// nextInt(5) gives 0-4 and 0 becomes 4, so 4 comes up 2 times in 5 and 1-3 once each.
		// Index 0 holds this game's own package.
		frameCount= GameActivity.rng.nextInt(5);
		if (frameCount == 0) {
			frameCount =4;
		}}

	public void updateSlides(float deltaTime) {

		for (int i = 0; i < 3; i++) {

			if (animActive[i]) {

				if (!animDone[i]) {
					// Fades in at 1.9 per second, about 0.5 s from 0. Then one burst and the star
					// sound fire; animDone keeps both to once per slot.
					if (alphas[i] <= 0.95f)
						alphas[i] += deltaTime * 1.9f;
					else {
						float centerY = 0;
						float centerX = 0;
						switch (i)
						{
							case 0:
								centerX = boardX - 200 * screenScale;
								centerY = (isPortrait ? -230 : -220*screenScale+20);
								break;
							case 1:

								centerX = boardX;
								centerY = (isPortrait ? -250 : -220 * screenScale);
								break;
							case 2:

								centerX = boardX + 220 * screenScale;
								centerY = (isPortrait ? -230 : -200*screenScale+20);
								break;
						}

						if (GameActivity.saveGame.soundOn)
							SolitaireAssets.starSound.play(0.5f);

						pool[i].burst(centerX, centerY);
						animDone[i] = true;
					}

				} else {

					// Fades back to 0.8, clamps there and stops the slot. Finishing slot 2 sets
					// finalBounceDone.
					if (alphas[i] <= 0.8f) {
						alphas[i] = 0.8f;
						if (i == 2) { finalBounceDone = true; }
						animActive[i] = false;
					} else {
						alphas[i] -= deltaTime * 1.9f;


					}
				}
			}


		}
	}

	public void scoreRound(int result) {
		int which;
		boolean multiplayer=false;
		// Results 0 and 3 count as a win, and 1 and 2 as a loss. Result 4 compares waste and
		// foundation scores, with equal as a draw. Any other value takes the draw path.
		switch(result)
		{

			case 0:moveRecorded=true;dragPile=gameState.wastePile.score;moveType=2;
				which =0;
				break;
			case 1:moveRecorded=true;dragPile=gameState.wastePile.score;moveType=3;
			{
				which =1;
				multiplayer=true;
				break;
			}
			case 2:

			{
				which =1;

				break;
			}
			case 3:

			{
				which =0;
				break;
			}
			case 4:


				if(gameState.wastePile.score>gameState.foundationPile.score)
				{
					which =0;
				}
				else if(gameState.wastePile.score<gameState.foundationPile.score)
				{

					which =1;
				}
				else
				{
					which =2;
				}

				break;
			default:
				which =-1;
				break;
		}
		GameActivity.saveGame.lastResult =0;


		int scoreBonus=GameActivity.saveGame.getScoreValue();
		float diffF2=MessageScheduler.scaleFor(gameState.foundationPile.moves, scoreBonus);
		float diffF1=MessageScheduler.scaleFor(GameActivity.saveGame.getScoreValue() / 10);

		float moveBonus;

		bannerCount=computeDifficulty();

		if(which==0)	{

			// Win coins are (1-diffF2)*diffF1, truncated and at least 10, and none once score/10
			// reaches 2600. The rating shows coins/10, so the floor of 10 reads "+1".
			moveBonus=(int)((1.0f-diffF2)*diffF1);
			if(moveBonus<10)
				moveBonus=10;
			if(GameActivity.saveGame.getScoreValue() / 10>=2600)
				moveBonus=0;
			GameActivity.saveGame.coins+=(int)moveBonus;
			textBuffer.setLength(0);
			textBuffer.append("+");
			textBuffer.append((int)moveBonus/10);
			ratingText=textBuffer.toString();
			// Stats slot 2, or 3 in variant mode. The second argument is 0 for a win, 1 for a
			// loss, 2 for a draw.
			updateStats(!gameState.variantMode?2:3,0);

            moveBonus=getMoveBonus();
			textBuffer.setLength(0);
			textBuffer.append("Winning Bouns! +");
			// The message multiplies by 2+0.3*bannerCount, the award below by 3+0.3*bannerCount.
			// With bonus 100 and bannerCount 2 it reads +260 and awards 360.
			textBuffer.append((int)(moveBonus*(2+0.3f*bannerCount)));
			bonusMessage=textBuffer.toString();
			 moveBonus=moveBonus*(3+0.3f*bannerCount);

			awardXp((int)moveBonus );
			disconnectReason=0;
    		if (GameActivity.saveGame.soundOn)
				SolitaireAssets.winSound.play(0.7f);
		}
		else
		if(which==1)	{
			moveBonus=(int)(diffF2*diffF1);
			if(moveBonus<10)
				moveBonus=10;
			// No coins are taken while score/10 is 700 or less.
			if(GameActivity.saveGame.getScoreValue() / 10<=700)
				moveBonus=0;
			GameActivity.saveGame.coins-=(int)moveBonus;
			textBuffer.setLength(0);
			textBuffer.append("-");
			textBuffer.append((int)moveBonus/10);
			ratingText=textBuffer.toString();
			// Only result 1 lowers bannerCount, and never below 0.
			if(multiplayer && bannerCount>0)
				bannerCount--;
            updateStats(!gameState.variantMode?2:3,1);

            moveBonus=getMoveBonus();
			textBuffer.setLength(0);
			textBuffer.append("MultiPlayer Bonus! +");
			// Reads 0.5+0.3*bannerCount; awards 1.5+0.3*bannerCount.
			textBuffer.append((int)(moveBonus*(0.5f+0.3f*bannerCount)));
			bonusMessage=textBuffer.toString();
			 moveBonus=moveBonus*(1.5f+0.3f*bannerCount);
			awardXp((int)moveBonus );
			disconnectReason=1;
			if (GameActivity.saveGame.soundOn)
				SolitaireAssets.loseSound.play(0.5f);

		}
		else
		{
			textBuffer.setLength(0);
			textBuffer.append("+");
			textBuffer.append(0);
			ratingText=textBuffer.toString();
			bonusMessage="";
			updateStats(!gameState.variantMode?2:3,2);

			awardXp(getMoveBonus()/5);

			disconnectReason=2;
			if (GameActivity.saveGame.soundOn)
				SolitaireAssets.winSound.play(0.7f);

		}
		gameState.foundationPile.label = String.valueOf(gameState.foundationPile.moves/10);
		shareText= GameActivity.saveGame.gameStats[2].wins+"-"+
				GameActivity.saveGame.gameStats[2].losses+"-"+
				GameActivity.saveGame.gameStats[2].deals+"-"+
				GameActivity.saveGame.getWinCount()+"-"+
				SolitaireAssets.effectPoolA.count;
		refreshHud();
		pendingRedraw =true;needsRedraw=true;
		roundOver=true;
		resetAnimation();

		setMenuIndex(3);
		setGameState(4);
	}

	public void resetFade() {
		alpha=1;fadeDone=false;
	}





	public void completeDeal(int result) {
		switch(result)
		{

			case 0:
				if (GameActivity.saveGame.soundOn)
					SolitaireAssets.winSound.play(0.7f);
				// Deal stats use slots 0, 4 and 6 by difficulty, or the next odd slot in variant
				// mode, apart from the 2 and 3 used by scoreRound. Any other difficulty falls back
				// to slot 0.
				updateStats((gameState.difficulty==0)?(!gameState.variantMode?0:1):
						gameState.difficulty==1?(!gameState.variantMode?4:5):
								gameState.difficulty==2?(!gameState.variantMode?6:7):0,0);


				bannerCount=computeDifficulty();
				float moveBonus=getMoveBonus();
				// A random deal (scoreDelta 0) adds the banner term in the message but multiplies
				// by it in the award: bonus 100 with bannerCount 2 reads +100 and awards 260.
				if(gameState.scoreDelta==0)
				{
			    	textBuffer.setLength(0);
					textBuffer.append(context.getResources().getString(R.string.strRandomdeal));
					textBuffer.append(" Bouns! +");
					textBuffer.append((int)(moveBonus+0.3f*bannerCount));
					bonusMessage=textBuffer.toString();}
				else bonusMessage="";

				awardXp(gameState.scoreDelta==0?(int)(moveBonus*(2+0.3f*bannerCount)):(int)moveBonus);

				disconnectReason=0;
				cardsDealt=true;
				gameState.historyIndex=-1;
				refreshHud();
				resetAnimation();

				break;
		}
		// Every result redraws and enters state 3; only 0 scores.
		needsRedraw=true;
		setGameState(3);
	}



	public int getScore(int n) {
		return cursor.colors[n];
	}

	public void loadHighScores() {
    	// labels and cardOrder are parallel and fixed at 104 entries; index i of one pairs with
    	// index i of the other.
    	cardOrder=new int[104];
		labels=new String[104];

		labels[0]="Player001";
		cardOrder[0]=222;
		labels[1]="Player002";
		cardOrder[1]=94;
		labels[2]="Player003";
		cardOrder[2]=97;
		labels[3]="Player004";
		cardOrder[3]=193;
		labels[4]="Player005";
		cardOrder[4]=104;
		labels[5]="Player006";
		cardOrder[5]=172;
		labels[6]="Player007";
		cardOrder[6]=172;
		labels[7]="Player008";
		cardOrder[7]=80;
		labels[8]="Player007";
		cardOrder[8]=66;
		labels[9]="Player009";
		cardOrder[9]=104;
		labels[10]="Player010";
		cardOrder[10]=192;
		labels[11]="Player011";
		cardOrder[11]=168;
		labels[12]="Player012";
		cardOrder[12]=117;
		labels[13]="Player013";
		cardOrder[13]=173;
		labels[14]="Player014";
		cardOrder[14]=200;
		labels[15]="Player015";
		cardOrder[15]=76;
		labels[16]="Player016";
		cardOrder[16]=172;
		labels[17]="Player017";
		cardOrder[17]=102;
		labels[18]="Player018";
		cardOrder[18]=76;
		labels[19]="Player019";
		cardOrder[19]=76;
		labels[20]="Player020";
		cardOrder[20]=193;
		labels[21]="Player021";
		cardOrder[21]=104;
		labels[22]="Player022";
		cardOrder[22]=38;
		labels[23]="Player023";
		cardOrder[23]=139;
		labels[24]="Player024";
		cardOrder[24]=168;
		labels[25]="Player025";
		cardOrder[25]=104;
		labels[26]="Player026";
		cardOrder[26]=104;
		labels[27]="Player027";
		cardOrder[27]=76;
		labels[28]="Player028";
		cardOrder[28]=200;
		labels[29]="Player029";
		cardOrder[29]=76;
		labels[30]="Player030";
		cardOrder[30]=76;
		labels[31]="Player031";
		cardOrder[31]=95;
		labels[32]="Player032";
		cardOrder[32]=173;
		labels[33]="Player033";
		cardOrder[33]=173;
		labels[34]="Player034";
		cardOrder[34]=207;
		labels[35]="Player035";
		cardOrder[35]=98;
		labels[36]="Player036";
		cardOrder[36]=205;
		labels[37]="Player037";
		cardOrder[37]=167;
		labels[38]="Player038";
		cardOrder[38]=192;
		labels[39]="Player039";
		cardOrder[39]=222;
		labels[40]="Player040";
		cardOrder[40]=222;
		labels[41]="Player041";
		cardOrder[41]=98;
		labels[42]="Player042";
		cardOrder[42]=102;
		labels[43]="Player043";
		cardOrder[43]=165;
		labels[44]="Player044";
		cardOrder[44]=212;
		labels[45]="Player045";
		cardOrder[45]=222;
		labels[46]="Player046";
		cardOrder[46]=31;
		labels[47]="Player047";
		cardOrder[47]=125;
		labels[48]="Player048";
		cardOrder[48]=31;
		labels[49]="Player049";
		cardOrder[49]=193;
		labels[50]="Player050";
		cardOrder[50]=222;
		labels[51]="Player051";
		cardOrder[51]=94;
		labels[52]="Player052";
		cardOrder[52]=97;
		labels[53]="Player053";
		cardOrder[53]=193;
		labels[54]="Player054";
		cardOrder[54]=104;
		labels[55]="Player055";
		cardOrder[55]=172;
		labels[56]="Player056";
		cardOrder[56]=172;
		labels[57]="Player057";
		cardOrder[57]=80;
		labels[58]="Player058";
		cardOrder[58]=66;
		labels[59]="Player059";
		cardOrder[59]=104;
		labels[60]="Player060";
		cardOrder[60]=192;
		labels[61]="Player061";
		cardOrder[61]=168;
		labels[62]="Player062";
		cardOrder[62]=117;
		labels[63]="Player063";
		cardOrder[63]=173;
		labels[64]="Player064";
		cardOrder[64]=200;
		labels[65]="Player065";
		cardOrder[65]=76;
		labels[66]="Player066";
		cardOrder[66]=172;
		labels[67]="Player067";
		cardOrder[67]=102;
		labels[68]="Player068";
		cardOrder[68]=76;
		labels[69]="Player069";
		cardOrder[69]=76;
		labels[70]="Player070";
		cardOrder[70]=193;
		labels[71]="Player071";
		cardOrder[71]=104;
		labels[72]="Player072";
		cardOrder[72]=38;
		labels[73]="Player073";
		cardOrder[73]=139;
		labels[74]="Player074";
		cardOrder[74]=168;
		labels[75]="Player075";
		cardOrder[75]=104;
		labels[76]="Player076";
		cardOrder[76]=104;
		labels[77]="Player077";
		cardOrder[77]=76;
		labels[78]="Player078";
		cardOrder[78]=200;
		labels[79]="Player079";
		cardOrder[79]=76;
		labels[80]="Player080";
		cardOrder[80]=76;
		labels[81]="Player081";
		cardOrder[81]=95;
		labels[82]="Player082";
		cardOrder[82]=173;
		labels[83]="Player083";
		cardOrder[83]=173;
		labels[84]="Player084";
		cardOrder[84]=207;
		labels[85]="Player085";
		cardOrder[85]=98;
		labels[86]="Player086";
		cardOrder[86]=205;
		labels[87]="Player087";
		cardOrder[87]=167;
		labels[88]="Player088";
		cardOrder[88]=192;
		labels[89]="Player089";
		cardOrder[89]=222;
		labels[90]="Player090";
		cardOrder[90]=222;
		labels[91]="Player091";
		cardOrder[91]=98;
		labels[92]="Player092";
		cardOrder[92]=222;
		labels[93]="Player093";
		cardOrder[93]=102;
				labels[94]="Player094";
		cardOrder[94]=165;
		labels[95]="Player095";
		cardOrder[95]=212;
		labels[96]="Player096";
		cardOrder[96]=222;
		labels[97]="Player097";
		cardOrder[97]=31;
		labels[98]="Player098";
		cardOrder[98]=125;
		labels[99]="Player099";
		cardOrder[99]=31;
		labels[100]="Player100";
		cardOrder[100]=193;
		labels[101]="Player101";
		cardOrder[101]=193;
		labels[102]="Player102";
		cardOrder[102]=193;
		labels[103]="Player103";
		cardOrder[103]=222;

	}

	public void buildTimeLabels() {
		if (textRenderer != null) {
			// Built only once, and only after textRenderer exists; until then each call does
			// nothing.
			if (timeDigits == null) {
				timeDigits = new String[60];
				// draw every label once off-screen so it is cached
				for (int i = 0; i < 60; i++) {
					// Zero-padded, so 7 becomes "07".
					if (i < 10) {timeDigits[i]="0"+ i; }
					else { timeDigits[i]= Integer.toString(i); }
					textRenderer.draw(0f, -500f, timeDigits[i], 0, 20);
				}
				// Also prerenders the unpadded numbers "0" to "99".
				for (int i = 0; i < 100; i++) {
					textRenderer.draw(-500f, -500f, Integer.toString(i), 0, 20);
				}

			}
		}
	}
	public void clearScoreRecord(int mIndex) {

		// A negative index is a no-op; any other must lie within gameStats.
		if(mIndex>-1)
		{
			GameActivity.saveGame.gameStats[mIndex].wins=0;
			GameActivity.saveGame.gameStats[mIndex].losses=0;
			GameActivity.saveGame.gameStats[mIndex].deals=0;
			GameActivity.saveGame.gameStats[mIndex].streak=0;
			GameActivity.saveGame.gameStats[mIndex].bestStreak=0;
			GameActivity.saveGame.gameStats[mIndex].unusedTimestamp=0;
			GameActivity.saveGame.gameStats[mIndex].moves=0;

			GameActivity.saveGame.gameStats[mIndex].totalMoves=0;
			GameActivity.saveGame.gameStats[mIndex].totalTime=0;
			GameActivity.saveGame.gameStats[mIndex].bestTime=0;
			GameActivity.saveGame.gameStats[mIndex].bestMoves=0;

			GameActivity.saveGame.gameStats[mIndex].totalScore=0;
			GameActivity.saveGame.gameStats[mIndex].unusedCounter=0;
		}

	}

}
