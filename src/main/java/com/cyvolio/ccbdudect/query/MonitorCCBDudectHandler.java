/*
 * Asks the remote service whether one order was paid and for how much, using the same socket
 * exchange as the authorization query. query first turns away orders whose local status is "U". It
 * then derives the query kind and status filter from the order date and local status, and sends
 * the request. The reply's serial, return code, order status, order id and amount are checked in
 * turn. Every exit returns getRtnMap's four keys, and checkSuccess is "Y" only when the bank
 * reports status 1 with a matching amount.
 */
package com.cyvolio.ccbdudect.query;

import com.cyvolio.ccbdudect.util.CCBDudectPayQueryData;
import com.cyvolio.ccbdudect.util.CCBDudectPayUtil;
import com.cyvolio.ccbdudect.util.PayQueryRespDetails;
import com.cyvolio.payproxy.util.Arith;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 跟银行交互查询金额<br>
 */
public class MonitorCCBDudectHandler{
	private static Logger log = LoggerFactory.getLogger(MonitorCCBDudectHandler.class);
			
	public HashMap<String, String> query(String orderId, String orderAmt, 
			String orderStatus, String orderDate) {
		
		log.info("MonitorCCBDudectHandler start monitor:orderId:{},orderAmt:{},orderStatus:{},orderDate:{}", 
				new Object[]{orderId, orderAmt, orderStatus, orderDate});
		
		// Returns before any network call, with amount set to "-5" instead of an empty string.
		if ("U".equals(orderStatus)) {
			log.info("orderId:{} 错误订单,订单状态为可疑", orderId);
			return getRtnMap("N", "N", "-5", "订单状态为可疑");
		}
		
		String kind = "0";
		String status = "3";//0：交易失败，1：交易成功，2：待银行确定支付状态，3：所有状态
		//0：当天订单，1：非当天订单
		if (!new SimpleDateFormat("yyyy-MM-dd").format(new Date())
			.equals(orderDate)) {
			kind = "1";
		}
		// Past-day queries filter on the expected outcome: local status "Y" asks for successful
		// transactions, and any other status asks for failed ones.
		if (!kind.equals("0")) {
			if ("Y".equals(orderStatus)) {
				status = "1";
			} else {
				status = "0";
			}
		}

		Socket socket = null;
		String resp = null;
		String requestSn = CCBDudectPayUtil.genRequstSn();
		
		try {
			socket = new Socket(CCBDudectPayUtil.ip, CCBDudectPayUtil.port);
			socket.setSoTimeout(CCBDudectPayUtil.socketTimeOut);
			DataOutputStream outToServer = new DataOutputStream(socket.getOutputStream());
			CCBDudectPayQueryData data = new CCBDudectPayQueryData();
			data.setRequestSn(requestSn);
			data.setOrder(orderId);
			data.setKind(kind);
			data.setStatus(status);
			String request = CCBDudectPayUtil.createPayQueryRequstXml(data);
			request = new String(request.getBytes(), "GB18030");
			log.info("orderId:{} query request:{}", orderId, request);
			outToServer.writeBytes(request);

			DataInputStream inputStream = new DataInputStream(socket.getInputStream());
			StringBuffer sb = new StringBuffer();
			int c;
			// The framing matches the authorization query: read until the closing TX tag, then
			// recover the raw bytes through ISO-8859-1 and decode them as GBK.
			do {
				c = inputStream.read();
				if (c == -1) {
					throw new IOException("connection closed before </TX>");
				}
				sb.append((char)c);
			} while (!sb.toString().contains("</TX>"));
			resp = new String(sb.toString().getBytes("8859_1"), "gbk");
			log.info("orderId:{} query resp:{}", orderId, resp);
		} catch (Exception e) {
			log.error("", e);
			return getRtnMap("Y", "", "", "核查异常");
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					log.error("", e);
				}
			}
		}
		
		log.info("orderId:{} with query result:{}", orderId, resp);
		if ("".equals(resp)) {
			log.info("orderId:{} 查询网络超时", orderId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		
		PayQueryRespDetails respDetails = CCBDudectPayUtil.createPayQueryRespVoFromXml(resp);
		if (respDetails == null) {
			log.info("orderId:{} 无法从返回值中获取参数信息", orderId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		String requestSnResp = respDetails.getRequestSn();
		if (CCBDudectPayUtil.isEmptyStr(requestSn) || !requestSnResp.equals(requestSn)) {
			log.info("orderId:{} 返回信息中的订单非查询订单", orderId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		if (CCBDudectPayUtil.isEmptyStr(respDetails.getReturnCode())) {
			log.info("orderId:{} 返回信息中的返回码为空", orderId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		
		if (CCBDudectPayUtil.timeoutRespCode != null 
				&& CCBDudectPayUtil.timeoutRespCode.contains(respDetails.getReturnCode())) {
			log.info("orderId:{} 返回信息中的返回码为查询异常的返回码", orderId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		
		if (!"000000".equals(respDetails.getReturnCode())) {
			log.info("orderId:{} 查询失败,错误码为：{},错误信息为:{}", 
					orderId, respDetails.getReturnCode(), respDetails.getReturnMsg());
			return getRtnMap("N", "N", "", 
					"查询失败，错误码为：" + respDetails.getReturnCode() + ",错误信息为:" + respDetails.getReturnMsg());
		}
		
		String orderStatusResp = respDetails.getOrderStatus();
		// The order id is checked only for definite outcomes. A missing or different id means the
		// reply concerns another order, so the result is treated as undetermined rather than as a
		// failure.
		if ("0".equals(orderStatusResp) || "3".equals(orderStatusResp) || "4".equals(orderStatusResp)) {
			String orderIdResp = respDetails.getOrder();
			if (CCBDudectPayUtil.isEmptyStr(orderIdResp) || !orderIdResp.equals(orderId)) {
				log.info("orderId:{} 返回信息中的订单非查询订单", orderId);
				return getRtnMap("Y", "", "", "核查异常");
			}

			if ("0".equals(orderStatusResp)) {//未完成支付
				log.info("orderId:{} 错误订单,返回信息为:订单支付失败", orderId);
				return getRtnMap("N", "N", "", "订单支付失败");
			} else if ("3".equals(orderStatusResp)) {//部分退款
				log.info("orderId:{} 错误订单,返回信息为:订单已部分退款", orderId);
				return getRtnMap("N", "N", "", "订单已部分退款");
			} else {//全额退款
				log.info("orderId:{} 错误订单,返回信息为:订单已全部退款", orderId);
				return getRtnMap("N", "N", "", "订单已全部退款");
			}
		} else if ("1".equals(orderStatusResp)) {
			String orderIdResp = respDetails.getOrder();
			if (CCBDudectPayUtil.isEmptyStr(orderIdResp) || !orderIdResp.equals(orderId)) {
				log.info("orderId:{} 返回信息中的订单非查询订单", orderId);
				return getRtnMap("Y", "", "", "核查异常");
			}

			String orderAmtResp = respDetails.getPaymentMoney();
			if (CCBDudectPayUtil.isEmptyStr(orderAmtResp)) {
				log.info("orderId:{} 错误订单,返回信息为:订单金额为空", orderId);
				return getRtnMap("N", "N", "", "订单金额,查询返回金额为空");
			}
			
			// If Double.valueOf cannot parse either amount, for example a null orderAmt, control
			// lands in the catch and is reported the same way as a mismatch.
			try {
				Double respAmt = Double.valueOf(orderAmtResp);
				Double dbAmt = Double.valueOf(orderAmt);
				// The absolute difference from Arith.sub may be at most 0.01. Because the
				// comparison is negated, a NaN difference also takes the mismatch branch.
				if (!(Math.abs(Arith.sub(respAmt, dbAmt)) <= 0.01)) {
					log.info("orderId:{} 错误订单,返回信息为:订单金额不一致", orderId);
					return getRtnMap("N", "N", "", 
							"订单金额不一致,查询返回为：金额为" + orderAmtResp + 
							",记录表金额为" + orderAmt);
				}
			} catch (Exception e) {
				log.error("", e);
				log.info("orderId:{} 错误订单,返回信息为:订单金额不一致", orderId);
				return getRtnMap("N", "N", "", 
						"订单金额不一致,查询返回为：金额为" + orderAmtResp + ",记录表金额为" + orderAmt);
			}
			
			log.info("orderId:{} 正确订单,返回金额：{}", orderId, respDetails.getPaymentMoney());
			// The reported amount is the reply's string as received, not the local orderAmt.
			return getRtnMap("N", "Y", respDetails.getPaymentMoney(), "");
		} else if ("2".equals(orderStatusResp) || "5".equals(orderStatusResp)) {
			log.info("orderId:{} 查询失败,错误信息为：待银行确定支付状态", orderId);
			return getRtnMap("Y", "", "", "查询失败，错误信息为：待银行确定支付状态");
		} else {
			log.info("orderId:{} 查询失败,错误信息为：返回状态码:{}不符", 
					orderId, orderStatusResp);
			return getRtnMap("Y", "", "", 
					"查询失败，错误信息为：返回状态码不符,状态码为：" + orderStatusResp);
		}
	}
	
	/**
	 * Builds the map that every exit of query returns. A field with no value holds an empty
	 * string, not null.
	 */
	private HashMap<String, String> getRtnMap(String timeOut, 
			String checkSuccess, String amount, String msg) {
		HashMap<String, String> rtnMap = new HashMap<String, String>();
		rtnMap.put("timeOut", timeOut);
		rtnMap.put("checkSuccess", checkSuccess);
		rtnMap.put("amount", amount);
		rtnMap.put("msg", msg);
		return rtnMap;
	}
	
	public static void main(String[] args) {
		MonitorCCBDudectHandler handler = new MonitorCCBDudectHandler();
		String orderId = "13030121202603650200";
		System.out.println(handler.query(orderId, "0.02", "W", "2013-03-04"));
	}
}
