/*
 * Runs the pack-browsing screen, which serves three menu types: packs the player owns, packs for
 * sale, and bonus packs. The menu type picks the pack list and the current pack entry starts at
 * its first pack. A GenerateLayout task builds one PackEntryCell per pack on a worker thread and
 * hands each cell to the UI thread, which adds it to the GalleryView and starts loading its art.
 * Gallery scrolling, through onGalleryChange, updates the name and author labels and the current
 * pack entry. The two buttons and gallery taps then open the hand menu, the pack details or a
 * preview through callbacks that the activity supplies.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.PerfomanceDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.CustomTextView;
import net.evneza.instapoker.view.GalleryView;
import net.evneza.instapoker.view.GetMorePacksView;
import net.evneza.instapoker.view.PackEntryCell;
import net.evneza.instapoker.view.PackMenuLoadingDialog;

public class PackMenuViewController extends BaseViewController implements GalleryView.GalleryViewListener
{
	public static final String TAG = "IP-PackMenuViewController";
	public static DialogFragment dialog;
	/**
	 * Static, so the last selected index is shared by all instances and persists after this screen
	 * is closed; onGalleryChange compares against it to skip label updates when the index has not
	 * changed.
	 */
	static Integer currentIndex = 0;
	
	List<PackModel> packs = null;
	GalleryView galleryView;
	CustomTextView packNameText;
	CustomTextView packAuthorText;
	Button leftButton;
	Button rightButton;
	PlayPackCallback playPackCallback;
	HomeViewController.HomeScreenButtonCallback homeScreenCallback;
	HandMenuViewController.PlayHandCallback homeScreenCallback2;
	Boolean hasLoaded = false;
	Boolean isPaused = false;
	/**
	 * Counts every back-stack change seen by the listener registered in onViewCreated; the pack
	 * art is reloaded only on even counts above zero.
	 */
	Integer backStackChangeCount = 0;
	GenerateLayout layoutTask = null;
	Boolean isRestoring = false;
	private FragmentManager.OnBackStackChangedListener backStackListener = null;
	String menuTypeKey = "menuTypePackMenuView";
	PackMenuLoadingDialog loadingDialog;
	
	// Set when we are created
	PackEntry.MenuType menuType;
	/**
	 * Updated on every gallery change, including repeats of the same index, and read by
	 * GenerateLayout.onPostExecute to label the pack in view.
	 */
	int currentPosition;
	
	public PackMenuViewController(){}
	public PackMenuViewController(Context context, PackEntry.MenuType menuType, Activity activity, PackMenuLoadingDialog dialog)
	{
		super(context, activity);
		hasLoaded = false;
		this.loadingDialog = dialog;
		this.menuType = menuType;
		currentPosition = 0;
		
		// Store mode and any other type not named here fall through to the packs not yet
		// purchased.
		if(menuType == PackEntry.MenuType.BONUS_MODE)
		{
			packs = PackListDataSource.getBonusPacks();
		}
		else if(menuType == PackEntry.MenuType.MY_PACKS_MODE)
		{
			packs = PackListDataSource.getPurchasedPacks();
		}
		else
		{
			packs = PackListDataSource.getNonPurchasedPacks();
		}

		// An empty or null list leaves the current pack entry as it was.
		if(packs != null && packs.size() > 0)
		{
			PackListDataSource.setCurrentPackEntry(packs.get(0));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Save the menu type
	    savedInstanceState.putString(menuTypeKey, menuType.name());
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Stops adding cells to a gallery that is going away.
        if (layoutTask != null) layoutTask.cancel(false);
        try{
	        // A failure anywhere in this block, such as galleryView never having been set, also
	        // skips removing the back-stack listener.
	        for(Integer i=0; i<galleryView.getChildCount(); ++i)
	        {
	        	View v = galleryView.getChildAt(i);
	        	if(v instanceof PackEntryCell)
	        	{
	        		ImageView imageView = ((PackEntryCell)v).packArtImageView;
	        		ImageLoader.getInstance().cancelDisplayTask(imageView);
	        	}
	        }
	        galleryView.removeAllViews();
	        
	        if(backStackListener != null)
	        {
	        	getFragmentManager().removeOnBackStackChangedListener(backStackListener);
	        	backStackListener =null;
	        }
        }
        catch(Exception e){ }
	}
	
	@Override
	public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
	{
		// On restore only the menu type and pack list are reloaded; no layout is inflated, so this
		// path returns null.
		if(savedInstanceState != null)
		{
			menuType = PackEntry.MenuType.valueOf(savedInstanceState.getString(menuTypeKey));

			if(menuType == PackEntry.MenuType.BONUS_MODE)
			{
				packs = PackListDataSource.getBonusPacks();
			}
			else if(menuType == PackEntry.MenuType.MY_PACKS_MODE)
			{
				packs = PackListDataSource.getPurchasedPacks();
			}
			else
			{
				packs = PackListDataSource.getNonPurchasedPacks();
			}

			if(packs != null && packs.size() > 0)
			{
				PackListDataSource.setCurrentPackEntry(packs.get(0));
			}
		}
		
		RelativeLayout layout = null;
		if(savedInstanceState == null)
		{
			layout = (RelativeLayout) inflater.inflate(R.layout.pack_menu_layout, container, false);

			if(layout != null)
			{
				galleryView =  (GalleryView) layout.findViewById(R.id.pack_menu_gallery);
		        galleryView.setGalleryViewListener(this);
		        
	
				// With no packs no task runs, so the gallery stays empty and the loading dialog is
				// dismissed further down.
				if(packs.size()>0)
				{
	                layoutTask = new GenerateLayout(layout);
		            layoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
		        
		        packNameText = (CustomTextView) layout.findViewById(R.id.pack_details_name);
		        packNameText.resizeText();
		        packAuthorText = (CustomTextView) layout.findViewById(R.id.pack_details_author);
		        packAuthorText.resizeText();
		        leftButton = (Button) layout.findViewById(R.id.pack_menu_left_button);
		        rightButton = (Button) layout.findViewById(R.id.pack_menu_right_button);
		        
				addTopBar(layout);
				navBar.setLogoTitle();
				addBackButton(); 
				
				// My-packs mode maps Play to the play flow and Practice to the hand menu in
				// practice mode.
				if(menuType == PackEntry.MenuType.MY_PACKS_MODE)
				{
					navBar.setLogoImageResource(R.drawable.play_now_title);
					
					leftButton.setText("Play");
					leftButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							playPack();
						}
					});
					
					rightButton.setText("Practice");
					rightButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							playPackCallback.showHandMenu(HandEntry.HandMode.HAND_PRACTICE_MODE);
						}
					});
				}
				else if(menuType == PackEntry.MenuType.STORE_MODE ||menuType == PackEntry.MenuType.BONUS_MODE)
				{
					navBar.setLogoImageResource(menuType == PackEntry.MenuType.STORE_MODE ?
													R.drawable.get_packs_title : R.drawable.redeem_coins_title);
					
					leftButton.setText("Details");
					leftButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showDetails();
						}
					});
					
					rightButton.setText("Preview");
					rightButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Preview starts from the first hand of the selected pack, set as the
							// current hand entry before the hand screen is opened.
							PackListDataSource.setCurrentHandEntry(
									new PackHandDataSource(context).getFirstHandEntryForPackId(PackListDataSource.getCurrentPackEntry().getId()));
							homeScreenCallback2.playCurrentHand(HandEntry.HandMode.HAND_PREVIEW_MODE);
						}
					});
				}
				
				if(packs.size() == 0)
				{
					try{
					loadingDialog.dismiss();
					packNameText.setText("No more packs available.");
					leftButton.setEnabled(false);
					rightButton.setEnabled(false);
					Utils.greyButton(leftButton, false);
					Utils.greyButton(rightButton, false);
					}catch(Exception e){}
				}
	        }
		}
		return layout;
	}
	
	@Override
	public void onGalleryChange(float galleryOffset, int index) {
		
		currentPosition = index;
		
		// Labels and the current pack entry change only when the index changes, but the fade below
		// runs on every call.
		if(currentIndex != index)
		{
			currentIndex = index;
			
			try{
				
				
					// The trailing GetMorePacksView has no pack behind it, so labels and buttons
					// are hidden there instead of reading packs at that index.
					if(!(galleryView.getChildAt(index) instanceof GetMorePacksView))
					{
						packNameText.setVisibility(View.VISIBLE);
						packAuthorText.setVisibility(View.VISIBLE);
						
						// Bundles hide the right button, so no Preview or Practice is offered for
						// them.
						if(packs.get(index).getPackType() == PackModel.PackType.PACK_BUNDLE)
							rightButton.setVisibility(View.GONE);
						else
							rightButton.setVisibility(View.VISIBLE);
						
						leftButton.setVisibility(View.VISIBLE);
						packAuthorText.setText(packs.get(index).getAuthor());
						packAuthorText.resizeText();
						packNameText.setText(packs.get(index).getName());
						packNameText.resizeText();
						
						packNameText.getMaxTextSize();
						
						PackListDataSource.setCurrentPackEntry(packs.get(index));
					}
					else
					{
						packAuthorText.setVisibility(View.INVISIBLE);
						packNameText.setVisibility(View.INVISIBLE);
						leftButton.setVisibility(View.INVISIBLE);
						rightButton.setVisibility(View.INVISIBLE);
					}

			}
			catch(Exception e){}
		}
		
		// The fade reaches zero halfway between cells: offset 0 gives alpha 255, 0.25 gives 127
		// and 0.5 or more gives 0.
		int alpha = (int)(Math.max(0, 1.0f-(galleryOffset*2)) * 255);

		packNameText.setTextColor(Color.argb(alpha, 255, 255, 255));
		
		
		// The author label keeps its resource color and only takes the computed alpha.
		int originalTextColor = context.getResources().getColor(R.color.pack_menu_author_text);
		packAuthorText.setTextColor(Color.argb(alpha, Color.red(originalTextColor), Color.green(originalTextColor), Color.blue(originalTextColor)));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		backStackListener = new FragmentManager.OnBackStackChangedListener() {
	        @Override
	        public void onBackStackChanged() {
	        	if(getFragmentManager() != null && getFragmentManager().getBackStackEntryCount()>0)
	        	{
	                String last = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount()-1).getName();
	                // The counter is checked before it is incremented, so the first change is
	                // skipped, and the art is reloaded on the third, fifth and later odd-numbered
	                // changes when this screen is on top.
	                if (last.equals(PackMenuViewController.class.getSimpleName()) && backStackChangeCount % 2 == 0 && backStackChangeCount > 0) {
	                    try{
	                    	PackEntryCell v = (PackEntryCell) galleryView.getChildAt(currentIndex);
	                    	v.setImageBitmap(v.packArtImage);
	                    }
	                    catch(Exception e){ }
	                }
	        	}

	            backStackChangeCount++;
	        }
	    };
	    getFragmentManager().addOnBackStackChangedListener(backStackListener);
	}
	
	@Override
	public void onActivate(int index) 
	{
		// Tapping the trailing GetMorePacksView leaves this menu and asks the home screen to open
		// the pack store, passing false.
		if(galleryView.getChildAt(index).getClass().equals(GetMorePacksView.class))
		{
			getFragmentManager().popBackStack();
			homeScreenCallback.getHandPacksSelected(false);
		}
		else 
		{
			if(menuType == PackEntry.MenuType.MY_PACKS_MODE)
			{
				playPack();
			}
			else if(menuType == PackEntry.MenuType.STORE_MODE || menuType == PackEntry.MenuType.BONUS_MODE)
			{
				showDetails();
			}
		}
	}
	
	final void playPack()
	{
		// Timing starts only when the activity's TIMING flag is on and is recorded by
		// PerfomanceDataSource.
		if(InstaPokerActivity.TIMING)
			PerfomanceDataSource.startTimingGameEntry();
		
		playPackCallback.showHandMenu(HandEntry.HandMode.HAND_PLAY_MODE);
	}
	
	final void showDetails()
	{
		playPackCallback.showPackDetails();
	}
	
	public interface PlayPackCallback
	{
		void showPackDetails();
		void showHandMenu(HandEntry.HandMode handMode);
	}
	
	@Override
    public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
        // This makes sure that the container activity has implemented the callback interface. If not
        // it throws an exception
		try 
		{
			// The activity must implement all three callbacks; a failing cast on any of them is
			// rethrown as a ClassCastException.
			playPackCallback = (PlayPackCallback) activity;
			homeScreenCallback2 = (HandMenuViewController.PlayHandCallback) activity;
			homeScreenCallback = (HomeViewController.HomeScreenButtonCallback)activity;
		} 
		catch (ClassCastException e) 
		{
			throw new ClassCastException(activity.toString()
					+ " must implement PlayPackCallback");
		}
    }
	
	@Override
	public void addBackButton() 
	{
		navBar.addBackButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the bar stops a second tap from queuing more pops.
				navBar.setEnabled(false);
				
				try{
					if(layoutTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						layoutTask.cancel(true);
					}
				}catch(Exception ex){}
				
				FragmentManager m = activity.getFragmentManager();
				// popBackStack only queues the pop, so the entry count stays the same inside this
				// loop and one pop is queued per entry.
				for(Integer i=0; i < m.getBackStackEntryCount(); ++i)
				{
					m.popBackStack();        		
				}
			}
		});
	}
	
	public class GenerateLayout extends AsyncTask<RelativeLayout, PackEntryCell, Void>
	{
		RelativeLayout layout = null;
		
		public GenerateLayout(RelativeLayout layout)
		{
			this.layout = layout;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs only if the task was not cancelled; in my-packs mode the GetMorePacksView is
			// appended after the last pack cell.
			if(menuType == PackEntry.MenuType.MY_PACKS_MODE)
			{
				galleryView.addView(new GetMorePacksView(context));
			}
			else if(menuType == PackEntry.MenuType.STORE_MODE)
			{
				// Covers the first selection, which onGalleryChange skips because the static
				// currentIndex may already equal it.
				if(packs.get(currentPosition).getPackType() == PackModel.PackType.PACK_BUNDLE)
					rightButton.setVisibility(View.GONE);
			}
			
			try{
				TextView label = (TextView) layout.findViewById(R.id.pack_details_name);
	   			label.setText(packs.get(currentPosition).getName());
	   			label = (TextView) layout.findViewById(R.id.pack_details_author);
	   			label.setText(packs.get(currentPosition).getAuthor());
			}catch(Exception e){
			}
		}
		
		@Override
		protected void onProgressUpdate(PackEntryCell... values) 
		{
			// Runs on the UI thread for each cell published by doInBackground, so cells are added
			// in pack order.
			galleryView.addView(values[0]);
			SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View v){}
				@Override
				public void onLoadingComplete(String i, View v, Bitmap b){}
			};
			// Art is loaded asynchronously into the cell; onDestroy cancels these loads through
			// each cell's packArtImageView.
			ImageLoader.getInstance().displayImage(new ApiController(InstaPokerActivity.instance).buildImageUrl(values[0].pack.getImage_name()), values[0], listener);
			
			// The loading dialog closes as soon as the first cell appears.
			try{
				if(loadingDialog.isVisible())
			 		loadingDialog.dismiss();
			}catch(Exception e) { }
		}

		@Override
		protected Void doInBackground(RelativeLayout... params) {
			
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			
			// Without a current pack entry no cells are built and only onPostExecute runs.
			if(PackListDataSource.getCurrentPackEntry() != null)
			{
				Integer position = 0;
				for(PackModel pack : packs)
				{
					if(!isCancelled())
					{
						try
						{
							PackEntryCell view = new PackEntryCell(context, pack, activity, menuType, galleryView);
							// The first cell is left clear, the second gets a 0.5 overlay and
							// every later cell a full 1.0 overlay; position advances only when a
							// cell is built.
							if(position == 1)
								view.setOverlay(0.5f);
							else if(position > 1)
								view.setOverlay(1.0f);
							// Cells are made here off the UI thread but added to the gallery only
							// in onProgressUpdate.
							publishProgress(view);
							
							position++;
						}
						catch(Exception ex)
						{
						}
					}

				}
			}
			
			return null;
		}
	}
}
