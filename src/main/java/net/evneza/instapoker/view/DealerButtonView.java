/*
 * Draws the dealer button as a white disc with a black centred letter at a seat marker.
 * setDealerPosition computes that marker from the seat number and scales it, and draw does nothing
 * while the marker is unset.
 */
package net.evneza.instapoker.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import net.evneza.instapoker.Positions;
import net.evneza.instapoker.model.GameModel;

/**
 * The game-canvas layer that draws the dealer button at the dealer's seat. Nothing is drawn until
 * the dealer's seat is set.
 */
public class DealerButtonView extends BaseView {
	GameModel gameModel;
	Point marker;
	final int buttonSize = 16;

	public DealerButtonView(BaseView parent_, int x_, int y_, int w_, int h_) {
		super(parent_, x_, y_, w_, h_);
	}

	public void setDealerPosition(int position) {
		marker = scale(Positions.playerMarker(position));
	}

	@Override
	void draw(Canvas canvas) {
		if (marker == null) {
			return;
		}
		float radius = scale(buttonSize) / 2.0f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// setColor also replaces the alpha, so the layer's alpha has to be applied again after
		// each colour change.
		paint.setAlpha(alpha);
		canvas.drawCircle(marker.x, marker.y, radius, paint);
		paint.setColor(Color.BLACK);
		paint.setAlpha(alpha);
		paint.setTextSize(radius * 1.4f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Lowering the baseline by half the radius moves the letter close to the middle of the
		// disc.
		canvas.drawText("D", marker.x, marker.y + radius / 2, paint);
	}
}
