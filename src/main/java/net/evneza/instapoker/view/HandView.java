/*
 * A tab-shaped panel with a single white text label for hand information, placed at a fixed scaled
 * offset.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

import net.evneza.instapoker.R;

public class HandView extends BaseView {
	/**
	 * These initializers run after the BaseView constructor returns, so they read width and height
	 * as that constructor leaves them.
	 */
	BitmapImageView tabImage = new BitmapImageView(this, 0, 0, width, height, R.drawable.hand_tab);
    LabelView infoLabel = new LabelView(this, scale(7.0f), scale(20.0f), width, scale(25.0f), "default", 14.0f, Color.WHITE);

	public HandView(BaseView parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
		
		infoLabel.setText("");
	}
	
	public void setHandInfo(String handInfo) {
		infoLabel.setText(handInfo);
	}
}
