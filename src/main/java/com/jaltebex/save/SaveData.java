/*
 * Holds a player's persistent state: settings, rating and level, eight per-mode GameStats entries
 * and the MoveHistory of the game in progress. toString writes all of it as versioned JSON,
 * encrypts that with CipherUtil under a fixed seed and keeps the hex in serialized. loadFromString
 * reverses the process and serves both the SharedPreferences constructor and the byte-array
 * constructor. rating and playerLevel are held in memory with GameActivity.sessionId added: reset
 * and loading add it, and the getters and toString subtract it. SnapshotSaver uploads serialized,
 * so toString must have run before a snapshot save.
 */
package com.jaltebex.save;

import android.content.SharedPreferences;

import com.google.android.gms.games.snapshot.Snapshot;
import com.jaltebex.solitaire.GameActivity;
import com.jaltebex.solitaire.GameStats;
import com.jaltebex.solitaire.MoveHistory;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveData 
{
    // Fields
    public GameStats[] statistics = new GameStats[8];
    /**
     * Holds the rating plus GameActivity.sessionId; read it through getRating to get the plain
     * number.
     */
    public int rating;
    public int gameMode;
    public boolean music;
    public MoveHistory notation = new MoveHistory();
    public int screenMode;
    public int styleCardFront;
    public int styleCardBack;
    public int styleBackground;
    public int playerLevel;
    public int playerExp;
    public int maxRank;
    public int minusRating;
    public boolean effectSound;
    public int disconnectWin;
    public boolean rightHand;
    public boolean threeCard;
    public int lasVegasOneCardScore;
    public int lasVegasThreeCardScore;
    /**
     * Set by SnapshotSaver's load callback; it is null there while a snapshot conflict is being
     * resolved.
     */
    public Snapshot snapshot;
    /**
     * Stays null until toString runs for the first time; after that it holds the latest encrypted
     * hex string.
     */
    public String serialized =  null;
    
    /**
     * Constructors
     */
    // 	Constructs a new save data object, loading the game data from the
    //  shared preferences entry with the given key
    public SaveData(SharedPreferences prefs, String key)
    {
        // A missing key gives an empty string, which loadFromString treats as no data, so the
        // object keeps the defaults from reset.
        String preferences = prefs.getString(key, "");
        this.loadFromString(preferences);
    }

    //	Constructs a new game data object, loading the game data from a byte array
    public SaveData(byte[] data)
    {
        // The bytes are decoded with the platform default charset and are expected to be the hex
        // text that toString produced.
        if (data != null)
            this.loadFromString(new String(data));
        else
            this.reset();
    }
    
	 /// Constructs a new gamedata object with default values, sets the rating to 8000, the entries in the
	 /// statistics list to null, and all the other values to either 0
	 /// or an appropriate default value
    public SaveData()
    {
        this.reset();
    }
    
    public int getRating()
    {
        // Example: with sessionId 5, reset stores 8005 and this returns 8000.
        return this.rating - GameActivity.sessionId;
    }

    public int getPlayerLevel()
    {
        return this.playerLevel - GameActivity.sessionId;
    }

    // calculates the total amount of wins, for all the game modes except for mode 2
    public int getWinsOtherModes()
    {
        int wins = 0;
        for (int i = 0; i < this.statistics.length; i++)
        {
            // Entry 2 is counted separately by getGamesPlayed; with 3 wins in every entry the sum
            // here is 7 × 3 = 21, and null entries add nothing.
            if (i == 2) continue;
            wins += this.statistics[i] != null ? this.statistics[i].wins : 0;
        }
        return wins;
    }

    public int getWins(int mode)
    {
        return this.statistics[mode] != null ? this.statistics[mode].wins : 0;
    }

    public int getTotalGamesPlayed()
    {
        int count = 0;
        // Adds wins, losses and deals for every mode; after reset all entries are null, so the
        // total is 0.
        for (int i = 0; i < this.statistics.length; i++)
            count += this.statistics[i] != null ? this.statistics[i].wins + this.statistics[i].losses + this.statistics[i].deals : 0;
        return count;
    }
    
    public int getGamesPlayed()
    {
        GameStats gs = this.statistics[2];
        return gs != null ? (gs.wins + gs.losses + gs.deals) : 0;
    }



    public void saveToPreferences(SharedPreferences prefs, String key)
    {
        // Calling toString here also refreshes serialized, so saving to preferences prepares the
        // data that a later snapshot save uploads; commit writes synchronously.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, this.toString());
        edit.commit();
    }
    
	// 	Resets the gamedata, clears all the statistics and restores rating, playerlevel
    //  gamemode etc. to default values.
    public void reset()
    {
        // Rating starts at 8000 and level at 1, each plus sessionId, which matches the subtraction
        // in the getters.
        this.rating = 8000 + GameActivity.sessionId;
        this.playerLevel = 1 + GameActivity.sessionId;
        this.playerExp = 0;
        this.maxRank = -1;
        this.minusRating = 0;

        this.gameMode = 0;
        this.screenMode = 2;
        this.styleCardFront = 0;
        this.styleCardBack = 0;
        this.styleBackground = 0;
        this.effectSound = true;
        this.music = true;
        this.rightHand = true;
        this.threeCard = false;
        this.lasVegasOneCardScore = 0;
        this.lasVegasThreeCardScore = 0;

        // Null entries count as zero in the getters; loadFromString and toString replace them with
        // new GameStats.
        for (int i = 0; i < this.statistics.length; i++)
            this.statistics[i] = null;
    }

    // Parses and loads save data from a string.
    public void loadFromString(String value)
    {
        // Because reset runs first, every early return below (empty input, bad hex or a failed
        // decryption) leaves a freshly defaulted object.
        this.reset();

        if (value == null || value.trim().equals("")) return;

        String data;
        try {
            // The seed must match the one toString uses; any exception from hex parsing or
            // decryption is swallowed and the defaults stay.
            data = CipherUtil.decrypt("SAVE_KEY", value);
        }
        catch (Exception ex) {
            return;
        }

        if (data == null || data.trim().equals(""))
            return;

        // A missing key or a wrong type raises JSONException and stops reading at that point:
        // fields read before it keep their loaded values, and later ones keep the reset defaults.
        try {
            // build JSON object
            JSONObject root = new JSONObject(data);
            // check version
            String version = root.getString("version");
            // This RuntimeException is not a JSONException, so the handler at the end does not
            // catch it; it propagates to the caller, out of the constructors as well.
            if (!version.equals("1.0"))
                throw new RuntimeException("UnExpected look format : " + version);
            // read all values
            this.music = root.getBoolean("bMusic");
            this.gameMode = root.getInt("iGameMode");
            this.screenMode = root.getInt("iScreenMode");
            this.styleCardFront = root.getInt("iStyleCardFront");
            this.styleCardBack = root.getInt("iStyleCardBack");
            this.styleBackground = root.getInt("iStyleBackground");
            // The stored number is plain, so sessionId is added back here to match the in-memory
            // form.
            this.rating = root.getInt("iRating") + GameActivity.sessionId;
            this.playerLevel = root.getInt("iPlayerLevel") + GameActivity.sessionId;
            this.playerExp = root.getInt("iPlayerExp");
            this.effectSound = root.getBoolean("bEffectSound");
            this.maxRank = root.getInt("iMaxRank");
            this.rightHand = root.getBoolean("bRightHand");
            this.threeCard = root.getBoolean("bThreeCard");
            this.minusRating = root.getInt("iMinusRating");
            this.lasVegasOneCardScore = root.getInt("iLasVegasOneCardScore");
            this.lasVegasThreeCardScore = root.getInt("iLasVegasThreeCardScore");
            this.disconnectWin = root.getInt("iDisconnectWin");

            // All eight entries are created before reading, so if a later statisticsN object is
            // missing, the remaining entries are zeroed GameStats rather than null.
            for (int i = 0; i < this.statistics.length; i++)
                if (this.statistics[i] == null)
                    this.statistics[i] = new GameStats();

            for (int i = 0; i < this.statistics.length; i++) {
                JSONObject stat = root.getJSONObject("statistics" + i);
                this.statistics[i].wins = stat.getInt("iWin");
                this.statistics[i].losses = stat.getInt("iLose");
                this.statistics[i].deals = stat.getInt("iDraw");
                this.statistics[i].streak = stat.getInt("iStreak");
                this.statistics[i].bestStreak = stat.getInt("iWinStreakRecord");
                this.statistics[i].moves = stat.getInt("iScoreRecord");
                this.statistics[i].totalMoves = stat.getLong("lTotalScore");
                this.statistics[i].unusedTimestamp = stat.getLong("lTotalClickRate");
                this.statistics[i].totalTime = stat.getLong("lTotalTime");
                this.statistics[i].bestTime = (float) stat.getDouble("fMinimalTime");
                this.statistics[i].bestMoves = stat.getInt("iMinimalMove");
                this.statistics[i].totalScore = stat.getInt("iTotalMove");
                this.statistics[i].unusedCounter = stat.getInt("iTotalUndoCnt");
            }

            // handle minus rating: counts as a loss in mode 2
            if (this.minusRating != 0) {
                // Example: minusRating 30 with rating 8000 + sessionId adds one mode-2 loss and
                // leaves 7970 + sessionId. The streak then becomes -1 if it was positive, or drops
                // by one otherwise (-2 becomes -3). A negative minusRating skips the loss and the
                // rating change but still moves the streak. Clearing minusRating means the next
                // toString writes 0, so the penalty applies once.
                if (this.minusRating > 0) {
                    statistics[2].losses++;
                    this.rating -= this.minusRating;
                }
                if (statistics[2].streak > 0)
                    statistics[2].streak = -1;
                else
                    statistics[2].streak--;
                this.minusRating = 0;
            }

            // The nested notation object is read before the notation numbers; if it is absent,
            // reading stops here and the MoveHistory this object already had is kept.
            JSONObject notation = root.getJSONObject("notation");
            this.notation = new MoveHistory();
            this.notation.scoringMode = root.getInt("iPrevGameMode");
            this.notation.dealType = root.getInt("iDealType");
            this.notation.lastIndex = root.getInt("iCurCard");
            this.notation.seed = root.getInt("iBoardGameSeed");
            this.notation.moveCount = root.getInt("iCurDraw");
            this.notation.time = (float) root.getDouble("fGameTime");
            this.notation.undoCount = root.getInt("iUndoCnt");
            this.notation.drawThree = root.getBoolean("bPrevThreeCard");
            this.notation.attempts = root.getInt("iTotalClicknum");
            this.notation.successes = root.getInt("iAccurateClicknum");

            // copy notations
            this.notation.sourcePiles = notation.getString("ClickIdxX").getBytes();
            // The move lists are stored as strings and turned back into bytes with the default
            // charset, so each array is exactly as long as its string's encoded form.
            this.notation.sourceRows = notation.getString("ClickIdxY").getBytes();
            this.notation.dragFlags = notation.getString("Dragable").getBytes();
            this.notation.dropPiles = notation.getString("DragIdx").getBytes();
        }
        catch(JSONException ex) {}

    }


    // Converts the game data to an encrypted string and keeps it in serialized.
    @Override
    public String toString()
    {
        try{
            JSONObject root = new JSONObject();
            root.put("version", "1.0");
            root.put("bMusic", this.music);
            root.put("iGameMode", this.gameMode);
            root.put("iScreenMode", this.screenMode);
            root.put("iStyleCardFront", this.styleCardFront);
            root.put("iStyleCardBack", this.styleCardBack);
            root.put("iStyleBackground", this.styleBackground);
            root.put("bEffectSound", this.effectSound);
            root.put("iRating", this.rating - GameActivity.sessionId);
            root.put("iPlayerLevel", this.playerLevel - GameActivity.sessionId);
            root.put("iPlayerExp", this.playerExp);
            root.put("iMaxRank", this.maxRank);
            root.put("bRightHand", this.rightHand);
            root.put("bThreeCard", this.threeCard);
            root.put("iMinusRating", this.minusRating);
            root.put("iLasVegasOneCardScore", this.lasVegasOneCardScore);
            root.put("iLasVegasThreeCardScore", this.lasVegasThreeCardScore);
            root.put("iDisconnectWin", this.disconnectWin);

            JSONObject stat = null;
            // Besides writing, this loop fills null entries of statistics in place, so after
            // toString all eight entries are non-null.
            for (int i = 0; i < this.statistics.length; i++) {
                // A missing entry is written as zeros, so loading finds all 8 and reaches the
                // notation.
                if (this.statistics[i] == null)
                    this.statistics[i] = new GameStats();

                stat = new JSONObject();
                stat.put("iWin", this.statistics[i].wins);
                stat.put("iLose", this.statistics[i].losses);
                stat.put("iDraw", this.statistics[i].deals);
                stat.put("iStreak", this.statistics[i].streak);
                stat.put("iWinStreakRecord", this.statistics[i].bestStreak);
                stat.put("lTotalClickRate", this.statistics[i].unusedTimestamp);
                stat.put("iScoreRecord", this.statistics[i].moves);
                stat.put("lTotalScore", this.statistics[i].totalMoves);
                stat.put("lTotalTime", this.statistics[i].totalTime);
                stat.put("fMinimalTime", this.statistics[i].bestTime);
                stat.put("iMinimalMove", this.statistics[i].bestMoves);
                stat.put("iTotalMove", this.statistics[i].totalScore);
                stat.put("iTotalUndoCnt", this.statistics[i].unusedCounter);
                root.put("statistics" + i, stat);
            }


            // With a null notation no notation key is written, and loadFromString then stops at
            // that key when reading the data back.
            if (this.notation != null) {
                root.put("iPrevGameMode", this.notation.scoringMode);
                root.put("iDealType", this.notation.dealType);
                root.put("iCurCard", this.notation.lastIndex);
                root.put("iBoardGameSeed", this.notation.seed);
                root.put("iCurDraw", this.notation.moveCount);
                root.put("fGameTime", this.notation.time);
                root.put("iUndoCnt", this.notation.undoCount);
                root.put("bPrevThreeCard", this.notation.drawThree);
                root.put("iTotalClicknum", this.notation.attempts);
                root.put("iAccurateClicknum", this.notation.successes);
                stat = new JSONObject();
                stat.put("ClickIdxX", new String(this.notation.sourcePiles));
                stat.put("ClickIdxY", new String(this.notation.sourceRows));
                stat.put("Dragable", new String(this.notation.dragFlags));
                stat.put("DragIdx", new String(this.notation.dropPiles));
                root.put("notation", stat);
            }
            // The assignment keeps the encrypted result for SnapshotSaver's save callback as well
            // as returning it.
            return this.serialized =  CipherUtil.encrypt("SAVE_KEY", root.toString());
        }
        catch(JSONException ex)
        {
            // JSON errors are printed and rethrown; failures from CipherUtil reach the next
            // handler and are wrapped in the same message.
            ex.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", ex);
        }
        catch(Exception ex)
        {
            throw new RuntimeException("Error converting save data to JSON.", ex);
        }
    }

    /**
     * Copies the moves into the existing arrays of this.notation, so each of its four arrays must
     * hold at least min(1000, notation.lastIndex) entries, and entries past that keep their old
     * values. With lastIndex 1500, only 1000 moves are copied, while lastIndex is still set to
     * 1500.
     */
    public void copyNotation(MoveHistory notation)
    {
        int maxMoves = 1000;

        // copy moves
        for (int i = 0; i < maxMoves && i < notation.lastIndex; ++i) {
            this.notation.sourcePiles[i] = notation.sourcePiles[i];
            this.notation.sourceRows[i] = notation.sourceRows[i];
            this.notation.dragFlags[i] = notation.dragFlags[i];
            this.notation.dropPiles[i] = notation.dropPiles[i];
        }
        this.notation.dealType = notation.dealType;
        this.notation.scoringMode = notation.scoringMode;
        this.notation.drawThree = notation.drawThree;
        this.notation.undoCount = notation.undoCount;
        this.notation.lastIndex = notation.lastIndex;
        this.notation.seed = notation.seed;
        this.notation.moveCount = notation.moveCount;
        this.notation.time = notation.time;
        this.notation.attempts = notation.attempts;
        this.notation.successes = notation.successes;
    }

}
