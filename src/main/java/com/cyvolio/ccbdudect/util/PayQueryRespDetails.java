/*
 * Holds one order query reply as strings: the echoed request serial number, the bank's return code
 * and message, and one listed order's number, amount and status. Fields stay null until set; the
 * parser test shows a reply without TX_INFO leaves orderStatus null while a missing RETURN_MSG
 * becomes an empty string.
 */
package com.cyvolio.ccbdudect.util;

/**
 * Order query reply, filled by CCBDudectPayUtil.createPayQueryRespVoFromXml.
 */
public class PayQueryRespDetails {
	private String requestSn;
	private String returnCode;
	private String returnMsg;
	private String order;
	/**
	 * Kept as text; the handler test shows that a non-numeric amount such as abc is reported as an
	 * amount mismatch rather than an error.
	 */
	private String paymentMoney;
	private String orderStatus;
	
	public String getRequestSn() {
		return requestSn;
	}
	public void setRequestSn(String requestSn) {
		this.requestSn = requestSn;
	}
	public String getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	public String getReturnMsg() {
		return returnMsg;
	}
	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getPaymentMoney() {
		return paymentMoney;
	}
	public void setPaymentMoney(String paymentMoney) {
		this.paymentMoney = paymentMoney;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	
	@Override
	public String toString() {
		return "PayQueryRespDetails[requestSn=" + requestSn + ",returnCode=" + returnCode
				+ ",returnMsg=" + returnMsg + ",order=" + order + ",paymentMoney=" + paymentMoney
				+ ",orderStatus=" + orderStatus + "]";
	}
}
