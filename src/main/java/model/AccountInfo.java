/*
 * Builds an account summary from a Gson object and keeps the product code and the allowed upload
 * count. isFree then tests the product code against "free".
 */
package model;

import com.google.gson.JsonObject;

public class AccountInfo {

	    public String productCode;

		public int allowCount;
		
	    public AccountInfo(
	      final JsonObject node
	      ) {
	        if (node.has("username")) {
				node.get("username").getAsString();
			}
	        if (node.has("profileImagePath")) {
				node.get("profileImagePath").getAsString();
			}
	        if (node.has("description")) {
				node.get("description").getAsString();
			}
	        if (node.has("loginId")) {
				node.get("loginId").getAsString();
			}
	        if (node.has("gender")) {
				node.get("gender").getAsString();
			}
	        if (node.has("isSafeMode")) {
				node.get("isSafeMode").getAsBoolean();
			}

	        // A missing productCode defaults to "free", so isFree returns true for that account.
	        this.productCode   = node.has("productCode") ? node.get("productCode").getAsString() : "free";
			// For this key and the ones that follow, a key that is present with a JSON null value
			// is skipped in the same way as a missing key.
			if(node.has("countryId") && !node.get("countryId").isJsonNull()) {
				node.get("countryId").getAsString();
			}
			if(node.has("companyName") && !node.get("companyName").isJsonNull()) {
				node.get("companyName").getAsString();
			}
			if(node.has("companyAddress") && !node.get("companyAddress").isJsonNull()) {
				node.get("companyAddress").getAsString();
			}
			if(node.has("chargeName") && !node.get("chargeName").isJsonNull()) {
				node.get("chargeName").getAsString();
			}
			if(node.has("chargeEmail") && !node.get("chargeEmail").isJsonNull()) {
				node.get("chargeEmail").getAsString();
			}
			if(node.has("vatNumber") && !node.get("vatNumber").isJsonNull()) {
				node.get("vatNumber").getAsString();
			}

			// A missing allowCount gives 0.
			this.allowCount   = node.has("allowCount") ? node.get("allowCount").getAsInt() : 0;
			if(node.has("uploadedCount")) {
				node.get("uploadedCount").getAsInt();
			}
	    }


		/**
		 * The comparison is case-sensitive, so "FREE" does not count as free.
		 */
		public boolean isFree() { return this.productCode.equals("free"); }
	}
