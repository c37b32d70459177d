/*
 * A game-screen panel holding one Quit button that fills it; activating the button leaves the game
 * by popping the activity's fragment back stack.
 */
package net.evneza.instapoker.view;

import android.app.Activity;

import net.evneza.instapoker.R;

public class QuitButtonGameScreen extends BaseView {
	ImageButtonView quitButton;
	Activity activity;
	
	public QuitButtonGameScreen(BaseView parent, int x, int y, int width, int height, Activity activity) {
		super(parent, x, y, width, height);
		this.activity = activity;
		this.quitButton = new ChoiceButtonView(this,-1,0, 0, width, height, R.drawable.quit_s,R.drawable.quit,"Quit") {
			@Override
			public void onActivate() {
				quitButton.enabled = false;
				super.onActivate();
				// The immediate pop removes the game screen before this handler returns.
				QuitButtonGameScreen.this.activity.getFragmentManager().popBackStackImmediate();
			}
		};   
	}

}
