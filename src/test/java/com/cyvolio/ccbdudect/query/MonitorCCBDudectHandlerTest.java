/*
 * Drives the order query handler through FakeBank replies and checks the timeOut, checkSuccess,
 * msg and amount it reports. timeOut N with checkSuccess Y means confirmed, N with N a definite
 * rejection, and timeOut Y with an empty checkSuccess a check that could not conclude. The cases
 * cover the amount tolerance, the local status precheck, each bank order status, bank error codes,
 * a mismatched echo of the request serial number and an unreachable bank.
 */
package com.cyvolio.ccbdudect.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvolio.ccbdudect.util.CCBDudectPayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

public class MonitorCCBDudectHandlerTest {
	private static final String ORDER = "13030121202603650200";
	private static final String OTHER_DAY = "2013-03-04";
	private final MonitorCCBDudectHandler handler = new MonitorCCBDudectHandler();
	/**
	 * Latest FakeBank, kept so a test can read the request the handler sent; ask replaces it on
	 * every call.
	 */
	private FakeBank bank;

	private static String list(String order, String money, String status) {
		return FakeBank.reply("000000", "<TX_INFO><LIST><ORDER>" + order + "</ORDER><PAYMENT_MONEY>" + money
				+ "</PAYMENT_MONEY><ORDER_STATUS>" + status + "</ORDER_STATUS></LIST></TX_INFO>");
	}

	private HashMap<String, String> ask(String reply, String orderAmt, String localStatus, String orderDate)
			throws Exception {
		bank = new FakeBank(reply);
		return handler.query(ORDER, orderAmt, localStatus, orderDate);
	}

	/**
	 * msg is matched with contains, so an empty expected msg accepts any text, but the handler
	 * must still return a msg entry or contains throws on null.
	 */
	private static void assertResult(String timeOut, String checkSuccess, String msg, HashMap<String, String> result) {
		assertEquals(timeOut, result.get("timeOut"));
		assertEquals(checkSuccess, result.get("checkSuccess"));
		assertTrue(result.get("msg"), result.get("msg").contains(msg));
	}

	@Test
	public void paidOrderWithinToleranceIsConfirmedAndRequestFollowsTheDateRule() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Local 1.00 against bank 1.01 differs by 0.01 and is confirmed, with the bank's figure
		// reported as amount; the 0.04 against 0.02 case further down, a gap of 0.02, is rejected.
		HashMap<String, String> result = ask(list(ORDER, "1.01", "1"), "1.00", "W", today);
		assertResult("N", "Y", "", result);
		assertEquals("1.01", result.get("amount"));
		String request = bank.request();
		assertTrue(request, request.contains("<ORDER>" + ORDER + "</ORDER>"));
		assertTrue(request, request.contains("<CUST_ID>" + CCBDudectPayUtil.custId + "</CUST_ID>"));
		assertTrue(request, request.contains("<TX_CODE>" + CCBDudectPayUtil.payQueryTxCode + "</TX_CODE>"));
		assertTrue(request, request.contains("<PAGE>" + CCBDudectPayUtil.page + "</PAGE>"));
		// Guards against any unset request field being written out as the text null.
		assertFalse(request, request.contains("null"));
		assertTrue(request, request.contains("<KIND>0</KIND>") && request.contains("<STATUS>3</STATUS>"));

		// For a date other than today the request switches to KIND 1, and STATUS follows the local
		// state: 1 for Y, 0 for W.
		ask(list(ORDER, "1.00", "1"), "1.00", "Y", OTHER_DAY);
		request = bank.request();
		assertTrue(request, request.contains("<KIND>1</KIND>") && request.contains("<STATUS>1</STATUS>"));
		ask(list(ORDER, "1.00", "0"), "1.00", "W", OTHER_DAY);
		request = bank.request();
		assertTrue(request, request.contains("<KIND>1</KIND>") && request.contains("<STATUS>0</STATUS>"));
	}

	@Test
	public void paidOrderWithAnotherAmountIsRejected() throws Exception {
		assertResult("N", "N", "订单金额不一致", ask(list(ORDER, "0.04", "1"), "0.02", "Y", OTHER_DAY));
		assertResult("N", "N", "订单金额不一致", ask(list(ORDER, "abc", "1"), "0.02", "Y", OTHER_DAY));
	}

	@Test
	public void suspiciousLocalStatusIsRejectedWithoutAskingTheBank() throws Exception {
		// Nothing listens on the port, so had the handler contacted the bank the result would be
		// inconclusive rather than this rejection; amount comes back as -5.
		FakeBank.nothingListening();
		HashMap<String, String> result = handler.query(ORDER, "0.02", "U", OTHER_DAY);
		assertResult("N", "N", "订单状态为可疑", result);
		assertEquals("-5", result.get("amount"));
	}

	@Test
	public void failedAndRefundedOrdersAreRejectedOnlyWhenTheBankNamesThem() throws Exception {
		assertResult("N", "N", "订单支付失败", ask(list(ORDER, "0.02", "0"), "0.02", "W", OTHER_DAY));
		assertResult("N", "N", "订单已部分退款", ask(list(ORDER, "0.02", "3"), "0.02", "W", OTHER_DAY));
		assertResult("N", "N", "订单已全部退款", ask(list(ORDER, "0.02", "4"), "0.02", "W", OTHER_DAY));
		// A listed order whose number differs from the one asked for is inconclusive, even though
		// its status 0 would otherwise mean a failed payment.
		assertResult("Y", "", "核查异常", ask(list("13030121202603650201", "0.02", "0"), "0.02", "W", OTHER_DAY));
	}

	@Test
	public void pendingAndUnknownStatusesAreInconclusive() throws Exception {
		assertResult("Y", "", "待银行确定支付状态", ask(list(ORDER, "0.02", "2"), "0.02", "W", OTHER_DAY));
		assertResult("Y", "", "待银行确定支付状态", ask(list(ORDER, "0.02", "5"), "0.02", "W", OTHER_DAY));
		// Status 9 falls outside the known codes and is inconclusive with its own message, unlike
		// 2 and 5, which wait for the bank.
		assertResult("Y", "", "返回状态码不符", ask(list(ORDER, "0.02", "9"), "0.02", "W", OTHER_DAY));
	}

	@Test
	public void bankErrorsAreDefiniteAndUnansweredQueriesInconclusive() throws Exception {
		assertResult("N", "N", "100001", ask(FakeBank.reply("100001", ""), "0.02", "W", OTHER_DAY));
		// timeoutRespCode is a comma-separated list; its first code is treated as an unanswered
		// query, not as a definite bank error like 100001.
		String timeoutCode = CCBDudectPayUtil.timeoutRespCode.split(",")[0];
		assertResult("Y", "", "核查异常", ask(FakeBank.reply(timeoutCode, ""), "0.02", "W", OTHER_DAY));
		// Replacing {SN} before FakeBank sees it makes the reply echo serial number 0, which
		// cannot match the one sent, so the handler reports the check as inconclusive.
		assertResult("Y", "", "核查异常", ask(list(ORDER, "0.02", "1").replace("{SN}", "0"), "0.02", "Y", OTHER_DAY));
		FakeBank.nothingListening();
		assertResult("Y", "", "核查异常", handler.query(ORDER, "0.02", "Y", OTHER_DAY));
	}
}
