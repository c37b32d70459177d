/*
 * Builds the settings screen and binds each control straight to SettingsDataSource, so every
 * change is saved the moment it is made rather than on leaving the screen. createLayout inflates
 * the layout, loads the stored name, sound, animation and pack-count values into the controls,
 * then attaches listeners that write back. The three pack-count toggles behave as a single choice:
 * each click stores its count and redraws all three. The shared top bar, back button, settings
 * caption and bottom bar from the base controller are then added around the layout.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.utils.Utils;

public class SettingsViewController extends BaseViewController {

	/**
	 * Set in createLayout; the text watcher checks it for null before reading it.
	 */
	private EditText nameField=null;
	private boolean fastAnimation=false;
	private boolean sounds=true;
	
	/**
	 * Kept in a field because the sounds listener re-applies button sounds to it later.
	 */
	RelativeLayout layout = null;
	
	public SettingsViewController(Context theContext, Activity theActivity)
	{
		super(theContext, theActivity);
	}

	public SettingsViewController() {
	}

	@Override
	protected RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.home_settings_layout, container, false);
		
		nameField = (EditText)layout.findViewById(R.id.setting_name_field);
		// The hint shows the stored name, so an empty field still displays it.
		nameField.setHint(SettingsDataSource.getName());
		nameField.setHintTextColor(context.getResources().getColor(R.color.white));
		nameField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Every keystroke saves the whole field text, including an empty string while the user
            // clears it; the hint then mirrors the stored value.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (nameField != null)
                {
                    SettingsDataSource.setName(nameField.getText().toString());
                    nameField.setHint(SettingsDataSource.getName());
                }
            }
         });
		nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	// A name left blank or only spaces on Done falls back to the default, e.g. "
		        	// " becomes "Poker Player"; setText also fires the watcher, which stores the
		        	// same text again.
		        	if (SettingsDataSource.getName().toString().trim().equals(""))
		        	{
		        		SettingsDataSource.setName("Poker Player");
		        		nameField.setText("Poker Player");
		        	}
		            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
		            imm.toggleSoftInput(0, 0);
		            // Only Done is consumed; other actions return false and keep their default
		            // handling.
		            handled = true;
		        }
		        return handled;
		    }
		});
 
		final ToggleButton fiveButton = (ToggleButton)layout.findViewById(R.id.trainer_five_button);
		final ToggleButton tenButton = (ToggleButton)layout.findViewById(R.id.trainer_ten_button);
		final ToggleButton twentyButton = (ToggleButton)layout.findViewById(R.id.trainer_twnty_button);
		
		// Loads the font from the app's assets each time the layout is built; it is applied only
		// to the restore button.
		Typeface poker_template = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaSans-Demi.ttf");
		Button restore = (Button)layout.findViewById(R.id.setting_restore);
		restore.setTypeface(poker_template);
		
		fastAnimation = SettingsDataSource.getFastAnimation();
		sounds = SettingsDataSource.getSounds();
		Switch soundsSwitch = (Switch)layout.findViewById(R.id.sounds_switch);
		soundsSwitch.setChecked(sounds);
		Switch animationsSwitch = (Switch)layout.findViewById(R.id.animations_switch);
		animationsSwitch.setChecked(fastAnimation);
		
		// Any stored count other than 5 or 10 selects the twenty button, e.g. 20 or 15.
		if (SettingsDataSource.getPowerTrainerNumberPacks() ==5)
		{
			fiveButton.setChecked(true);
			fiveButton.setTextColor(context.getResources().getColor(R.color.white));
		}
		else if (SettingsDataSource.getPowerTrainerNumberPacks() == 10)
		{
			tenButton.setChecked(true);
			tenButton.setTextColor(context.getResources().getColor(R.color.white));
		}
		else
		{
			twentyButton.setChecked(true);
			twentyButton.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		if (soundsSwitch != null){
            soundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	  SettingsDataSource.setSounds(isChecked);
            	  // Re-applies the sound setting to the buttons of both the settings layout and
            	  // the navigation bar so they match the new switch state.
            	  SettingsDataSource.setAllButtonsSounds(layout);
            	  SettingsDataSource.setAllButtonsSounds(navBar);
            	  
              }
            });
        }
		if (animationsSwitch != null){
			animationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SettingsDataSource.setFastAnimations(isChecked);
				}
			});
		}
		// The three toggles act as one radio group: the chosen one stores its count, stays checked
		// with white text and is made unclickable so a second tap cannot untoggle it; the others
		// become clickable, unchecked and black.
		fiveButton.setOnClickListener(new View.OnClickListener() { 
	           public void onClick(View v) {
	        	   SettingsDataSource.setPowerTrainerNumberPacks(5);
	        	   fiveButton.setClickable(!true);
	        	   fiveButton.setChecked(true);
	        	   fiveButton.setTextColor(context.getResources().getColor(R.color.white));
	      
	        	   tenButton.setClickable(!false);
	        	   tenButton.setChecked(false);
	        	   tenButton.setTextColor(context.getResources().getColor(R.color.black));
	        	   
	        	   twentyButton.setClickable(!false);
	        	   twentyButton.setChecked(false);
	        	   twentyButton.setTextColor(context.getResources().getColor(R.color.black));
	        	   
	           } 
	    }); 
		// Same pattern with 10 as the chosen count.
		tenButton.setOnClickListener(new View.OnClickListener() { 
	           public void onClick(View v) {
	        	   SettingsDataSource.setPowerTrainerNumberPacks(10);
	        	   fiveButton.setClickable(!false);
	        	   fiveButton.setChecked(false);
	        	   fiveButton.setTextColor(context.getResources().getColor(R.color.black));
	      
	        	   tenButton.setClickable(!true);
	        	   tenButton.setChecked(true);
	        	   tenButton.setTextColor(context.getResources().getColor(R.color.white));
	        	   
	        	   twentyButton.setClickable(!false);	        	   
	        	   twentyButton.setChecked(false);
	        	   twentyButton.setTextColor(context.getResources().getColor(R.color.black));
	           } 
	    });
		// Same pattern with 20 as the chosen count.
		twentyButton.setOnClickListener(new View.OnClickListener() { 
	           public void onClick(View v) {
	        	   SettingsDataSource.setPowerTrainerNumberPacks(20);
	        	   fiveButton.setClickable(!false);
	        	   fiveButton.setChecked(false);
	        	   fiveButton.setTextColor(context.getResources().getColor(R.color.black));
	      
	        	   tenButton.setClickable(!false);
	        	   tenButton.setChecked(false);
	        	   tenButton.setTextColor(context.getResources().getColor(R.color.black));
	        	   
	        	   twentyButton.setClickable(!true);	        	   
	        	   twentyButton.setChecked(true);
	        	   twentyButton.setTextColor(context.getResources().getColor(R.color.white));
	           } 
	    });
		
		// A background reload of purchased packs starts only when a connection is found; any
		// exception thrown here is caught and ignored, so that case shows no message.
		restore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The activity's static instance serves as the context for the data source and
            	// both toasts.
            	final InstaPokerActivity instance = InstaPokerActivity.instance;
            	 try
                 {
            		if (Utils.CheckInternet())
            		{
	                	PackListDataSource dataSource = new PackListDataSource(instance);
	                	dataSource.reloadPurchasedPacksAsync();
	    		        Toast.makeText(instance, "Packs will now be refreshed in the background...", Toast.LENGTH_LONG).show();
            		}
            		else
            		{
	    		        Toast.makeText(instance, "Could not connect to the internet...", Toast.LENGTH_LONG).show();	
            		}
                 }
                 catch (Exception e)
                 {
                 }
            } 
	    });

		addTopBar(layout);
		addBackButton();
		navBar.setLogoImageResource(R.drawable.settings_caption);
		addBottomBar(layout);

		return layout;
	}
	     
}
