package com.cyvolio.ccbdudect.query;

import com.cyvolio.ccbdudect.util.CCBDudectPayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A bank for one query on a loopback socket that CCBDudectPayUtil.port is pointed at: it keeps
 * the request and answers with the given reply, {SN} replaced by the request's REQUEST_SN, in GBK.
 */
class FakeBank {
	private final Thread thread;
	private volatile String request;

	FakeBank(final String reply) throws IOException {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		CCBDudectPayUtil.port = server.getLocalPort();
		thread = new Thread(() -> {
			try (ServerSocket s = server; Socket socket = s.accept()) {
				InputStream in = socket.getInputStream();
				StringBuilder sb = new StringBuilder();
				int c;
				while (!sb.toString().contains("</TX>") && (c = in.read()) != -1) {
					sb.append((char) c);
				}
				request = sb.toString();
				String sn = request.replaceAll("(?s).*<REQUEST_SN>(.*)</REQUEST_SN>.*", "$1");
				socket.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"GBK\"?><TX>"
						+ reply.replace("{SN}", sn) + "</TX>").getBytes("GBK"));
			} catch (IOException e) {
				request = e.toString();
			}
		});
		thread.start();
	}

	String request() throws InterruptedException {
		thread.join(5000);
		return request;
	}

	/** Points CCBDudectPayUtil.port at a loopback port that nothing listens on. */
	static void nothingListening() throws IOException {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CCBDudectPayUtil.port = server.getLocalPort();
		}
	}

	/** The reply header with the request's REQUEST_SN echoed, followed by txInfo. */
	static String reply(String returnCode, String txInfo) {
		return "<REQUEST_SN>{SN}</REQUEST_SN><RETURN_CODE>" + returnCode
				+ "</RETURN_CODE><RETURN_MSG>银行信息</RETURN_MSG>" + txInfo;
	}
}
