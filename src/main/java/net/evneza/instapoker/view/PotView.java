/*
 * Shows the pot total on a background plate. It can also slide a chip icon and the amount label
 * from the pot to a given position. setAmount formats the number through Utils.toAmount.
 * animatePotToPlayer reveals the hidden chips and interpolates both widgets over a 1.0 animation.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;
import android.graphics.Point;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.BoardModel;
import net.evneza.instapoker.utils.Utils;

public class PotView extends BaseView {
 
	/**
	 * Field initializers run after the BaseView constructor, so this.width is already the pot's
	 * own width.
	 */
	BitmapImageView potBackground = new BitmapImageView(this, this.width / 2 - scale(35), scale(21), scale(70), scale(20), R.drawable.pot_background);
	BitmapImageView chipsIcon = new BitmapImageView(this, this.width / 2 - scale(16), - scale(3), scale(36), scale(36), R.drawable.chips);
	LabelView amountLabel;
	BoardModel board;
	int amount;
	public int amount()
	{
		return amount;
	}
	public PotView(BaseView parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
		chipsIcon.hidden = true;
		amountLabel = new LabelView(this, 0, scale(22), this.width, scale(20), "default", 12, Color.WHITE);
		setAmount(0);

	}
		
	public void setAmount(int amount)
	{
	    String str;
		this.amount = amount;
		str = String.format("%d", this.amount);
		str = Utils.toAmount(str);
		amountLabel.setText(str);
	}
	
	public void animatePotToPlayer(final Point point) {
		chipsIcon.hidden = false;
		
		animations.add(new CanvasAnimation(1.0f, null) {
			
			final Point startPoint = new Point(chipsIcon.x + chipsIcon.width / 2, chipsIcon.y + chipsIcon.height / 2);
			// The target is given in parent coordinates and made local by subtracting the pot's
			// position. A pot at (100, 200) and point (150, 260) end at (50, 60), with the label
			// scale(11) lower.
			final Point endPoint = new Point(point.x - PotView.this.x, point.y - PotView.this.y);
			final Point labelPoint = new Point(endPoint.x, endPoint.y + BaseView.scale(11));
			
			@Override
			public boolean animationFunction() {
				chipsIcon.setCenter(Utils.lerp(startPoint, endPoint, progress));
				amountLabel.setCenter(Utils.lerp(startPoint, labelPoint, progress));
				return true;
			}
		});
	}

}
