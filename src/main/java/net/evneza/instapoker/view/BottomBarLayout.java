/*
 * Builds a fixed-height bar pinned to the bottom of a RelativeLayout parent, with one image button
 * at each end; the constructor works out the bar's pixel height and passes it to addButton, which
 * sizes each button and its margins from it.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.evneza.instapoker.R;

/**
 * The bar at the bottom of a screen with the stats and feedback buttons.
 */
public class BottomBarLayout extends RelativeLayout {

	public BottomBarLayout(Context context, RelativeLayout parent) {
		super(context);
		// 44 dp converted to pixels and rounded; at a density of 2.0 this gives 88.
		int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics()));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setLayoutParams(params);
		addButton(context, R.id.bottom_bar_stats, R.drawable.button_stats, RelativeLayout.ALIGN_PARENT_LEFT, height);
		addButton(context, R.id.bottom_bar_feedback, R.drawable.button_feedback, RelativeLayout.ALIGN_PARENT_RIGHT, height);
	}

	void addButton(Context context, int id, int image, int side, int height) {
		ImageButton button = new ImageButton(context);
		button.setId(id);
		button.setImageResource(image);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setBackgroundResource(R.drawable.button_background);
		// Each button is three bar heights wide, with margins of a tenth of a bar height after
		// integer division: a height of 88 gives buttons 264 px wide with 8 px margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height * 3, LayoutParams.MATCH_PARENT);
		params.addRule(side);
		params.setMargins(height / 10, height / 10, height / 10, height / 10);
		addView(button, params);
	}
}
