/*
 * Carries one order query request: the caller sets requestSn, kind, order and status, and every
 * other field is fixed when the object is built, either copied from a CCBDudectPayUtil static
 * field or set to the empty string.
 */
package com.cyvolio.ccbdudect.util;

/**
 * Order query request. The header and paging values come from the settings that
 * CCBDudectPayUtil.init loads; the fields that nothing fills stay empty.
 */
public class CCBDudectPayQueryData {
	private String requestSn;
	private String custId = CCBDudectPayUtil.custId;
	private String userId = CCBDudectPayUtil.userId;
	private String password = CCBDudectPayUtil.password;
	private String txCode = CCBDudectPayUtil.payQueryTxCode;
	private String language = CCBDudectPayUtil.language;
	/**
	 * The time window, account, amount and POS fields start as empty strings rather than null and
	 * have no setters; the order query test asserts that the sent request contains no null, which
	 * these defaults help keep true.
	 */
	private String start = "";
	private String startHour = "";
	private String startMin = "";
	private String end = "";
	private String endHour = "";
	private String endMin = "";
	/**
	 * kind, order and status have no default and stay null until set; in the order query tests the
	 * handler sends KIND 0 with STATUS 3 for an order dated today, and KIND 1 with STATUS 1 for
	 * local state Y or 0 for W on an older date.
	 */
	private String kind;
	private String order;
	private String account = "";
	/**
	 * Copied once at construction like the header fields, so settings changed later reach only
	 * objects built afterwards.
	 */
	private String dexcel = CCBDudectPayUtil.dexcel;
	private String money = "";
	private String norderby = CCBDudectPayUtil.norderby;
	private String page = CCBDudectPayUtil.page;
	private String posCode = "";
	private String status;
	
	public String getRequestSn() {
		return requestSn;
	}
	public void setRequestSn(String requestSn) {
		this.requestSn = requestSn;
	}
	public String getCustId() {
		return custId;
	}
	public String getUserId() {
		return userId;
	}
	public String getPassword() {
		return password;
	}
	public String getTxCode() {
		return txCode;
	}
	public String getLanguage() {
		return language;
	}
	public String getStart() {
		return start;
	}
	public String getStartHour() {
		return startHour;
	}
	public String getStartMin() {
		return startMin;
	}
	public String getEnd() {
		return end;
	}
	public String getEndHour() {
		return endHour;
	}
	public String getEndMin() {
		return endMin;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getAccount() {
		return account;
	}
	public String getDexcel() {
		return dexcel;
	}
	public String getMoney() {
		return money;
	}
	public String getNorderby() {
		return norderby;
	}
	public String getPage() {
		return page;
	}
	public String getPosCode() {
		return posCode;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
