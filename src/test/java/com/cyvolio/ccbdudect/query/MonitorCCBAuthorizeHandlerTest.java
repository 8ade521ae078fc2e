/*
 * Checks the authorization query handler against a FakeBank on loopback: each test builds a bank
 * with a canned reply, which repoints the shared static port, then calls query with a grant number
 * and reads the result map. A confirmed grant yields timeOut N, checkSuccess Y and the reply's
 * details; a reply naming another grant number or carrying a bank error code yields checkSuccess N
 * with timeOut still N.
 */
package com.cyvolio.ccbdudect.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvolio.ccbdudect.util.CCBDudectPayUtil;

import java.util.HashMap;

import org.junit.Test;

public class MonitorCCBAuthorizeHandlerTest {
	private static final String GRANT = "13030121008251220000";
	private final MonitorCCBAuthorizeHandler handler = new MonitorCCBAuthorizeHandler();

	/**
	 * Builds a success reply for the given grant number, with date 20130301, single limit 500.00,
	 * daily limit 2000.00 and flag 1, which the first test expects under authDate, payment, limit
	 * and remark.
	 */
	private static String grant(String grantNum) {
		return FakeBank.reply("000000", "<TX_INFO><GRANT_NUM>" + grantNum + "</GRANT_NUM><AUTH_DATE>20130301</AUTH_DATE>"
				+ "<CUSTOMER_NAME>张三</CUSTOMER_NAME><SINGLE_TRAN_LIMIT>500.00</SINGLE_TRAN_LIMIT>"
				+ "<DAY_TRAN_LIMIT>2000.00</DAY_TRAN_LIMIT><GRANT_FLAG>1</GRANT_FLAG></TX_INFO>");
	}

	@Test
	public void grantedNumberIsConfirmedWithItsDetails() throws Exception {
		FakeBank bank = new FakeBank(grant(GRANT));
		HashMap<String, String> result = handler.query(GRANT);
		assertEquals("N", result.get("timeOut"));
		assertEquals("Y", result.get("checkSuccess"));
		assertEquals("20130301", result.get("authDate"));
		assertEquals("张三", result.get("customer"));
		assertEquals("500.00", result.get("payment"));
		assertEquals("2000.00", result.get("limit"));
		assertEquals("1", result.get("remark"));
		// Read after query returns; request() waits up to five seconds for the bank thread to
		// record what it received.
		String request = bank.request();
		assertTrue(request, request.contains("<GRANTNUM>" + GRANT + "</GRANTNUM>"));
		assertTrue(request, request.contains("<BRANCHID>" + CCBDudectPayUtil.branchId + "</BRANCHID>"));
		assertTrue(request, request.contains("<TX_CODE>" + CCBDudectPayUtil.authorizeQueryTxCode + "</TX_CODE>"));
	}

	@Test
	public void otherGrantNumberOrBankErrorIsNotAuthorized() throws Exception {
		new FakeBank(grant("13030121008251220001"));
		HashMap<String, String> result = handler.query(GRANT);
		assertEquals("N", result.get("timeOut"));
		assertEquals("N", result.get("checkSuccess"));
		assertEquals("查询失败，未授权", result.get("msg"));

		// A new FakeBank takes over the port for the second query, because each bank accepts a
		// single connection.
		new FakeBank(FakeBank.reply("100001", ""));
		result = handler.query(GRANT);
		assertEquals("N", result.get("timeOut"));
		assertEquals("N", result.get("checkSuccess"));
		assertTrue(result.get("msg"), result.get("msg").contains("100001"));
	}
}
