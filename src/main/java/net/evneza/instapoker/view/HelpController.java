/*
 * Shows a five-page tutorial in a ViewPager with a circle page indicator, a next button and a done
 * button. createLayout builds parallel arrays of page labels and images, hands them with this
 * controller to a ViewPagerAdapter, and wires the buttons. Done records in settings that the
 * tutorial was shown and then goes back through the activity. hideNext and showNext toggle the
 * next button's container and depend on the layout that createLayout stores.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.utils.CirclePageIndicator;

public class HelpController extends BaseViewController{
	static int helpIndex = 0;
	LinearLayout layout = null;
	ViewPager viewPager;
	PagerAdapter pagerAdapter;
    String[] pageLabels;
	int[] pageImages;
    CirclePageIndicator pageIndicator;  
    
    
	/**
	 * Takes both the context and the activity from InstaPokerActivity.instance, which must already
	 * be set.
	 */
	public HelpController() {
		super(InstaPokerActivity.instance, InstaPokerActivity.instance);
		}
	
	public HelpController(Context context, Activity activity) {
		super(context, activity);
	}	
		
	/* (non-Javadoc)
	 * @see net.evneza.instapoker.controller.BaseViewController#createLayout(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	protected View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		layout = (LinearLayout)inflater.inflate(R.layout.viewpager_main, container, false);    
		
		// Get the ViewPager and set it's PagerAdapter so that it can display items
		pageLabels = new String[] {"1", "2", "3", "4", "5"};
		// Parallel to pageLabels: entry i of each array belongs to page i, so both must keep the
		// same length.
		pageImages = new int[] {R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4, R.drawable.tutorial5};
		viewPager = (ViewPager) layout.findViewById(R.id.pager);

		// The adapter receives this controller along with the two arrays.
		pagerAdapter = new ViewPagerAdapter(activity, pageLabels, pageImages, this);
		
		viewPager.setAdapter(pagerAdapter);
		

		ImageButton donebtn = (ImageButton) layout.findViewById(R.id.done_button_help);
		donebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SettingsDataSource.setTutorialShown(true);
            	activity.onBackPressed();
            }
        });
		ImageButton nextbtn = (ImageButton) layout.findViewById(R.id.next_button_help);
		nextbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (pagerAdapter.getCount() > 5) {
            		return;
            	}

            	// Moves forward one page; ViewPager clamps an index past the last page, so
            	// pressing on page 5 leaves it on page 5.
            	viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
		
        //Bind the title indicator to the adapter
        pageIndicator = (CirclePageIndicator)layout.findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        
        return layout;
	}

	public void hideNext(){
		// layout is null until createLayout has run, so hideNext and showNext must only be called
		// afterwards.
		RelativeLayout btn = (RelativeLayout) layout.findViewById(R.id.next_button_help_layout);
		btn.setVisibility(RelativeLayout.INVISIBLE);
		
	}
	
	public void showNext(){
		RelativeLayout btn = (RelativeLayout) layout.findViewById(R.id.next_button_help_layout);
		btn.setVisibility(RelativeLayout.VISIBLE);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume can run while layout is still null, so the button sounds are set only once the
		// layout exists.
		if (layout != null) {
			SettingsDataSource.setAllButtonsSounds(layout);
		}
	}	
}
