/*
 * Shows a popup fragment announcing the power trainer with two exits: OK dismisses it and records
 * in settings that it was shown, while Try dismisses it at once and hands control to the main
 * activity's power trainer selection.
 */
package net.evneza.instapoker.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class PowerTrainerUnlockedView extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.power_trainer_unlocked, container, false);
        
        ImageButton ok_button = (ImageButton)view.findViewById(R.id.power_train_unlocked_ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            	// popBackStack is only queued, so the flag below is stored before the popup
            	// actually goes away.
            	PowerTrainerUnlockedView.this.getFragmentManager().popBackStack();
            	SettingsDataSource.setPowerTrainerUnlockedShown(true);
            }
        });
        ImageButton try_button = (ImageButton)view.findViewById(R.id.power_train_unlocked_try_button);
        try_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            	// Pops synchronously so this fragment is gone before the activity switches to the
            	// trainer; only the OK path records the shown flag.
            	PowerTrainerUnlockedView.this.getFragmentManager().popBackStackImmediate();
            	InstaPokerActivity.instance.powerTrainerSelected();
            }
        });
        
        return view;
	}
}
