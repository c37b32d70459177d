/*
 * Builds the statistics screen: the player name, available and lifetime coin counts, and one row
 * per pack showing its scores, author and name. createLayout inflates the stats layout, adds the
 * top bar and back button through BaseViewController, pads the main window below the nav bar, then
 * fills the labels from SettingsDataSource and ScoreDataSource. If the pack container or the pack
 * score list is null, the screen is returned with only the name and coins filled in. onResume
 * inflates a separate, unattached copy of the same layout and applies button sounds to it.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.evneza.instapoker.DataSources.ScoreDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.ScoreInfoModel;

public class StatsViewController extends BaseViewController{


    /**
     * Passes the context and activity to BaseViewController; createLayout later uses the inherited
     * context to build its ScoreDataSource objects.
     */
    public StatsViewController (Context i_Context, Activity i_Activity){
        super(i_Context, i_Activity);
    }

    public StatsViewController (){
    }

    /**
     * The layout inflated here is not attached to any parent or returned, and button sounds are
     * applied to this copy.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        LayoutInflater inflater = InstaPokerActivity.instance.getLayoutInflater();

        RelativeLayout tStatsView = (RelativeLayout)inflater.inflate(R.layout.stats_view_layout, null);

        SettingsDataSource.setAllButtonsSounds(tStatsView);

    }


    @Override
    protected RelativeLayout createLayout(LayoutInflater inflater, ViewGroup viewTransition, Bundle savedInstanceState)
    {

        // Creating and fetching main layout element:
        RelativeLayout tStatsView = (RelativeLayout)inflater.inflate(R.layout.stats_view_layout, viewTransition, false);
        LinearLayout tMainWindow = (LinearLayout) tStatsView.findViewById(R.id.layout_main_stats_window);

        // Getting user name label:
        TextView tPlayerNameLabel = (TextView) tStatsView.findViewById(R.id.label_stats_player_name);

        // Setting player name on view window:
        tPlayerNameLabel.setText(SettingsDataSource.getName());

        // Fetching labels for current and lifetime coins :
        TextView tAvaliableCoins =
                (TextView) tStatsView.findViewById(R.id.label_stats_number_of_pro_coins_available);
        TextView tLifetimeCoins =
                (TextView) tStatsView.findViewById(R.id.label_stats_number_of_pro_coins_lifetime);

        // Create and add top bar to view:
        addTopBar(tStatsView);

        // Creating back button:
        addBackButton();

        navBar.setLogoImageResource(R.drawable.stats_title);

        // Pulls the content up under the nav bar by 28 pixels; for example, a bar 120 pixels high
        // gives a top padding of 92.
        tMainWindow.setPadding(0, (navBar.getLayoutParams().height - 28), 0, 0);

        ScoreDataSource tScoreDataSource = new ScoreDataSource(context);

        tAvaliableCoins.setText(tScoreDataSource.getAvaliableCoins().toString());
        tLifetimeCoins.setText(tScoreDataSource.getLifetimeCoins().toString());

        // Creating a main layout to add the stats packs:
        LinearLayout tPackLayout;
        try {
            // findViewById returns null instead of throwing when the id is absent, and that case
            // is handled by the null check below.
            tPackLayout = (LinearLayout) tStatsView.findViewById(R.id.pack_stat_layout);
        }
        catch (Exception e)
        {
            return tStatsView;
        }

        ScoreDataSource tScoreSource = new ScoreDataSource(context);

        List<ScoreInfoModel> tPackStatsList = tScoreSource.getPackScoresFromDatabase();

        // Either null ends the build early, leaving the screen without pack rows.
        if((tPackLayout == null) || (tPackStatsList == null)){
            return tStatsView;
        }

        // Running on all packs and creating layout for each:
        for (ScoreInfoModel tPackStats : tPackStatsList) {

            // Inflating one pack layout:
            LinearLayout tSinglePackPointsLayout = (LinearLayout) inflater.inflate(R.layout.stat_pack_row, tPackLayout, false);

            // Getting ths score labels:
            TextView tBestScore =
                    (TextView) tSinglePackPointsLayout.findViewById(R.id.label_stats_pack_best_score);
            TextView tMaxScore =
                    (TextView) tSinglePackPointsLayout.findViewById(R.id.label_stats_pack_current_score);
            TextView tFirstScore =
                    (TextView) tSinglePackPointsLayout.findViewById(R.id.label_stats_pack_first_score);
            TextView tAuthor =
                    (TextView) tSinglePackPointsLayout.findViewById(R.id.label_stats_pack_author);
            TextView tTitle =
                    (TextView) tSinglePackPointsLayout.findViewById(R.id.label_stats_pack_name);
            TextView tPossible =
                    (TextView) tSinglePackPointsLayout.findViewById(R.id.label_stats_pack_max_score);

            // Assigning score and title
            tBestScore.setText(tPackStats.getBestScore().toString());
            // The label with the current-score id shows getScore, and getMaxScore goes to the
            // max-score label below.
            tMaxScore.setText(tPackStats.getScore().toString());
            tFirstScore.setText(tPackStats.getFirstScore().toString());
            tAuthor.setText(tPackStats.getAuthorName());
            tTitle.setText(tPackStats.getPackName());
            tPossible.setText(tPackStats.getMaxScore().toString());

            // Adding layout to main layout:
            tPackLayout.addView(tSinglePackPointsLayout);
        }

        return tStatsView;

    }

}
