/*
 * Placeholder adapter that shows the hand_cell_loading layout at every position, ignoring the item
 * and convertView. It starts with no items, so rows appear only after items are added through the
 * ArrayAdapter methods.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandMenuEntry;

public class HandViewRowLoadingAdaptor extends ArrayAdapter<HandMenuEntry> {
    
	private final Context context;
	
	public HandViewRowLoadingAdaptor(Context context) {
		super(context, R.layout.hand_cell_xml);
		this.context = context;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.hand_cell_loading, parent, false);
			
        return rowView;
    }
	
}
