/*
 * Stand-in for the operator's captive portal (the CMCC Wi-Fi login portal) that the web portal
 * test (webportal.WebPortalCase) logs in to and out of. A raw-socket HTTP/1.1 server on 127.0.0.1,
 * because the app sends the header line "Cache-Control<TAB>: no-cache", which the JDK HTTP server
 * answers with 400: header lines are split here at the first ':' and trimmed.
 * GET (any path) serves a portal page naming httpsPath, httpPath, wlanacname, wlanuserip,
 * wlanacssid and wlanacip, one per line, with the login/logout bases pointing back at the host the
 * request named. POST /login.do and POST /logout.do answer with a plain page.
 */
package portal;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptivePortalServer implements Runnable, Closeable {
	/** "METHOD path decoded-body" of each request, in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Deque<String>> queued = new HashMap<String, Deque<String>>();
	private final ServerSocket server;

	public CaptivePortalServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "captive-portal");
		thread.setDaemon(true);
		thread.start();
	}

	/** The next `times` answers to "METHOD path" get this page instead of the usual one. */
	public synchronized void queue(String request, String page, int times) {
		if (!queued.containsKey(request)) {
			queued.put(request, new ArrayDeque<String>());
		}
		for (int i = 0; i < times; i++) {
			queued.get(request).add(page);
		}
	}

	/** The portal page: login and logout bases are `base`, one field per line. */
	public static String portalPage(String base) {
		return "<html><head><script>\nvar httpsPath='" + base + "';\nvar httpPath='" + base
				+ "';\nwlanacname='ac1';\nwlanuserip='10.0.0.2';\nwlanacssid='CMCC';\nwlanacip='10.0.0.1';\n"
				+ "</script></head><body>portal</body></html>";
	}

	private synchronized String page(String request, String base) {
		Deque<String> pages = queued.get(request);
		if (pages != null && !pages.isEmpty()) {
			return pages.poll();
		}
		if (request.startsWith("GET ")) {
			return portalPage(base);
		}
		return "<html><body>" + request + " ok</body></html>";
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				answer(s.getInputStream(), s.getOutputStream());
			} catch (IOException e) {
				// closed, or a client went away
			}
		}
	}

	private void answer(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			head.write(c);
			if (head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
				break;
			}
		}
		String[] lines = head.toString("ISO-8859-1").split("\r\n");
		String[] first = lines[0].split(" ");
		String host = "127.0.0.1";
		int length = 0;
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = lines[i].substring(0, colon).trim();
			String value = lines[i].substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Host")) {
				host = value;
			} else if (name.equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(value);
			}
		}
		byte[] body = new byte[length];
		for (int n = 0; n < length; ) {
			int r = in.read(body, n, length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		String request = first[0] + " " + first[1];
		requests.add(request + " " + URLDecoder.decode(new String(body, "ISO-8859-1"), "UTF-8"));
		byte[] page = page(request, "http://" + host).getBytes("UTF-8");
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
		out.write(page);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
