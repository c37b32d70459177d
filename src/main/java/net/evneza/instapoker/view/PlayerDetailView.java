/*
 * A modal popup that presents a player profile: a fixed "Player Profile" title, the player's name
 * and a scrolling description. All of it is built in the constructor on the parent popup's modal
 * background, and the setters update that content afterwards.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

public class PlayerDetailView extends PopupView {

    public void setName(String name) {
        nameLabel.setText(name);
    }

    public void setSkill(String skillLevel) {
    }

    public void setStartHand(String startHand) {
        startHandLabel.setText(startHand);
    }

    public void setRiskTaking(String riskTaking) {
        riskTakingLabel.setText(riskTaking);
    }

    /**
     * Returns the description text as currently held by the scroll view.
     */
    public String getDescription() {
        return descriptionView.text;
    }

    public void setDescription(String description) {
        descriptionView.setBodyText(description);
    }

    public void setTitle(String title) {
        this.titleLabel.setText(title);
    }

    LabelView titleLabel;
    LabelView nameLabel;
    LabelView riskTakingLabel;
    LabelView startHandLabel;
    ScrollTextView descriptionView;

    public PlayerDetailView(BaseView parent, int x, int y, int width, int height, int buttonWidth, int buttonHeight,  PopupViewDelegate delegate) {
        super(parent, x, y, width, height, buttonWidth, buttonHeight, delegate);

        titleLabel = new LabelView(modalBackground, 0, 0, width, scale(20), "MuseoSlab-500.otf", 12, Color.GREEN);
        titleLabel.setText("Player Profile");
        titleLabel.setCenter(width / 2, scale(60));

        // The name label takes 90% of the popup width and is centred horizontally; for example, a
        // width of 300 gives 270.
        int namePadding = width * 9 / 10;
        nameLabel = new LabelView(modalBackground, 0, 0, Math.round(namePadding), scale(20), "MuseoSlab-500.otf", 14, Color.BLACK);
        nameLabel.setText("");
        nameLabel.setCenter(width / 2, scale(40));

        // The description is scale(50) narrower than the popup and scale(111) tall, centred
        // horizontally with its vertical centre at scale(128).
        descriptionView = new ScrollTextView(modalBackground, width - scale(50), scale(111));
        descriptionView.setBodyText("");
        descriptionView.setCenter(width / 2, scale(128));

        okButton.setLabelText("Ok");
    }
}
