/*
 * ImageView that shows a pack as a rendered snapshot. It inflates pack_entry_cell_layout without
 * attaching it, fills in the pack art and either the score and progress or a new-pack overlay,
 * turns that view into a bitmap with Utils.getBitmapFromView and shows the bitmap as its own
 * drawable or background. initView, reached from the pack-taking constructors or initPackModel,
 * stores the pack and inflates innerView for setImage; setImageBitmap inflates its own copy
 * through the activity each time. setOverlay darkens the whole cell with a multiply color filter.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.Utils;

public class PackEntryCell extends ImageView {
    Context context;
    PackEntryCell cellView;
    View innerView;
    public PackModel pack;
    Activity activity;
    public Bitmap packArtImage;
    PackEntry.MenuType menuType;
    TextView scoreView = null;
    TextView gamesView = null;
    TextView handsView = null;
    Integer backgroundColor = Color.argb(0, 0, 0, 0);
    public ImageView packArtImageView;
    
    /**
     * The constructors without a pack leave pack and innerView null, so initPackModel must run
     * before setImageBitmap or setImage.
     */
    public PackEntryCell(Context context) {
        super(context);
    }

    public PackEntryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PackEntryCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PackEntryCell(Context context, AttributeSet attrs, int defStyle, PackModel pack, ViewGroup packListView) {
        super(context, attrs, defStyle);
        initView(context, pack, packListView);
    }

    public PackEntryCell(Context context, AttributeSet attrs, PackModel pack, ViewGroup packListView) {
        super(context, attrs);
        initView(context, pack, packListView);
    }

    /**
     * Only this constructor and initPackModel set activity, which setImageBitmap needs for its
     * inflater.
     */
    public PackEntryCell(Context context, PackModel pack, Activity activity, PackEntry.MenuType type, ViewGroup packListView) {
        super(context);
        this.activity = activity;
        this.menuType = type;
        initView(context, pack, packListView);		
    }
    
    public void initPackModel(Activity activity, PackModel pack, ViewGroup packListView) {
		this.activity = activity;
        initView(this.getContext(), pack, packListView);		
    }

    protected void initView(Context context, PackModel pack, ViewGroup packListView) {
        this.context = context;
        this.pack = pack;

        // The returned inflater is discarded; innerView is inflated through View.inflate with the
        // given context.
        if (activity != null) activity.getLayoutInflater();
        innerView = View.inflate(context, R.layout.pack_entry_cell_layout, null);
        packArtImageView = (ImageView) innerView.findViewById(R.id.pack_entry_cell_pack_art);
        scoreView = (TextView) innerView.findViewById(R.id.pack_menu_pack_score);
        scoreView.setText("0");
        
        cellView = this;
    }

    @Override
    public void setImageBitmap(Bitmap image) {
        packArtImage = image;
        // A fresh copy of the layout on every call, so nothing set on innerView or on earlier
        // copies appears in this snapshot.
        View view = activity.getLayoutInflater().inflate(R.layout.pack_entry_cell_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.pack_entry_cell_pack_art);

        imageView.setImageBitmap(image);
        
        // A paid pack counts as owned only when getPurchased returns exactly 1; free packs always
        // show their score.
        if (this.pack.getPackType() != PackModel.PackType.PACK_FREE &&
        	this.pack.getPurchased() != 1) {
        	// Pack not owned yet: hide the score and show the new pack overlay
        	View  scoreLayout = view.findViewById(R.id.pack_entry_score_layout);
        	scoreLayout.setVisibility(View.GONE);
        	
        	ImageView newoverlay = (ImageView)view.findViewById(R.id.pack_entry_cell_new_pack_overlay);
        	newoverlay.setVisibility(View.VISIBLE);
        } else {
        	CustomTextView score = (CustomTextView) view.findViewById(R.id.pack_menu_pack_score);	

        	score.setText(pack.getCurrentScore().toString());

        	// The hands-completed label shows getNumberOfGamesPlayed and the total label shows
        	// getNumberOfHands.
        	CustomTextView hands = (CustomTextView)view.findViewById(R.id.pack_menu_pack_hands_completed);
        	hands.setText(pack.getNumberOfGamesPlayed().toString());
            
        	hands = (CustomTextView)view.findViewById(R.id.pack_menu_pack_hands_total);
        	hands.setText(pack.getNumberOfHands().toString());
        }
        
        // The filled view is never attached to the screen, so only this bitmap is shown and later
        // changes to view have no effect.
        Bitmap viewBitmap = Utils.getBitmapFromView(view);

        BitmapDrawable aviewBitmap = new BitmapDrawable(getResources(), viewBitmap);
        this.setImageDrawable(aviewBitmap);
    }
	
	public void setOverlay (Float percentage){
        // For percentage 0 to 1 the gray channel runs from 255 down to 0, e.g. 0.5 gives 127.5,
        // cut to 127; 0 multiplies by white and leaves the image unchanged, 1 turns it black.
        final Float value =  255 - (255 * percentage);
        int gray = Color.rgb(value.intValue(),value.intValue(), value.intValue());
        setColorFilter(gray, PorterDuff.Mode.MULTIPLY);
	}
	
	public void setImage (Bitmap image){
      ImageView imageView = (ImageView) innerView.findViewById(R.id.pack_entry_cell_pack_art);
      imageView.setImageBitmap(image);
       // Puts the snapshot of innerView in the background, while setImageBitmap sets the
       // foreground drawable, so the two can be shown at once.
       cellView.setBackgroundDrawable(new BitmapDrawable(Utils.getBitmapFromView(innerView)));
	}
	
	
}
