/*
 * Robolectric tests of playing a hand pack: opening the free pack from play now, the hand menu,
 * playing hands on the game screen, quitting, practice, pack completion and sharing. The class
 * also holds the static helpers that OtherJobsTest imports. Those helpers walk the window's view
 * tree. find returns the first shown view of a type in depth-first order, shown returns the last
 * shown view with an id, and popup returns a fragment only once it is added and has a view. click
 * and popupButton wait for their target through AppHarness, act on it, then run the harness for
 * 200 so the result settles before the next step. The shared current pack, hand list and hand in
 * PackListDataSource link the menus, the game and the assertions.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.ScoreDataSource;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.view.ContinueView;
import net.evneza.instapoker.view.FeedbackView;
import net.evneza.instapoker.view.GalleryView;
import net.evneza.instapoker.view.GameScreen;
import net.evneza.instapoker.view.GameView;
import net.evneza.instapoker.view.GetMorePacksView;
import net.evneza.instapoker.view.PackCompletedView;
import net.evneza.instapoker.view.PackEntryCell;
import net.evneza.instapoker.view.PackInfoView;
import net.evneza.instapoker.view.PlayerDetailView;
import net.evneza.instapoker.view.PowerTrainerUnlockedView;
import net.evneza.instapoker.view.SocialSharingView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 9: play now, the hand menu, a hand, practice, pack completed, sharing. */
@RunWith(RobolectricTestRunner.class)
public class PlayPackTest {

    /**
     * Teardown matching OtherJobsTest: the activity is finished and startServer is called with
     * null after every test, including the one that serves edited data through serveWithout.
     */
    @After
    public void finish() throws Exception {
        AppHarness.finish();
        AppHarness.startServer(null);
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first shown match
     * or null. A hidden match is skipped but its children are still searched, though isShown is
     * false for anything under a hidden ancestor, so none of them can match.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view with this id that was added last, so the one on top. */
    static View shown(InstaPokerActivity activity, int id) {
        return lastShown(activity.getWindow().getDecorView(), id);
    }

    /**
     * Unlike find, the search goes on after a match, and each later match in child order replaces
     * the earlier one. Example: if the content and a dialog added after it both hold a view with
     * this id, the dialog's view is returned.
     */
    static View lastShown(View root, int id) {
        View found = root.getId() == id && root.isShown() ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View inChild = lastShown(((ViewGroup) root).getChildAt(i), id);
                if (inChild != null) found = inChild;
            }
        }
        return found;
    }

    static void click(InstaPokerActivity activity, int id) {
        // The id is turned into its resource entry name only to label the wait.
        AppHarness.waitFor("view " + activity.getResources().getResourceEntryName(id), () -> shown(activity, id) != null);
        shown(activity, id).performClick();
        AppHarness.runFor(200);
    }

    /** Presses a button of the popup dialog shown under this tag. */
    static void popupButton(InstaPokerActivity activity, String tag, int id) {
        // Waits until the tagged fragment is added and has a view, then looks the id up inside
        // that fragment's own view rather than the whole window.
        AppHarness.waitFor("popup " + tag, () -> popup(activity, tag) != null);
        popup(activity, tag).getView().findViewById(id).performClick();
        AppHarness.runFor(200);
    }

    /**
     * A fragment that is removed, or not yet given a view, counts as absent, so waits on popup
     * only succeed once the dialog can be used.
     */
    static Fragment popup(InstaPokerActivity activity, String tag) {
        Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() && f.getView() != null ? f : null;
    }

    static InstaPokerActivity home() throws Exception {
        // A fresh launch opens with help on the back stack, and one back press pops it.
        // BackPressShadow makes Robolectric pop fragments here rather than finish the activity.
        InstaPokerActivity activity = AppHarness.launch().get();
        activity.onBackPressed();
        AppHarness.runFor(200);
        return activity;
    }

    /**
     * The pack gallery counts as loaded only once it has more than one child, and the hand list
     * only once its adapter has an entry.
     */
    static void openHandMenu(InstaPokerActivity activity, int button) {
        click(activity, R.id.play_now_button);
        AppHarness.waitFor("the pack cells", () -> find(activity.getWindow().getDecorView(), GalleryView.class) != null
                && find(activity.getWindow().getDecorView(), GalleryView.class).getChildCount() > 1);
        click(activity, button);
        AppHarness.waitFor("the hands", () -> find(activity.getWindow().getDecorView(), ListView.class) != null
                && find(activity.getWindow().getDecorView(), ListView.class).getAdapter().getCount() > 0);
    }

    static GameScreen game(InstaPokerActivity activity) {
        AppHarness.waitFor("the game", () -> find(activity.getWindow().getDecorView(), GameView.class) != null);
        // Wraps the first shown GameView in a new GameScreen helper.
        return new GameScreen(find(activity.getWindow().getDecorView(), GameView.class));
    }

    /** Plays the hand on screen with this pick, through to the completion popup. */
    static GameScreen playHand(InstaPokerActivity activity, String pick) {
        // While waiting for the end, any feedback or continue popup is closed, so the hand runs on
        // until the gamecomplete dialog appears.
        GameScreen game = game(activity);
        waitForChoice(game, pick);
        game.tap(game.choice(pick));
        game.waitFor("the end", () -> {
            if (game.popup(FeedbackView.class) != null) game.done(game.popup(FeedbackView.class));
            if (game.popup(ContinueView.class) != null) game.done(game.popup(ContinueView.class));
            return popup(activity, "gamecomplete") != null;
        });
        return game;
    }

    /** Opens the free pack from play now and starts its first hand. */
    static GameScreen firstHand(InstaPokerActivity activity) {
        openHandMenu(activity, R.id.pack_menu_left_button);
        click(activity, R.id.continue_button);
        return game(activity);
    }

    /** Waits for the choice buttons, past the prelude if the hand has one. */
    static void waitForChoice(GameScreen game, String pick) {
        game.waitFor("the choice", () -> {
            // A feedback popup is closed only while the choice is still missing, so that only the
            // prelude is dismissed; feedback shown after the choice appears is left open.
            if (game.popup(FeedbackView.class) != null && game.choice(pick) == null) game.done(game.popup(FeedbackView.class));
            return game.choice(pick) != null;
        });
    }

    static PackModel starter() {
        return StoreTest.stored("STARTER");
    }

    @Test
    public void playNowShowsFreePackWithArtAndOpensHandMenu() throws Exception {
        InstaPokerActivity activity = home();
        openHandMenu(activity, R.id.pack_menu_left_button);
        GalleryView gallery = find(activity.getWindow().getDecorView(), GalleryView.class);

        // Once the hand menu is open, the gallery is either gone or hidden.
        assertTrue(gallery == null || !gallery.isShown());
        // Back stack entry 1 is the hand menu, pushed above the pack menu at entry 0.
        assertTrue(activity.getFragmentManager().getBackStackEntryAt(1).getName().equals("HandMenuViewController"));
        ListView hands = find(activity.getWindow().getDecorView(), ListView.class);
        // The starter pack has two hands.
        assertEquals(2, hands.getAdapter().getCount());
        // The art counts as loaded once the image loader's memory cache holds a key containing
        // images/starter.png.
        AppHarness.waitFor("the pack art", () -> ImageLoader.getInstance().getMemoryCache().keys().stream()
                .anyMatch(k -> k.contains("images/starter.png")));
    }

    @Test
    public void handMenuShowsLockStateAlertsRestartsAndOpensInfo() throws Exception {
        InstaPokerActivity activity = home();
        openHandMenu(activity, R.id.pack_menu_left_button);
        ListView hands = find(activity.getWindow().getDecorView(), ListView.class);
        // Builds the second cell straight from the adapter; before any play its score layout is
        // gone.
        View second = hands.getAdapter().getView(1, null, hands);
        assertEquals(View.GONE, second.findViewById(R.id.hand_cell_score_layout).getVisibility());
        assertEquals("Start Pack", ((TextView) activity.findViewById(R.id.hand_menu_continue_text)).getText().toString());

        // Plays the first hand with Call, which earns 3, then cancels the completion popup to
        // return to the hand menu.
        click(activity, R.id.continue_button);
        playHand(activity, "Call");
        popupButton(activity, "gamecomplete", R.id.popup_bio_cancel_button);
        AppHarness.waitFor("the hand menu", () -> shown(activity, R.id.continue_button) != null);
        hands = find(activity.getWindow().getDecorView(), ListView.class);
        // After that play the button reads Continue, the first hand and the pack show 3, and the
        // second hand's score layout is visible.
        assertEquals("Continue", ((TextView) activity.findViewById(R.id.hand_menu_continue_text)).getText().toString());
        View first = hands.getAdapter().getView(0, null, hands);
        assertEquals("3", ((TextView) first.findViewById(R.id.label_hand_picker_current_score_number)).getText().toString());
        assertEquals(View.VISIBLE, hands.getAdapter().getView(1, null, hands).findViewById(R.id.hand_cell_score_layout).getVisibility());
        assertEquals("3", ((TextView) activity.findViewById(R.id.label_hand_picker_pack_current_score_number)).getText().toString());

        hands.performItemClick(first, 0, 0);
        // Tapping the played first hand brings up the popup dialog, answered here with OK.
        popupButton(activity, "popup", R.id.popup_bio_ok_button);

        // Restart, once confirmed, sets games played and current score back to 0 but keeps the
        // best score of 3.
        click(activity, R.id.restart_button);
        popupButton(activity, "popup", R.id.popup_bio_ok_button);
        AppHarness.waitFor("the reset", () -> starter().getNumberOfGamesPlayed() == 0);
        assertEquals(Integer.valueOf(0), starter().getCurrentScore());
        assertEquals(Integer.valueOf(3), starter().getBestScore());

        activity.findViewById(R.id.hand_menu_continue_text).getRootView();
        // Clicks each touchable Button labelled Info, after which the pack info screen shows the
        // pack title.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button && "Info".contentEquals(((android.widget.Button) v).getText())) v.performClick();
        }
        AppHarness.runFor(300);
        assertEquals("Starter Pack", ((TextView) shown(activity, R.id.pack_store_text_pack_title)).getText().toString());
    }

    @Test
    public void handPlaysOutWithFeedbackProfileAndScores() throws Exception {
        // Each sound gets a 50 ms duration and no preparation delay, so every player can finish
        // and be released during the test.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(50, 0));
        InstaPokerActivity activity = home();
        GameScreen game = firstHand(activity);
        game.waitFor("the prelude", () -> game.popup(FeedbackView.class) != null);
        assertTrue(game.quitShown());
        // the blinds come a second after the prelude closes; a stopped screen posts none
        game.waitFor("the prelude to close", () -> {
            if (game.popup(FeedbackView.class) != null) game.done(game.popup(FeedbackView.class));
            return game.popup(FeedbackView.class) == null;
        });
        AppHarness.current.pause().stop();
        AppHarness.runFor(1500);
        assertEquals(0, game.pot());
        // After restart and resume the blinds are posted and the hand reaches the choice.
        AppHarness.current.restart().resume();
        waitForChoice(game, "Call");
        // blinds 50 and 100, a raise to 300 and a call of 300
        assertEquals(750, game.pot());
        // 4950 is the 5000 starting stack less the 50 blind.
        assertEquals(4950, game.stack(0));

        // Tapping seat 3 opens that player's profile, which is closed before the choice is tapped.
        game.tapPlayer(3);
        game.waitFor("the profile", () -> game.popup(PlayerDetailView.class) != null);
        game.done(game.popup(PlayerDetailView.class));
        game.waitFor("the profile to close", () -> game.popup(PlayerDetailView.class) == null);

        game.tap(game.choice("Call"));
        game.waitFor("the feedback", () -> game.popup(FeedbackView.class) != null);
        FeedbackView feedback = game.popup(FeedbackView.class);
        assertEquals("Best", game.feedback(feedback));
        assertEquals("+3 ProCoins", game.points(feedback));
        // The on-screen score climbs to the 3 coins shown in the feedback.
        game.waitFor("the three coins", () -> game.score() == 3);
        game.done(feedback);
        game.waitFor("the end", () -> popup(activity, "gamecomplete") != null);
        assertTrue(game.boardCardShown(4));
        // 5000 less 300, 400 and 500 put in, plus the pot: 1000 before the flop, 800 and 1000 after
        assertEquals(3800 + 2800, game.stack(0));
        // each sound player is released once it has played
        assertFalse(game.sounds().isEmpty());
        for (MediaPlayer sound : game.sounds()) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        }

        // The first hand is saved as played with a score of 3, and the second hand stays
        // HAND_NOT_PLAYED.
        assertEquals(Integer.valueOf(1), starter().getNumberOfGamesPlayed());
        assertEquals(Integer.valueOf(3), starter().getCurrentScore());
        assertEquals(Integer.valueOf(3), new ScoreDataSource(activity).getAvaliableCoins());
        assertEquals(PackHand.HandState.HAND_NOT_PLAYED, PackListDataSource.getCurrentHandEntries().get(1).getState());

        // OK on the completion popup goes straight to the second hand.
        popupButton(activity, "gamecomplete", R.id.popup_bio_ok_button);
        GameScreen second = game(activity);
        second.waitFor("the choice", () -> second.choice("Raise") != null);
        second.tap(second.choice("Raise"));
        second.waitFor("the feedback", () -> second.popup(FeedbackView.class) != null);
        second.done(second.popup(FeedbackView.class));
        second.waitFor("the other action", () -> second.popup(ContinueView.class) != null);
        // After Raise and its feedback, the hand continues through a continue popup titled with
        // the other action.
        assertEquals("Continuing with Other Action", second.title(second.popup(ContinueView.class)));
        second.done(second.popup(ContinueView.class));
        second.waitFor("the end", () -> popup(activity, "gamecomplete") != null);
        // Lifetime coins reach 6, the 3 from the first hand plus those from the second.
        assertEquals(Integer.valueOf(6), new ScoreDataSource(activity).getLifetimeCoins());
    }

    @Test
    public void handNoLongerStoredRestartsTheApp() throws Exception {
        InstaPokerActivity activity = home();
        openHandMenu(activity, R.id.pack_menu_left_button);
        HandMenuEntry entry = PackListDataSource.getCurrentHandEntries().get(0);
        // A hand id that is not stored makes playCurrentHand start the activity again instead of
        // playing the hand.
        entry.setHandId("replaced-by-a-sync");
        PackListDataSource.setCurrentHandEntry(entry);
        activity.playCurrentHand(HandEntry.HandMode.HAND_PLAY_MODE);
        AppHarness.runFor(300);

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstaPokerActivity.class.getName(), restart.getComponent().getClassName());
        // the restarted hand screen saves no hand when the app goes to the background
        AppHarness.current.pause().stop().saveInstanceState(new Bundle());
    }

    @Test
    public void quitLeavesTheHandForTheHandMenu() throws Exception {
        InstaPokerActivity activity = home();
        GameScreen game = firstHand(activity);
        game.waitFor("the quit button", game::quitShown);
        // Quitting returns to the hand menu without counting a game as played.
        game.quit();
        game.waitFor("the hand menu", () -> shown(activity, R.id.continue_button) != null);
        assertEquals(Integer.valueOf(0), starter().getNumberOfGamesPlayed());
    }

    @Test
    public void practiceDisablesWrongPicksAndTellsTheBest() throws Exception {
        // the best choice, the one played after a wrong pick, has no note of its own
        AppHarness.serveWithout("STARTER.json", "\"note\": \"Calling keeps[^\"]*\",");
        InstaPokerActivity activity = home();
        openHandMenu(activity, R.id.pack_menu_left_button);
        click(activity, R.id.continue_button);
        playHand(activity, "Call");
        popupButton(activity, "gamecomplete", R.id.popup_bio_cancel_button);
        AppHarness.waitFor("the hand menu", () -> shown(activity, R.id.continue_button) != null);
        // Back from the hand menu to the pack menu, whose right button opens practice.
        activity.onBackPressed();
        AppHarness.runFor(300);
        click(activity, R.id.pack_menu_right_button);
        AppHarness.waitFor("the practice hands", () -> find(activity.getWindow().getDecorView(), ListView.class) != null
                && find(activity.getWindow().getDecorView(), ListView.class).getAdapter().getCount() > 0);
        ListView hands = find(activity.getWindow().getDecorView(), ListView.class);
        // Only the one hand already played is offered for practice.
        assertEquals(1, hands.getAdapter().getCount());
        hands.performItemClick(hands.getAdapter().getView(0, null, hands), 0, 0);

        GameScreen game = game(activity);
        // Fold is a wrong pick. After it, the Fold choice is disabled and the feedback marks the
        // pick with the x drawable; closing the feedback then shows the best choice, Call.
        waitForChoice(game, "Fold");
        game.tap(game.choice("Fold"));
        game.waitFor("the feedback", () -> game.popup(FeedbackView.class) != null);
        assertFalse(game.choiceEnabled("Fold"));
        assertEquals(R.drawable.x, game.bestChoiceMark(game.popup(FeedbackView.class)));
        game.done(game.popup(FeedbackView.class));
        game.waitFor("the best choice", () -> game.popup(ContinueView.class) != null);
        assertEquals("The Best choice is: Call", game.title(game.popup(ContinueView.class)));
    }

    @Test
    public void completingThePackShowsCompletedScreenAndSharingWorks() throws Exception {
        InstaPokerActivity activity = home();
        GameScreen game = firstHand(activity);
        waitForChoice(game, "Call");
        game.tap(game.choice("Call"));
        game.waitFor("the feedback", () -> game.popup(FeedbackView.class) != null);
        // Challenge in the feedback opens the sharing dialog under the tag test, with the hand's
        // subtitle and a screenshot.
        game.challenge(game.popup(FeedbackView.class));
        game.waitFor("the sharing dialog", () -> popup(activity, "test") != null);
        View sharing = popup(activity, "test").getView();
        assertEquals("Your move: Fold or Call?", ((TextView) sharing.findViewById(R.id.share_subtitle)).getText().toString());
        assertNotNull(((android.widget.ImageView) sharing.findViewById(R.id.screenshot_view)).getDrawable());
        sharing.findViewById(R.id.popup_facebook_button).performClick();
        AppHarness.runFor(200);
        // Facebook sharing posts a request whose name holds the subtitle, then shows a toast.
        assertTrue(Request.getLastPosted().getParameters().getString("name").contains("Your move: Fold or Call?"));
        assertEquals("Your move was shared on Facebook", ShadowToast.getTextOfLatestToast());
        sharing.findViewById(R.id.popup_twitter_button).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // Twitter sharing targets the Twitter app's package with the move text.
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertEquals("Your Move: Fold or Call", tweet.getStringExtra(Intent.EXTRA_TEXT));
        // checkActivities(true) makes the shadow application check started intents against
        // installed activities, so the second Twitter tap finds no app and shows a toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        sharing.findViewById(R.id.popup_twitter_button).performClick();
        assertEquals("You don't seem to have twitter installed on this device", ShadowToast.getTextOfLatestToast());
        sharing.findViewById(R.id.exit_popup).performClick();
        AppHarness.runFor(200);

        // Closing the feedback ends the first hand. OK then moves to the second, played with
        // Raise, which completes the pack with 6 coins.
        game.done(game.popup(FeedbackView.class));
        game.waitFor("the end", () -> popup(activity, "gamecomplete") != null);
        popupButton(activity, "gamecomplete", R.id.popup_bio_ok_button);
        playHand(activity, "Raise");
        popupButton(activity, "gamecomplete", R.id.popup_bio_ok_button);
        AppHarness.waitFor("the pack completed screen", () -> shown(activity, R.id.pack_completed_score_label) != null);
        assertTrue(((TextView) shown(activity, R.id.pack_completed_score_label)).getText().toString().contains("score of 6 ProCoins"));
        assertEquals(PackModel.PackState.PACK_COMPLETED, starter().getState());
        click(activity, R.id.completed_pack_exit_button);
        // Leaving the completed screen does not add the PowerTrainerUnlockedView fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag(PowerTrainerUnlockedView.class.getSimpleName()));
    }
}
