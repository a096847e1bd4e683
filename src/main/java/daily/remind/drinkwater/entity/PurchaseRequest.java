/*
 * Serializable holder for a purchase request: a list of PurchaseInfo entries plus aid, ver_code
 * and a request code, set and read through plain accessors.
 */
package daily.remind.drinkwater.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseRequest implements Serializable{

	/**
	 * Stays null until setPurchase is called; the setter keeps the caller's list itself, so later
	 * edits to that list show through getPurchase.
	 */
	private ArrayList<PurchaseInfo> purchase;
	private String aid;
	private int ver_code;
	private int requestCode;
	
	public String getAid() {
		return aid;
	}
	public ArrayList<PurchaseInfo> getPurchase() {
		return purchase;
	}
	public int getRequestCode() {
		return requestCode;
	}
	public int getVer_code() {
		return ver_code;
	}
	
	public void setAid(String aid) {
		this.aid = aid;
	}
	public void setPurchase(ArrayList<PurchaseInfo> purchase) {
		this.purchase = purchase;
	}
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}
}
