package net.evneza.instapoker.model.billing;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the details of one SKU as the billing service returns them. Gson fills the fields from the
 * JSON keys of the same names.
 */
public class PurchasableItem {
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}

	@SerializedName("title")
	protected String name;

	@SerializedName("price")
	protected String price;
}
