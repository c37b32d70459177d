/*
 * A popup that tells the player which action the game will continue with. It lays out a title, a
 * scrolling analysis box and a prompt label on the PopupView's modalBackground, adds the hide
 * button, and puts the chosen action on the inherited okButton. setChoice hides the prompt and
 * writes a fixed sentence into the analysis box. setChoicePractice shows the prompt and centres
 * the button on the prompt's right edge, keeping the button's height on screen.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

public class ContinueView extends PopupView {
    final int titleWidth = 100;
    final int titleHeight = 30;
    final int buttonSpacing = 10;
    final int buttonMargin = 10;

    LabelView titleLabel;
    PopupView.ScrollTextView analysisBox;
    LabelView choiceLabel;
    public ContinueViewDelegate delegate;

    public interface ContinueViewDelegate extends PopupViewDelegate { };

    public ContinueView(BaseView parent_, int x_, int y_, int w_, int h_, int buttonW_, int buttonH_, ContinueViewDelegate delegate_) {
        super(parent_, x_, y_, w_, h_, buttonW_, buttonH_, delegate_);

        titleLabel = new LabelView(modalBackground,0,0,w_ - scale(20), scale(20), "MuseoSlab-500.otf", 16, Color.BLACK);
                titleLabel.setCenter(w_ / 2, scale(50));
        titleLabel.setText("Continuing with Other Action");

        analysisBox = new PopupView.ScrollTextView(modalBackground, w_ - scale(50), scale(111));
        analysisBox.setCenter(w_/2,scale(128));
        analysisBox.setBodyText("");

        choiceLabel = new LabelView(modalBackground,0,0,w_, scale(40), "default", 12, Color.BLACK);
        choiceLabel.setText("The game will continue with:");
        // The prompt is narrowed to three quarters of a button's width and centred 30 scaled units
        // left of the middle, so the button can sit beside it.
        choiceLabel.setWidth((int)(buttonW_ * 0.75));
        choiceLabel.setCenter(w_ / 2 - scale(30), h_ - scale(44));

        addHideButton();
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setAnalysis(String s_) {
        analysisBox.setBodyText(s_);
    }

    public void setChoice(String choice_) {
        super.okButton.setLabelText(choice_);
        okButton.setWidth(scale(100));
        // For "Call" this reads "The game will continue playing Call." and replaces any text from
        // setAnalysis, so the order of the two calls decides which text stays.
        analysisBox.setBodyText("The game will continue playing " + choice_ + ".");
        choiceLabel.hidden = true;
    }

    public void setChoicePractice(String choice_) {
        super.okButton.setLabelText(choice_);
        okButton.setCenter(choiceLabel.x + choiceLabel.width, okButton.y + okButton.height / 2);
        choiceLabel.hidden = false;
    }
}
