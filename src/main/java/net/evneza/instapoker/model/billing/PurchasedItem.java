/*
 * Holds one store purchase record for a pack. Gson fills the seven annotated fields from JSON keys
 * of the same names, and they have getters only. The raw purchase JSON and its signature carry no
 * annotation and are set through their setters instead. The background pack sync reads
 * getProductId to work out which packs the user owns.
 */
package net.evneza.instapoker.model.billing;

import com.google.gson.annotations.SerializedName;

public class PurchasedItem {
	public String getPurchaseJson() {
		return purchaseJson;
	}
	public void setPurchaseJson(String purchaseJson) {
		this.purchaseJson = purchaseJson;
	}
	public String getPurchaseDataSignature() {
		return purchaseDataSignature;
	}
	public void setPurchaseDataSignature(String purchaseDataSignature) {
		this.purchaseDataSignature = purchaseDataSignature;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getProductId() {
		return productId;
	}
	public String getPurchaseTime() {
		return purchaseTime;
	}
	public String getPurchaseState() {
		return purchaseState;
	}
	public String getDeveloperPayload() {
		return developerPayload;
	}
	public String getPurchaseToken() {
		return purchaseToken;
	}
	protected String purchaseJson;
	protected String purchaseDataSignature;
	
	@SerializedName("orderId")
	protected String orderId;

	@SerializedName("packageName")
	protected String packageName;
	
	@SerializedName("productId")
	protected String productId;
	
	@SerializedName("purchaseTime")
	protected String purchaseTime;
	
	@SerializedName("purchaseState")
	protected String purchaseState;
	
	@SerializedName("developerPayload")
	protected String developerPayload;
	
	@SerializedName("purchaseToken")
	protected String purchaseToken;
}
