/*
 * A horizontal, vertically centred row with a title text and a value text, whose sizes switch
 * between two presets and whose value shows "-" in place of "0".
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HandScoreView extends LinearLayout {
	TextView titleView;
	TextView valueView;	
	final float spacing = 5.0f; 
	
	public HandScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
		setGravity(Gravity.CENTER_VERTICAL);
		titleView = new TextView(context);
		valueView = new TextView(context);
		addView(titleView);
		addView(valueView);
	}
	
	public void setType(int type) {
		// LARGE uses 15dip for both texts; any other value, including SMALL, uses 13dip for the
		// title and 14dip for the value.
		if (type == ScoreType.LARGE) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}
		else {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		invalidate();
	}
	
	public void setScoreTitle(String title) {
		titleView.setText(title);
		invalidate();
	}

	public void setScoreValue(String value) {
		// Only the exact string "0" is replaced; a null value falls through to setText.
		if ("0".equals(value)) {
			valueView.setText("-");
		}
		else {
			valueView.setText(value);
		}
		invalidate();
	}
	
    static final class ScoreType {
        public static final int LARGE = 1;
        public static final int SMALL = 2;

        private static final int[] ALL_TYPES = {
        	LARGE,
        	SMALL
        };

    }
}
