/*
 * Robolectric tests of the billed store and the ProCoin bonus packs. The helpers read packs from
 * the database by web name and count their stored hands. They also check the Play Now list, open a
 * pack's details from the gallery, wait for a purchase to finish writing, and buy a pack with its
 * sku marked paid in the harness billing. The store's answer to such a buy goes to
 * onActivityResult, and the server's reply then decides whether the pack is stored as bought. The
 * tests cover the price, unpaid and refused purchases, offline details, bundles, spending coins,
 * restoring purchases and the mapping between sku and web name.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.ScoreDataSource;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.view.GalleryView;
import net.evneza.instapoker.view.GameScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the store with billing, and the ProCoin bonus packs. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Runs after each test to tear the app down through AppHarness.finish.
     */
    @After
    public void finish() {
        AppHarness.finish();
    }

    static PackModel stored(String webName) {
        // Needs a launched activity, since the data source is built on
        // InstaPokerActivity.instance. It returns null when no pack has that web name, which the
        // tests use to check that a pack was pruned.
        return new PackListDataSource(InstaPokerActivity.instance).getPackModelFromWebNameFromDatabase(webName);
    }

    /** Whether the pack is stored as bought; false while it is being replaced. */
    static boolean purchased(String webName) {
        PackModel pack = stored(webName);
        // A missing row counts as not bought instead of throwing.
        return pack != null && pack.getPurchased() == 1;
    }

    /** The stored hands of the pack; 0 while the pack is being replaced. */
    static int handsOf(String webName) {
        PackModel pack = stored(webName);
        // Both a missing pack and a null hand list count as 0 hands.
        List<?> hands = pack == null ? null : new PackHandDataSource(InstaPokerActivity.instance).getHandEntriesForPackId(pack.getId());
        return hands == null ? 0 : hands.size();
    }

    static boolean listedUnderPlayNow(String webName) {
        // Checks the static purchased-pack list behind Play Now, not the database.
        return PackListDataSource.getPurchasedPacks().stream().anyMatch(p -> p.getWebName().equals(webName));
    }

    /** Opens the details of the gallery's pack at this index in the store or the bonus packs. */
    static void openDetails(InstaPokerActivity activity, int menuButton, int index, String name) {
        // Precondition: the home screen, where menuButton opens either the store or the bonus
        // gallery.
        click(activity, menuButton);
        AppHarness.waitFor("the pack cells", () -> find(activity.getWindow().getDecorView(), GalleryView.class) != null
                && find(activity.getWindow().getDecorView(), GalleryView.class).getChildCount() > index);
        GalleryView gallery = find(activity.getWindow().getDecorView(), GalleryView.class);
        // One bitmap the size of the gallery, created once and reused; each poll below draws the
        // gallery into it.
        Bitmap frame = Bitmap.createBitmap(gallery.getWidth(), gallery.getHeight(), Bitmap.Config.ARGB_8888);
        // A tap on another cell scrolls the gallery to it; a tap on the centred cell opens it.
        AppHarness.waitFor("the details of " + name, () -> {
            // Done as soon as the purchase button exists, meaning the details screen is open.
            if (activity.findViewById(R.id.pack_store_details_button_purchase_button) != null) return true;
            gallery.draw(new Canvas(frame));
            // Example: with index 1 and the gallery centred on cell 0, the first tap scrolls to
            // cell 1. A later tap, once cell 1 is current or named details are shown, opens it.
            if (shown(activity, R.id.pack_details_name) != null && ((TextView) shown(activity, R.id.pack_details_name)).getText().toString().equals(name)
                    || gallery.getCurrentPack() != index) {
                gallery.getChildAt(index).performClick();
            }
            return false;
        });
    }

    /**
     * Waits for the purchase's loading dialog to close: the purchase task has written all it
     * writes. The app's data sources share one database handle that any of them may close, so the
     * test reads the database only once the task's writes are over.
     */
    static void waitForPurchase(InstaPokerActivity activity) {
        AppHarness.waitFor("the purchase", () -> activity.getFragmentManager().findFragmentByTag("loadingDialog") == null);
    }

    /**
     * Gives the purchase button's label: a price such as "Get for $1.99" in the store, or a cost
     * such as "4 ProCoins" for bonus packs.
     */
    static String purchaseText(InstaPokerActivity activity) {
        return ((Button) shown(activity, R.id.pack_store_details_button_purchase_button)).getText().toString();
    }

    @Test
    public void storeShowsPriceAndUnpaidPurchaseFails() throws Exception {
        InstaPokerActivity activity = home();
        openDetails(activity, R.id.get_hand_packs_button, 0, "Pro Pack");
        assertEquals(2, PackListDataSource.getNonPurchasedPacks().size());
        assertEquals("Pro Pack", ((TextView) shown(activity, R.id.pack_store_text_pack_title)).getText().toString());
        assertEquals("Sam Raise", ((TextView) shown(activity, R.id.details_author_name_text)).getText().toString());
        assertEquals("6", ((TextView) shown(activity, R.id.details_label_coin_max_earn)).getText().toString());
        // The price is polled because it appears some time after the details screen.
        AppHarness.waitFor("the price", () -> purchaseText(activity).equals("Get for $1.99"));

        click(activity, R.id.pack_store_details_button_bio_button);
        AppHarness.waitFor("the bio", () -> popup(activity, "bio_popup") != null);
        assertEquals("Sam Raise writes hand packs.", ((TextView) popup(activity, "bio_popup").getView().findViewById(R.id.popup_text_body)).getText().toString());
        popupButton(activity, "bio_popup", R.id.popup_bio_ok_button);
        // Online, the offline indicator is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.offline_indicator_details_layout).getVisibility());

        // The sku was never marked paid, so the purchase fails: PRO_PACK stays unpurchased and is
        // not listed under Play Now.
        shown(activity, R.id.pack_store_details_button_purchase_button).performClick();
        popupButton(activity, "purchase_failed_popup", R.id.popup_bio_ok_button);
        assertEquals(Integer.valueOf(0), stored("PRO_PACK").getPurchased());
        assertFalse(listedUnderPlayNow("PRO_PACK"));

        // The preview still plays even though the pack is not bought, reaching the hand's Call
        // choice.
        click(activity, R.id.pack_store_details_button_preview_button);
        GameScreen preview = PlayPackTest.game(activity);
        PlayPackTest.waitForChoice(preview, "Call");
    }

    @Test
    public void detailsOfflineShowTheIndicatorAndNoPurchase() throws Exception {
        InstaPokerActivity activity = home();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees itself as offline. The indicator then shows,
        // and the purchase button is INVISIBLE: hidden, but still taking its space.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openDetails(activity, R.id.get_hand_packs_button, 0, "Pro Pack");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_indicator_details_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pack_store_details_button_purchase_button).getVisibility());
    }

    /** Opens the details of the store's pack at this index and buys it, paid; the store's answer. */
    static Intent buyPaid(InstaPokerActivity activity, int index, String name, String sku) {
        // Precondition: the home screen. The price must show before the sku is marked paid and the
        // button tapped. runFor(300) lets the purchase reach billing, and the returned result is
        // null if it never did.
        openDetails(activity, R.id.get_hand_packs_button, index, name);
        assertEquals(name, ((TextView) shown(activity, R.id.pack_store_text_pack_title)).getText().toString());
        AppHarness.waitFor("the price", () -> purchaseText(activity).startsWith("Get for"));
        AppHarness.billing.markPaid(sku);
        shown(activity, R.id.pack_store_details_button_purchase_button).performClick();
        AppHarness.runFor(300);
        return AppHarness.billing.purchaseResult(sku);
    }

    @Test
    public void paidPurchaseIsConfirmedByTheServerAndListedUnderPlayNow() throws Exception {
        InstaPokerActivity activity = home();
        // The paid result goes back to the activity; the server confirms it, the hand menu opens,
        // and PRO_PACK is stored as bought with its 4 hands.
        activity.onActivityResult(1001, Activity.RESULT_OK, buyPaid(activity, 0, "Pro Pack", "net.evneza.instapoker.pro_pack"));

        AppHarness.waitFor("the hand menu", () -> shown(activity, R.id.continue_button) != null);
        assertEquals(Integer.valueOf(1), stored("PRO_PACK").getPurchased());
        AppHarness.waitFor("the pack's hands", () -> handsOf("PRO_PACK") == 4);
        assertTrue(listedUnderPlayNow("PRO_PACK"));
    }

    @Test
    public void purchaseTheServerRefusesFailsAndKeepsThePackInTheStore() throws Exception {
        InstaPokerActivity activity = home();
        // a receipt without a purchase token: the game server answers "Forbidden"
        Intent receipt = buyPaid(activity, 0, "Pro Pack", "net.evneza.instapoker.pro_pack");
        // The purchase token in the purchase data is emptied by regex, so the server refuses the
        // receipt.
        receipt.putExtra("INAPP_PURCHASE_DATA", receipt.getStringExtra("INAPP_PURCHASE_DATA")
                .replaceFirst("\"purchaseToken\":\"[^\"]*\"", "\"purchaseToken\":\"\""));
        activity.onActivityResult(1001, Activity.RESULT_OK, receipt);

        // After the refusal, the fail popup shows and the pack stays in the store, unbought.
        popupButton(activity, "fail_popup", R.id.popup_bio_ok_button);
        assertEquals(Integer.valueOf(0), stored("PRO_PACK").getPurchased());
        assertFalse(listedUnderPlayNow("PRO_PACK"));
    }

    @Test
    public void paidBundleBringsItsMemberPacks() throws Exception {
        InstaPokerActivity activity = home();
        // The bundle is cell 1 of the store. waitForPurchase runs before any database read because
        // of the shared handle described above.
        activity.onActivityResult(1001, Activity.RESULT_OK, buyPaid(activity, 1, "Starter and Pro Bundle", "net.evneza.instapoker.bundle"));
        waitForPurchase(activity);

        AppHarness.waitFor("the bundle", () -> purchased("BUNDLE"));
        // Buying the bundle also stores its member PRO_PACK as bought, with its 4 hands.
        AppHarness.waitFor("the member's hands", () -> handsOf("PRO_PACK") == 4);
        assertEquals(Integer.valueOf(1), stored("PRO_PACK").getPurchased());
    }

    @Test
    public void bonusPackNeedsEarnedCoinsAndSpendsThem() throws Exception {
        InstaPokerActivity activity = home();
        openDetails(activity, R.id.redeem_pro_coins_button, 0, "Bonus Pack");
        // With no coins yet, the 4-coin cost fails. Two back presses leave the details screen and
        // the gallery.
        assertEquals("4 ProCoins", purchaseText(activity));
        shown(activity, R.id.pack_store_details_button_purchase_button).performClick();
        popupButton(activity, "fail", R.id.popup_bio_cancel_button);
        activity.onBackPressed();
        activity.onBackPressed();
        AppHarness.runFor(300);

        PlayPackTest.openHandMenu(activity, R.id.pack_menu_left_button);
        click(activity, R.id.continue_button);
        playHand(activity, "Call");
        popupButton(activity, "gamecomplete", R.id.popup_bio_ok_button);
        playHand(activity, "Raise");
        popupButton(activity, "gamecomplete", R.id.popup_bio_cancel_button);
        // Completing the starter's two hands earns 6 coins.
        assertEquals(Integer.valueOf(6), new ScoreDataSource(activity).getAvaliableCoins());
        // Empties the back stack to return home before opening the bonus gallery again.
        while (activity.getFragmentManager().getBackStackEntryCount() > 0) {
            activity.getFragmentManager().popBackStackImmediate();
        }

        openDetails(activity, R.id.redeem_pro_coins_button, 0, "Bonus Pack");
        shown(activity, R.id.pack_store_details_button_purchase_button).performClick();
        popupButton(activity, "suc", R.id.popup_bio_ok_button);
        waitForPurchase(activity);
        AppHarness.waitFor("the bonus pack", () -> purchased("BONUS_PACK"));
        AppHarness.waitFor("the bonus hands", () -> handsOf("BONUS_PACK") == 2);
        // Spending 4 of the 6 coins leaves 2, and BONUS_PACK is stored with its 2 hands and listed
        // under Play Now.
        assertEquals(Integer.valueOf(2), new ScoreDataSource(activity).getAvaliableCoins());
        assertTrue(listedUnderPlayNow("BONUS_PACK"));
    }

    @Test
    public void restorePurchasesReloadsFromBillingAndServer() throws Exception {
        InstaPokerActivity activity = home();
        // The Settings button is found by its text among the touchable views, since the test has
        // no id for it.
        for (android.view.View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && "Settings".contentEquals(((Button) v).getText())) v.performClick();
        }
        click(activity, R.id.setting_restore);
        assertEquals("Packs will now be refreshed in the background...", ShadowToast.getTextOfLatestToast());
        AppHarness.waitFor("the reload", () -> PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.LOADED);
        AppHarness.runFor(500);
        // No sku was marked paid in this test, so the reload leaves only the one purchased pack
        // and PRO_PACK still unbought.
        assertEquals(1, PackListDataSource.getPurchasedPacks().size());
        assertEquals(Integer.valueOf(0), stored("PRO_PACK").getPurchased());
    }

    @Test
    public void skuAndWebNameMapBothWays() throws Exception {
        home();
        PackListDataSource.setCurrentPackEntry(stored("PRO_PACK"));
        AppHarness.billing.markPaid("net.evneza.instapoker.pro_pack");
        // With PRO_PACK as the current entry, the purchase goes to its sku, which now has a
        // result.
        new PackListDataSource(InstaPokerActivity.instance).purchaseCurrentPackFromStore(o -> { }, o -> { });
        assertNotNull(AppHarness.billing.purchaseResult("net.evneza.instapoker.pro_pack"));
        // The server load maps that sku back to PRO_PACK and stores it as bought, while the bonus
        // pack's sku never got a result.
        new PackListDataSource(InstaPokerActivity.instance).loadPurchasedPacksFromServer();
        assertEquals(Integer.valueOf(1), stored("PRO_PACK").getPurchased());
        assertNull(AppHarness.billing.purchaseResult("net.evneza.instapoker.bonus_pack"));
    }
}
