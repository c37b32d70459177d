/*
 * An ImageView that builds a matrix scaling its drawable to cover the whole view, centred across
 * and anchored at the top. The matrix is rebuilt when the frame size changes and when a new image
 * is set. fitted stays false until the first frame change, so an image set before layout waits
 * until setFrame supplies real dimensions.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
    /**
     * A single Matrix object reused for every update.
     */
    private Matrix imageMatrix;
    private boolean fitted = false;

    public CustomImageView(Context context) {
        this(context, null, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageMatrix = new Matrix();
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom)
    {
        boolean changed = super.setFrame(left, top, right, bottom);
        if (changed)
        {
            fitted = true;
            updateImageMatrix(right - left, bottom - top);
        }
        return changed;
    }

    private void updateImageMatrix(int width, int height)
    {
        if (fitted) {
            Drawable d = getDrawable();
            if (d != null) {
                Matrix matrix = imageMatrix;
                int intrinsicWidth = d.getIntrinsicWidth();
                // The larger of the two ratios makes the image cover both dimensions. For a 100 by
                // 200 drawable in a 300 by 300 view, factor is max(1.5, 3) = 3, so the image
                // becomes 300 by 600 and overflows at the bottom.
                float factor = Math.max((float) height / (float) d.getIntrinsicHeight(), (float) width / (float) intrinsicWidth);
                // The image's horizontal centre is moved to the origin, the image is scaled about
                // that point, and then it is shifted to the view's middle. With intrinsic width
                // 100, factor 3 and width 300, x runs from -50..50 to -150..150 and then 0..300. y
                // is never shifted, so the top edge stays at the top of the view.
                matrix.setTranslate(-(float) intrinsicWidth / 2, 0);
                matrix.postScale(factor, factor, 0, 0);
                matrix.postTranslate((float) width / 2, 0);
                setImageMatrix(matrix);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        updateImageMatrix(getWidth(), getHeight());
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        updateImageMatrix(getWidth(), getHeight());
    }

    @Override
    public void setImageURI(Uri uri)
    {
        super.setImageURI(uri);
        updateImageMatrix(getWidth(), getHeight());
    }
}
