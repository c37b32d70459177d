/*
 * Builds the home screen and forwards every button press to HomeScreenButtonCallback, which
 * onAttach takes from the host activity before the layout is created. createLayout inflates the
 * layout and wires four menu buttons, help and settings in the top bar, and a bottom bar with
 * stats and email feedback. Until the tutorial is marked as shown, it also turns sounds on and
 * opens help. onResume applies the sound settings to the layout's buttons each time the screen
 * returns.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;

public class HomeViewController extends BaseViewController {
    public static final String TAG = "IP-HomeViewController";
    HomeScreenButtonCallback homeScreenCallback;
    private RelativeLayout homeLayout;
    private ImageButton playNowButton;
    private ImageButton powerTrainerButton;
    private ImageButton handPacksButton;
    private ImageButton bonusPacksButton;
    private long lastBackPressTime = 0L;


    public HomeViewController() {
    }

    public HomeViewController(Context context, Activity activity) {
        super(context, activity);
    }

    /**
     * When restartedApp is set, the layout is returned with no handlers and no top or bottom bar.
     */
    public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeLayout = (RelativeLayout) inflater.inflate(R.layout.home_layout, container, false);
        if (!restartedApp) {
            // Setup button handlers
            playNowButton = (ImageButton) homeLayout.findViewById(R.id.play_now_button);
            // Each menu button calls the callback first, then passes the same button to
            // setButtonAfterClick.
            playNowButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    homeScreenCallback.playNowSelected();
                    setButtonAfterClick(playNowButton);
                }
            });
            powerTrainerButton = (ImageButton) homeLayout.findViewById(R.id.power_trainer_button);
            powerTrainerButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    homeScreenCallback.powerTrainerSelected();
                    setButtonAfterClick(powerTrainerButton);
                }
            });
            handPacksButton = (ImageButton) homeLayout.findViewById(R.id.get_hand_packs_button);
            handPacksButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The hand-packs action is always requested with true from this screen.
                    homeScreenCallback.getHandPacksSelected(true);
                    setButtonAfterClick(handPacksButton);
                }
            });
            bonusPacksButton = (ImageButton) homeLayout.findViewById(R.id.redeem_pro_coins_button);
            bonusPacksButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    homeScreenCallback.getBonusPacksSelected();
                    setButtonAfterClick(bonusPacksButton);
                }
            });

            // Setup the navigation top bar
            this.addTopBar(homeLayout);

            // Help and settings update the nav bar's pressed state only after the callback has
            // run.
            navBar.showHelpButton(new View.OnClickListener() {
                public final void onClick(View view) {
                    homeScreenCallback.showHelpSelected();
                    navBar.setHelpAfterPressed();
                }
            });
            navBar.setLogoTitle();
            navBar.showSettingsButton(new View.OnClickListener() {
                public final void onClick(View view) {
                    homeScreenCallback.showSettingsSelected();
                    navBar.setSettingAfterPressed();
                }
            });

            // The two Invokables are given in order, stats then feedback, and their myDialog
            // argument is ignored.
            this.addBottomBar(homeLayout, new Invokable() {
                // Stats Selected
                public final void run(Object myDialog) {
                    homeScreenCallback.getStatsSelected();
                }
            }, new Invokable() {
                // Feedback Selected
                public final void run(Object myDialog) {
                    // Builds an ACTION_SEND email whose subject carries the app name and version
                    // name and whose body has sections to fill in and a device reference, then
                    // opens a chooser. Any exception, including a failed package lookup or no mail
                    // app, is swallowed, so the tap does nothing.
                    try {
                        Intent myMailIntent = new Intent(Intent.ACTION_SEND);
                        myMailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        myMailIntent.setType("plain/text");
                        String[] arrayOfString = new String[] {"support@mail.example"};
                        myMailIntent.putExtra("android.intent.extra.EMAIL", arrayOfString);
                        myMailIntent.putExtra("android.intent.extra.SUBJECT",
                                              context.getResources().getString(R.string.app_name) + " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " Feedback");
                        myMailIntent.putExtra("android.intent.extra.TEXT",
                                              context.getResources().getString(R.string.email_body_main) + "\n\n" +
                                                                       "Enter here what you would like improved: \n" +
                                                                       "-------------------------------------------------\n\n\n\n" +
                                                                       context.getResources().getString(R.string.email_body_pros) + " \n" +
                                                                       "-------------------------------------------------\n\n\n\n\n" +
                                                                       "Ref# " + Utils.getDeviceUniqueId(context));
                        // setFlags replaces the flags, so this repeats the earlier call with the
                        // same result.
                        myMailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(myMailIntent, "Send mail..."));
                    } catch (Exception e) {
                    }
                }
            });

            // Until SettingsDataSource reports the tutorial as shown, every layout creation turns
            // sounds on and opens help.
            if (!SettingsDataSource.getTutorialShown()) {
                SettingsDataSource.setSounds(true);
                homeScreenCallback.showHelpSelected();
            }
        }
        return homeLayout;
    }

    /**
     * Applied on each resume rather than once, so a sound setting changed while the screen was
     * hidden takes effect when it returns.
     */
    public void onResume() {
        super.onResume();
        setButtonsSound();
    }

    public void setButtonsSound() {
        // homeLayout is null until createLayout runs, so an early resume skips the sound setup.
        if (homeLayout != null) {
            SettingsDataSource.setAllButtonsSounds(homeLayout);
        }
    }

    /**
     * Fails fast with a ClassCastException naming the host activity if it doesn't implement the
     * callback, since every handler above calls it without checks.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.homeScreenCallback = (HomeScreenButtonCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HomeScreenButtonCallback");
        }
    }

    /**
     * playNowSelected is also called by HandMenuViewController's back button when no pack menu
     * fragment remains.
     */
    public interface HomeScreenButtonCallback {
        void playNowSelected();

        void getStatsSelected();

        void powerTrainerSelected();

        void getHandPacksSelected(Boolean selected);

        void getBonusPacksSelected();

        void showSettingsSelected();

        void showHelpSelected();
    }
}
