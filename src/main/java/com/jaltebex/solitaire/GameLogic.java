/*
 * Runs one solitaire game. It turns press, move and release events into card selection, dragging
 * and drops, scores each drop, records undo history, deals seeded shuffles and eases every card
 * toward its layout position each frame. A press (onTouch action 0) fills the hand through
 * selectCard and stores where the cards came from in sourcePile and sourceRow. A release (action
 * 2) finds a target, moves the hand through moveToFoundation, moveStackToColumn or
 * releaseSelection, then scores the drop and completes the history slot through saveUndoState.
 * While the public undoing flag is set, the board still changes but most sounds, history writes
 * and tallies are skipped. update(time) is the per-frame step that runs the deal, the
 * auto-complete timers started by startAnimation and all card slides.
 */
package com.jaltebex.solitaire;

import com.jaltebex.save.SaveData;
import java.util.Random;

/**
 * Pile codes used throughout are 0 for the stock, 1 for the waste, 2 to 5 for foundations 0 to 3
 * and 6 to 12 for tableau columns 0 to 6, so subtracting 2 or 6 turns a code into an array index.
 * Foundation and pile anchors are indexed by the same codes.
 */
public class GameLogic {
    /**
     * It is static, so every instance shares it. newGame, startSeededGame and startTutorialPage
     * reseed it before shuffling, so shuffleDeck's draws repeat for a repeated seed.
     */
    public static final Random random = new Random();

    /**
     * Target and position searches return this for "none", and callers test results with >
     * BAD_POSITION, so any negative result counts as no target.
     */
    static final int BAD_POSITION = -1;

    /**
     * Offset from originX/originY to where the lifted hand is drawn. setDragOffset or
     * setDragOffsetFromPile set it at pick-up, and it is passed to board.layoutHand on press and
     * move.
     */
    public float offsetX;
    public float offsetY;
    /**
     * System.nanoTime of the last success chime. playSuccessChime restarts the chime sequence when
     * 10 seconds or more have passed since it.
     */
    public long lastChimeTime;
    /**
     * Seconds since the last harp sound during auto-complete. tickTimers plays the sound again
     * once this passes 2.7.
     */
    public float harpTimer;
    /**
     * Flips on each sounded stock draw, so sounded draws alternate between pickupSound and
     * drawSound.
     */
    public boolean alternateSound;
    /**
     * Times board.drawFromStock returned 3 in this game. At scoringMode above 0, drawFromStock
     * stops drawing once this reaches 1 for one-card draws or 3 for three-card draws.
     */
    public int stockPasses = 0;

    public final Score playerScore = new Score();
    /**
     * Only timed matches use it here: newGame resets it, and update() and the layout methods move
     * its badge.
     */
    public final Score opponentScore = new Score();
    public final PanelLayout toolbar = new PanelLayout(false);
    public final PanelLayout headerBar = new PanelLayout(true);
    public final GameBoard board = new GameBoard();

    /**
     * Seed of the current deal. newGame also copies it into undoHistory.seed, and a newGame while
     * undoing reuses it instead of the argument.
     */
    public int seed;
    /**
     * Row and pile code of the cards picked up on the last press, or -1 when nothing is held. A
     * press is ignored while sourcePile is 0 or more.
     */
    public int sourceRow;
    public int sourcePile;
    /**
     * Pile code the hand was dropped on. It is read on release only when dragged is true, and
     * reset to -1 afterwards.
     */
    public int dropPile;
    /**
     * Index into successSounds, rising by one per chime up to 9.
     */
    public int chimeIndex;
    public int moveCount;
    /**
     * Next undo history slot. newGame sets it to 0 when it deals and to -1 when it does not.
     * recordPosition writes into this slot on each press, so it must be 0 or more before play.
     * saveUndoState advances it after a scored drop or a draw.
     */
    public int historyIndex = -1;
    public float originX;
    public float originY;
    public MoveHistory undoHistory = new MoveHistory();
    /**
     * 0 in timed matches, otherwise the saved gameMode. At 0 or below, drops use the 10/15 point
     * table. Above 0, foundation drops give 5, tableau gains 0 and foundation returns -5. newGame
     * also uses it to pick the starting score.
     */
    public int scoringMode;
    public int undoCount;
    public int dealType;
    /**
     * Set from outside while history is replayed. The board still changes, but sounds, history
     * writes, move counts in onTouch and the success tallies of onTouch are left out.
     */
    public boolean undoing;
    public boolean solved;
    /**
     * Set on press by drawFromStock when the stock gave a positive state. The next release
     * consumes it and records the draw.
     */
    public boolean pendingDraw;
    /**
     * True when the release is an explicit drop on dropPile. False makes the release pick its own
     * target through findAnyTarget. It is cleared at every release.
     */
    public boolean dragged = false;
    /**
     * hand[0].dealtToTableau at pick-up. At scoringMode 0 it chooses 15 instead of 10 for
     * foundation scores and penalties.
     */
    public boolean heldDealtCard;
    /**
     * Set at game start in timed matches and on any press.
     */
    public boolean clockRunning;
    /**
     * Foundation that tryMoveToFoundation tries next, cycling 0, 1, 2, 3, 0.
     */
    public int foundationIndex;
    /**
     * Seconds since the last successful auto move. tickTimers tries a move once this passes 0.15.
     */
    public float autoMoveTimer;
    /**
     * True while auto-complete runs. startAnimation sets it; it is cleared when
     * tryMoveToFoundation finds the game won or a game starts.
     */
    public boolean animating;
    /**
     * True while update() slides board.slidingCard toward pile 0. startSlide sets it.
     */
    public boolean sliding;
    public boolean autoCompleteAsked;
    /**
     * attempts and successes are kept by updateScore, which turns them into percentText as a
     * whole-number percent of successes over attempts.
     */
    public int attempts;
    public int successes;
    public String moveCountText;
    public String percentText;
    /**
     * Timed matches force drawThree false and scoringMode 0, reset both scores with 300.0, count
     * time down in advanceClock and animate the badge rows in update().
     */
    public boolean timedMatch;
    public int timeLimit;
    /**
     * Chooses one-card or three-card draws in drawFromStock. It is forced false in timed matches.
     */
    public boolean drawThree;
    /**
     * Shared by countMove and updateScore, and each clears it before use.
     */
    StringBuffer textBuffer = new StringBuffer("");

    /**
     * Returns 1 when a release moved cards to a target and 0 otherwise. Press and move events
     * always return 0. On press, touchX and touchY carry a pile code and a row; on move they are
     * the touch position.
     */
    public int onTouch(float touchX, float touchY, int action) {
      int returnCode = 0;

      switch (action) {
        case 0:
          // The clock starts on any press, before the held-selection check.
          clockRunning = true;
          if (sourcePile > BAD_POSITION) break;

          // Pile code 0 is the stock, so a press there draws instead of selecting. A negative code
          // selects nothing.
          if (touchX == 0) {
            drawFromStock();
          } else if (touchX > 0) {
            selectCard((int) touchX, (int) touchY);
            // Places the hand at originX/originY shifted by the offsets selectCard just computed.
            board.layoutHand(originX, originY, offsetX, offsetY);
          }

          // The press's pile and row go into the current history slot, which saveUndoState
          // completes on a scored release.
          if (!undoing) {
            recordPosition((int) touchX, (int) touchY);
          }
          break;
        case 1:
          // The hand follows the finger using the same offsets as at pick-up.
          board.layoutHand(touchX, touchY, offsetX, offsetY);
          break;
        case 2:
          // With no explicit target (dragged false) the move is automatic: foundations are
          // tried first, then tableau columns. Dropping back on the pile the cards came from
          // counts as no target.
          int targetPositionCode = !dragged ? findAnyTarget() : findTarget(dropPile);
          // Dropping back on the source pile is refused even when findTarget accepted it.
          if (dragged && sourcePile == dropPile) {
            targetPositionCode = BAD_POSITION;
          }

          if (targetPositionCode > BAD_POSITION) {
            // Stored before the move, so moveToFoundation and moveStackToColumn can add the
            // landing row times 19.
            board.lastTarget = targetPositionCode;
          }

          // Codes 2 to 5 become foundation indexes 0 to 3 and codes 6 to 12 become columns 0 to 6.
          // A result of -1 puts the hand back where it came from.
          if (targetPositionCode > BAD_POSITION && targetPositionCode < 6)
            moveToFoundation(targetPositionCode - 2);
          else if (targetPositionCode > 5 && targetPositionCode < 13)
            moveStackToColumn(targetPositionCode - 6);
          else
            releaseSelection();

          // countsAsMove decides whether this release counts as a move. It becomes false for
          // foundation-to-foundation moves when lastCardValue is 0. It also becomes false when
          // lastCardValue is 12 and a whole column (sourceRow 0) moves onto another column.
          boolean countsAsMove = true;
          // Points and history follow only a drop that found a target. A failed release counts
          // only attempts, through releaseSelection.
          if (targetPositionCode > BAD_POSITION) {
            int points;
            // Live play gets sound, history, points, success tallies and the move count.
            if (!undoing) {
              if (GameActivity.saveGame.effectSound) {
                SolitaireAssets.pickupSound.play(1.0F);
              }
              // Called before countMove, so the history stores moveCount as it was before this
              // move.
              saveUndoState(targetPositionCode);
              // lastCardValue is whatever the board holds after the move call above.
              if (this.board.lastCardValue == 0) {
                // Foundation to foundation gives no points, no tally and no move.
                if (targetPositionCode > 1 && targetPositionCode < 6 && sourcePile > 1 && sourcePile < 6) {
                  countsAsMove = false;
                } else if (sourcePile > 1 && sourcePile < 6 && targetPositionCode > 5 && targetPositionCode < 13) {
                  if (sourcePile > 1 && sourcePile < 6) {
                    // Foundation back to tableau. scoringMode 0 takes the foundation bonus back (15
                    // or 10, by heldDealtCard), and updateScore(1) withdraws one success and one
                    // attempt.
                    if (scoringMode > 0)
                      points = -5;
                    else if (heldDealtCard) {
                      points = -15;
                    }
                    else {
                      points = -10;
                    }
                    playerScore.addScore(points, scoringMode);
                    updateScore(1);
                  } else {
                    if (scoringMode > 0)
                      points = 0;
                    else
                      points = 5;
                    playerScore.addScore(points, scoringMode);
                    updateScore(0);
                  }
                } else {
                  // Any other drop here scores like a foundation drop. At scoringMode 0 that is
                  // 10, or 15 with heldDealtCard; above 0 it is 5. It also emits at the target
                  // anchor, counts a success and plays a chime.
                  if (scoringMode > 0)
                    points = 5;
                  else if (heldDealtCard)
                    points = 15;
                  else
                    points = 10;
                  playerScore.addScore(points, scoringMode);
                  // anchors is indexed by pile code, so foundation code 2 emits at anchors[2].
                  board.anchors[targetPositionCode].emit(board.anchors[targetPositionCode].x, board.anchors[targetPositionCode].y);
                  updateScore(0);
                  playSuccessChime();
                }
              } else {
                // Drop onto a foundation: 5 at scoringMode above 0. Otherwise it is 15 when
                // heldDealtCard (hand[0].dealtToTableau at pick-up) is set and 10 when not.
                if (targetPositionCode > 1 && targetPositionCode < 6) {
                  points = 5;
                  if (scoringMode > 0)
                    points = 5;
                  else if (heldDealtCard)
                    points = 15;
                  else
                    points = 10;
                  playerScore.addScore(points, scoringMode);
                  updateScore(0);
                  board.anchors[targetPositionCode].emit(board.anchors[targetPositionCode].x, board.anchors[targetPositionCode].y);
                  playSuccessChime();
                }
                // A whole-column move (sourceRow 0) from one tableau column to another gets no
                // points and no move count. Every other drop scores here as well, including one
                // onto a foundation, which also got the foundation points above. The amount is 5
                // at scoringMode 0 or below and 0 above.
                if (this.board.lastCardValue == 12) {
                  if (targetPositionCode <= 5 || targetPositionCode >= 13 || sourcePile <= 5 || sourcePile >= 13 || sourceRow != 0) {
                    countsAsMove = true;
                  } else {
                    countsAsMove = false;
                  }
                  if (countsAsMove) {
                    if (scoringMode > 0)
                      points = 0;
                    else
                      points = 5;
                    playerScore.addScore(points, scoringMode);
                    updateScore(0);
                  }
                } else if (targetPositionCode > 5 && targetPositionCode < 13) {
                  // the board's lastTarget holds the pile in (% 19) and the row in (/ 19)
                  if (sourceRow > 0 && this.board.lastTarget / 19 > 0) {
                    // Compares the card left exposed in the source column (sourceRow - 1) with the
                    // card now under the moved run (landing row - 1). Only differing values earn
                    // the bonus. Moving a run between two cards of the same value scores nothing
                    // but still counts as a move, since countsAsMove stays true.
                    if (this.board.tableau[(sourcePile - 6)][(sourceRow - 1)].value != this.board.tableau[
                        ((this.board.lastTarget % 19) - 6)][
                        (this.board.lastTarget / 19 - 1)].value) {
                      if (scoringMode > 0)
                        points = 0;
                      else
                        points = 5;
                      playerScore.addScore(points, scoringMode);
                      updateScore(0);
                      countsAsMove = true;
                    }
                  } else if (sourcePile > 1 && sourcePile < 6) {
                    // Foundation to tableau takes the same penalty as the lastCardValue 0 case and
                    // withdraws one success and one attempt.
                    if (scoringMode > 0)
                      points = -5;
                    else if (heldDealtCard) {
                      points = -15;
                    }
                    else {
                      points = -10;
                    }
                    playerScore.addScore(points, scoringMode);
                    updateScore(1);
                    countsAsMove = true;
                  } else {
                    // Other tableau drops, such as a run moved onto an empty column, give 5 at
                    // scoringMode 0 or below, 0 above, and count a success.
                    if (scoringMode > 0)
                      points = 0;
                    else
                      points = 5;
                    playerScore.addScore(points, scoringMode);
                    updateScore(0);
                    countsAsMove = true;
                  }
                }
              }
              if (countsAsMove) {
                countMove(undoing);
              }
            } else if (this.board.lastCardValue == 0) {
              // This is the replay path. It reapplies points to playerScore with the same amounts,
              // but calls neither updateScore, emit, the chime nor countMove. This if has no
              // braces, so it governs only the if-else below it, and a foundation-to-foundation
              // replay adds nothing.
              if (targetPositionCode <= 1 || targetPositionCode >= 6 || sourcePile <= 1 || sourcePile >= 6)
                if (sourcePile > 1 && sourcePile < 6 && targetPositionCode > 5 && targetPositionCode < 13) {
                  if (sourcePile > 1 && sourcePile < 6) {
                    if (scoringMode > 0)
                      points = -5;
                    else if (heldDealtCard) {
                      points = -15;
                    }
                    else {
                      points = -10;
                    }
                    playerScore.addScore(points, scoringMode);
                  } else {
                    if (scoringMode > 0)
                      points = 0;
                    else
                      points = 5;
                    playerScore.addScore(points, scoringMode);
                  }
                } else {
                  if (scoringMode > 0)
                    points = 5;
                  else if (heldDealtCard)
                    points = 15;
                  else
                    points = 10;
                  playerScore.addScore(points, scoringMode);
                }
            } else {
              if (targetPositionCode > 1 && targetPositionCode < 6) {
                if (scoringMode > 0)
                  points = 5;
                else if (heldDealtCard)
                  points = 15;
                else
                  points = 10;
                playerScore.addScore(points, scoringMode);
              }
              if (this.board.lastCardValue == 12) {
                if (targetPositionCode <= 5 || targetPositionCode >= 13 || sourcePile <= 5 || sourcePile >= 13 || sourceRow != 0) {
                  countsAsMove = true;
                } else {
                  countsAsMove = false;
                }
                if (countsAsMove) {
                  if (scoringMode > 0)
                    points = 0;
                  else
                    points = 5;
                  playerScore.addScore(points, scoringMode);
                }
              } else if (targetPositionCode > 5 && targetPositionCode < 13) {
                if (sourceRow > 0 && this.board.lastTarget / 19 > 0) {
                  // Unlike live play, replay also requires the two compared cards to differ in
                  // faceUp before it adds the bonus.
                  if (this.board.tableau[(sourcePile - 6)][(sourceRow - 1)].value != this.board.tableau[
                      ((this.board.lastTarget % 19) - 6)][
                      (this.board.lastTarget / 19 - 1)].value
                      && this.board.tableau[(sourcePile - 6)][(sourceRow - 1)].faceUp != this.board.tableau[
                      ((this.board.lastTarget % 19) - 6)][
                      (this.board.lastTarget / 19 - 1)].faceUp) {
                    if (scoringMode > 0)
                      points = 0;
                    else
                      points = 5;
                    playerScore.addScore(points, scoringMode);
                  }
                } else if (sourcePile > 1 && sourcePile < 6) {
                  if (scoringMode > 0)
                    points = -5;
                  else if (heldDealtCard) {
                    points = -15;
                  }
                  else {
                    points = -10;
                  }
                  playerScore.addScore(points, scoringMode);
                } else {
                  if (scoringMode > 0)
                    points = 0;
                  else
                    points = 5;
                  playerScore.addScore(points, scoringMode);
                }
              }
            }
            // Runs after every drop with a target, replay included, so an exposed card is turned
            // up either way.
            updateFaceStates();
          }
          // A stock draw is committed on release, not on press. It writes a history entry with
          // target 0, counts as a move and alternates the two draw sounds. lastTarget 13 lies
          // past the tableau codes 6..12.
          if (pendingDraw) {
            board.lastTarget = 13;
            if (!undoing) {
              if (GameActivity.saveGame.effectSound) {
                if (!alternateSound) {
                  SolitaireAssets.pickupSound.play(1.0F);
                } else {
                  SolitaireAssets.drawSound.play(1.0F);
                }
                alternateSound = !alternateSound;
              }
              // Target 0 passes saveUndoState's > -1 test, so the draw gets its own history slot.
              saveUndoState(0);
            }
            pendingDraw = false;
            countMove(undoing);
          } else if (targetPositionCode < 0 && !undoing) {
            if (GameActivity.saveGame.effectSound) {
              SolitaireAssets.failSound.play(1.0F);
            }
          }
          // Clearing sourcePile lets the next press through the check at the top of the press
          // case.
          dragged = false;
          dropPile = -1;
          sourcePile = -1;
          sourceRow = -1;
          returnCode = (targetPositionCode > BAD_POSITION) ? 1 : 0;
          // 2 replaces 1, and it is returned even when this release moved nothing, as long as no
          // tableau card is face down.
          if (!undoing && allFaceUp()) {
            returnCode = 2;
          }
          break;
        default:
          break;
      }

      return returnCode;
    }

    /**
     * Resets stock, waste, foundations, tableau and hand in that order. Every game start calls it
     * after reseeding and before shuffling.
     */
    public void refreshBoard() {
        board.resetStock();
        board.resetWaste();
        board.resetFoundations();
        board.resetTableau();
        board.resetHand();
    }

    /**
     * In timedMatch, time counts down in every game mode but 4. Otherwise only mode 1 advances it.
     */
    public void advanceClock(float time, int gameMode) {
        if (timedMatch) {
            if (gameMode == 4) return;
            this.playerScore.subtractTime(time);
        }
        else if (gameMode == 1)
            playerScore.advanceTime(time, scoringMode);
    }

    /**
     * Builds a fixed board. seed is always 0, so every call with the same page produces the
     * same cards. While undoing, mode and counters are kept.
     */
    public void startTutorialPage(int page) {
        if (!undoing) {
            drawThree = timedMatch ? false : GameActivity.saveGame.threeCard;

            this.scoringMode = (this.timedMatch) ? 0 : GameActivity.saveGame.gameMode;
            this.solved = false;
            this.alternateSound = false;
            this.moveCount = 0;
            this.undoCount = 0;
            this.chimeIndex = 0;
            this.board.lastTarget = -1;
            this.board.lastCardValue = -1;
            this.clockRunning = timedMatch;
            this.moveCountText = String.valueOf(this.moveCount);

            this.attempts = 0;
            this.successes = 0;
            if (!timedMatch) {
                // playerScore is reset only outside timed matches, and opponentScore is never
                // touched here.
                this.playerScore.reset(0.0f, GameActivity.saveGame.getPlayerLevel());
            }
        }
        this.stockPasses = 0;
        if (this.scoringMode == 0) {
        }

        // The score starts at 0 on every page, whatever scoringMode is.
        this.playerScore.setScore(0);
        // Seed 0 makes the page 1 shuffle and the nextInt(2) suits of page 2 repeat on every
        // visit.
        this.seed = 0;
        random.setSeed(this.seed);
        refreshBoard();
        switch (page) {
            case 1:
                if (GameActivity.saveGame.effectSound)
                  SolitaireAssets.shuffleSound.play(1.0F);
                // Page 1 deals a normal game from seed 0, then sets two foundation cards at
                // -500,-500, so update() slides them onto their anchors.
                shuffleDeck();
                layoutCards();
                this.board.foundations[0][0].value = 0;
                this.board.foundations[0][0].suit = 0;
                this.board.foundations[0][0].x = -500.0f;
                this.board.foundations[0][0].y = -500.0f;
                this.board.foundations[2][0].value = 2;
                this.board.foundations[2][0].suit = 3;
                this.board.foundations[2][0].x = -500.0f;
                this.board.foundations[2][0].y = -500.0f;
                break;

            case 2:
                if (GameActivity.saveGame.effectSound)
                  SolitaireAssets.pickupSound.play(1.0F);
                // Fills columns 0 and 1 with a faceUp run from value 12 down to 0, alternating
                // suit groups, the two columns opposite each other. nextInt(2) picks the suit
                // within the group.
                for (int row = 0; row < 13; row++) {
                    this.board.tableau[0][row].value = 12 - row;
                    this.board.tableau[0][row].suit = row % 2 == 0 ? 0 : 2;
                    this.board.tableau[0][row].suit += random.nextInt(2);
                    this.board.tableau[0][row].faceUp = true;
                    // Every card starts on the stock anchor, and update() spreads them into the
                    // column layout.
                    this.board.tableau[0][row].x = this.board.anchors[0].x;
                    this.board.tableau[0][row].y = this.board.anchors[0].y;
                    this.board.tableau[1][row].value = 12 - row;
                    this.board.tableau[1][row].suit = row % 2 == 0 ? 2 : 0;
                    this.board.tableau[1][row].suit += random.nextInt(2);
                    this.board.tableau[1][row].faceUp = true;
                    this.board.tableau[1][row].x = this.board.anchors[0].x;
                    this.board.tableau[1][row].y = this.board.anchors[0].y;
                }
                break;

            case 3:
                if (GameActivity.saveGame.effectSound)
                  SolitaireAssets.pickupSound.play(1.0F);
                // Page 3 puts values 0 to 12 of suit 0 in column 0 and the same values in suit 2
                // in column 1, all face up, starting from foundation anchors 2 and 3.
                for (int row = 0; row < 13; row++) {
                    this.board.tableau[0][row].value = row;
                    this.board.tableau[0][row].suit = 0;
                    this.board.tableau[0][row].faceUp = true;
                    this.board.tableau[0][row].x = this.board.anchors[2].x;
                    this.board.tableau[0][row].y = this.board.anchors[2].y;
                    this.board.tableau[1][row].value = row;
                    this.board.tableau[1][row].suit = 2;
                    this.board.tableau[1][row].faceUp = true;
                    this.board.tableau[1][row].x = this.board.anchors[3].x;
                    this.board.tableau[1][row].y = this.board.anchors[3].y;
                }
                break;
        }

        this.sourcePile = -1;
        this.sourceRow = -1;
        this.dropPile = -1;
        this.dragged = false;
        this.pendingDraw = false;
        this.animating = false;
        this.board.resetDeal();
    }

    /**
     * The parameter shadows the field. onTouch passes the field; tryMoveToFoundation passes false,
     * so auto-complete moves always count. Example: moveCount 9 becomes 10 and moveCountText
     * becomes "10".
     */
    public void countMove(boolean undoing) {
        if (!undoing) {
            ++this.moveCount;
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.moveCount);
            this.moveCountText = this.textBuffer.toString();
        }
    }

    /**
     * While undoing, counters, history, scoringMode and seed are kept and the seed argument is
     * ignored. Only the score, board and deal are rebuilt, so the same shuffle comes back. With
     * deal false, the board is left empty after refreshBoard.
     */
    public void newGame(boolean timed, int seed, boolean deal) {
        int startScore = -52;
        this.timedMatch = timed;

        if (!undoing) {
            drawThree = timedMatch ? false : GameActivity.saveGame.threeCard;

            this.scoringMode = (this.timedMatch ? 0 : GameActivity.saveGame.gameMode);
            this.seed = seed;
            this.undoHistory.clear();
            this.undoHistory.seed = seed;
            this.solved = false;
            this.alternateSound = false;
            this.autoCompleteAsked = false;
            this.historyIndex = (deal ? 0 : -1);
            this.moveCount = 0;
            this.undoCount = 0;
            this.chimeIndex = 0;
            this.board.lastTarget = -1;
            this.board.lastCardValue = -1;
            this.clockRunning = timedMatch;
            this.moveCountText = String.valueOf(this.moveCount);

            attempts = 0;
            successes = 0;

            if (!timedMatch) {
                this.playerScore.reset(0.0f, GameActivity.saveGame.getPlayerLevel());
            } else {
                // Timed matches reset both scores with 300.0 and set the opponent's score to 0.
                this.playerScore.reset(300.0f, GameActivity.saveGame.getPlayerLevel());
                this.opponentScore.reset(300.0f, opponentScore.level);
                this.opponentScore.setScore(0);
            }
        }
        this.stockPasses = 0;
        // mode 1 starts at -52, mode 2 carries the running total of the draw type
        if (this.scoringMode == 0) {
            startScore = 0;
        } else if (this.scoringMode != 1) {
            if (this.scoringMode == 2) {
                if (!this.drawThree) {
                    SaveData saveData = GameActivity.saveGame;
                    // Outside replay, each new game charges 52 against the saved running total for
                    // the current draw type, and the game starts from that total. Example: a saved
                    // total of 30 becomes -22, and the score starts at -22. A replay reads the
                    // total without charging it again.
                    saveData.lasVegasOneCardScore -= (this.undoing) ? 0 : 52;
                    startScore = GameActivity.saveGame.lasVegasOneCardScore;
                } else {
                    SaveData saveData = GameActivity.saveGame;
                    saveData.lasVegasThreeCardScore -= (this.undoing) ? 0 : 52;
                    startScore = GameActivity.saveGame.lasVegasThreeCardScore;
                }
            } else {
                // Modes other than 0, 1 and 2 start at 0.
                startScore = 0;
            }
        }

        this.playerScore.setScore(startScore);
        // In replay this.seed was not replaced, so the previous deal is rebuilt.
        random.setSeed(this.seed);
        refreshBoard();
        if (deal) {
            shuffleDeck();
            layoutCards();
        }

        this.sourcePile = -1;
        this.sourceRow = -1;
        this.dropPile = -1;
        this.dragged = false;
        this.pendingDraw = false;
        this.animating = false;
        // Event 3 changes no tally and only rebuilds percentText. After a reset, 0 / 0 gives NaN,
        // which the int cast turns into 0, so it shows "0%".
        updateScore(3);
        this.board.resetDeal();
    }

    /**
     * Returns true when an auto move happened in this call. autoMoveTimer resets only on success,
     * so once 0.15 s has passed a failed try is followed on the next call by the next foundation,
     * because tryMoveToFoundation advances foundationIndex either way.
     */
    public boolean tickTimers(float time) {
        boolean flag = false;
        if (animating) {
            autoMoveTimer += time;
            harpTimer += time;

            if (autoMoveTimer > 0.15F) {
                if (tryMoveToFoundation()) {
                    flag = true;
                    autoMoveTimer = 0.0f;
                }
            }

            if (harpTimer > 2.7F) {
                if (GameActivity.saveGame.effectSound) {
                    SolitaireAssets.harpSound.play(1.0f);
                }
                harpTimer = 0.0F;
            }
        }
        return flag;
    }

    /**
     * Returns true while any of the first 7 entries at index row is awaitingDeal. Only then does
     * board.dealClock advance, clearing entries whose dealDelay value dealClock has passed.
     */
    public boolean updateDealRow(int row, float time) {
        boolean flag = false;
        for (int column = 0; column < 7; column++) {
            if (this.board.tableau[column][row].awaitingDeal) {
              flag = true;
            }
        }

        if (flag) {
            // dealClock is shared by all rows, and update() calls this for rows 0 to 12 each
            // frame, so it grows by time once for each row still waiting. Example: three waiting
            // rows at time 0.02 add 0.06.
            this.board.dealClock += time;
            for (int column = 0; column < 7; column++) {
                if (this.board.dealClock > this.board.tableau[column][row].dealDelay) {
                    this.board.clearTableauFlag(column, row);
                }
            }
        }
        return flag;
    }

    /**
     * Searches waste and stock slots 0..51 together, then the last card of each tableau column,
     * and moves the first card of that rank. The card keeps its old position and stays locked
     * until update() brings it within 2 units of the pile. It scores 15 from waste or stock at
     * scoringMode 0 or below, 15 or 10 from the tableau by dealtToTableau, and 5 otherwise.
     */
    public boolean autoMoveToFoundation(int rank, int foundation) {
        // At each index the waste slot is checked before the stock slot, so waste[3] is found
        // before stock[4] but stock[2] is found before waste[3]. Tableau tops are checked only
        // when neither pile has the rank.
        for (int row = 0; row < 52; row++) {
            if (this.board.waste[row].suit > -1 && this.board.waste[row].value > -1) {
                if (this.board.waste[row].value == rank) {
                    this.board.foundations[foundation][rank].suit = this.board.waste[row].suit;
                    this.board.foundations[foundation][rank].value = this.board.waste[row].value;
                    this.board.foundations[foundation][rank].dealtToTableau = this.board.waste[row].dealtToTableau;
                    this.board.foundations[foundation][rank].x = this.board.waste[row].x;
                    this.board.foundations[foundation][rank].y = this.board.waste[row].y;
                    this.board.foundations[foundation][rank].locked = true;
                    this.board.waste[row].suit = -1;
                    this.board.waste[row].value = -1;
                    int amount = 5;
                    if (this.scoringMode <= 0)
                        amount = 15;
                    this.playerScore.addScore(amount, this.scoringMode);
                    this.board.anchors[foundation + 2].emit(this.board.anchors[foundation + 2].x, this.board.anchors[foundation + 2].y);
                    return true;
                }
            }
            if (this.board.stock[row].suit > -1 && this.board.stock[row].value > -1) {
                if (this.board.stock[row].value == rank) {
                    this.board.foundations[foundation][rank].suit = this.board.stock[row].suit;
                    this.board.foundations[foundation][rank].value = this.board.stock[row].value;
                    this.board.foundations[foundation][rank].dealtToTableau = this.board.stock[row].dealtToTableau;
                    this.board.foundations[foundation][rank].x = this.board.stock[row].x;
                    this.board.foundations[foundation][rank].y = this.board.stock[row].y;
                    this.board.foundations[foundation][rank].locked = true;
                    this.board.stock[row].suit = -1;
                    this.board.stock[row].value = -1;
                    // stockTotal is recounted because a stock slot was just emptied.
                    this.board.stockTotal = this.board.stockCount();
                    int amount = 5;
                    if (this.scoringMode <= 0)
                        amount = 15;
                    this.playerScore.addScore(amount, this.scoringMode);
                    this.board.anchors[foundation + 2].emit(this.board.anchors[foundation + 2].x, this.board.anchors[foundation + 2].y);
                    return true;
                }
            }
        }

        for (int col = 0; col < 7; col++) {
            int row = this.board.tableauCount(col);
            if (row > 0 && this.board.tableau[col][row - 1].value == rank && this.board.tableau[col][row - 1].suit > -1) {
                this.board.foundations[foundation][rank].suit = this.board.tableau[col][row - 1].suit;
                this.board.foundations[foundation][rank].value = this.board.tableau[col][row - 1].value;
                this.board.foundations[foundation][rank].dealtToTableau = this.board.tableau[col][row - 1].dealtToTableau;
                this.board.foundations[foundation][rank].x = this.board.tableau[col][row - 1].x;
                this.board.foundations[foundation][rank].y = this.board.tableau[col][row - 1].y;
                this.board.foundations[foundation][rank].locked = true;
                this.board.tableau[col][row - 1].suit = -1;
                this.board.tableau[col][row - 1].value = -1;
                int amount = 5;
                // dealtToTableau is still set on the emptied slot, since only suit and value were
                // cleared.
                if (this.scoringMode <= 0)
                    amount = this.board.tableau[col][row - 1].dealtToTableau ? 15 : 10;
                this.playerScore.addScore(amount, this.scoringMode);
                this.board.anchors[foundation + 2].emit(this.board.anchors[foundation + 2].x, this.board.anchors[foundation + 2].y);
                return true;
            }
        }

        return false;
    }

    /**
     * Same search order, locking and scoring as autoMoveToFoundation, but the card must also match
     * suit. tryMoveToFoundation uses it once a foundation has cards, passing the suit of that
     * foundation's top card.
     */
    public boolean autoMoveMatching(int rank, int foundation, int suit) {
        for (int row = 0; row < 52; row++) {
            if (this.board.waste[row].suit > -1 && this.board.waste[row].value > -1) {
                if (this.board.waste[row].value == rank && this.board.waste[row].suit == suit) {
                    this.board.foundations[foundation][rank].suit = this.board.waste[row].suit;
                    this.board.foundations[foundation][rank].value = this.board.waste[row].value;
                    this.board.foundations[foundation][rank].dealtToTableau = this.board.waste[row].dealtToTableau;
                    this.board.foundations[foundation][rank].x = this.board.waste[row].x;
                    this.board.foundations[foundation][rank].y = this.board.waste[row].y;
                    this.board.foundations[foundation][rank].locked = true;
                    this.board.waste[row].suit = -1;
                    this.board.waste[row].value = -1;
                    int amount = 5;
                    if (this.scoringMode <= 0)
                        amount = 15;
                    this.playerScore.addScore(amount, this.scoringMode);
                    this.board.anchors[foundation + 2].emit(this.board.anchors[foundation + 2].x, this.board.anchors[foundation + 2].y);
                    return true;
                }
            }
            if (this.board.stock[row].suit > -1 && this.board.stock[row].value > -1) {
                if (this.board.stock[row].value == rank && this.board.stock[row].suit == suit) {
                    this.board.foundations[foundation][rank].suit = this.board.stock[row].suit;
                    this.board.foundations[foundation][rank].value = this.board.stock[row].value;
                    this.board.foundations[foundation][rank].dealtToTableau = this.board.stock[row].dealtToTableau;
                    this.board.foundations[foundation][rank].x = this.board.stock[row].x;
                    this.board.foundations[foundation][rank].y = this.board.stock[row].y;
                    this.board.foundations[foundation][rank].locked = true;
                    this.board.stock[row].suit = -1;
                    this.board.stock[row].value = -1;
                    this.board.stockTotal = this.board.stockCount();
                    int amount = 5;
                    if (this.scoringMode <= 0)
                        amount = 15;
                    this.playerScore.addScore(amount, this.scoringMode);
                    this.board.anchors[foundation + 2].emit(this.board.anchors[foundation + 2].x, this.board.anchors[foundation + 2].y);
                    return true;
                }
            }
        }

        for (int col = 0; col < 7; col++) {
            int row = this.board.tableauCount(col);
            if (row > 0 && this.board.tableau[col][row - 1].value == rank && this.board.tableau[col][row - 1].suit == suit) {
                this.board.foundations[foundation][rank].suit = this.board.tableau[col][row - 1].suit;
                this.board.foundations[foundation][rank].value = this.board.tableau[col][row - 1].value;
                this.board.foundations[foundation][rank].dealtToTableau = this.board.tableau[col][row - 1].dealtToTableau;
                this.board.foundations[foundation][rank].x = this.board.tableau[col][row - 1].x;
                this.board.foundations[foundation][rank].y = this.board.tableau[col][row - 1].y;
                this.board.foundations[foundation][rank].locked = true;
                this.board.tableau[col][row - 1].suit = -1;
                this.board.tableau[col][row - 1].value = -1;
                int amount = 5;
                if (this.scoringMode <= 0)
                    amount = this.board.tableau[col][row - 1].dealtToTableau ? 15 : 10;
                this.playerScore.addScore(amount, this.scoringMode);
                this.board.anchors[foundation + 2].emit(this.board.anchors[foundation + 2].x, this.board.anchors[foundation + 2].y);
                return true;
            }
        }

        return false;
    }

    /**
     * Deals 28 cards in seven passes. Pass col gives dealToTableau a first argument from col to 6
     * and a second argument of col, and the first call of each pass gets true. Example: pass 0
     * deals deck indexes 0 to 6, and pass 6 deals only index 27.
     */
    public void layoutCards() {
        int deckIndex = 0;
        for (int col = 0; col < 7; col++) {
            for (int row = col; row < 7; row++) {
                this.board.dealToTableau(row, col, deckIndex, row == col, this.undoing);
                deckIndex++;
            }
        }

        // The 24 cards left in stock slots 28 to 51 move down to slots 0 to 23, and the upper
        // slots are cleared. Copying from the lowest slot upward never overwrites a card still
        // waiting to move.
        for (int row = deckIndex; row < 52; row++) {
            this.board.stock[row - deckIndex].suit = this.board.stock[row].suit;
            this.board.stock[row - deckIndex].value = this.board.stock[row].value;
            this.board.stock[row].suit = -1;
            this.board.stock[row].value = -1;
        }

        // Restarting the deal clock lets updateDealRow time the deal from zero.
        this.board.dealClock = 0.0f;
    }

    /**
     * Always timedMatch, with history starting at slot 0. Random is seeded with the argument, not
     * with this.seed.
     */
    public void startSeededGame(int seed) {
        // Unlike newGame, this leaves scoringMode, drawThree, attempts, successes, this.seed and
        // undoHistory.seed unchanged, does not reset the scores beyond setting the score to 0, and
        // ignores undoing.
        this.timedMatch = true;
        this.undoHistory.clear();
        this.solved = false;
        this.alternateSound = false;
        this.autoCompleteAsked = false;
        this.historyIndex = 0;
        this.moveCount = 0;
        this.undoCount = 0;
        this.chimeIndex = 0;
        this.board.lastTarget = -1;
        this.board.lastCardValue = -1;
        this.clockRunning = true;
        this.moveCountText = String.valueOf(this.moveCount);

        this.stockPasses = 0;
        this.playerScore.setScore(0);
        random.setSeed(seed);
        refreshBoard();
        shuffleDeck();
        layoutCards();

        this.sourcePile = -1;
        this.sourceRow = -1;
        this.dropPile = -1;
        this.dragged = false;
        this.pendingDraw = false;
        this.animating = false;
        this.board.resetDeal();
    }

    /**
     * Pile codes and rows both fit in a byte. historyIndex must be 0 or more here, or the array
     * access throws.
     */
    public void recordPosition(int pile, int row) {
        this.undoHistory.sourcePiles[this.historyIndex] = (byte) pile;
        this.undoHistory.sourceRows[this.historyIndex] = (byte) row;
    }

    /**
     * Places badges[0] of both scores at mirrored x, using the same values as layoutPortrait and
     * layoutLandscape. Portrait uses x ±(320 * screenScale - 35) at y 290; landscape uses x ±320
     * at y 270 * screenScale.
     */
    public void layoutBadges(boolean portrait) {
        if (portrait) {
            this.playerScore.badges[0].reset(GameActivity.saveGame.getPlayerLevel(), -320.0F * GameView.screenScale + 35.0F, 290.0F);
            this.opponentScore.badges[0].reset(opponentScore.level, 320.0F * GameView.screenScale - 35.0F, 290.0F);
        } else {
            this.playerScore.badges[0].reset(GameActivity.saveGame.getPlayerLevel(), -320.0F, GameView.screenScale * 270.0F);
            this.opponentScore.badges[0].reset(opponentScore.level, 320.0F, GameView.screenScale * 270.0F);
        }
    }

    /**
     * Returns tickTimers' result. Each call moves a card by time * 12.7 of its remaining gap. At
     * time 1/60 that is about 0.21, so a gap of 100 shrinks to about 79.
     */
    public boolean update(float time) {

        for (int row = 0; row < 13; row++) {
            updateDealRow(row, time);
        }

        boolean flag = tickTimers(time);

        if (this.sliding) {
            this.board.slidingCard.x += (this.board.anchors[0].x - this.board.slidingCard.x) * time * 12.7f;
            this.board.slidingCard.y += (this.board.anchors[0].y - this.board.slidingCard.y) * time * 12.7f;

            // Compares truncated int coordinates, so the slide stops once both axes differ by less
            // than 2.
            if (Math.abs((int) this.board.anchors[0].x - (int) this.board.slidingCard.x) < 2 &&
                Math.abs((int) this.board.anchors[0].y - (int) this.board.slidingCard.y) < 2) {
                this.sliding = false;
            }
        }

        // Foundation cards ease toward anchors[col + 2] and unlock within 2 units, which ends the
        // lock that autoMoveToFoundation set.
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 13; row++) {
                if (this.board.foundations[col][row].suit > -1) {
                    this.board.foundations[col][row].x += (this.board.anchors[col + 2].x - this.board.foundations[col][row].x) * time * 12.7f;
                    this.board.foundations[col][row].y += (this.board.anchors[col + 2].y - this.board.foundations[col][row].y) * time * 12.7f;
                    if (Math.abs((int) this.board.anchors[col + 2].x - (int) this.board.foundations[col][row].x) < 2 &&
                        Math.abs((int) this.board.anchors[col + 2].y - (int) this.board.foundations[col][row].y) < 2) {
                        this.board.foundations[col][row].locked = false;
                    }
                    this.board.foundations[col][row].updateShake(time);
                }
            }
            // The anchor update runs every frame for all four foundations, empty or not.
            this.board.anchors[col + 2].update(time);
        }

        for (int index = 0; index < 52; index++) {
            // Only waste slots dealIndex - 3 to dealIndex animate. Each sits 32 * cardScale
            // further from the anchor per step down from dealIndex - 1: to the left with
            // rightHand, to the right otherwise. Example: dealIndex 5, rightHand, cardScale 1:
            // slot 4 aims at the anchor, slot 3 at 32 left, slot 2 at 64 left.
            if (this.board.waste[index].suit > -1 && this.board.dealIndex >= index && this.board.dealIndex - 3 <= index) {
                this.board.waste[index].x += (this.board.anchors[1].x - (GameActivity.saveGame.rightHand ? 1 : -1) * 32 *  GameView.cardScale * (this.board.dealIndex - (index + 1)) - this.board.waste[index].x) * time * 12.7f;
                this.board.waste[index].y += (this.board.anchors[1].y - this.board.waste[index].y) * time * 12.7f;

                if (Math.abs((int) this.board.anchors[1].x - (int) this.board.waste[index].x) < 2 &&
                    Math.abs((int) this.board.anchors[1].y - (int) this.board.waste[index].y) < 2) {
                    this.board.waste[index].locked = false;
                }
                this.board.waste[index].updateShake(time);
            }
        }

        // Each column's x target is (col - 3.5) * 102 * cardScale + 43.5 * cardScale + 5. At
        // cardScale 1, column 0 aims at -308.5 and column 3 at -2.5. A card unlocks once its x is
        // within 2, whatever its y.
        for (int col = 0; col < 7; col++) {
            int hiddenCount = 0;
            for (int row = 0; row < 26; row++) {
                if (this.board.tableau[col][row].suit > -1 && !this.board.tableau[col][row].awaitingDeal) {
                    float targetX = (col - 3.5f) * 102.0F *  GameView.cardScale + 43.5F *  GameView.cardScale + 5.0F;
                    float deltaX = targetX - this.board.tableau[col][row].x;
                    this.board.tableau[col][row].x += deltaX * time * 12.7f;
                    if (Math.abs((int) deltaX) < 2) {
                        this.board.tableau[col][row].locked = false;
                    }

                    // Face-down cards stack 11.5 * cardScale apart and are counted in hiddenCount.
                    // Face-up cards only advance their animation in this pass.
                    if (!this.board.tableau[col][row].faceUp) {
                        float targetY = (row - 6.5f) * 11.5F *  GameView.cardScale + 80.0F *  GameView.cardScale - GameView.offsetY;
                        float deltaY = targetY - this.board.tableau[col][row].y;
                        this.board.tableau[col][row].y += deltaY * time * 12.7f;
                        hiddenCount++;
                    } else {
                        this.board.tableau[col][row].advanceAnimation(time);
                    }
                }
            }

            // This second pass needs hiddenCount from the first. Face-up rows step 46 * cardScale,
            // and subtracting 34.5 * cardScale per hidden card cuts the step of each hidden row to
            // 11.5, matching the hidden stack.
            for (int row = 0; row < 26; row++) {
                if (this.board.tableau[col][row].suit > -1 && !this.board.tableau[col][row].awaitingDeal && this.board.tableau[col][row].faceUp) {
                    float targetY = (row - 6.5f) * 46.0F *  GameView.cardScale + 80.0F *  GameView.cardScale - GameView.columnOffset - hiddenCount * 34.5F *  GameView.cardScale;
                    float deltaY = targetY - this.board.tableau[col][row].y;
                    this.board.tableau[col][row].y += deltaY * time * 12.7f;
                    this.board.tableau[col][row].updateShake(time);
                }
            }
        }

        // In timed matches each badge row eases to rowTargets[0] while the toolbar is collapsed
        // and to rowTargets[1] otherwise. layoutPortrait and layoutLandscape set those targets.
        if (this.timedMatch) {
            if (this.toolbar.collapsed) {
                this.playerScore.badges[0].rowY += (this.playerScore.badges[0].rowTargets[0].y - this.playerScore.badges[0].rowY) * time * 12.7f;
                 this.playerScore.badges[0].updateRow(GameActivity.saveGame.getPlayerLevel());
                 this.opponentScore.badges[0].rowY += (this.opponentScore.badges[0].rowTargets[0].y - this.opponentScore.badges[0].rowY) * time * 12.7f;
                 this.opponentScore.badges[0].updateRow(this.opponentScore.level);
            } else {
                 this.playerScore.badges[0].rowY += (this.playerScore.badges[0].rowTargets[1].y - this.playerScore.badges[0].rowY) * time * 12.7f;
                 this.playerScore.badges[0].updateRow(GameActivity.saveGame.getPlayerLevel());
                 this.opponentScore.badges[0].rowY += (this.opponentScore.badges[0].rowTargets[1].y - this.opponentScore.badges[0].rowY) * time * 12.7f;
                 this.opponentScore.badges[0].updateRow(this.opponentScore.level);
            }
        }

        return flag;
    }

    /**
     * Counts faceUp cards across all 26 rows. count only gates the result: it returns 0 when count
     * is 0 or less.
     */
    public int countFaceUp(int column, int count) {
        int faceUpCount = 0;
        for (int row = 0; row < 26; row++) {
            if (count <= 0 || !this.board.tableau[column][row].faceUp) continue;
            ++faceUpCount;
        }
        return faceUpCount;
    }

    public void shuffleDeck() {
        // lastPass is 3 to 5, so the deck gets 4 to 6 passes.
        int lastPass = random.nextInt(3) + 3;

        for (int index = 0; index < 52; index++) {
            // An ordered deck is built first. Example: index 27 gives value 1 and suit 2.
            this.board.stock[index].value = index % 13;
            this.board.stock[index].suit = index / 13;
        }

        // Each pass swaps every slot with a random slot, so the order depends only on random's
        // state.
        for (int pass = 0; pass < lastPass + 1; pass++) {
            for (int index = 0; index < 52; index++) {
                swapWithRandom(index);
            }
        }
    }

    /**
     * Only value and suit are swapped; the other fields of both cards stay in place.
     */
    public void swapWithRandom(int index) {
        int randomIndex = random.nextInt(52);
        int temp = this.board.stock[randomIndex].value;
        this.board.stock[randomIndex].value = this.board.stock[index].value;
        this.board.stock[index].value = temp;
        temp = this.board.stock[randomIndex].suit;
        this.board.stock[randomIndex].suit = this.board.stock[index].suit;
        this.board.stock[index].suit = temp;
    }

    public void playSuccessChime() {
        long currentTime = System.nanoTime();
        // Gap since the last chime, in seconds.
        float secondsSinceLast = (currentTime - lastChimeTime) * 1.0E-9F;
        this.lastChimeTime = currentTime;
        // A gap of 10 s or more starts the sequence again at sound 0. Otherwise the sounds climb:
        // the third chime in quick succession plays successSounds[2], and from the tenth on the
        // index stays at 9.
        if (secondsSinceLast >= 10.0f) {
            this.chimeIndex = 0;
        }

        if (GameActivity.saveGame.effectSound) {
            SolitaireAssets.successSounds[this.chimeIndex].play(1.0f);
        }

        if (this.chimeIndex < 9) this.chimeIndex++;
    }

    public void updateScore(int event) {

        // Event 0 falls through into case 2, so a success also counts an attempt. Event 2 counts
        // an attempt only, event 1 withdraws one of each, and any other event only refreshes the
        // text.
        switch (event) {
            case 0:
                this.successes++;
            case 2:
                this.attempts++;
                break;
            case 1:
                this.successes--;
                this.attempts--;
                break;
        }

        // Example: 3 successes out of 4 attempts gives 75. A negative result, which event 1 can
        // produce, shows as 0%.
        int percentage = (int) ((float) this.successes / (float) this.attempts * 100.0F);
        if (percentage < 0) percentage = 0;

        textBuffer.setLength(0);
        textBuffer.append(percentage);
        textBuffer.append("%");
        percentText = textBuffer.toString();
    }

    /**
     * column is a pile code, and 6 is taken off to get the tableau column. Does nothing until
     * selectCard has set sourcePile.
     */
    public void setDragOffset(int row, int column) {
        if (sourcePile >= 0) {
            column -= 6;
            int cardCount = this.board.tableauCount(column);
            int faceDownCount = this.board.hiddenTableauCount(column);
            float sourceY = (row - 6.5f) * 46.0F *  GameView.cardScale + GameView.cardScale * 23.0F - GameView.columnOffset - faceDownCount * 34.5F *  GameView.cardScale;
            float targetY = (cardCount - 6.5f) * 46.0F *  GameView.cardScale + GameView.cardScale * 23.0F + 80.0F *  GameView.cardScale - GameView.columnOffset - faceDownCount * 34.5F *  GameView.cardScale;
            this.offsetX = this.board.tableau[column][0].x - this.originX;
            this.offsetY = Math.abs(sourceY - targetY) / 2.0f + sourceY - (cardCount - row - 1) * 23 *  GameView.cardScale - this.originY - 6.0F *  GameView.cardScale;
        }
    }

    /**
     * An explicit drop stores its target with source flag 1. An automatic move stores flag 0 and
     * no target. lastIndex, moveCount and time describe the history as of this entry.
     */
    public void saveUndoState(int targetPosition) {
        // A failed target writes nothing and keeps historyIndex, so the next press overwrites what
        // recordPosition put in the slot.
        if (targetPosition > BAD_POSITION) {
            if (dragged) {
                this.undoHistory.dropPiles[this.historyIndex] = (byte) targetPosition;
                this.undoHistory.dragFlags[this.historyIndex] = 1;
            } else {
                this.undoHistory.dragFlags[this.historyIndex] = 0;
            }
            // Completes the slot that recordPosition filled at press time, then moves historyIndex
            // past it.
            this.historyIndex++;

            this.undoHistory.lastIndex = this.historyIndex;
            this.undoHistory.moveCount = this.moveCount;
            this.undoHistory.time = playerScore.timeLeft;
        }
    }

    /**
     * Empties the hand first. From a tableau column it lifts every card from row down, with the
     * hand slot capped at 12. From pile 0 or 1 it takes the waste top at dealIndex - 1, and from a
     * foundation its top card. heldDealtCard then records hand[0].dealtToTableau for scoring,
     * read from the emptied hand if nothing was lifted.
     */
    public void selectCard(int pile, int row) {
        int index;

        if (pile < 0 || row < 0) return;

        this.board.resetHand();
        // sourcePile is set before the offsets are computed, since both offset methods do nothing
        // while it is negative.
        this.sourcePile = pile;
        this.sourceRow = row;

        if (pile > 5) {
            setDragOffset(row, pile);
            index = 0;
            for (int currentRow = row; currentRow < 26; currentRow++) {
                if (this.board.tableau[pile - 6][currentRow].suit > -1 && this.board.tableau[pile - 6][currentRow].value > -1) {
                    this.board.pickUpFromTableau(pile - 6, currentRow, index);
                    if (index < 12) index++;
                }
            }
        } else if (pile < 2) {
            // Pile codes 0 and 1 both take the waste top at dealIndex - 1. Nothing is lifted when
            // dealIndex is 0.
            if (this.board.dealIndex - 1 > -1) {
                if (this.board.waste[this.board.dealIndex - 1].suit > -1 && this.board.waste[this.board.dealIndex - 1].value > -1) {
                    setDragOffsetFromPile(pile);
                    this.board.pickUpFromPile(pile, this.board.dealIndex - 1);
                }
            }
        } else if (pile > 1 && pile < 6) {
            index = this.board.foundationCount(pile - 2);

            if (index > 0) {
                setDragOffsetFromPile(pile);
                this.board.pickUpFromPile(pile, index - 1);
            }
        }
        this.heldDealtCard = this.board.hand[0].dealtToTableau;
    }

    /**
     * Each foundation must hold values 0 to 12 in slots 0 to 12, all in slot 0's suit. The first
     * foundation with fewer than 13 matches returns false. Example: a foundation whose slot 5
     * holds value 6 cannot reach 13.
     */
    public boolean checkWon() {
        int suitProgress = -1;

        for (int foundation = 0; foundation < 4; foundation++) {
            int rankProgress = 0;
            for (int rank = 0; rank < 13; rank++) {
                if (rank == 0) {
                    suitProgress = this.board.foundations[foundation][rank].suit;
                }
                if (suitProgress == this.board.foundations[foundation][rank].suit &&
                        this.board.foundations[foundation][rank].suit > -1 &&
                        rank == this.board.foundations[foundation][rank].value) {
                    rankProgress++;
                }
            }
            if (rankProgress != 13) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts auto-complete with both timers at 0 and foundation 0 first. From then on tickTimers
     * drives the moves.
     */
    public void startAnimation() {
        if (GameActivity.saveGame.effectSound) {
            SolitaireAssets.harpSound.play(1.0f);
        }
        this.autoMoveTimer = 0.0F;
        this.harpTimer = 0.0F;

        this.foundationIndex = 0;
        this.animating = true;
    }

    public void moveStackToColumn(int column) {
        int count = this.board.tableauCount(column);
        // Packs the landing row into lastTarget as row * 19 on top of the pile code. Example:
        // dropping on pile code 8 that already holds 3 cards gives 8 + 3 * 19 = 65, which decodes
        // as 65 % 19 = 8 and 65 / 19 = 3.
        this.board.lastTarget += count * 19;
        // Cards go into rows count, count + 1 and so on until the first empty hand slot. The hand
        // index stops at 12.
        for (int cardIndex = count, index = 0; cardIndex < 26 && this.board.hand[index].suit >= 0; cardIndex++) {
            this.board.placeHandOnTableau(column, cardIndex, index, this.undoing);
            if (index < 12) {
                index++;
            }
        }
        // Only a waste source (code 1) lowers dealIndex, and never below 0.
        if (this.sourcePile == 1) {
            this.board.dealIndex--;
            if (this.board.dealIndex < 0) {
                this.board.dealIndex = 0;
            }
        }
    }

    public void moveToFoundation(int foundationIndex) {
        int count = this.board.foundationCount(foundationIndex);
        int targetCode = this.board.lastTarget;
        int slot = this.board.placeHandOnFoundation(foundationIndex, count, this.undoing);
        // placeHandOnFoundation returns the slot used, which is packed into lastTarget the same
        // way moveStackToColumn packs the landing row.
        this.board.lastTarget = targetCode + slot * 19;

        if (this.sourcePile == 1) {
            this.board.dealIndex--;
            if (this.board.dealIndex < 0) {
                this.board.dealIndex = 0;
            }
        }
    }

    public boolean tryMoveToFoundation() {
        boolean flag = false;
        int index = 0;

        // The number of filled slots serves as the rank wanted next. Example: three filled slots
        // of suit 1 look for value 3 of suit 1.
        for (int row = 0; row < 13; row++) {
            if (this.board.foundations[this.foundationIndex][row].suit > -1) {
                index++;
            }
        }

        // An empty foundation takes value 0 of any suit.
        if (index < 1) {
            if (autoMoveToFoundation(index, this.foundationIndex)) {
                flag = true;
                countMove(false);
                updateScore(0);
            }
        } else {
            int suit = this.board.foundations[this.foundationIndex][index - 1].suit;
            if (autoMoveMatching(index, this.foundationIndex, suit)) {
                flag = true;
                countMove(false);
                updateScore(0);
            }
        }

        // Advances round-robin whether or not a card moved.
        if (this.foundationIndex < 3) {
            this.foundationIndex++;
        } else {
            this.foundationIndex = 0;
        }

        // Checked after every try, and a win stops auto-complete.
        this.solved = checkWon();
        if (this.solved) {
            this.animating = false;
        }
        return flag;
    }

    /**
     * Returns the same pile code when that pile accepts the hand, else -1. Codes 0 and 1 never
     * accept a drop.
     */
    public int findTarget(int targetPosition) {
        int positionCode = BAD_POSITION;
        if (targetPosition < 2) return positionCode;

        if (targetPosition < 6) {
            positionCode = checkFoundation(targetPosition - 2);
            if (positionCode > BAD_POSITION) {
                positionCode += 2;
            }
        } else {
            positionCode = checkColumn(targetPosition - 6);
            if (positionCode > BAD_POSITION) {
                positionCode += 6;
            }
        }

        return positionCode;
    }

    /**
     * Only the first tableauCount rows of each column are checked.
     */
    public boolean allFaceUp() {
        int faceDownCount = 0;
        for (int column = 0; column < 7; column++) {
            int cardCount = this.board.tableauCount(column);
            for (int row = 0; row < cardCount; row++) {
                if (!this.board.tableau[column][row].faceUp) {
                    faceDownCount++;
                }
            }
        }
        return faceDownCount < 1;
    }

    /**
     * Checks tableau column column against the hand's first card. An empty column takes only value
     * 12. Otherwise the top card must be faceUp, one value higher, and from the other suit group
     * (0-1 against 2-3). Example: a top value 6 of suit 2 accepts value 5 of suit 0 or 1.
     */
    public int checkColumn(int column) {
        int cardCount = 0;
        int positionCode = BAD_POSITION;

        for (int row = 0; row < 26; row++) {
            if (this.board.tableau[column][row].suit > -1) {
                cardCount++;
            }
        }

        if (cardCount == 0) {
            if (this.board.hand[0].value == 12) {
                positionCode = column;
            }
        } else if (this.board.tableau[column][cardCount - 1].faceUp) {
            if (this.board.tableau[column][cardCount - 1].suit >= 2) {
                if (this.board.hand[0].suit <= 1 &&
                    this.board.tableau[column][cardCount - 1].value == this.board.hand[0].value + 1) {
                    positionCode = column;
                }
            } else if (this.board.hand[0].suit >= 2 &&
                    this.board.tableau[column][cardCount - 1].value == this.board.hand[0].value + 1) {
                positionCode = column;
            }
        }

        return positionCode;
    }

    /**
     * Turns up the top card of any column that has cards but none faceUp. While undoing, the flip
     * animation is skipped but the state still changes, so replay reaches the same board.
     */
    public void updateFaceStates() {
        for (int column = 0; column < 7; column++) {
            int cardCount = this.board.tableauCount(column);
            int faceUpCount = countFaceUp(column, cardCount);
            if (faceUpCount < 1 && cardCount > 0) {
                if (!this.undoing) {
                    this.board.tableau[column][cardCount - 1].resetAnimation();
                }
                this.board.tableau[column][cardCount - 1].faceUp = true;
            }
        }
    }

    /**
     * Foundations win over columns, so a single card that fits both goes to the foundation. An
     * empty hand[0] gives -1.
     */
    public int findAnyTarget() {
        int positionCode = BAD_POSITION;

        if (this.board.hand[0].suit > -1 && this.board.hand[0].value > -1) {
            positionCode = findAutoFoundation();
            if (positionCode > BAD_POSITION) {
                positionCode += 2;
            } else {
                positionCode = findAutoColumn();
                if (positionCode > BAD_POSITION) {
                    positionCode += 6;
                }
            }
        }
        return positionCode;
    }

    /**
     * An empty foundation accepts only value 0. Otherwise the hand's first card must match the
     * top's suit and be one higher. Example: a top value 4 of suit 1 accepts value 5 of suit 1.
     */
    public int checkFoundation(int foundation) {
        int rankCount = 0;
        int positionCode = BAD_POSITION;

        for (int rank = 0; rank < 13; rank++) {
            if (this.board.foundations[foundation][rank].suit > -1) {
                rankCount++;
            }
        }

        if (rankCount == 0) {
            if (this.board.hand[0].value == 0) {
                positionCode = foundation;
            }
        } else if (this.board.hand[0].suit == this.board.foundations[foundation][rankCount - 1].suit &&
                   this.board.hand[0].value - 1 == this.board.foundations[foundation][rankCount - 1].value) {
            positionCode = foundation;
        }
        return positionCode;
    }

    /**
     * Returns the leftmost column that fits, skipping the source column. Pile sources give
     * sourcePile - 6 below 0, so they never skip anything.
     */
    public int findAutoColumn() {
        if (this.board.handCount() > 0) {
            for (int column = 0; column < 7; column++) {
                if (column != this.sourcePile - 6) {
                    int positionCode = checkColumn(column);
                    if (positionCode > BAD_POSITION) {
                        return positionCode;
                    }
                }
            }
        }
        return BAD_POSITION;
    }

    /**
     * Offset from the origin to the pile's anchor. Nothing is set while sourcePile is negative.
     */
    public void setDragOffsetFromPile(int pile) {
        if (this.sourcePile >= 0) {
            this.offsetX = this.board.anchors[pile].x - this.originX;
            this.offsetY = this.board.anchors[pile].y - this.originY;
        }
    }

    /**
     * Only a single held card goes to a foundation automatically. The source foundation
     * (sourcePile - 2) is skipped. Other sources give -2, -1 or 4 to 10, which never equal a
     * foundation index 0 to 3.
     */
    public int findAutoFoundation() {
        int positionCode = BAD_POSITION;
        if (this.board.handCount() != 1) {
            return positionCode;
        }

        for (int foundation = 0; foundation < 4; foundation++) {
            if (foundation != this.sourcePile - 2 &&
                (positionCode = checkFoundation(foundation)) > BAD_POSITION) {
                return positionCode;
            }
        }
        return positionCode;
    }

    /**
     * Puts the hand back where it was lifted. Here row holds sourceRow and pile holds
     * sourcePile. Each card returned to a tableau column counts one attempt, so returning three
     * cards adds three. A return to another pile counts one.
     */
    public void releaseSelection() {
        int row = this.sourceRow;
        int pile = this.sourcePile;
        int offset = 0;
        if (row < 0 || pile < 0) return;

        if (pile > 5) {
            for (int currentRow = row; currentRow < 26 && this.board.hand[offset].suit >= 0; currentRow++) {
                this.board.placeHandOnTableau(pile - 6, currentRow, offset, this.undoing);
                if (!this.undoing) {
                    this.board.tableau[pile - 6][currentRow].startShake();
                    updateScore(2);
                }
                if (offset < 12) {
                    offset++;
                }
            }
        } else if (pile < 6 && pile > -1 &&
                   this.board.hand[0].suit > -1 && this.board.hand[0].value > -1) {
            // Returns the hand to its pile at the waste top slot. The attempt tally after it runs
            // whether or not undoing is set.
            this.board.returnHandToPile(pile, this.board.dealIndex - 1, this.dragged, this.undoing);
            updateScore(2);
        }

        this.sourcePile = -1;
        this.sourceRow = -1;
    }

    /**
     * The sliding card starts at pile 1. update() slides it to pile 0 and stops within 2 units.
     */
    public void startSlide() {
        this.board.slidingCard.x = this.board.anchors[1].x;
        this.board.slidingCard.y = this.board.anchors[1].y;
        this.sliding = true;
    }

    /**
     * drawThree selects the draw size here: 1 card when false, 3 when true. At scoringMode above 0,
     * passes through the stock are capped at that same number, with stockPasses counting state 3
     * results. State 1 costs 100 at scoringMode 0 or below outside timedMatch and moves the
     * sliding card from pile 1 to pile 0. Any positive state sets pendingDraw for the release to
     * record.
     */
    public void drawFromStock() {
        int times = !this.drawThree ? 1 : 3;
        int stockState = 0;
        for (int iteration = 0; iteration < times; iteration++) {
            // The pass cap is checked before each draw, so once stockPasses reaches it no draw
            // happens and stockState stays 0.
            if (this.scoringMode > 0 && this.stockPasses == (!this.drawThree ? 1 : 3)) {
                break;
            }
            stockState = this.board.drawFromStock(this.undoing);
            if (stockState == 3) {
                this.stockPasses++;
            }
            // State 3 or 1 ends the loop early, so a three-card draw can take fewer than three.
            if (stockState == 3 || stockState == 1) {
                break;
            }
        }

        if (stockState == 1) {
            if (!this.timedMatch) {
                // At scoringMode above 0 the amount passed is 0.
                this.playerScore.addScore(this.scoringMode <= 0 ? -100 : 0, this.scoringMode);
            }
            if (!this.undoing) {
                startSlide();
            }
        }

        if (stockState > 0) {
            this.pendingDraw = true;
        }
    }

    public void layoutPortrait() {
        this.headerBar.layoutPortrait();
        this.toolbar.layoutPortrait();
        this.board.layoutPortrait();
        // Portrait row targets that update() uses in timed matches are 290 and 216.
        this.playerScore.badges[0].rowTargets[0].y = 290.0F;
        this.opponentScore.badges[0].rowTargets[0].y = 290.0F;
        this.playerScore.badges[0].rowTargets[1].y = 216.0F;
        this.opponentScore.badges[0].rowTargets[1].y = 216.0F;
        this.playerScore.badges[0].reset(GameActivity.saveGame.getPlayerLevel(), -320.0F * GameView.screenScale + 35.0F, 290.0F);
        this.opponentScore.badges[0].reset(opponentScore.level, 320.0F * GameView.screenScale - 35.0F, 290.0F);
        // badges[1] sits at y -222 for player levels of 100 and above and at -215 below. Level 99
        // gives 99 / 100 = 0, so -215.
        this.playerScore.badges[1].reset(GameActivity.saveGame.getPlayerLevel(), GameView.screenScale * -240.0F, GameActivity.saveGame.getPlayerLevel() / 100 > 0 ? -222 : -215, 0.53F);
        this.playerScore.badges[2].reset(GameActivity.saveGame.getPlayerLevel(), -40.0F, 110.0F, 0.45F);
    }

    public void layoutLandscape() {
        this.headerBar.layoutLandscape();
        this.toolbar.layoutLandscape();
        this.board.layoutLandscape();
        // Landscape row targets scale with the screen. At screenScale 1 they are 186 and 111.
        this.playerScore.badges[0].rowTargets[0].y = GameView.screenScale * 236.0F - 50.0F;
        this.opponentScore.badges[0].rowTargets[0].y = GameView.screenScale * 236.0F - 50.0F;
        this.playerScore.badges[0].rowTargets[1].y = GameView.screenScale * 236.0F - 125.0F;
        this.opponentScore.badges[0].rowTargets[1].y = GameView.screenScale * 236.0F - 125.0F;
        this.playerScore.badges[0].reset(GameActivity.saveGame.getPlayerLevel(), -320.0F, GameView.screenScale * 270.0F);
        this.opponentScore.badges[0].reset(opponentScore.level, 320.0F, 270.0F * GameView.screenScale);
        // The y offset is 138.75 for levels of 100 and above and 140.75 below, plus -320 *
        // screenScale. At screenScale 1 and level 120 that gives -181.25.
        this.playerScore.badges[1].reset(GameActivity.saveGame.getPlayerLevel(), -334.275F, (GameActivity.saveGame.getPlayerLevel() / 100 > 0 ? 138.75F : 140.75F) + -320.0F * GameView.screenScale, 0.6F);
        this.playerScore.badges[2].reset(GameActivity.saveGame.getPlayerLevel(), -40.0F, 250.0F * GameView.screenScale, 0.45F);
    }
}
