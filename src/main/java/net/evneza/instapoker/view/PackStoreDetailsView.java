/*
 * Shows the details of the pack currently selected in PackListDataSource and lets the user preview
 * its first hand or buy it. In store mode the buy button stays disabled until a SetPriceThread
 * polls the in-app purchase service for the price; in bonus mode the price is paid in ProCoins
 * after a balance check and a confirmation. Either purchase path shows a PackMenuLoadingDialog and
 * passes this fragment to PackListDataSource as both completion and failure callback. Those
 * callbacks dismiss the dialog and then open the purchased pack's hand menu, retry, or show an
 * error popup. Navigation to hand play goes through callback interfaces bound to the host activity
 * in onAttach.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.ScoreDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.controller.HandMenuViewController;
import net.evneza.instapoker.controller.PackMenuViewController;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.InAppPurchaseService;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;

public class PackStoreDetailsView extends BaseViewController implements PackListDataSource.PackPurchaseCompleteCallback, PackListDataSource.PackPurchaseFailedCallback {

    /**
     * Progress dialog shown by each purchase path; the purchase callbacks dismiss whichever
     * instance was shown last.
     */
    DialogFragment loadingDialog;

    protected static final String TAG = "IP-PackStoreDetails";
    PackMenuViewController.PlayPackCallback playPackCallback;

    public PackStoreDetailsView() {

    }

    public PackStoreDetailsView(Context context, Activity activity, PackEntry.MenuType menuType) {
        super(context, activity);
        this.menuType = menuType;
        // The pack is not passed in but read from the shared current-pack entry, so the caller
        // must set that entry before creating this view.
        pack = PackListDataSource.getCurrentPackEntry();
    }

    HandMenuViewController.PlayHandCallback playHandCallback;
    Button purchaseButton;
    Button previewButton;
    ImageButton bioButton;
    View rootView = null;
    PopUpViewMenus popUpMenus = null;
    PackModel pack;
    PackEntry.MenuType menuType;

    /**
     * Bundle key for the menu type; it is saved as its enum name and restored with valueOf.
     */
    String menuTypeKey = "menuType";

    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString(menuTypeKey, menuType.name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation only the menu type comes from the bundle; the pack is re-read from the
        // shared current entry, which therefore must still be set.
        if(savedInstanceState != null) {
            this.pack = PackListDataSource.getCurrentPackEntry();
            this.menuType = PackEntry.MenuType.valueOf(savedInstanceState.getString(menuTypeKey));
        }

        View createdLayout = inflater.inflate(R.layout.pack_store_details_layout, container, false);
        rootView = createdLayout;
        addTopBar((RelativeLayout)rootView);
        navBar.setLogoTitle();
        addBackButton();

        TextView title = (TextView)createdLayout.findViewById(R.id.pack_store_text_pack_title);
        TextView authorName = (TextView)createdLayout.findViewById(R.id.details_author_name_text);
        TextView packDescription = (TextView)createdLayout.findViewById(R.id.pack_store_text_pack_details);
        packImage = (ImageView)createdLayout.findViewById(R.id.details_pack_image);
        List<String> packCodeList = new ArrayList<String>();
        packCodeList.add(pack.getWebName());
        (new PackDataSource(context)).getPackArt(pack.getImage_name(), packImage, activity);
        TextView coinAmount = (TextView)createdLayout.findViewById(R.id.details_label_coin_max_earn);

        title.setText(pack.getName());
        authorName.setText(pack.getAuthor());
        packDescription.setText(pack.getDescription());
        coinAmount.setText(pack.getBonus().toString());

        LinearLayout up_to_text = (LinearLayout)rootView.findViewById(R.id.earn_up_to_layout);

        bioButton = (ImageButton)rootView.findViewById(R.id.pack_store_details_button_bio_button);
        // An empty bio hides the bio button instead of offering an empty popup.
        if(pack.getBio().isEmpty()){
            bioButton.setVisibility(View.INVISIBLE);
        }
        bioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's callback closes whichever popup object it is handed, accepting
                // either a plain DialogFragment or a PopUpViewMenus.
                popUpMenus = new PopUpViewMenus(pack.getAuthor(), "Bio", pack.getBio(), new Invokable() {
                    @Override
                    public void run(Object data) {
                        if( data instanceof DialogFragment){
                            DialogFragment popUp = (DialogFragment) data;

                            popUp.dismiss();
                        }
                        else if(data instanceof  PopUpViewMenus){
                            PopUpViewMenus popUpMenuView = (PopUpViewMenus)data;

                            popUpMenuView.dismiss();
                        }
                    }
                });
                popUpMenus.setRetainInstance(false);
                popUpMenus.addOkButton("Ok");
                popUpMenus.show(getFragmentManager(), "bio_popup");

                setButtonAfterClick(bioButton);
            }
        });

        purchaseButton = (Button)rootView.findViewById(R.id.pack_store_details_button_purchase_button);

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                setButtonAfterClick(purchaseButton);

                // Store mode buys through the in-app purchase flow; bonus mode spends earned
                // ProCoins.
                if(menuType == PackEntry.MenuType.STORE_MODE) {
                    purchaseItem();
                }else if(menuType == PackEntry.MenuType.BONUS_MODE){
                    ScoreDataSource scoreSource = new ScoreDataSource(context);

                    // The price is rounded to whole coins before comparing. For example, a price
                    // of 49.5 becomes 50, so a balance of 49 gets the refusal popup and a balance
                    // of 50 goes on to the confirmation popup.
                    if(scoreSource.getAvaliableCoins() < Integer.valueOf(Math.round(pack.getPrice()))){
                        PopUpViewMenus failPopUp = new PopUpViewMenus("Not Enough ProCoins", null, "You have not earned enough ProCoins to redeem this Hand-Pack. Keep playing to earn more ProCoins.");
                        failPopUp.addCancelButton();
                        failPopUp.show(getFragmentManager(), "fail");
                    }
                    else{
                        PopUpViewMenus purchasePopUp = new PopUpViewMenus("Purchase", null, "Are you sure you want to purchase this pack for " + Integer.valueOf(Math.round(pack.getPrice())) + " ProCoins?", new Invokable() {
                            @Override
                            public void run(Object data) {
                                // Confirming runs the same steps as purchaseItem: show progress,
                                // publish the pack as current, then start the asynchronous
                                // purchase that reports back to packPurchaseComplete or
                                // packPurchaseFailed.
                                loadingDialog = new PackMenuLoadingDialog("Pack Purchase in Progress Please Wait..");
                                loadingDialog.show(getFragmentManager(), "loadingDialog");

                                PackListDataSource.setCurrentPackEntry(pack);
                                PackListDataSource packListDataSource = new PackListDataSource(context);
                                packListDataSource.purchaseCurrentPackAsyc(menuType, pack, PackStoreDetailsView.this, PackStoreDetailsView.this);
                            }
                        });
                        purchasePopUp.addOkButton();
                        purchasePopUp.addCancelButton();
                        purchasePopUp.show(getFragmentManager(), "suc");
                    }
                }
            }
        });
        // The store price is not known yet, so the button is disabled with placeholder text until
        // SetPriceThread posts the fetched price. A thread left from an earlier view creation is
        // stopped first so only one thread updates the button.
        if(this.menuType == PackEntry.MenuType.STORE_MODE) {
            purchaseButton.setText("Fetching price");
            if(priceThread != null){
                priceThread.stopRunning();
                priceThread = null;
            }
            priceThread = new SetPriceThread();
            priceThread.start();
            purchaseButton.setTextColor(context.getResources().getColor(R.color.white));
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/LucidaSans-Demi.ttf");
            purchaseButton.setTypeface(font);

            purchaseButton.setEnabled(false);
        }
        else{
            // Bonus prices are shown at once in whole ProCoins, rounded the same way as in the
            // balance check.
            purchaseButton.setText(Integer.valueOf(Math.round(pack.getPrice())) + " ProCoins");
            purchaseButton.setEnabled(true);
        }
        purchaseButton.setTextColor(Color.WHITE);

        previewButton = (Button)rootView.findViewById(R.id.pack_store_details_button_preview_button);
        previewButton.setTextColor(context.getResources().getColor(R.color.white));
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/LucidaSans-Demi.ttf");
        previewButton.setTypeface(font);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonAfterClick(previewButton);

                // The price poll is stopped before leaving for the preview, so it no longer
                // updates this view's button.
                if(priceThread != null && priceThread.running){
                    priceThread.stopRunning();
                    priceThread = null;
                }
                PackListDataSource.setCurrentPackEntry(pack);

                PackHandDataSource handDataSource = new PackHandDataSource(context);
                // Preview plays the first hand of the pack; that hand is published as the current
                // hand entry before the activity is asked to play it.
                HandMenuEntry handEntry = handDataSource.getFirstHandEntryForPackId(PackListDataSource.getCurrentPackEntry().getId());
                PackListDataSource.setCurrentHandEntry(handEntry);
                playHandCallback.playCurrentHand(HandEntry.HandMode.HAND_PREVIEW_MODE);
            }
        });

        LinearLayout offline_text = (LinearLayout)rootView.findViewById(R.id.offline_indicator_details_layout);
        // Without a connection neither preview nor purchase is offered, and only the offline
        // indicator shows.
        Boolean isOnline = Utils.CheckInternet();
        if(!isOnline) {
            offline_text.setVisibility(View.VISIBLE);
            offline_text.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.INVISIBLE);
            purchaseButton.setVisibility(View.INVISIBLE);
        }
        else{
            offline_text.setVisibility(View.GONE);
            offline_text.setVisibility(View.GONE);
            previewButton.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
        }

        // For a bundle the preview button and the earn-up-to row are hidden, overriding the
        // connectivity branch above, which may have made preview visible.
        if(pack.isBundle()){
            previewButton.setVisibility(View.INVISIBLE);
            up_to_text.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    public void onResume(){
        super.onResume();
        // Reapplies button sounds to every button under the root each time the fragment resumes.
        if(rootView != null && rootView instanceof ViewGroup) {
            SettingsDataSource.setAllButtonsSounds((ViewGroup) rootView);
        }
    }

    public void onPause(){
        super.onPause();
        // Stops the price poll when the fragment leaves the foreground; if the price had not
        // arrived yet, the button keeps its placeholder until the view is created again.
        if(priceThread != null && priceThread.running){
            priceThread.stopRunning();
            priceThread = null;
        }
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public LinearLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same details layout as onCreateView, without the top bar, buttons or pack
        // data.
        LinearLayout createdLayout = (LinearLayout)inflater.inflate(R.layout.pack_store_details_layout, container, false);
        return createdLayout;
    }

    public void addBackButton() {
        navBar.addBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the top back-stack entry immediately, returning to the previous
                // screen.
                activity.getFragmentManager().popBackStackImmediate();
            }
        });
    }

    /**
     * Used for store purchases and for the retry after a service rebind. It shows progress,
     * publishes the pack as the current entry, then starts the asynchronous purchase with this
     * fragment as both callbacks.
     */
    protected void purchaseItem(){
        loadingDialog = new PackMenuLoadingDialog("Pack Purchase in Progress Please Wait..");
        loadingDialog.show(getFragmentManager(), "loadingDialog");

        PackListDataSource.setCurrentPackEntry(pack);
        PackListDataSource packListDataSource = new PackListDataSource(context);
        packListDataSource.purchaseCurrentPackAsyc(menuType, pack, PackStoreDetailsView.this, PackStoreDetailsView.this);
    }

    SetPriceThread priceThread = null;

    /**
     * Polls the in-app purchase service for this pack's price every 500 ms until a price is found
     * or stopRunning is called. The running flag both keeps the loop going and tells callers
     * whether the thread is still live.
     */
    public class SetPriceThread extends Thread{
        public boolean running = false;

        @Override
        public void run(){
            running = true;
            ArrayList<String> packCodes = new ArrayList<String>();
            packCodes.add(pack.getWebName());

            InAppPurchaseService inAppPurchaseService;
            String packPrice = null;
            while(running) {
                // The service is fetched from the activity on every pass, so a service replaced
                // while polling is picked up.
                inAppPurchaseService = InstaPokerActivity.instance.getInAppPurchaseService();
                HashMap<String, String> pricesMap = inAppPurchaseService.getPurchasableItemsStringPrices(packCodes);

                // A missing map and a missing entry both leave packPrice null, which means wait
                // and try again.
                if (pricesMap != null)
                    packPrice = pricesMap.get(pack.getWebName());
                if (packPrice == null) {
                    try {
                        sleep(500);
                    } catch (Exception e) {
                        // An interrupted sleep is only logged; the loop keeps going until running
                        // is cleared.
                        Log.i(TAG, "SetPriceThread exception on sleep " + e.toString());
                    }
                } else {
                    // Checked again so that a stop requested during the lookup prevents the button
                    // update.
                    if (running) {
                        final String price = packPrice;
                        Handler uiHandler = new Handler(Looper.getMainLooper());
                        // The button may only be changed on the main thread, so the new text and
                        // the enabling are posted there.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                purchaseButton.setText("Get for " + price);
                                purchaseButton.setEnabled(true);
                            }
                        });
                        // Ends the loop after a single successful update.
                        running = false;
                    }
                }
            }
        }

        public void stopRunning(){
            running = false;
        }
    }

    public void setProgress(int progress) {
    }

    /**
     * Non-null output is the purchased pack; null means the purchase did not complete.
     */
    public void packPurchaseComplete(PackModel output){
        if(output != null) {
            FragmentManager _fm = InstaPokerActivity.instance.getFragmentManager();

            // popBackStack only queues a pop and the entry count does not change until the pops
            // run, so this queues one pop per entry and empties the back stack.
            for(int i = 0; i < _fm.getBackStackEntryCount(); i++) {
                _fm.popBackStack();
            }
            loadingDialog.dismiss();
            // After the back stack is cleared, a single pack opens straight into its hand menu in
            // play mode, with its hands loaded as the current entries. A bundle leaves the user at
            // the root screen.
            if(output.getPackType() != PackModel.PackType.PACK_BUNDLE){
                PackListDataSource.setCurrentPackEntry(output);
                PackHandDataSource packHandDataSource = new PackHandDataSource(context);
                List<HandMenuEntry> handEntries = packHandDataSource.getHandEntriesForPackId (output.getId());
                PackListDataSource.setCurrentHandEntries(handEntries);
                playPackCallback.showHandMenu(HandEntry.HandMode.HAND_PLAY_MODE);
            }
        }else{
            loadingDialog.dismiss();
            final String title = "Purchase failed...";
            final String information = "Sorry we could not complete the purchase at this time. Please try again later";
            final PopUpViewMenus popUpMenus = new PopUpViewMenus(title, null, information);
            popUpMenus.addOkButton();
            popUpMenus.show(getFragmentManager(), "fail_popup");
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both callback interfaces; otherwise these casts throw
        // ClassCastException when the fragment attaches.
        playHandCallback = (HandMenuViewController.PlayHandCallback)activity;
        playPackCallback = (PackMenuViewController.PlayPackCallback)activity;
    }

    public void packPurchaseFailed(){

        // SERVICE_REBOUND marks that the purchase service was reconnected. The flag is cleared
        // before the retry, so a second failure shows the error popup instead of retrying again.
        if(InAppPurchaseService.SERVICE_REBOUND){
            InAppPurchaseService.SERVICE_REBOUND = false;
            loadingDialog.dismiss();
            // retry the purchase on the main thread
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchaseItem();
                }
            });
        }else{
            loadingDialog.dismiss();
            PopUpViewMenus failPopUp = new PopUpViewMenus("Purchase Failed", "In-App Purchases", "Unfortunately your Purchase could not be completed at this time.");
            failPopUp.addOkButton();
            failPopUp.show(activity.getFragmentManager(), "purchase_failed_popup");
        }
    }

    ImageView packImage;

}
