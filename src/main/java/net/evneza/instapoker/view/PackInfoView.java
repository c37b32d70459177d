/*
 * Detail screen for the pack that PackListDataSource reports as current: a top bar with the logo
 * title and a back button, then the pack's name, author, description and maximum bonus.
 * PackDataSource is asked to put the pack art into the image view. The pack is read when the
 * controller is built and read again when the view is rebuilt from saved state.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.model.PackModel;

public class PackInfoView extends BaseViewController {

	// Provides pack name, author name, image, and description for pack.
	PackModel currentPack;
	
	/**
	 * Leaves currentPack null; createLayout fills it only when savedInstanceState is non-null.
	 */
	public PackInfoView() {
	}
	
	public PackInfoView(Context context, Activity activity) {
		super(context, activity);
		this.currentPack = PackListDataSource.getCurrentPackEntry();
	}
		
	@Override
	protected View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reload the current pack when the view is recreated
		if (savedInstanceState != null) {
			currentPack = PackListDataSource.getCurrentPackEntry();
		}

		View layout = inflater.inflate(R.layout.pack_info_layout, container, false);
		// The root of pack_info_layout must be a RelativeLayout for this cast.
		addTopBar((RelativeLayout) layout);
		navBar.setLogoTitle();
		addBackButton();
		
		TextView packName = (TextView) layout.findViewById(R.id.pack_store_text_pack_title);
		TextView authorName = (TextView) layout.findViewById(R.id.details_author_name_text);
		TextView packDescription = (TextView) layout.findViewById(R.id.pack_store_text_pack_details);
		ImageView packImage = (ImageView) layout.findViewById(R.id.details_pack_image);
		(new PackDataSource(context)).getPackArt(currentPack.getImage_name(), packImage, activity);
		TextView packMaxEarn = (TextView) layout.findViewById(R.id.details_label_coin_max_earn);
		
		packName.setText(currentPack.getName());
		authorName.setText(currentPack.getAuthor());
		packDescription.setText(currentPack.getDescription());
		// getBonus must return a non-null value, since toString is called on it.
		packMaxEarn.setText(currentPack.getBonus().toString());

		return layout;
	}

}
