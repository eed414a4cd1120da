/*
 * Computes positions for a panel of nine slots: five in a row along the panel edge and, in
 * portrait, four stacked in the middle. layoutPortrait or layoutLandscape sets the targets for the
 * current screenScale and handedness. update then eases topY and the five row slots toward the
 * collapsed or expanded position around base.y, and eases currentX toward the slot at focusIndex.
 */
package com.jaltebex.solitaire;

public class PanelLayout {

    public final ParticleEmitter[] slots = new ParticleEmitter[9];

	public final ParticleEmitter base = new ParticleEmitter();
    public float scale;
	public float bottomY;
	public float topY;
	public float offset = 0.0f;
    public float width = 1.0f;
    public int focusIndex;
    public float currentX;
    public float anchorX;
    public boolean collapsed;

public PanelLayout(boolean header) {
    if (header) {
        scale = 0.7f;
    } else {
        scale = 1.05f;
    }

        for (int i = 0; i < slots.length; i++) {
        slots[i] = new ParticleEmitter();
        }
    focusIndex = 0;
 }
	
public void layoutPortrait() {
        topY = (80.0f*scale)/2.0f+-400.0f;
        bottomY= (71.0f*scale)/2.0f+-400.0f;
        anchorX = 0;
        width = (640.0f*GameView.screenScale)/4.0f;
        for (int i = 0; i < 5; i++) {
            // With screenScale 1 and rightHand set, the five x values are -260, -130, 0, 130 and
            // 260.
            slots[i].x = (GameActivity.saveGame.rightHand ? 1 : -1) * (-320.0f*GameView.screenScale+60.0f*GameView.screenScale+ i * 130 * GameView.screenScale);
            slots[i].y = -topY + 4.725f;
        }
        for (int j = 5; j < 9; j++) {
            slots[j].x = 0.0f;
            // Slots 5..8 stack at y -112.5, -37.5, 37.5 and 112.5.
            slots[j].y = (j - 5) * 75 -112.5f;
        }
	    base.x = 0.0f;
	    base.y = -400.0f;
}

public void update(float dt) {
		if (collapsed) {
			    float temp = base.y - (scale*71.0f)/2.0f;
		        // Each frame closes dt*15 of the gap, which is 25% at dt 1/60. With scale 1.05 and
		        // base.y -400, the collapsed target is -437.275.
		        topY += (temp-topY)*dt*15.0f;
                for (int i = 0; i < 5; i++) {
                slots[i].y += (-temp-slots[i].y+4.725f)*dt*15.0f;
			    }
		} else {
			float temp = base.y + (scale*71.0f)/2.0f;
		    topY +=(temp-topY)*dt*15.0f;
            for (int i = 0; i < 5; i++) {
                slots[i].y += (-temp-slots[i].y+4.725f)*dt*15.0f;
			}
		}
		currentX+=((slots[focusIndex].x-currentX)*dt*15.0f);
}

public void layoutLandscape() {
    topY = (-320.0f*GameView.screenScale)+(80.0f*scale)/2.0f;
    bottomY = (320.0f*GameView.screenScale) - 84.0f - 10.0f;
    width = anchorX = 200.0f;
for (int i = 0; i < 5; i++) {
       slots[i].x = (GameActivity.saveGame.rightHand ? 1 : -1) * (150 * i - 300);
       slots[i].y = -topY + 4.725f;
    }
    base.x = 0;
    base.y = (-320.0f*GameView.screenScale);
}

}
