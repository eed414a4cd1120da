/*
 * Holds the rows of a scrolling list of 24 labelled entries and the measurements used to lay that
 * list out. The constructor creates one ParticleEmitter per row. It fills the labels with two
 * blocks of twelve string resources: a one-draw heading and eleven statistic names, then a
 * three-draw heading and the same eleven names. resetLayout writes fixed measurements, while
 * updateLayout derives them from GameView.screenScale. Both place row i at y = i * 70, so rows are
 * always 70 units apart.
 */
package com.jaltebex.save;

import com.jaltebex.impl.GLGame;
import com.jaltebex.solitaire.GameView;
import com.jaltebex.solitaire.ParticleEmitter;
import com.jaltebex.solitaire.R;

public class DeckView {
	public String[] labels;
	public float offsetY;
	public int statsIndex;
	public float visibleRows;
	public float listHalfHeight, listCenterY;
	public boolean dragging;
	public int selectedRow;
	public boolean dragMoved;
	
	public int page;
	public float scroll, savedScroll;

    /**
     * Field initializers run in order, so count is already 24 when rows is sized just below;
     * raising count later resizes neither rows nor labels, and both layout loops would then index
     * past the arrays.
     */
    public int count = 24;

    public final ParticleEmitter[] rows = new ParticleEmitter[count];

    public DeckView(GLGame game)
    {

        for (int i=0; i < count; i++)
            this.rows[i] = new ParticleEmitter();

        this.labels = new String[count];

        this.labels[0] = game.getResources().getString(R.string.str1Draw);
        this.labels[1] = game.getResources().getString(R.string.strStis1);
        this.labels[2] = game.getResources().getString(R.string.strStis2);
        this.labels[3] = game.getResources().getString(R.string.strStis3);
        this.labels[4] = game.getResources().getString(R.string.strStis4);
        this.labels[5] = game.getResources().getString(R.string.strStis5);
        this.labels[6] = game.getResources().getString(R.string.strStis6);
        this.labels[7] = game.getResources().getString(R.string.strStis7);
        this.labels[8] = game.getResources().getString(R.string.strStis8);
        this.labels[9] = game.getResources().getString(R.string.strStis9);
        this.labels[10] = game.getResources().getString(R.string.strStis10);
        this.labels[11] = game.getResources().getString(R.string.strStis11);

        this.labels[12] = game.getResources().getString(R.string.str3Draw);
        this.labels[13] = game.getResources().getString(R.string.strStis1);
        this.labels[14] = game.getResources().getString(R.string.strStis2);
        this.labels[15] = game.getResources().getString(R.string.strStis3);
        this.labels[16] = game.getResources().getString(R.string.strStis4);
        this.labels[17] = game.getResources().getString(R.string.strStis5);
        this.labels[18] = game.getResources().getString(R.string.strStis6);
        this.labels[19] = game.getResources().getString(R.string.strStis7);
        this.labels[20] = game.getResources().getString(R.string.strStis8);
        this.labels[21] = game.getResources().getString(R.string.strStis9);
        this.labels[22] = game.getResources().getString(R.string.strStis10);
        this.labels[23] = game.getResources().getString(R.string.strStis11);
    }
	public void resetLayout()
	{
		// These fixed values keep the proportion used by updateLayout: 9.649286 rows of 70 units
		// span about 675.45, which is twice listHalfHeight.
		this.listCenterY = -12.574982f;
		this.listHalfHeight = 337.725f;
		this.offsetY = -315.3f;
		this.visibleRows = 9.649286f;
        for (int i = 0; i < count; i++) {
            rows[i].x = 280 * GameView.screenScale;
            rows[i].y = i * 70;
        }
	}
	public void updateLayout()
	{
        // 74.55 is taken off a height of 640 * screenScale before halving; with screenScale 1 this
        // gives listHalfHeight 282.725, listCenterY -320 + 282.725 = -37.275, offsetY -285 and
        // visibleRows 565.45 / 70 ≈ 8.08.
        this.listCenterY = -GameView.screenScale * 320 + (GameView.screenScale * 640 - 74.55f) / 2;
		this.listHalfHeight = (GameView.screenScale * 640 - 74.55f) / 2;
		this.offsetY = -GameView.screenScale * 320 + 35;
        this.visibleRows = (GameView.screenScale * 640 - 74.55f) / 70;
        for (int i = 0; i < count; i++) {
            // Unlike resetLayout, which scales x by screenScale, x stays 300 here at every scale.
            rows[i].x = 300;
            rows[i].y = i * 70;
        }
	}

}
