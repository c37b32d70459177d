/*
 * A bar of four ChoiceButtonView buttons over a half-transparent background that slides up into
 * view and back down. The owner fills textForButtons and calls updateButtons to set each caption,
 * image and visibility, then calls animateIn. A tap reports back through delegate, and animateOut
 * slides the bar away and resets the buttons. The expanded flag stops animateIn and animateOut
 * from stacking repeat slides.
 */
package net.evneza.instapoker.view;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

public class ChoiceView extends BaseView {
    ChoiceButtonView[] buttons;
    final private int buttonCount = 4;
    final int spacing = 10;
    final int buttonWidth = 92;
    final int buttonHeight = 26;
    final int bottomPadding = 6;
    int foldImage = R.drawable.fold;
    int foldSelectedImage = R.drawable.fold_s;
    int callImage = R.drawable.call;
    int callSelectedImage = R.drawable.call_s;
    int raiseImage = R.drawable.raise;
    int raiseSelectedImage = R.drawable.raise_s;
    /**
     * Must be set before any button is tapped, or onActivate throws a NullPointerException.
     */
    public ChoiceViewProtocol delegate;
    BitmapImageView background;
    boolean expanded = false;
    public List<String> textForButtons;	// Denotes buttons to hide/show based on the number of items in the list (also the first 4 elements)					

    public ChoiceView(BaseView parent_, int x_, int y_, int w_, int h_){
        super(parent_, x_,y_,w_,h_);
        background = new BitmapImageView(this,0,0,width,height, R.drawable.half_alpha);
        buttons = new ChoiceButtonView[buttonCount];
        for (int i=0; i<buttonCount; i++) {
            // Each button starts with the fold images and a placeholder caption ("Raise 0", "Raise
            // 200", and so on) until updateButtons replaces them.
            buttons[i] = new ChoiceButtonView(this,
                    i,
                    scale(Positions.kButtonPosX[i]),
                    scale(6),
                    scale(buttonWidth),
                    scale(buttonHeight),
                    foldImage,
                    foldSelectedImage,
                    "Raise " + i*200) {
                @Override
                public final void onActivate() {
                    // Counts the enabled buttons other than the tapped one; index is the tapped
                    // button's own field. Hidden buttons count too if they are enabled, because
                    // only enabled is checked.
                    int activeButtons = 0;
                    for (int j=0; j<buttonCount;j++) {
                        if (index == j) {
                            buttons[j].pressed = true;
                            buttons[j].setAlpha(255);
                        }
                        else {
                            if (buttons[j].enabled)
                                activeButtons++;
                        }
                    }
                    // For example, with two of the four buttons disabled, tapping one of the
                    // remaining two leaves activeButtons at 1.
                    if (activeButtons == 1)
                        delegate.secondToLastChoiceSelected(index);
                    else
                        delegate.choiceSelected(index);
                }
            };
        }

        textForButtons = new ArrayList<String>();

        //hide it automatically
        moveY(height);

    }

    /**
     * Matching is on the exact caption: every button with that caption is disabled, and nothing
     * happens if none matches. The buttons stay disabled until animateOut enables them again.
     */
    public void disableButton(String button_text) {
        for (int i=0; i<buttons.length; i++) {
            if (buttons[i].getButtonText().equals(button_text))
                buttons[i].setEnabled(false);
        }
    }

    public void updateButtons() {
        int i = 0;
        // The list may hold at most buttonCount entries; a fifth entry would index past the array.
        for (String s: textForButtons) {
            buttons[i].setLabelText(s);
            i++;
        }
        int maxButtonsForText = textForButtons.size() - 1;
        for (i=0; i<buttonCount; i++) {
            if (i < textForButtons.size()) {
                String s = textForButtons.get(i);
                // For ["Fold", "Check", "Raise 400"], button 0 gets the fold images, button 1 the
                // call images, button 2 the raise images, and button 3 is hidden. A "Hidden" entry
                // hides its button but still leaves that caption on it.
                if (s.compareTo("Hidden") == 0) {
                    buttons[i].hidden = true;
                }
                else {
                    if (s.compareTo("Fold") == 0)
                        buttons[i].setImages(foldImage, foldSelectedImage);
                    else if (s.compareTo("Call") == 0 || s.compareTo("Check") == 0)
                        buttons[i].setImages(callImage, callSelectedImage);
                    else // item is raise
                        buttons[i].setImages(raiseImage, raiseSelectedImage);
                    // Inside this branch i is below the list size, so this line unhides the
                    // button, bringing back one that an earlier update hid.
                    buttons[i].hidden = (i > maxButtonsForText);
                }
            }
            else {
                buttons[i].hidden = true;
            }
        }
    }

    public void animateOut() {
        if (expanded) {
            expanded = false;
            // startY is captured when the animation is built, so the bar slides down by one height
            // from wherever it is at the time of the call, over 1 s.
            animations.add(new CanvasAnimation(1.0f, null) {
                final int startY = y;
                @Override
                public final boolean animationFunction() {
                    y = Utils.lerp(startY, startY + height, progress);
                    return true;
                }
            });

            //Update button viz state
            for (int i=0; i<buttonCount; i++) {
                buttons[i].pressed = false;
                buttons[i].enabled = true;
                buttons[i].setAlpha(1.0f);
            }

        }
    }

    public void animateIn() {
        if (!expanded) {
            expanded = true;
            animations.add(new CanvasAnimation(1.0f, null) {
                final int startY = y;
                @Override
                public final boolean animationFunction() {
                    y = Utils.lerp(startY, startY - height, progress);
                    return true;
                }
            });
        }
    }

    /**
     * Not guarded by expanded and leaves it unchanged. With y=300 and height=50, the bar goes down
     * to 350 over 0.5 s, then back up to 300 over 0.5 s.
     */
    public void animateOutAndIn() {
        animations.add(new CanvasAnimation(0.5f, new CanvasAnimation(0.5f, null){
            // Built now, before the slide down, so it starts from the lowered position.
            final int startY = y + height;
            @Override
            public final boolean animationFunction() {
                y = Utils.lerp(startY, startY - height, progress);
                return true;
            }
        }) {
            final int startY = y;
            @Override
            public final boolean animationFunction() {
                y = Utils.lerp(startY, startY + height, progress);
                return true;
            }
        });
    }

    public interface ChoiceViewProtocol {
        void choiceSelected(int index);
        void secondToLastChoiceSelected(int index);
    }
}
