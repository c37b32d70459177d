/*
 * Base class for tappable views. onTouch starts a press when the point lies inside the bounds
 * grown by padding on every side, and onRelease calls onActivate only if a press is active and the
 * release is also inside, then clears the press. Subclasses override the three empty hooks;
 * padding is 0 until setPadding() runs.
 */
package net.evneza.instapoker.view;

public abstract class ButtonView extends BaseView {
    boolean pressed;              //Pressed Down (since last onTouch)
    boolean enabled;              //button enabled (false => ignore touch events)
    int index;                    //index of the button within its parent
    boolean touchedDown;
    /**
     * Shared by every button.
     */
    static int padding;

    public static void setPadding() {
        ButtonView.padding = scale(5);
    }

    public ButtonView(BaseView parent_, int index_, int x_, int y_, int w_, int h_) {
        super(parent_, x_, y_, w_, h_);
        index = index_;
        enabled = true;
        touchedDown = false;
    }

    @Override
    public boolean onTouch(int tx, int ty) {
        // The comparisons are strict: with x=100, width=50 and padding=10, tx from 91 to 159
        // counts as a hit.
        if (enabled && tx > x - padding && tx < x + width + padding && ty > y - padding && ty < y + height + padding) {
            pressed = true;
            onTouched();
            touchedDown = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onRelease(int tx, int ty) {
        boolean result;
        if (pressed && tx > x - padding && tx < x + width + padding && ty > y - padding && ty < y + height + padding) {
            onActivate();
            result = true;
        } else {
            result = false;
        }
        pressed = false;
        // onReleased fires only after this button took a touch-down, so a release that began
        // elsewhere does not trigger it.
        if (touchedDown) {
            onReleased();
            touchedDown = false;
        }
        return result;
    }

    public void setEnabled(boolean enabled_) {
        enabled = enabled_;
    }

    public void onActivate() { }

    public void onTouched() { }

    public void onReleased() {  }
}
