/*
 * Stand-in for the operator's captive portal (the CMCC Wi-Fi login portal) that the web portal
 * test (webportal.WebPortalCase) logs in to and out of. A raw-socket HTTP/1.1 server on 127.0.0.1;
 * header lines are split at the first ':', and, as HTTP servers do, a request with white space
 * between a header name and its ':' is answered with 400.
 * It keeps the accounts it is given and the clients that are online, known by their address.
 * GET (any path): a client that is not online gets the portal page, naming httpsPath and httpPath
 * (the host the request named), wlanacname, wlanuserip (the client's address), wlanacssid and
 * wlanacip (the address the portal was reached on), one per line; an online client is let through
 * to a plain page. POST /login.do puts the client online when staticusername and staticpassword
 * match an account, else answers errmsg with its refusal. POST /logout.do takes an online client
 * offline, else answers that the logout failed.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CaptivePortalServer implements Runnable, Closeable {
	/** The portal's own settings, named on its page. */
	static final String AC_NAME = "ac1";
	static final String SSID = "CMCC";
	/**
	 * The portal's answers to a refused login and to a logout of a client that is not online. They
	 * hold the texts the app looks for: its web_state_faile ("failed") and web_logout_fail.
	 */
	public static final String LOGIN_REFUSED = "login failed: wrong user name or password";
	static final String LOGOUT_REFUSED = "logout failed: not online";

	/** "METHOD path decoded-body" of each request, in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> accounts;
	/** Addresses of the clients that are logged in. */
	private final Set<String> online = new HashSet<String>();
	private final ServerSocket server;

	/** accounts: user name to password. */
	public CaptivePortalServer(int port, Map<String, String> accounts) throws IOException {
		this.accounts = accounts;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "captive-portal");
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized String page(String request, Map<String, String> form, String client, String acIp,
			String base) {
		if (request.equals("POST /login.do")) {
			String password = accounts.get(form.get("staticusername"));
			if (password == null || !password.equals(form.get("staticpassword"))) {
				return "<html><head><script>\nerrmsg='" + LOGIN_REFUSED + "';\n</script></head></html>";
			}
			online.add(client);
			return "<html><body>Logged in</body></html>";
		}
		if (request.equals("POST /logout.do")) {
			return online.remove(client) ? "<html><body>Logged out</body></html>"
					: "<html><body>" + LOGOUT_REFUSED + "</body></html>";
		}
		if (online.contains(client)) {
			return "<html><body>" + request + "</body></html>";
		}
		return "<html><head><script>\nvar httpsPath='" + base + "';\nvar httpPath='" + base + "';\nwlanacname='"
				+ AC_NAME + "';\nwlanuserip='" + client + "';\nwlanacssid='" + SSID + "';\nwlanacip='" + acIp
				+ "';\n</script></head><body>portal</body></html>";
	}

	@Override
	public void run() {
		// Connections are served one at a time, and each is closed after a single answer, though
		// HTTP/1.1 connections stay open by default; the Connection: close header tells the client
		// that this one will not.
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				answer(s);
			} catch (IOException e) {
				// closed, or a client went away
			}
		}
	}

	private void answer(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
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
			String name = lines[i].substring(0, colon);
			if (!name.equals(name.trim())) {
				out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
				return;
			}
			String value = lines[i].substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Host")) {
				host = value;
			} else if (name.equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(value);
			}
		}
		// A chunked body sent without Content-Length is read here as empty, though HTTP/1.1
		// servers must parse chunked bodies.
		byte[] body = new byte[length];
		for (int n = 0; n < length; ) {
			int r = in.read(body, n, length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		String request = first[0] + " " + first[1];
		String text = new String(body, "ISO-8859-1");
		requests.add(request + " " + URLDecoder.decode(text, "UTF-8"));
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] page = page(request, form, s.getInetAddress().getHostAddress(),
				s.getLocalAddress().getHostAddress(), "http://" + host).getBytes("UTF-8");
		// A HEAD request gets the full page here as well, though HTTP answers HEAD without a body.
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
