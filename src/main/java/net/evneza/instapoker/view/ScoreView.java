/*
 * Draws the score tab: a background image, a coin icon and a white label showing the current
 * score, with the label re-centered each time the score is set.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

import java.util.Timer;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.BoardModel;

public class ScoreView extends BaseView {
	
	Timer timer;
	
	BitmapImageView coinIcon;
	int score;
	int levelScore;
	/**
	 * Field initializers run after the BaseView constructor, so width and height here are already
	 * this view's own size.
	 */
	BitmapImageView scoreTab = new BitmapImageView(this, 0, 0, width, height, R.drawable.score_tab);
	LabelView scoreLabel = new LabelView(this, scale(-7), scale(20), width, scale(25), "default", 14.0f, Color.WHITE);
	BoardModel board;
	
	public ScoreView(BaseView parent, int x, int y, int viewWidth,int viewHeight)
	{
		super(parent, x, y, viewWidth, viewHeight);
		this.scoreLabel.setCenter(width/2 - scale(3), scale(33));
        setScore(0);
        int coinSize = scale(19);
        this.coinIcon = new BitmapImageView(this, 0, 0, coinSize, coinSize, R.drawable.tab_pro_coin);
        this.coinIcon.setCenter(scale(20), scale(34));
        
		timer = new Timer();
	}
	
    public int score()
    {
    	return this.score;
    }

	public void setLevelScore(int levelScore)
    {
        this.levelScore = levelScore;
        this.scoreLabel.setText(Integer.toString(this.score));
    }

	public void setScore(int score)
    {
        this.score = score;
        // Uses %d, so a score of 1250 shows as 1250 with no grouping separator.
        String str = String.format("%d", new Object[] { Integer.valueOf(this.score) });
        this.scoreLabel.setText(str);
        // Re-applies the label's center after its text changes.
        this.scoreLabel.setCenter(this.width / 2 - scale(2), scale(33));
    }
}
