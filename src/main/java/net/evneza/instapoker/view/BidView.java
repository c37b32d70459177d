/*
 * Shows one player's bet as two overlapping chip images with an amount label. It counts the amount
 * up on a raise and can hand the label to its parent so the label stays put while the chips move.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;
import android.graphics.Point;

import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

public class BidView extends BaseView {
	final int bidPadding = 5;
	final int chipWidth = 18, chipHeight = 18, chipOffsetX = 3;
	final int labelHeight = 20, labelWidth = 50;
	
	LabelView amountLabel;
	BitmapImageView leftChip;
	BitmapImageView rightChip;
	private int amount;
	
	public BidView(BaseView parent, int x, int y, int w, int h) {
		super(parent, x, y, w, h);
						
		amountLabel = new LabelView(this, 0, 0, scale(labelWidth), scale(labelHeight), 
									"default", 12, Color.WHITE);
		// With these constants the label sits scale(10) below the center and the chips scale(4)
		// above it, the second chip shifted right by scale(3).
		amountLabel.setCenter(w / 2, h / 2 + scale(labelHeight / 2));
		amountLabel.setText("");		
		leftChip = new BitmapImageView (this, 0, 0, scale(chipWidth), scale(chipHeight), R.drawable.chip);
		leftChip.setCenter(w / 2, h / 2 - scale(chipHeight / 2 - bidPadding));
		rightChip = new BitmapImageView (this, 0, 0, scale(chipWidth), scale(chipHeight), R.drawable.chip);
		rightChip.setCenter(w / 2 + scale(chipOffsetX), h / 2 - scale(chipHeight / 2 - bidPadding));						
	}
	
	public int amount() {
		return this.amount;
	}

	final void animateRaise (final int raise) {
		animations.add(new CanvasAnimation(0.3f, null) {
			// Both ends are fixed when the raise starts: from 100 with a raise of 50, the label
			// counts from 100 to 150.
			final int startAmount = amount;
			final int endAmount = amount + raise;
			
			@Override
			public boolean animationFunction() {
				setAmount (Utils.lerp(startAmount, endAmount, progress));
				return true;
			}
		});
	}
	
	final void setAmount (int the_amount) {
		amount = the_amount;
		String amountString = Utils.toAmount(Integer.toString(amount));
		// A formatted string longer than 6 characters switches to the short form.
		if (amountString.length() > 6) amountString = Utils.toShortAmount(Integer.toString(amount));
		amountLabel.setText(amountString);
	}
	
	final void setLabelAttached (boolean attached) {
		if (attached) {
			// Once reparented, the label's position counts from the parent, so its old local spot
			// is rewritten in parent coordinates.
			Point labelPoint = new Point(x + width/2, y + scale(chipHeight + labelHeight));
			parent.addChild(amountLabel);
			amountLabel.setCenter(labelPoint);
		}
		else {
			addChild(amountLabel);
			amountLabel.setCenter(new Point(width/2, scale(chipHeight + labelHeight)));
			// A reattached label gets full alpha back after any earlier fadeOut.
			amountLabel.setAlpha(1.0f);
		}
	}
}
