/*
 * Mutable billing record with public fields; every string starts as "" and billingID as 0.
 */
package com.belnofen.ortho.items;

public class BillingItem {
	public int billingID = 0;
	public String billingKey = "", firstName="", lastName="", address="", zip="", phone="", email="", cards="", cardNumber="", cardCode="", cardExp="", lastAmount="", lastComments="", paymentType="";
	
	public BillingItem(){
		super();
	}
}
