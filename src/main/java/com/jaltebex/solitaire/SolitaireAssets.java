/*
 * Holds the game's shared images and sounds in public static fields. loadAssets must run first: it
 * creates the UI, board, card and rank textures from image files and cuts regions out of them as
 * pixel rectangles (x, y, width, height). It then loads the sound effects and starts the looping
 * music. loadWorldAssets adds the world map texture separately. reloadTextures reloads whichever
 * textures and avatar bitmaps currently exist, and clearCaches empties the avatar and leaderboard
 * slots. Until loading runs, these fields and array slots hold null.
 */
package com.jaltebex.solitaire;

import com.google.android.gms.common.images.ImageManager;
import com.jaltebex.audio.Music;
import com.jaltebex.audio.Sound;
import com.jaltebex.graphics.Texture;
import com.jaltebex.graphics.TextureRegion;
import com.jaltebex.impl.GLGame;
import com.jaltebex.save.BitmapTexture;
import com.jaltebex.save.PlayerIcon;

public class SolitaireAssets
{

    public static TextureRegion characterArt;
    public static TextureRegion toolbarIcon;
    public static TextureRegion bannerWide;
    public static TextureRegion bannerWideAlt;
    public static TextureRegion bannerNarrow;
    public static TextureRegion backgroundArt;
    public static TextureRegion pileArt;
    public static TextureRegion labelPlate;
    public static TextureRegion starIcon;
    public static TextureRegion closeButton;
    public static TextureRegion verticalLine;
    public static TextureRegion divider;
    public static TextureRegion coinIcon;
    public static TextureRegion menuButtonAlt;
    public static TextureRegion arrowButtons;
    public static TextureRegion separatorLeft;
    public static TextureRegion separatorFill;
    public static TextureRegion smallSeparatorLeft;
    public static TextureRegion smallSeparatorFill;
    public static TextureRegion numberIcon;
    public static TextureRegion cardShadow;
    public static TextureRegion cardFrame;
    public static TextureRegion cardFrameAlt;
    public static TextureRegion trophyIcon;
    public static TextureRegion lockIcon;
    public static TextureRegion handIcon;
    public static TextureRegion cursorIcon;
    public static TextureRegion pixel;
    public static TextureRegion worldMapPanel;
    public static TextureRegion blankRegionCache;
    public static TextureRegion hintIcon;
    public static TextureRegion smallCloseIcon;
    public static TextureRegion menuButton;
    public static TextureRegion separatorRight;
    public static TextureRegion pipLeft;
    public static TextureRegion wheelIcon;
    public static TextureRegion pipRight;
    public static TextureRegion dialogCorner;
    public static TextureRegion dotDark;
    public static TextureRegion blankRegion;
    public static TextureRegion sparkleA;
    public static TextureRegion sparkleB;

    /**
     * These start null and are assigned by the load methods, which is why reloadTextures checks
     * each one before reloading it.
     */
    public static Texture boardTexture = null;
    public static Texture boardTexture2 = null;
    public static Texture cardsTexture = null;
    public static Texture uiTexture = null;
    public static Texture worldTexture = null;
    public static Texture rankTexture = null;

    public static ImageManager imageManager = null;

    public static PlayerIcon ownRankEntry = null;
    public static final PlayerIcon localPlayer = new PlayerIcon();
    public static final PlayerIcon remotePlayer = new PlayerIcon();
    /**
     * The 200 leaderboard slots and the 200 avatar slots below are emptied together by
     * clearCaches.
     */
    public static final PlayerIcon[] leaderboardEntries = new PlayerIcon[200];
    public static final BitmapTexture[] avatarTextures = new BitmapTexture[200];

    /**
     * Filled by loadWorldAssets, not loadAssets. The 237 tiles are cut 20 per row, so they span 12
     * rows and the last row holds 17.
     */
    public static final TextureRegion[] worldTiles = new TextureRegion[237];
    public static final TextureRegion[] worldMarkers = new TextureRegion[5];
    public static TextureRegion barStrip;
    public static final TextureRegion[] dotPairs = new TextureRegion[3];
    public static TextureRegion dialogFill;
    public static final TextureRegion[] dialogButtons = new TextureRegion[2];
    public static final TextureRegion[] bigButtons = new TextureRegion[4];
    public static TextureRegion[] uiIcons = new TextureRegion[11];
    public static TextureRegion dimTile;
    public static final TextureRegion[] checkBoxes = new TextureRegion[2];
    public static final TextureRegion[] radioButtons = new TextureRegion[2];
    public static TextureRegion[] boardFrames = new TextureRegion[4];
    public static TextureRegion[] boardFrameBars = new TextureRegion[4];
    public static TextureRegion[] boardCorners = new TextureRegion[4];
    /**
     * Cut 11 per row by loadAssets, so the 52 faces fill four full rows plus 8 in a fifth.
     */
    public static final TextureRegion[] cardFaces = new TextureRegion[52];
    public static final TextureRegion[] cardBacks = new TextureRegion[3];
    /**
     * Slots 0-8, 10-18 and 20-28 come from three rows of the rank sheet. Slots 9, 19 and 29 are
     * filled separately by a second loop.
     */
    public static final TextureRegion[] rankNumbers = new TextureRegion[30];
    public static final TextureRegion[] suitSymbols = new TextureRegion[12];
    public static final TextureRegion[] rankSmall = new TextureRegion[3];

    public static Music bgmMusic = null;
    public static Sound clickSound = null;
    public static Sound pickupSound = null;
    public static Sound drawSound = null;
    public static Sound shuffleSound = null;
    public static Sound failSound = null;
    public static Sound undoSound = null;
    public static Sound harpSound = null;
    public static Sound winSound = null;
    public static Sound starSound = null;
    public static Sound loseSound = null;
    public static Sound flipSound = null;
    /**
     * successSounds[k] holds the file numbered k + 1, so index 0 is success1.ogg.
     */
    public static Sound[] successSounds = new Sound[10];

    /**
     * Drops only the references: it calls no release or reload on the old objects. Because
     * reloadTextures skips null avatar slots, a cleared slot is not reloaded until something fills
     * it again.
     */
    public static void clearCaches()
    {
        for (int i = 0; i < avatarTextures.length; i++)
            avatarTextures[i] = null;

        for (int i = 0; i < leaderboardEntries.length; i++)
            leaderboardEntries[i] = null;

        // Each call replaces the cached region with a new object rather than changing the old one.
        blankRegionCache = new TextureRegion(128, 128, 0, 0, 128, 128);
    }

    /**
     * Creates new Texture and Sound objects on every call, so calling it again replaces all of
     * these fields. Textures are created before the regions cut from them, in the order UI, board,
     * second board, cards and rank.
     */
    public static void loadAssets(GLGame game)
    {
        uiTexture = new Texture(game, "TexUi.png");

        hintIcon = new TextureRegion(uiTexture, 965, 26, 4, 80);
        smallCloseIcon = new TextureRegion(uiTexture, 962, 68, 10, 10);
        menuButton = new TextureRegion(uiTexture, 822, 71, 10, 10);
        separatorRight = new TextureRegion(uiTexture, 966, 96, 1, 10);
        pipLeft = new TextureRegion(uiTexture, 1009, 20, 1, 2);
        pipRight = new TextureRegion(uiTexture, 1009, 16, 1, 2);
        wheelIcon = new TextureRegion(uiTexture, 1005, 71, 10, 10);

        // The toolbar strip is the 4 x 80 bar, stretched.
        barStrip = hintIcon;
        dotDark = pipLeft;

        // Three 1 × 1 texels in column 1009, spaced 4 pixels apart going up the sheet.
        dotPairs[0] = new TextureRegion(uiTexture, 1009, 36, 1, 1);
        dotPairs[1] = new TextureRegion(uiTexture, 1009, 32, 1, 1);
        dotPairs[2] = new TextureRegion(uiTexture, 1009, 28, 1, 1);

        uiIcons[0] = new TextureRegion(uiTexture, 208, 5, 53, 54);
        uiIcons[1] = new TextureRegion(uiTexture, 67, 5, 71, 54);
        uiIcons[2] = new TextureRegion(uiTexture, 8, 5, 49, 54);
        uiIcons[3] = new TextureRegion(uiTexture, 270, 15, 34, 34);
        uiIcons[4] = new TextureRegion(uiTexture, 312, 10, 43, 43);
        uiIcons[5] = new TextureRegion(uiTexture, 361, 4, 44, 56);
        uiIcons[6] = new TextureRegion(uiTexture, 148, 6, 52, 51);
        uiIcons[7] = new TextureRegion(uiTexture, 473, 5, 14, 55);
        uiIcons[8] = new TextureRegion(uiTexture, 499, 3, 35, 57);
        uiIcons[9] = new TextureRegion(uiTexture, 545, 5, 36, 54);
        uiIcons[10] = new TextureRegion(uiTexture, 673, 5, 49, 59);

        // Dialog button faces: 0 = yes, 1 = no.
        dialogButtons[1] = new TextureRegion(uiTexture, 7, 209, 80, 80);
        dialogButtons[0] = new TextureRegion(uiTexture, 117, 209, 80, 80);
        // 10 x 10 tiles, stretched: the dimming quad, the dialog fill and the dialog corner.
        dimTile = new TextureRegion(uiTexture, 300, 980, 10, 10);
        dialogFill = new TextureRegion(uiTexture, 320, 980, 10, 10);
        dialogCorner = new TextureRegion(uiTexture, 340, 980, 10, 10);

        // A 2 × 2 grid of 201 × 92 buttons, with columns at x 9 and 245 and rows at y 332 and 433.
        bigButtons[0] = new TextureRegion(uiTexture, 9, 332, 201, 92);
        bigButtons[1] = new TextureRegion(uiTexture, 245, 332, 201, 92);
        bigButtons[2] = new TextureRegion(uiTexture, 9, 433, 201, 92);
        bigButtons[3] = new TextureRegion(uiTexture, 245, 433, 201, 92);

        labelPlate = new TextureRegion(uiTexture, 535, 78, 60, 40);
        divider = new TextureRegion(uiTexture, 192, 540, 300, 150);
        blankRegion = divider;
        coinIcon = new TextureRegion(uiTexture, 327, 196, 113, 113);
        characterArt = new TextureRegion(uiTexture, 218, 210, 80, 80);
        toolbarIcon = new TextureRegion(uiTexture, 411, 15, 54, 34);

        bannerWide = new TextureRegion(uiTexture, 578, 196, 386, 89);
        bannerWideAlt = new TextureRegion(uiTexture, 579, 296, 389, 89);
        bannerNarrow = new TextureRegion(uiTexture, 654, 389, 252, 89);

        backgroundArt = new TextureRegion(uiTexture, 17, 540, 165, 172);
        pileArt = new TextureRegion(uiTexture, 558, 557, 450, 450);

        menuButtonAlt = new TextureRegion(uiTexture, 313, 70, 98, 34);

        arrowButtons = new TextureRegion(uiTexture, 316, 108, 92, 28);
        separatorLeft = new TextureRegion(uiTexture, 420, 68, 3, 34);
        separatorFill = new TextureRegion(uiTexture, 433, 68, 1, 34);
        smallSeparatorLeft = new TextureRegion(uiTexture, 476, 71, 1, 28);
        smallSeparatorFill = new TextureRegion(uiTexture, 492, 71, 1, 28);
        starIcon = new TextureRegion(uiTexture, 42, 722, 229, 244);

        closeButton = new TextureRegion(uiTexture, 604, 6, 60, 60);
        verticalLine = new TextureRegion(uiTexture, 969, 115, 1, 71);

        numberIcon = new TextureRegion(uiTexture, 427, 114, 30, 32);

        // Settings checkbox: 0 = off, 1 = on.
        checkBoxes[0] = new TextureRegion(uiTexture, 655, 71, 39, 39);
        checkBoxes[1] = new TextureRegion(uiTexture, 655, 116, 39, 39);
        radioButtons[0] = new TextureRegion(uiTexture, 607, 71, 39, 39);
        radioButtons[1] = new TextureRegion(uiTexture, 607, 116, 39, 39);

        // boardFrames[0] and [1] are the left and right 500 × 810 panels of TexBoard.png. Each
        // matching boardFrameBars entry is the top 214 pixels of the same panel.
        boardTexture = new Texture(game, "TexBoard.png");
        boardFrames[0] = new TextureRegion(boardTexture, 522, 212, 500, 810);
        boardFrames[1] = new TextureRegion(boardTexture, 12, 212, 500, 810);
        boardFrameBars[0] = new TextureRegion(boardTexture, 522, 212, 500, 214);
        boardFrameBars[1] = new TextureRegion(boardTexture, 12, 212, 500, 214);

        boardCorners[0] = new TextureRegion(boardTexture, 673, 448, 200, 200);
        boardCorners[1] = new TextureRegion(boardTexture, 163, 448, 200, 200);

        boardTexture2 = new Texture(game, "TexBoard2.png");

        // These use the same rectangles as slots 0 and 1, so TexBoard2.png must share
        // TexBoard.png's layout.
        boardFrames[2] = new TextureRegion(boardTexture2, 522, 212, 500, 810);
        boardFrames[3] = new TextureRegion(boardTexture2, 12, 212, 500, 810);
        boardFrameBars[2] = new TextureRegion(boardTexture2, 522, 212, 500, 214);
        boardFrameBars[3] = new TextureRegion(boardTexture2, 12, 212, 500, 214);

        boardCorners[2] = new TextureRegion(boardTexture2, 673, 448, 200, 200);
        boardCorners[3] = new TextureRegion(boardTexture2, 163, 448, 200, 200);

        cardsTexture = new Texture(game, "TexCards.png");

        // A 2 × 2 patch, cut small enough to be stretched like the 10 × 10 tiles.
        pixel = new TextureRegion(cardsTexture, 983, 976, 2, 2);
        cardFrame = new TextureRegion(cardsTexture, 134, 874, 87, 125);
        cardFrameAlt = new TextureRegion(cardsTexture, 13, 862, 111, 149);
        trophyIcon = new TextureRegion(cardsTexture, 906, 946, 57, 70);
        lockIcon = new TextureRegion(cardsTexture, 853, 957, 40, 40);
        handIcon = new TextureRegion(cardsTexture, 745, 922, 85, 94);
        cursorIcon = new TextureRegion(cardsTexture, 648, 930, 87, 86);
        cardShadow = new TextureRegion(cardsTexture, 235, 835, 146, 184);
        // Result-screen particles.
        sparkleA = new TextureRegion(cardsTexture, 400, 800, 32, 32);
        sparkleB = new TextureRegion(cardsTexture, 440, 800, 32, 32);

        // Backs sit in one row at y 647 with a 92-pixel stride, so back 2 starts at x 186. They
        // have the same 87 × 125 size as cardFrame and the faces.
        for (int i = 0; i < cardBacks.length; i++)
            cardBacks[i] = new TextureRegion(cardsTexture, 2 + 92 * i, 647, 87, 125);

        for (int i = 0; i < cardFaces.length; i++)
            cardFaces[i] = new TextureRegion(cardsTexture, 2 + 92 * (i % 11), 2 + 129 * (i / 11), 87, 125);

        rankTexture = new Texture(game, "TexRank.png");

        // Three rows of nine tiles, 111 pixels apart across and 117 pixels apart down, at y 13,
        // 130 and 247.
        for (int i = 0; i < 9; i++)
            rankNumbers[i] = new TextureRegion(rankTexture, 12 + 111 * i, 13, 106, 112);
        for (int i = 0; i < 9; i++)
            rankNumbers[10 + i] = new TextureRegion(rankTexture, 12 + 111 * i, 130, 106, 112);
        for (int i = 0; i < 9; i++)
            rankNumbers[20 + i] = new TextureRegion(rankTexture, 12 + 111 * i, 247, 106, 112);

        for (int i = 0; i < 3; i++)
            rankNumbers[9 + i * 10] = new TextureRegion(rankTexture, 133, 637 + i * 116, 106, 112);

        for (int i = 0; i < suitSymbols.length; i++)
            suitSymbols[i] = new TextureRegion(rankTexture, 362 + 164 * (i % 4), 452 + 190 * (i / 4), 159, 185);

        for (int i = 0; i < rankSmall.length; i++)
            rankSmall[i] = new TextureRegion(rankTexture, 12, 671 + i * 117, 106, 112);

        // Every sound goes through the same game.getAudio() call, so audio must be available
        // before loadAssets runs.
        clickSound = game.getAudio().loadSound("click.ogg");
        pickupSound = game.getAudio().loadSound("pickupcard.ogg");
        drawSound = game.getAudio().loadSound("drawcard.ogg");
        shuffleSound = game.getAudio().loadSound("newshuffle.ogg");
        failSound = game.getAudio().loadSound("failpickupcard.ogg");
        undoSound = game.getAudio().loadSound("clickundo.ogg");
        harpSound = game.getAudio().loadSound("harpflourish.ogg");
        winSound = game.getAudio().loadSound("winninghorn.ogg");
        starSound = game.getAudio().loadSound("getstar.ogg");
        loseSound = game.getAudio().loadSound("losing.ogg");
        flipSound = game.getAudio().loadSound("flipcard.ogg");
        successSounds[0] = game.getAudio().loadSound("success1.ogg");
        successSounds[1] = game.getAudio().loadSound("success2.ogg");
        successSounds[2] = game.getAudio().loadSound("success3.ogg");
        successSounds[3] = game.getAudio().loadSound("success4.ogg");
        successSounds[4] = game.getAudio().loadSound("success5.ogg");
        successSounds[5] = game.getAudio().loadSound("success6.ogg");
        successSounds[6] = game.getAudio().loadSound("success7.ogg");
        successSounds[7] = game.getAudio().loadSound("success8.ogg");
        successSounds[8] = game.getAudio().loadSound("success9.ogg");
        successSounds[9] = game.getAudio().loadSound("success10.ogg");
        bgmMusic = game.getAudio().loadMusic("bgmmaccarybay.ogg");
        // loadMusic can yield null here, and then no music plays. reloadTextures skips it in that
        // case too. Playback starts here whatever value the music setting holds.
        if (bgmMusic != null)
        {
            // Looping and volume are set only here. reloadTextures later calls only play().
            bgmMusic.setLooping(true);
            bgmMusic.setVolume(0.7F);
            bgmMusic.play();
        }
    }

    /**
     * Each texture is null-checked, so this works whether or not loadWorldAssets has created
     * worldTexture yet. It reloads existing objects and creates no regions, so regions cut earlier
     * keep pointing at the same Texture instances.
     */
    public static void reloadTextures()
    {
        if (uiTexture != null)
            uiTexture.reload();
        if (boardTexture != null)
            boardTexture.reload();
        if (boardTexture2 != null)
            boardTexture2.reload();
        if (worldTexture != null)
            worldTexture.reload();
        if (cardsTexture != null)
            cardsTexture.reload();
        if (rankTexture != null)
            rankTexture.reload();

        // Slots emptied by clearCaches or never filled are skipped.
        for (BitmapTexture slot : avatarTextures)
            if (slot != null)
                slot.reload();

        // Unlike loadAssets, this resumes music only when the saved music setting is on and the
        // music loaded.
        if (bgmMusic != null && GameActivity.saveGame.music)
            bgmMusic.play();
    }

    /**
     * Must run before anything reads worldTiles, worldMarkers or worldMapPanel, since loadAssets
     * leaves them null. A second call replaces worldTexture and all of these regions.
     */
    public static void loadWorldAssets(GLGame game)
    {
        worldTexture = new Texture(game, "world.png");

        for (int i = 0; i < worldTiles.length; i++)
            worldTiles[i] = new TextureRegion(worldTexture, 2 + 50 * (i % 20), 2 + 38 * (i / 20), 48, 36);

        for (int i = 0; i < worldMarkers.length; i++)
            worldMarkers[i] = new TextureRegion(worldTexture, 9 + 86 * i, 476, 76, 76);

        worldMapPanel = new TextureRegion(worldTexture, 636, 771, 378, 241);
    }

}
