package com.jaltebex.solitaire;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Slots are fixed Card objects that are never reallocated. A slot whose suit is -1 is empty, and
 * Card.setPosition produces that state.
 */
public class GameBoard {

    /**
     * Anchor points. Index 0 is the stock, 1 is the waste, 2..5 are the foundations (pile index +
     * 2) and 6..12 are the tableau columns (column + 6).
     */
    public final ParticleEmitter[] columns = new ParticleEmitter[13];
    public final Card[][] foundations = new Card[4][13];
    public final Card[][] tableau = new Card[7][26];
    public final Card[] hand = new Card[13];
    public int lastCardValue;
    public final Card[] stock = new Card[52];
    public int stockTotal;
    public int dealIndex;
    public int stockIndex;
    public final Card[] waste = new Card[52];
    public final Card heldCard = new Card();
    public int selectedIndex;
    public boolean ready;
    public float scale;

    public GameBoard() {
        for (int i = 0; i < 13; i++) {
            columns[i] = new ParticleEmitter();
            hand[i] = new Card();
        }

        for (int i = 0; i < 52; i++) {
            stock[i] = new Card();
            waste[i] = new Card();
        }

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                foundations[i][j] = new Card();
            }
        }

        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 26; j++) {
                tableau[i][j] = new Card();
            }
        }
    }

    /**
     * Counts from slot 0 up to the first empty slot, so the result is also the index of the next
     * free foundation slot. Slots must therefore be filled contiguously.
     */
    public int foundationCount(int playerIdx) {
        int ret = 0;
        for (int j = 0; j < 13 && foundations[playerIdx][j].suit > (-1); j++) {
            ret++;
        }
        return ret;
    }

    /**
     * Copies hand[0] into the foundation and then empties hand[0]. lastCardValue is read before
     * setPosition, because setPosition sets value to -1.
     */
    public int placeHandOnFoundation(int playerIdx, int foundIdx, boolean showMove) {
        foundations[playerIdx][foundIdx].suit = hand[0].suit;
        foundations[playerIdx][foundIdx].value = hand[0].value;
        foundations[playerIdx][foundIdx].faceUp = hand[0].faceUp;
        foundations[playerIdx][foundIdx].placed = true;

        // With showMove the card jumps to its foundation anchor. Otherwise it keeps the hand
        // position and is locked, which stops updateFlip from shaking it.
        if (showMove) {
            foundations[playerIdx][foundIdx].x = columns[playerIdx + 2].x;
            foundations[playerIdx][foundIdx].y = columns[playerIdx + 2].y;
        } else {
            foundations[playerIdx][foundIdx].x = hand[0].x;
            foundations[playerIdx][foundIdx].y = hand[0].y;
            foundations[playerIdx][foundIdx].locked = true;
        }
        lastCardValue = hand[0].value;
        hand[0].setPosition(0,0);
        return foundIdx;
    }

    /**
     * Returns 2 after a normal draw and 3 when that draw used the last stock card. Returns 1 when
     * the waste was recycled into the stock, and 0 if the stock is still empty after recycling.
     */
    public int drawFromStock(boolean t) {
        int retVal = 1;

        waste[dealIndex].value = stock[stockIndex].value;
        waste[dealIndex].suit = stock[stockIndex].suit;

        // Only value is cleared and suit is kept, so stockCount still counts this slot. That keeps
        // stockTotal at the full stock size while stockIndex walks through it.
        stock[stockIndex].value = -1;

        if (!t){
            waste[dealIndex].x = columns[0].x;
            waste[dealIndex].y = columns[0].y;
        } else {
            // fan out the last three waste cards
            for (int t2 =0;t2<52;++t2){
                // Fans the waste cards at indices dealIndex-2..dealIndex, 32*cardScale apart. With
                // cardScale 1, card dealIndex-2 sits 64 units from columns[1].x, on the left when
                // right-handed.
                if (waste[t2].suit > -1 && dealIndex >= t2 && dealIndex-2 <= t2)
                    waste[t2].x = columns[1].x - 32.0f * (GameActivity.saveGame.rightHand?1:-1) * GameView.cardScale*(float)(dealIndex-t2);
            }
            waste[dealIndex].y = columns[1].y;
        }
        stockTotal = stockCount();
        if (stockIndex<stockTotal){
            ++dealIndex;
            ++stockIndex;
            retVal = 2;
            //out of cards
            if (stockIndex ==  stockTotal){
                retVal = 3;
            }
        } else {//recycle waste into stock
            // Must run before resetWaste, which sets every waste suit to -1. In the reverse order
            // no cards would be left to copy.
            recycleWaste();
            resetWaste();
            dealIndex =0;
            stockIndex=0;
            stockTotal = stockCount();
            if (stockTotal < 1){
                retVal = 0;
            }
        }
        return retVal;
    }

    public void resetDeal(){
        dealIndex =0;
        stockIndex=0;
        stockTotal = stockCount();
    }

    /**
     * Stacks hand cards 46*cardScale apart and stops at the first empty slot, so the hand must be
     * filled from index 0 without gaps.
     */
    public void layoutHand(float column2_x, float column2_y, float x, float y){
        for (int i=0;i<13;++i) {
            if (hand[i].suit >=0) {
                hand[i].x = column2_x + x;
                hand[i].y = i * 46 * GameView.cardScale + column2_y + y;
            } else break;
        }
    }

    public void clearTableauFlag(int ilc, int idx){
        tableau[ilc][idx].highlighted = false;
    }

    public void pickUpFromTableau(int ilc,int idx,int cnt){

        // These checks only report an index outside 0..6, 0..25 or 0..12. They do not return, so
        // the array access below still throws ArrayIndexOutOfBoundsException.
        if (GameActivity.tracker!=null) {
            if (ilc < 0 || ilc > 6) {
                String label ="ColumnIdx : "+String.valueOf(ilc);
                GameActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("vSetHandCard(i,i,i)")
                        .setLabel(label)
                        .setValue(1)
                        .build());
            }

            if (idx < 0 || idx > 25) {
                String label ="Idx :"+String.valueOf(idx);
                GameActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("vSetHandCard(i,i,i)")
                        .setLabel(label)
                        .setValue(1)
                        .build());
            }

            if (cnt < 0 || cnt > 12) {
                String label ="cnt :"+String.valueOf(cnt);
                GameActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("vSetHandCard(i,i,i)")
                        .setLabel(label)
                        .setValue(1)
                        .build());
            }
        }

        hand[cnt].suit = tableau[ilc][idx].suit;
        hand[cnt].value = tableau[ilc][idx].value ;
        hand[cnt].faceUp = tableau[ilc][idx].faceUp;
        hand[cnt].placed = true;
        hand[cnt].x = tableau[ilc][idx].x;
        hand[cnt].y = tableau[ilc][idx].y;
        // Ends any running pop animation, then empties the source slot while leaving it at the
        // card's coordinates.
        tableau[ilc][idx].finishAnimation();
        tableau[ilc][idx].setPosition(hand[cnt].x,hand[cnt].y);
    }

    public void placeHandOnTableau(int ilc,int idx, int cnt, boolean placeCardAnimate){

        int hiddenCount=0;

        tableau[ilc][idx].suit = hand[cnt].suit;
        tableau[ilc][idx].value = hand[cnt].value;
        tableau[ilc][idx].faceUp = hand[cnt].faceUp;
        tableau[ilc][idx].placed = true;

        if (placeCardAnimate){
            // Counts occupied, unplaced cards in this column. Each one lifts the target y by
            // 34.5*cardScale.
            for(int i=0;i<26;++i){
                if (tableau[ilc][i].suit>-1 && !tableau[ilc][i].placed) hiddenCount++;
            }
            tableau[ilc][idx].x = columns[ilc+6].x;
            // With cardScale 1, idx 0 and no unplaced cards: 46*(-6.5)+80 = -219, minus
            // columnOffset.
            tableau[ilc][idx].y = 46.0f*((float)idx-6.5f)*GameView.cardScale+80.0f*GameView.cardScale-GameView.columnOffset-34.5f*(float)hiddenCount*GameView.cardScale;
        } else {
            tableau[ilc][idx].x = hand[cnt].x;
            tableau[ilc][idx].y = hand[cnt].y;
            tableau[ilc][idx].locked = true;
        }
        // Only the first card of a multi-card move sets lastCardValue.
        if (cnt==0) lastCardValue = hand[cnt].value;
        hand[cnt].setPosition(0,0);
    }

    public void dealToTableau(int ilc, int idx,int cardIdx, boolean placeCardAnimate, boolean showAnimation){

        tableau[ilc][idx].suit = stock[cardIdx].suit;
        tableau[ilc][idx].value = stock[cardIdx].value;
        // Staggers the deal by 0.075 per stock index; for example, card 10 gets 0.75.
        tableau[ilc][idx].unlock = cardIdx*0.075f;

        // Without animation the card is parked at (-400,-450) and highlighted.
        if (!showAnimation){
            tableau[ilc][idx].x = -400.0f;
            tableau[ilc][idx].y = -450.0f;
            tableau[ilc][idx].highlighted = true;
        } else {
            tableau[ilc][idx].highlighted = false;
            // Columns are 102*cardScale apart. With cardScale 1, column 0 is at -357+43.5+5 =
            // -308.5.
            tableau[ilc][idx].x = 102.0f*((float)ilc-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f;
            if (!placeCardAnimate){
                // Quarter spacing: 11.5*cardScale per card instead of 46.
                tableau[ilc][idx].y = 46.0f*((float)idx-6.5f)/4.0f*GameView.cardScale+80.0f*GameView.cardScale-GameView.offsetY;
            } else {
                tableau[ilc][idx].y = 46.0f*((float)idx-6.5f)*GameView.cardScale+80.0f*GameView.cardScale-GameView.columnOffset-34.5f*(float)ilc*GameView.cardScale;
            }
        }

        tableau[ilc][idx].faceUp  = true;
        tableau[ilc][idx].placed = placeCardAnimate;
        // Clearing suit as well removes the slot from stockCount.
        stock[cardIdx].suit = -1;
        stock[cardIdx].value = -1;
    }

    /**
     * pIdx 0 or 1 returns the card to waste[cnt]. pIdx 2..5 returns it to the top of foundation
     * pIdx-2.
     */
    public void returnHandToPile(int pIdx,int cnt, boolean placeFront,boolean noFlip){

        if (GameActivity.tracker!=null) {
            if (pIdx < 0 || pIdx > 5) {
                String label = String.valueOf(pIdx);
                GameActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("vSetHandReturnFrontCard(i,i,b,b)")
                        .setLabel(label)
                        .setValue(1)
                        .build());
            }
        }

        if (pIdx<2){
            waste[cnt].suit = hand[0].suit;
            waste[cnt].value = hand[0].value;
            waste[cnt].faceUp = hand[0].faceUp;
            waste[cnt].placed = hand[0].placed;
            waste[cnt].x = hand[0].x;
            waste[cnt].y = hand[0].y;
            waste[cnt].locked = true;
            if (!noFlip) waste[cnt].startFlip();
        } else { // goes back to foundation
            // foundationCount gives the next free slot above the contiguous pile.
            int fIdx= foundationCount(pIdx-2);
            foundations[pIdx-2][fIdx].suit = hand[0].suit;
            foundations[pIdx-2][fIdx].value = hand[0].value;
            foundations[pIdx-2][fIdx].faceUp = hand[0].faceUp;
            foundations[pIdx-2][fIdx].placed = hand[0].placed;
            foundations[pIdx-2][fIdx].x = hand[0].x;
            foundations[pIdx-2][fIdx].y = hand[0].y;
            foundations[pIdx-2][fIdx].locked = true;
            if (!noFlip) foundations[pIdx-2][fIdx].startFlip();
        }
        hand[0].setPosition(0,0);
    }

    /**
     * Only slots 0..23 are counted, however many stock slots exist.
     */
    public int stockCount(){
        int ret=0;
        for (int i=0;i<24;++i) if (stock[i].suit>-1) ret++;
        return ret;
    }

    public int tableauCount(int idx){
        int ret=0;
        for (int i=0;i<26;++i) if (tableau[idx][i].suit>-1) ret++;
        return ret;
    }

    public void pickUpFromPile(int pIdx,int cnt){

        // Any pIdx below 2 reads from the waste. A pIdx above 5 leaves the hand unchanged.
        if (pIdx < 2) {
            if (GameActivity.tracker != null) {
                if (cnt < 0) {
                    String label = "InnerIdx-1 : " + String.valueOf(cnt);
                    GameActivity.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Error")
                            .setAction("vSetHandCard(i,i)-1")
                            .setLabel(label)
                            .setValue(1)
                            .build());
                }
            }
            hand[0].suit = waste[cnt].suit;
            hand[0].value = waste[cnt].value;
            hand[0].faceUp = waste[cnt].faceUp;
            hand[0].placed = waste[cnt].placed;
            hand[0].x = waste[cnt].x;
            hand[0].y = waste[cnt].y;
            // Clears suit and value only; the slot keeps its coordinates.
            waste[cnt].suit = -1;
            waste[cnt].value = -1;
        } else if (pIdx>1 && pIdx<6) {
            if (GameActivity.tracker != null) {
                if (cnt < 0) {
                    String label = "InnerIdx-2 : " + String.valueOf(cnt);
                    GameActivity.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Error")
                            .setAction("vSetHandCard(i,i)-2")
                            .setLabel(label)
                            .setValue(1)
                            .build());
                }
            }
            hand[0].suit = foundations[pIdx-2][cnt].suit;
            hand[0].value = foundations[pIdx-2][cnt].value;
            hand[0].faceUp = foundations[pIdx-2][cnt].faceUp;
            hand[0].placed = foundations[pIdx-2][cnt].placed;
            hand[0].x = foundations[pIdx-2][cnt].x;
            hand[0].y = foundations[pIdx-2][cnt].y;
            foundations[pIdx-2][cnt].suit = -1;
            foundations[pIdx-2][cnt].value = -1;
        }
    }

    public int handCount(){
        int ret=0;
        for (int i=0;i<13;++i) if (hand[i].suit>-1) ret++;
        return ret;
    }

    public int hiddenTableauCount(int index){
        int hiddenCount=0;
        for (int i=0;i<26;++i) if (tableau[index][i].suit>-1 && !tableau[index][i].placed) hiddenCount++;
        return hiddenCount;
    }

    public void resetFoundations(){
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                foundations[i][j].setPosition(columns[0].x, columns[0].y);
            }
        }
    }

    public void resetTableau(){
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 26; j++) {
                tableau[i][j].setPosition(columns[0].x,columns[0].y);
            }
        }
    }

    public void resetStock(){
        for (int i = 0; i < 52; i++) {
            stock[i].setPosition(columns[0].x, columns[0].y);
        }
    }

    /**
     * Compacts the waste into the front of the stock, keeping waste order. Only suit and value are
     * copied; the other flags stay as resetStock cleared them.
     */
    public void recycleWaste() {
        int count = 0;
        resetStock();
        for (int i = 0; i < 52; i++) {
            if (waste[i].suit > -1 && waste[i].value > -1) {
                stock[count].suit = waste[i].suit;
                stock[count++].value = waste[i].value;
            }
        }
    }

    public void resetWaste(){
        for (int i = 0; i < 52; i++) {
            waste[i].setPosition(columns[0].x, columns[0].y);
        }
    }

    public void resetHand(){
        for (int i = 0; i < 13; i++) {
            hand[i].setPosition(0,0);
        }
    }

    public void layoutMirrored(){
        // With cardScale 1: -337 + 62.5 = -274.5.
        float baseY = -337.0f + (125.0f*GameView.cardScale)/2.0f;
        columns[0].x = (GameActivity.saveGame.rightHand?1:-1)*(255.0f*GameView.cardScale+43.5f*GameView.cardScale+5.0f);
        columns[0].y = baseY;
        columns[1].x = (GameActivity.saveGame.rightHand?1:-1)*(153.0f*GameView.cardScale+43.5f*GameView.cardScale+5.0f);
        columns[1].y = baseY;

        for (int i = 0; i < 4; i++) {
            columns[i+2].x = (GameActivity.saveGame.rightHand?1:-1)*(102.0f*((float)i-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f);
            columns[i+2].y = baseY;
            for (int j=0;j<13;++j) {
                foundations[i][j].x = (GameActivity.saveGame.rightHand?1:-1)*(102.0f*((float)i-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f);
                foundations[i][j].y = baseY;
            }
        }

        for (int i = 0; i < 7; i++) {
            columns[i+6].x = 102.0f*((float)i-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f;
            columns[i+6].y = -322.0f + 125.0f*GameView.cardScale + (125.0f*GameView.cardScale)/2.0f;
        }

        for (int i=0;i<52;++i){
            // Puts cards at indices dealIndex-4..dealIndex at their fan position beside pile 1, the
            // position that update() in GameLogic eases them to.
            if (waste[i].suit > -1 && dealIndex >= i && dealIndex-4 <= i) {
                waste[i].x = columns[1].x - (GameActivity.saveGame.rightHand?1:-1)*32.0f * GameView.cardScale * (float)(dealIndex-(i+1));
                waste[i].y = columns[1].y;
            }
        }
    }

    public void layoutDefault(){
        // With cardScale 1 and right-handed play this is 43.5-385 = -341.5. Foundations go to that
        // side and stock/waste to the mirrored side.
        float middleAlign = (87.0f*GameView.cardScale/2.0f+-385.0f)*(GameActivity.saveGame.rightHand?1:-1);
        columns[0].x = -middleAlign;
        columns[0].y =  -145.0f*GameView.cardScale + 6.0f;
        columns[1].x = -middleAlign;
        columns[1].y =  -290.0f*GameView.cardScale + 6.0f;

        for (int i = 0; i < 4; i++) {
            columns[i+2].x = middleAlign;
            // Foundations stack vertically 145*cardScale apart. Pile 0 is at -290*cardScale+6.
            columns[i+2].y =  (i-2) * 145 * GameView.cardScale + 6.0f;
            for (int j=0;j<13;++j) {
                foundations[i][j].x = middleAlign;
                foundations[i][j].y = (i-2) * 145 * GameView.cardScale + 6.0f;
            }
        }

        for (int i = 0; i < 7; i++) {
            columns[i+6].x = 102.0f*((float)i-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f;
            // Uses screenScale, not cardScale, for the column row height.
            columns[i+6].y = -320.0f*GameView.screenScale + 15.0f + (125.0f*GameView.cardScale)/2.0f;
        }

        for (int i=0;i<52;++i){
            if (waste[i].suit > -1 && dealIndex >= i && dealIndex-4 <= i) {
                waste[i].x = columns[1].x - (GameActivity.saveGame.rightHand?1:-1)*32.0f * GameView.cardScale * (float)(dealIndex-(i+1));
                waste[i].y = columns[1].y;
            }
        }
    }
}
