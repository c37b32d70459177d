/*
 * Button drawn from two bitmap children, a normal and a pressed image, choosing between them by
 * the pressed flag on every draw and dimming both while disabled.
 */
package net.evneza.instapoker.view;

import android.graphics.Canvas;

abstract public class ImageButtonView extends ButtonView {
	
	BitmapImageView normalImage;
	BitmapImageView pressedImage;

	public ImageButtonView(BaseView parent, int x, int y, int width,
			int height, int touchExt, int normalId, int pressedId) {
		
		super(parent, x, y, width, height, touchExt);
		
		// Both images cover the whole button, placed at 0,0 in the button's own coordinates.
		normalImage = new BitmapImageView(this, 0, 0, this.width, this.height, normalId);
		pressedImage = new BitmapImageView(this, 0, 0, this.width, this.height, pressedId);
	}
	
	final void setImages(int normalId, int pressedId) {
		normalImage.setImage(normalId);
		pressedImage.setImage(pressedId);
	}
	
	/* (non-Javadoc)
	 * @see net.evneza.instapoker.view.ButtonView#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if(normalImage != null) {
			// A disabled button draws its images at 30% alpha, an enabled one at its own alpha.
			if (!enabled) {
				normalImage.setAlpha(0.3f);
			} else {
				// alpha is an int from 0 to 255 and setAlpha takes a float from 0 to 1, e.g. 255
				// becomes 1.0 and 128 about 0.5.
				normalImage.setAlpha(alpha / 255f);
			}
			// Exactly one image shows: the normal one is hidden while pressed, the pressed one
			// while not.
			normalImage.hidden = pressed;
		}
		
		if(pressedImage != null) {
			if (!enabled) {
				pressedImage.setAlpha(0.3f);
			} else {
				pressedImage.setAlpha(alpha / 255f);
			}
			pressedImage.hidden = !pressed;
		}		
		
		super.onDraw(canvas);
	}
}
