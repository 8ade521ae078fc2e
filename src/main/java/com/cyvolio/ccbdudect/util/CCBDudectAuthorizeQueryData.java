/*
 * Carries one authorization query request: the caller sets requestSn and authId, while the login
 * header, transaction code, language and branchId are copied from CCBDudectPayUtil's static fields
 * when the object is created and have no setters.
 */
package com.cyvolio.ccbdudect.util;

/**
 * Authorization query request. The header values and branchId come from the settings that
 * CCBDudectPayUtil.init loads.
 */
public class CCBDudectAuthorizeQueryData {
	private String requestSn;
	/**
	 * Field initializers run at construction, so a change to the static settings after an object
	 * is built does not reach it.
	 */
	private String custId = CCBDudectPayUtil.custId;
	private String userId = CCBDudectPayUtil.userId;
	private String password = CCBDudectPayUtil.password;
	private String txCode = CCBDudectPayUtil.authorizeQueryTxCode;
	private String language = CCBDudectPayUtil.language;
	private String authId;
	private String branchId = CCBDudectPayUtil.branchId;
	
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
	public String getAuthId() {
		return authId;
	}
	public void setAuthId(String authId) {
		this.authId = authId;
	}
	public String getBranchId() {
		return branchId;
	}
}
