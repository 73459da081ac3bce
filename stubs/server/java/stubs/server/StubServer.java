/*
 * Stand-in for the game's server (test/launcher support, not part of the app). A plain JDK HTTP
 * server on 127.0.0.1 that answers every path the client (GameApi, GameApiImpl, PaymentActivity,
 * Device, CacheManager, InitJson) calls, for both the API and the CDN base URL, from the data
 * files in stubs/server/data and the state it keeps in memory (see World); and the web pages
 * (terms, rules, the shop's legal pages) at /Contents/NAME.html from stubs/server/data/contents.
 *
 * System properties: stub.port (default 18080, 0 = any free port), stub.data (data folder,
 * default stubs/server/data), stub.art (placeholder PNG folder, default stubs/server/art),
 * stub.loginBonus (false = never offer the daily login bonus), stub.log (true = print requests).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

	private final HttpServer http;
	private final ExecutorService pool;
	private final World world;
	private final Art art;
	private final File dataDir;
	private final boolean log = Boolean.getBoolean("stub.log");

	/** One request as the handlers see it: a normalised path and the merged parameters. */
	static final class Req {
		String method;
		/** Lower case, single slashes, no trailing slash, e.g. "/user" or "/resource/tex". */
		String path;
		final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		String body = "";
		String session;

		String p(String key) {
			List<String> v = params.get(key);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		List<String> all(String key) {
			List<String> v = params.get(key);
			return v == null ? new ArrayList<String>() : v;
		}

		long n(String key, long def) {
			String v = p(key);
			try {
				return v == null ? def : Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** A failure reported to the client in the Error field. */
	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;

		ApiError(String code) {
			super(code);
		}
	}

	private StubServer(int port) throws IOException {
		System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
		dataDir = new File(System.getProperty("stub.data", "stubs/server/data"));
		art = new Art(new File(System.getProperty("stub.art", new File(dataDir.getParentFile(), "art").getPath())));
		world = new World(dataDir, !"false".equals(System.getProperty("stub.loginBonus")));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	/** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server failed to start on port " + port, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The base URL for both the API and the CDN setting, e.g. "http://127.0.0.1:18080/". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** The in-memory state, for tests that want to look at what the client sent. */
	public World getWorld() {
		return world;
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18080));
		System.out.println("stub game server listening on " + s.getBaseUrl() + " (data " + s.dataDir.getAbsolutePath() + ")");
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		Req r = null;
		try {
			r = read(ex);
			Object res = route(r);
			if (res instanceof byte[]) {
				out = (byte[]) res;
				type = r.path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
			} else if (res == null) {
				status = 404;
				out = Json.write(Json.o("Error", "NotFound")).getBytes(StandardCharsets.UTF_8);
			} else {
				out = Json.write(res).getBytes(StandardCharsets.UTF_8);
			}
		} catch (ApiError e) {
			out = Json.write(Json.o("Error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = Json.write(Json.o("Error", "ServerError", "Exc", Json.o("Error", e.toString(), "StackTrace", Json.a(e.toString()))))
					.getBytes(StandardCharsets.UTF_8);
		}
		if (log) {
			System.out.println("stub: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + out.length + "B");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/**
	 * The client sends "//Path" (base URL ending in '/' plus a path starting with '/'), which a
	 * URI reads as an authority, so the raw request target is split here by hand.
	 */
	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String raw = ex.getRequestURI().toString();
		if (raw.startsWith("http://")) {
			int slash = raw.indexOf('/', 7);
			raw = slash < 0 ? "/" : raw.substring(slash);
		}
		int q = raw.indexOf('?');
		String path = q < 0 ? raw : raw.substring(0, q);
		path = ("/" + path).replaceAll("/+", "/").toLowerCase(Locale.ROOT);
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		r.path = path;
		if (q >= 0) {
			form(r.params, raw.substring(q + 1), false);
		}
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int k; (k = in.read(b)) > 0;) {
			buf.write(b, 0, k);
		}
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		if (ctype != null && ctype.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
			form(r.params, buf.toString(StandardCharsets.UTF_8), true);
		} else {
			// Raw JSON bodies are sent through StringEntity, which encodes ISO-8859-1.
			r.body = buf.toString(StandardCharsets.ISO_8859_1);
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					String t = c.trim();
					if (t.startsWith("puz_session=")) {
						r.session = t.substring("puz_session=".length()).replace("\"", "");
					}
				}
			}
		}
		return r;
	}

	private static void form(Map<String, List<String>> params, String text, boolean plusIsSpace) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq), plusIsSpace);
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1), plusIsSpace);
			List<String> list = params.get(k);
			if (list == null) {
				list = new ArrayList<String>();
				params.put(k, list);
			}
			list.add(v);
		}
	}

	/** Percent-decoding that leaves a stray '%' alone; '+' is a space only in form bodies. */
	private static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '%' && k + 2 < s.length() && isHex(s.charAt(k + 1)) && isHex(s.charAt(k + 2))) {
				out.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
				k += 2;
			} else if (c == '+' && plusIsSpace) {
				out.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** Resources and files first (no state needed), then the game API in World. */
	private Object route(Req r) throws IOException {
		switch (r.path) {
		case "/resource/tex": {
			// f is the sorted file names joined by ':' with every '/' written as '*'.
			String f = r.p("f");
			if (f == null) {
				return "Err".getBytes(StandardCharsets.UTF_8);
			}
			List<String> files = new ArrayList<String>();
			for (String name : f.split(":", -1)) {
				files.add(name.replace('*', '/'));
			}
			return art.atlas(files, r.n("h", 0));
		}
		case "/resource": {
			String id = r.p("id");
			if (id == null) {
				return null;
			}
			return id.startsWith("sound") ? Art.silence() : art.png(id);
		}
		case "/resource/allpage":
			return layouts();
		case "/resource/apk":
			return new byte[0];
		default:
			if (r.path.startsWith("/contents/")) {
				File page = new File(new File(dataDir, "contents"), new File(r.path).getName());
				return page.isFile() ? java.nio.file.Files.readAllBytes(page.toPath()) : null;
			}
			synchronized (world) {
				return world.handle(r);
			}
		}
	}

	/**
	 * Every data/layouts/*.json array (or the "list" of an object) joined into one array, in
	 * file-name order, read afresh on each request.
	 */
	private List<Object> layouts() {
		List<Object> all = new ArrayList<Object>();
		File[] files = new File(dataDir, "layouts").listFiles();
		if (files == null) {
			return all;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (!f.getName().endsWith(".json")) {
				continue;
			}
			try {
				Object rows = Json.parse(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				all.addAll(Json.l(rows instanceof Map ? Json.m(rows).get("list") : rows));
			} catch (IOException | IllegalArgumentException e) {
				System.err.println("stub: skipped layout file " + f + ": " + e.getMessage());
			}
		}
		return all;
	}
}
