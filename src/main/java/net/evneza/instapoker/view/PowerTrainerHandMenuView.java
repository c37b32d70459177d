package net.evneza.instapoker.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.controller.HandMenuViewController;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.ImageLoader;
import net.evneza.instapoker.utils.Utils;

/**
 * Menu for one power trainer pack. It lists the pack's hands, shows score and progress, and offers
 * continue, restart and shuffle. The hosting activity must implement
 * HandMenuViewController.PlayHandCallback and
 * PowerTrainerPackSelectView.PowerTrainerPackSelectCallback.
 */
public class PowerTrainerHandMenuView extends BaseViewController implements ImageLoader.ImageLoadCallback
{
	public static final String TAG = "IP-PowerTrainerHandMenuView";
	
	LayoutInflater inflater;

	RelativeLayout layout;
	
	ListView handListView;
	
	HandMenuViewController.PlayHandCallback playHandCallback;
	
	PowerTrainerPackSelectView.PowerTrainerPackSelectCallback packSelectCallback;
	
	/**
	 * Background alpha for disabled buttons: 45 of 255, about 18% opacity.
	 */
	final int greyAlpha = 45;
	
	List<HandMenuEntry> handEntryCache = new ArrayList<HandMenuEntry>();
	
	// The hand entries shown in the list for the current pack.
	List<HandMenuEntry> handEntries = new ArrayList<HandMenuEntry>();
	
	// If true the session was freshly shuffled and a popup announces it.
	Boolean shuffled = true;
	
	// Current pack for this hand
	PackModel pack;
	
	/**
	 * Added with each layout build and removed with the views it updates.
	 */
	FragmentManager.OnBackStackChangedListener backStackListener;

	public PowerTrainerHandMenuView() { }
	
	/**
	 * Creates a new hand menu view for the given pack and its hand entries.
	 * @param context
	 * @param activity
	 * @param currentPack
	 * @param handEntries
	 * @param newShuffle
	 */
	public PowerTrainerHandMenuView(Context context, Activity activity, PackModel currentPack, List<HandMenuEntry>handEntries, Boolean newShuffle)
	{
		super(context, activity);

		this.shuffled = newShuffle;
		
		pack = PackListDataSource.getCurrentPackEntry();
		this.handEntries = handEntries;
		this.pack = currentPack;
		
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Each cast throws ClassCastException if the activity lacks that interface.
		playHandCallback = (HandMenuViewController.PlayHandCallback) activity;
		packSelectCallback = (PowerTrainerPackSelectView.PowerTrainerPackSelectCallback) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Load the hands to display for the current pack.
		handEntries = PackListDataSource.getCurrentHandEntries();
		// Replaces the entries given to the constructor with the shared current hand entries.
		handListView.setAdapter(new PowerTrainerHandSelectListAdaptor(InstaPokerActivity.instance, handEntries));
		
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (backStackListener != null) getFragmentManager().removeOnBackStackChangedListener(backStackListener);
	}

	@Override
	protected View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// When restoring from saved state, no layout is built and null is returned, so none of the
		// listeners below are set.
		if (savedInstanceState == null)
		{
			RelativeLayout layout;
			
			this.inflater = inflater;
			
			layout = (RelativeLayout)inflater.inflate(R.layout.power_trainer_hand_menu_layout, container, false);
			
			this.layout = layout;
			
			// Refresh the list and the labels whenever the back stack changes.
			FragmentManager manager = getFragmentManager();
			// Fires on any back stack change, for example when a played hand is popped. Score,
			// hand count and button states are re-read here for that reason.
			manager.addOnBackStackChangedListener(backStackListener = new	FragmentManager.OnBackStackChangedListener()
			{
				@Override
				public void onBackStackChanged() 
				{
					handEntries = PackListDataSource.getCurrentHandEntries();
					handListView.setAdapter(new PowerTrainerHandSelectListAdaptor(InstaPokerActivity.instance, handEntries));
					
					// Any exception while updating labels or buttons is swallowed, and the
					// previous values stay on screen.
					try
					{
						((TextView)PowerTrainerHandMenuView.this.layout.findViewById(R.id.power_trainer_label_hand_picker_pack_current_score_number)).setText(pack.getCurrentScore().toString());
						((TextView)PowerTrainerHandMenuView.this.layout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_number)).setText(pack.getNumberOfGamesPlayed().toString());
						
						// If the pack is complete grey out the play button, no hand is left to play.
						if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() == PackListDataSource.getCurrentPackEntry().getNumberOfHands())
						{
							Button continueButton = ((Button)PowerTrainerHandMenuView.this.layout.findViewById(R.id.power_trainer_continue_button));
							greyButton(continueButton, false);
						}
						
						// Enable the restart button only once at least one game has been played.
						if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() > 0)
						{
							Button restartButton = ((Button)PowerTrainerHandMenuView.this.layout.findViewById(R.id.power_trainer_restart_button));
							greyButton(restartButton, true);
							
							Button continueButton = ((Button)PowerTrainerHandMenuView.this.layout.findViewById(R.id.power_trainer_continue_button));
							continueButton.setText("Continue");
						}
					}
					catch (Exception e)
					{
					}

				}
			});
			
			// Unboxes shuffled, so a null newShuffle throws here.
			if (shuffled == true)
			{
				PopUpViewMenus mPopUpViewMenus = new PopUpViewMenus("Session Shuffled", null, context.getString(R.string.power_train_popup_new_session));	
				mPopUpViewMenus.addOkButton();
				mPopUpViewMenus.show(getFragmentManager(), "bioPopup");
			}
			else
			{
				Button continueButton = ((Button)layout.findViewById(R.id.power_trainer_continue_button));
				continueButton.setText("Continue");
			}
			
			// Must be assigned before the back stack listener or onViewCreated touch the list.
			handListView = (ListView)layout.findViewById(R.id.power_trainer_hand_cell_layout);
			
			addTopBar(layout);
			
			// Now on the nav bar add the back button.
			navBar.setTextTitle("Power Trainer");
			addBackButton();
			
			// Grey out the restart button the first time we enter the view.
			greyButton((Button)this.layout.findViewById(R.id.power_trainer_restart_button), false);
			
			// An exception anywhere in this block is swallowed, which can leave later listeners
			// and labels unset. The continue button below is set up regardless.
			try
			{
				Button restartButton = (Button)layout.findViewById(R.id.power_trainer_restart_button);
				final RelativeLayout restartLayout = layout;
				
				restartButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(final View v) 
					{
						// Reset the pack.
						PackListDataSource dataSource = new PackListDataSource(context);
						dataSource.resetPack();
						
						greyButton((Button)PowerTrainerHandMenuView.this.layout.findViewById(R.id.power_trainer_restart_button), false);
						
						greyButton((Button)PowerTrainerHandMenuView.this.layout.findViewById(R.id.power_trainer_continue_button), true);
						Button continueButton = ((Button)PowerTrainerHandMenuView.this.layout.findViewById(R.id.power_trainer_continue_button));
						continueButton.setText("Start Session");
						
						((TextView)restartLayout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_total_number)).setText(SettingsDataSource.getPowerTrainerNumberPacks().toString());
						
						// Update the score and the number of games played.
						((TextView)restartLayout.findViewById(R.id.power_trainer_label_hand_picker_pack_current_score_number)).setText(pack.getCurrentScore().toString());
						((TextView)restartLayout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_number)).setText(pack.getNumberOfGamesPlayed().toString());

						// just reload all the handEntries that are in that table.
						handEntries = PackListDataSource.getCurrentHandEntries();
						handListView.setAdapter(new PowerTrainerHandSelectListAdaptor(InstaPokerActivity.instance, handEntries));
					}
				});
				
				// If the num of games played is zero then disable the restart.
				if (pack.getNumberOfGamesPlayed() == 0)
				{
					restartButton.setEnabled(false);
				}
				else
				{
					greyButton(restartButton, true);
					
				}
				
				Button shuffleButton = ((Button)layout.findViewById(R.id.power_trainer_shuffle_button));
				
				shuffleButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(final View v) 
					{
						FragmentManager manager = getFragmentManager();
						// Pops this menu first, then deletes the pack and reopens the power
						// trainer.
						manager.popBackStack();
						
						// Remove the pack from the device and go back to the power trainer.
						PackListDataSource dataSource = new PackListDataSource(context);
						// Deletes by web name. Packs built by PowerTrainerPackSelectView all take
						// the same power_trainer_web_name string.
						dataSource.removePackByWebName(pack.getWebName());
						
						activity.showPowerTrainer();
					}
				});
		
				((TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_total_number)).setText(SettingsDataSource.getPowerTrainerNumberPacks().toString());
				
				((TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_current_score_number)).setText(pack.getCurrentScore().toString());
				((TextView)layout.findViewById(R.id.power_trainer_label_hand_picker_pack_hand_count_number)).setText(pack.getNumberOfGamesPlayed().toString());
		
			}
			catch (Exception e)
			{
			}
			
			// setup the continue button.
			Button continueButton = ((Button)layout.findViewById(R.id.power_trainer_continue_button));
			if (shuffled == true) continueButton.setText("Start Session");
			continueButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(final View v) 
				{
					// Start playing from the next hand we have not yet played.
					if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() < handEntries.size())
					{
						PackListDataSource.setCurrentHandEntry(handEntries.get(PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed()));
						playHandCallback.playCurrentHand(HandEntry.HandMode.HAND_POWER_TRAIN_MODE);
					}
				}
			});
			
			return layout;
		}
		else
			return null;
	}

	@Override
	public void imageLoadedCallback(Bitmap imageBitmap, ImageView imageView) 
	{
		ImageBitmapSetter imageBitmapSetter = new ImageBitmapSetter(imageBitmap, imageView);
		// Bitmaps are posted through runOnUiThread because image views may only be changed on the
		// UI thread.
		activity.runOnUiThread(imageBitmapSetter);
	}
	
	final class ImageBitmapSetter implements Runnable
	{
		ImageView imageView;
		
		Bitmap bitmap;
		
		public ImageBitmapSetter(Bitmap imageBitmap, View imageView) 
		{
			this.imageView = (ImageView)imageView;
			this.bitmap = imageBitmap;
		}

		@Override
		@TargetApi(16)
		public void run()
		{
			// Now set the image with the image we have loaded.
			imageView.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public void addBackButton()
	{
		// Now on the nav bar add the back button.
		navBar.addBackButton(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Disabled to block repeated taps while the pops are pending. Nothing here enables
				// it again.
				navBar.setEnabled(false);
				
				FragmentManager manager = activity.getFragmentManager();
				
				// Pop every entry on the back stack.
				for (Integer i = 0; i < manager.getBackStackEntryCount(); i++)
				{
					manager.popBackStack();
				}
					
			}
		});
	}
	
	// Pass in true or false. True enables the button and makes it opaque, false disables it and greys it out.
	public void greyButton(Button button, Boolean greyFlag)
	{
		Utils.greyButton(button, greyFlag);
	}
}
