/*
 * Builds one list row per HandMenuEntry from the hand_cell_xml layout. An unlocked hand shows its
 * two player cards and its current and best scores; a locked hand gets a locked background, the
 * locked image and two card backs, with no scores. getView reads every value from the list given
 * to the constructor, which is also the list held by the ArrayAdapter base. Card images are found
 * by name through getCardResourceId.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;

public class HandViewRowAdaptor extends ArrayAdapter<HandMenuEntry> {
	
	private final HandEntry.HandMode handMode;
	private final Context context;
	/**
	 * Same list passed to the base adapter, so a position from getView indexes the same entry that
	 * getCount and getItem see.
	 */
	private final List<HandMenuEntry> menuEntries;
	
	/**
	 * handMode only decides whether the practice section stays visible in unlocked rows.
	 */
	public HandViewRowAdaptor(Context context, List<HandMenuEntry> values, HandEntry.HandMode handMode) {
		super(context, R.layout.hand_cell_xml, values);
		this.handMode = handMode;
		this.context = context;
		this.menuEntries = values;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is never reused, so no state from an
		// earlier row can leak into this one.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.hand_cell_xml, parent, false);
			
    	TextView textView = (TextView) rowView.findViewById(R.id.hand_cell_hand_title);
    	ImageView imageLeftCard = (ImageView) rowView.findViewById(R.id.hand_cell_left_card);
    	ImageView imageRightCard = (ImageView) rowView.findViewById(R.id.hand_cell_right_card);
    	
    	textView.setText(menuEntries.get(position).getName());
    	// Every state other than HAND_LOCKED is drawn as playable; getPlayerCards must then hold
    	// at least two entries, index 0 for the left card and index 1 for the right.
    	if (menuEntries.get(position).getState() != PackHand.HandState.HAND_LOCKED) {
    		String[] playerCards = menuEntries.get(position).getPlayerCards();
    		imageLeftCard.setImageResource(getCardResourceId(playerCards[0]));
    		imageRightCard.setImageResource(getCardResourceId(playerCards[1]));
    		
    		LinearLayout practice = (LinearLayout) rowView.findViewById(R.id.hand_cell_practice);
    		// INVISIBLE rather than GONE, so the practice section still takes its space and the
    		// row layout does not shift between modes.
    		if (handMode != HandEntry.HandMode.HAND_PRACTICE_MODE) {
    			practice.setVisibility(View.INVISIBLE);
    		}
    		
    		TextView score = (TextView) rowView.findViewById(R.id.label_hand_picker_current_score_number);
    		score.setText(menuEntries.get(position).getScore().toString());
    		score = (TextView) rowView.findViewById(R.id.label_hand_picker_best_score_number);
    		score.setText(menuEntries.get(position).getBestScore().toString());
    		// Both the current and the best score are shown out of the same total, getMaxScore.
    		score = (TextView) rowView.findViewById(R.id.label_hand_picker_current_score_total_possible);
    		score.setText(menuEntries.get(position).getMaxScore().toString());
    		score = (TextView) rowView.findViewById(R.id.label_hand_picker_best_score_total_possible);
    		score.setText(menuEntries.get(position).getMaxScore().toString());
    	} else {
    		LinearLayout score = (LinearLayout) rowView.findViewById(R.id.hand_cell_score_layout);
    		score.setVisibility(View.GONE);
    		
    		// locked hand background
    		rowView.setBackgroundResource(R.drawable.hand_cell_locked);
    		// locked overlay
    		ImageView lockedView = (ImageView) rowView.findViewById(R.id.hand_cell_locked_practice_image);
    		lockedView.setImageResource(R.drawable.locked);

    		TextView lockedText = (TextView) rowView.findViewById(R.id.hand_cell_locked_practice_text);
    		lockedText.setVisibility(View.GONE);
    		
    		imageLeftCard.setImageResource(R.drawable.card_back);
    		imageRightCard.setImageResource(R.drawable.card_back);    		
    	} 		
    	
        return rowView;
    }
    
    /**
     * For a card string s, looks up the drawable named card_s in this app's package; getIdentifier
     * returns 0 when no such drawable exists, and that case is passed on as -1.
     */
    private int getCardResourceId(String card) {
    	String resourceName = "card_" + card;
    	// Resources come from the static InstaPokerActivity.instance, so it must be set before any
    	// row is drawn.
    	int resourceId = InstaPokerActivity.instance.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    	if (resourceId == 0) {
	    	return -1;
    	} else {
    		return resourceId;
    	}
    }
    
}
