/*
 * A fragment that shows a message with Follow and Skip buttons. Each time its view is created, a
 * stored shown-count goes up by one. Both buttons end in close, which pops the fragment off the
 * back stack and then runs the optional callback. Before closing, Follow first tries to open the
 * follow link in whatever app can handle it.
 */
package net.evneza.instapoker.view;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Invokable;

/**
 * The follow prompt shown once after a pack is completed. Follow opens the follow page, Skip just
 * closes it; either way it records that it was shown and then runs what it was given.
 */
public class FollowOnTwitterView extends Fragment {
	static final String followUrl = "https://twitter.com/intent/follow?screen_name=InstaPoker";
	Invokable onDone;

	/**
	 * The framework needs this constructor to recreate the fragment; a recreated fragment has no
	 * callback, so close only pops it.
	 */
	public FollowOnTwitterView() {
	}

	public FollowOnTwitterView(Invokable onDone) {
		this.onDone = onDone;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This runs on every creation of the view, so a recreated fragment adds to the count
		// again.
		SettingsDataSource.setTwitterShown(SettingsDataSource.getTwitterShown() + 1);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(getResources().getColor(R.color.screen_background));
		// Making the layout clickable stops taps on empty areas from reaching the views
		// underneath.
		layout.setClickable(true);

		TextView message = new TextView(getActivity());
		message.setText("Pack completed! Follow InstaPoker on Twitter for new packs and tips.");
		message.setTextColor(getResources().getColor(R.color.white));
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		message.setGravity(Gravity.CENTER);
		layout.addView(message);

		layout.addView(button("Follow", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no app can open the link, the error is ignored and the prompt still closes.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(followUrl)));
				} catch (ActivityNotFoundException e) {
				}
				close();
			}
		}));
		layout.addView(button("Skip", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		}));
		// This is called after both buttons are added, so they are part of the layout it receives.
		SettingsDataSource.setAllButtonsSounds(layout);
		return layout;
	}

	Button button(String text, View.OnClickListener listener) {
		Button button = TopBarLayout.barButton(getActivity(), text, listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics())),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is a sixteenth of the 160 dp width; at a density of 2.0 the button is 320
		// px wide with 20 px above it.
		params.topMargin = params.width / 16;
		button.setLayoutParams(params);
		return button;
	}

	/**
	 * Leaves the prompt, then hands over to whoever opened it.
	 */
	void close() {
		// The fragment is popped before the callback runs, so the prompt is gone by the time the
		// callback starts.
		getFragmentManager().popBackStackImmediate();
		if (onDone != null) {
			onDone.run(null);
		}
	}
}
