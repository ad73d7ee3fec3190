package model;

import u8.m_2;

public class AccountInfo {

	    public String productCode;

		public int allowCount;
		
	    public AccountInfo(
	      final m_2 node
	      ) {
	        if (node.B("username")) {
				node.x("username").m();
			}
	        if (node.B("profileImagePath")) {
				node.x("profileImagePath").m();
			}
	        if (node.B("description")) {
				node.x("description").m();
			}
	        if (node.B("loginId")) {
				node.x("loginId").m();
			}
	        if (node.B("gender")) {
				node.x("gender").m();
			}
	        if (node.B("isSafeMode")) {
				node.x("isSafeMode").c();
			}

	        // A missing productCode defaults to "free", which makes isFree() true.
	        this.productCode   = node.B("productCode") ? node.x("productCode").m() : "free";
			if(node.B("countryId") && !node.x("countryId").p()) {
				node.x("countryId").m();
			}
			if(node.B("companyName") && !node.x("companyName").p()) {
				node.x("companyName").m();
			}
			if(node.B("companyAddress") && !node.x("companyAddress").p()) {
				node.x("companyAddress").m();
			}
			if(node.B("chargeName") && !node.x("chargeName").p()) {
				node.x("chargeName").m();
			}
			if(node.B("chargeEmail") && !node.x("chargeEmail").p()) {
				node.x("chargeEmail").m();
			}
			if(node.B("vatNumber") && !node.x("vatNumber").p()) {
				node.x("vatNumber").m();
			}

			// A missing allowCount defaults to 0.
			this.allowCount   = node.B("allowCount") ? node.x("allowCount").d() : 0;
			if(node.B("uploadedCount")) {
				node.x("uploadedCount").d();
			}
	    }


		/**
		 * Compares against the same "free" literal used as the default above; a null productCode
		 * would throw here.
		 */
		public boolean isFree() { return this.productCode.equals("free"); }
	}
