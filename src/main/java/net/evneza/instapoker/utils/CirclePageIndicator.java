/*
 * Draws one circle per page of a ViewPager and fills the current page's circle. setViewPager
 * records the current page and registers this view as the pager's listener, and page selections
 * then update the index and redraw. Nothing is drawn until a pager with an adapter is set.
 */
package net.evneza.instapoker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewPager, the current page's filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	ViewPager viewPager;
	int currentPage;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		currentPage = viewPager.getCurrentItem();
		// This replaces any listener already set on the pager.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		// The radius fits both height and width. For example, a width of 300, a height of 30 and 5
		// pages give min(10, 20) = 10, a spacing of 30 and a startX of 90, so the circles are
		// centred from 90 to 210.
		float radius = Math.min(getHeight() / 3.0f, getWidth() / (count * 3.0f));
		float spacing = radius * 3;
		float startX = (getWidth() - spacing * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(Color.WHITE);
			paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 3);
			canvas.drawCircle(startX + i * spacing, getHeight() / 2.0f, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
