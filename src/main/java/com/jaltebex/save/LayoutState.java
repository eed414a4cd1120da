/*
 * Holds the scroll state and measurements for a list whose rows are 90 units apart. useFixedLayout
 * sets constant values, and useScaledLayout derives them from GameView.screenScale. The
 * constructor only zeroes scroll; every other field keeps its Java default until one of the layout
 * methods runs.
 */
package com.jaltebex.save;

import com.jaltebex.solitaire.GameView;

public class LayoutState {
    public float scroll;
    public float originX, originY;
    public float listCenterY, listHalfHeight;
    public int count;
    public float visibleRows;
    public float savedScroll;
    public boolean dragging;
    

    public LayoutState() {
        reset();
    }

    public void reset() {
        scroll = 0.0f;
    }

    public void useFixedLayout() {
        this.listCenterY = 70.225f;
        this.listHalfHeight = 255.225f;
        this.originX = 0;
        this.originY = -140;

        this.visibleRows = 5.67f;
    }

    public void useScaledLayout() {
        this.listCenterY = -GameView.screenScale * 320
                + (GameView.screenScale * 640 - 74.55f) / 2;
        this.listHalfHeight = (GameView.screenScale * 640 - 74.55f) / 2;
        this.originX = 125;
        this.originY = -GameView.screenScale * 320 + 45;

        // With screenScale 1 this gives 565.45 / 90 ≈ 6.28 visible rows, and originY above is
        // -275.
        this.visibleRows = (GameView.screenScale * 640 - 74.55f) / 90.0f;
    }


}
