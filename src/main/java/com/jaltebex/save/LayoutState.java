package com.jaltebex.save;

import com.jaltebex.solitaire.GameView;

public class LayoutState {
    public float alpha;
    public float originX, originY;
    public float offsetX, centerX;
    public int count;
    public float iconScale;
    public float scale;
    public boolean visible;
    

    public LayoutState() {
        reset();
    }

    public void reset() {
        alpha = 0.0f;
    }

    public void useFixedLayout() {
        this.offsetX = 70.225f;
        this.centerX = 255.225f;
        this.originX = 0;
        this.originY = -140;

        this.iconScale = 5.67f;
    }

    public void useScaledLayout() {
        this.offsetX = -GameView.screenScale * 320
                + (GameView.screenScale * 640 - 74.55f) / 2;
        this.centerX = (GameView.screenScale * 640 - 74.55f) / 2;
        this.originX = 125;
        this.originY = -GameView.screenScale * 320 + 45;

        this.iconScale = (GameView.screenScale * 640 - 74.55f) / 90.0f;
    }


}
