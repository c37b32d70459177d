package net.evneza.instapoker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text to fit its bounds, never above the size it was given.
 */
public class CustomTextView extends TextView {
	final float minTextSize = 8;
	float maxTextSize;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	/**
	 * Picks the largest size up to the maximum at which the text fits the view's width and
	 * height. A view not laid out yet is fitted when its size is known.
	 */
	public void resizeText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float size = maxTextSize;
		getPaint().setTextSize(size);
		while (size > minTextSize
				&& (getPaint().measureText(getText().toString()) > width || getPaint().getFontSpacing() > height)) {
			size -= 1;
			getPaint().setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			resizeText();
		}
	}
}
