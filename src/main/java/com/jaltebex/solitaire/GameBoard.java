/*
 * Models the board as fixed Card slots: four 13-card foundations, seven 26-row tableau columns, a
 * 13-card hand, and a 52-slot stock and waste. Moves copy suit, value and flags from one slot to
 * another and then empty the source, either by clearAt or by setting suit and value to -1. Pile
 * codes 0 and 1 name the waste and 2..5 the foundations. drawFromStock walks stockIndex and
 * dealIndex through one pass of the stock and recycles the waste when the pass ends. The layout
 * methods fill anchors with screen positions for the current orientation, cardScale and
 * handedness, and the move methods read those anchors. Out-of-range indices are sent to the
 * analytics tracker as error events.
 */
package com.jaltebex.solitaire;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Slots are fixed Card objects that are never reallocated. A slot whose suit is -1 is empty, and
 * Card.clearAt produces that state.
 */
public class GameBoard {

    /**
     * These are position holders only. Index 0 is where non-instant draws start, 1 is the waste
     * fan, 2..5 are the foundations and 6..12 the tableau columns.
     */
    public final ParticleEmitter[] anchors = new ParticleEmitter[13];
    public final Card[][] foundations = new Card[4][13];
    public final Card[][] tableau = new Card[7][26];
    /**
     * Cards picked up together. layoutHand stops at the first empty slot, so the hand is filled
     * from index 0 up.
     */
    public final Card[] hand = new Card[13];
    /**
     * Set from the card placed out of hand[0].
     */
    public int lastCardValue;
    public final Card[] stock = new Card[52];
    /**
     * Cached stockCount. It stays fixed through one pass because a draw clears only the value,
     * while stockCount checks suit.
     */
    public int stockTotal;
    /**
     * dealIndex is the waste slot the next draw fills and stockIndex is the stock slot it reads;
     * the two move together.
     */
    public int dealIndex;
    public int stockIndex;
    public final Card[] waste = new Card[52];
    public final Card slidingCard = new Card();
    public int lastTarget;
    public boolean ready;
    public float dealClock;

    /**
     * Every slot is allocated once here. A new Card has suit 0, which counts as occupied, so the
     * reset methods must run before the counts mean anything.
     */
    public GameBoard() {
        for (int i = 0; i < 13; i++) {
            anchors[i] = new ParticleEmitter();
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
     * Counts from the bottom up to the first empty slot. The result is therefore both the pile
     * height and the next free index, and a full pile gives 13.
     */
    public int foundationCount(int foundation) {
        int ret = 0;
        for (int j = 0; j < 13 && foundations[foundation][j].suit > (-1); j++) {
            ret++;
        }
        return ret;
    }

    /**
     * Copies hand[0] into the foundation and then empties hand[0]. lastCardValue is read before
     * clearAt, because clearAt sets value to -1.
     */
    public int placeHandOnFoundation(int foundation, int slot, boolean instant) {
        foundations[foundation][slot].suit = hand[0].suit;
        foundations[foundation][slot].value = hand[0].value;
        foundations[foundation][slot].dealtToTableau = hand[0].dealtToTableau;
        foundations[foundation][slot].faceUp = true;

        // With instant the card jumps to its foundation anchor. Otherwise it keeps the hand
        // position and is locked, which stops updateShake from shaking it.
        if (instant) {
            foundations[foundation][slot].x = anchors[foundation + 2].x;
            foundations[foundation][slot].y = anchors[foundation + 2].y;
        } else {
            foundations[foundation][slot].x = hand[0].x;
            foundations[foundation][slot].y = hand[0].y;
            foundations[foundation][slot].locked = true;
        }
        lastCardValue = hand[0].value;
        hand[0].clearAt(0,0);
        return slot;
    }

    /**
     * Returns 2 after a draw that leaves cards in this pass and 3 after the last one. It returns 1
     * when the pass had already ended and the waste went back into the stock, and 0 when that
     * still leaves the stock empty.
     */
    public int drawFromStock(boolean instant) {
        int retVal = 1;

        waste[dealIndex].value = stock[stockIndex].value;
        waste[dealIndex].suit = stock[stockIndex].suit;

        stock[stockIndex].value = -1;

        if (!instant){
            waste[dealIndex].x = anchors[0].x;
            waste[dealIndex].y = anchors[0].y;
        } else {
            // fan out the last three waste cards
            for (int i =0;i<52;++i){
                // Fans the waste cards at indices dealIndex-2..dealIndex, 32*cardScale apart. With
                // cardScale 1, card dealIndex-2 sits 64 units from anchors[1].x, on the left when
                // right-handed.
                if (waste[i].suit > -1 && dealIndex >= i && dealIndex-2 <= i)
                    waste[i].x = anchors[1].x - 32.0f * (GameActivity.saveGame.rightHand?1:-1) * GameView.cardScale*(dealIndex-i);
            }
            // x was set in the loop above, where the new card has dealIndex-i of 0 and so sits on
            // anchors[1].x.
            waste[dealIndex].y = anchors[1].y;
        }
        stockTotal = stockCount();
        // Take 24 cards with stockIndex 23 before the call. 23<24 advances both indices to 24,
        // which equals the total and gives 3; the next call finds 24<24 false and recycles.
        if (stockIndex<stockTotal){
            ++dealIndex;
            ++stockIndex;
            retVal = 2;
            //out of cards
            if (stockIndex ==  stockTotal){
                retVal = 3;
            }
        } else {//recycle waste into stock
            // recycleWaste compacts the waste into the stock in index order, and only then does
            // resetWaste empty the waste.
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
     * Stacks the hand downward from y+offsetY, 46*cardScale apart and all at one x; with cardScale
     * 1, hand[2] sits 92 below hand[0].
     */
    public void layoutHand(float x, float y, float offsetX, float offsetY){
        for (int i=0;i<13;++i) {
            if (hand[i].suit >=0) {
                hand[i].x = x + offsetX;
                hand[i].y = i * 46 * GameView.cardScale + y + offsetY;
            } else break;
        }
    }

    public void clearTableauFlag(int column, int row){
        tableau[column][row].awaitingDeal = false;
    }

    public void pickUpFromTableau(int column,int row,int handIndex){

        // These checks only report; the copy below runs whatever they find.
        if (GameActivity.tracker!=null) {
            if (column < 0 || column > 6) {
                String label ="ColumnIdx : "+String.valueOf(column);
                GameActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("vSetHandCard(i,i,i)")
                        .setLabel(label)
                        .setValue(1)
                        .build());
            }

            if (row < 0 || row > 25) {
                String label ="Idx :"+String.valueOf(row);
                GameActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("vSetHandCard(i,i,i)")
                        .setLabel(label)
                        .setValue(1)
                        .build());
            }

            if (handIndex < 0 || handIndex > 12) {
                String label ="cnt :"+String.valueOf(handIndex);
                GameActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("vSetHandCard(i,i,i)")
                        .setLabel(label)
                        .setValue(1)
                        .build());
            }
        }

        hand[handIndex].suit = tableau[column][row].suit;
        hand[handIndex].value = tableau[column][row].value ;
        hand[handIndex].dealtToTableau = tableau[column][row].dealtToTableau;
        hand[handIndex].faceUp = true;
        hand[handIndex].x = tableau[column][row].x;
        hand[handIndex].y = tableau[column][row].y;
        // finishAnimation stops any flip on the emptied slot, and clearAt leaves that slot at the
        // card's old position instead of the origin.
        tableau[column][row].finishAnimation();
        tableau[column][row].clearAt(hand[handIndex].x,hand[handIndex].y);
    }

    public void placeHandOnTableau(int column,int row, int handIndex, boolean instant){

        int hiddenCount=0;

        tableau[column][row].suit = hand[handIndex].suit;
        tableau[column][row].value = hand[handIndex].value;
        tableau[column][row].dealtToTableau = hand[handIndex].dealtToTableau;
        tableau[column][row].faceUp = true;

        if (instant){
            // Counts occupied, face-down cards in this column. Each one lifts the target y by
            // 34.5*cardScale.
            for(int i=0;i<26;++i){
                if (tableau[column][i].suit>-1 && !tableau[column][i].faceUp) hiddenCount++;
            }
            tableau[column][row].x = anchors[column+6].x;
            // With cardScale 1, row 0 and no face-down cards: 46*(-6.5)+80 = -219, minus
            // columnOffset.
            tableau[column][row].y = 46.0f*(row-6.5f)*GameView.cardScale+80.0f*GameView.cardScale-GameView.columnOffset-34.5f*hiddenCount*GameView.cardScale;
        } else {
            tableau[column][row].x = hand[handIndex].x;
            tableau[column][row].y = hand[handIndex].y;
            tableau[column][row].locked = true;
        }
        // Only hand[0] sets lastCardValue, so a move of several cards records the value of
        // hand[0].
        if (handIndex==0) lastCardValue = hand[handIndex].value;
        hand[handIndex].clearAt(0,0);
    }

    /**
     * Copies stock[cardIndex] into a tableau slot and empties that stock slot. Each card gets a
     * deal delay of cardIndex*0.075, so card 10 waits 0.75.
     */
    public void dealToTableau(int column, int row,int cardIndex, boolean faceUp, boolean instant){

        tableau[column][row].suit = stock[cardIndex].suit;
        tableau[column][row].value = stock[cardIndex].value;
        tableau[column][row].dealDelay = cardIndex*0.075f;

        // Unless instant, the card is parked at (-400,-450) and marked awaitingDeal.
        if (!instant){
            tableau[column][row].x = -400.0f;
            tableau[column][row].y = -450.0f;
            tableau[column][row].awaitingDeal = true;
        } else {
            tableau[column][row].awaitingDeal = false;
            // Same x as anchors[column+6]. With cardScale 1, column 0 gives 102*(-3.5)+43.5+5 =
            // -308.5 and column 6 gives 303.5.
            tableau[column][row].x = 102.0f*(column-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f;
            if (!faceUp){
                // Face-down rows are spaced a quarter of the face-up step, 11.5*cardScale, and
                // shifted by GameView.offsetY.
                tableau[column][row].y = 46.0f*(row-6.5f)/4.0f*GameView.cardScale+80.0f*GameView.cardScale-GameView.offsetY;
            } else {
                // Here the 34.5*cardScale lift is multiplied by the column index, while
                // placeHandOnTableau applies it once per face-down card.
                tableau[column][row].y = 46.0f*(row-6.5f)*GameView.cardScale+80.0f*GameView.cardScale-GameView.columnOffset-34.5f*column*GameView.cardScale;
            }
        }

        tableau[column][row].dealtToTableau  = true;
        tableau[column][row].faceUp = faceUp;
        // Unlike drawFromStock, both suit and value are cleared, so stockCount no longer counts
        // this slot.
        stock[cardIndex].suit = -1;
        stock[cardIndex].value = -1;
    }

    /**
     * pile 0 or 1 returns the card to waste[wasteIndex]. pile 2..5 returns it to the top of
     * foundation pile-2.
     */
    public void returnHandToPile(int pile,int wasteIndex, boolean dragged,boolean noShake){

        if (GameActivity.tracker!=null) {
            if (pile < 0 || pile > 5) {
                String label = String.valueOf(pile);
                GameActivity.tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Error")
                        .setAction("vSetHandReturnFrontCard(i,i,b,b)")
                        .setLabel(label)
                        .setValue(1)
                        .build());
            }
        }

        // Any pile below 2, negative ones included, goes to the waste.
        if (pile<2){
            waste[wasteIndex].suit = hand[0].suit;
            waste[wasteIndex].value = hand[0].value;
            waste[wasteIndex].dealtToTableau = hand[0].dealtToTableau;
            waste[wasteIndex].faceUp = hand[0].faceUp;
            waste[wasteIndex].x = hand[0].x;
            waste[wasteIndex].y = hand[0].y;
            // locked stops updateShake, so a shake started here moves the card only once the lock
            // is cleared.
            waste[wasteIndex].locked = true;
            if (!noShake) waste[wasteIndex].startShake();
        } else { // goes back to foundation
            // foundationCount gives the next free slot above the pile.
            int slot= foundationCount(pile-2);
            foundations[pile-2][slot].suit = hand[0].suit;
            foundations[pile-2][slot].value = hand[0].value;
            foundations[pile-2][slot].dealtToTableau = hand[0].dealtToTableau;
            foundations[pile-2][slot].faceUp = hand[0].faceUp;
            foundations[pile-2][slot].x = hand[0].x;
            foundations[pile-2][slot].y = hand[0].y;
            foundations[pile-2][slot].locked = true;
            if (!noShake) foundations[pile-2][slot].startShake();
        }
        hand[0].clearAt(0,0);
    }

    /**
     * Only the first 24 stock slots are counted, and only by suit.
     */
    public int stockCount(){
        int ret=0;
        for (int i=0;i<24;++i) if (stock[i].suit>-1) ret++;
        return ret;
    }

    /**
     * Counts occupied rows anywhere in the column, not only a run from row 0.
     */
    public int tableauCount(int column){
        int ret=0;
        for (int i=0;i<26;++i) if (tableau[column][i].suit>-1) ret++;
        return ret;
    }

    public void pickUpFromPile(int pile,int index){

        // Any pile below 2 reads from the waste. A pile above 5 leaves the hand unchanged.
        if (pile < 2) {
            if (GameActivity.tracker != null) {
                if (index < 0) {
                    String label = "InnerIdx-1 : " + String.valueOf(index);
                    GameActivity.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Error")
                            .setAction("vSetHandCard(i,i)-1")
                            .setLabel(label)
                            .setValue(1)
                            .build());
                }
            }
            hand[0].suit = waste[index].suit;
            hand[0].value = waste[index].value;
            hand[0].dealtToTableau = waste[index].dealtToTableau;
            hand[0].faceUp = waste[index].faceUp;
            hand[0].x = waste[index].x;
            hand[0].y = waste[index].y;
            // Only suit and value are cleared, so the emptied slot keeps its x, y and faceUp.
            waste[index].suit = -1;
            waste[index].value = -1;
        } else if (pile>1 && pile<6) {
            if (GameActivity.tracker != null) {
                if (index < 0) {
                    String label = "InnerIdx-2 : " + String.valueOf(index);
                    GameActivity.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Error")
                            .setAction("vSetHandCard(i,i)-2")
                            .setLabel(label)
                            .setValue(1)
                            .build());
                }
            }
            hand[0].suit = foundations[pile-2][index].suit;
            hand[0].value = foundations[pile-2][index].value;
            hand[0].dealtToTableau = foundations[pile-2][index].dealtToTableau;
            hand[0].faceUp = foundations[pile-2][index].faceUp;
            hand[0].x = foundations[pile-2][index].x;
            hand[0].y = foundations[pile-2][index].y;
            foundations[pile-2][index].suit = -1;
            foundations[pile-2][index].value = -1;
        }
    }

    /**
     * Counts occupied slots anywhere in the hand.
     */
    public int handCount(){
        int ret=0;
        for (int i=0;i<13;++i) if (hand[i].suit>-1) ret++;
        return ret;
    }

    /**
     * Same count as the loop in placeHandOnTableau: occupied slots that are face down.
     */
    public int hiddenTableauCount(int column){
        int hiddenCount=0;
        for (int i=0;i<26;++i) if (tableau[column][i].suit>-1 && !tableau[column][i].faceUp) hiddenCount++;
        return hiddenCount;
    }

    /**
     * Empties every foundation slot and parks it at the current position of anchors[0].
     */
    public void resetFoundations(){
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                foundations[i][j].clearAt(anchors[0].x, anchors[0].y);
            }
        }
    }

    public void resetTableau(){
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 26; j++) {
                tableau[i][j].clearAt(anchors[0].x,anchors[0].y);
            }
        }
    }

    public void resetStock(){
        for (int i = 0; i < 52; i++) {
            stock[i].clearAt(anchors[0].x, anchors[0].y);
        }
    }

    /**
     * Copies each waste card that has both a suit and a value into stock slots from 0 up, keeping
     * the waste order. With 20 such cards, stock 0..19 are filled.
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
            waste[i].clearAt(anchors[0].x, anchors[0].y);
        }
    }

    public void resetHand(){
        for (int i = 0; i < 13; i++) {
            hand[i].clearAt(0,0);
        }
    }

    public void layoutPortrait(){
        // With cardScale 1, baseY is -337+62.5 = -274.5, and the stock, waste and foundation
        // anchors share it.
        float baseY = -337.0f + (125.0f*GameView.cardScale)/2.0f;
        // The rightHand sign mirrors these x values. With cardScale 1, anchor 0 is at ±303.5 and
        // anchor 1 at ±201.5.
        anchors[0].x = (GameActivity.saveGame.rightHand?1:-1)*(255.0f*GameView.cardScale+43.5f*GameView.cardScale+5.0f);
        anchors[0].y = baseY;
        anchors[1].x = (GameActivity.saveGame.rightHand?1:-1)*(153.0f*GameView.cardScale+43.5f*GameView.cardScale+5.0f);
        anchors[1].y = baseY;

        for (int i = 0; i < 4; i++) {
            // Foundation i is mirrored like the anchors above; with cardScale 1 its x runs from
            // -308.5 for i 0 to -1.5 for i 3. Every slot of the pile is moved there too.
            anchors[i+2].x = (GameActivity.saveGame.rightHand?1:-1)*(102.0f*(i-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f);
            anchors[i+2].y = baseY;
            for (int j=0;j<13;++j) {
                foundations[i][j].x = (GameActivity.saveGame.rightHand?1:-1)*(102.0f*(i-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f);
                foundations[i][j].y = baseY;
            }
        }

        for (int i = 0; i < 7; i++) {
            // Tableau anchors are not mirrored. With cardScale 1 their y is -322+125+62.5 =
            // -134.5.
            anchors[i+6].x = 102.0f*(i-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f;
            anchors[i+6].y = -322.0f + 125.0f*GameView.cardScale + (125.0f*GameView.cardScale)/2.0f;
        }

        for (int i=0;i<52;++i){
            // Puts cards at indices dealIndex-4..dealIndex at their fan position beside pile 1, the
            // position that update() in GameLogic eases them to.
            if (waste[i].suit > -1 && dealIndex >= i && dealIndex-4 <= i) {
                // dealIndex already points past the newest card, so i+1 here matches the
                // dealIndex-i used in drawFromStock, and the card at dealIndex-1 gets offset 0.
                waste[i].x = anchors[1].x - (GameActivity.saveGame.rightHand?1:-1)*32.0f * GameView.cardScale * (dealIndex-(i+1));
                waste[i].y = anchors[1].y;
            }
        }
    }

    public void layoutLandscape(){
        // With cardScale 1 and rightHand set, middleAlign is 43.5-385 = -341.5. The foundations
        // then sit at x -341.5 and the stock and waste anchors at +341.5.
        float middleAlign = (87.0f*GameView.cardScale/2.0f+-385.0f)*(GameActivity.saveGame.rightHand?1:-1);
        anchors[0].x = -middleAlign;
        anchors[0].y =  -145.0f*GameView.cardScale + 6.0f;
        anchors[1].x = -middleAlign;
        anchors[1].y =  -290.0f*GameView.cardScale + 6.0f;

        for (int i = 0; i < 4; i++) {
            anchors[i+2].x = middleAlign;
            // With cardScale 1, foundation i sits at y (i-2)*145+6, from -284 for i 0 to 151 for i
            // 3.
            anchors[i+2].y =  (i-2) * 145 * GameView.cardScale + 6.0f;
            for (int j=0;j<13;++j) {
                foundations[i][j].x = middleAlign;
                foundations[i][j].y = (i-2) * 145 * GameView.cardScale + 6.0f;
            }
        }

        for (int i = 0; i < 7; i++) {
            anchors[i+6].x = 102.0f*(i-3.5f)*GameView.cardScale+43.5f*GameView.cardScale+5.0f;
            // Unlike portrait, this y uses screenScale.
            anchors[i+6].y = -320.0f*GameView.screenScale + 15.0f + (125.0f*GameView.cardScale)/2.0f;
        }

        for (int i=0;i<52;++i){
            // Same waste fan as in layoutPortrait, placed around the new anchor 1.
            if (waste[i].suit > -1 && dealIndex >= i && dealIndex-4 <= i) {
                waste[i].x = anchors[1].x - (GameActivity.saveGame.rightHand?1:-1)*32.0f * GameView.cardScale * (dealIndex-(i+1));
                waste[i].y = anchors[1].y;
            }
        }
    }
}
