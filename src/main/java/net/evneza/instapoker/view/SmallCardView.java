package net.evneza.instapoker.view;

import android.graphics.Point;

/**
 * SmallCardsView uses this for the first card of each player's pair; the second card stays a plain
 * CardView.
 */
public class SmallCardView extends CardView {

	public SmallCardView(BaseView parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
	}
	
	/**
	 * Shows the current card code again before running the default move animation.
	 */
	@Override
	final void animateMove(Point i_pos, Point i_destination, float i_startTime, float i_rotation)
	{
		showCard(cardCode);
		super.animateMove(i_pos,i_destination,i_startTime,i_rotation);
	}

}
