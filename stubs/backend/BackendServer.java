/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement on the
 * JDK's HTTP server. State lives in memory, seeded at start from seed.tsv (one record a line:
 * table, then field=value pairs, tab-separated). Each endpoint is added with on(path, handler)
 * and answers with the JSON keys the app reads. Pictures are rows of the table picture (path, data in
 * Base64) and are served at their path; "{base}" in the seed stands for this server's own address.
 * Outside services behind the real server (SMS gateway, payment) are not rebuilt: a "sent" SMS code
 * is kept in smsCodes and logged.
 *
 * Own process: java -cp target/classes backend.BackendServer [port]
 * In-process (tests): BackendServer.startOnce(port)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

	public interface Handler {
		Object handle(Map<String, String> p) throws Exception;
	}

	private static BackendServer running;

	public final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	/** phone -> last code the SMS gateway would have sent. */
	public final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer http;
	/** This server's own address, e.g. "http://127.0.0.1:8080/". */
	public String base;

	public BackendServer(String seedFile) throws IOException {
		load(seedFile);
		AccountApi.register(this);
		CourseApi.register(this);
		PositionApi.register(this);
		ResumeApi.register(this);
		SpaceApi.register(this);
		SquareApi.register(this);
		EliteApi.register(this);
	}

	public static synchronized BackendServer startOnce(int port) throws IOException {
		if (running == null) {
			BackendServer s = new BackendServer(System.getProperty("bridge.seed", "stubs/backend/seed.tsv"));
			s.start(port);
			running = s;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(System.getProperty("bridge.url", "http://127.0.0.1:8080/")).getPort();
		startOnce(port);
		System.out.println("backend stand-in on http://127.0.0.1:" + port + "/");
	}

	public void start(int port) throws IOException {
		base = "http://127.0.0.1:" + port + "/";
		for (List<Map<String, String>> t : tables.values()) {
			for (Map<String, String> row : t) {
				row.replaceAll((k, v) -> v.replace("{base}", base));
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		http.start();
	}

	/** The one way to add an endpoint: its path below the base url, e.g. "NewVerJoinUs/login.json". */
	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			parse(buf.toString("UTF-8"), p);
		}
		Handler h = handlers.get(path);
		int status = 200;
		String body;
		Object raw = null; // a handler may answer bytes (an uploaded picture)
		Map<String, String> picture = null;
		if (h == null) {
			synchronized (this) {
				picture = find("picture", "path", "/" + path);
			}
		}
		if (picture != null) {
			raw = Base64.getMimeDecoder().decode(picture.get("data"));
			body = "";
		} else if (h == null) {
			status = 404;
			body = "{\"error\":true,\"main\":\"no such endpoint\"}";
		} else {
			try {
				synchronized (this) {
					raw = h.handle(p);
					body = raw instanceof byte[] ? "" : json(raw);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				body = "{\"error\":true,\"main\":" + json(String.valueOf(e)) + "}";
			}
		}
		System.out.println("backend: " + ex.getRequestMethod() + " " + path + " " + p.keySet() + " -> " + status);
		byte[] out = raw instanceof byte[] ? (byte[]) raw : body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", raw instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private void load(String file) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		for (String line; (line = r.readLine()) != null;) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i < cells.length; i++) {
				int eq = cells[i].indexOf('=');
				row.put(cells[i].substring(0, eq), cells[i].substring(eq + 1));
			}
			table(cells[0]).add(row);
		}
		r.close();
	}

	// ---- helpers for the endpoint classes ----

	public List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(name, t);
		}
		return t;
	}

	public Map<String, String> find(String table, String field, String value) {
		if (value == null) {
			return null;
		}
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(field))) {
				return row;
			}
		}
		return null;
	}

	public String nextId(String table) {
		int max = 0;
		for (Map<String, String> row : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(row.get("id")));
			} catch (NumberFormatException e) {
				// ids that are not numbers don't count
			}
		}
		return String.valueOf(max + 1);
	}

	/** A copy of the row holding only the given fields ("" where the row has none). */
	public static Map<String, Object> pick(Map<String, String> row, String... fields) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String f : fields) {
			String v = row == null ? null : row.get(f);
			m.put(f, v == null ? "" : v);
		}
		return m;
	}

	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static Map<String, Object> ok(Object main) {
		return obj("error", false, "main", main);
	}

	public static Map<String, Object> fail(String message) {
		return obj("error", true, "main", message);
	}

	public static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Boolean || o instanceof Number) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object v : (List<?>) o) {
				sb.append(sep);
				write(sb, v);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
