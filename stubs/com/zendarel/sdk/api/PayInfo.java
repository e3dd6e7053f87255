// Stand-in for the MiguSdk billing SDK's order description (not served by any registry): holds what the caller sets.
package com.zendarel.sdk.api;

public class PayInfo {

	private String ctype;
	private String channelId;
	private String cpId;
	private String contentId;
	private String chargeID;
	private String IDType;
	private String itemId;
	private String itemMethod;
	private String itemPrice;
	private String productName;
	private String transId;
	private String itemExt;
	private String cookie;

	public void setCtype(String ctype) { this.ctype = ctype; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
	public void setCpId(String cpId) { this.cpId = cpId; }
	public void setContentId(String contentId) { this.contentId = contentId; }
	public void setChargeID(String chargeID) { this.chargeID = chargeID; }
	public void setIDType(String IDType) { this.IDType = IDType; }
	public void setItemId(String itemId) { this.itemId = itemId; }
	public void setItemMethod(String itemMethod) { this.itemMethod = itemMethod; }
	public void setItemPrice(String itemPrice) { this.itemPrice = itemPrice; }
	public void setProductName(String productName) { this.productName = productName; }
	public void setTransId(String transId) { this.transId = transId; }
	public void setItemExt(String itemExt) { this.itemExt = itemExt; }
	public void setCookie(String cookie) { this.cookie = cookie; }
}
