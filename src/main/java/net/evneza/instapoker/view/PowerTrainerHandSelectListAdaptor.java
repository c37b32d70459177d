/*
 * Turns each hand entry into a freshly inflated list row. Completed hands get the open cell
 * background and show their score against the maximum. Every other state gets the locked
 * background with the score area hidden. Each row also shows the entry's name when one is set, and
 * starts a pack-art load into its image view.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;

public class PowerTrainerHandSelectListAdaptor extends ArrayAdapter<HandMenuEntry>
{
	public static final String TAG = "IP-PowerTrainerPackSelectListAdaptor";
	
	/**
	 * The same list passed to the superclass; getView indexes it by position, so it must stay in
	 * step with the adapter's count.
	 */
	private final List<HandMenuEntry> handEntries;
	private final Context context;
	private final Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

	public PowerTrainerHandSelectListAdaptor(Context context, List<HandMenuEntry> values) 
	{
		super(context, R.layout.power_trainer_hand_row, values);
		this.handEntries = values;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated on every call and convertView is never reused, so no styling from
	    // an earlier row can carry over into this one.
	    View rowView = inflater.inflate(R.layout.power_trainer_hand_row, parent, false);
	    TextView textHandName = (TextView) rowView.findViewById(R.id.power_train_text_hand_row_hand_name);
	    
	    // Only HAND_COMPLETED reveals scores; for example a completed entry with score 40 and max
	    // score 50 shows 40 and 50 in the two labels.
	    if (handEntries.get(position).getState() == PackHand.HandState.HAND_COMPLETED)
	    {
	        rowView.setBackgroundResource(R.drawable.hand_cell);
	        
	        LinearLayout scoreLayout = ((LinearLayout)rowView.findViewById(R.id.power_train_hand_row_score_layout));
	        scoreLayout.setVisibility(View.VISIBLE);
	        
	        TextView maxScore = ((TextView)rowView.findViewById(R.id.power_train_text_hand_row_max_score));
	        maxScore.setText(handEntries.get(position).getScore().toString());
	        
	        TextView maxScorePossible = ((TextView)rowView.findViewById(R.id.power_train_text_hand_row_max_score_possible));
	        maxScorePossible.setText(handEntries.get(position).getMaxScore().toString());
	    } 
	    else if (handEntries.get(position).getState() == PackHand.HandState.HAND_NOT_PLAYED)
	    {
			rowView.setBackgroundResource(R.drawable.hand_cell_locked);
			
			LinearLayout scoreLayout = ((LinearLayout)rowView.findViewById(R.id.power_train_hand_row_score_layout));
	        scoreLayout.setVisibility(View.GONE);
	    }
	    else
	    {
	    	// Any state other than the two tested above, such as HAND_LOCKED, is drawn the same as
	    	// a hand not yet played.
	    	rowView.setBackgroundResource(R.drawable.hand_cell_locked);
	        
	    	LinearLayout scoreLayout = ((LinearLayout)rowView.findViewById(R.id.power_train_hand_row_score_layout));
	        scoreLayout.setVisibility(View.GONE);
	    }
	    
	    // If the hand has a name set, show it.
	    if (!handEntries.get(position).getName().equals(""))
	    {
	    	textHandName.setText(handEntries.get(position).getName());
	    }

	    // Tag the image view with its position.
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.power_train_image_hand_row_pack_art);
	    // After this the image view's id is the row index, for example 2 for the third row, in
	    // place of its layout id.
	    imageView.setId(position);
	    
	    // Fetch the pack art into the image view.
	    PackDataSource dataSource = new PackDataSource(context);
	    // Art is requested by the entry's image name, with the activity passed as the load
	    // callback; a new data source is created for every row built.
	    dataSource.getPackArt(handEntries.get(position).getImage(), imageView, InstaPokerActivity.instance);
	        
	    return rowView;
	  }
}
