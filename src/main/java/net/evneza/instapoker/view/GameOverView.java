/*
 * A game-over popup with a title, a sub-message, a scrolling note box, and Continue and Quit
 * buttons whose handlers forward to delegate. Callers fill in the text through the three setters
 * after construction.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

import net.evneza.instapoker.R;

public class GameOverView extends PopupView {
	
	/**
	 * The button handlers call through this field without a null check, so it must be assigned
	 * before either button can be activated.
	 */
	public GameOverViewDelegate delegate;
	
	//button
	final int buttonWidth2 = 100;
	final int buttonHeight2 = 30;
	final int padding = 10;
	final int spacing = 10;
	
	LabelView titleLabel;
	LabelView messageLabel;
	PopupView.ScrollTextView noteView;
	ButtonView continueButton;
	ButtonView quitButton;
	
	public GameOverView(BaseView parent, int x, int y, int width, int height, int actualWidth, int actualHeight, GameOverViewDelegate del) {
		super(parent, x, y, width, height, actualWidth, actualHeight, del);
		

		//write to top center
		titleLabel = new LabelView(contentView, 0, 0, width - scale(20), scale(20),
								"MuseoSlab-500.otf", 16.0f, Color.BLACK);
		titleLabel.setCenter(width / 2, scale(40.0f));
		titleLabel.setText("");

		//sub-message
		messageLabel = new LabelView(contentView, 0, 0, width - scale(20), scale(20),
								"default", 14.0f, Color.BLACK);
		messageLabel.setCenter(width / 2, scale(60.0f));
		messageLabel.setText("");
		
		//box for note
		noteView = new PopupView.ScrollTextView(contentView, width - scale(50.0f), scale(111));
		noteView.setCenter(width / 2, scale(128));
		noteView.setBodyText("");
		// Hides the popup's own background image.
		backgroundView.hidden = true;

	
		//choice
		continueButton = new ChoiceButtonView(this, -1, 0, 0, scale(buttonWidth2), scale(buttonHeight2), R.drawable.continue_button, R.drawable.continue_button_s, "Continue") {
			@Override
			public final void onActivate() {
				GameOverView.this.delegate.gameOverContinue(GameOverView.this);
			}
		};
		// Continue is centred at the popup's x, and Quit half a width to its right, both 44 scaled
		// units above the bottom edge.
		continueButton.setCenter(x + 0, height - scale(44.0f) + y);

		quitButton = new ChoiceButtonView(this, -1, 0, 0, scale(buttonWidth2), scale(buttonHeight2), R.drawable.fold, R.drawable.fold_s, "Quit") {
			@Override
			public final void onActivate() {
				GameOverView.this.delegate.gameOverExit(GameOverView.this);
			}
		};
		quitButton.setCenter(width / 2 + x, height - scale(44.0f) + y);
		
		addHideButton();
	}

    public void setTitle(String title){
		titleLabel.setText(title);
    }

    public void setMessage(String message){
		messageLabel.setText(message);
    } 
    
    public void setNote(String note){
		noteView.setBodyText(note);
    }

	/**
	 * Adds the two button callbacks to the general popup delegate callbacks.
	 */
	public static interface GameOverViewDelegate extends PopupViewDelegate {
		public void gameOverContinue(GameOverView popup);
		public void gameOverExit(GameOverView popup);
	}
}
