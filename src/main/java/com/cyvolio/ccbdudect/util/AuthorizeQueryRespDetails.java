/*
 * Holds one authorization query reply as plain strings: the echoed request serial number, the
 * bank's return code and message, then the grant's date, customer, limits and flag. Each field
 * starts as null and keeps that value until its setter runs, so a reply parsed without grant
 * details leaves those fields null.
 */
package com.cyvolio.ccbdudect.util;

/**
 * Authorization query reply, filled by CCBDudectPayUtil.createAuthorizeQueryRespVoFromXml.
 */
public class AuthorizeQueryRespDetails {
	private String requestSn;
	/**
	 * The bank's return code as text; the authorization tests expect 000000 with the queried grant
	 * number to confirm, and a code such as 100001 to appear in the failure message.
	 */
	private String returnCode;
	private String returnMsg;
	private String custId;
	private String authId;
	private String authDate;
	private String customer;
	private String payment;
	private String limit;
	private String remark;
	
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
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getAuthId() {
		return authId;
	}
	public void setAuthId(String authId) {
		this.authId = authId;
	}
	public String getAuthDate() {
		return authDate;
	}
	public void setAuthDate(String authDate) {
		this.authDate = authDate;
	}
	public String getCustomer() {
		return customer;
	}
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * Built by plain string concatenation, so a field that was never set prints as the word null.
	 */
	@Override
	public String toString() {
		return "AuthorizeQueryRespDetails[requestSn=" + requestSn + ",returnCode=" + returnCode
				+ ",returnMsg=" + returnMsg + ",custId=" + custId + ",authId=" + authId
				+ ",authDate=" + authDate + ",customer=" + customer + ",payment=" + payment
				+ ",limit=" + limit + ",remark=" + remark + "]";
	}
}
