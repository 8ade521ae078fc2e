/*
 * Unit checks of CCBDudectPayUtil's serial number generator and its two reply parsers, run without
 * any socket.
 */
package com.cyvolio.ccbdudect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CCBDudectPayUtilTest {

	@Test
	public void requestSnIsMillisAndATwoDigitCounterThatWraps() {
		// se is shared static state; with 99 the next serial number is 0, thirteen digits, then
		// 99, and the one after ends in 10, so the counter is used first, then advanced, wrapping
		// from 99 to 10.
		CCBDudectPayUtil.se = 99;
		String sn = CCBDudectPayUtil.genRequstSn();
		assertTrue(sn, sn.matches("0\\d{13}99"));
		assertTrue(CCBDudectPayUtil.genRequstSn().endsWith("10"));
	}

	@Test
	public void replyWithoutTxInfoGivesHeaderOnlyAndMalformedReplyGivesNull() {
		PayQueryRespDetails details = CCBDudectPayUtil.createPayQueryRespVoFromXml(
				"<TX><REQUEST_SN>01</REQUEST_SN><RETURN_CODE>100001</RETURN_CODE></TX>");
		assertEquals("01", details.getRequestSn());
		assertEquals("100001", details.getReturnCode());
		assertEquals("", details.getReturnMsg());
		assertNull(details.getOrderStatus());
		// An unclosed REQUEST_SN element is not well-formed XML, and both parsers return null here
		// rather than throwing.
		assertNull(CCBDudectPayUtil.createPayQueryRespVoFromXml("<TX><REQUEST_SN>01</TX>"));
		assertNull(CCBDudectPayUtil.createAuthorizeQueryRespVoFromXml("<TX><REQUEST_SN>01</TX>"));
	}
}
