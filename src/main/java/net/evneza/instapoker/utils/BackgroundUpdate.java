/*
 * Brings the local pack database and the cached pack lists in line with the server in the
 * background. updateInBackground starts a PackUpdateTask. Its doInBackground reads the pack names
 * stored in the database and asks the in-app purchase service for purchased items. Both callbacks
 * it passes hand the result to a PackSyncRunnable, which turns product IDs into SKUs, fetches the
 * server pack list, and either refreshes each matching stored pack through mergePackState or
 * inserts a new one. The task fields packNamesFromDB and purchasedSkus are filled before the
 * runnable reads them. When the network is down or a fetch fails, the sync waits two minutes and
 * starts a new task from the beginning.
 */
package net.evneza.instapoker.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.ApiController;
import net.evneza.instapoker.model.GsonReturnType;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.billing.PurchasedItem;

public class BackgroundUpdate extends PackListDataSource {
	final public static String TAG = "IP-BackgroudUpdate";

	public BackgroundUpdate(Context context) {
		super(context);
	}

	private static Thread updateThread = null;

	/**
	 * Each call starts a fresh task. The retry paths below use this call, so a retry always
	 * re-reads the database and the purchases. Any exception thrown while starting the task is
	 * discarded.
	 */
	public void updateInBackground() {
		try {
			new PackUpdateTask().execute();
		} catch (Exception e) {
		}
		
	}

    /**
     * Sorts packs in ascending order of their getOrderInList value. The three cached lists are
     * re-sorted with it after a newly found pack is added.
     */
    public class PackModelComparator implements Comparator<PackModel> {
        @Override
        public int compare(PackModel p1, PackModel p2) {
            return p1.getOrderInList().compareTo(p2.getOrderInList());
        }
    }

    final class PackUpdateTask extends AsyncTask {

		/*
		Check what are the packs in the DB, and which are purchased
		 */
		List<ApiController.PackName> packNamesFromDB = null;
		/**
		 * Holds the upper-cased SKU suffixes of purchased products. These are compared against
		 * PackModel.getSku() to decide between a preview fetch and a full fetch.
		 */
		List<String> purchasedSkus = null;
		
        @Override
        protected final Object doInBackground(Object... params) {
            // Read DB (includes pack version)
            packNamesFromDB = new PackListDataSource(InstaPokerActivity.instance)
                .getListOfPackNamesFromDatabase();
             // A new list on each run keeps SKUs from an earlier run from carrying over.
             purchasedSkus = new ArrayList<String>();
			// Both callbacks build the same runnable, so the sync proceeds whichever one the
			// purchase service invokes, with whatever list it supplies.
			InstaPokerActivity.instance.getInAppPurchaseService()
					.getPurchasedItemsInBackground(
						new Invokable() {
							@Override
							public void run(Object purchasedItems) {
                              new Thread(new PackSyncRunnable((ArrayList<PurchasedItem>) purchasedItems)).run();
							}
						},
                            new Invokable() {
                                @Override
                                public void run(Object purchasedItems) {
                                    new Thread(new PackSyncRunnable((ArrayList<PurchasedItem>) purchasedItems)).run();
                                }
                            }
                    );
			
            // The result is not used; all the work happens in the purchase callback.
            return null;
        }

    final class PackSyncRunnable implements Runnable {
		List<PurchasedItem> purchasedItems = null;
    
		public PackSyncRunnable(ArrayList<PurchasedItem> purchasedPacks) {
			this.purchasedItems = purchasedPacks;
		}
		
		@Override
	    public final void run() {
				try {
				// An empty purchase list leaves purchasedSkus empty, so every pack is treated as
				// not bought in the store.
				if (purchasedItems.size() > 0 && purchasedItems.get(0) instanceof PurchasedItem) {
					for (PurchasedItem  purchasedPack : purchasedItems) {
						String sku= purchasedPack.getProductId();
						// Removes the app package-name prefix from the product ID. For example,
						// with a 20-character prefix, a 25-character product ID yields its last 5
						// characters, upper-cased. A product ID shorter than the prefix throws,
						// the outer catch takes it, and the sync ends.
						int packNamePrefixLength = context.getString(R.string.package_name).length();
						purchasedSkus.add(sku.substring(packNamePrefixLength).toUpperCase());

					}
				}

				// No connection: wait 120000 ms (2*60*1000), then start a new task. This run does
				// nothing further.
				if (Utils.CheckInternet() == false) {
					try {
						Thread.sleep(2*60*1000);
					} catch (Exception xx) {
					}
						updateInBackground();
					
				}else{
					// Check what are the packs on the server, and which are purchased
					List<ApiController.PackName> packNamesFromServer = null;
					ApiController.PackListResponse packsResponse = ApiController
						.getListOfPacks();
					if (packsResponse != null) {
						// The server's lowest supported version is stored as an integer. A
						// non-numeric value throws, and the outer catch ends the sync.
						Integer SupportedVersion = Integer.parseInt(packsResponse
							.lowestVersion);
						SettingsDataSource.setSupportedVersion(SupportedVersion);
						packNamesFromServer = packsResponse.packs;
					}
					// Either a null response or a response without a pack list leads to the same
					// two-minute retry.
					if (packNamesFromServer == null) {
						try {
							Thread.sleep(2*60*1000);
						} catch (Exception xx) {
						}
						updateInBackground();
					} else {
						// An explicit iterator lets matched server entries be removed while the
						// loop is running.
						Iterator<ApiController.PackName> iter = packNamesFromServer.iterator();
						while (iter.hasNext()) {
							ApiController.PackName packNameFromServer = iter.next();

							Boolean foundMatchingPackInDB = false;
							for (ApiController.PackName packNameFromDB : packNamesFromDB) {
								if (packNameFromDB.getName().equals(
									packNameFromServer.getName())) {
									foundMatchingPackInDB = true;

									PackModel packModel = new PackListDataSource(
										InstaPokerActivity.instance)
										.getPackModelFromId(packNameFromDB
											.packId);
									// A stored pack is current only when its version matches the
									// server's and it is not marked unpurchased while its SKU
									// appears among the store purchases. For example, versions "3"
									// and "3" with purchased 0 and the SKU purchased make the
									// check fail, so the pack is fetched again in full.
									if (packNameFromDB.getVersion().equals(
										packNameFromServer.getVersion())
										&& !(packModel.getPurchased() == 0
										&& purchasedSkus != null
										&& purchasedSkus
										.contains(packModel
											.getSku()))) {
										// pack is up to date, no need to download
									} else {
										// A full pack is fetched when the pack is already marked
										// purchased locally or the store reports its SKU.
										// Otherwise only the preview is fetched.
										PackListDataSource.FetchType fetchType = PackListDataSource.FetchType.PREVIEW;

										if ((packModel.getPurchased() == 1)
											|| (purchasedSkus != null 
											&& (purchasedSkus
											.contains(packModel.getSku())))) {
											fetchType = PackListDataSource.FetchType.FULL_PACK;
										}
										if (fetchType == PackListDataSource.FetchType.FULL_PACK) {
											GsonReturnType packResponse = ApiController
												.getPack(
													InstaPokerActivity.instance,
													packNameFromDB.getName(),
													fetchType);
											// A failed fetch returns from the whole sync, leaving
											// the remaining server packs unprocessed until the
											// retried task starts over.
											if (packResponse == null) {
												try {
													Thread.sleep(2*60*1000);
												} catch (Exception xx) {
												}
												updateInBackground();
												return;
											} else {
												mergePackState(packModel,
													packResponse);

											}
										} else {
											GsonReturnType packResponse = ApiController
												.getPack(
													InstaPokerActivity.instance,
													packNameFromDB.getName(),
													PackListDataSource.FetchType.PREVIEW);
											if (packResponse == null) {
												try {
													Thread.sleep(2*60*1000);
												} catch (Exception xx) {
												}
												updateInBackground();
												return;
											} else {
												mergePackState(packModel,
													packResponse);
											}
										}
									}
									// Remove the matched pack from the server list
									iter.remove();
								}
							}
							// For a pack the database lacks, a preview is fetched first, because
							// its SKU is only known from the fetched pack.
							if (!foundMatchingPackInDB) {
								GsonReturnType packResponse = ApiController.getPack(
									InstaPokerActivity.instance,
									packNameFromServer.getName(),
									PackListDataSource.FetchType.PREVIEW);

								if (packResponse == null) {
									try {
										Thread.sleep(2*60*1000);
									} catch (Exception xx) {
									}
									updateInBackground();
									return;
								} else {
									// A new pack whose SKU is purchased is fetched again as a full
									// pack, and that response replaces the preview before anything
									// is stored.
									if (purchasedSkus
										.contains(packResponse.pack.getSku())) {
										// pack is not in DB, but also purchased
										packResponse = ApiController
											.getPack(
												InstaPokerActivity.instance,
												packNameFromServer
													.getName(),
												PackListDataSource.FetchType.FULL_PACK);
										// A failed full fetch retries like the others.
										if (packResponse == null) {
											try {
												Thread.sleep(2*60*1000);
											} catch (Exception xx) {
											}
											updateInBackground();
											return;
										}
									}
									// The pack and its hands are written before the pack is added
									// to a cached list.
									new PackDataSource(
										InstaPokerActivity.instance)
										.insertOrReplace(packResponse.pack);

									new PackHandDataSource(
										InstaPokerActivity.instance)
										.addHandsToDatabaseAsync(packResponse.hands);
									// A pack marked purchased goes to the purchased list.
									// Otherwise an in-app pack goes to the non-purchased list, and
									// any other pack goes to the bonus list.
									if (packResponse.pack.getPurchased() == 1) {
										addPackToPurchasedPacks(
											null,
											packResponse.pack);
									} else {
										if (packResponse.pack.getPackType() == PackModel.PackType.PACK_INAPP) {
											addPackToNonPurchasedPacks(
												null,
												packResponse.pack);
										} else {
											addPackToBonusPacks(
												null,
												packResponse.pack);
										}
									}

									// Sort lists
									Collections.sort(purchasedPacks, new PackModelComparator());
									Collections.sort(bonusPacks, new PackModelComparator());
									Collections.sort(nonPurchasedPacks, new PackModelComparator());
								}
							}
						}

					}

				}
			} catch (Exception p_ex) {
			}		
        }
		
        /**
         * Copies the local id, list order, scores, games played and state onto the fetched pack,
         * and copies the per-hand progress onto the fetched hands. It then replaces the stored
         * pack, which is found by web name, and puts the pack back into the cache at its old
         * index.
         */
        private static void mergePackState(PackModel packModel, GsonReturnType packResponse) {
            // merge the packs states!
            packResponse.pack.setId(packModel.getId());
            packResponse.pack.setOrderInList(packModel.getOrderInList());
            packResponse.pack.setBestScore(packModel.getBestScore());
            packResponse.pack.setCurrentScore(packModel
                .getCurrentScore());
            packResponse.pack.setFirstScore(packModel.getFirstScore());
            packResponse.pack.setNumberOfGamesPlayed(packModel
                .getNumberOfGamesPlayed());
            packResponse.pack.setState(packModel.getState());
            // The stored hands are read by the local pack id, before the stored pack is removed
            // further down.
            List<PackHand> handsFromDBCurrentPack = new PackHandDataSource(
					InstaPokerActivity.instance).getHands(packModel
                .getId());
            // Hands are matched by hand file name. A fetched hand with no stored match keeps the
            // values sent by the server.
            for (PackHand packHandFromDB : handsFromDBCurrentPack) {
                for (PackHand packHandFromNetwork : packResponse.hands) {
                    if (packHandFromDB.getHandFile().equals(
                        packHandFromNetwork.getHandFile())) {
                        packHandFromNetwork.setFirstScore(packHandFromDB
                            .getFirstScore());
                        packHandFromNetwork.setScore(packHandFromDB
                            .getScore());
                        packHandFromNetwork.setState(packHandFromDB
                            .getState());
                        // Links each hand to the id that was copied from the local pack, so the
                        // hands still belong to the same stored pack.
                        packHandFromNetwork.setPackID(packResponse.pack
                            .getId());
                        packHandFromNetwork.setBestScore(packHandFromDB
                            .getBestScore());

                    }
                }

            }

            // remove pack model with the same webName since new pack-model
            // is about to be inserted
            new PackListDataSource(InstaPokerActivity.instance)
                .removePackByWebName(packModel.getWebName());

            // insert the new pack model and hand(s)
            new PackDataSource(InstaPokerActivity.instance)
                .insertOrReplace(packResponse.pack);
            new PackHandDataSource(InstaPokerActivity.instance)
                .addHandsToDatabaseAsync(packResponse.hands);

            // find and remove the pack from the lists, wherever it
            // may be, then insert it again (now as a new pack)
            // The old cache position is passed on so the refreshed pack takes the same place in
            // its list.
            Integer packListIndex  = removePackFromCache(packModel.getId());

            // Uses the same list rule as a newly found pack, but passes the old cache position so
            // the pack returns to its place.
            if (packResponse.pack.getPurchased() == 1) {
                addPackToPurchasedPacks(packListIndex,packResponse.pack);
            } else {
                if (packResponse.pack.getPackType() == PackModel.PackType.PACK_INAPP) {
                    addPackToNonPurchasedPacks(packListIndex,packResponse.pack);
                } else {
                    addPackToBonusPacks(packListIndex,packResponse.pack);
                }
            }
        }
    }
    }
}
