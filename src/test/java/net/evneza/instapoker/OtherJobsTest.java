/*
 * Robolectric tests of the InstaPoker screens outside pack play: the help pager, stats, settings,
 * the feedback mail, the follow prompt, the upgrade check, a launch message and recreation on
 * rotation. Most tests reach home through PlayPackTest.home, which backs out of help. They then
 * drive views by id, or by button label through barButton. They check both what is on screen and
 * the values saved through the data sources. The view-finding, clicking and popup helpers come
 * from PlayPackTest, so both classes find views and wait in the same way. Some tests seed pack
 * progress directly with playStarterThrough rather than playing hands on the game screen.
 */
package net.evneza.instapoker;

import static net.evneza.instapoker.PlayPackTest.click;
import static net.evneza.instapoker.PlayPackTest.find;
import static net.evneza.instapoker.PlayPackTest.home;
import static net.evneza.instapoker.PlayPackTest.popup;
import static net.evneza.instapoker.PlayPackTest.popupButton;
import static net.evneza.instapoker.PlayPackTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.CanvasAnimation;
import net.evneza.instapoker.view.FollowOnTwitterView;
import net.evneza.instapoker.view.HelpController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3 and 13 to 19: help, stats, settings, feedback, follow prompt, upgrade, message, rotation. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    /**
     * Runs after every test. It finishes the launched activity and calls startServer with null,
     * undoing the temporary data directory that unsupportedVersionAsksToUpgrade passes in, so
     * changed pack data can't reach the next test.
     */
    @After
    public void finish() throws Exception {
        AppHarness.finish();
        AppHarness.startServer(null);
    }

    /**
     * Clicks a button found by its label rather than its id. It waits first because the button may
     * not be on screen yet when this is called, then runs the harness for 200 so the click's
     * effects settle before the caller checks anything.
     */
    static void barButton(InstaPokerActivity activity, String text) {
        AppHarness.waitFor("the " + text + " button", () -> barButtonView(activity, text) != null);
        barButtonView(activity, text).performClick();
        AppHarness.runFor(200);
    }

    /**
     * Scans the touchables of the whole window for a shown Button whose text matches the label
     * exactly. When several match, each later one replaces the earlier, so the last in
     * getTouchables order is returned, as PlayPackTest.lastShown does for ids. Returns null when
     * no shown button has the label.
     */
    static View barButtonView(InstaPokerActivity activity, String text) {
        View found = null;
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText()) && v.isShown()) found = v;
        }
        return found;
    }

    /** Records both hands of the starter pack as played, as the game screen does at each hand's end. */
    static void playStarterThrough(int firstScore, int secondScore) {
        // Looks the starter pack up by its web name and loads its hands. It then sets the shared
        // current pack, hand list and hand before each gameCompete call, because gameCompete
        // scores whichever hand is current at that moment.
        PackListDataSource dataSource = new PackListDataSource(InstaPokerActivity.instance);
        PackModel starter = dataSource.getPackModelFromWebNameFromDatabase("STARTER");
        List<HandMenuEntry> hands = new PackHandDataSource(InstaPokerActivity.instance).getHandEntriesForPackId(starter.getId());
        PackListDataSource.setCurrentPackEntry(PackListDataSource.getPurchasedPacks().get(0));
        PackListDataSource.setCurrentHandEntries(hands);
        PackListDataSource.setCurrentHandEntry(hands.get(0));
        // Example: playStarterThrough(3, 1) scores 3 on the first hand and 1 on the second, for
        // the 4 coins the stats test expects.
        dataSource.gameCompete(firstScore);
        PackListDataSource.setCurrentHandEntry(hands.get(1));
        dataSource.gameCompete(secondScore);
    }

    @Test
    public void helpPagesThroughAndDoneRecordsTheTutorial() throws Exception {
        // A fresh launch opens on the help pager, which has five pages.
        InstaPokerActivity activity = AppHarness.launch().get();
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        assertEquals(5, pager.getAdapter().getCount());
        assertNotNull(shown(activity, R.id.indicator));
        // Each press of next moves the pager one page, so after four presses it sits on page 4,
        // the last.
        for (int page = 1; page < 5; page++) {
            click(activity, R.id.next_button_help);
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page the next button's layout is invisible, which leaves only done.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_button_help_layout).getVisibility());
        click(activity, R.id.done_button_help);
        // Done pops help off the back stack and records that the tutorial was shown.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertTrue(SettingsDataSource.getTutorialShown());

        // A second launch, with the tutorial recorded, opens with an empty back stack, so help
        // does not appear again.
        AppHarness.finish();
        InstaPokerActivity second = AppHarness.launch().get();
        assertEquals(0, second.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void statsShowNameCoinsAndOneRowPerPack() throws Exception {
        InstaPokerActivity activity = home();
        // Scores of 3 and 1 make 4 coins, shown as both available and lifetime totals.
        playStarterThrough(3, 1);
        click(activity, R.id.bottom_bar_stats);
        assertEquals("Poker Player", ((TextView) shown(activity, R.id.label_stats_player_name)).getText().toString());
        assertEquals("4", ((TextView) shown(activity, R.id.label_stats_number_of_pro_coins_available)).getText().toString());
        assertEquals("4", ((TextView) shown(activity, R.id.label_stats_number_of_pro_coins_lifetime)).getText().toString());
        LinearLayout rows = (LinearLayout) shown(activity, R.id.pack_stat_layout);
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        // The single pack row shows its name and author, then the best, current and first scores,
        // each the 4 from the two hands, and a maximum score of 6.
        String[] expected = {"Starter Pack", "Dana Fold", "4", "4", "4", "6"};
        int[] ids = {R.id.label_stats_pack_name, R.id.label_stats_pack_author, R.id.label_stats_pack_best_score,
                R.id.label_stats_pack_current_score, R.id.label_stats_pack_first_score, R.id.label_stats_pack_max_score};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
        // the name row shows below the top bar, and the pack rows below it
        View bar = activity.statsViewController.navBar;
        // getLocationOnScreen writes x at index 0 and y at index 1, so only the [1] entries are
        // compared below.
        int[] barAt = new int[2], nameAt = new int[2], rowsAt = new int[2];
        bar.getLocationOnScreen(barAt);
        shown(activity, R.id.label_stats_player_name).getLocationOnScreen(nameAt);
        rows.getLocationOnScreen(rowsAt);
        assertTrue(nameAt[1] >= barAt[1] + bar.getHeight());
        assertTrue(rowsAt[1] > nameAt[1]);
    }

    @Test
    public void settingsKeepNameSwitchesAndOneTrainerSize() throws Exception {
        InstaPokerActivity activity = home();
        barButton(activity, "Settings");
        EditText name = (EditText) shown(activity, R.id.setting_name_field);
        // An empty name submitted with Done falls back to the default Poker Player.
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Poker Player", SettingsDataSource.getName());
        // Typing alone saves the new name, with no Done action needed.
        name.setText("Ace");
        assertEquals("Ace", SettingsDataSource.getName());

        ((Switch) shown(activity, R.id.sounds_switch)).setChecked(false);
        assertFalse(SettingsDataSource.getSounds());
        // Turning sounds off also turns off click sounds on the other settings views, checked here
        // on the restore row.
        assertFalse(shown(activity, R.id.setting_restore).isSoundEffectsEnabled());
        ((Switch) shown(activity, R.id.animations_switch)).setChecked(true);
        // With the animations switch on, doAnimation reports true at 0.5 for a one-second
        // CanvasAnimation. The anonymous subclass only supplies animationFunction, which returns
        // true.
        CanvasAnimation halfSecond = new CanvasAnimation(1.0f, null) {
            @Override
            public boolean animationFunction() {
                return true;
            }
        };
        assertTrue(halfSecond.doAnimation(0.5f));

        // The three trainer-size toggles act as one choice. Picking five saves 5, unchecks ten and
        // twenty, and leaves five unclickable while it is the selected size.
        click(activity, R.id.trainer_five_button);
        assertEquals(Integer.valueOf(5), SettingsDataSource.getPowerTrainerNumberPacks());
        assertTrue(((ToggleButton) shown(activity, R.id.trainer_five_button)).isChecked());
        assertFalse(((ToggleButton) shown(activity, R.id.trainer_ten_button)).isChecked());
        assertFalse(((ToggleButton) shown(activity, R.id.trainer_twnty_button)).isChecked());
        assertFalse(shown(activity, R.id.trainer_five_button).isClickable());

        // Backing out of settings and opening stats shows the name typed earlier.
        activity.onBackPressed();
        click(activity, R.id.bottom_bar_stats);
        assertEquals("Ace", ((TextView) shown(activity, R.id.label_stats_player_name)).getText().toString());
    }

    @Test
    public void feedbackStartsTheMailChooser() throws Exception {
        InstaPokerActivity activity = home();
        click(activity, R.id.bottom_bar_feedback);
        // The feedback button starts a chooser wrapping the mail intent, so the mail itself is
        // read from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("InstaPoker 1.6 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body ends with a reference built from the device's unique id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Ref# " + Utils.getDeviceUniqueId(activity)));
    }

    @Test
    public void followPromptShowsOnceAfterAPackIsCompleted() throws Exception {
        InstaPokerActivity activity = home();
        // Scores of 3 and 3 complete the starter pack, and play now then shows the follow prompt
        // before the pack menu.
        playStarterThrough(3, 3);
        click(activity, R.id.play_now_button);
        AppHarness.waitFor("the follow prompt", () -> barButtonView(activity, "Skip") != null);
        // Follow opens a view intent, moves on to the pack menu and records the prompt as shown
        // once.
        barButton(activity, "Follow");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        AppHarness.waitFor("the pack menu", () -> shown(activity, R.id.pack_menu_left_button) != null);
        assertEquals(Integer.valueOf(1), SettingsDataSource.getTwitterShown());

        // A second visit to play now reaches the pack menu without adding the prompt fragment
        // again.
        PowerTrainerTest.toHome(activity);
        click(activity, R.id.play_now_button);
        AppHarness.waitFor("the pack menu", () -> shown(activity, R.id.pack_menu_left_button) != null);
        assertNull(activity.getFragmentManager().findFragmentByTag(FollowOnTwitterView.class.getSimpleName()));
    }

    @Test
    public void unsupportedVersionAsksToUpgrade() throws Exception {
        // Copies each regular file of the server data directory, named by the
        // instapoker.server.data system property, into a temporary directory, so the edit below
        // leaves the shared data unchanged.
        Path data = Files.createTempDirectory("gameserver");
        try (Stream<Path> files = Files.list(Paths.get(System.getProperty("instapoker.server.data")))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file)) Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        // Raising lowest-version from 1 to 10 in the copied packs.json makes the served data
        // demand a newer app version.
        Files.writeString(data.resolve("packs.json"), Files.readString(data.resolve("packs.json"))
                .replace("\"lowest-version\": \"1\"", "\"lowest-version\": \"10\""));
        AppHarness.startServer(data);
        InstaPokerActivity activity = home();
        // Each of the four home buttons shows the same upgrade popup. For all but the last, the
        // popup is cancelled and dismissed so that the next button can open it again.
        for (int button : new int[] {R.id.play_now_button, R.id.get_hand_packs_button, R.id.redeem_pro_coins_button, R.id.power_trainer_button}) {
            activity.findViewById(button).performClick();
            AppHarness.runFor(200);
            assertEquals("Version Not Supported", ((TextView) popup(activity, "upgrade popup").getView().findViewById(R.id.popup_title)).getText().toString());
            if (button != R.id.power_trainer_button) {
                popup(activity, "upgrade popup").getView().findViewById(R.id.popup_bio_cancel_button).performClick();
                ((android.app.DialogFragment) popup(activity, "upgrade popup")).dismiss();
                AppHarness.runFor(200);
            }
        }
        // OK on the upgrade popup opens the app's market details page.
        popupButton(activity, "upgrade popup", R.id.popup_bio_ok_button);
        assertEquals("market://details?id=net.evneza.instapoker", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void launchMessageShowsOverHome() throws Exception {
        AppHarness.launch();
        AppHarness.finish();
        // The IN-APP-MSG extra carries the text that the power_popup dialog shows over home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstaPokerActivity.class).putExtra("IN-APP-MSG", "New packs are out!");
        InstaPokerActivity activity = AppHarness.launchWithoutWaiting(intent, true).get();
        AppHarness.waitFor("the message", () -> popup(activity, "power_popup") != null);
        assertEquals("New packs are out!", ((TextView) popup(activity, "power_popup").getView().findViewById(R.id.popup_text_body)).getText().toString());
    }

    @Test
    public void rotationKeepsThePackAndRestoredScreensRestartHome() throws Exception {
        InstaPokerActivity activity = AppHarness.launch().get();
        // Closes help, opens the free pack's hand menu and starts its first hand, then recreates
        // the activity the way a rotation does.
        click(activity, R.id.done_button_help);
        PlayPackTest.openHandMenu(activity, R.id.pack_menu_left_button);
        click(activity, R.id.continue_button);
        PlayPackTest.game(activity);
        ActivityController<InstaPokerActivity> controller = AppHarness.current;
        controller.recreate();
        AppHarness.runFor(300);
        // The current pack entry is still the starter after recreation.
        assertEquals("STARTER", PackListDataSource.getCurrentPackEntry().getWebName());
        // the pack menu, the hand menu and the hand: all but the first are popped
        assertEquals(1, controller.get().getFragmentManager().getBackStackEntryCount());
        // The restored screen restarts the activity with CLEAR_TASK and NEW_TASK. Only those two
        // bits are masked out of the flags, so any other flags set on the intent don't affect the
        // check.
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(InstaPokerActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
