/*
 * Base Fragment for the screens shown by InstaPokerActivity: subclasses supply their view through
 * createLayout, and helpers attach a top navigation bar, a bottom bar with stats and feedback
 * buttons, and a back button that pops the fragment back stack. When the fragment is recreated
 * from saved state, onCreate relaunches the main activity in a new, cleared task. Clicked buttons
 * are disabled for one second to absorb repeat taps. addBackButton needs navBar set by an
 * addTopBar call first.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.view.BottomBarLayout;
import net.evneza.instapoker.view.TopBarLayout;

public abstract class BaseViewController extends Fragment {

    public InstaPokerActivity activity = null;
    public Context context;
    public TopBarLayout navBar;
    public RelativeLayout bottomBar;
    public ImageButton statsButton;
    public ImageButton feedbackButton;
    protected boolean restartedApp = false;
    /**
     * Static, so the two-argument constructor overwrites it for every instance with the context's
     * simple class name.
     */
    static String logTag = "IP-BaseViewController";

    /**
     * Takes both fields from InstaPokerActivity.instance; onCreate later replaces context with
     * getActivity().
     */
    protected BaseViewController() {
        context = InstaPokerActivity.instance;
        activity = InstaPokerActivity.instance;
    }

    /**
     * Casts the activity, so anything other than an InstaPokerActivity throws ClassCastException.
     */
    public BaseViewController(Context context, Activity activity) {
        logTag = context.getClass().getSimpleName();
        this.context = context;
        this.activity = (InstaPokerActivity)activity;
    }

    protected void onAppCleanedUp() {

        restartedApp = true;

        // the app was restored from a saved state: restart the main activity in a fresh task
        Activity activity = getActivity();
        Intent intent = new Intent(activity, InstaPokerActivity.class);
        // CLEAR_TASK with NEW_TASK removes the existing activities, so the recreated screen is
        // replaced by a fresh InstaPokerActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getActivity();

        // A non-null bundle means the system recreated this fragment. The flag is set here as well
        // as in onAppCleanedUp, so subclasses that override onAppCleanedUp without calling super
        // still see it.
        if (savedInstanceState != null) {
            restartedApp = true;
            onAppCleanedUp();
        }
    }
    protected abstract View createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createLayout(inflater, container, savedInstanceState);
    }

    public void addTopBar(RelativeLayout layout) {
        navBar = new TopBarLayout(context, layout);
        layout.addView(navBar);
    }

    public void addTopBar(LinearLayout layout) {
        navBar = new TopBarLayout(context);
        layout.addView(navBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsDataSource.setAllButtonsSounds(navBar);
    }

    /**
     * The buttons are looked up in layout after the bar is added, so the bar must supply these
     * ids. Each click disables its button for one second and then runs its Invokable with null.
     */
    public void addBottomBar(RelativeLayout layout, final Invokable statsAction, final Invokable feedbackAction) {
        bottomBar = new BottomBarLayout(context, layout);
        layout.addView(bottomBar);
        statsButton = (ImageButton)layout.findViewById(R.id.bottom_bar_stats);
        statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                setButtonAfterClick(statsButton);
                statsAction.run(null);
            }
        });
        feedbackButton = (ImageButton)layout.findViewById(R.id.bottom_bar_feedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                setButtonAfterClick(feedbackButton);
                feedbackAction.run(null);
            }
        });
    }

    /**
     * Same bar with both buttons set to GONE so they take no space.
     */
    public void addBottomBar(RelativeLayout layout) {
        bottomBar = new BottomBarLayout(context, layout);
        layout.addView(bottomBar);
        ((ImageButton)layout.findViewById(R.id.bottom_bar_stats)).setVisibility(View.GONE);
        ((ImageButton)layout.findViewById(R.id.bottom_bar_feedback)).setVisibility(View.GONE);
    }

    /**
     * The Handler binds to the calling thread's looper, so this must run on the UI thread; the
     * button comes back after 1000 ms.
     */
    public void setButtonAfterClick(final ImageButton button) {
        button.setEnabled(false);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * Same one-second lockout for a plain Button.
     */
    public void setButtonAfterClick(final Button button) {
        button.setEnabled(false);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * Default back action: disables the nav bar and pops one fragment off the activity's back
     * stack.
     */
    public void addBackButton() {
        navBar.addBackButton(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                navBar.setEnabled(false);
                activity.getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * The caller's listener replaces the default pop behaviour entirely.
     */
    public void addBackButton(final View.OnClickListener clickListener) {
        navBar.addBackButton(clickListener);
    }
}
