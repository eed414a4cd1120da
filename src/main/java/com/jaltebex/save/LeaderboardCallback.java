package com.jaltebex.save;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.jaltebex.solitaire.SolitaireAssets;
import com.jaltebex.solitaire.GameActivity;

public class LeaderboardCallback implements ResultCallback<Leaderboards.LoadScoresResult> {
	public LeaderboardScoreBuffer scores=null;
	GameActivity activity;
	public boolean global;
	public LeaderboardCallback(boolean global,GameActivity act){
		activity=act;
		this.global=global;
	}
	public float loadStartTime;
	@Override
	public void onResult(Leaderboards.LoadScoresResult result) {
		onScoresLoaded(result);
		
	}
	public boolean loading=false;
	public void onScoresLoaded(Leaderboards.LoadScoresResult result){
		LeaderboardScoreBuffer buffer=result.getScores();
		if(buffer!=null){
			final int size = buffer.getCount();
			int j;
			for (j = 0; j < size; j++) {
				LeaderboardScore current = buffer.get(j);
				int rank=(int)current.getRank();
				// Only ranks 1 to 200 are kept. Slots are indexed by buffer position, not rank, so
				// leaderboardEntries must be longer than the last such position.
				if(rank>0 && rank<201){
					if(SolitaireAssets.leaderboardEntries[j]==null){
						SolitaireAssets.leaderboardEntries[j]=new PlayerIcon();
					}
					SolitaireAssets.leaderboardEntries[j].setDetails(current.getScoreHolderDisplayName(), current.getScoreHolder().getPlayerId(),current.getScoreTag(),current.getRawScore(),(int)current.getRank(),current.getScoreHolderIconImageUri(),j);
				}
			}
			// The buffer is kept, not released: GameActivity passes it to loadMoreScores for the
			// next page.
			scores=buffer;
			if(activity!=null && activity.session!=null && activity.session.leaderboardList!=null){
				activity.session.leaderboardList.count=size;
				// The cap matches the 200-rank filter above.
				if(activity.session.leaderboardList.count>=200){
					activity.session.leaderboardList.count=200;
				}
			}
			// loading is cleared only when a buffer arrived. A null buffer leaves it as it was.
			loading=false;
		}
	}

}
