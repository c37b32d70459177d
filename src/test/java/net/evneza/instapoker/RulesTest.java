/*
 * Robolectric tests of the rules other jobs rely on. Amounts get a comma-grouped full form and a
 * K/M short form, and lerp works on ints and Points. Settings get defaults on first launch, and a
 * later init keeps changed values. ProCoins follow each hand's best score, less what bonus
 * purchases spend.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.List;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.ScoreDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: chip amounts, settings defaults and persistence, ProCoins. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Runs after each test to tear the app down through AppHarness.finish.
     */
    @After
    public void finish() {
        AppHarness.finish();
    }

    @Test
    public void amountsHaveAFullAndAShortForm() {
        // toAmount groups digits in threes: "1250000" becomes "1,250,000". toShortAmount leaves
        // numbers under a thousand as they are; larger ones get K or M, with ".5" kept and ".0"
        // dropped, so 1500 gives 1.5K but 10000 gives 10K.
        assertEquals("950", Utils.toAmount("950"));
        assertEquals("1,250", Utils.toAmount("1250"));
        assertEquals("1,250,000", Utils.toAmount("1250000"));
        assertEquals("950", Utils.toShortAmount("950"));
        assertEquals("1.5K", Utils.toShortAmount("1500"));
        assertEquals("10K", Utils.toShortAmount("10000"));
        assertEquals("2M", Utils.toShortAmount("2000000"));
        // At t = 0.5 lerp gives the midpoint: 10 + (20 − 10) × 0.5 = 15. The Point form does the
        // same per coordinate: (0,0) to (10,20) gives (5,10).
        assertEquals(15, Utils.lerp(10, 20, 0.5f));
        assertEquals(new Point(5, 10), Utils.lerp(new Point(0, 0), new Point(10, 20), 0.5f));
    }

    @Test
    public void settingsStartWithDefaultsOnceAndKeepChanges() throws Exception {
        AppHarness.launch();
        assertEquals("Poker Player", SettingsDataSource.getName());
        assertEquals(Integer.valueOf(10), SettingsDataSource.getPowerTrainerNumberPacks());
        assertFalse(SettingsDataSource.getFastAnimation());
        assertEquals(Integer.valueOf(0), SettingsDataSource.getTwitterShown());

        SettingsDataSource.setName("Ace");
        SettingsDataSource.setPowerTrainerNumberPacks(20);
        // A second init after the values changed must leave them as set, not restore "Poker
        // Player" and 10.
        SettingsDataSource.initSettingsIfNotExist();
        assertEquals("Ace", SettingsDataSource.getName());
        assertEquals(Integer.valueOf(20), SettingsDataSource.getPowerTrainerNumberPacks());
        SettingsDataSource.setAllButtonsSounds(null);
    }

    @Test
    public void coinsFollowTheBestHandScoresLessWhatIsSpent() throws Exception {
        AppHarness.launch();
        ScoreDataSource coins = new ScoreDataSource(InstaPokerActivity.instance);
        assertEquals(Integer.valueOf(0), coins.getAvaliableCoins());
        // Playing the starter pack with 3 and 2 leaves 5 lifetime coins (3 + 2).
        OtherJobsTest.playStarterThrough(3, 2);
        assertEquals(Integer.valueOf(5), coins.getLifetimeCoins());

        // a replay that scores less keeps the best score, and so the coins
        List<HandMenuEntry> hands = PackListDataSource.getCurrentHandEntries();
        // The pack is reset and its first hand replayed with a score of 1. Because the best score
        // per hand is what counts, lifetime coins stay 5.
        new PackListDataSource(InstaPokerActivity.instance).resetPack();
        PackListDataSource.setCurrentHandEntry(hands.get(0));
        new PackListDataSource(InstaPokerActivity.instance).gameCompete(1);
        assertEquals(Integer.valueOf(5), coins.getLifetimeCoins());

        // A cost of 5 is refused, while a cost of 4 is accepted and spent: available coins drop to
        // 5 − 4 = 1, and lifetime coins stay 5.
        assertFalse(new PackListDataSource(InstaPokerActivity.instance).canPurchaseBonusPack(5));
        assertTrue(new PackListDataSource(InstaPokerActivity.instance).canPurchaseBonusPack(4));
        assertEquals(Integer.valueOf(1), new ScoreDataSource(InstaPokerActivity.instance).getAvaliableCoins());
        assertEquals(Integer.valueOf(5), new ScoreDataSource(InstaPokerActivity.instance).getLifetimeCoins());
    }
}
