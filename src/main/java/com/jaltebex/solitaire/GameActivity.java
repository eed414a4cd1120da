/*
 * Hosts the solitaire game on Android and connects the game view to Google Play Games services,
 * Firebase Remote Config, analytics and interstitial ads. The game view never calls these services
 * itself: it raises request flags, and gameLoop, posted on a Handler every 300 ms, clears each
 * flag and performs the sign-in, matchmaking, leaderboard, cloud save, ad or store action. An
 * online match uses one real-time room. Room callbacks set three connection flags, and once all
 * are set a tagged binary handshake (S, R, P, I) exchanges versions, deal index and player details
 * before score, time and result messages flow. Lost messages, peer disconnects and network changes
 * all lead into timeout handling, which either retries matchmaking or ends the match.
 */
package com.jaltebex.solitaire;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jaltebex.framework.Screen;
import com.jaltebex.impl.GLGame;
import com.jaltebex.save.GameFlags;
import com.jaltebex.save.LeaderboardCallback;
import com.jaltebex.save.PlayerIcon;
import com.jaltebex.save.MessageScheduler;
import com.jaltebex.save.SaveData;
import com.jaltebex.save.SnapshotSaver;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends GLGame implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener {
	/**
	 * Shared random source for AI opponent names, ratings and levels.
	 */
	public static final Random rng = new Random();
	/**
	 * A random value from 1 to 9999, fixed for the life of the process because it is static.
	 */
	public static final int sessionId = rng.nextInt(9999) + 1;
	/**
	 * Static so other classes can reach the client; every onCreate builds a new one.
	 */
	public static GoogleApiClient googleApiClient = null;
	/**
	 * signedIn mirrors isConnected() and is refreshed at the start of every gameLoop tick.
	 * connecting keeps signIn and onStart from calling connect() a second time while an attempt is
	 * under way.
	 */
	public static boolean signedIn = false, inBackground, connecting = false;
	public LeaderboardCallback scoreLoader = null;
	public SnapshotSaver cloudSync = null;
	/**
	 * versionCode starts at 26 and onCreate replaces it with the installed package's version code.
	 * remoteVersion stays 0 until a remote config fetch succeeds, and gameLoop skips the update
	 * check while it is 0.
	 */
	public int versionCode = 26, remoteVersion = 0;
	public static Tracker tracker = null;
	public static SaveData saveGame = null;
	private InterstitialAd interstitialAd = null;
	private FirebaseRemoteConfig remoteConfig;
	/**
	 * True while a sign-in resolution activity is showing, so onConnectionFailed does not launch a
	 * second one.
	 */
	private boolean resolvingError = false;
	/**
	 * signInRequested records that sign-in was asked for, which onConnectionFailed requires before
	 * it starts a resolution. pendingSignIn makes gameLoop raise the matchmaking request again
	 * once sign-in and the local player load have finished.
	 */
	private boolean signInRequested = false, pendingSignIn = false;
	/**
	 * The three conditions maybeStartMatch needs before the handshake starts. Each is set once by
	 * its room callback, and resetMatchFlags clears all of them.
	 */
	private boolean roomConnected = false, peersConnected = false, p2pConnected = false;
	private boolean leftRoom = false, peerLeft = false, peersDisconnected = false;
	/**
	 * Stops a second 5-second timeout being scheduled while one is pending; the timeout handler
	 * clears it.
	 */
	private boolean timeoutPending = false;

	/**
	 * Wall-clock milliseconds of the last cloud upload, used to throttle syncSave.
	 */
	long lastSyncTime = 0;	
	public boolean matchStarted = false;
	public GameView session = null;
	/**
	 * Set when a room is requested; the hello handler measures matchmaking time from it for
	 * analytics.
	 */
	long roomCreatedTime;
	/**
	 * A non-null roomId means a room exists. Together with myParticipantId it gates every send.
	 */
	String roomId = null, myParticipantId = null;
	StringBuffer logBuffer = null;
	ArrayList <Participant> participants = null;
	/**
	 * Reusable outgoing buffers, each sized exactly to its message: score is 1 tag + 2 short + 1
	 * terminator = 4 bytes, version 1 + 4 + 4 + 1 = 10, result 1 + 2 + 1 + 1 = 5. Each send wraps
	 * the array again at position 0, so it overwrites the previous content.
	 */
	byte []msgSignal = new byte[2], msgScore = new byte[4], msgVersion = new byte[10], msgResult = new byte[5];
	/**
	 * A tag byte plus a 4-byte float time: 5 bytes, with no terminator.
	 */
	byte []msgTimeLeft = new byte[5];
	/**
	 * Tag, 2-byte rating, 2-byte level, 4-byte flag index and terminator: 10 bytes.
	 */
	byte []msgStatus = new byte[10];
	/**
	 * Tag, 4-byte deal index and terminator: 6 bytes.
	 */
	byte []msgNext = new byte[6];
	/**
	 * wantSignIn lets onStart reconnect automatically; sign-out and a failed requested sign-in
	 * clear it. firstSurface tells the first GL surface, which loads all assets, apart from later
	 * surfaces, which only reload textures.
	 */
	boolean wantSignIn = true, firstSurface = true;
	/**
	 * Counts gameLoop ticks during an online timed match to pace the time-left messages.
	 */
	int frameCounter = 0;
	Handler pollHandler, timeoutHandler;
	Runnable pollRunnable, sendScoreRunnable, sendResultRunnable;
	/**
	 * A snapshot of the network state taken when the opponent's hello arrives.
	 * handleMessageTimeout and the network receiver compare the current state against it to judge
	 * whether this device changed networks.
	 */
	private boolean wasOnWifi;
	private boolean mobileWasEnabled;
	private boolean mobileChanged;
	private boolean wifiWasEnabled;
	private boolean wifiChanged;
	BroadcastReceiver networkReceiver = null;

	/**
	 * Receives the local player's own leaderboard entry, which onConnected requests.
	 */
	ResultCallback<Leaderboards.LoadPlayerScoreResult> playerScoreCallback = new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
		@Override
		public void onResult(Leaderboards.LoadPlayerScoreResult result) {
			LeaderboardScore score = result.getScore();
			if (score != null)
			{
				String playerId = score.getScoreHolder().getPlayerId();
				// The result is kept only when it belongs to the signed-in player.
				if (playerId.equalsIgnoreCase(SolitaireAssets.localPlayer.playerId))
				{
					int rank = (int)score.getRank();
					if (SolitaireAssets.ownRankEntry == null)
					{SolitaireAssets.ownRankEntry = new PlayerIcon();}
					SolitaireAssets.ownRankEntry.setDetails(score.getScoreHolderDisplayName(), playerId, score.getScoreTag(), score.getRawScore(), rank, score.getScoreHolderIconImageUri(), 0);
					// The rank is copied into the local player only once the game view has a
					// player score.
					if (session != null && session.gameState != null && session.gameState.playerScore != null)
					{SolitaireAssets.localPlayer.rank = rank;}
				}
			}
		}
	};
	
	/**
	 * Returns false when the Wi-Fi service is missing or the query throws.
	 */
	private boolean wifiEnabled()
	{
		boolean isEnabled = false;
		WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null)
		{
			try { isEnabled = wifiManager.isWifiEnabled(); } catch (Exception e) { }
		}
		return isEnabled;
	}
	
	/**
	 * Reads the mobile data switch by calling a getMobileDataEnabled method, found by reflection
	 * on the connectivity manager's runtime class; setAccessible lets the call run even if the
	 * method is not public. Any failure in lookup or invocation reports false.
	 */
	private boolean mobileDataEnabled()
	{
		ConnectivityManager connMgr = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);
	    boolean isEnabled = false;
		try
	    {
	        Method getMobileDataEnabledMethod = Class.forName(connMgr.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
	        getMobileDataEnabledMethod.setAccessible(true);
	        isEnabled = (Boolean)getMobileDataEnabledMethod.invoke(connMgr);
	    }
	    catch (Exception e) { }
		return isEnabled;
	}		
	/**
	 * Requests the top 10 all-time public entries of the online rankings board, and scoreLoader
	 * receives the result. loading and loadStartTime make gameLoop hold back further page requests
	 * until this load finishes and 3 seconds have passed.
	 */
	private void loadTopScores() {
		if (scoreLoader!=null)
	    {
		    PendingResult<LoadScoresResult> pendingResult=Games.Leaderboards.loadTopScores(googleApiClient,getString(R.string.leaderboard_onlinerankings),LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC,10);
		    pendingResult.setResultCallback(scoreLoader);
		    scoreLoader.loading=true;
 		    scoreLoader.loadStartTime=System.nanoTime();
	    }
 	} 

	/**
	 * Pages in 25 more entries after the buffer already loaded, only once a first page exists in
	 * scoreLoader.scores.
	 */
	public void loadMoreScores() {
		if (scoreLoader.scores!=null)
	    {
			scoreLoader.loading = true;
			PendingResult<LoadScoresResult> pendingResult=Games.Leaderboards.loadMoreScores(googleApiClient,scoreLoader.scores,25,0);
			pendingResult.setResultCallback(scoreLoader);
	    }		
		
	}	
	private void submitScore() {
		if (isConnected() && session!=null)
		{
			// The leaderboard score is the rating divided by ten with integer division; for
			// example, rating 4537 submits 453.
			int score = saveGame.getRating()/10;
			Games.Leaderboards.submitScore(googleApiClient,getString(R.string.leaderboard_onlinerankings), score, session.shareText);
		}
	}
	private void loadCloudSave() {
		if (saveGame != null)
		{ cloudSync.load(); }
	}
	private void syncSoon() {
		this.syncSave(false);
	}
	/**
	 * Always writes the save to preferences first, so a local copy exists even when the upload is
	 * skipped.
	 */
	private void syncSave(boolean force) {
		if (saveGame != null)
		{
			saveGame();
			if (isConnected())
			{
				long now = System.currentTimeMillis();
				// cloud upload at most every 30 seconds unless forced
				if (force || now - lastSyncTime > 30000)
				{
					// The time is recorded before uploading, which throttles the next call. For
					// example, a call 12 s later is skipped, while one 31 s later uploads again.
					lastSyncTime = now;
					cloudSync.save();
				}
			}
		}
	}
	/**
	 * Records the request for onConnectionFailed and starts a connection unless one is already in
	 * progress. When a session exists and autoMove is clear, an existing connection is dropped
	 * first, so the call reconnects from scratch. When autoMove is set, or there is no session, an
	 * existing connection is kept.
	 */
	private void signIn()
	{	
			signInRequested = true;
			if (!connecting && googleApiClient != null)
			{
				if (session != null && !session.autoMove)
				{ if (googleApiClient.isConnected()) googleApiClient.disconnect(); }
				if (!googleApiClient.isConnected())
				{
					connecting = true;
					googleApiClient.connect();
				}
			}	
	}

	/**
	 * Clearing wantSignIn stops onStart from reconnecting automatically the next time the activity
	 * starts.
	 */
	private void signOut()
	{
		wantSignIn = false;
		if (googleApiClient != null && googleApiClient.isConnected())
		{
			connecting = false;
			googleApiClient.disconnect();
		}
	}
	
	/**
	 * Unlocks the multiplayer win and player level achievements from local statistics. The
	 * session's achievement flags stop the same unlock being sent twice while the game view lives.
	 * Nothing is sent without a connection, so the thresholds are checked again on the next
	 * request.
	 */
	public void checkAchievements()
	{
		if (session != null && session.achievements != null && saveGame.statistics[2] != null && isConnected())
		{
			// statistics[2] supplies the win count for both multiplayer win achievements.
			if (!session.achievements.firstWin && saveGame.statistics[2].wins >= 1 )
			{
				session.achievements.firstWin = true;
				Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_multiplayer_first_win));
			}
			if (!session.achievements.threeWins && saveGame.statistics[2].wins >= 3)
			{
				session.achievements.threeWins = true;
				Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_multiplayer_3win));
			}
			if (!session.achievements.level10 && saveGame.getPlayerLevel() >= 10)
			{
				session.achievements.level10 = true;
				Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_achieving_level_10));
			}
			if (!session.achievements.level100 && saveGame.getPlayerLevel() >= 100)
			{
				session.achievements.level100 = true;
				Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_achieving_level_100));
			}
			if (!session.achievements.level500 && saveGame.getPlayerLevel() >= 500)
			{
				session.achievements.level500 = true;
				Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_achieving_level_500));
			}
		    
		}
	}
	/**
	 * Builds the hello: tag 80 ('P'), a 4-byte id length, the id bytes, a 4-byte name length, the
	 * name bytes and a zero. The buffer is the two lengths + 10; for example, a 21-byte id and a
	 * 6-byte name give 37 bytes. The receiver reads both lengths back with readLength.
	 */
	private void sendHello()
	{
		if (session != null && roomId != null)
		{
			byte []idBytes = SolitaireAssets.localPlayer.playerId.getBytes();
			byte []nameBytes = SolitaireAssets.localPlayer.name.getBytes();
			byte[] mMsgBuf = new byte[idBytes.length + nameBytes.length + 10];
			ByteBuffer buffer = ByteBuffer.wrap(mMsgBuf);
			buffer.put((byte)80);
			buffer.putInt(idBytes.length);
			buffer.put(idBytes);
			buffer.putInt(nameBytes.length);
			buffer.put(nameBytes);
			buffer.put((byte)0);
			sendToOpponents(mMsgBuf);
		}	
	}
	
	/**
	 * Sends the status message, tag 73 ('I'): rating and level as shorts, then the local flag
	 * index. Both values are narrowed to short, so they must stay within ±32767 to arrive
	 * unchanged.
	 */
	private void sendStatus()
	{
		if (session != null && roomId != null)
		{
			ByteBuffer buffer = ByteBuffer.wrap(msgStatus);
			buffer.put((byte)73);
			buffer.putShort((short)saveGame.getRating());
			buffer.putShort((short)saveGame.getPlayerLevel());
			buffer.putInt(SolitaireAssets.localPlayer.index);
			buffer.put((byte)0);
			sendToOpponents(msgStatus);  			
		}		
	}
	private boolean isConnected()
	{return googleApiClient != null && googleApiClient.isConnected();}

	/**
	 * Devices before Ice Cream Sandwich get the plain builder. Later devices get the
	 * device-default dialog theme, which needs API 14.
	 */
	public AlertDialog.Builder createAlertBuilder(){
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    {return new AlertDialog.Builder(this);}
	    return createThemedAlertBuilder();
	}

    @TargetApi(14)
    public AlertDialog.Builder createThemedAlertBuilder(){
        return new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);    }
    
	/**
	 * Builds the game view once, passing the screen's dpi, and returns the same view on later
	 * calls. The country comes from the SIM or the network, falling back to the locale's country
	 * code as given.
	 */
	@Override
	public Screen createScreen()
	{
	    if (session == null)
	    {
            session = new GameView(this,this.getResources().getDisplayMetrics().xdpi,this.getResources().getDisplayMetrics().ydpi);
            session.playerCountry = detectCountry();
            String cntry = this.getResources().getConfiguration().locale.getCountry();
            if (session.playerCountry == null) {session.playerCountry = cntry;}
	        session.attachTouchListener(glView);
	    }
	    return session;
	}     
        
	/**
	 * Clears the connection flags and leaves AI mode before requesting a new auto-matched room.
	 */
	void startMatchmaking() {
		resetMatchFlags();
		GameFlags.aiMatch = false;
        createRoom(0);
    }
	
	 void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  
    void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }	
    
    /**
     * Ends any room and match state. During online play (gameMode 2), the result is sent with code
     * 3 before the room is left, because sendResult needs roomId, which is cleared below.
     * Exceptions from leave are swallowed, so the local cleanup always runs.
     */
    void leaveRoom()
    {
         			
		if (session != null && session.gameMode == 2)
		{
			sendResult((short)session.gameState.playerScore.score,(byte)3);
			// The round is scored locally with code 1 after the message is sent.
			session.scoreRound(1);
		}
    	if (roomId != null) {
    		try
    		{Games.RealTimeMultiplayer.leave(googleApiClient, this, roomId);}
    		catch (Exception e){}
            roomId = null;
        }
    	if (participants != null)
        {
	    	participants.clear();
	    	participants = null;
        }
	    myParticipantId = null;
	    matchStarted = false;
        allowScreenOff();
        if (session != null)
        {session.setMatchState(0);}
	    resetMatchFlags();
    }
    
    void resetMatchFlags() {
        peerLeft = false;
        peersDisconnected = false;
        roomConnected = false;
        p2pConnected = false;
        peersConnected = false;		
	}

	/**
	 * Abandons the current room but keeps matchmaking going. Inside an online game the round is
	 * scored with code 3. While still searching, the retry count rises and matchmakingRequested
	 * makes gameLoop request a new room on its next tick.
	 */
	void leaveAndRetry()
    {
		if (session != null)
		{
			if (session.gameMode == 2)
			{session.scoreRound(3);}
			else if (session.matchmakingActive)
			{
				session.matchmakingRetries = session.matchmakingRetries + 1;
				session.matchmakingRequested = true;
				session.matchmakingActive = false; 
			}
		}
		leaveRoom();
   	}
    
    /**
     * True while the active network is connected or connecting. A missing service or no active
     * network counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null) return false;
        return(netInfo.isConnectedOrConnecting());
    }
    
    public Dialog signInFailedDialog(String message){
    	return createAlertBuilder()
    	    .setMessage(message)
    		.setTitle("Sign in Failed")
    		.setNegativeButton(android.R.string.ok, null)
    		.create();
    }
    public void openFacebook()
    {
    	try 
    	{final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplestudio"));	
    	startActivity(intent);}
    	catch (Exception e) { }
    }

    public void openDeveloperPage()
    {
    	try 
    	{final Intent intent =new Intent(Intent.ACTION_VIEW); 
    	startActivity(getStoreIntent(intent));} 
    	catch (Exception e) { }
    }
    
    void showRateDialog() {
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setTitle(getString(R.string.RateUs));
        builder.setMessage(getString(R.string.PleaseHelpUsToImprove));
                builder.setPositiveButton("Yes", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                     openMarket(getPackageName());
                    }
                });

                builder.setNegativeButton("No", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    }
                });
                final AlertDialog d = builder.create();   
                d.show();
    }

    /**
     * Prefers to open the developer page through the installed store app's launch intent. When
     * that app is absent, or its package name does not match, it falls back to a plain view intent
     * for the same page.
     */
    public final Intent getStoreIntent(Intent backupIntent){
        final String storePackageName = "com.android.vending";
        try {
            if (getPackageManager().getApplicationInfo(storePackageName, 0).packageName.equals(storePackageName))
            {
                final Intent intent = getPackageManager().getLaunchIntentForPackage(storePackageName);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                return intent;
            } else {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            }
        }catch(PackageManager.NameNotFoundException e){
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        }
    }

    /**
     * Maps a sign-in activity result to a message: one for a license failure, one shared by
     * misconfiguration and sign-in failure, and a default for everything else.
     */
    public void showSignInError(int requestCode, int actionResponse)
    {
		Dialog dialog;
		switch(actionResponse)
		{
		case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
			dialog = signInFailedDialog(getResources().getString(R.string.CheckForLicense));
			break;
			case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED: 
			dialog = signInFailedDialog(getResources().getString(R.string.FailedToSignIn));
			break;
		default:
			dialog = signInFailedDialog(getResources().getString(R.string.DefaultFailToSignIn));
		}
		dialog.show();    	
    }
    
    /**
     * A null room drops the participant list; otherwise the room's list replaces it.
     */
    void updateParticipants(Room room)
    {
    	if (room != null)
    	{
    		participants = room.getParticipants();
    	}
    	else
    	{
    		if (participants != null)
    		{
    	    	participants.clear();
    	    	participants = null;
    		}
    	}
    }

    /**
     * Sends the score update, tag 85 ('U'): the score as a short, then a zero byte. The receiver
     * queues it for the game view.
     */
    public void sendScore(short score)
    {
    	if (session != null && roomId != null)
    	{
    		ByteBuffer buffer = ByteBuffer.wrap(msgScore);
    		buffer.put((byte)85);
    		buffer.putShort(score);
    		buffer.put((byte)0);
    		sendToOpponents(msgScore);
    	}
    }
    
    /**
     * Sends tag 72 ('H') with the remaining time as a float. The receiver caps its own clock just
     * below this value, so both sides run out together.
     */
    public void sendTimeLeft()
    {
    	if (session != null && roomId != null)
    	{
    		ByteBuffer buffer = ByteBuffer.wrap(msgTimeLeft);
    		buffer.put((byte)72);
    		buffer.putFloat(session.gameState.playerScore.timeLeft);
    		sendToOpponents(msgTimeLeft);
    	}
    }    
    
    /**
     * Sends tag 71 ('G'): the final score as a short, the result byte and a zero. The receiver
     * applies it only during match states 2 to 5.
     */
    public void sendResult(short score, byte result)
    {
    	if (session != null && roomId != null)
    	{
    		ByteBuffer buffer = ByteBuffer.wrap(msgResult);
    		buffer.put((byte)71);
    		buffer.putShort(score);
    		buffer.put(result);
    		buffer.put((byte)0); 
    		sendToOpponents(msgResult);
    	}
    }

 	/**
 	 * Sends to every joined participant except this device, Base64-encoding the payload; the
 	 * receiver decodes it before reading the tag. Nothing is sent until onConnectedToRoom has set
 	 * both roomId and myParticipantId.
 	 */
 	public void sendToOpponents(byte[] msg)
    {
 		if (roomId != null && myParticipantId != null)
 		{
		   	for (Participant p : participants)
			{
				if (p.getStatus() == Participant.STATUS_JOINED)
				{
					if (!p.getParticipantId().equals(myParticipantId))
					{
						Games.RealTimeMultiplayer.sendReliableMessage(googleApiClient,null,Base64.encode(msg, Base64.DEFAULT),roomId,p.getParticipantId());
					}
				}
			}
 		}
    }

	/**
	 * Opens the store entry for the given package. Failures, such as no app handling the link, are
	 * ignored.
	 */
	public void openMarket(String packageName) {
        try 
        {
        	final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
        	startActivity(intent);
        }	
        catch (Exception e) 
        { }
	}	
    
	/**
	 * 1 is portrait, 2 sensor landscape, 3 free sensor rotation; any other value leaves the
	 * orientation unchanged.
	 */
	public void setOrientation(int orientation) {
		switch (orientation)
		{
		case 1:
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			break;
		case 2:
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);    		
			break;
		case 3:
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);    		
			break;
		default:
		}
	}    
    
    /**
     * Requests an auto-matched room for exactly one opponent (minimum and maximum both 1, no
     * exclusive mask), only when connected and no room is open. The screen stays on until
     * leaveRoom clears the flag. roomId is set later, in onRoomCreated.
     */
    void createRoom(int variant)
    {
		if (isConnected())
		{
		    if (session != null)
		    {
		    	if (roomId == null)
		    	{
			    	long now = System.currentTimeMillis();
			        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(this);
			        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);
			        roomConfigBuilder.setMessageReceivedListener(this);
			        roomConfigBuilder.setRoomStatusUpdateListener(this);
			        roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			        roomCreatedTime = now;
			        Games.RealTimeMultiplayer.create(googleApiClient, roomConfigBuilder.build());
			        keepScreenOn();
		    	}
		    }
		}
    }   
    
    /**
     * Fetches with a one-hour cache, activates the values on success and reads app_vercode into
     * remoteVersion, which isOutdated compares with the installed version. A failed fetch leaves
     * remoteVersion unchanged; while it is 0, gameLoop skips the update check.
     */
    public void fetchRemoteConfig()
    {
 	   long cacheExpiration = 3600; // 1 hour in seconds.
 	   remoteConfig.fetch(cacheExpiration).addOnSuccessListener(new OnSuccessListener<Void>() {
         @Override
         public void onSuccess(Void unused) {
             remoteConfig.activateFetched();
             remoteVersion = (int)remoteConfig.getLong("app_vercode");
         }
     }).addOnFailureListener(new OnFailureListener() {
         @Override
         public void onFailure(Exception ex) {
         }
     });        	
    }
    /**
     * Creates the tracker and sends one screen view at startup. startAiMatch and the hello handler
     * later send events through it.
     */
    public void initAnalytics()
    {
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        tracker.enableAutoActivityTracking(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(true);
        tracker.setScreenName(this.getPackageName()+".GameActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());        	
    }          
    /**
     * True only when the active network is Wi-Fi.
     */
    boolean isOnWifi() {

     ConnectivityManager connectivityManager
          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
     if (connectivityManager == null) return false;
     NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
     if (activeNetInfo == null) return false;
     return (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Starts a local match against an AI opponent. The analytics label groups players by thousands
     * of rating; for example, rating 4500 gives "RoomNum [ 04 ]". The opponent's rating is the
     * player's rating shifted by 0 to 140 in steps of 10, up or down. Players above 8000 are
     * matched around 7900 instead. The opponent's level is the player's level plus 0 to 4.
     */
    public void startAiMatch()
	{
	    if (tracker != null)
	    {
			int roomNum = saveGame.getRating() / 1000;
			String cat = "RoomNum [ ";
			if (roomNum < 10)
			{cat += "0" + roomNum + " ]";}
			else
			{cat += roomNum + " ]";}
			tracker.send(new HitBuilders.EventBuilder()
				    .setCategory("OnlineMatchStatistics")
				    .setAction("Ai")
				    .setLabel(cat)
				    .setValue(1).build());  	    	
	    }
		GameFlags.aiMatch = true;
		session.matchmakingTime = 0.0f;
		session.aiScore = 0;
		session.animAngle = 0;
		session.matchDealIndex = session.randomDrawOneIndex();
		// mode first holds the rating and is then reused for the opponent's level.
		int mode = session.gameState.playerScore.rating;
		int opponentRating = 0;
		if (mode > 8000)
		{
			// Players above 8000 face an opponent near 7900, for example 7900 + 60 = 7960 or 7900
			// − 140 = 7760.
			opponentRating = 7900 + rng.nextInt(15) * 10 * (rng.nextBoolean() ? 1 : -1);
		}
		else
		{opponentRating = mode + rng.nextInt(15) * 10 * (rng.nextBoolean() ? 1 : -1);}
		mode = session.gameState.playerScore.level + rng.nextInt(5);
		// A value from 0 to 103 that indexes both aiNames and aiFlags, so each must hold at least
		// 104 entries.
		int id = rng.nextInt(104);
		SolitaireAssets.remotePlayer.setPlayer(session.aiNames[id], "GoogldId");
		session.gameState.opponentScore.setRating(opponentRating, mode);
		SolitaireAssets.remotePlayer.setScore(session.aiFlags[id], opponentRating);
		session.prepareLossStake(); 
		session.resetGame();
	}
	    
    /**
     * Records the orientation in the game view; onSurfaceChanged reapplies the projection.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
        {
        	if (session != null)
        	{session.isPortrait = true;} 
        }
        else if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
        {
	    	if (session != null)
	    	{session.isPortrait = false;}
        }
    }    
    
    /**
     * 9001 is the request code onConnectionFailed uses for the sign-in resolution. On success the
     * client reconnects, on cancel any matchmaking request is dropped, and any other result shows
     * an error dialog. Results for 10003 go to declineInvitation.
     */
    @Override
    protected void onActivityResult(int requestCode, int actionResponse, Intent intent ) {    	
    	super.onActivityResult(requestCode, actionResponse, intent);
        switch (requestCode) {
        case 10003:
            declineInvitation(actionResponse, intent);
            break;
        case 9001:
        	resolvingError = false;
            connecting = false; 
            if (actionResponse == Activity.RESULT_OK)
            {
	            if (googleApiClient !=null)
	            {
	            	if (!googleApiClient.isConnected())
				    {
	            		connecting = true;	            		
	            		googleApiClient.connect();
				    }
	            }
            }
            else if (actionResponse==Activity.RESULT_CANCELED)
            {
            	connecting = false;            	
                pendingSignIn = false;
            	if (session!=null)
            	{
            		session.matchmakingActive = false;
            		session.matchmakingRequested = false;
            	}
             }
            else
            {
            	connecting = false;            	
                showSignInError(requestCode,actionResponse);
            }
        	break;
        }
    }            
    
    /**
     * Declines the invitation carried in the result extras when the invitation screen did not
     * return RESULT_OK.
     */
    private void declineInvitation(int actionResponse, Intent intent) {
    	if (intent!=null)
    	{
	        Bundle extras = intent.getExtras();
	        Invitation invitation =(Invitation) extras.getParcelable(Multiplayer.EXTRA_INVITATION);
	      	        
	        if (invitation != null) {
	        	if (actionResponse!=Activity.RESULT_OK)
	        	{
		        	Games.RealTimeMultiplayer.declineInvitation(googleApiClient, invitation.getInvitationId());
	        	}
	        }
    	}
    }
       
    // true when the installed package name does not match the expected one
    private boolean checkPackageName() {
		// A null name, a name that is not exactly 26 characters long, or any exception all lead to
		// true. Only a name that matches every listed character position returns false.
		try
		{
	    	final String n = this.getPackageName();
	    	if (n!=null)
	    	{	    	
		    	if (n.length()==26)
		    	{
				    if (n.charAt(1) == 'o' && n.charAt(3) == '.' && n.charAt(4) == 'o' && n.charAt(6) == 'd' && n.charAt(11) == 'y' && n.charAt(14) == 'l' && n.charAt(17) == 's' && n.charAt(19) == 'l' && n.charAt(21) == 't'  && n.charAt(23) == 'i')
				    { return false; }
		    	}
	    	}
		}
		catch (Exception ex)
		{}
    	return true;
	}
    /**
     * Back acts on the current game view mode, and most branches play the click sound at volume
     * 0.35 when effects are on. Mode 0 and unknown modes ignore the key, and nothing happens while
     * the activity is finishing.
     */
    @Override
    public void onBackPressed()
    {
    	if (!isFinishing() && session!=null)
    	{    	
	    	switch (session.gameMode)
	    	{
	    	case 8:
	    		session.startOrResumeGame(false, session.lastOption);
		    	break;
	    	case 2:
	    		if (saveGame.effectSound) SolitaireAssets.clickSound.play(0.35f);
	    		session.toggleGameMenu();
		    	break;
	    	case 7:
	    		if (saveGame.effectSound) SolitaireAssets.clickSound.play(0.35f);
	    		// An open reset prompt is closed first, with the fling velocity zeroed before the
	    		// toggle. Otherwise the view moves to state 6.
	    		if (session.resetPromptOpen)
	    		{session.flingVelocityY = 0.0f;session.toggleResetPrompt();}
	    		else
	    		{session.setGameState(6);}
		    	break;
	    	case 6:
	    	case 5:
	    		if (saveGame.effectSound) SolitaireAssets.clickSound.play(0.35f);
	    		if (session.updatePromptOpen)
	    		{session.flingVelocityY = 0.0f; session.toggleUpdatePrompt();}
	    		else
	    		{
	    			// Returns to state 2 when matchState is 2, and to state 1 otherwise.
	    			if (session.matchState == 2)
	    			{session.setGameState(2);}
	    			else
	    			{session.setGameState(1);}
		    	}	    		
		    	break;
	    	// Closes the topmost open overlay in this order: end-game prompt, restart prompt, game
	    	// menu. Only when none is open does back open the quit prompt.
	    	case 1:
	    		if (session.endGamePromptOpen)
	    		{
		    		if (saveGame.effectSound) SolitaireAssets.clickSound.play(0.35f);
		    		session.toggleEndGamePrompt();
	    		}
	    		else if (session.restartPromptOpen)
	    		{
		    		if (saveGame.effectSound) SolitaireAssets.clickSound.play(0.35f);
		    		session.toggleRestartPrompt();
	    		}
	    		else if (session.gameMenuOpen)
	    		{
		    		if (saveGame.effectSound) SolitaireAssets.clickSound.play(0.35f);
	    			session.gameMenuOpen = false;
		    	}
	    		else
	    		{session.toggleQuitPrompt();}
		    	break;
	    	// The next gameLoop tick sees leaveRoomRequested, leaves the room and counts the exit
	    	// for ads.
	    	case 4:
		    	session.leaveRoomRequested = true;	    		
	    		session.startOrResumeGame(false, session.lastOption);
		    	break;
	    	case 3:
	    		if (saveGame.effectSound) SolitaireAssets.clickSound.play(0.35f);
	    		saveGame.notation.lastIndex = -1;
	    		// The current seed is passed to startOrResumeGame and written back afterwards, so
	    		// whatever that call stores in the field is replaced by the old seed. adWaitTicks
	    		// 4 lets the next tick show an ad if scheduleRateOrAd requested one.
	    		int seed = session.gameState.seed;
		    	session.startOrResumeGame(false, session.gameState.seed);
		    	session.gameState.seed = seed;
		    	session.scheduleRateOrAd();
		    	session.adWaitTicks = 4;
		    	break;
	    	case 0:
	    		break;
	    	}   	
    	}
    }    
    
    /**
     * Writes the save unless a timed match is running; mode 8 skips only the running-game save.
     * The room and the Games connection are kept only while an online timed match, or an AI match
     * in states 2 to 5, is running. Otherwise both are dropped and matchmaking stops.
     */
    @Override
    public void onStop() {
    	inBackground = true;
    	if (session != null && !session.gameState.timedMatch)
    	{
    		if (session.gameMode != 8)
    		   {session.saveRunningGame();}
    		saveGame();
    	}
    	if (SolitaireAssets.bgmMusic != null)
    	{SolitaireAssets.bgmMusic.pause();}
    	boolean onlineMatchRunning = (roomId != null && session != null && session.gameMode == 2 && session.gameState.timedMatch);
    	boolean aiMatchRunning =(GameFlags.aiMatch && session != null && session.matchState >= 2 && session.matchState <= 5);
    	if (!(onlineMatchRunning || aiMatchRunning)) 
    	{
	    	leaveRoom();
	    	if (session != null) {session.matchmakingActive = false;}
			if (googleApiClient != null)
			{
				connecting = false;
				if (googleApiClient.isConnected())
				{
		    		googleApiClient.disconnect();
				}
			}    	
    	}
		super.onStop();
    }  
    
	/**
	 * Leaves any room, unregisters the network receiver registered in onCreate, and releases the
	 * music.
	 */
	@Override
    public void onDestroy() {
		leaveRoom();
		if (networkReceiver != null)
		{unregisterReceiver(networkReceiver);}
		if (SolitaireAssets.bgmMusic != null)
		{SolitaireAssets.bgmMusic.dispose();}
		super.onDestroy();
    }
    /**
     * Reconnects automatically unless the player signed out or a requested sign-in failed, either
     * of which leaves wantSignIn false.
     */
    @Override
    public void onStart() {
    	super.onStart();
    	inBackground = false;    	
		if (wantSignIn && googleApiClient != null && !googleApiClient.isConnected())
		{
	        connecting = true; 
	        googleApiClient.connect();
		}
    }
    
    @Override
    public void onResume() {
    	inBackground = false;
    	super.onResume();
      	resumeGame();
    }
    
    // resumes what onPause paused: the music, when the music setting is on
    void resumeGame() {
    	if (SolitaireAssets.bgmMusic != null && saveGame.music)
    	{SolitaireAssets.bgmMusic.play();}
    }
    /**
     * From API 21 the music is paused here; on older releases only onStop pauses it. Any
     * matchmaking in progress is abandoned on pause.
     */
    @Override
    public void onPause() {
    	inBackground = true;
        if (android.os.Build.VERSION.SDK_INT >= 21)
        { 
        	if (SolitaireAssets.bgmMusic != null)    		
        	{SolitaireAssets.bgmMusic.pause();}
        }
    	if (session != null && session.matchmakingActive)
    	{
    		leaveRoom();
    		session.matchmakingActive = false; 
    	}
    	super.onPause();   
    }    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
    
	/**
	 * The order matters. The Games client is built before anything can connect. The save is loaded
	 * before the ad, leaderboard and cloud helpers, which read it. gameLoop is first posted last,
	 * one second later, once every handler and runnable it uses exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	googleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Games.API)
        .addScope(Games.SCOPE_GAMES)
        .addApi(Drive.API)
        .addScope(Drive.SCOPE_APPFOLDER)
        .build();
        SolitaireAssets.imageManager=ImageManager.create(this);
        SolitaireAssets.clearCaches();
        loadGame();
        initAds();
        scoreLoader=new LeaderboardCallback(false,this);
        cloudSync = new SnapshotSaver(this);
      logBuffer=new StringBuffer("");  	   	
    	// If the package info cannot be read, the preset 26 stays.
    	try
    	{versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;}
    	catch (Exception e)
    	{  }
    	remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .build();
        remoteConfig.setConfigSettings(configSettings);
        // The runnables and the timeout handler are created once here and reused; gameLoop reposts
        // pollRunnable itself.
        pollRunnable = new Runnable() {
			@Override
			public void run()
			{GameActivity.this.gameLoop();}
		};	    
		// Run on the UI thread from onDrawFrame, sending the score and result the game view stored
		// in scoreToSend and resultCode.
		sendScoreRunnable = new Runnable() {
			@Override
			public void run()
			{
				if (session != null)
				{sendScore((short)session.scoreToSend);}
			}
		};	    	    
		sendResultRunnable = new Runnable() {
			@Override
			public void run()
			{
				if (session != null)
				{sendResult((short)session.scoreToSend,(byte)session.resultCode);}
			}
		};	 
		// Handles the delayed timeouts scheduled by handleMessageTimeout and onP2PDisconnected,
		// acting only in online mode 2. A message with what == 1 always retries. Any other message
		// retries if the disconnect-win cap allows it, and otherwise ends the match in state 6.
		timeoutHandler = new Handler(new Handler.Callback() 
		{
			@Override
			public boolean handleMessage(Message msg) {
				timeoutPending = false;
				if (session != null && session.gameMode == 2)
				{
					if (msg.what == 1)
					{
						leaveAndRetry();
					}
					else if ((saveGame.getGamesPlayed()>0?(float)saveGame.disconnectWin/saveGame.getGamesPlayed():0.0f)<0.1f || saveGame.disconnectWin < 5)
					{
						saveGame.disconnectWin++;
						leaveAndRetry();
					}
					else
					{
						leaveRoom();
						session.setMatchState(6);
					}
				}
				return false;
			}

		});   	  
		// Watches connectivity, Wi-Fi state and network state broadcasts during online play. While
		// still online, it notes once each time the Wi-Fi or mobile data switch differs from the
		// match-start snapshot. Going offline ends the match in state 6.
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
		        if (session != null && session.gameMode == 2)
		        {
		        	if (isOnline())
		        	{
		            	if (!wifiChanged && (wifiWasEnabled != wifiEnabled()))
		            	{wifiChanged = true;}
		            	if (!mobileChanged && (mobileWasEnabled != mobileDataEnabled()))
		            	{mobileChanged = true;}		        		
		        	}
		        	else
		        	{
				    	leaveRoom();
				    	session.setMatchState(6);
		        	}	        	
		        }
			}
		};
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
        initAnalytics();
        if (remoteConfig!=null)
        {this.fetchRemoteConfig();}
		// The first tick comes after one second; after that gameLoop reposts itself every 300 ms.
		pollHandler = new Handler();
		pollHandler.postDelayed(pollRunnable, 1000);        
    }   
    /**
     * The main loop, run on the UI thread every 300 ms. It reads the game view's request flags,
     * clearing each before acting so every request runs once, and drives sign-in, matchmaking,
     * room exits, sync, ads and the timed-match clock. It stops reposting once the activity is
     * finishing.
     */
    public void gameLoop()
    {
    	signedIn = isConnected();    	
    	if (session != null)
    	{
			// After 1.5 s, with a local player present, autoMove runs the package name check once.
			// A mismatch closes the activity; otherwise autoMove is cleared and sign-in starts.
			if (session.autoMove && session.elapsedTime > 1.5f && SolitaireAssets.localPlayer != null)
			{
				if (checkPackageName())
				{
			        finish();
		        }
		        else
		        {
		        	session.autoMove = false;
		        	signIn(); 
		        }
		    }
			// Waits for a fetched remote version. An outdated install sets updateAvailable, except
			// in modes 0 and 8, where the check stays pending for a later tick. An up-to-date
			// install ends the check.
			if ((session.versionCheckPending && remoteVersion > 0))
			{
				if (isOutdated())
				{
					if (session.gameMode != 0 && session.gameMode != 8)
					{
						session.versionCheckPending = false;
						session.updateAvailable = true ;
					}
				}
				else
				{session.versionCheckPending = false;}
			}
			// One-shot UI requests: each flag is cleared before its action, so it fires only once.
			if (session.orientationRequest>0)
			{
				int orientation = session.orientationRequest;
				session.orientationRequest = 0;
				setOrientation(orientation);
			}
		    if (session.facebookRequested)
		    {
		    	session.facebookRequested = false;
		        openFacebook(); 
		    }
		    if (session.developerPageRequested)
		    {
		    	session.developerPageRequested = false;
		    	openDeveloperPage();
		    }
		    if (session.moreGamesRequested)
		    {
		    	session.moreGamesRequested = false;
		        openMarket(session.appPackages[session.featuredApp]);
		    }
		    if (session.rateDialogRequested)
		    {
		    	session.rateDialogRequested = false;
		    	showRateDialog();
		    }
		    if (session.updateRequested) 
		    {
		    	session.updateRequested = false;
		        openMarket(this.getPackageName()); 
		    }
		    // Losing the connection during a search abandons matchmaking.
		    if (!signedIn && session.matchmakingActive)
		    {
		    	session.matchmakingActive = false;
		    	leaveRoom();
		    }
			// Turns a matchmaking request into an active search. Without sign-in, it signs in
			// first and pendingSignIn raises the request again later. When signed in but the local
			// player is not loaded, it forces a fresh sign-in if online, or reports no internet.
			if (session.matchmakingRequested && !session.matchmakingActive)
			{
				session.matchmakingRequested = false;
				session.matchmakingActive = true; 
				GameView.landscapeMode = false;
				session.matchmakingTime = 0.0f;
				if (!signedIn)
				{
				    pendingSignIn = true;
			        signIn();						
				}
				else
				{
					if (SolitaireAssets.localPlayer.loaded)
					{
						if (session.matchmakingRetries == 0)
						{session.toast.spawn(100.0f,1.2f,this.getResources().getString(R.string.SearchingforOpponent));}
						startMatchmaking();
					}
					else
					{
						if (isOnline())
						{
							pendingSignIn = true;
							connecting = false;
					        signIn();	
						}
						else
						{
							Toast.makeText(this,this.getResources().getString(R.string.InternetNotConnected),Toast.LENGTH_SHORT).show();
							session.matchmakingActive = false;
						}
					}	
				}
			}
	    	// After 15 seconds of searching, a room with none of its three connection flags set is
	    	// abandoned and an AI match replaces it.
	    	if (session.matchmakingActive && !GameView.landscapeMode && session.matchmakingTime > 15.0f)
	    	{
	    		if (roomId != null && !roomConnected && !p2pConnected && !peersConnected)
	    		{
	    			session.matchmakingActive = false;
	    			leaveRoom();
	    			startAiMatch();
	    		}
	    	}
			// Once signed in with the local player loaded, the request is raised again, so the
			// block above starts matchmaking on the next tick.
			if (pendingSignIn)
			{
				if (signedIn && SolitaireAssets.localPlayer.loaded)
				{
					pendingSignIn = false;
					session.matchmakingRequested = true;
					session.matchmakingActive = false;
				}
			}
			// Cancelling applies only while a room exists. Resetting the retries makes the next
			// search show the toast again.
			if (session.matchmakingCancelRequested && session.matchmakingActive && roomId != null)
			{
				session.matchmakingCancelRequested = false;
				session.matchmakingActive = false;
				session.matchmakingRequested = false;
				GameView.landscapeMode = false;
				session.matchmakingRetries = 0;
				leaveRoom();
			}
	    	if (leftRoom)
	    	{
				leftRoom = false;
				if (signedIn)
				{startMatchmaking();}
				else 
				{
				    pendingSignIn = true;			
					signIn();
				}
	    	}
	    	// loadStartTime is in nanoseconds, and multiplying by 1e-9 gives seconds. More scores
	    	// load only when no load is running and at least 3 s have passed since the last
	    	// top-scores load.
	    	if (session.moreScoresRequested && !scoreLoader.loading && ((System.nanoTime()-scoreLoader.loadStartTime)*0.000000001f) > 3.0f)
	    	{
	    		session.moreScoresRequested = false;
	    		loadMoreScores();
	    	}
	    	if (session.signInTapped)
	    	{
	    		session.signInTapped = false;
	    		signIn();
	    	}
	    	
	    	if (session.signOutTapped)
	    	{
	    		session.signOutTapped = false;
		    	leaveRoom();
		    	signOut();
	    	}
	    	if (session.rematchRequested)
	    	{
	    		session.rematchRequested = false;
	    		sendNext();
	    	}
	    	// roomExitCount cycles 0, 1, 2, 3, 0, and an ad is requested only on exits made at 0:
	    	// the first of every four.
	    	if (session.leaveRoomRequested) 
	    	{
	    		session.leaveRoomRequested = false;
		    	leaveRoom();
		    	if (session.roomExitCount == 0)
		    	{
		    		session.adRequested = true;
		    		session.adWaitTicks = 4;
		    	}
		    	if (session.roomExitCount >= 3)
		    	{session.roomExitCount = 0;}
		    	else
		    	{session.roomExitCount = session.roomExitCount + 1;}	    		
	    	}
	    	if (session.exitGame)
	    	{
	    		session.exitGame = false;
		    	leaveRoom();
		    	finish();
	    	}
	    	if (session.scoreSubmitRequested)
	    	{
	    		session.scoreSubmitRequested = false;
	    		submitScore();
	    	}
	    	if (session.achievementCheckRequested)
	    	{
	    		session.achievementCheckRequested = false;
	    		checkAchievements();
	    	}
	    	if (session.achievementsListRequested)
	    	{
	    		session.achievementsListRequested = false;
	    		showAchievements();
	    	}
	    	// adWaitTicks counts ticks since the request, and the ad shows on the tick where it
	    	// exceeds 3. A preset of 4 shows on the next tick; starting from 0, the ad shows on
	    	// the fifth tick.
	    	if (session.adRequested)
	    	{
	    		if (session.adWaitTicks > 3)
	    		{
	    			session.adRequested = false;
	    			session.adWaitTicks = 0;
	    			showAd();
	    		}
	    		session.adWaitTicks = session.adWaitTicks + 1;
	    	}
	    	if (session.syncSoonRequested)
	    	{
	    		session.syncSoonRequested = false;
	    		syncSoon();
	    	}
	    	if (session.syncNowRequested)
	    	{
	    		session.syncNowRequested = false;
		    	this.syncSave(true);	    		
	    	}
	    	// During an online timed match each tick adds 0.3 to matchClock, matching the 300 ms
	    	// repost. frameCounter runs from 1 to 10 and sends the time left when it reads 8: once
	    	// every ten ticks, about every 3 seconds.
	    	if (session.matchState >= 2 && session.matchState <= 5 && session.gameState.timedMatch && !GameFlags.aiMatch)
	    	{
	    		if (frameCounter == 8)
	    		{sendTimeLeft();}
		    	if (frameCounter > 9)
		    	{frameCounter = 0;}
		    	frameCounter++;
		    	session.matchClock += 0.3f;
		    	// While in the background, the time left is reduced here by the tick length and
		    	// checked for time-up.
		    	if (inBackground)
		    	{
		    		session.gameState.playerScore.timeLeft -= 0.3f;
		    		session.checkTimeUp();
		    	}
			    	// Twenty seconds of match clock without any message, once the game has run 20
			    	// seconds, trigger the timeout logic. Every received message refreshes
			    	// lastMessageTime.
			    	if ((session.matchClock - session.lastMessageTime > 20.0f) && session.elapsedTime > 20.0f)
			    	{handleMessageTimeout();}
	    	}
    	}
    	if (!isFinishing())
    	{pollHandler.postDelayed(pollRunnable, 300);}
    }    
    
	/**
	 * Decides what a silent opponent means by comparing the current network with the snapshot
	 * taken at match start. A change in the Wi-Fi switch ends the match. Staying on Wi-Fi while
	 * online waits another 5 seconds. The other cases either count a disconnect win under the cap
	 * and retry matchmaking, or end the match in state 6.
	 */
	private void handleMessageTimeout() {
		boolean countAsWin = false;
		if (session != null && session.gameState.timedMatch && session.gameMode == 2)
		{
			if (wifiChanged)
			{
				leaveRoom();
				session.setMatchState(6);
				return;
			}
			if (wasOnWifi)
			{
				if (isOnline())
				{
					// Network type unchanged: no decision is made now. A 5-second timeout is
					// scheduled, and timeoutHandler decides.
					if (wasOnWifi == isOnWifi())
					{
						timeoutPending = true;
						MessageScheduler.schedule(timeoutHandler, 5000);
						return;
					}
					else
					{
						// Switched from Wi-Fi to another network: the match counts as a win only
						// under the disconnect-win cap.
						float disconnectWinRatio =(saveGame.getGamesPlayed()>0?(float)saveGame.disconnectWin/saveGame.getGamesPlayed():0.0f); 
						if (disconnectWinRatio < 0.1f || saveGame.disconnectWin < 5)
						{
							saveGame.disconnectWin++;
							countAsWin = true;
						}
					}
				}
				else
				{
					float disconnectWinRatio =(saveGame.getGamesPlayed()>0?(float)saveGame.disconnectWin/saveGame.getGamesPlayed():0.0f); 
					if (disconnectWinRatio < 0.1f || saveGame.disconnectWin < 5)
					{
						saveGame.disconnectWin++;
						countAsWin = true;
					}
				}
			}
			else
			{
				// Started off Wi-Fi. While online, a changed mobile data switch denies the win, an
				// unchanged network type grants it, and a switch to Wi-Fi grants it under the cap.
				// When offline, countAsWin stays false.
				if (isOnline())
				{
					if (mobileChanged)
					{countAsWin = false;}
					else
					{
						if (wasOnWifi == isOnWifi())
						{countAsWin = true;}
						else
						{
							float disconnectWinRatio=(saveGame.getGamesPlayed()>0?(float)saveGame.disconnectWin/saveGame.getGamesPlayed():0.0f); 
							if (disconnectWinRatio < 0.1f || saveGame.disconnectWin < 5)
							{
								saveGame.disconnectWin++;
								countAsWin = true;
							}
						}						
					}
				}
			}		
			// A win leaves through leaveAndRetry, which scores the round with code 3; otherwise
			// the match ends in state 6.
			if (countAsWin)
			{leaveAndRetry();}
			else
			{
				leaveRoom();
				session.setMatchState(6);
			}			
		}	
	}
    
    /**
     * Called from each of the three connection callbacks. Only the last callback to arrive finds
     * all flags set and sends the signal and version that start the handshake.
     */
    public void maybeStartMatch()
    {    	
    	if (roomConnected && p2pConnected && peersConnected)
    	{
    		sendSignal();
    		sendVersion();
		}
    }    

    /**
     * Picks between the downloaded snapshot and the local save by activity. The side with more
     * total wins, losses and deals plus player level is kept, and a tie keeps local. For example,
     * cloud 120 games at level 15 (135) beats local 100 games at level 20 (120). A sync is
     * requested either way, so the chosen copy is saved and uploaded.
     */
    public void loadSnapshot() {
		boolean isSuccess = true;
		SaveData cloudSave = null;
		try 
		{
	    	cloudSave = 
	    	            new SaveData(saveGame.snapshot.getSnapshotContents().readFully());
		} catch (Exception ex) {
			isSuccess = false;
		}
		if (isSuccess)
		{
			try
			{
		    	int cloudGames=0;
		    	int localGames=0;
			    	for (int i=0;i<cloudSave.statistics.length;i++)
			    	{
			    		cloudGames += (cloudSave.statistics[i].wins+cloudSave.statistics[i].losses+cloudSave.statistics[i].deals);
			    		localGames += (saveGame.statistics[i].wins+saveGame.statistics[i].losses+saveGame.statistics[i].deals);
			    	}
		    	if ((cloudGames + cloudSave.getPlayerLevel()) > (localGames + saveGame.getPlayerLevel()))
		    	{
		    		saveGame = cloudSave;
			    	session.refreshHud();
			    	session.copyGameState();		    		
		    	}
			    session.syncSoonRequested = true;
			} catch (Exception ex) {
			}
		}
		// A snapshot that could not be read resets notation.lastIndex.
		if (!isSuccess)
		{
			saveGame.notation.lastIndex = -1;
		}
    }    

    /**
     * Reads the save from this activity's private preferences under the key savegame; saveGame
     * writes it back under the same key.
     */
    public void loadGame() 
    {
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	saveGame = new SaveData(settings,"savegame");
    } 
   
    public void saveGame() {
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	saveGame.saveToPreferences(settings, "savegame");
    }   
    
    /**
     * Decodes the Base64 payload and dispatches on its first byte. Any decoded message, even one
     * with an unknown tag, refreshes lastMessageTime, which the timed-match timeout watches.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
    	byte [] idBytes = null;
        byte []message = null;
        try 
        {message = Base64.decode(realTimeMessage.getMessageData(), Base64.DEFAULT);}
        catch (Exception e){ return; }
        
        if (session != null)
        {
	        session.lastMessageTime = session.matchClock;
	        // Score updates are queued under the queue's lock while not in the background. In the
	        // background, pending events are drained and the score is applied directly.
	        if (message[0] == 'U')
	        {        	
	        	ByteBuffer buffer = ByteBuffer.wrap(message);
	        	buffer.get();
	        	short opponentScore = buffer.getShort();
	        	if (inBackground)
	        	{
	        		session.drainEvents();
	        		session.setOpponentScore(opponentScore);
	        	}
	        	else
	        	{
	        		synchronized (session.eventQueue)
	        		{session.eventQueue.add(opponentScore);}
	        	}
	        }
	        else if (message[0] == 'G')
	        {
	        	ByteBuffer buffer = ByteBuffer.wrap(message);
	        	buffer.get();
	        	short opponentScore = buffer.getShort();
	        	short result = buffer.get();
	        	// A result counts only during an active timed match outside mode 4; results
	        	// arriving at other times are ignored.
	        	if (session.matchState >= 2 && session.matchState <= 5 && session.gameState.timedMatch && session.gameMode != 4)
	        	{
		        	session.gameState.opponentScore.score = opponentScore;
		        	session.gameState.opponentScore.scoreText = String.valueOf(session.gameState.opponentScore.score);        	
		    		session.scoreRound(result);
	        	}
	        }
	        else if (message[0] == 'H')
	        {
	        	ByteBuffer buffer = ByteBuffer.wrap(message);
	        	buffer.get();
	        	if (session.gameState.timedMatch && session.matchState >= 2 && session.matchState <= 5)
	        	{
	        		float opponentTimeLeft = buffer.getFloat();
	        		// Keeps this clock no later than the opponent's. After the first 5 seconds,
	        		// own time is capped 0.01 below theirs; for example, own 42.0 and theirs 40.5
	        		// gives 40.49.
	        		if ((session.elapsedTime > 5.0f) && (session.gameState.playerScore.timeLeft > opponentTimeLeft - 0.01f))
	        		{session.gameState.playerScore.timeLeft = opponentTimeLeft - 0.01f;} 
	        	}
	        }
	        else if (message[0] == 'S')
	        {
	            // An 'S' from the peer is answered with this side's version, so 'R' messages are
	            // exchanged even when only one side reached maybeStartMatch.
	            sendVersion();
	        }
	        else if (message[0] == 'R')
	        {
	        	// Version handshake: a newer local build cancels and retries, while an older one
	        	// leaves and opens the store page. Both sides then keep the lower deal index, so 7
	        	// and 3 agree on 3, and send the hello. After leaveRoom the hello goes nowhere,
	        	// because roomId is null.
	        	ByteBuffer buffer = ByteBuffer.wrap(message);
	        	buffer.get();
	        	int opponentVersion = buffer.getInt();
	        	int opponentDealMode = buffer.getInt();
	        	if (versionCode > opponentVersion)
	        	{
            		Toast.makeText(this, this.getString(R.string.MatchHasBeenCanceledBecauseOpponentHasOldVersion), Toast.LENGTH_LONG).show();
		        	leaveAndRetry();
		        	return;
	        	}
	        	else if (versionCode < opponentVersion)
	        	{
	        		leaveRoom();
            		Toast.makeText(this, this.getString(R.string.YouHaveOldVersionPleaseUpdateToTheLatestVersion), Toast.LENGTH_LONG).show();
	        		openMarket(this.getPackageName());	        		
	        	}
	        	if (opponentDealMode <= session.matchDealIndex)
	        	{session.matchDealIndex = opponentDealMode;}
            	sendHello();
	        }
	        else if (message[0] =='P')
	        {
	        	// matchStarted accepts only the first hello of a match. A malformed length resets
	        	// it, so a later hello can still start the match.
	        	if (!matchStarted)
	        	{
	        		matchStarted = true;
		        	ByteBuffer buffer = ByteBuffer.wrap(message);
		        	buffer.get();
		        	int size = readLength(buffer);
		        	if (size < 0)
		        	{matchStarted = false; return;}
		        	idBytes = new byte[size];
		        	buffer.get(idBytes);
		        	size = readLength(buffer);
		        	if (size < 0)
		        	{matchStarted = false; return;}
		        	byte []nameBytes = new byte[size];
		        	buffer.get(nameBytes);
	        		String playerId = new String(idBytes);
		        	String playerName = new String(nameBytes);
			        SolitaireAssets.remotePlayer.setPlayer(playerName, playerId);
			        wifiChanged =false;
			        mobileChanged = false;
			        // A snapshot of the network state at match start, compared later by
			        // handleMessageTimeout and the network receiver.
			        wasOnWifi = isOnWifi();
			        wifiWasEnabled = wifiEnabled(); 
			        mobileWasEnabled = mobileDataEnabled();
			        long elapsed = System.currentTimeMillis()-roomCreatedTime;
			        // Matchmaking time is reported only when it lies between 3 and 90 seconds,
			        // sent in milliseconds as the event value.
			        if (elapsed > 3000 && elapsed < 90000 && tracker != null)
			        {
			        	int roomNum = saveGame.getRating() / 1000;
						String cat = "RoomNum [ ";
						if (roomNum < 10)
						{cat += "0" + roomNum + " ]";}
						else
						{cat += roomNum + " ]";}
				        tracker.send(new HitBuilders.EventBuilder()
							    .setCategory("OnlineMatchStatistics")
							    .setAction("OnlineMatch")
							    .setLabel(cat)
							    .setValue(elapsed).build());			        	
			        }				    
	            	// The status is sent before resetGame, so the opponent receives rating, level
	            	// and flag as the game starts.
	            	leftRoom = false;
            		session.matchmakingTime = 0.0f;
            		session.setMatchState(1);
            		sendStatus();
	            	session.resetGame();
	        	}
	        }
	        else if (message[0] =='I')
	        {
	        	// 'I' carries rating, level and flag index, in the order sendStatus writes them.
	        	ByteBuffer buffer = ByteBuffer.wrap(message);
	        	buffer.get();
	        	short opponentRating = buffer.getShort();
	        	short opponentLevel = buffer.getShort();
	        	int flagIndex = buffer.getInt();
	        	session.gameState.opponentScore.setRating(opponentRating, opponentLevel);
	        	session.gameState.layoutBadges(session.isPortrait);
	        	SolitaireAssets.remotePlayer.setScore(flagIndex, opponentRating);
	        	session.prepareLossStake(); 
	        	
	        }
	        else if (message[0] =='M')
	        {
	        	// Next-deal agreement: whichever side asks first waits, in state 4 (set by
	        	// sendNext) or state 5 (set here). When the second request arrives, both sides
	        	// advance the deal index the same way, wrapping to 0 after the last entry of
	        	// drawOneDeals.colors, and reset the game.
	        	ByteBuffer buffer = ByteBuffer.wrap(message);
	        	buffer.get();
	        	if (session.matchState == 4)
		        {
			    	if (session.matchDealIndex < session.drawOneDeals.colors.length - 1)
			    	{session.matchDealIndex++;}
			    	else
			    	{session.matchDealIndex = 0;}        											        	
	        		sendStatus();
	            	session.resetGame();
		        }
		        else
		        {session.setMatchState(5);}
	        }
        }
    }    
    
    /**
     * Reads a 4-byte length. It returns -1 if fewer than 4 bytes remain, or if the length is
     * negative or longer than what is left, so the caller never allocates or reads past the
     * message.
     */
    private static int readLength(ByteBuffer buffer)
    {
    	if (buffer.remaining() < 4) return -1;
    	int size = buffer.getInt();
    	if (size < 0 || size > buffer.remaining()) return -1;
    	return size;
    }
    
    /**
     * Creates the interstitial and loads the first ad. Closing an ad loads the next one, so an ad
     * is normally ready when showAd runs.
     */
    private void initAds()
    {
    	interstitialAd = new InterstitialAd(this);
    	interstitialAd.setAdUnitId(getResources().getString(R.string.ad_inte_id));
    	interstitialAd.setAdListener(new AdListener()
    	{
            @Override
            public void onAdClosed() 
            {GameActivity.this.loadAd();} 
    	});
    	this.loadAd();
    }
    
	/**
	 * Skips loading when an ad is already loaded.
	 */
	public void loadAd() {
		if (interstitialAd != null && !interstitialAd.isLoaded())
		{
		  AdRequest adRequest = new AdRequest.Builder()
				.build();		  
		  interstitialAd.loadAd(adRequest);
		}  
    }  
    
	/**
	 * True when the fetched app_vercode is higher than the installed version code.
	 */
	private boolean isOutdated() {
		return (versionCode < remoteVersion);
	}

	/**
	 * Shows an ad only once it has finished loading, pausing the music first; otherwise the
	 * request is dropped.
	 */
	private void showAd() {
		if (interstitialAd != null && interstitialAd.isLoaded())
		{
			if (SolitaireAssets.bgmMusic != null)
			{SolitaireAssets.bgmMusic.pause();}
				interstitialAd.show();
		}
	}    	
	
    /**
     * 'S' followed by a zero byte asks the peer to reply with its version.
     */
    public void sendSignal()    
    {
    	if (session != null && roomId != null)
    	{
    		msgSignal[0] = 'S';
    		msgSignal[1] = (byte)0;
    		sendToOpponents(msgSignal);
    	}
    }
    /**
     * 'R' carries the version code and the current deal index as ints.
     */
    public void sendVersion()    
    {
    	if (session != null && roomId != null)
    	{
    		ByteBuffer buffer = ByteBuffer.wrap(msgVersion);
    		buffer.put((byte)'R');
    		buffer.putInt(versionCode);
    		buffer.putInt(session.matchDealIndex);
    		buffer.put((byte)0);
    		sendToOpponents(msgVersion);
    	}
    }
    
    /**
     * Asks for the next deal with 'M'. If the peer has already asked (state 5), both advance now;
     * otherwise this side waits in state 4 for the peer's 'M'.
     */
    public void sendNext()    
    {
    	if (session != null && roomId != null)
    	{
    		ByteBuffer buffer = ByteBuffer.wrap(msgNext);
    		buffer.put((byte)'M');
    		buffer.putInt(session.matchDealIndex);
    		buffer.put((byte)0);
    		sendToOpponents(msgNext);
    		if (session.matchState == 5)
    		{
		    	if (session.matchDealIndex < session.drawOneDeals.colors.length - 1)
		    	{session.matchDealIndex++;}
		    	else
		    	{session.matchDealIndex = 0;}        											        	
        		sendStatus();
            	session.resetGame();
    		}	
    		else
    		{session.setMatchState(4);}
    	}		
    }
	/**
	 * On failure, shows a toast that differs by connectivity and includes the status code, then
	 * stops matchmaking. On success, preloads an ad and records roomId, which every send needs.
	 */
	@Override
	public void onRoomCreated(int statusCode, Room room) {
		resetMatchFlags();
		if (statusCode != GamesStatusCodes.STATUS_OK)
		{
			if (isOnline())
			{Toast.makeText(this, this.getResources().getString(R.string.RoomCreatedOnlineConnectToInternet)+" statusCode : "+"("+statusCode+")", Toast.LENGTH_SHORT).show();}
	    	else {Toast.makeText(this, this.getResources().getString(R.string.RoomCreatedNotOnlineConnectToInternet), Toast.LENGTH_SHORT).show();}
			session.matchmakingActive = false;
        }
		else
		{
			this.loadAd();
			roomId = room.getRoomId();
		}
	}
	
	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK)
		{leaveAndRetry();}
	}

	/**
	 * leftRoom restarts matchmaking only when a matchmaking request is pending.
	 */
	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		if (leftRoom)
		{
			leftRoom = false;
            session.matchmakingActive = false;
			if (session != null && session.matchmakingRequested)
			{
				startMatchmaking();
			}	  	   	
		}		
	}

	/**
	 * Participants are refreshed first, so the handshake messages reach the joined peer.
	 */
	@Override
	public void onRoomConnected(int statusCode, Room room) {
		if (statusCode != GamesStatusCodes.STATUS_OK)
		{leaveAndRetry();}
		else
		{
			updateParticipants(room);
			if (!roomConnected)
			{
				roomConnected = true;
				maybeStartMatch();
			}
		}
	}

	@Override
	public void onRoomConnecting(Room room) {
		updateParticipants(room);
	}

	@Override
	public void onRoomAutoMatching(Room room) {
		updateParticipants(room);
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
		updateParticipants(room);
	}

	/**
	 * A declined peer ends the room without a retry.
	 */
	@Override
	public void onPeerDeclined(Room room, List<String> participantIds) {
		updateParticipants(room);
		leaveRoom();
	}

	@Override
	public void onPeerJoined(Room room, List<String> participantIds) {
		updateParticipants(room);
	}

	/**
	 * A peer leaving always abandons the room through leaveAndRetry; the flag only records that it
	 * happened.
	 */
	@Override
	public void onPeerLeft(Room room, List<String> peersWhoLeft) {
		updateParticipants(room);
		if (!peerLeft)
		{
			peerLeft = true;
		}
		leaveAndRetry();
	}

	/**
	 * Stores the room, its participants and this device's participant id. sendToOpponents sends
	 * nothing until that id is set.
	 */
	@Override
	public void onConnectedToRoom(Room room) {
        roomId = room.getRoomId();
        participants = room.getParticipants();
        myParticipantId = room.getParticipantId(Games.Players.getCurrentPlayerId(googleApiClient));
	}

	/**
	 * Going offline during online play ends the match in state 6; any other disconnect retries
	 * matchmaking.
	 */
	@Override
	public void onDisconnectedFromRoom(Room room) {
		if (session != null)
		{
			if (!isOnline() && session.gameMode == 2)
			{
				leaveRoom();
				session.setMatchState(6);
			}
			else
			{leaveAndRetry();}
		}
		else
		{leaveRoom();}
	}

	@Override
	public void onPeersConnected(Room room, List<String> participantIds) {
		updateParticipants(room);
		if (!peersConnected)
		{
			peersConnected = true;
			maybeStartMatch();
		}
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> participantIds) {
		updateParticipants(room);
		if (!peersDisconnected)
		{
			peersDisconnected = true;
		}
		leaveAndRetry();
	}

	@Override
	public void onP2PConnected(String participantId) {
		if (!p2pConnected)
		{
			p2pConnected = true;
			maybeStartMatch();
		}
	}

	/**
	 * Keeps the match alive briefly when the link drops but the device is online with the same
	 * Wi-Fi switch state, by scheduling a single 5-second timeout. Otherwise the room is left, and
	 * online play ends in state 6.
	 */
	@Override
	public void onP2PDisconnected(String participantId) {
		boolean flag = (session != null && session.gameMode == 2);
		if (flag && isOnline() && wifiWasEnabled == wifiEnabled())
		{
			if (!timeoutPending)
			{
				timeoutPending = true;
				MessageScheduler.schedule(timeoutHandler, 5000);
			}
		}
		else
		{
			leaveRoom();
			if (flag)
			{session.setMatchState(6);}
		}
	}
	/**
	 * Only a connection that includes the Games API counts. It then loads the local player, the
	 * cloud save, the player's own rank (if not yet known) and the top scores. Any other
	 * connection signs out.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {		
    	if (googleApiClient.hasConnectedApi(Games.API))
        {
    		
    		connecting = false;
	    	wantSignIn = true;
	    	String playerId = Games.Players.getCurrentPlayerId(googleApiClient);
	    	SolitaireAssets.localPlayer.setPlayerWithIcon(Games.Players.getCurrentPlayer(googleApiClient).getDisplayName(), playerId, Games.Players.getCurrentPlayer(googleApiClient).getIconImageUri());
	    	loadCloudSave();
	    	if (SolitaireAssets.ownRankEntry == null)
	    	{
	    		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(googleApiClient, this.getString(R.string.leaderboard_onlinerankings), LeaderboardVariant.TIME_SPAN_ALL_TIME,LeaderboardVariant.COLLECTION_PUBLIC)
	    		.setResultCallback(this.playerScoreCallback);
	    	}
	    	loadTopScores();
        }
    	else
    	{this.signOut();}
	}

	/**
	 * Reconnects unless the client is already connected or connecting.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	    if (googleApiClient != null)
	    {
			if (!googleApiClient.isConnected())
			{
				if (!googleApiClient.isConnecting())
				{googleApiClient.connect();}	    	
			}
	    }
	}

	/**
	 * Only a sign-in that was asked for, with no resolution already showing, starts the resolution
	 * activity with request code 9001, which onActivityResult handles. Clearing wantSignIn stops
	 * onStart from retrying automatically. If the resolution intent cannot be sent, a plain
	 * connect is tried instead.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		connecting = false;
		if (!resolvingError && signInRequested)
		{
			signInRequested = false;
			wantSignIn = false;
			if (result.hasResolution()) {
	            try 
	            {
	                resolvingError = true;
	                result.startResolutionForResult(this, 9001);
	            } 
	            catch (IntentSender.SendIntentException e) 
	            {
	            	resolvingError = false;
	                if (googleApiClient != null) 
	                {googleApiClient.connect();}
	            }
	        } 
			else 
	        {resolvingError = false;}
		}	
	}
	/**
	 * Opens the achievements screen when connected; otherwise starts sign-in.
	 */
	public void showAchievements() {
		if (isConnected())
		{
			try
			{startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient),5001);}
			catch (Exception e)
			{ }
		}
		else
		{
	        signIn();
		}
	}
    
    /**
     * Called for each rendered frame. Score and result sends requested by the game view are handed
     * to the UI thread with runOnUiThread, where the room calls run.
     */
    @Override
    public void onDrawFrame(GL10 g)
    {
        super.onDrawFrame(g);
        if (session.scoreSendRequested)
        {
        	session.scoreSendRequested = false;
        	runOnUiThread(sendScoreRunnable);
        }
        if (session.resultSendRequested)
        {
        	session.resultSendRequested = false;
        	runOnUiThread(sendResultRunnable);
        }
    }
    
	/**
	 * The first surface loads every asset; later surfaces only reload textures.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig)
	{
	    super.onSurfaceCreated(gl, eglConfig);
		if (firstSurface)
		{
			SolitaireAssets.loadWorldAssets(this);
			firstSurface = false;
		}
		else
		{SolitaireAssets.reloadTextures();}		
	}  	
	
	/**
	 * After the base class resizes, the projection is reapplied for the current orientation, once
	 * the game view has a projection.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl,int width, int height)
	{
		super.onSurfaceChanged(gl, width, height);
		if (session!=null && session.projection!=null)
		{
            if (session.isPortrait)
            {
            	session.applyOrientation(true);
            }
            else
            {
            	session.applyOrientation(false);
            }
		}
	} 
    /**
     * Returns a lower-case two-letter country code from the SIM, or else from the network on
     * non-CDMA phones, or else null. Any exception also gives null.
     */
    public String detectCountry() {
    	try
    	{
    	    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    	    String simCC = tm.getSimCountryIso();
    	    if (simCC != null && simCC.length() == 2) { // SIM country code is available 
    	        return simCC.toLowerCase(Locale.US);
    	    }
    	    else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone 
    	          String networkCC = tm.getNetworkCountryIso();
    	          if (networkCC != null && networkCC.length() == 2) { // network country code is available 
    	              return networkCC.toLowerCase(Locale.US);
    	          }
    	    }
    	}
    	catch (Exception e)
    	{ }
    	return null;
    }       
}
