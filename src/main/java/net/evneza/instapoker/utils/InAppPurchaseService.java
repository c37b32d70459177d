/*
 * Wraps the Play in-app billing service (API version 3, item type "inapp") so the game activity
 * can read prices, list owned purchases and start a purchase. The binding, the SKU and purchase
 * queries and the buy flow all use one shared field, `service`. `bindService` hands
 * `serviceConnection` to the platform, and `onServiceConnected` later stores the stub there. Every
 * query dereferences that field, so a call made before the connection arrives fails on null. The
 * synchronous methods call the service on the caller's thread, while the AsyncTask inner classes
 * make the same calls off the UI thread and report through Invokable callbacks. A purchase is
 * split across two calls: `purchaseItem` stores the callbacks and launches the buy intent, and the
 * activity must then pass its result to `onPurchaseResult`, which runs those stored callbacks.
 */
package net.evneza.instapoker.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.model.billing.PurchasableItem;
import net.evneza.instapoker.model.billing.PurchasedItem;

public class InAppPurchaseService {

	public static final String TAG = "IP-InAppPurchaseService";
	
	Activity activity = null;
	public IInAppBillingService service = null;
	Gson gson =  new Gson();

	public static final boolean BYPASS_GOOGLE_PURCHASE = false;


	/**
	 * Filled by onPurchaseResult from the latest successful purchase; being static, these are
	 * shared by every instance.
	 */
	public static String lastPurchasedDataSignature = null;
	public static String lastPurchasedJSON = null;
	public static String lastPurchasedToken = null;

	/**
	 * Defaults to "$", is replaced by the constructor with the activity's symbol, and is replaced
	 * again whenever a parsed price starts with a non-digit.
	 */
	public static String currencySymbol = "$";
	/**
	 * Request code handed to startIntentSenderForResult, so the activity's result callback sees
	 * this value for purchase results.
	 */
	public static final int IN_APP_PURCHASE_RESULT_CODE = 1001;
	public static String VALID_SKU_EXAMPLE = "net.evneza.instapoker.do_001";
	/**
	 * Set to true by forceBindService; nothing in this class resets it.
	 */
	public static boolean SERVICE_REBOUND = false;

	/**
	 * Keeps this class's static symbol and the activity's copy in step; called when a price string
	 * begins with a currency character.
	 */
	protected void setCurrencySymbol(String sCurrency) {

		currencySymbol = sCurrency;
		
		InstaPokerActivity.setCurrencySymbol(sCurrency);
	}
	
	public IInAppBillingService getService() {
		return service;
	}
	public ServiceConnection getServiceConnection() {
		return serviceConnection;
	}

	/**
	 * Filled by the single-callback getPurchasedItems with owned product ids and sent as
	 * ITEM_ID_LIST by FetchSkuDetailsTask; it starts empty, so a details fetch before that sends
	 * an empty list.
	 */
	ArrayList<String> purchasedProductIds = new ArrayList<String>();

	/**
	 * The cast means the activity must be an InstaPokerActivity, otherwise a ClassCastException is
	 * thrown here.
	 */
	public InAppPurchaseService(Activity activity) {
		this.activity = activity;

		currencySymbol = ((InstaPokerActivity)activity).getCurrencySymbol();
	}

	/**
	 * Binds through InstaPokerActivity.instance rather than the stored activity; the intent is
	 * pinned to the Play Store package, and the stub arrives later, asynchronously, in
	 * serviceConnection.
	 */
	public void bindService() {

		try {
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			
			InstaPokerActivity.instance.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.d(TAG, "bindService Error " + e.toString());
		}
	}

	/**
	 * Unbinding a connection that is not registered throws IllegalArgumentException, which is only
	 * logged here.
	 */
	public void unbindService() {
		try {
			activity.unbindService(serviceConnection);
		} catch (Exception e) {
			Log.d(TAG, "unbindService Error " + e.toString());
		}
	}

	/**
	 * Posts to the main looper so background tasks can call it; unbind and rebind run in one
	 * runnable, so the rebind always follows the unbind.
	 */
	public void forceBindService() {
		SERVICE_REBOUND = true;

		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
		  public void run() { 
				unbindService();
				bindService();
		  }
		});
	}

	/**
	 * A null service makes isBillingSupported throw, the catch leaves isBilling false, and a
	 * rebind follows; a non-zero support code also forces a rebind.
	 */
	public void checkServiceBound() {

		boolean isBilling = false;
		try {
			isBilling = service.isBillingSupported(3, activity.getPackageName(), "inapp")==0;
		} catch (Exception e) {
		}

		if (service == null || !isBilling) {
			forceBindService();
		}
	}

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			// The only parameter here is the component name, so `service` resolves to the outer
			// field.
			service= null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The IBinder parameter shadows the field, hence the qualified outer reference.
			InAppPurchaseService.this.service = IInAppBillingService.Stub.asInterface(service);
		}

	};

	/**
	 * Returns a hashmap of the skus passed, with the parsed off price
	 */
	public HashMap<String, Double> getPurchasableItemsPrices(ArrayList<String> productIds) {
		// Returns null for a null or empty list; otherwise returns a map, possibly empty, keyed by
		// the first word of each item's name, not by product id.
		HashMap<String, Double> ret = null;

		if (productIds != null && productIds.size() != 0) {
			ret = new HashMap<String, Double>();

			PurchasableItem item = null;
			ArrayList<String> skuList = new ArrayList<String> ();
			for (String sProductId : productIds) {
				// Each id is queried on its own: the list is cleared and refilled with
				// "<package>." plus the lowercased id, so "Chips" becomes "<package>.chips".
				skuList.clear();
				skuList.add(InstaPokerActivity.instance.getPackageName() + "." + sProductId.toLowerCase());
				Log.d(TAG, "********* requesting sku " + InstaPokerActivity.instance.getPackageName() + "." + sProductId.toLowerCase());

				Bundle skuDetails = null;
				try {
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					skuDetails = service.getSkuDetails(3, InstaPokerActivity.instance.getPackageName(), "inapp", querySkus);
				} catch (RemoteException e) {
					// A RemoteException triggers a rebind and skips to the next id; other
					// exceptions, including a NullPointerException from an unconnected service,
					// only skip.
					forceBindService();
					Log.d(TAG, "RetrievePurchasables RemoteException: " + e.toString());
					continue;
				} catch (Exception e) {
					Log.d(TAG, "RetrievePurchasables Exception(Perhaps no purchased items): " + e.toString());
					continue;
				}

				if (skuDetails != null && skuDetails instanceof Bundle) {

					int result = skuDetails.getInt("RESPONSE_CODE");
					Log.d(TAG, "result = " + new Integer(result).toString());
					// Only RESPONSE_CODE 0, the billing API's OK, produces entries.
					if (result == 0) {

						ArrayList<String> forSaleItems = skuDetails.getStringArrayList("DETAILS_LIST");
						if (forSaleItems != null && forSaleItems.size() > 0) {
							for (String sForSaleItemJson : forSaleItems) {
								// parse off price from details json string
								if (sForSaleItemJson != null && sForSaleItemJson.length() > 0) {

									item = gson.fromJson(sForSaleItemJson, PurchasableItem.class);

									// For a name such as "Gold (InstaPoker)", the key becomes
									// "Gold"; two SKUs whose names share a first word overwrite
									// each other.
									String[] tokens = item.getName().split(" ");
									if (tokens != null && tokens.length > 0) {
										try {

											String sPurchaseOffPrice = item.getPrice();
											
											// "$4.99" records "$" as the symbol and parses 4.99.
											// "4,99 €" starts with a digit, fails parseDouble and
											// is dropped. An empty price throws on charAt and is
											// also dropped.
											if (!Character.isDigit(sPurchaseOffPrice.charAt(0))) {
												setCurrencySymbol(String.valueOf(sPurchaseOffPrice.charAt(0)));
												sPurchaseOffPrice = sPurchaseOffPrice.substring(1);
											}
											Log.d(TAG, "Price for " + tokens[0] + " retrieved = " + sPurchaseOffPrice);
											ret.put(tokens[0], Double.parseDouble(sPurchaseOffPrice));
										} catch (NumberFormatException e) {
										} catch (Exception e) {
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Returns a hashmap of the skus passed, with the price string
	 */
	public HashMap<String, String> getPurchasableItemsStringPrices(ArrayList<String> productIds) {
		// Same per-id query and name-derived key as getPurchasableItemsPrices, but stores the raw
		// price string and never touches the currency symbol.
		HashMap<String, String> ret = null;

		if (productIds != null && productIds.size() != 0) {
			ret = new HashMap<String, String>();

			PurchasableItem item = null;
			String sProductId = null;
			ArrayList<String> skuList = new ArrayList<String> ();
			for (String sUnPrefixedProductId : productIds) {
				skuList.clear();
				sProductId = InstaPokerActivity.instance.getPackageName() + "." + sUnPrefixedProductId.toLowerCase();
				skuList.add(sProductId);

				Bundle skuDetails = null;
				try {
					Bundle querySkus = new Bundle();
					querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
					skuDetails = service.getSkuDetails(3, InstaPokerActivity.instance.getPackageName(), "inapp", querySkus);
				} catch (RemoteException e) {
					forceBindService();
					Log.d(TAG, "RetrievePurchasables RemoteException: " + e.toString());
					continue;
				} catch (Exception e) {
					Log.d(TAG, "RetrievePurchasables Exception(Perhaps no purchased items): " + e.toString());
					continue;
				}

				if (skuDetails != null && skuDetails instanceof Bundle) {

					int result = skuDetails.getInt("RESPONSE_CODE");
					if (result == 0) {

						ArrayList<String> forSaleItems = skuDetails.getStringArrayList("DETAILS_LIST");
						if (forSaleItems != null && forSaleItems.size() > 0) {
							for (String sForSaleItemJson : forSaleItems) {
								// parse off price from details json string
								if (sForSaleItemJson != null && sForSaleItemJson.length() > 0) {

									item = gson.fromJson(sForSaleItemJson, PurchasableItem.class);

									String[] tokens = item.getName().split(" ");
									if (tokens != null && tokens.length > 0) {
										try {
											String sPurchaseOffPrice = item.getPrice();
											Log.d(TAG, "Price for " + tokens[0] + " retrieved = " + sPurchaseOffPrice);
											ret.put(tokens[0], sPurchaseOffPrice);
										} catch (Exception e) {
										}
									}
								}
							}
						}
					}
				}
			}

		}
		return ret;
	}


	/**
	 * Synchronous on the caller's thread. Returns null on RemoteException, on the "remote_error"
	 * marker that FetchPurchasesTask writes into its own bundles, and on a non-zero RESPONSE_CODE.
	 */
	public ArrayList<PurchasedItem> getPurchasedItemList() {

		ArrayList<PurchasedItem> ret = null;
		Bundle purchasedItems = null;
		try {
			purchasedItems = service.getPurchases(3, activity.getPackageName(), "inapp", null);
		} catch (RemoteException e) {
			Log.d(TAG, "getPurchaseItemList() exception " + e.toString());
			return ret;
		}

		if (purchasedItems != null && purchasedItems instanceof Bundle) {

			String purchaseError = purchasedItems.getString("error_res");
			if (purchaseError != null && purchaseError.length() > 0 && purchaseError.equals("remote_error")) {
				// remote error: no list
			} else {
				ret = new ArrayList<PurchasedItem>();	
				
				int result = purchasedItems.getInt("RESPONSE_CODE");
	
				ArrayList<String> items = purchasedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> itemSignatures = purchasedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	
				// Signatures are paired by position with the non-empty data entries; the index
				// advances only when a signature is consumed, and an item beyond the signature
				// list gets null.
				int signPos = 0;
				for (String sItemJson : items) {
					if (sItemJson != null && sItemJson.length() > 0) {
						
	
						PurchasedItem item = gson.fromJson(sItemJson, PurchasedItem.class);
						item.setPurchaseJson(sItemJson);
						if (itemSignatures.size() > signPos) {
							item.setPurchaseDataSignature(itemSignatures.get(signPos++));
						
						} else {
							item.setPurchaseDataSignature(null);
						}
						ret.add(item);
					}
				}
				// The list is built first and then thrown away when the response code is not OK.
				if (result != 0) {
					Log.d(TAG, "getPurchaseItemList() error response code " + new Integer(result).toString());
					ret = null;
				}
			}
		}

		return ret;
	}

	/**
	 * Fetches details for purchasedProductIds, not for ids supplied by the caller.
	 */
	public void getPurchasedItemDetails(Invokable successCallback, Invokable errorCallback) {
		
		new FetchSkuDetailsTask().execute(successCallback,errorCallback);
	}

	 public void getPurchasedItems(Invokable successCallback, Invokable errorCallback) {
		new FetchPurchasesTask().execute(successCallback,errorCallback);
	 }

	/**
	 * Raw AsyncTask whose params are the success and error callbacks. The callbacks are stored in
	 * fields during doInBackground and read in onPostExecute on the UI thread.
	 */
	private final class FetchPurchasesTask extends AsyncTask {

		Invokable successCallback = null;
		Invokable errorCallback = null;
		
		private Bundle fetchPurchases(Invokable... invokable) {
			Bundle retPurchasedItems = null;
			if (invokable != null && invokable.length > 0) {
				successCallback = invokable[0];
				if (invokable.length > 1) {
					errorCallback = invokable[1];
				}
			} else {
				return retPurchasedItems;
			}
			try {
				retPurchasedItems = service.getPurchases(3, activity.getPackageName(), "inapp", null);
			} catch (RemoteException e) {
				forceBindService();
				Log.d(TAG, "RetrievePurchasabled RemoteException: " + e.toString());

				// Turns the remote failure into a bundle with the "remote_error" marker, so
				// onPostExecute hands that string to the error callback; the single-callback
				// getPurchasedItems retries on it.
				retPurchasedItems = new Bundle();
				retPurchasedItems.putString("error_res", "remote_error");
			} catch (NullPointerException e) {
				// service not connected
			}

			return retPurchasedItems;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Arrays.copyOf to Invokable[] throws ArrayStoreException if any param is not an
			// Invokable.
			return fetchPurchases(Arrays.copyOf(params, params.length, Invokable[].class));
		}

		@Override
		protected void onPostExecute(Object res) {

			Bundle response = (Bundle)res;
			if (response != null && response instanceof Bundle) {

				String purchaseError = response.getString("error_res");
				if (purchaseError != null && purchaseError.length() > 0 && purchaseError.equals("remote_error")) {
					errorCallback.run(new String("remote_error"));
				} else {
					ArrayList<PurchasedItem> purchasedItems = new ArrayList<PurchasedItem>();
					
					int result = response.getInt("RESPONSE_CODE");
		
					ArrayList<String> items = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> itemSignatures = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		
					int signPos = 0;
					for (String sItemJson : items) {
						if (sItemJson != null && sItemJson.length() > 0) {
							
		
							PurchasedItem item = gson.fromJson(sItemJson, PurchasedItem.class);
							item.setPurchaseJson(sItemJson);
							if (itemSignatures.size() > signPos) {
								item.setPurchaseDataSignature(itemSignatures.get(signPos++));
							
							} else {
								item.setPurchaseDataSignature(null);
							}
							purchasedItems.add(item);
						}
					}
					// Success receives a List of PurchasedItem; the error path receives the raw
					// Bundle.
					if (result == 0 && successCallback != null) {
						successCallback.run(purchasedItems);
					} else if (errorCallback != null) {
						errorCallback.run(response);
					}
				}
			}  else {
				errorCallback.run(response);
			}
		}
		@Override
		protected void onProgressUpdate(Object[] values) {
		}
	}

	/**
	 * Asks for details of every id in purchasedProductIds in a single request; any exception
	 * leaves the result null, which reaches the error callback as null.
	 */
	private final class FetchSkuDetailsTask extends AsyncTask {
		
		Invokable successCallback = null;
		Invokable errorCallback = null;

		private Bundle fetchSkuDetails(Invokable... invokable) {
			Bundle retPurchasableItems = null;
			if (invokable != null && invokable.length > 0) {
				successCallback = invokable[0];
				if (invokable.length > 1) {
					errorCallback = invokable[1];
				}
			} else {
				return retPurchasableItems;
			}
			Bundle querySkus;
			try {
				querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", purchasedProductIds);
				retPurchasableItems = service.getSkuDetails(3, InstaPokerActivity.instance.getPackageName(), "inapp", querySkus);

			} catch (RemoteException e) {
				Log.d(TAG, "RetrievePurchasables RemoteException: " + e.toString());
			} catch (Exception e) {
				Log.d(TAG, "RetrievePurchasables Exception(Perhaps no purchased items): " + e.toString());
			}

			return retPurchasableItems;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchSkuDetails(Arrays.copyOf(params, params.length, Invokable[].class));
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
		}

		@Override
		protected void onPostExecute(Object response) {

			Bundle resp = (Bundle)response;
			if (resp != null && resp instanceof Bundle) {

				ArrayList<PurchasableItem> purchasables = new ArrayList<PurchasableItem>();
				int result = resp.getInt("RESPONSE_CODE");

				PurchasableItem purachasableItem = null;
				ArrayList<String> forSaleItems = resp.getStringArrayList("DETAILS_LIST");
				if (forSaleItems != null && forSaleItems.size() > 0) {
					for (String sForSaleItemJson : forSaleItems) {
						if (sForSaleItemJson != null && sForSaleItemJson.length() > 0) {
							purachasableItem = gson.fromJson(sForSaleItemJson, PurchasableItem.class);
							purchasables.add(purachasableItem);
							Log.d(TAG, "RetrievePurchasedItemDetails: " + purachasableItem.getName() + " -> " + purachasableItem.getPrice());
						}
					}
				}

				// Success receives a List of PurchasableItem; the list is parsed even when the
				// code is not OK, but is then discarded.
				if (result == 0 && successCallback != null) {
					successCallback.run(purchasables);
				} else if (errorCallback != null) {
					errorCallback.run(resp);
				}
			}  else {
				errorCallback.run(resp);
			}
		}
	}

	/**
	 * Returns the first purchase whose productId equals the argument exactly, with no package
	 * prefix and no lowercasing, or null when no purchase matches or the service call fails.
	 */
	public PurchasedItem getPurchasedItem(String sProductId) {
		Bundle purchasedItems = null;
		try {
			purchasedItems = service.getPurchases(3, activity.getPackageName(), "inapp", null);
		} catch (RemoteException e1) {
			Log.d(TAG, "RetrievePurchased RemoteException: " + e1.toString());
			return null;
		} catch (NullPointerException e2) {
			// service not connected
			return null;
		}

		if (purchasedItems != null && purchasedItems instanceof Bundle) {

			int result = purchasedItems.getInt("RESPONSE_CODE");

			ArrayList<String> items = purchasedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> itemSignatures = purchasedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

			int signPos = 0;
			for (String sItemJson : items) {
				if (sItemJson != null && sItemJson.length() > 0) {
					

					PurchasedItem item = gson.fromJson(sItemJson, PurchasedItem.class);
					if (item.getProductId().equals(sProductId)) {
						item.setPurchaseJson(sItemJson);
						if (itemSignatures.size() > signPos) {
							item.setPurchaseDataSignature(itemSignatures.get(signPos));
						} else {
							item.setPurchaseDataSignature(null);
						}
						return item;
					}
					// Here the index counts every non-empty entry, not only the ones that took a
					// signature.
					signPos++;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike FetchPurchasesTask, QueryPurchasesTask parses and runs the callbacks inside
	 * doInBackground, so they execute on the background thread.
	 */
	public void getPurchasedItemsInBackground(Invokable successCallback, Invokable errorCallback) {
		new QueryPurchasesTask().execute(successCallback, errorCallback);
	}


	private final class QueryPurchasesTask extends AsyncTask {
		Invokable successCallback = null;
		Invokable errorCallback = null;
		
		private Void queryPurchases(Invokable... invokable) {
			Bundle response = null;
			if (invokable != null && invokable.length > 0) {
				successCallback = invokable[0];
				if (invokable.length > 1) {
					errorCallback = invokable[1];
				}
				try {
					// A RemoteException or a null service returns with no callback run at all.
					response = service.getPurchases(3, activity.getPackageName(), "inapp", null);
				} catch (RemoteException e1) {
					Log.d(TAG, "RetrievePurchased RemoteException: " + e1.toString());
					return null;
				} catch (NullPointerException e2) {
					// service not connected
					return null;
				}
			}

			if (response != null && response instanceof Bundle) {
	
				ArrayList<PurchasedItem> purchasedItems = new ArrayList<PurchasedItem>();
				
				int result = response.getInt("RESPONSE_CODE");
	
				ArrayList<String> items = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> itemSignatures = response.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	
				int signPos = 0;
				for (String sItemJson : items) {
					if (sItemJson != null && sItemJson.length() > 0) {
						
	
						PurchasedItem item = gson.fromJson(sItemJson, PurchasedItem.class);
						item.setPurchaseJson(sItemJson);
						if (itemSignatures.size() > signPos) {
							item.setPurchaseDataSignature(itemSignatures.get(signPos++));
						
						} else {
							item.setPurchaseDataSignature(null);
						}
						purchasedItems.add(item);
					}
				}
				if (result == 0 && successCallback != null) {
					successCallback.run(purchasedItems);
				} else if (errorCallback != null) {
					errorCallback.run(response);
				}
			}  else {
				errorCallback.run(response);
			}
			
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return queryPurchases(Arrays.copyOf(params, params.length, Invokable[].class));
		}
	}

	/**
	 * The callbacks go into fields that onPurchaseResult reads later, so a second purchase started
	 * before the first result replaces them. The developer payload is a fresh random UUID.
	 */
	public void purchaseItem(String productId, Invokable successCallback, Invokable errorCallback) {

		try {
			purchaseCallback = successCallback;
			purchaseErrorCallback = errorCallback;
			
			Bundle buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(), productId, "inapp", UUID.randomUUID().toString());
			// A null bundle or a missing BUY_INTENT throws NullPointerException, which the generic
			// catch turns into errorCallback(null).
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), IN_APP_PURCHASE_RESULT_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		} catch (RemoteException e1) {
			forceBindService();
			Log.d(TAG, "purchaseItem RemoteException: " + e1.toString());
			errorCallback.run(null);
		} catch (IntentSender.SendIntentException e1) {
			Log.d(TAG, "purchaseItem SendIntentException: " + e1.toString());
			errorCallback.run(null);
		} catch (Exception e1) {
			Log.d(TAG, "purchaseItem Exception: " + e1.toString());
			errorCallback.run(null);
		}
	}

	Invokable purchaseCallback = null;
	Invokable purchaseErrorCallback = null;
	
	/**
	 * On RESULT_OK it stores the raw JSON and signature in the statics and parses the token. A
	 * parse failure leaves the token null but still calls the success callback with the intent.
	 * Any other result code passes the intent to the error callback.
	 */
	public void onPurchaseResult(Intent data, int resultCode) {

		if (resultCode == Activity.RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String purchaseDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
			lastPurchasedDataSignature = purchaseDataSignature;
			lastPurchasedJSON = purchaseData;
			
			try {
				PurchasedItem purchasedItem = gson.fromJson(lastPurchasedJSON, PurchasedItem.class);
				lastPurchasedToken = purchasedItem.getPurchaseToken();
			} catch (Exception e) {
				lastPurchasedToken = null;
			}

			if (purchaseCallback != null) {
				purchaseCallback.run(data);
			}
		} else {
			if (purchaseErrorCallback != null) {
				purchaseErrorCallback.run(data);		
			}
		}
	}

	/**
	 * Delegates unchanged; the callback receives PurchasableItem details rather than names.
	 */
	public void getPurchasedItemNames(final Invokable successCallback ) {
		getPurchasedItems(successCallback);
	}

	/**
	 * Chains two fetches: owned purchases first, whose product ids replace purchasedProductIds,
	 * then one SKU details request for those ids. For example, owned "a" and "b" lead to a details
	 * request for both, and the caller gets two PurchasableItems.
	 */
	public void getPurchasedItems(final Invokable successCallback ) {

		final Invokable callback = successCallback;

		final Invokable wrapSuccessCallback = new Invokable() {
			@Override
			public void run(Object singlePType) {

				ArrayList<PurchasedItem> purchasedProducts = new ArrayList<PurchasedItem>();

				final Invokable wrapDetailsCallback = new Invokable() {
					@Override
					public void run(Object data) {

						ArrayList<PurchasableItem> retData = new ArrayList<PurchasableItem>();

						//Purchased
						if (data != null) {
							if (data instanceof List && ((List)data).size() > 0) {
								retData.addAll((List)data);
							}
						}

						// The caller always receives a list here, empty when the data is null,
						// empty or not a List.
						callback.run(retData);
					}
				};

				if (singlePType != null) {

					if (singlePType instanceof List && ((List)singlePType).size() > 0) {
						purchasedProducts.addAll((List)singlePType);
						// Replaced only when purchases are found; with none, the earlier ids stay
						// and their details are fetched.
						purchasedProductIds = new ArrayList<String>();
						for (PurchasedItem pi : purchasedProducts) {
							purchasedProductIds.add(pi.getProductId());
						}
					}
				}

				Invokable wrapErrorCallback = new Invokable() {
					@Override
					public void run(Object data) {
						callback.run(data);
					}
				};

				getPurchasedItemDetails(wrapDetailsCallback, wrapErrorCallback);
			}
		};

		Invokable errorCallback = new Invokable() {
			@Override
			public void run(Object data) {

				// Only the "remote_error" string triggers a retry; any non-String value, including
				// null, is forwarded to the caller.
				if (data != null && data instanceof String) {
					if (((String)data).equals("remote_error")) {

						// `this` is this error handler itself, so every retry reuses the same
						// handlers and the number of retries is unbounded.
						getPurchasedItems(wrapSuccessCallback, this);
					}
				} else {
					callback.run(data);
				}
			}
		};

		getPurchasedItems (wrapSuccessCallback, errorCallback);
	}
}
