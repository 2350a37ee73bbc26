/*
 * Mutable holder for one stored purchase: its order id, purchase payload and signature.
 * PurchaseFileService fills it field by field from a googlepurchaselog row.
 */
package org.cocos2dx.tool;

/**
 * The data of user paid.
 */
public class GooglePurchaseData {

	private String m_purchaseOriderId;
	private String m_purchaseInfo;
	private String m_purchaseSignature;

	/**
	 * Fields start as empty strings rather than null.
	 */
	public GooglePurchaseData() {
		m_purchaseOriderId = "";
		m_purchaseInfo = "";
		m_purchaseSignature = "";
	}

	public void setPurchaseInfo(String purchaseInfo) {
		m_purchaseInfo = purchaseInfo;
	}

	public void setPurchaseSignature(String purchaseSignature) {
		m_purchaseSignature = purchaseSignature;
	}

	public void setPurchaseOrderId(String orderId) {
		m_purchaseOriderId = orderId;
	}

	public String getPurchaseOrderId() {
		return m_purchaseOriderId;
	}

	public String getPurchaseInfo() {
		return m_purchaseInfo;
	}

	public String getPurchaseSignature() {
		return m_purchaseSignature;
	}
}
