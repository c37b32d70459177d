package net.evneza.instapoker.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;

/**
 * Lets the user toggle completed packs, then builds a new power trainer pack of randomly drawn
 * hands from that selection. The hosting activity must implement PowerTrainerPackSelectCallback.
 */
public class PowerTrainerPackSelectView extends BaseViewController
{
	ListView packListView;
	
	PowerTrainerPackSelectCallback callback;

	List<PackModel> completedPacks;
	
	List<PackModel> selectedPacks = new ArrayList<PackModel>();

	LayoutInflater inflater = null;

	RelativeLayout layout = null;
	
	DialogFragment loadingDialog = null;
	
	ImageView packImageView = null;

	public PowerTrainerPackSelectView()
	{
		
	}
	
	public PowerTrainerPackSelectView(Context context, Activity activity)
	{
		super(context, activity);
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		
		// The activity receives the pack select callback.
		callback = (PowerTrainerPackSelectCallback) activity;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
        // Re-apply the button sound settings using a freshly inflated hand menu layout.
        RelativeLayout handDialogView = (RelativeLayout)InstaPokerActivity.instance.getLayoutInflater().inflate(R.layout.hand_menu_layout, null);
        SettingsDataSource.setAllButtonsSounds(handDialogView);
        
	}

	@Override
	protected View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if (savedInstanceState == null)
		{
			RelativeLayout layout;
			
			layout = (RelativeLayout)inflater.inflate(R.layout.power_trainer_pack_list, container, false);
			packListView = (ListView) layout.findViewById(R.id.power_trainer_pack_cell_layout);
			packListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> listView, View packView, int position,
						long id) 
				{
					// Toggle the clicked pack in the selection and update its background and marker.
					if (selectedPacks.contains(completedPacks.get(position)))
					{
						packView.setBackgroundResource(R.drawable.hand_cell_locked);
						selectedPacks.remove(completedPacks.get(position));
						ImageView imageView = (ImageView)packView.findViewById(R.id.power_train_button_selected);
						imageView.setImageResource(R.drawable.x);	
					}
					else
					{
						packView.setBackgroundResource(R.drawable.hand_cell);
						selectedPacks.add(completedPacks.get(position));
						ImageView imageView = (ImageView)packView.findViewById(R.id.power_train_button_selected);
						imageView.setImageResource(R.drawable.check);
					}
				}
			});
			
			try
			{
				PackLoadTask packLoadTask = new PackLoadTask();
				// The catch only covers starting the task. Exceptions inside doInBackground are
				// not caught here.
				packLoadTask.execute();
			}
			catch (Exception e){}
			
			// Add the top NavigationBar.
			addTopBar(layout);
			
			// Now on the nav bar add the back button.
			navBar.setTextTitle("Select Packs");
			addBackButton();
			
			ImageButton continueButton = (ImageButton)layout.findViewById(R.id.power_trainer_continue_button);
			continueButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(final View v) 
				{
					// Generate the hands from the selected packs, or tell the user none are selected.
					if (selectedPacks.size() > 0)
					{
						HandGenerationTask handGenerationTask = new HandGenerationTask();
						handGenerationTask.execute();
					}
					else
					{
						PopUpViewMenus mPopUpViewMenus = new PopUpViewMenus("Alert", null, context.getString(R.string.label_power_train_no_packs_selected));	
						
						mPopUpViewMenus.addOkButton();
						mPopUpViewMenus.show(getFragmentManager(), "bioPopup");
					}				
				}
			});

			return layout;
		}
		else
			return null;
	}
	
	private final class PackLoadTask extends AsyncTask<Object, Object, Object>
	{
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			loadingDialog = new PackMenuLoadingDialog("Loading Packs Please Wait...");	
			loadingDialog.show(getFragmentManager(), "dialog");
		}

		@Override
		protected Object doInBackground(Object... arg0) 
		{
			// Load the completed packs.
			PackListDataSource dataSource = new PackListDataSource(context);
			// Assigned on the background thread and later read by the click listener on the UI
			// thread.
			completedPacks = dataSource.getCompletedPackEntries();
			
			// Create the adapter here and hook it up to the list view on the UI thread.
			return new PowerTrainerPackSelectListAdaptor(InstaPokerActivity.instance, completedPacks);
		}

		@Override
		protected void onPostExecute(Object packList) 
		{
			PowerTrainerPackSelectListAdaptor adaptor = (PowerTrainerPackSelectListAdaptor) packList;
			adaptor.selectedPacks = selectedPacks;
			
			// With no completed packs, no adapter is set and the list stays empty.
			if (adaptor.getCount() != 0)
			{	
				packListView.setAdapter(adaptor);
			}

			// Dismisses this class's loadingDialog field. HandGenerationTask keeps its own dialog
			// under the same name.
			loadingDialog.dismiss();
		}
	}
	
	private final class HandGenerationTask extends AsyncTask<Object, Object, Object>
	{
		List<HandMenuEntry> handEntries = new ArrayList<HandMenuEntry>();	
		ArrayList<PackHand> packHands = new ArrayList<PackHand>();
		
		PackMenuLoadingDialog loadingDialog;
		
		PackModel pack = new PackModel();

		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			loadingDialog = new PackMenuLoadingDialog("Generating your hand. Stand by...");	
			loadingDialog.show(getFragmentManager(), "loading");
		}

		@Override
		protected Object doInBackground(Object... arg0) 
		{
			// Create a new power trainer pack. The number of hands comes from the settings.
			pack.setNumberOfHands(SettingsDataSource.getPowerTrainerNumberPacks());
			pack.setWebName(InstaPokerActivity.instance.getString(R.string.power_trainer_web_name));
			pack.setPackType(PackModel.PackType.PACK_POWER_TRAINER);

			// Collect the hand entries of all selected packs.
			List<HandMenuEntry> allEntries = new ArrayList<HandMenuEntry>();
			
			for (PackModel currentPack : selectedPacks)
			{	
				PackHandDataSource packhandDataSource = new PackHandDataSource(context);
				List<HandMenuEntry> packHandEntries = packhandDataSource.getHandEntriesForPackId(currentPack.getId());
				allEntries.addAll(packHandEntries);
			}
			
			// Pick random hands until the pack is full or no entries are left.
			while (handEntries.size() < pack.getNumberOfHands() && allEntries.size() > 0)
			{
				// Pick a random hand and remove it from the available ones.
				HandMenuEntry selectedEntry = allEntries.get(new Random().nextInt(allEntries.size()));
				// Removing the pick draws without replacement, so a pooled entry is chosen at most
				// once.
				allEntries.remove(selectedEntry);
				
				PackHandDataSource dataSource = new PackHandDataSource(context);
				
				// Load the hand and store it as a new, uniquely identified hand of the new pack.
				PackHand currenPackHand = dataSource.getPackHandFromId(selectedEntry.getHandId());
				
				currenPackHand.setState(PackHand.HandState.HAND_LOCKED);
				currenPackHand.setPackID(pack.getId());
				// A fresh UUID gives the copy its own id instead of the source hand's id.
				currenPackHand.setId(UUID.randomUUID().toString());
				// Positions are 0-based in draw order, so the first hand drawn gets 0.
				currenPackHand.setPositionInPack(handEntries.size());
				
				dataSource = new PackHandDataSource(context);
				dataSource.insertOrReplace(currenPackHand);
				
				HandMenuEntry menuEntry = currenPackHand.toHandMenuEntry();
				handEntries.add(menuEntry);		
			}
			
			// Set the number of hands to the resulting size, which may be less than requested.
			pack.setNumberOfHands(handEntries.size());
			
			// Insert the pack
			PackDataSource dataSource = new PackDataSource(InstaPokerActivity.instance);
			dataSource.insertOrReplace(pack);
			
			// Make this the pack of play. 
			PackListDataSource.setCurrentPackEntry(pack);
			
			// Save off the new set of handEntries.
			PackListDataSource.setCurrentHandEntries(handEntries);
			
			return null;
		}

		@Override
		protected void onPostExecute(Object packList) 
		{
			try
			{
				// Exceptions from dismiss or the callback are swallowed, for example when the
				// fragment is no longer attached.
				loadingDialog.dismiss();
				
		        // Passing true makes the hand menu show the session shuffled popup.
		        callback.showPowerTrainerHandMenu(pack, handEntries, true);
			}
			catch (Exception e)
			{
			}
		}
	}	
	
	public interface PowerTrainerPackSelectCallback
	{
		public void showPowerTrainerHandMenu(PackModel pack, List<HandMenuEntry> handEntries, Boolean shuffle);
	}
}
