/*
 * Builds one list row per pack, showing its art, name and author. The row gets the open cell
 * background and a check marker when the pack is in the shared selection list. Image loads that
 * report back through imageLoadedCallback are handed to the UI thread, where PackImageSetter puts
 * the bitmap into its view.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.ImageLoader;

public class PowerTrainerPackSelectListAdaptor extends ArrayAdapter<PackModel> implements ImageLoader.ImageLoadCallback
{
	public static final String TAG = "IP-PowerTrainerPackSelectListAdaptor";
	
	/**
	 * The same list given to the superclass; getView indexes it by position.
	 */
	private final List<PackModel> packs;
	private final Context context;
	/**
	 * The packs picked so far; their rows are built selected.
	 */
	List<PackModel> selectedPacks;

	public PowerTrainerPackSelectListAdaptor(Context context, List<PackModel> values) 
	{
		super(context, R.layout.power_trainer_row_layout, values);
		this.packs = values;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.power_trainer_row_layout, parent, false);
	    
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.power_train_image_pack_art);
	    
	    // Fetch the pack art into the image view.
	    PackDataSource dataSource = new PackDataSource(context);
	    dataSource.getPackArt(packs.get(position).getImage_name(), imageView, InstaPokerActivity.instance);
	    
	    TextView textPackName = (TextView) rowView.findViewById(R.id.power_train_text_pack_name);
	    textPackName.setText(packs.get(position).getName());
	    
	    TextView textPackAuthor = (TextView) rowView.findViewById(R.id.power_train_text_pack_author);
	    textPackAuthor.setText(packs.get(position).getAuthor());
	    
	    // selectedPacks stays null until the owner assigns it, and until then no row is marked.
	    // Membership goes through the list's contains, so it depends on PackModel equality.
	    // Unselected rows keep the layout's own background and marker.
	    if (selectedPacks != null && selectedPacks.contains(packs.get(position)))
	    {
	    	rowView.setBackgroundResource(R.drawable.hand_cell);
	    	((ImageView) rowView.findViewById(R.id.power_train_button_selected)).setImageResource(R.drawable.check);
	    }
	    
	    return rowView;
	}

	@Override
	public void imageLoadedCallback(Bitmap imageBitmap, ImageView imageView) 
	{
		PackImageSetter packImageSetter = new PackImageSetter(imageBitmap, imageView);
		// The load callback may run off the main thread, and views may only be changed on the UI
		// thread, so the bitmap update is posted there.
		InstaPokerActivity.instance.runOnUiThread(packImageSetter);
	}
  
	final class PackImageSetter implements Runnable
	{
		Bitmap bitmap;
		
		ImageView imageView;
		
		public PackImageSetter(Bitmap imageBitmap, ImageView imageView) 
		{
			this.bitmap = imageBitmap;
			this.imageView = imageView;	
		}

		@Override
		public void run()
		{
			imageView.setImageBitmap(bitmap);
		}
	}
}
