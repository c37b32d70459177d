/*
 * A tile that inflates a layout, renders it once to a bitmap, and uses that bitmap as its
 * background. It then removes the inflated view, so it is left with no children unless more are
 * added later. The gallery treats this class specially and lays it out with no darkening overlay.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

public class GetMorePacksView extends ViewGroup {
	public GetMorePacksView(Context context) {
        super(context);
        initView(context);
	}
	
	public GetMorePacksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

	    for (int i = 0; i < getChildCount(); i++) {
	        final View child = getChildAt(i);
	        // Children get the full width and height specs, matching onLayout filling the whole
	        // view.
	        if (child != null)
	        	child.measure(widthMeasureSpec, heightMeasureSpec);
	        
	    }
	}
	
	public GetMorePacksView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		//children fill the whole view
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// These are this view's own bounds in its parent's coordinates, so a child only lines
			// up exactly when the view sits at its parent's origin.
			child.layout(l, t, r, b);
		}
	}
	
    protected void initView(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate from the XML file
        View view = inflater.inflate(R.layout.get_more_packs, null);
        // The tag carries a localized string read through the activity's static instance, which
        // must therefore already exist.
        view.setTag(InstaPokerActivity.instance.getString(R.string.layout_get_more_hand_packs));
        addView(view);
		
        //Convert view to a bitmap then set the bitmap as this view's background
        Bitmap bitmap = Utils.getBitmapFromView(view);
        BitmapDrawable background = new BitmapDrawable(bitmap);
        
        setBackgroundDrawable(background);

        // The listener has an empty body and is set on a view that is removed immediately
        // afterwards.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        
        //the inflated view is only needed for the bitmap
        removeAllViews();
    }

}
