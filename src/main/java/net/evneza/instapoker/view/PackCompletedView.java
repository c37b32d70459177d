/*
 * Screen shown when a pack is finished, with the pack's current score and three buttons. Exit and
 * new-pack first pop this screen, then keep popping while the top back stack entry is named after
 * PackHandViewController; new-pack also calls getHandPacksSelected(false) on the activity. Review
 * opens the app's page in the store. After its own action each button shows the power trainer
 * unlock if that has not been shown yet and the count of completed packs has reached the
 * threshold.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.InstaPokerApplication;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.controller.PackHandViewController;

public class PackCompletedView extends BaseViewController {
	public static final String TAG = "IP-"+PackCompletedView.class.getSimpleName();

	public PackCompletedView(Context context, Activity activity) {
		super(context, activity);
	}

	@Override
	protected RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.pack_completed_layout, container, false);
		CustomTextView btn = (CustomTextView) layout.findViewById(R.id.completed_pack_new_pack_button);
		CustomTextView btn2 = (CustomTextView) layout.findViewById(R.id.completed_pack_review_button);
		final CustomTextView btn3 = (CustomTextView) layout.findViewById(R.id.completed_pack_exit_button);

		final FragmentManager fragmentManager = activity.getFragmentManager();
		
		btn3.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {	
				// This first pop removes the completed screen itself.
				fragmentManager.popBackStackImmediate();
				try {
					// Once the stack is empty, getBackStackEntryAt(count - 1) throws and the catch
					// ends the loop; an entry with a null name also throws at equals. E.g. a stack
					// of a list screen and two PackHandViewController entries ends with only the
					// list screen left.
					FragmentManager.BackStackEntry topBacktableStack = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
					while (topBacktableStack.getName().equals(PackHandViewController.class.getSimpleName())) {
						fragmentManager.popBackStackImmediate();
						topBacktableStack = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
					
					}
				} catch (Exception e){
					// no more entries on the back stack
				}

				PackListDataSource dataSource = new PackListDataSource(InstaPokerActivity.instance);
				Integer numberCompletedPacks = dataSource.getCountOfCompletedPacks();
				boolean powerTrainerShown = SettingsDataSource.getPowerTrainerUnlockedShown();
				// The threshold is a string resource parsed as an int, so a non-numeric value
				// would throw NumberFormatException here.
				if (!powerTrainerShown && numberCompletedPacks >= Integer.parseInt(InstaPokerActivity.instance.getString(R.string.number_packs_to_unlock_power_trainer)))
					InstaPokerActivity.instance.showPowerTrainerUnlocked();
			
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {	
				getFragmentManager().popBackStackImmediate();
				try {
					FragmentManager.BackStackEntry topBacktableStack = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
					// Same unwinding as the exit button, stopping at the first entry not named
					// after PackHandViewController.
					while (topBacktableStack.getName().equals(PackHandViewController.class.getSimpleName())) {
						fragmentManager.popBackStackImmediate();
						topBacktableStack = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
					
					}
				} catch (Exception e){
					// no more entries on the back stack
				}
				activity.getHandPacksSelected(false);
				PackListDataSource dataSource = new PackListDataSource(InstaPokerActivity.instance);
				Integer numberCompletedPacks = dataSource.getCountOfCompletedPacks();
				boolean powerTrainerShown = SettingsDataSource.getPowerTrainerUnlockedShown();
				if (!powerTrainerShown && numberCompletedPacks >= Integer.parseInt(InstaPokerActivity.instance.getString(R.string.number_packs_to_unlock_power_trainer)))
					InstaPokerActivity.instance.showPowerTrainerUnlocked();
		
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				final String appPackageName = context.getResources().getString(R.string.package_name);
				try {
				// Tries the store app through the market scheme first; if no activity handles that
				// intent, it opens the store's web page for the same package name.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				
				
				PackListDataSource dataSource = new PackListDataSource(InstaPokerActivity.instance);
				Integer numberCompletedPacks = dataSource.getCountOfCompletedPacks();
				boolean powerTrainerShown = SettingsDataSource.getPowerTrainerUnlockedShown();
				// This button takes its threshold from InstaPokerApplication instead of the string
				// resource the other two buttons read.
				if (!powerTrainerShown && numberCompletedPacks >= InstaPokerApplication.numberOfHandsToUnlockPowerTrainer())
					InstaPokerActivity.instance.showPowerTrainerUnlocked();


			}
		});	
		
		CustomTextView scoreLabel = (CustomTextView) layout.findViewById(R.id.pack_completed_score_label);
		// getCurrentPackEntry must return a pack here, and its score is joined into the label
		// text.
		scoreLabel.setText("with the score of "+PackListDataSource.getCurrentPackEntry().getCurrentScore()+" ProCoins");

		return layout;
	}

}
