/*
 * Runs the app's single activity, which hosts every screen as a fragment inside
 * R.id.fragment_container and pushes most of them onto the back stack. onCreate sets up analytics
 * sessions, fonts, the API query string, the in-app purchase binding and the image loader, then
 * adds the home fragment as the root. onResume starts a background thread that retries binding and
 * then asks PackListDataSource to load packs. The home-screen callbacks check whether an upgrade
 * is needed, then wait on PackListDataSource.packsLoaded. If it is still LOADING, they park a
 * Runnable in packsLoadedCallback behind a loading dialog; otherwise they run it at once. Other
 * classes reach the activity through the static instance field, which onCreate sets.
 */
package net.evneza.instapoker;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.controller.ApiController;
import net.evneza.instapoker.controller.HandMenuViewController;
import net.evneza.instapoker.controller.HomeViewController;
import net.evneza.instapoker.controller.PackHandViewController;
import net.evneza.instapoker.controller.PackMenuViewController;
import net.evneza.instapoker.controller.StatsViewController;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.FileCache;
import net.evneza.instapoker.utils.InAppPurchaseService;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.FollowOnTwitterView;
import net.evneza.instapoker.view.HelpController;
import net.evneza.instapoker.view.PackCompletedView;
import net.evneza.instapoker.view.PackInfoView;
import net.evneza.instapoker.view.PackMenuLoadingDialog;
import net.evneza.instapoker.view.PackStoreDetailsView;
import net.evneza.instapoker.view.PopUpViewMenus;
import net.evneza.instapoker.view.PowerTrainerHandMenuView;
import net.evneza.instapoker.view.PowerTrainerPackSelectView;
import net.evneza.instapoker.view.PowerTrainerUnlockedView;
import net.evneza.instapoker.view.SettingsViewController;

/**
 * Implements the four screen callback interfaces, so every fragment sends its navigation requests
 * back here. Each request builds a new fragment and commits one transaction.
 */
public class InstaPokerActivity extends Activity implements HandMenuViewController.PlayHandCallback,
		HomeViewController.HomeScreenButtonCallback, PackMenuViewController.PlayPackCallback,
		PowerTrainerPackSelectView.PowerTrainerPackSelectCallback {

	public static final Boolean DEBUGGING = false;

	/**
	 * Assigned in onCreate and reassigned by each new activity object, for example after rotation,
	 * so it points at the newest one. The static preference helpers dereference it, so calling
	 * them before onCreate throws NullPointerException.
	 */
	public static InstaPokerActivity instance = null;

	public static Boolean TIMING = true;

	/**
	 * Loaded from assets in onCreate and null until then; other classes read them statically.
	 */
	public static Typeface fontLUCIDA;
	public static Typeface fontMUSEO_500;
	public static Typeface fontMUSEO_700;

	/**
	 * Name of the preference file shared by the helpers below. They open it with mode 0
	 * (Context.MODE_PRIVATE).
	 */
	public static final String SHARED_PREFERENCES_DEFAULT = "default_prefs";
	public static final String PREFERENCE_REGISTERED = "pref_registered";
	public static final String PREFERENCE_CURRENCY_SYMBOL = "currency_symbol";

    PackStoreDetailsView storeDetailsView;

	/**
	 * commit() writes synchronously on the calling thread, so the flag is on disk when this
	 * returns.
	 */
	public static void setDeviceAsRegistered() {
		SharedPreferences sharedPreferences = InstaPokerActivity.instance
				.getSharedPreferences(SHARED_PREFERENCES_DEFAULT, 0);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences
				.edit();
		sharedPreferencesEditor.putBoolean(PREFERENCE_REGISTERED, true);
		sharedPreferencesEditor.commit();
	}

	/**
	 * Falls back to "$" when no symbol has been stored. It reads through the static instance
	 * rather than this, so it reads the same file from any activity object.
	 */
	public String getCurrencySymbol() {
		SharedPreferences sharedPreferences = InstaPokerActivity.instance
				.getSharedPreferences(SHARED_PREFERENCES_DEFAULT, 0);
		return sharedPreferences.getString(PREFERENCE_CURRENCY_SYMBOL, "$");
	}

	/**
	 * Overwrites any earlier symbol; a later getCurrencySymbol call returns this value instead of
	 * the "$" default.
	 */
	public static void setCurrencySymbol(String currency) {
		SharedPreferences sharedPreferences = InstaPokerActivity.instance
				.getSharedPreferences(SHARED_PREFERENCES_DEFAULT, 0);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences
				.edit();
        sharedPreferencesEditor.putString(PREFERENCE_CURRENCY_SYMBOL, currency);
		sharedPreferencesEditor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_key));
		// Must be assigned before the two font loads below, which go through
		// InstaPokerActivity.instance.getAssets().
		instance = this;
		InstaPokerActivity.fontLUCIDA = Typeface.createFromAsset(
				this.getAssets(), "fonts/LucidaSans-Demi.ttf");
		InstaPokerActivity.fontMUSEO_500 = Typeface.createFromAsset(
				InstaPokerActivity.instance.getAssets(),
				"fonts/MuseoSlab-500.otf");
		InstaPokerActivity.fontMUSEO_700 = Typeface.createFromAsset(
				InstaPokerActivity.instance.getAssets(),
				"fonts/MuseoSlab-700.otf");
		// Hands the query string to ApiController before anything below can start a download.
		setupAPIArgs();
		registerDeviceWithServer();

		setContentView(R.layout.instapokeractivity_fullscreen);

		// Reuses an existing service object if there is one. If bindService does not connect yet,
		// the thread started in onResume keeps retrying while the service field is still null.
		if (inAppPurchaseService == null) {
			inAppPurchaseService = new InAppPurchaseService(this);
		}
		inAppPurchaseService.bindService();

		// RGB_565 uses two bytes per pixel instead of four, halving bitmap memory. EXACTLY scales
		// each image to the target view size. Loads start after a 100 ms delay, and the
		// loading_pack drawable is shown while an image downloads.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
        //set to use the memory cache
        .cacheInMemory(true)
        //set to use the disc cache
        .cacheOnDisc(true)
        .delayBeforeLoading(100)
        //image to show while downloading
        .showStubImage(R.drawable.loading_pack)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();

		// Adapter that routes disc-cache calls to FileCache. Each call builds a fresh FileCache on
		// the current instance, so the adapter itself holds no state.
		DiscCacheAware discCacheAware = new DiscCacheAware() {

            @Override
            public void put(String url, File imageFile) {
				// The downloaded file is decoded and stored again through FileCache. A file that
				// fails to decode returns null and is not cached.
				Bitmap b = Utils.decodeBitmap(imageFile);
				if ( b != null ) new FileCache(InstaPokerActivity.instance).putFile(b, url);
            }

            @Override
            public File get(String url)
            {
                return new FileCache(InstaPokerActivity.instance).getFile(url);
            }

            @Override
            public void clear()
            {
                new FileCache(InstaPokerActivity.instance).clear();
            }

		};

		// Uses a pool of 21 loader threads and makes the options above the default for every
		// display call that gives none of its own.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(21)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);

		FragmentTransaction fragmentTrans = this.getFragmentManager()
				.beginTransaction();

		// Creates default settings rows before any code below reads SettingsDataSource, such as
		// the upgrade check and the FollowOnTwitterView flags.
		SettingsDataSource.initSettingsIfNotExist();

		// The home fragment is added without addToBackStack, so it is the root screen that stays
		// under every pushed fragment. It is tagged with its simple class name.
		homeViewController = new HomeViewController(getApplicationContext(),
				this);
		fragmentTrans.add(R.id.fragment_container, homeViewController,
				HomeViewController.class.getSimpleName());
		fragmentTrans.commit();

		// A launch intent can carry an "IN-APP-MSG" extra. When present, its text is shown in a
		// popup with an OK button; an intent without extras, or without that key, shows nothing.
		Bundle extra = getIntent().getExtras();
		if ( extra != null ) {
			String msg = extra.getString("IN-APP-MSG");
			if ( msg != null ) {
				PopUpViewMenus popUpViewMenus = new PopUpViewMenus("Insta Poker Coach", null, msg);
				popUpViewMenus.addOkButton();
				popUpViewMenus.show(getFragmentManager(), "power_popup");
			}
		}

		// Sets the screen-name field ("&cd") on the shared tracker, so the app-view hit sent next
		// is recorded as ACTIVE.
		InstaPokerApplication.getGaTracker().set("&cd", "ACTIVE");
		InstaPokerApplication.getGaTracker().send(MapBuilder.createAppView().build());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs in its own thread since it has a retry delay.
		// It initializes in the background so we don't have to worry about it
		// later
		Thread initThread = new Thread() {

			// Tries up to 10 times, about one second apart, so it waits at most roughly ten
			// seconds. Each attempt posts bindService to the main thread, because binding is done
			// from the UI thread. If the service connects after the third attempt, the check at
			// count 3 ends the loop early.
			public void run() {
				int count = 0;
				while (inAppPurchaseService.service == null && count < 10) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							inAppPurchaseService.bindService();
						}
					});

					try {
						Thread.sleep(1000);
					} catch (Exception E) {
					}


					count++;
				}
				// Runs whether or not binding succeeded. The pack load is posted to the main
				// thread, and any exception it throws is swallowed, so a failure only shows up
				// later through PackListDataSource.packsLoaded.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							new PackListDataSource(InstaPokerActivity.instance)
									.loadPacksAsync();
						} catch (Exception E) {
						}
					}
				});
			}
		};

		initThread.start();

	}

	String logTag = "IP-Activity";

	/**
	 * Builds the GET query string in the form "?ver=<versionName>&udid=<deviceId>&key=<key>". If
	 * the package lookup throws, the ver part is left out and the result begins "?&udid=".
	 * Example: version 2.1 and id abc give "?ver=2.1&udid=abc&key=...".
	 */
	public String getAPIParams() {
		String udid = Utils.getDeviceUniqueId(this);
		// Build parameters string to be included on GET request
		String params = "";
		try {
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			String version = pInfo.versionName;
			params = params + "ver=" + version;
		} catch (Exception E) {
		}
		params = "?" + params;
		params = params + "&udid=" + udid;
		params = params
				+ "&key="
				+ "YOUR_API_KEY";
		return params;
	}

	protected void setupAPIArgs() {
		ApiController.setDownloadArgs(getAPIParams());
	}

	/**
	 * Sets a flag recording that the activity came back from the stopped state.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		restarted = true;
	}

	private boolean restarted = false;
	/**
	 * Bundle key under which onSaveInstanceState stores the current pack's web name.
	 */
	String currentPackKey = "currentPack";

	/**
	 * Restores the current pack from the web name saved in the bundle; if no name was saved,
	 * getString returns null and that null is passed to the lookup. It then pops back-stack
	 * entries one at a time until one remains. The loop runs count-1 times: with 4 entries it pops
	 * 3 and keeps the bottom one.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// restore on rotation
		PackListDataSource
				.setCurrentPackEntry(new PackListDataSource(
						InstaPokerActivity.instance)
						.getPackModelFromWebNameFromDatabase(savedInstanceState
								.getString(currentPackKey)));

		// pop back stack to current hand menu
		if (this.getFragmentManager().getBackStackEntryCount() > 0) {
			for (int i = this.getFragmentManager()
					.getBackStackEntryCount() - 1; i > 0; i--) {
				this.getFragmentManager().popBackStackImmediate();
			}
		}
	}

	/**
	 * Saves the current pack's web name, then trims the back stack the same way
	 * onRestoreInstanceState does. Because putString runs first, a null current pack throws and
	 * skips the trimming as well. If the single remaining entry is named anything other than
	 * PackHandViewController, the whole stack is cleared with an asynchronous
	 * POP_BACK_STACK_INCLUSIVE, back to the home root. A remaining hand-view entry is kept.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString(currentPackKey, PackListDataSource
					.getCurrentPackEntry().getWebName());
			FragmentManager fm = getFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				// pop back stack to current hand menu
				for (int i = this.getFragmentManager()
						.getBackStackEntryCount() - 1; i > 0; i--) {
					this.getFragmentManager().popBackStackImmediate();
				}
				// don't go back to hand view
				if (!this.getFragmentManager()
						.getBackStackEntryAt(
								this.getFragmentManager()
										.getBackStackEntryCount() - 1)
						.getName()
						.equals(PackHandViewController.class.getSimpleName())) {
					fm.popBackStack((String) null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);

				}
			}
		} catch (Exception E) {
			// the above can throw an exception if the current pack
			// is null - for now just ignore the exception
		}
	}

	/**
	 * Closes the analytics session opened in onCreate and releases the purchase binding. The null
	 * check covers a service that was never created.
	 */
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		if (inAppPurchaseService != null) inAppPurchaseService.unbindService();
	}

	/**
	 * Device registration is currently disabled.
	 */
	public void registerDeviceWithServer() {
	}

    /**
     * Created in onCreate. The getter below gives other classes access to it for purchases.
     */
    InAppPurchaseService inAppPurchaseService;
    
    public InAppPurchaseService getInAppPurchaseService() {
    	return inAppPurchaseService;
    }

	/*
	 * @return whether the installed version is older than the supported version
	 */
	private Boolean shouldUpgrade() {
		// Starts as false and stays false if anything in the try block throws, so a missing
		// setting or a failed package lookup never blocks the user. Example: versionCode 12 with
		// supported version 14 gives true, and the upgrade popup appears.
		Boolean shouldUpgrade = false;
		try {
			Integer supportedVersion = SettingsDataSource.getSupportedVersion();
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			Integer currentVersion = pInfo.versionCode;
			shouldUpgrade = currentVersion < supportedVersion;
		} catch (Exception e) {
		}
		return shouldUpgrade;
	}

	private void showUpgradePopup() {
		// upgrade
		Invokable ok = new Invokable() {
			@Override
			public void run(Object o) {
				final String appPackageName = getApplicationContext()
						.getResources().getString(R.string.package_name);
				try {
					// The market: scheme opens the Play Store app. When no activity handles it,
					// ActivityNotFoundException is thrown and the browser URL is opened instead.
					// The id sent is the package_name string resource.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
			}
		};
		// The OK button, relabelled Upgrade, runs the Invokable above and opens the store listing.
		PopUpViewMenus popUp = new PopUpViewMenus("Version Not Supported",
				null, getApplicationContext().getString(
						R.string.upgrade_required), ok);
		popUp.addOkButton("Upgrade");
		popUp.show(getFragmentManager(), "upgrade popup");
	}

	/**
	 * Entry point for the user's own packs. The Runnable shows a connection-error popup or pushes
	 * the pack menu. When FollowOnTwitterView is due, it shows that view first and passes the
	 * pack-menu step to it as the continuation.
	 */
	@Override
	public void playNowSelected() {
		if (shouldUpgrade())
			showUpgradePopup();
		else {
			// Static, so the store details view opened later through showPackDetails sees which
			// menu it came from.
			menuType = PackEntry.MenuType.MY_PACKS_MODE;
			// Stored in the field so getLoadingDialog returns it. It is also handed to
			// PackMenuViewController along with the menu.
			loadingDialog = new PackMenuLoadingDialog(
					InstaPokerActivity.instance
							.getString(R.string.label_loading));
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (loadingDialog.isVisible()) loadingDialog.dismiss();

					Invokable doThis = new Invokable() {
						public void run(Object o) {
							// packsLoaded is re-read here when the continuation runs, because this
							// can run later, after the FollowOnTwitterView step.
							if (PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.CONNECTION_ERROR) {
							PopUpViewMenus popUp = new PopUpViewMenus(
                                    InstaPokerActivity.instance
									.getString(R.string.label_connection_error_popup_title),
                                    null,
                                    InstaPokerActivity.instance
									.getString(R.string.label_connection_error_popup_body),
                                    new Invokable() {
                                        public void run(Object o) {

                                        }
                                    });
							popUp.addOkButton();
							popUp.show(getFragmentManager(), "error_popup");
						} else
							{
							FragmentManager fm = getFragmentManager();

							FragmentTransaction fragmentTrans = fm
									.beginTransaction();

							packMenuViewController = new PackMenuViewController(
                                    getApplicationContext(),
                                    menuType,
                                    instance, loadingDialog);

							// Tagged and named with PackMenuViewController's simple name.
							// showHandMenu, showPackDetails and showInfoView find this fragment by
							// that tag when they hide it.
							fragmentTrans.add(R.id.fragment_container,
                                    packMenuViewController,
                                    PackMenuViewController.class
									.getSimpleName());
							fragmentTrans
									.addToBackStack(PackMenuViewController.class
											.getSimpleName());
							fragmentTrans.commit();
						}
						}

					};

					// True only when the setting to show it is 1 and the shown flag is still 0.
					// Any other pair of values skips straight to the pack menu.
					Boolean shouldShowTwitter = SettingsDataSource
							.getTwitterShouldShow() == 1 && SettingsDataSource.getTwitterShown() == 0;

					if ( shouldShowTwitter ) {
						FollowOnTwitterView fVC = new FollowOnTwitterView(
                                doThis);

						FragmentManager fm = getFragmentManager();
						FragmentTransaction transaction = fm
								.beginTransaction();
						transaction.add(R.id.fragment_container,
                                fVC,
								FollowOnTwitterView.class
										.getSimpleName());
						transaction.addToBackStack(FollowOnTwitterView.class
								.getSimpleName());
						transaction.commit();

					} else
						doThis.run(null);
				}
			};
            // While packs are still loading, the Runnable waits in PackListDataSource's single
            // callback slot, so a later tap replaces it. Otherwise it runs immediately, and this
            // path never shows the dialog.
            if (PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.LOADING) {
                PackListDataSource.packsLoadedCallback = runnable;
				this.loadingDialog.show(this.getFragmentManager(), "loading");
            }
            else {
                runnable.run();
			}
		}
	}

    /**
     * Pushed without a tag, so it can be found only through its back-stack name.
     */
    public void showPackFinishedFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTrans = fm.beginTransaction();
        packCompletedView = new PackCompletedView(this,
                InstaPokerActivity.this);
		fragmentTrans.add(R.id.fragment_container, packCompletedView);
		fragmentTrans.addToBackStack(PackCompletedView.class.getSimpleName());
		fragmentTrans.commit();
	}

	/**
	 * Store mode follows the same loading protocol as playNowSelected, without the
	 * FollowOnTwitterView step. The onShare argument is not read here.
	 */
	@Override
	public void getHandPacksSelected(Boolean onShare) {
		if (shouldUpgrade())
			showUpgradePopup();
		else {
			menuType = PackEntry.MenuType.STORE_MODE;
			loadingDialog = new PackMenuLoadingDialog(
                    InstaPokerActivity.instance
					.getString(R.string.label_loading));
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// The dialog is dismissed only on the error path. On success it goes to
					// PackMenuViewController along with the menu.
					if (PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.CONNECTION_ERROR) {
						if (loadingDialog.isVisible())
							loadingDialog.dismiss();
						PopUpViewMenus popUp = new PopUpViewMenus(
                                InstaPokerActivity.instance
                                        .getString(R.string.label_connection_error_popup_title),
                                null,
                                InstaPokerActivity.instance
                                        .getString(R.string.label_connection_error_popup_body),
                                new Invokable() {
                                    public void run(Object o) {

                                    }
                                });
						popUp.addOkButton();
						popUp.show(getFragmentManager(), "error_popup");
					} else {
						FragmentManager fm = getFragmentManager();

						FragmentTransaction fragmentTrans = fm
								.beginTransaction();

						packMenuViewController = new PackMenuViewController(
                                getApplicationContext(),
								menuType,
                                instance, loadingDialog);

						fragmentTrans.add(R.id.fragment_container,
                                packMenuViewController,
                                PackMenuViewController.class
								.getSimpleName());
						fragmentTrans
								.addToBackStack(PackMenuViewController.class
										.getSimpleName());
						fragmentTrans.commit();
					}

				}

			};

			// In both branches the dialog is shown before the menu appears. When loading has
			// already finished, it is shown and then the Runnable runs synchronously.
			if (PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.LOADING) {
				PackListDataSource.packsLoadedCallback = runnable;

				this.loadingDialog.show(this.getFragmentManager(), "loading");

			} else {
				loadingDialog.show(this.getFragmentManager(), "loading");
				runnable.run();
			}
		}
	}

	// This must be static so that it persists at the Activity level
	// across Fragments
	static PackEntry.MenuType menuType;
	/**
	 * Replaced by each playNowSelected or getHandPacksSelected call. The bonus and power trainer
	 * flows use local dialogs and never set it.
	 */
	PackMenuLoadingDialog loadingDialog = null;

	/**
	 * Hides the pack menu instead of removing it, so its state is kept, and pressing back restores
	 * it with the hand menu removed.
	 */
	@Override
	public void showHandMenu(HandEntry.HandMode inModelType) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTrans = fm.beginTransaction();
		handMenuViewController = new HandMenuViewController(
				getApplicationContext(), inModelType,
				InstaPokerActivity.this);
		HandMenuViewController hVC = handMenuViewController;

		fragmentTrans.hide(fm
				.findFragmentByTag(PackMenuViewController.class.getSimpleName()));
		fragmentTrans.add(R.id.fragment_container, hVC,
				HandMenuViewController.class.getSimpleName());
		fragmentTrans.addToBackStack(HandMenuViewController.class
				.getSimpleName());
		fragmentTrans.commit();
	}

	/**
	 * addToBackStack comes before add here. Both are applied together on commit, so their order in
	 * the transaction does not matter.
	 */
	public void showPowerTrainerUnlocked() {
		PowerTrainerUnlockedView unlockedView = new PowerTrainerUnlockedView();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTrans = fm.beginTransaction();
        fragmentTrans.addToBackStack(unlockedView.getClass().getSimpleName());
        fragmentTrans.add(R.id.fragment_container, unlockedView, unlockedView.getClass().getSimpleName());
        fragmentTrans.commit();
	}

	PackInfoView packInfoView;

	HandMenuViewController handMenuViewController;

	PackHandViewController packHandViewController;

	/**
	 * Passes the current static menuType, so the details view knows whether it was opened from my
	 * packs, the store or bonus packs.
	 */
	@Override
	public void showPackDetails() {
		FragmentManager fm = getFragmentManager();

		FragmentTransaction fragmentTrans = fm.beginTransaction();

		// add Stackfragment to view
		storeDetailsView = new PackStoreDetailsView(getApplicationContext(),
				InstaPokerActivity.this, menuType);
		PackStoreDetailsView dVC = storeDetailsView;

		fragmentTrans.hide(fm
				.findFragmentByTag(PackMenuViewController.class.getSimpleName()));
		fragmentTrans.add(R.id.fragment_container, dVC);
		fragmentTrans.addToBackStack(PackStoreDetailsView.class
				.getSimpleName());
		fragmentTrans.commit();
	}

	@Override
	public void playCurrentHand(HandEntry.HandMode inMode) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTrans = fm.beginTransaction();
		packHandViewController = new PackHandViewController(
				getApplicationContext(),
				InstaPokerActivity.this,
				inMode, InstaPokerActivity.this);

		PackHandViewController vC = packHandViewController;

        fragmentTrans
                .add(R.id.fragment_container, vC,
                        PackHandViewController.class.getSimpleName());
		fragmentTrans.addToBackStack(PackHandViewController.class
				.getSimpleName());
		fragmentTrans.commit();
	}

	PackCompletedView packCompletedView;

	PackMenuViewController packMenuViewController;

	HomeViewController homeViewController;

	StatsViewController statsViewController;

	SettingsViewController settingsViewController;

	HelpController helpController;

	/**
	 * PackInfoView is added with its own chained transaction and is pushed under its class name.
	 */
	@Override
	public void showInfoView() {
		FragmentManager fm = getFragmentManager();

		FragmentTransaction fragmentTrans = fm.beginTransaction();
		packInfoView = new PackInfoView(
				getApplicationContext(),
				InstaPokerActivity.this);
		PackInfoView dVC = packInfoView;

		fragmentTrans.hide(fm
				.findFragmentByTag(PackMenuViewController.class.getSimpleName()));
		fm.beginTransaction().add(R.id.fragment_container, dVC)
				.addToBackStack(PackInfoView.class.getSimpleName()).commit();
	}

	/**
	 * replace removes the fragments currently in the container before adding the new hand menu.
	 * The back-stack entry lets back bring them back.
	 */
	@Override
	public void resetHands(HandEntry.HandMode inModelType) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTrans = fm.beginTransaction();
		handMenuViewController = new HandMenuViewController(
				getApplicationContext(), inModelType,
				InstaPokerActivity.this);
		HandMenuViewController hVC = handMenuViewController;

		fragmentTrans.replace(R.id.fragment_container, hVC);
		fragmentTrans.addToBackStack(HandMenuViewController.class
				.getSimpleName());
		fragmentTrans.commit();

	}

    /**
     * Bonus mode follows the store flow's loading protocol. Its dialog is a local final variable,
     * so getLoadingDialog does not return it.
     */
    @Override
    public void getBonusPacksSelected() {
        if (shouldUpgrade())
            showUpgradePopup();
        else {
            // Written through the class name; it is the same static field the other flows set
            // without a prefix.
            InstaPokerActivity.menuType = PackEntry.MenuType.BONUS_MODE;

            final PackMenuLoadingDialog dialog = new PackMenuLoadingDialog(InstaPokerActivity.instance.getString(R.string.label_loading));
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.CONNECTION_ERROR) {
                        if (dialog.isVisible()) dialog.dismiss();
                        PopUpViewMenus popUp = new PopUpViewMenus(InstaPokerActivity.instance
                                .getString(R.string.label_connection_error_popup_title),
                                null,
                                InstaPokerActivity.instance
                                        .getString(R.string.label_connection_error_popup_body),
                                new Invokable() {
                                    public void run(Object o) {

                                    }
                                });
                        popUp.addOkButton();
                        popUp.show(getFragmentManager(), "error_popup");
                    } else {
                        FragmentManager fm = getFragmentManager();

                        FragmentTransaction fragmentTrans = fm.beginTransaction();

                        packMenuViewController = new PackMenuViewController(getApplicationContext(),
                                menuType,
                                instance, dialog);

                        fragmentTrans.add(R.id.fragment_container, packMenuViewController,
                                PackMenuViewController.class.getSimpleName());
                        fragmentTrans.addToBackStack(PackMenuViewController.class.getSimpleName());
                        fragmentTrans.commit();
                    }
                }

            };

            if (PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.LOADING) {
                PackListDataSource.packsLoadedCallback = runnable;
                dialog.show(this.getFragmentManager(), "loading");

            } else {
                dialog.show(this.getFragmentManager(), "loading");
                runnable.run();
            }
        }
    }

    /**
     * Stats, settings and help are each pushed on top of whatever is showing, without hiding it.
     */
    @Override
	public void getStatsSelected() {
        FragmentManager fm = getFragmentManager();

        FragmentTransaction fragmentTrans = fm.beginTransaction();
		statsViewController = new StatsViewController(
				getApplicationContext(),
				InstaPokerActivity.this);

        fragmentTrans.add(R.id.fragment_container, statsViewController);
		fragmentTrans.addToBackStack(StatsViewController.class.getSimpleName());
		fragmentTrans.commit();
	}

	@Override
	public void showSettingsSelected() {
        FragmentManager fm = getFragmentManager();

        FragmentTransaction fragmentTrans = fm.beginTransaction();
		settingsViewController = new SettingsViewController(
				getApplicationContext(),
				InstaPokerActivity.this);
        fragmentTrans.add(R.id.fragment_container, settingsViewController);
		// This back-stack entry is named with SettingsDataSource's simple name, not the fragment's
		// class name.
		fragmentTrans.addToBackStack(SettingsDataSource.class.getSimpleName());
		fragmentTrans.commit();
	}

	@Override
	public void showHelpSelected() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTrans = fm.beginTransaction();
		helpController = new HelpController(
				getApplicationContext(), InstaPokerActivity.this);
        fragmentTrans.add(R.id.fragment_container, helpController);
		fragmentTrans.addToBackStack(HelpController.class.getSimpleName());
		fragmentTrans.commit();
	}

	/**
	 * Opens the power trainer. If its pack is already stored, the hand menu opens at once.
	 * Otherwise, after a loading check, the user gets either the not-available popup or an offer
	 * popup that leads to showPowerTrainer.
	 */
	@Override
	public void powerTrainerSelected() {
		if (shouldUpgrade())
			showUpgradePopup();
		else {
			final PackMenuLoadingDialog finalLoadingDialog = new PackMenuLoadingDialog(
                    InstaPokerActivity.instance
					.getString(R.string.label_loading));
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (finalLoadingDialog.isVisible()) finalLoadingDialog.dismiss();
					// Looks the pack up in the database by the resource web name in upper case. A
					// null result means it has not been set up yet.
					PackModel model = new PackListDataSource(InstaPokerActivity.instance)
                            .getPackModelFromWebNameFromDatabase(InstaPokerActivity.instance
                                    .getString(R.string.power_trainer_web_name)
                                    .toUpperCase());

					if (model != null) {
						// The current pack and its hand entries are set before the hand menu is
						// built, so the menu opens with this pack's data.
						PackListDataSource.setCurrentPackEntry(model);
						ArrayList<HandMenuEntry> objects = new PackHandDataSource(
                                InstaPokerActivity.instance)
							.getHandEntriesForPackId(model.getId());

						PackListDataSource.setCurrentHandEntries(objects);
						showPowerTrainerHandMenu(model, objects, false);
					} else if (PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.CONNECTION_ERROR) {
                        PopUpViewMenus popUp = new PopUpViewMenus(
                                InstaPokerActivity.instance
                                        .getString(R.string.label_connection_error_popup_title),
                                    null,
                                InstaPokerActivity.instance
                                        .getString(R.string.label_connection_error_popup_body),
                                new Invokable() {
                                    public void run(Object o) {

                                    }
                                });
						popUp.addOkButton();
						popUp.show(getFragmentManager(), "error_popup");
					} else {
						new PackListDataSource(
                                InstaPokerActivity.instance)
								.getCountOfCompletedPacks();
						// Compares completed packs with the unlock threshold. With a threshold of
						// 5 and 4 packs completed, the popup only explains the feature; at 5 or
						// more, the offer popup below appears.
						if (new PackListDataSource(InstaPokerActivity.instance)
								.getCountOfCompletedPacks() < InstaPokerApplication.numberOfHandsToUnlockPowerTrainer())
							{
													PopUpViewMenus popUpViewMenus = new PopUpViewMenus(
															"What's Power Trainer?",
															null,
															InstaPokerActivity.instance
																	.getString(R.string.power_trainer_not_avalible));
													popUpViewMenus.addOkButton();
													popUpViewMenus.show(
															InstaPokerActivity.this.getFragmentManager(),
															"power_popup");
							} else {
							// Runs only when the user presses OK; Cancel closes the popup without
							// showing the trainer.
							Invokable doThis = new Invokable() {
								@Override
								public void run(Object o) {
									showPowerTrainer();
								}
							};

							PopUpViewMenus popUp = new PopUpViewMenus(
									"What's Power Trainer?",
									null,
                                    InstaPokerActivity.this
											.getApplicationContext().getString(
													R.string.power_trainer_avalible), doThis);
							popUp.addCancelButton();
							popUp.addOkButton();
							popUp.show(getFragmentManager(), "popup");
                        }
                    }
                }
            };
            // Same parking protocol as the other flows. When loading is already finished, the
            // Runnable runs without showing this dialog.
            if (PackListDataSource.packsLoaded == PackListDataSource.loadingStatus.LOADING) {
                PackListDataSource.packsLoadedCallback = runnable;
				finalLoadingDialog.show(this.getFragmentManager(), "loading");
            } else {
                runnable.run();
			}
		}
	}

    /**
     * Reuses a stored power trainer pack only when its hand count matches the configured count.
     * Otherwise the user goes to the pack selection view to build one.
     */
    public void showPowerTrainer() {
        // see if we already have power trainer

        PackModel powerTrainerPack = new PackListDataSource(
                InstaPokerActivity.instance)
                .getPackModelFromWebName(InstaPokerActivity.instance
                        .getString(R.string.power_trainer_web_name));

        // Example: configured count 20 and a stored pack with 15 hands. The stale pack is removed
        // below, and the selection view opens.
        if (powerTrainerPack == null || powerTrainerPack.getNumberOfHands() != SettingsDataSource.getPowerTrainerNumberPacks()) {
            // Removal is skipped when no pack exists, because a null powerTrainerPack has no web
            // name.
            if (powerTrainerPack != null && powerTrainerPack.getNumberOfHands() != SettingsDataSource.getPowerTrainerNumberPacks()) {
                new PackListDataSource(
                        InstaPokerActivity.instance).removePackByWebName(powerTrainerPack.getWebName());
            }

            FragmentManager fm = getFragmentManager();

            FragmentTransaction fragmentTrans = fm
                    .beginTransaction();
            powerTrainerPackSelectView = new PowerTrainerPackSelectView(
                    getApplicationContext(), InstaPokerActivity.this);

            PowerTrainerPackSelectView tv = powerTrainerPackSelectView;

            fragmentTrans.add(R.id.fragment_container, tv);
            fragmentTrans.addToBackStack(PowerTrainerPackSelectView.class
                    .getSimpleName());
            fragmentTrans.commit();
        } else {
            // The stored pack becomes current, and its hands are loaded by pack id before the hand
            // menu reads them through getCurrentHandEntries.
            PackListDataSource
                    .setCurrentPackEntry(powerTrainerPack);
            PackListDataSource
                    .setCurrentHandEntries(new PackHandDataSource(
                            InstaPokerActivity.instance)
                            .getHandEntriesForPackId(powerTrainerPack.getId()));

            showPowerTrainerHandMenu(powerTrainerPack,
                    PackListDataSource.getCurrentHandEntries(), false);
        }
    }

    PowerTrainerPackSelectView powerTrainerPackSelectView;
    PowerTrainerHandMenuView powerTrainerHandMenuView;

    /**
     * isSummary is passed to the hand menu unchanged; every call in this class passes false.
     */
    @Override
    public void showPowerTrainerHandMenu(PackModel pack, List<HandMenuEntry> powerTrainerPackEntries, Boolean isSummary) {
        FragmentManager fm = getFragmentManager();

        FragmentTransaction fragmentTrans = fm.beginTransaction();

        powerTrainerHandMenuView = new PowerTrainerHandMenuView(
                getApplicationContext(),
                InstaPokerActivity.this, pack, powerTrainerPackEntries, isSummary);

        PowerTrainerHandMenuView vC = powerTrainerHandMenuView;

        fragmentTrans.add(R.id.fragment_container, vC);
        fragmentTrans.addToBackStack(PowerTrainerHandMenuView.class
                .getSimpleName());
        fragmentTrans.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the in-app purchase request code
        if ( requestCode == 1001 ) {
            // Forwards the result code and the returned intent to the purchase service, which
            // finishes the purchase.
            inAppPurchaseService.onPurchaseResult(data, resultCode);
        }
    }

    /**
     * Width in pixels of the default display, as reported by Display.getSize.
     */
    public int getScreenWidth() {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Returns the dialog from the most recent playNowSelected or getHandPacksSelected call, or
     * null if neither has run.
     */
    public PackMenuLoadingDialog getLoadingDialog() {
        return loadingDialog;
    }
}
