package net.evneza.instapoker.view;

import android.graphics.Color;

import net.evneza.instapoker.R;

/**
 * The popup that answers a choice: the feedback ("Best", "Bad"...), the coins it earned, the note
 * and the analysis, and in practice mode whether it was the best choice. Done goes on with the
 * hand; the challenge button, when shown, shares the hand.
 */
public class FeedbackView extends PopupView {
    LabelView titleLabel;
    LabelView feedbackLabel;
    LabelView pointsLabel;
    PopupView.ScrollTextView analysisBox;
    BitmapImageView bestChoiceMark;
    ChoiceButtonView challengeButton;
    String note = "";
    String analysis = "";
    String feedback = "";

    public interface FeedbackViewDelegate extends PopupViewDelegate { };

    public FeedbackView(BaseView parent_, int x_, int y_, int w_, int h_, int width_, int height_, FeedbackViewDelegate delegate_, boolean showChallenge_) {
        super(parent_, x_, y_, w_, h_, width_, height_, delegate_);

        // The labels are children of modalBackground, so their coordinates are relative to it.
        titleLabel = new LabelView(modalBackground, 0, 0, w_ - scale(20), scale(20), "MuseoSlab-500.otf", 16, Color.BLACK);
        titleLabel.setCenter(w_ / 2, scale(28));
        titleLabel.setText("");

        feedbackLabel = new LabelView(modalBackground, 0, 0, w_ - scale(80), scale(24), "MuseoSlab-700.otf", 18, Color.BLACK);
        feedbackLabel.setCenter(w_ / 2, scale(52));
        feedbackLabel.setText("");

        pointsLabel = new LabelView(modalBackground, 0, 0, w_ - scale(20), scale(16), "default", 12, Color.rgb(0xA0, 0x70, 0x00));
        pointsLabel.setCenter(w_ / 2, scale(72));
        pointsLabel.setText("");

        bestChoiceMark = new BitmapImageView(modalBackground, scale(12), scale(40), scale(24), scale(24), 0);

        analysisBox = new PopupView.ScrollTextView(modalBackground, w_ - scale(50), scale(100));
        analysisBox.setCenter(w_ / 2, scale(136));
        analysisBox.setBodyText("");

        okButton.setLabelText("Done");
        if (showChallenge_) {
            // Done and Challenge share the bottom row of the modal.
            okButton.setCenter(w_ / 4 + x_, h_ - scale(42) + y_);
            challengeButton = new ChoiceButtonView(this, 3, 0, 0, scale(buttonWidth), scale(buttonHeight), R.drawable.call, R.drawable.call_s, "Challenge") {
                @Override
                public void onActivate() {
                    if (FeedbackView.this.delegate != null) {
                        FeedbackView.this.delegate.popupChallengePressed(FeedbackView.this);
                    }
                    pressed = false;
                }
            };
            challengeButton.setCenter(w_ * 3 / 4 + x_, h_ - scale(42) + y_);
        }
    }

    public void setTitle(String title) {
        titleLabel.setText(title == null ? "" : title);
    }

    public void setFeedback(String feedback_) {
        feedback = feedback_ == null ? "" : feedback_;
        feedbackLabel.setText(feedback);
    }

    /**
     * Points are shown as the coins they earn. -1 marks a repeated pick, which earns and shows
     * nothing.
     */
    public void setPoints(int points) {
        pointsLabel.setText(points < 0 ? "" : "+" + points + (points == 1 ? " ProCoin" : " ProCoins"));
    }

    public void setNote(String note_) {
        note = note_ == null ? "" : note_;
        updateBody();
    }

    public void setAnalysis(String analysis_) {
        analysis = analysis_ == null ? "" : analysis_;
        updateBody();
    }

    public String getAnalysis() {
        return analysis;
    }

    /**
     * Marks the pick right or wrong. A wrong pick that leaves one choice tells the player which
     * one is left to try.
     */
    public void setBestChoice(boolean isBest, boolean secondToLast) {
        if (isBest) {
            bestChoiceMark.setImage(feedback.equals("Best") ? R.drawable.check : 0);
        } else {
            bestChoiceMark.setImage(R.drawable.x);
            pointsLabel.setText(secondToLast ? "Try the remaining choice" : "Try another choice");
        }
    }

    void updateBody() {
        analysisBox.setBodyText(note.equals("") ? analysis : analysis.equals("") ? note : note + "\n\n" + analysis);
    }
}
