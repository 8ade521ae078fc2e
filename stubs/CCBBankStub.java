/*
 * Stand-in for the bank's query platform, for trying the two checks on this machine.
 * Start it from the project's root with: java stubs/CCBBankStub.java
 * It reads port, PAY_QUERY_TX_CODE and AUTHORIZE_QUERY_TX_CODE from
 * src/main/resources/ccbDudectQuery.properties, listens on 127.0.0.1 at that port, and answers
 * order and authorization queries from the records in stubs/records.txt: one request a
 * connection, read up to </TX>, answered with one <TX> document in GBK, then closed.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CCBBankStub {
	private static final String[] ORDER_FIELDS = {"ORDER", "PAYMENT_MONEY", "ORDER_STATUS"};
	private static final String[] GRANT_FIELDS = {"GRANT_NUM", "AUTH_DATE", "CUSTOMER_NAME",
			"SINGLE_TRAN_LIMIT", "DAY_TRAN_LIMIT", "GRANT_FLAG"};
	private static final Map<String, String[]> orders = new HashMap<String, String[]>();
	private static final Map<String, String[]> grants = new HashMap<String, String[]>();

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream("src/main/resources/ccbDudectQuery.properties")) {
			settings.load(in);
		}
		for (String line : Files.readAllLines(Paths.get("stubs/records.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\|", -1);
			if (f[0].equals("ORDER") && f.length == 1 + ORDER_FIELDS.length) {
				orders.put(f[1], Arrays.copyOfRange(f, 1, f.length));
			} else if (f[0].equals("GRANT") && f.length == 1 + GRANT_FIELDS.length) {
				grants.put(f[1], Arrays.copyOfRange(f, 1, f.length));
			}
		}
		int port = Integer.parseInt(settings.getProperty("port").trim());
		String payTxCode = settings.getProperty("PAY_QUERY_TX_CODE").trim();
		String authorizeTxCode = settings.getProperty("AUTHORIZE_QUERY_TX_CODE").trim();
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("bank stand-in on 127.0.0.1:" + port + ", " + orders.size() + " orders, "
					+ grants.size() + " grants");
			while (true) {
				try (Socket socket = server.accept()) {
					serve(socket, payTxCode, authorizeTxCode);
				} catch (Exception e) {
					System.out.println("request failed: " + e);
				}
			}
		}
	}

	private static void serve(Socket socket, String payTxCode, String authorizeTxCode) throws Exception {
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		int c;
		while (!request.toString("ISO-8859-1").contains("</TX>") && (c = in.read()) != -1) {
			request.write(c);
		}
		System.out.println("request: " + request.toString("GBK"));
		Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request.toByteArray())).getDocumentElement();

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element tx = add(doc, doc, "TX", null);
		add(doc, tx, "REQUEST_SN", text(req, "REQUEST_SN"));
		String txCode = text(req, "TX_CODE");
		String[] record = null;
		if (txCode.equals(payTxCode)) {
			record = orders.get(text(req, "ORDER"));
			String status = text(req, "STATUS");
			if (record != null && !status.equals("3") && !status.equals(record[2])) {
				record = null;
			}
		} else if (txCode.equals(authorizeTxCode)) {
			add(doc, tx, "CUST_ID", text(req, "CUST_ID"));
			record = grants.get(text(req, "GRANTNUM"));
		}
		if (record == null) {
			boolean known = txCode.equals(payTxCode) || txCode.equals(authorizeTxCode);
			add(doc, tx, "RETURN_CODE", known ? "100001" : "100002");
			add(doc, tx, "RETURN_MSG", known ? "查无此记录" : "交易码不存在:" + txCode);
		} else {
			add(doc, tx, "RETURN_CODE", "000000");
			add(doc, tx, "RETURN_MSG", "交易成功");
			Element info = add(doc, tx, "TX_INFO", null);
			String[] fields = GRANT_FIELDS;
			if (txCode.equals(payTxCode)) {
				info = add(doc, info, "LIST", null);
				fields = ORDER_FIELDS;
			}
			for (int i = 0; i < fields.length; i++) {
				add(doc, info, fields[i], record[i]);
			}
		}

		StringWriter reply = new StringWriter();
		Transformer out = TransformerFactory.newInstance().newTransformer();
		out.setOutputProperty(OutputKeys.ENCODING, "GBK");
		out.transform(new DOMSource(doc), new StreamResult(reply));
		System.out.println("reply: " + reply);
		OutputStream os = socket.getOutputStream();
		os.write(reply.toString().getBytes("GBK"));
		os.flush();
	}

	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static Element add(Document doc, Node parent, String name, String text) {
		Element e = doc.createElement(name);
		if (text != null) {
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}
}
