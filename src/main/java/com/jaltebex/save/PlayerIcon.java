/*
 * Holds one leaderboard or player row: name, id, score, rank, statistics parsed from a score tag,
 * and a circular avatar. setDetails fills the row and lays out its CardLayout from the tag. The
 * icon is fetched asynchronously through the image manager, either directly through requestIcon or
 * after playersCallback finds the matching player id. onImageLoaded crops the image to a circle
 * and passes it to the avatar texture at slot. slot must already be a valid, filled avatarTextures
 * index when the image arrives, or the image is dropped.
 */
package com.jaltebex.save;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.jaltebex.solitaire.SolitaireAssets;
import com.jaltebex.solitaire.GameView;

public class PlayerIcon implements ImageManager.OnImageLoadedListener {
	
	/**
	 * Finds the player whose id equals playerId and keeps only its Uri, because the buffer is
	 * released after the scan.
	 */
	ResultCallback<Players.LoadPlayersResult> playersCallback=new ResultCallback<Players.LoadPlayersResult>(){

		@Override
		public void onResult(Players.LoadPlayersResult result) {
			PlayerBuffer buffer=result.getPlayers();
			if(buffer!=null){
				final int size = buffer.getCount();
				for (int j = 0; j < size; j++) {
					Player player = buffer.get(j);
					if(player.getPlayerId().equals(playerId)){
						iconUri=player.getIconImageUri();
						if(iconUri!=null){
							requestIcon();//load icon image if available
						}else{
							hasIcon=false;
						}
					}
				}
				buffer.release();
			}
			
		}
		
	};
	
	public Uri iconUri=null;
	
	public int playerLevel;
	public int losses;
	public int wins;
	public int deals;
	
	/**
	 * The default -1 makes onImageLoaded ignore images until a slot is assigned.
	 */
	public int slot=-1;//assigned a pool slot
	private Bitmap icon=null;

	public int index;
	public int rank;
	public String rankLabel;
	public int level;
	public String scoreText;
	public long score;
	public String name="";
	public String playerId="";
	public boolean hasIcon=true;
	public boolean loaded=false;
	
	public void requestIcon(){
		
		SolitaireAssets.imageManager.loadImage(this, iconUri);
		
	}
	
	public void setScore(int avatarIndex,int newScore){
		index=avatarIndex;
		score=newScore;		
	}
	/**
	 * The icon fields and loaded are left as they were.
	 */
	public void setPlayer(String displayName,String id){
		name=displayName;
		playerId=id;		
	}
	
	/**
	 * Only this setter marks the entry loaded. A null Uri clears hasIcon.
	 */
	public void setPlayerWithIcon(String displayName,String id,Uri uri){
		hasIcon=true;
		name=displayName;
		playerId=id;
		iconUri=uri;
		loaded=true;
		if(iconUri==null){
			hasIcon=false;
		}
	}
	
	public void setDetails(String name, String playerId,String tag,long score,int rank,Uri iconUri,int pos){
		this.name=name;
		this.playerId=playerId;
		this.score=score;
		scoreText=String.valueOf(this.score);
		this.rank=rank;
		// level is derived from the score through GameView.scoreBand.
		this.level=GameView.scoreBand((int)this.score);
		rankLabel=String.valueOf(rank) + ".";
		this.iconUri=iconUri;
		//card details
		String tokens[];
		// The tag is five dash-separated integers, e.g. "3-4-5-120-2": 3 won, 4 lost, 5 abandoned,
		// player level 120, avatar index 2. If a parse fails, fields parsed before it keep their new
		// values and the rest keep their old ones. The row is laid out only if the first four
		// parse.
		if(tag!=null){
			try{
			tokens=tag.split("-");
			wins=Integer.parseInt(tokens[0]);
			losses=Integer.parseInt(tokens[1]);
			deals=Integer.parseInt(tokens[2]);
			playerLevel=Integer.parseInt(tokens[3]);
			// The parsed player level is also the layout code. Rows are 90 units apart by buffer
			// position, so position 3 gives y 270, before setRow's own offsets.
			layout.setRow(playerLevel, 90*pos);
			index=Integer.parseInt(tokens[4]);
			}catch(Exception e){}//keep defaults
		}
		if(iconUri==null){
			hasIcon=false;
		}
	}

	@Override
	public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
		
		// An image is dropped when there is no valid slot, no texture at that slot, or no
		// drawable.
		if(slot<0||slot>=SolitaireAssets.avatarTextures.length||SolitaireAssets.avatarTextures[slot]==null||drawable==null){
			return;
		}
		// A BitmapDrawable's bitmap stays the loader's, and the crop recycles its source, so the crop
		// gets a copy of it.
		Bitmap source=toBitmap(drawable);
		icon=circleCrop(drawable instanceof BitmapDrawable && source!=null ? source.copy(Bitmap.Config.ARGB_8888, false) : source);
		// circleCrop returns null when the shorter side is under 16 pixels, so the texture's
		// bitmap stays unchanged.
		if(icon!=null && icon.getWidth()>=1 && icon.getHeight()>=1){
			if(SolitaireAssets.avatarTextures[slot]!=null){
				SolitaireAssets.avatarTextures[slot].setBitmap(icon);
			}				
		}
		
	}
	public final CardLayout layout=new CardLayout();
	
	/**
	 * Returns a BitmapDrawable's own bitmap. Other drawables are drawn into a new ARGB bitmap of
	 * their intrinsic size, which must be positive because createBitmap rejects non-positive
	 * sizes.
	 */
	public static Bitmap toBitmap(Drawable source) {
		Bitmap result = null;
		if (source != null) {
			if (source instanceof BitmapDrawable) {
				result = ((BitmapDrawable) source).getBitmap();
			} else {
				result = Bitmap.createBitmap(source.getIntrinsicWidth(),
						source.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(result);
				source.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				source.draw(canvas);
			}
		}
		return result;
	}
	
	public static Bitmap circleCrop(Bitmap source) {
		Bitmap result = null;
		if (source != null) {
			int width = source.getWidth();
			int height = source.getHeight();
			// With no shader matrix the circle covers the top-left square: a 120x80 source gives
			// an 80x80 circle cut from its left 80 columns.
			int size = width < height ? width : height;
			if (size >= 16) {//don't bother with tiny icons
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP));
				final Canvas canvas = new Canvas(result);
				canvas.drawCircle(size * 0.5f, size * 0.5f, 0.5f * size, paint);
				if (result != null) {
					// The source is recycled once drawn, so callers must not use it afterwards.
					source.recycle();
					source = result;
				}
			} else {
				source = null;
			}
		} else {
			source = null;
		}
		return source;
	}
	
}
