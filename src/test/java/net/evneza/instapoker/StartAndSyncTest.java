/*
 * Robolectric tests of launch and of the pack sync with the game server that AppHarness runs.
 * Launch must show the home buttons, load the font, and open one analytics session. It must also
 * record an appview hit, turn sounds on and push the first-launch help. Sync stores the free pack
 * as bought with all its hands and the others as one-hand previews. Re-syncing against edited
 * server data refetches changed versions, prunes packs no longer listed and raises the supported
 * version. A pack missing a field is not stored, and the loading dialog keeps retrying until the
 * server answers.
 */
package net.evneza.instapoker;

import static net.evneza.instapoker.StoreTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.view.HelpController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the start on the home screen, and the pack sync with the game server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSyncTest {

    /**
     * Restarts the server with startServer(null), the call the tests also use to bring back the
     * normal server. A test that stops the server or serves edited data therefore does not pass
     * that on.
     */
    @After
    public void serverBack() throws Exception {
        AppHarness.finish();
        AppHarness.startServer(null);
    }

    @Test
    public void startOpensHomeWithBarsAndFirstLaunchHelp() throws Exception {
        // The session count is taken before launch, so exactly one new session must come from this
        // launch.
        int sessions = FlurryAgent.getOpenSessions();
        InstaPokerActivity activity = AppHarness.launch().get();

        for (int id : new int[] {R.id.play_now_button, R.id.power_trainer_button, R.id.get_hand_packs_button,
                R.id.redeem_pro_coins_button, R.id.bottom_bar_stats, R.id.bottom_bar_feedback}) {
            assertNotNull(activity.findViewById(id));
        }
        assertNotNull(InstaPokerActivity.fontMUSEO_700);
        assertEquals(sessions + 1, FlurryAgent.getOpenSessions());
        List<Map<String, String>> hits = InstaPokerApplication.getGaTracker().getHits();
        // The tracker's list may hold earlier hits, so only the last one, from this launch, is
        // checked.
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("appview", hit.get("&t"));
        assertEquals("ACTIVE", hit.get("&cd"));
        assertTrue(SettingsDataSource.getSounds());
        // The first back-stack entry is named after HelpController, which shows the first-launch
        // help was pushed onto the back stack.
        assertTrue(activity.getFragmentManager().findFragmentByTag(null) == null
                && activity.getFragmentManager().getBackStackEntryAt(0).getName().equals(HelpController.class.getSimpleName()));
    }

    @Test
    public void syncStoresFreePackInFullAndOthersAsPreviews() throws Exception {
        AppHarness.launch();

        assertEquals(Integer.valueOf(1), stored("STARTER").getPurchased());
        // Hands are waited for, not asserted at once, because they may be stored after the pack
        // row. The purchased STARTER holds 2, and unpurchased packs hold a single preview hand.
        AppHarness.waitFor("the hands of STARTER", () -> StoreTest.handsOf("STARTER") == 2);
        assertEquals(Integer.valueOf(0), stored("PRO_PACK").getPurchased());
        AppHarness.waitFor("the hands of PRO_PACK", () -> StoreTest.handsOf("PRO_PACK") == 1);
        AppHarness.waitFor("the hands of BONUS_PACK", () -> StoreTest.handsOf("BONUS_PACK") == 1);
        assertNotNull(stored("BUNDLE"));
        assertEquals(Integer.valueOf(1), SettingsDataSource.getSupportedVersion());
        // Static lists after sync: one purchased pack, two in the store, one bonus pack.
        assertEquals(1, PackListDataSource.getPurchasedPacks().size());
        assertEquals(2, PackListDataSource.getNonPurchasedPacks().size());
        assertEquals(1, PackListDataSource.getBonusPacks().size());
    }

    @Test
    public void resyncRefetchesChangedVersionsAndPrunesUnlistedPacks() throws Exception {
        AppHarness.launch();

        Path data = AppHarness.serverDataCopy();
        String list = Files.readString(data.resolve("packs.json"));
        // In "$12.0", Java reads "$1" as group 1 (the regex has no group 12) followed by "2.0", so
        // PRO_PACK's listed version becomes 2.0.
        list = list.replaceFirst("(\"name\": \"PRO_PACK\",\\s*\"version\": )1.0", "$12.0");
        // The BONUS_PACK object is removed together with its leading comma, so the JSON array
        // stays valid.
        list = list.replaceFirst(",\\s*\\{\\s*\"name\": \"BONUS_PACK\"[^}]*\\}", "");
        list = list.replace("\"lowest-version\": \"1\"", "\"lowest-version\": \"3\"");
        Files.writeString(data.resolve("packs.json"), list);
        // The pack file is changed to the same version 2.0 and a new name, so the refetched pack
        // can be told apart from the stored one.
        Files.writeString(data.resolve("PRO_PACK.json"), Files.readString(data.resolve("PRO_PACK.json"))
                .replace("\"version\": 1.0", "\"version\": 2.0").replace("\"name\": \"Pro Pack\"", "\"name\": \"Pro Pack II\""));
        AppHarness.startServer(data);

        // The second launch syncs against the edited server data.
        AppHarness.launch();

        assertEquals(Double.valueOf(2.0), stored("PRO_PACK").getVersion());
        assertEquals("Pro Pack II", stored("PRO_PACK").getName());
        // BONUS_PACK is no longer listed, so it is removed; STARTER keeps its purchase, and the
        // supported version follows lowest-version 3.
        assertNull(stored("BONUS_PACK"));
        assertEquals(Integer.valueOf(1), stored("STARTER").getPurchased());
        assertEquals(Integer.valueOf(3), SettingsDataSource.getSupportedVersion());
    }

    @Test
    public void packWithAMissingFieldIsNotStored() throws Exception {
        // The author field is cut from PRO_PACK.json by regex; only that pack is then left
        // unstored, while STARTER and BONUS_PACK are still stored.
        AppHarness.serveWithout("PRO_PACK.json", "\"author\": \"[^\"]*\",");

        AppHarness.launch();

        assertNull(stored("PRO_PACK"));
        assertEquals(Integer.valueOf(1), stored("STARTER").getPurchased());
        assertNotNull(stored("BONUS_PACK"));
    }

    @Test
    public void loadingDialogRetriesUntilTheServerAnswers() throws Exception {
        // With the server down, the activity is launched without waiting for the pack list, so
        // Play Now meets a list that cannot load.
        AppHarness.stopServer();
        InstaPokerActivity activity = AppHarness.launchWithoutWaiting(
                new Intent(RuntimeEnvironment.getApplication(), InstaPokerActivity.class), false).get();
        activity.onBackPressed();
        activity.findViewById(R.id.play_now_button).performClick();
        AppHarness.waitFor("the retry message", () -> {
            // The dialog's view is null-checked because it may not be built yet when the poll
            // runs.
            View text = activity.getLoadingDialog().getView();
            return text != null && ((TextView) text.findViewById(R.id.loading_dialog_text)).getText().toString().contains("retrying");
        });

        // Once the server is back the retry succeeds: the pack menu opens, the dialog is hidden
        // and the status is LOADED.
        AppHarness.startServer(null);
        AppHarness.waitFor("the pack menu", () -> activity.findViewById(R.id.pack_menu_gallery) != null);
        assertFalse(activity.getLoadingDialog().isVisible());
        assertEquals(PackListDataSource.loadingStatus.LOADED, PackListDataSource.packsLoaded);
    }
}
