/*
 * Shows the list of hands in the current pack and lets the player start, continue or restart the
 * pack, or practise hands they have already completed. createLayout inflates the screen, puts a
 * placeholder loading adapter in the list and wires the taps, the nav bar and, in play mode, the
 * continue and restart buttons and the score labels. onViewCreated then starts LoadHandsTask once,
 * behind a loading dialog, or reuses the hands cached in PackListDataSource when loading has
 * already started. A back-stack listener refreshes the list, the scores and the button states
 * whenever the fragment back stack changes, and onDestroy removes it. User actions go to the host
 * activity through PlayHandCallback and HomeScreenButtonCallback.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.HandViewRowAdaptor;
import net.evneza.instapoker.view.HandViewRowLoadingAdaptor;
import net.evneza.instapoker.view.PackCompletedView;
import net.evneza.instapoker.view.PackMenuLoadingDialog;
import net.evneza.instapoker.view.PopUpViewMenus;

public class HandMenuViewController extends BaseViewController {
    private static String logTag2 = "IP-HandMenuViewController";
    /**
     * Chooses practice or play behaviour throughout the screen; it is saved under handModeKey by
     * its enum name and restored with valueOf, so it survives recreation.
     */
    HandEntry.HandMode handMode;
    /**
     * Hands of the current pack, filled by LoadHandsTask on a worker thread or re-read from
     * PackListDataSource; play mode indexes it by the number of games played, and practice mode by
     * list position after filtering.
     */
    List<HandMenuEntry> handEntries;
    ListView handListView;
    HandMenuViewController.PlayHandCallback playHandCallback;
    HomeViewController.HomeScreenButtonCallback homeScreenCallback;
    ImageButton playModeContinueButton;
    final int dimensionB = 438;
    final int dimensionC = 74;
    final int dimensionD = 50;
    final int dimensionE = 30;
    final int dimensionF = 2;
    final int dimensionG = 8;
    final int dimensionH = 26;
    final int dimensionI = 34;
    final int dimensionJ = 6;
    final int dimensionK = 362;
    final int dimensionL = 244;
    final int dimensionM = 45;
    /**
     * Pack read from PackListDataSource at construction and read again after a restore; it
     * supplies the id used to load hands, the title, the scores, the games played and the hand
     * count.
     */
    PackModel packModel = null;
    PackCompletedView packCompletedView = null;
    DialogFragment loadingDialog = null;
    RelativeLayout menuLayout;
    FragmentManager.OnBackStackChangedListener backStackListener = null;
    ImageButton restartButton;
    ImageButton continueButton;
    /**
     * Makes onViewCreated start the loading dialog and LoadHandsTask only once per controller
     * instance; later view creations rebuild the adapter from the cached entries instead.
     */
    Boolean hasStartedLoading = false;
    String handModeKey = "handMode";

    public HandMenuViewController() {}

    public HandMenuViewController(Context context, HandEntry.HandMode handMode, Activity activity) {
        super(context, activity);
        packModel = PackListDataSource.getCurrentPackEntry();
        this.handMode = handMode;
    }

    /**
     * If handMode is null, name() throws and the catch leaves the key out of the bundle.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            bundle.putString(handModeKey, handMode.name());
        } catch (Exception ex) {

        }
    }

    /**
     * Does nothing when restartedApp is set, matching createLayout, which then skips all wiring.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!restartedApp) {
            if (savedInstanceState != null) {
                handMode = HandEntry.HandMode.valueOf(savedInstanceState.getString(handModeKey));
                packModel = PackListDataSource.getCurrentPackEntry();
            }

            // The task runs on THREAD_POOL_EXECUTOR, so it runs in parallel with other AsyncTasks
            // instead of waiting in the default serial queue.
            if (!hasStartedLoading) {
                loadingDialog = new PackMenuLoadingDialog("Please wait while Hands Load...");
                loadingDialog.show(getFragmentManager(), "dialog");
                hasStartedLoading = true;
                (new LoadHandsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The view has been recreated, so a fresh adapter is attached to the new
                // handListView using the list the earlier load stored in PackListDataSource.
                handEntries = PackListDataSource.getCurrentHandEntries();
                HandViewRowAdaptor handViewRowAdaptor = new HandViewRowAdaptor(InstaPokerActivity.instance, handEntries, handMode);
                handListView.setAdapter(handViewRowAdaptor);
            }
        }
    }

    /**
     * Unregisters the back-stack listener so the fragment manager stops calling into this
     * controller's views after destruction; nulling the field makes a second call a no-op, and
     * failures such as no fragment manager being available are ignored.
     */
    public void onDestroy() {
        super.onDestroy();
        try {
            if (backStackListener != null) {
                getFragmentManager().removeOnBackStackChangedListener(backStackListener);
                backStackListener = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The mode and pack are restored first because the title, the score labels and the mode branch
     * below all read them.
     */
    public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            packModel = PackListDataSource.getCurrentPackEntry();
            handMode = HandEntry.HandMode.valueOf(savedInstanceState.getString(handModeKey));
        }

        RelativeLayout relLayout = (RelativeLayout) inflater.inflate(R.layout.hand_menu_layout, container, false);

        if (!restartedApp) {
            // The loading adapter fills the list until LoadHandsTask or the back-stack listener
            // installs a HandViewRowAdaptor.
            handListView = (ListView) relLayout.findViewById(R.id.hand_cell_layout);
            handListView.setAdapter(new HandViewRowLoadingAdaptor(context));

            // Fires on any push or pop of the back stack, for example when a played hand is
            // closed, and re-reads the hands, scores and games played. Any exception, such as a
            // label missing in practice mode, is ignored.
            backStackListener = new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    handEntries = PackListDataSource.getCurrentHandEntries();
                    HandViewRowAdaptor handViewRowAdaptor = new HandViewRowAdaptor(InstaPokerActivity.instance, handEntries, handMode);
                    handListView.setAdapter(handViewRowAdaptor);
                    try {
                        ((TextView) menuLayout.findViewById(R.id.label_hand_picker_pack_current_score_number)).setText(packModel.getCurrentScore().toString());
                        ((TextView) menuLayout.findViewById(R.id.label_hand_picker_pack_best_score_number)).setText(packModel.getBestScore().toString());
                        // The continue label is set here and again at the check below; both tests
                        // key on games played being zero, so they agree.
                        if (packModel.getNumberOfGamesPlayed() == 0) {
                            ((TextView) menuLayout.findViewById(R.id.hand_menu_continue_text)).setText("Start Pack");
                        } else {
                            ((TextView) menuLayout.findViewById(R.id.hand_menu_continue_text)).setText("Continue");
                        }
                        // Example: with 10 hands and 10 games played, the continue button is
                        // disabled and greyed; with 9 played it keeps its current state.
                        if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() == PackListDataSource.getCurrentPackEntry().getNumberOfHands()) {
                            continueButton.setEnabled(false);
                            Utils.greyButton((ImageButton) menuLayout.findViewById(R.id.continue_button), (TextView) menuLayout.findViewById(R.id.hand_menu_continue_text), false);
                        }
                        // With at least one game played the restart button gets greyButton's true
                        // flag, the same flag continue gets after a reset; with none played it
                        // keeps the false flag set in createLayout.
                        if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() > 0) {
                            Utils.greyButton((ImageButton) menuLayout.findViewById(R.id.restart_button), (TextView) menuLayout.findViewById(R.id.hand_menu_restart_text), true);
                            ((TextView) menuLayout.findViewById(R.id.hand_menu_continue_text)).setText("Continue");
                        } else {
                            ((TextView) menuLayout.findViewById(R.id.hand_menu_continue_text)).setText("Start Pack");
                        }
                    } catch (Exception ex) {
                    }
                }
            };

            // Registered once per layout creation and removed in onDestroy.
            getFragmentManager().addOnBackStackChangedListener(backStackListener);
            handListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                                        // Locked hands ignore taps. Practice mode plays the
                                                        // tapped hand directly, but play mode never starts a
                                                        // hand from the list and only shows a hint to use
                                                        // the Start or Continue button.
                                                        if (!(handEntries.get(position).getState() == PackHand.HandState.HAND_LOCKED)) {
                                                            if (handMode == HandEntry.HandMode.HAND_PRACTICE_MODE) {
                                                                PackListDataSource.setCurrentHandEntry(handEntries.get(position));
                                                                playHandCallback.playCurrentHand(handMode);
                                                            } else {
                                                                Invokable action = new Invokable() {
                                                                    public final void run(Object myPopup) {
                                                                        ((DialogFragment) myPopup).dismiss();
                                                                    }
                                                                };
                                                                // The hint appears only when the tapped row view's
                                                                // id is at most the games played; with 3 played, id
                                                                // 2 shows it and id 5 does nothing.
                                                                if (view.getId() <= packModel.getNumberOfGamesPlayed()) {
                                                                    PopUpViewMenus popUp;
                                                                    // The hint text depends on whether the pack has any
                                                                    // games played yet, mirroring the Start Pack and
                                                                    // Continue labels.
                                                                    if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed() == 0) {
                                                                        popUp = new PopUpViewMenus("Alert", null, context.getString(R.string.label_hand_picker_popup_press_start_text), action);
                                                                    } else {
                                                                        popUp = new PopUpViewMenus("Alert", null, context.getString(R.string.label_hand_picker_popup_press_continue_text), action);
                                                                    }
                                                                    popUp.addOkButton("Ok");
                                                                    popUp.show(getFragmentManager(), "popup");
                                                                }

                                                            }
                                                        }

                                                    }
                                                }
            );
            // Kept for the back-stack listener and LoadHandsTask, which look up labels in it after
            // this method returns.
            menuLayout = relLayout;
            this.addTopBar(relLayout);

            navBar.showInfoButton(new View.OnClickListener() {
                public final void onClick(View view) {
                    playHandCallback.showInfoView();
                }
            });

            navBar.setTextTitle(packModel.getName());
            this.addBackButton();
            continueButton = (ImageButton) relLayout.findViewById(R.id.continue_button);
            restartButton = (ImageButton) relLayout.findViewById(R.id.restart_button);
            // Restart starts with greyButton's false flag; the back-stack listener and the reset
            // action change it later.
            Utils.greyButton((ImageButton) menuLayout.findViewById(R.id.restart_button), (TextView) relLayout.findViewById(R.id.hand_menu_restart_text), false);
            // Only play mode wires the continue and restart buttons and fills the score labels.
            // Practice mode hides the score and button containers and shows the practice text,
            // which LoadHandsTask may replace.
            if (handMode == HandEntry.HandMode.HAND_PLAY_MODE) {
                playModeContinueButton = (ImageButton) relLayout.findViewById(R.id.continue_button);
                playModeContinueButton.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // Once games played reaches the hand count, the finished-pack screen is
                        // shown. Otherwise the hand at index games played is the next one, so with
                        // 3 played it is the fourth entry. An empty list does nothing.
                        if (packModel.getNumberOfGamesPlayed() >= packModel.getNumberOfHands()) {
                            activity.showPackFinishedFragment();
                        } else if (handEntries.size() > 0) {
                            HandMenuEntry handEntry = handEntries.get(packModel.getNumberOfGamesPlayed());
                            PackListDataSource.setCurrentHandEntry(handEntry);
                            playHandCallback.playCurrentHand(handMode);
                        }
                    }
                });
                // Restart asks for confirmation first. On OK it resets the pack, refreshes the
                // score labels, clears the list's empty view and reloads the hands with a new task
                // on the default executor. It then dismisses the popup and swaps the two buttons'
                // greyButton flags.
                restartButton = (ImageButton) relLayout.findViewById(R.id.restart_button);
                restartButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final Invokable action = new Invokable() {
                            public final void run(Object myPopup) {
                                new PackListDataSource(context).resetPack();
                                TextView tv = (TextView) relLayout.findViewById(R.id.label_hand_picker_pack_current_score_number);
                                tv.setText(packModel.getCurrentScore().toString());

                                TextView tv1 = (TextView) relLayout.findViewById(R.id.label_hand_picker_pack_best_score_number);
                                tv1.setText(packModel.getBestScore().toString());
                                ListView lv = (ListView) relLayout.findViewById(R.id.hand_cell_layout);
                                lv.setEmptyView(null);
                                (new LoadHandsTask()).execute();
                                ((PopUpViewMenus) myPopup).dismiss();
                                Utils.greyButton((ImageButton) relLayout.findViewById(R.id.continue_button), (TextView) relLayout.findViewById(R.id.hand_menu_continue_text), true);
                                Utils.greyButton((ImageButton) relLayout.findViewById(R.id.restart_button), (TextView) relLayout.findViewById(R.id.hand_menu_restart_text), false);
                            }
                        };

                        PopUpViewMenus popup = new PopUpViewMenus(InstaPokerActivity.instance.getString(R.string.label_restart_hand_pack_popup_title),
                                null, InstaPokerActivity.instance.getString(R.string.label_restart_hand_pack_popup_body), action);
                        popup.addOkButton("I'm sure");
                        popup.addCancelButton("No way");
                        popup.show(getFragmentManager(), "popup");
                    }
                });
                // The pack bonus is shown as the total possible next to both the current and the
                // best score.
                TextView totalPossibleHighScoreText = (TextView) relLayout.findViewById(R.id.label_hand_picker_layout_current_score_total_possible);
                totalPossibleHighScoreText.setText(this.packModel.getBonus().toString());
                totalPossibleHighScoreText = (TextView) relLayout.findViewById(R.id.label_hand_picker_layout_best_score_total_possible);
                totalPossibleHighScoreText.setText(this.packModel.getBonus().toString());
                totalPossibleHighScoreText = (TextView) relLayout.findViewById(R.id.label_hand_picker_pack_current_score_number);
                totalPossibleHighScoreText.setText(this.packModel.getCurrentScore().toString());
                totalPossibleHighScoreText = (TextView) relLayout.findViewById(R.id.label_hand_picker_pack_best_score_number);
                totalPossibleHighScoreText.setText(this.packModel.getBestScore().toString());
            } else {
                (relLayout.findViewById(R.id.hand_view_score_container)).setVisibility(View.GONE);
                (relLayout.findViewById(R.id.hand_menu_buttons_container)).setVisibility(View.GONE);
                (relLayout.findViewById(R.id.label_hand_picker_practice_text)).setVisibility(View.VISIBLE);
            }
        }
        return relLayout;
    }

    /**
     * Both interfaces are required because the click handlers call them without checks, so a host
     * activity lacking either fails here with a ClassCastException rather than later.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.playHandCallback = (HandMenuViewController.PlayHandCallback) activity;
            this.homeScreenCallback = (HomeViewController.HomeScreenButtonCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlayHandCallback");
        }
    }

    /**
     * The nav bar is disabled first so repeated taps can't pop twice. If the pack menu fragment
     * still exists under its class-name tag, it is shown again with a fade. Otherwise the back
     * stack is popped a second time and control passes to playNowSelected.
     */
    public void addBackButton() {
        this.navBar.addBackButton(new View.OnClickListener() {
            public final void onClick(View view) {
                HandMenuViewController.this.navBar.setEnabled(false);
                FragmentManager fm = HandMenuViewController.this.getFragmentManager();
                fm.popBackStack();
                Fragment myFrag = fm.findFragmentByTag(PackMenuViewController.class.getSimpleName());
                FragmentTransaction ft = fm.beginTransaction();
                if (myFrag == null) {
                    HandMenuViewController.this.getFragmentManager().popBackStack();
                    HandMenuViewController.this.homeScreenCallback.playNowSelected();
                } else {
                    ft.show(myFrag);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.commit();
                }
            }
        });
    }

    /**
     * doInBackground runs on a worker thread: it queries the hands by pack id and stores them in
     * PackListDataSource before filtering. It then builds the adapter and posts the dialog
     * dismissal to the main looper; onPostExecute installs the adapter on the main thread.
     */
    final class LoadHandsTask extends AsyncTask {
        private LoadHandsTask() {
        }

        protected final Object doInBackground(Object[] params) {
            HandMenuViewController.this.handEntries = (new PackHandDataSource(HandMenuViewController.this.context)).getHandEntriesForPackId(HandMenuViewController.this.packModel.getId());
            PackListDataSource.setCurrentHandEntries(HandMenuViewController.this.handEntries);
            // Practice mode keeps only HAND_COMPLETED hands; states completed, locked, completed
            // leave two entries. The iterator's remove is used because removing through the list
            // during a for-each loop would throw.
            if (HandMenuViewController.this.handMode == HandEntry.HandMode.HAND_PRACTICE_MODE) {
                HandMenuEntry entry;
                Iterator iterator = HandMenuViewController.this.handEntries.iterator();
                while (iterator.hasNext()) {
                    entry = (HandMenuEntry) iterator.next();
                    if (entry.getState() != PackHand.HandState.HAND_COMPLETED)
                        iterator.remove();
                }
            }
            HandViewRowAdaptor adaptor2 = new HandViewRowAdaptor(InstaPokerActivity.instance, HandMenuViewController.this.handEntries, HandMenuViewController.this.handMode);
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public final void run() {
                    HandMenuViewController.this.loadingDialog.dismiss();
                }
            });
            return adaptor2;
        }

        protected final void onPostExecute(Object result) {
            HandViewRowAdaptor adaptor = (HandViewRowAdaptor)result;
            // An empty practice list swaps the practice text for the no-packs message; a missing
            // layout is ignored, and the adapter is still set.
            if (HandMenuViewController.this.handMode == HandEntry.HandMode.HAND_PRACTICE_MODE && adaptor != null && adaptor.getCount() == 0) {
                try {
                    ((TextView)HandMenuViewController.this.menuLayout.findViewById(R.id.label_hand_picker_practice_text)).setText(R.string.practice_header_no_packs);
                } catch (Exception exception) {
                }
            }
            HandMenuViewController.this.handListView.setAdapter(adaptor);
        }

        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Implemented by the host activity: playCurrentHand plays the hand last passed to
     * setCurrentHandEntry, and showInfoView backs the nav bar's info button.
     */
    public interface PlayHandCallback {
        void playCurrentHand(HandEntry.HandMode param1);

        void resetHands(HandEntry.HandMode param1);

        void showInfoView();
    }
}
