/*
 * A horizontal carousel that lays its children out side by side, one cell apart, and shifts them
 * all by scrollOffset. The centred child is drawn at full size and others shrink and darken with
 * distance. Dragging changes scrollOffset directly, and releasing snaps to the nearest cell.
 * onDraw then animates scrollOffset toward targetScroll, and every scroll step reports progress to
 * the listener and requests a new layout, which invalidates again and keeps the animation running.
 * A click on the centred child activates it, while a click on any other child moves one cell
 * toward it.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Also registered as the touch and click listener of every child added through addView, so touches
 * on children drive the gallery's scrolling.
 */
public class GalleryView extends ViewGroup implements View.OnTouchListener, View.OnClickListener {
    public interface GalleryViewListener
    {
        /**
         * The first argument is 0 when a pack sits exactly centred and rises to 1 halfway between
         * packs or past either end; the second is getCurrentPack().
         */
        public void onGalleryChange(float _screenShiftFactor, int currentPackPosition);
        public void onActivate(int pos);
    }

    GalleryViewListener galleryListener;
    /**
     * Pixels scrolled; a value of i*cellSize centres child i.
     */
    int scrollOffset;
    int targetScroll;
    long lastFrameTime;
    /**
     * Kept index-parallel to the children by addView, so bounds i and overlay i belong to child i.
     */
    List<Rect> childBounds;
    List<Float> childOverlays;
    Paint overlayPaint;
    int cellSize;
    float lastTouchX;
    boolean dragging;

    //used to detect click event
    protected static final long PRESS_ACTION_CLICK_MAX_DELAY = 800;
    private long lastReleaseTime = 0; //click detection
    private long lastPressTime = 0; //click detection
    private boolean moved = false;


    
    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setWillNotDraw(false);
        setOnTouchListener(this);
        scrollOffset = 0;
        targetScroll = 0;
        childBounds = new ArrayList<Rect>();
        childOverlays = new ArrayList<Float>();
        overlayPaint = new Paint();
    }
    
    public void setGalleryViewListener(GalleryViewListener galleryListener) {
        this.galleryListener = galleryListener;
		
	}

    public int getCurrentPack() {
    	// Rounds scrollOffset to the nearest cell and clamps it to a valid index: with cellSize
    	// 200, an offset of 350 gives 350/200 = 1 with remainder 150 > 100, so pack 2. A negative
    	// offset such as -50 truncates to 0 with remainder -50, so pack 0.
    	int result = Math.max(0, Math.min(scrollOffset/cellSize, getChildCount()-1));
    	//calculate number of pixels into pack
    	int shift_pixels = scrollOffset % cellSize;
    	if (shift_pixels > (cellSize / 2)) {
    		result++;
    		result = Math.min(result, getChildCount()-1);
    	}
        
        return result;
    }

	@Override
	public void addView(View child) {
		super.addView(child);
		// The tag holds the child's index, which onClick reads back to decide between activating
		// and scrolling.
		child.setTag(getChildCount() - 1);
		child.setOnTouchListener(this);
		child.setOnClickListener(this);
		child.setSoundEffectsEnabled(false);

		childBounds.add(new Rect());
		childOverlays.add(0.0f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each child is measured with the height spec on both axes, so children are square cells.
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child != null) {

				//children are measured as squares based on the height spec
		        child.measure(heightMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    int width = r - l;
	    int height = b - t;

	    //cellsize is the view height without the vertical padding
	    cellSize = height - (getPaddingTop() + getPaddingBottom());
	    
	    for (int i = 0; i < getChildCount(); i++) {
	    	//position within ViewGroup, which is larger than a single view width if multiple views
	        int childOffset = cellSize*i - scrollOffset;
	    	//position on screen
	        int centerX = width/2 + childOffset;
	        //screen position ranges from [0, 2]
	        float screenFraction = cellSize * (i + 1) - scrollOffset;
	        screenFraction /= cellSize;
	        //reduce fraction to [0, 1]
	        if (screenFraction > 1.0f)
	            screenFraction = 1.0f - (screenFraction - 1.0f);

	        //get a child
	        View child = getChildAt(i);
	        int centerY = height/2;

	        //change size based on position on screen
	        int cellRadius = Math.round(cellSize * (0.80f + screenFraction * 0.20f));



	        int maxWidth = cellRadius/2+centerX;
	        int minWidth = centerX-cellRadius/2;
	        
	        if (child == null) {
	        	//child no longer displayed
	            childOverlays.set(i, 0.0f);
	        } else if ((maxWidth <= 0 && minWidth >= width) || child.getClass().equals(GetMorePacksView.class)) {
	        	// The get-more-packs cell is always laid out, but it never gets a darkening
	        	// overlay.
	        	if (child.getClass().equals(GetMorePacksView.class)) {
	        		//get more hand packs button has no overlay
	        		childOverlays.set(i, new Float(0.0f));
			    	Rect toPlace = childBounds.get(i);
			    	toPlace.set(minWidth, centerY-cellRadius/2, maxWidth, centerY+cellRadius/2);
			        childBounds.set(i, toPlace);
			        child.layout(toPlace.left, toPlace.top, toPlace.right, toPlace.bottom);
	        	}
	        } else {
	            //darken packs away from the centre
	            float overlay = 0.5f - 0.5f*screenFraction;
	            childOverlays.set(i, Math.min(overlay, 1.0f));

	            //position image
	    	    Rect toPlace = childBounds.get(i);
	    	    toPlace.set(minWidth, centerY-cellRadius/2, maxWidth, centerY+cellRadius/2);
	            childBounds.set(i, toPlace);
	            child.layout(toPlace.left, toPlace.top, toPlace.right, toPlace.bottom);
	        }

	    }
	    invalidate();
	}
	
    private void scrollBy(int delta) {
        // A positive delta (finger moving right) lowers scrollOffset, revealing earlier children.
        scrollOffset -= delta;
        // Folds the offset into the distance from the nearest centred position. With cellSize 200,
        // offsets 250 and 350 both give 50, so screenShiftPack is 0.25.
        float inCell = (scrollOffset + cellSize) % cellSize;
        float screenShiftPack = 0f;
        if (inCell > cellSize / 2f) {
            inCell = cellSize - inCell;
        } 
        screenShiftPack = inCell / (cellSize / 2f);

        //detect whether screen shift has gone past the first or last pack
        if (scrollOffset + cellSize / 2 <= 0 || scrollOffset - cellSize / 2 >= (getChildCount() - 1) *cellSize) {
        	screenShiftPack = 1.0f;
        }
        // Called without a null check, so setGalleryViewListener must come before any scroll,
        // including setTargetScroll.
        galleryListener.onGalleryChange(screenShiftPack, getCurrentPack());
        requestLayout();
        invalidate();
    }
    
    void setTargetScroll(int newTarget) {
        // Clamps to [-(cellSize-1), (n-1)*cellSize-1]; with cellSize 200 and 3 children that is
        // [-199, 399]. A snap to the last pack therefore lands one pixel short, which the +1 in
        // onClick compensates for.
        targetScroll = Math.min((getChildCount() - 1) * cellSize - 1, Math.max(newTarget, -(cellSize - 1)));
        scrollBy(0); //notify the listener and relayout
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!dragging) {
            long currentTime = System.nanoTime();
            // Seconds since the previous frame; the touch-release handler resets lastFrameTime so
            // the first animated frame does not jump.
            float delta = 0.000000001f * (currentTime - lastFrameTime);
            lastFrameTime = currentTime;
            if (targetScroll != scrollOffset) {
                // Moves at five cells per second, rounded up so each frame moves at least one
                // pixel: cellSize 200 at 0.016 s gives ceil(16.0) = 16.
                int rawDelta = (int) Math.ceil(cellSize * delta * 5.0f);
                if (targetScroll > scrollOffset) {
                	//want to animate no more than distance from target
                    scrollBy(Math.max(-rawDelta, scrollOffset - targetScroll));
                } else {
                    scrollBy(Math.min(rawDelta, scrollOffset - targetScroll));
                }
            }
        }
    }
    
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);            
        for (int i=0; i<getChildCount(); i++) {
        	float overlay = childOverlays.get(i);
        	// Children laid out as centred or as the get-more-packs cell carry 0 and are skipped.
        	if (overlay != 0)
        	{
	        	// For example, an overlay of 0.25 gives alpha 63.
	        	int alpha = (int)(overlay * 255);
	        	overlayPaint.setColor(Color.argb(alpha, 0, 0, 0));
        		try
        		{
	        		// Only PackEntryCell children receive the overlay; for other children the cast
	        		// throws and the catch below skips them.
	        		PackEntryCell target = (PackEntryCell) getChildAt(i);
		        	target.setOverlay(overlay);
        		}
        		catch(Exception e)
        		{
        			
        		}
        	}
        }
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent e) {
	    boolean handled = false;
	    // Handled stays false for child touches, so the child still processes the event itself and
	    // can fire onClick.
	    if (v != this) {
	        //intercept all touches for the gallery
	        onTouch(this, e);
	    } else {
	        if (e.getAction() == MotionEvent.ACTION_DOWN) {
	        	lastPressTime = SystemClock.uptimeMillis();
	            // Raw screen coordinates are used because the child under the finger moves as the
	            // gallery scrolls.
	            lastTouchX = e.getRawX();
	            dragging = true;
	            handled = true;
	        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
	            dragging = false;
	            moved = false;
	            lastReleaseTime = SystemClock.uptimeMillis();
	            lastFrameTime = System.nanoTime();
	            //snap to the nearest pack
	            int xQuotient = Math.max(0, Math.min(scrollOffset/cellSize, getChildCount()-1));
	        	//calculate number of pixels into pack
	        	int shift_pixels = scrollOffset % cellSize;
	        	
	            if (shift_pixels > (cellSize / 2)) {
	            	xQuotient++;
	            	xQuotient = Math.min(xQuotient, getChildCount()-1);
	            }
	            setTargetScroll(xQuotient * cellSize);
	            handled = true;
	        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
	        	moved = true;
	            float deltaX = e.getRawX() - lastTouchX;
	            lastTouchX = e.getRawX();
	            scrollBy((int) deltaX);
	            handled = true;
	        }
	    }
	    return handled;
	}

    
    @Override
    public void onClick(View v) {
        //prevent click while scrolling
    	if (scrollOffset == targetScroll) {
            // The +1 maps the clamped last position (n-1)*cellSize-1 back to index n-1.
            int currentPosition = (scrollOffset + 1) / cellSize;
            int positionToActivate = ((Integer) v.getTag());

            //if pressed on currentPosition quickly and didn't move, activate
            if (positionToActivate == currentPosition && !moved && (lastReleaseTime - lastPressTime < PRESS_ACTION_CLICK_MAX_DELAY)) {
                if (galleryListener != null) {
                	galleryListener.onActivate(positionToActivate);
                }
            }
            else if (positionToActivate < currentPosition) {
            	setTargetScroll(scrollOffset - cellSize);
            }
            else {
                setTargetScroll(scrollOffset + cellSize);
            }
        }
    }

}
