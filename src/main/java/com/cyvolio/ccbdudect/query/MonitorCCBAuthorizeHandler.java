/*
 * Queries the remote service over a raw socket for the status of one authorization id and reduces
 * the reply to a string map. query sends an XML request built by CCBDudectPayUtil, tagged with a
 * freshly generated serial. It reads the reply up to the closing TX tag, then checks it field by
 * field. Every exit goes through getRtnMap, so the keys timeOut, checkSuccess, amount and msg are
 * always present.
 */
package com.cyvolio.ccbdudect.query;

import com.cyvolio.ccbdudect.util.AuthorizeQueryRespDetails;
import com.cyvolio.ccbdudect.util.CCBDudectAuthorizeQueryData;
import com.cyvolio.ccbdudect.util.CCBDudectPayUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorCCBAuthorizeHandler {

	private static Logger log = LoggerFactory.getLogger(MonitorCCBAuthorizeHandler.class);
	
	/**
	 * Outcomes fall into three groups. timeOut "Y" with an empty checkSuccess means the result
	 * could not be established: an I/O error, an unparsable reply, a serial mismatch, or an empty
	 * or timeout-listed return code. "N"/"N" is a definite refusal, and "N"/"Y" is success.
	 */
	public HashMap<String, String> query(String authId) {		
		log.info("MonitorCCBAuthorizeHandler start monitor:authId:{}", authId);
		Socket socket = null;
		String resp = null;
		// The serial is generated before connecting so it can be compared with the one echoed in
		// the reply.
		String requestSn = CCBDudectPayUtil.genRequstSn();
			
		try {
			socket = new Socket(CCBDudectPayUtil.ip, CCBDudectPayUtil.port);
			// A read that blocks past this timeout throws, and the catch below turns that into a
			// timeOut "Y" result.
			socket.setSoTimeout(CCBDudectPayUtil.socketTimeOut);
			DataOutputStream outToServer = new DataOutputStream(socket.getOutputStream());
			CCBDudectAuthorizeQueryData data = new CCBDudectAuthorizeQueryData();
			data.setRequestSn(requestSn);
			data.setAuthId(authId);
			String request = CCBDudectPayUtil.createAuthorizeQueryRequstXml(data);
			request = new String(request.getBytes(), "GB18030");
			log.info("authId:{} authorize query request:{}", authId, request);
			outToServer.writeBytes(request);

			DataInputStream inputStream = new DataInputStream(socket.getInputStream());
			StringBuffer sb = new StringBuffer();
			int c;
			// The reply has no length prefix, so bytes are read one at a time until the buffer
			// contains the closing TX tag. If the stream ends first, an IOException is thrown.
			do {
				c = inputStream.read();
				if (c == -1) {
					throw new IOException("connection closed before </TX>");
				}
				sb.append((char)c);
			} while (!sb.toString().contains("</TX>"));
			// Each byte was stored as a char in the range 0-255, so encoding with ISO-8859-1
			// restores the original bytes, which are then decoded as GBK.
			resp = new String(sb.toString().getBytes("8859_1"), "gbk");
			log.info("authId:{} authorize query resp:{}", authId, resp);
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
		
		log.info("authId:{} with query result:{}", authId, resp);
		if ("".equals(resp)) {
			log.info("authId:{} 查询网络超时", authId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		
		AuthorizeQueryRespDetails respDetails = CCBDudectPayUtil.createAuthorizeQueryRespVoFromXml(resp);
		if (respDetails == null) {
			log.info("authId:{} 无法从返回值中获取参数信息", authId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		
		String requestSnResp = respDetails.getRequestSn();
		if (CCBDudectPayUtil.isEmptyStr(requestSn) || !requestSnResp.equals(requestSn)) {
			log.info("authId:{} 返回信息中的订单非查询订单", authId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		if (CCBDudectPayUtil.isEmptyStr(respDetails.getReturnCode())) {
			log.info("authId:{} 返回信息中的返回码为空", authId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		if (CCBDudectPayUtil.timeoutRespCode != null 
				&& CCBDudectPayUtil.timeoutRespCode.contains(respDetails.getReturnCode())) {
			log.info("authId:{} 返回信息中的返回码为查询异常的返回码", authId);
			return getRtnMap("Y", "", "", "核查异常");
		}
		// Only 000000 counts as success. Any other code not in timeoutRespCode is a definite
		// failure, with the code and message copied into msg.
		if (!"000000".equals(respDetails.getReturnCode())) {
			log.info("authId:{} 查询失败,错误码为：{},错误信息为:{}", 
					authId, respDetails.getReturnCode(), respDetails.getReturnMsg());
			return getRtnMap("N", "N", "", 
					"查询失败，错误码为：" + respDetails.getReturnCode() + ",错误信息为:" + respDetails.getReturnMsg());
		}
		String authIdResp = respDetails.getAuthId();
		// Even with code 000000, a reply naming an empty or different authorization id is reported
		// as not authorized.
		if (CCBDudectPayUtil.isEmptyStr(authIdResp) || !authIdResp.equals(authId)) {
			log.info("authId:{} 返回信息中的授权码非请求时的授权码", authId);
			return getRtnMap("N", "N", "", "查询失败，未授权");
		}
		
		log.info("authId:{} 授权成功", authId);
		// On success amount stays empty, and the authorization fields are added on top of the four
		// standard keys.
		HashMap<String, String> rtnMap = getRtnMap("N", "Y", "", "");
		rtnMap.put("authDate", respDetails.getAuthDate());
		rtnMap.put("customer", respDetails.getCustomer());
		rtnMap.put("payment", respDetails.getPayment());
		rtnMap.put("limit", respDetails.getLimit());
		rtnMap.put("remark", respDetails.getRemark());
		return rtnMap;
	}
	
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
		MonitorCCBAuthorizeHandler handler = new MonitorCCBAuthorizeHandler();
		String authId = "13030121008251220000";
		handler.query(authId);
	}

}
