/*
 * Sizes an ImageButton to its drawable's aspect ratio: the width comes from the parent's measure
 * spec and the height is scaled to match. Without a drawable, or when the drawable has no
 * intrinsic width, ImageButton's own measuring is used.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that preserves ratio on width
 */
public class CustomImageButton extends ImageButton {

    public CustomImageButton(Context context) {
        super(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // The spec size is taken whatever its mode is.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int intrinsicWidth = d.getIntrinsicWidth();
            // A drawable with no intrinsic size reports -1, and 0 would divide by zero, so both
            // fall back to the default measuring.
            if (intrinsicWidth > 0 )
            {
                // Multiplying before dividing keeps integer precision: a 200 by 100 drawable at
                // width 300 gives height 150.
                int height = d.getIntrinsicHeight() * width / intrinsicWidth;
                setMeasuredDimension(width, height);
            }
            else
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
