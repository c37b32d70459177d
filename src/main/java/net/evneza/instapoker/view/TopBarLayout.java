/*
 * Builds the top navigation bar. It has a logo image and a title text in the centre, only one of
 * which is visible at a time, a back button on the left and a row of right-side buttons added in
 * call order. Every size comes from barHeight, the 48 dp height in pixels, so padding and margins
 * scale with screen density. Buttons are created on demand, and the after-pressed methods and
 * setEnabled act only on buttons that already exist.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.evneza.instapoker.R;

/**
 * The navigation bar at the top of a screen: a logo image or text title in the middle, back on
 * the left, help, settings and info on the right. Its LayoutParams carry its height in pixels.
 */
public class TopBarLayout extends RelativeLayout {
	static final int barHeightDp = 48;
	ImageView logoImage;
	TextView titleText;
	Button backButton;
	LinearLayout rightButtons;
	Button helpButton;
	Button settingsButton;

	public TopBarLayout(Context context, RelativeLayout parent) {
		super(context);
		// For use in a RelativeLayout: full width, bar height, aligned to the top.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight(context));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setLayoutParams(params);
		build(context);
	}

	public TopBarLayout(Context context) {
		super(context);
		// For use in a LinearLayout, with the same width and height.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight(context)));
		build(context);
	}

	/**
	 * Converts 48 dp to pixels and rounds; at a density of 2.0 this gives 96, which makes button
	 * padding 16 and margins 12.
	 */
	static int barHeight(Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barHeightDp, context.getResources().getDisplayMetrics()));
	}

	void build(Context context) {
		setBackgroundColor(0xFF0E1A2B);

		logoImage = new ImageView(context);
		logoImage.setAdjustViewBounds(true);
		// The logo starts hidden, so the text title shows until setLogoImageResource is called.
		logoImage.setVisibility(View.GONE);
		addView(logoImage, centered(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		titleText = new TextView(context);
		titleText.setTextColor(getResources().getColor(R.color.white));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleText.setGravity(Gravity.CENTER);
		addView(titleText, centered(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		// A LinearLayout is horizontal by default, so each new button sits to the right of the
		// ones before it.
		rightButtons = new LinearLayout(context);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(rightButtons, rightParams);
	}

	static RelativeLayout.LayoutParams centered(int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}

	Button barButton(String text, View.OnClickListener listener) {
		return barButton(getContext(), text, listener);
	}

	/**
	 * A text button in the app's button colours; the follow prompt uses it too.
	 */
	static Button barButton(Context context, String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(context.getResources().getColor(R.color.white));
		button.setBackgroundResource(R.drawable.button_background);
		// the plain background has no padding of its own, so the theme's tall one is replaced
		int padding = barHeight(context) / 6;
		button.setPadding(padding, 0, padding, 0);
		button.setOnClickListener(listener);
		return button;
	}

	LinearLayout.LayoutParams buttonParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// An eighth of the bar height on every side, the same margins as the back button.
		int margin = barHeight(getContext()) / 8;
		params.setMargins(margin, margin, margin, margin);
		return params;
	}

	public void addBackButton(View.OnClickListener listener) {
		// Each call adds another button, but the field keeps only the latest one, and only that
		// one is reached by setEnabled.
		backButton = barButton("Back", listener);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		int margin = barHeight(getContext()) / 8;
		params.setMargins(margin, margin, margin, margin);
		addView(backButton, params);
	}

	/**
	 * The app's name as the title.
	 */
	public void setLogoTitle() {
		// This goes through setTextTitle, so any logo image set earlier is hidden.
		setTextTitle(getResources().getString(R.string.app_name));
	}

	public void setLogoImageResource(int resId) {
		logoImage.setImageResource(resId);
		logoImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
	}

	public void setTextTitle(String title) {
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
		logoImage.setVisibility(View.GONE);
	}

	public void showHelpButton(View.OnClickListener listener) {
		helpButton = barButton("Help", listener);
		rightButtons.addView(helpButton, buttonParams());
	}

	public void showSettingsButton(View.OnClickListener listener) {
		settingsButton = barButton("Settings", listener);
		rightButtons.addView(settingsButton, buttonParams());
	}

	public void showInfoButton(View.OnClickListener listener) {
		// This button is not kept in a field, but setEnabled still reaches it as a child of the
		// right-side row.
		rightButtons.addView(barButton("Info", listener), buttonParams());
	}

	public void setHelpAfterPressed() {
		// showHelpButton must run first; until then helpButton is null.
		afterPressed(helpButton);
	}

	public void setSettingAfterPressed() {
		afterPressed(settingsButton);
	}

	/**
	 * A pressed bar button rests disabled for a second, so a double tap opens one screen.
	 */
	static void afterPressed(final Button button) {
		button.setEnabled(false);
		// A Handler created without a looper uses the calling thread's looper, so this must be
		// called on a thread that has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				button.setEnabled(true);
			}
		}, 1000);
	}

	/**
	 * Enables or disables every button of the bar with the bar itself.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The back button exists only after addBackButton has been called.
		if (backButton != null) backButton.setEnabled(enabled);
		// This walks the row's children rather than the fields, so buttons added without a field
		// are covered too.
		for (int i = 0; i < rightButtons.getChildCount(); i++) {
			rightButtons.getChildAt(i).setEnabled(enabled);
		}
	}
}
