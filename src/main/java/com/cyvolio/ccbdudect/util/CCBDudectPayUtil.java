/*
 * Builds XML request bodies for a pay query and an authorize query, parses the matching XML
 * responses into detail objects, and generates request serial numbers. Connection and credential
 * settings are loaded into public static fields from the ccbDudectQuery resource bundle when the
 * class is first initialized. Both response parsers use one shared parser helper. They turn any
 * exception into a null result and turn absent elements into empty strings. The static counter
 * behind the serial numbers is only changed inside the class-synchronized generator.
 */
package com.cyvolio.ccbdudect.util;

import java.io.StringReader;
import java.util.ResourceBundle;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CCBDudectPayUtil {
	private static Logger log = LoggerFactory.getLogger(CCBDudectPayUtil.class);
	
	/**
	 * Set by init from the bundle keys read there. These fields are public and mutable, so a later
	 * init call or a direct assignment changes them for every user of the class.
	 */
	public static String ip;
	public static int port;
	public static int socketTimeOut;
	public static String custId;
	public static String userId;
	public static String password;
	public static String payQueryTxCode;
	public static String authorizeQueryTxCode;
	
	public static String language;
	public static String dexcel;
	public static String norderby;
	public static String page;
	public static String timeoutRespCode;
	public static String branchId;
	
	/**
	 * Two-digit suffix for genRequstSn. It stays within 10..99 because the generator resets it
	 * before use.
	 */
	public static int se = 10;
	
	static {
		// Runs once at class load. A missing bundle or key makes getString throw
		// MissingResourceException, which surfaces as an ExceptionInInitializerError.
		init();
	}
	
	
	/**
	 * Public, so it can be called again to reload every field from the bundle.
	 */
	public static void init() {
		ResourceBundle rb = ResourceBundle.getBundle("ccbDudectQuery");
		ip = rb.getString("ip");
		String portStr = rb.getString("port");
		try {
			port = Integer.parseInt(portStr);
		} catch (Exception e) {
			log.error("parse portStr:{} to int with exception,init port=1234:",portStr,e);
			// Fallback used when the port value is not an integer, for example "abc".
			port = 1234;
		}
		String socketTimeOutStr=rb.getString("socketTimeOut");
		try {
			socketTimeOut = Integer.parseInt(socketTimeOutStr);
			// A parsed value of 1000 or less is treated as unusable. For example, "500" becomes
			// 30000, while "5000" is kept.
			if (socketTimeOut<=1000) {
				socketTimeOut= 1000*30;
			}
		} catch (Exception e) {
			log.error("parse socketTimeOutStr:{} to int with exception,init socketTimeOut=30000:",socketTimeOutStr,e);
			socketTimeOut = 1000*30;
		}
		
		custId= rb.getString("CUST_ID");
		userId= rb.getString("USER_ID");
		password= rb.getString("PASSWORD");
		payQueryTxCode= rb.getString("PAY_QUERY_TX_CODE");
		authorizeQueryTxCode= rb.getString("AUTHORIZE_QUERY_TX_CODE");
		language = rb.getString("LANGUAGE");
		dexcel = rb.getString("DEXCEL");
		norderby= rb.getString("NORDERBY");
		page= rb.getString("PAGE");
		timeoutRespCode=rb.getString("timeoutRespCode");
		branchId=rb.getString("BRANCHID");
		
		log.info("init ip:{},port:{},socketTimeOut:{},custId:{},userId:{},payQueryTxCode:{},authorizeQueryTxCode:{},langeuage:{},dexcel:{},norderby:{},page:{},timeoutRespCode:{}",
				new Object[]{ip,port,socketTimeOut,custId,userId,payQueryTxCode,authorizeQueryTxCode,language,dexcel,norderby,page,timeoutRespCode});
		// Only logs. The configuration is still accepted. authorizeQueryTxCode, timeoutRespCode
		// and branchId are not part of this check.
		if (isEmptyStr(ip)||isEmptyStr(custId)||isEmptyStr(userId)||isEmptyStr(password)||isEmptyStr(payQueryTxCode)||isEmptyStr(language)
				||isEmptyStr(dexcel)||isEmptyStr(norderby)||isEmptyStr(page)) {
			log.error("ip/custId/userId/password/txCode/language/dexcel/norderby/page is null,will not query success");
		}
	}
	
	
	public static String createPayQueryRequstXml(CCBDudectPayQueryData data) {
		StringBuffer sb = new StringBuffer();
		// The header fields come first and the query-specific fields are nested inside TX_INFO.
		// Both request builders produce this same outer layout.
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><TX>");
		sb.append("<REQUEST_SN>").append(data.getRequestSn()).append("</REQUEST_SN>");
		sb.append("<CUST_ID>").append(data.getCustId()).append("</CUST_ID>");
		sb.append("<USER_ID>").append(data.getUserId()).append("</USER_ID>");
		sb.append("<PASSWORD>").append(data.getPassword()).append("</PASSWORD>");
		sb.append("<TX_CODE>").append(data.getTxCode()).append("</TX_CODE>");
		sb.append("<LANGUAGE>").append(data.getLanguage()).append("</LANGUAGE>");
		sb.append("<TX_INFO>");
		sb.append("<START>").append(data.getStart()).append("</START>");
		sb.append("<STARTHOUR>").append(data.getStartHour()).append("</STARTHOUR>");
		sb.append("<STARTMIN>").append(data.getStartMin()).append("</STARTMIN>");
		sb.append("<END>").append(data.getEnd()).append("</END>");
		sb.append("<ENDHOUR>").append(data.getEndHour()).append("</ENDHOUR>");
		sb.append("<ENDMIN>").append(data.getEndMin()).append("</ENDMIN>");
		sb.append("<KIND>").append(data.getKind()).append("</KIND>");
		sb.append("<ORDER>").append(data.getOrder()).append("</ORDER>");
		sb.append("<ACCOUNT>").append(data.getAccount()).append("</ACCOUNT>");
		sb.append("<DEXCEL>").append(data.getDexcel()).append("</DEXCEL>");
		sb.append("<MONEY>").append(data.getMoney()).append("</MONEY>");
		
		sb.append("<NORDERBY>").append(data.getNorderby()).append("</NORDERBY>");
		sb.append("<PAGE>").append(data.getPage()).append("</PAGE>");
		sb.append("<POS_CODE>").append(data.getPosCode()).append("</POS_CODE>");
		sb.append("<STATUS>").append(data.getStatus()).append("</STATUS>");
		sb.append("</TX_INFO></TX>");
		return sb.toString();
	}
	
	public static String createAuthorizeQueryRequstXml(CCBDudectAuthorizeQueryData data) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\" standalone=\"yes\" ?><TX>");
		sb.append("<REQUEST_SN>").append(data.getRequestSn()).append("</REQUEST_SN>");
		sb.append("<CUST_ID>").append(data.getCustId()).append("</CUST_ID>");
		sb.append("<USER_ID>").append(data.getUserId()).append("</USER_ID>");
		sb.append("<PASSWORD>").append(data.getPassword()).append("</PASSWORD>");
		sb.append("<TX_CODE>").append(data.getTxCode()).append("</TX_CODE>");
		sb.append("<LANGUAGE>").append(data.getLanguage()).append("</LANGUAGE>");
		sb.append("<TX_INFO>");
		// The authorization id is sent under the GRANTNUM tag, while the response parser reads it
		// back from GRANT_NUM.
		sb.append("<GRANTNUM>").append(data.getAuthId()).append("</GRANTNUM>");
		sb.append("<BRANCHID>").append(data.getBranchId()).append("</BRANCHID>");
		sb.append("</TX_INFO></TX>");
		return sb.toString();
	}
	
	// parses a response without resolving external entities or DTDs
	private static Document parseXml(String xml) throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		// setFeature throws SAXException if the parser lacks a feature. Callers catch that
		// exception and return null.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(xml));
	}
	
	public static PayQueryRespDetails createPayQueryRespVoFromXml(String respXml) {
		PayQueryRespDetails details = new PayQueryRespDetails();
		try {
			Document doc = parseXml(respXml);
			Element root = doc.getRootElement();
			String requestSn =root.elementText("REQUEST_SN");
			String returnCode =root.elementText("RETURN_CODE");
			String returnMsg =root.elementText("RETURN_MSG");
			
			// Missing header elements are stored as empty strings, so callers get non-null values
			// for every field the parser sets.
			details.setRequestSn(requestSn==null?"":requestSn);
			details.setReturnCode(returnCode==null?"":returnCode);
			details.setReturnMsg(returnMsg==null?"":returnMsg);
			
			Element list =root.element("TX_INFO");
			// A response without TX_INFO, such as an error reply, still returns the header fields.
			// The order fields are left unset in that case.
			if(list==null) {
				return details;
			}
			// In pay responses the order fields sit one level deeper, in TX_INFO/LIST, and only
			// the first LIST element is read.
			list = list.element("LIST");
			String order =list.elementText("ORDER");
			String paymentMoney =list.elementText("PAYMENT_MONEY");
			String orderStatus =list.elementText("ORDER_STATUS");
			
			details.setPaymentMoney(paymentMoney==null?"":paymentMoney);
			details.setOrder(order==null?"":order);
			details.setOrderStatus(orderStatus==null?"":orderStatus);
			
			log.info("createRespVoFromXml:{}",details);
			return details;
		} catch (Exception e) {
			log.error("",e);
		}
		// Reached only after an exception was logged. Callers must handle null separately from an
		// object with empty fields.
		return null;
	}
	
	
	public static AuthorizeQueryRespDetails createAuthorizeQueryRespVoFromXml(String respXml) {
		AuthorizeQueryRespDetails details = new AuthorizeQueryRespDetails();
		try {
			Document doc = parseXml(respXml);
			Element root = doc.getRootElement();
			String requestSn =root.elementText("REQUEST_SN");
			String returnCode =root.elementText("RETURN_CODE");
			String returnMsg =root.elementText("RETURN_MSG");
			String custId =root.elementText("CUST_ID");
			details.setRequestSn(requestSn==null?"":requestSn);
			details.setReturnCode(returnCode==null?"":returnCode);
			details.setReturnMsg(returnMsg==null?"":returnMsg);
			details.setCustId(custId==null?"":custId);
			// The same early return as the pay parser: without TX_INFO, only the four header
			// fields are filled.
			Element list =root.element("TX_INFO");
			if(list==null) {
				return details;
			}
			// Unlike pay responses, authorization fields are read directly under TX_INFO, with no
			// LIST wrapper.
			String authId =list.elementText("GRANT_NUM");
			String authDate =list.elementText("AUTH_DATE");
			String customer =list.elementText("CUSTOMER_NAME");
			String payment =list.elementText("SINGLE_TRAN_LIMIT");
			String limit =list.elementText("DAY_TRAN_LIMIT");
			String remark =list.elementText("GRANT_FLAG");
			
			details.setAuthId(authId==null?"":authId);
			details.setAuthDate(authDate==null?"":authDate);
			details.setCustomer(customer==null?"":customer);
			// DAY_TRAN_LIMIT goes to limit, SINGLE_TRAN_LIMIT goes to payment, and GRANT_FLAG goes
			// to remark.
			details.setLimit(limit==null?"":limit);
			details.setPayment(payment==null?"":payment);
			details.setRemark(remark==null?"":remark);
			
			log.info("createRespVoFromXml:{}",details);
			return details;
		} catch (Exception e) {
			log.error("",e);
		}
		return null;
	}
	
	public static boolean isEmptyStr(String s) {
		// Whitespace-only text counts as empty, so a bundle value of "  " fails the check in init.
		if (s==null||s.trim().isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Synchronized so that concurrent callers cannot read and increment the shared counter at the
	 * same time.
	 */
	public synchronized static String genRequstSn() {
		// The result is "0", then the current milliseconds, then the two-digit counter. For
		// example, at 12345 ms with se = 99 it returns "01234599".
		StringBuffer requestSn = new StringBuffer("0");
		long currentTime =System.currentTimeMillis();
		requestSn.append(currentTime);
		// After 99 has been used, se becomes 100, and the next call resets it to 10 before
		// appending. The suffix therefore always has two digits.
		if (se>99) {
			se=10;
		}
		requestSn.append(se);
		se++;
		return requestSn.toString();
	}
	
}
