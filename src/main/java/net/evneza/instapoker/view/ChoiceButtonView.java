/*
 * An image button with a centred white text label that fills the button. The label text also
 * serves as the button's identity, since ChoiceView finds buttons by the caption that
 * getButtonText returns.
 */
package net.evneza.instapoker.view;

import android.graphics.Color;

public abstract class ChoiceButtonView extends ImageButtonView {
    LabelView label;

    public ChoiceButtonView(BaseView parent_, int index_, int x_, int y_, int w_, int h_, int normalImage, int selectedImage, String text_) {
        super(parent_, index_, x_, y_, w_, h_, normalImage, selectedImage);
        label = new LabelView(this,0,0, width, height, "LucidaSans-Demi.ttf", 11, Color.WHITE);
        label.setText(text_);
    }

    final void setLabelText(String text_) {
        label.setText(text_);
    }

    public String getButtonText() {
        return label.getText();
    }
}
