/*
 * Draws one bitmap resource stretched to fill the view, reusing bitmaps decoded once per resource
 * id in a cache shared by all instances; an image id of 0 draws nothing.
 */
package net.evneza.instapoker.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

public class BitmapImageView extends BaseView {
	protected RectF rect;
	protected int image;
	/**
	 * Keyed by resource id; an entry stays for the life of the process unless replaced.
	 */
	static SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>();
	
	public BitmapImageView(BaseView parent, int x, int y, int w, int h, int image) {
		super(parent, x, y, w, h);
		rect = new RectF(0,0,width, height);
		setImage(image);
		// Replaces the base class's paint with one that filters the bitmap when it is scaled.
		paint =  new Paint(Paint.FILTER_BITMAP_FLAG);
	}
	
	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
		// The destination rectangle must follow the size, or the bitmap keeps drawing at the old
		// size.
		rect = new RectF(0,0,width, height);
	}
	
	public void setImage(int image)
	{
		this.image = image;
		if (this.image != 0 && bitmapCache.get(this.image) == null)
		{
			bitmapCache.put(this.image, BitmapFactory.decodeResource(getContext().getResources(), this.image));
		}
	}
	
	@Override
	void draw(Canvas canvas) {
		if (this.image != 0 && bitmapCache.get(this.image) != null) 
		{
			try {
			// A null source rectangle draws the whole bitmap stretched into rect.
			canvas.drawBitmap(bitmapCache.get(this.image), null, rect, paint);
			} catch (Exception e) {}
		}
	}
}
