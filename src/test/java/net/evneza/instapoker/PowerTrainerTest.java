/*
 * Robolectric tests of the power trainer. Its home button shows only an info popup until two packs
 * are completed, and then an unlocked screen appears. After that the tests pick both completed
 * packs and draw hands into the stored POWER_TRAINER pack. The number of hands drawn is the
 * settings value, capped by the hands the packs hold, and no hand is drawn twice. They also check
 * that the played count and the chosen size survive leaving and reopening. The static helpers
 * drive the screens through PlayPackTest's click and popup helpers, and every test ends with
 * AppHarness.finish.
 */
package net.evneza.instapoker;

import static net.evneza.instapoker.PlayPackTest.click;
import static net.evneza.instapoker.PlayPackTest.find;
import static net.evneza.instapoker.PlayPackTest.home;
import static net.evneza.instapoker.PlayPackTest.playHand;
import static net.evneza.instapoker.PlayPackTest.popup;
import static net.evneza.instapoker.PlayPackTest.popupButton;
import static net.evneza.instapoker.PlayPackTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.FragmentManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.view.PowerTrainerUnlockedView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the power trainer. */
@RunWith(RobolectricTestRunner.class)
public class PowerTrainerTest {

    /**
     * Runs after each test whether it passed or failed, so one test's app state is torn down
     * through AppHarness.finish before the next test begins.
     */
    @After
    public void finish() {
        AppHarness.finish();
    }

    /**
     * Empties the fragment back stack to get back to the home screen, then lets AppHarness run for
     * 200 so the screen can settle before the next tap.
     */
    static void toHome(InstaPokerActivity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // The immediate form applies each pop at once, so the count in the loop condition drops;
        // queued pops would leave that count unchanged while the loop spins.
        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
        AppHarness.runFor(200);
    }

    /** Plays the two hands of the pack whose hand menu is open, through the completed screen. */
    static void completePack(InstaPokerActivity activity, String first, String second) {
        // Precondition: a pack's hand menu is open. After each hand the "gamecomplete" popup's OK
        // is tapped before the next hand is played, and the completed-pack screen's exit button is
        // tapped last.
        click(activity, R.id.continue_button);
        playHand(activity, first);
        popupButton(activity, "gamecomplete", R.id.popup_bio_ok_button);
        playHand(activity, second);
        popupButton(activity, "gamecomplete", R.id.popup_bio_ok_button);
        click(activity, R.id.completed_pack_exit_button);
    }

    /**
     * Gives the ListView of completed packs, or null while it is not shown; callers test for null
     * before they use it.
     */
    static ListView list(InstaPokerActivity activity) {
        return (ListView) shown(activity, R.id.power_trainer_pack_cell_layout);
    }

    /**
     * Gives the ListView of drawn hands, with the same null case as list.
     */
    static ListView hands(InstaPokerActivity activity) {
        return (ListView) shown(activity, R.id.power_trainer_hand_cell_layout);
    }

    /**
     * Drawn hands are stored as hand entries under this pack's id, which is why the tests look
     * them up through it.
     */
    static PackModel powerTrainerPack() {
        return StoreTest.stored("POWER_TRAINER");
    }

    @Test
    public void unlockedByTwoCompletedPacksThenDrawsPlaysAndReopens() throws Exception {
        InstaPokerActivity activity = home();
        click(activity, R.id.power_trainer_button);
        // With no pack completed, the first tap only opens the info popup, and its body must hold
        // the not-available text.
        AppHarness.waitFor("the info popup", () -> popup(activity, "power_popup") != null);
        assertEquals(activity.getString(R.string.power_trainer_not_avalible),
                ((TextView) popup(activity, "power_popup").getView().findViewById(R.id.popup_text_body)).getText().toString());
        popupButton(activity, "power_popup", R.id.popup_bio_ok_button);

        // Completing the first of the two packs that unlock the trainer.
        PlayPackTest.openHandMenu(activity, R.id.pack_menu_left_button);
        completePack(activity, "Call", "Raise");
        // One completed pack is not enough: the unlocked screen's fragment must still be missing.
        assertTrue(activity.getFragmentManager().findFragmentByTag(PowerTrainerUnlockedView.class.getSimpleName()) == null);
        toHome(activity);
        // The Bonus Pack is bought with the coins the first pack earned; its success popup leads
        // into its hand menu, and completing it is the second completion.
        StoreTest.openDetails(activity, R.id.redeem_pro_coins_button, 0, "Bonus Pack");
        click(activity, R.id.pack_store_details_button_purchase_button);
        popupButton(activity, "suc", R.id.popup_bio_ok_button);
        AppHarness.waitFor("the bonus hand menu", () -> shown(activity, R.id.continue_button) != null);
        completePack(activity, "Raise", "Call");
        AppHarness.waitFor("the unlocked screen", () -> shown(activity, R.id.power_train_unlocked_try_button) != null);

        click(activity, R.id.power_train_unlocked_try_button);
        popupButton(activity, "popup", R.id.popup_bio_ok_button);
        // The adapter count shows the two packs are loaded, and the child count shows their rows
        // are laid out, so getChildAt below finds views.
        AppHarness.waitFor("the completed packs", () -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getCount() == 2 && list(activity).getChildCount() == 2);
        // Continue is tapped once before any pack is picked and its popup dismissed; the same
        // button is tapped again after both rows are selected.
        click(activity, R.id.power_trainer_continue_button);
        popupButton(activity, "bioPopup", R.id.popup_bio_ok_button);
        ListView packs = list(activity);
        // performItemClick takes the row view, its position and its id; rows 0 and 1 pick both
        // completed packs.
        packs.performItemClick(packs.getChildAt(0), 0, 0);
        packs.performItemClick(packs.getChildAt(1), 1, 1);
        click(activity, R.id.power_trainer_continue_button);
        popupButton(activity, "bioPopup", R.id.popup_bio_ok_button);

        // the size setting is 10, and the two packs hold 4 hands: all 4 are drawn, none twice
        AppHarness.waitFor("the power trainer hands", () -> hands(activity) != null && hands(activity).getAdapter().getCount() == 4);
        assertEquals(Integer.valueOf(4), powerTrainerPack().getNumberOfHands());
        List<HandMenuEntry> drawn = new PackHandDataSource(activity).getHandEntriesForPackId(powerTrainerPack().getId());
        // Duplicate names collapse in the set, so a size of 4 from 4 entries proves each drawn
        // hand is different.
        Set<String> names = new HashSet<String>();
        for (HandMenuEntry entry : drawn) {
            names.add(entry.getName());
        }
        assertEquals(4, names.size());

        // Plays the first drawn hand and taps cancel on the completion popup, which returns to the
        // power trainer menu instead of going on to the next hand.
        click(activity, R.id.power_trainer_continue_button);
        playHand(activity, "Fold");
        popupButton(activity, "gamecomplete", R.id.popup_bio_cancel_button);
        AppHarness.waitFor("the power trainer menu", () -> shown(activity, R.id.power_trainer_shuffle_button) != null);
        // After one hand the played count reads 1 and the button reads Continue; the stored pack's
        // games-played value matches.
        assertEquals("1", ((TextView) shown(activity, R.id.power_trainer_label_hand_picker_pack_hand_count_number)).getText().toString());
        assertEquals("Continue", ((Button) shown(activity, R.id.power_trainer_continue_button)).getText().toString());
        assertEquals(Integer.valueOf(1), powerTrainerPack().getNumberOfGamesPlayed());

        toHome(activity);
        // Now that the trainer is unlocked, the home button opens the stored trainer menu
        // directly, still showing 1 played.
        click(activity, R.id.power_trainer_button);
        AppHarness.waitFor("the power trainer menu again", () -> shown(activity, R.id.power_trainer_shuffle_button) != null);
        assertEquals("1", ((TextView) shown(activity, R.id.power_trainer_label_hand_picker_pack_hand_count_number)).getText().toString());

        // a changed size shows at once and is drawn at the next shuffle (see the draw test)
        toHome(activity);
        SettingsDataSource.setPowerTrainerNumberPacks(5);
        click(activity, R.id.power_trainer_button);
        AppHarness.waitFor("the stored power trainer", () -> shown(activity, R.id.power_trainer_shuffle_button) != null);
        // The total label shows the setting, 5, at once, although the stored draw still holds 4
        // hands.
        assertEquals("5", ((TextView) shown(activity, R.id.power_trainer_label_hand_picker_pack_hand_count_total_number)).getText().toString());
    }

    /**
     * Reads the hand entries stored under the power trainer pack through the running activity; the
     * set size counts the distinct hands drawn.
     */
    static Set<String> drawnNames() {
        Set<String> names = new HashSet<String>();
        for (HandMenuEntry entry : new PackHandDataSource(InstaPokerActivity.instance).getHandEntriesForPackId(powerTrainerPack().getId())) {
            names.add(entry.getName());
        }
        return names;
    }

    /**
     * Precondition: the completed-pack list is open and holds exactly two rows. It selects both,
     * checks the selection mark, then draws with Continue.
     */
    static void selectBothAndDraw(InstaPokerActivity activity) {
        AppHarness.waitFor("the completed packs", () -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getChildCount() == 2);
        ListView packs = list(activity);
        packs.performItemClick(packs.getChildAt(0), 0, 0);
        packs.performItemClick(packs.getChildAt(1), 1, 1);
        // a row built again, as when it scrolls back into view, still shows its pack selected
        ImageView mark = (ImageView) packs.getAdapter().getView(0, null, packs).findViewById(R.id.power_train_button_selected);
        // Drawables are compared by constant state, since two drawables loaded from the same
        // resource are separate objects that share that state.
        assertEquals(activity.getDrawable(R.drawable.check).getConstantState(), mark.getDrawable().getConstantState());
        click(activity, R.id.power_trainer_continue_button);
        popupButton(activity, "bioPopup", R.id.popup_bio_ok_button);
    }

    @Test
    public void drawTakesItsSizeFromSettingsWithoutRepeats() throws Exception {
        InstaPokerActivity activity = home();
        // The current pack entry must be set first, because purchaseCurrentPackFromStore buys that
        // entry; the two empty callbacks ignore its outcome.
        PackListDataSource.setCurrentPackEntry(StoreTest.stored("PRO_PACK"));
        AppHarness.billing.markPaid("net.evneza.instapoker.pro_pack");
        // The sku is marked paid first, so this purchase succeeds, and loading purchased packs
        // from the server then stores PRO_PACK with all its hands.
        new PackListDataSource(activity).purchaseCurrentPackFromStore(o -> { }, o -> { });
        new PackListDataSource(activity).loadPurchasedPacksFromServer();
        PackDataSource packs = new PackDataSource(activity);
        // Both packs are marked completed directly in the database instead of by playing them;
        // loadPacksFromDB then rebuilds the app's pack lists from those rows.
        packs.setPackState(StoreTest.stored("STARTER").getId(), PackModel.PackState.PACK_COMPLETED);
        packs.setPackState(StoreTest.stored("PRO_PACK").getId(), PackModel.PackState.PACK_COMPLETED);
        new PackListDataSource(activity).loadPacksFromDB();
        SettingsDataSource.setPowerTrainerNumberPacks(5);

        click(activity, R.id.power_trainer_button);
        // Once two packs are completed, the first tap shows a popup before the pack list.
        popupButton(activity, "popup", R.id.popup_bio_ok_button);
        selectBothAndDraw(activity);
        // The packs hold 6 hands; with a size of 5, 5 are drawn, and drawnNames confirms 5
        // distinct.
        AppHarness.waitFor("five hands", () -> hands(activity) != null && hands(activity).getAdapter().getCount() == 5);
        assertEquals(5, drawnNames().size());

        // The new size is set before Shuffle, which reopens the pack list; the draw then takes
        // min(20, 6) = 6 hands.
        SettingsDataSource.setPowerTrainerNumberPacks(20);
        click(activity, R.id.power_trainer_shuffle_button);
        selectBothAndDraw(activity);
        // the packs hold 6 hands, fewer than 20
        AppHarness.waitFor("six hands", () -> hands(activity) != null && hands(activity).getAdapter().getCount() == 6);
        assertEquals(6, drawnNames().size());
        // The total label shows the setting, 20, even though only 6 hands could be drawn.
        assertEquals("20", ((TextView) shown(activity, R.id.power_trainer_label_hand_picker_pack_hand_count_total_number)).getText().toString());
    }
}
