/*
 * Supplies a ViewPager with one page per label; each page is a vertical layout holding the label
 * text above the image at the same index. As each page becomes current, the adapter tells the help
 * controller to hide or show its next control.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evneza.instapoker.R;

/**
 * The tutorial pages, one label and image each. The help screen's next button hides on the last
 * page.
 */
public class ViewPagerAdapter extends PagerAdapter {
	Activity activity;
	String[] labels;
	int[] images;
	HelpController helpController;

	public ViewPagerAdapter(Activity activity, String[] labels, int[] images, HelpController helpController) {
		this.activity = activity;
		this.labels = labels;
		this.images = images;
		this.helpController = helpController;
	}

	@Override
	public int getCount() {
		// The page count comes from labels, so images must be at least as long as labels.
		return labels.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the view and the object match by
		// identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);

		TextView label = new TextView(activity);
		// The label gets the page count appended: a label "Tips" in a five-page pager reads "Tips
		// / 5".
		label.setText(labels[position] + " / " + labels.length);
		label.setTextColor(activity.getResources().getColor(R.color.white));
		label.setGravity(Gravity.CENTER);
		page.addView(label);

		ImageView image = new ImageView(activity);
		image.setImageResource(images[position]);
		image.setAdjustViewBounds(true);
		// A height of zero with weight 1 makes the image fill the space left below the label.
		page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Called with the page on screen.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The last index is the count minus one, so with a single page the next control is hidden
		// on the first page.
		if (position == getCount() - 1) {
			helpController.hideNext();
		} else {
			helpController.showNext();
		}
	}
}
