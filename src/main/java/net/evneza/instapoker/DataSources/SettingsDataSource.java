/*
 * Player settings live in the app's shared preferences under fixed key strings, each with a getter
 * that falls back to a default and a setter that commits at once. initSettingsIfNotExist seeds the
 * keys on first run. The Twitter flags are stored as ints, and setAllButtonsSounds applies the
 * sounds setting to a view tree.
 */
package net.evneza.instapoker.DataSources;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.InstaPokerApplication;

/**
 * The player's settings, kept in the app's preferences. Every member is static and reads through
 * the application context, so settings can be read from any thread without a Context.
 */
public class SettingsDataSource {

	/**
	 * These strings are the stored preference names, so renaming one leaves values saved under the
	 * old name unread.
	 */
	static final String nameKey = "settings_name";
	static final String soundsKey = "settings_sounds";
	static final String fastAnimationKey = "settings_fast_animation";
	static final String tutorialShownKey = "settings_tutorial_shown";
	static final String powerTrainerNumberPacksKey = "settings_power_trainer_number_packs";
	static final String powerTrainerUnlockedShownKey = "settings_power_trainer_unlocked_shown";
	static final String supportedVersionKey = "settings_supported_version";
	static final String twitterShouldShowKey = "settings_twitter_should_show";
	static final String twitterShownKey = "settings_twitter_shown";

	/**
	 * The defaults serve both when seeding and as getter fallbacks, so one change keeps both in
	 * step.
	 */
	static final String defaultName = "Poker Player";
	static final int defaultPowerTrainerNumberPacks = 10;

	/**
	 * Each call fetches the preferences again, so no getter or setter caches a value.
	 */
	private static SharedPreferences prefs() {
		return InstaPokerApplication.getAppContext().getSharedPreferences(InstaPokerActivity.SHARED_PREFERENCES_DEFAULT, Context.MODE_PRIVATE);
	}

	/**
	 * Writes the defaults the first time only; later launches keep what the player set.
	 */
	public static void initSettingsIfNotExist() {
		// The name key is the first-run marker. An install that already has it gets nothing
		// seeded, including any key added to this block later. The supported version is never
		// seeded.
		if (!prefs().contains(nameKey)) {
			// commit writes synchronously before returning.
			prefs().edit()
					.putString(nameKey, defaultName)
					.putBoolean(soundsKey, false)
					.putBoolean(fastAnimationKey, false)
					.putBoolean(tutorialShownKey, false)
					.putInt(powerTrainerNumberPacksKey, defaultPowerTrainerNumberPacks)
					.putBoolean(powerTrainerUnlockedShownKey, false)
					.putInt(twitterShouldShowKey, 0)
					.putInt(twitterShownKey, 0)
					.commit();
		}
	}

	public static String getName() {
		return prefs().getString(nameKey, defaultName);
	}

	public static void setName(String name) {
		prefs().edit().putString(nameKey, name).commit();
	}

	public static boolean getSounds() {
		return prefs().getBoolean(soundsKey, false);
	}

	public static void setSounds(boolean sounds) {
		prefs().edit().putBoolean(soundsKey, sounds).commit();
	}

	public static boolean getFastAnimation() {
		return prefs().getBoolean(fastAnimationKey, false);
	}

	public static void setFastAnimations(boolean fastAnimation) {
		prefs().edit().putBoolean(fastAnimationKey, fastAnimation).commit();
	}

	public static boolean getTutorialShown() {
		return prefs().getBoolean(tutorialShownKey, false);
	}

	public static void setTutorialShown(boolean shown) {
		prefs().edit().putBoolean(tutorialShownKey, shown).commit();
	}

	public static Integer getPowerTrainerNumberPacks() {
		return prefs().getInt(powerTrainerNumberPacksKey, defaultPowerTrainerNumberPacks);
	}

	public static void setPowerTrainerNumberPacks(int numberPacks) {
		prefs().edit().putInt(powerTrainerNumberPacksKey, numberPacks).commit();
	}

	public static boolean getPowerTrainerUnlockedShown() {
		return prefs().getBoolean(powerTrainerUnlockedShownKey, false);
	}

	public static void setPowerTrainerUnlockedShown(boolean shown) {
		prefs().edit().putBoolean(powerTrainerUnlockedShownKey, shown).commit();
	}

	/**
	 * Null until the server has named its lowest supported version.
	 */
	public static Integer getSupportedVersion() {
		// contains is checked first because getInt cannot report a missing key, so the 0 fallback
		// is never returned.
		return prefs().contains(supportedVersionKey) ? prefs().getInt(supportedVersionKey, 0) : null;
	}

	public static void setSupportedVersion(Integer version) {
		// A null version throws NullPointerException when unboxed.
		prefs().edit().putInt(supportedVersionKey, version).commit();
	}

	public static Integer getTwitterShouldShow() {
		return prefs().getInt(twitterShouldShowKey, 0);
	}

	public static void setTwitterShouldShow(boolean shouldShow) {
		// The flag is stored as 1 or 0 to match the int seed, so this key must be read with
		// getInt.
		prefs().edit().putInt(twitterShouldShowKey, shouldShow ? 1 : 0).commit();
	}

	public static Integer getTwitterShown() {
		return prefs().getInt(twitterShownKey, 0);
	}

	public static void setTwitterShown(Integer shownCount) {
		prefs().edit().putInt(twitterShownKey, shownCount).commit();
	}

	/**
	 * Gives every button in the tree its click sound while sounds are on, and takes it away while
	 * they are off. A null tree is skipped.
	 */
	public static void setAllButtonsSounds(ViewGroup group) {
		if (group == null) {
			return;
		}
		// The setting is read once, so the whole tree gets one value.
		boolean sounds = getSounds();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Children that are neither buttons nor groups are left unchanged. Nested groups are
			// walked recursively.
			if (child instanceof Button || child instanceof ImageButton) {
				child.setSoundEffectsEnabled(sounds);
			} else if (child instanceof ViewGroup) {
				setAllButtonsSounds((ViewGroup) child);
			}
		}
	}
}
