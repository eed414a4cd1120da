package com.jaltebex.solitaire;

import com.jaltebex.save.CardLayout;

public class Score {

    int rating;
    float previousTime;
    float timeLeft;
    int score;
    int ratingBand;
    int level;
    String scoreText;
    public String recordText;
    public String ratingText;
    public boolean paused;

    public Score(){
    paused = false;
    for (int i = 0; i < badges.length; i++) {
        badges[i] = new CardLayout();
    }
    }

    public final ParticleSystem sparks = new ParticleSystem();
    public final CardLayout[] badges =  new CardLayout[3];

public void subtractTime(float dt) {
   timeLeft-=dt;
   if (timeLeft<0.0f) timeLeft = 0.0f;
}

public void reset(float time, int level) {
            timeLeft = time;
            previousTime = timeLeft;
            paused = false;
            this.level = level;
            sparks.active =false;
}

public void setScore(int value) {
    score = value;
    scoreText=String.valueOf(score);
}

public void addScore(int value,int scoringMode) {
        score+=value;
        // Only scoringMode 0 floors the score at zero.
        if (scoringMode==0 && score<0) score=0;
        scoreText=String.valueOf(score);
        sparks.start();
    }

/**
 * Clamps time to 0..3600.
 */
public void advanceTime(float dt,int scoringMode) {
            float temp=timeLeft;
            timeLeft+=dt;
            if (timeLeft<0.0f) timeLeft = 0.0f;
            if (timeLeft>3600.0f) timeLeft = 3600.0f;
            // In scoringMode 0, 2 points are lost each time the time crosses a multiple of 10, for
            // example 19.8 to 20.1. A step of 1 or more can never match both windows, so it skips
            // the penalty.
            if (scoringMode==0 && ((temp%10.0f>9.5f) && (timeLeft%10.0f<0.5f))) {
                score-=2;
                if (score<0) score=0;
                scoreText=String.valueOf(score);
            }
}

public void setRating(int value, int level) {
        rating = value;
        // The rating is kept in tenths: 125 shows "12".
        ratingText = String.valueOf(rating/10);
        this.level = level;
    }

}
