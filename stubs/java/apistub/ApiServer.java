/*
 * Requests reach one loopback port, and each connection is relayed by its first byte to an inner
 * HTTP or HTTPS server on free ports. Both servers hand every path to handle, which answers image
 * paths with a generated PNG and routes the rest through answer to builders over the loaded JSON
 * data, or to a 404. Every JSON answer carries errCode 0 or 1, and lists come as id-keyed data
 * with an order array. Stamps, likes and tokens live in concurrent sets that stamps() and tokens()
 * expose read-only to tests.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server (not the real one): answers every path courceDataObject and
 * shopDataObject call, computed from one JSON data file (stubs/api-data.json, or the system
 * property apistub.data). Stamps, likes and push tokens are kept in memory per device id.
 * Paths ending in .jpg/.png and /search_icon.php answer a small generated PNG, the photo frames
 * /photo/h1500/frame*.png one with an opaque border and a transparent middle; others 404.
 * Its port speaks http and https, as the app asks each of its domains over both: https with the
 * certificate for 127.0.0.1 that the build makes (target/apistub.p12, or the system property
 * apistub.keystore).
 */
public class ApiServer {

	private static final char[] PASSWORD = "apistub".toCharArray();

	private final HttpServer server;
	private final HttpsServer https;
	private final ServerSocket front;
	// A thread per connection: a client that never sends a request must not hold up the others.
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final JSONObject db;
	private final byte[] png;
	private final byte[] frame;

	// did -> stamped row ids
	private final Map<String, Set<String>> stamps = new ConcurrentHashMap<>();
	// did -> liked spot ids
	private final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	private ApiServer(int port) throws IOException {
		String file = System.getProperty("apistub.data", "stubs/api-data.json");
		try {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad data file " + file + ": " + e.getMessage());
		}
		png = image(16, 16, 0);
		frame = image(64, 95, 8);

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] {server, https}) {
			s.createContext("/", this::handle);
			s.setExecutor(threads);
			s.start();
		}
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		threads.execute(() -> {
			while (!front.isClosed()) {
				try {
					Socket c = front.accept();
					threads.execute(() -> relay(c));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	// Hands a connection on to the https server if it opens with a TLS hello, else to the http one.
	private void relay(Socket client) {
		try (Socket c = client) {
			int first = c.getInputStream().read();
			if (first < 0) return;
			HttpServer to = first == 0x16 ? https : server;
			try (Socket back = new Socket(InetAddress.getLoopbackAddress(), to.getAddress().getPort())) {
				back.getOutputStream().write(first);
				threads.execute(() -> {
					try {
						c.getInputStream().transferTo(back.getOutputStream());
						back.shutdownOutput();
					} catch (IOException e) {
						// closed by the other side
					}
				});
				back.getInputStream().transferTo(c.getOutputStream());
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	// A PNG in the image colour; with a border, only the border is drawn and the middle is clear.
	private static byte[] image(int w, int h, int border) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
			boolean edge = x < border || y < border || x >= w - border || y >= h - border;
			img.setRGB(x, y, border == 0 || edge ? 0xFF3388CC : 0);
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return bo.toByteArray();
	}

	/** TLS with the stand-in's certificate, which it both presents and trusts. */
	public static SSLContext sslContext() throws IOException {
		try (FileInputStream in = new FileInputStream(System.getProperty("apistub.keystore", "target/apistub.p12"))) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return ctx;
		} catch (GeneralSecurityException e) {
			throw new IOException("bad keystore: " + e, e);
		}
	}

	/** Starts on port (0 = a free port). */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public int port() {
		return front.getLocalPort();
	}

	public void stop() throws IOException {
		front.close();
		server.stop(0);
		https.stop(0);
		threads.shutdownNow();
	}

	/** Push tokens received. */
	public Set<String> tokens() {
		return Collections.unmodifiableSet(tokens);
	}

	/** Row ids stamped by the device did. */
	public Set<String> stamps(String did) {
		return Collections.unmodifiableSet(stamps.getOrDefault(did, Collections.emptySet()));
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.endsWith(".jpg") || path.endsWith(".png") || path.equals("/search_icon.php")) {
				send(ex, 200, "image/png", path.startsWith("/photo/h1500/frame") ? frame : png);
				return;
			}
			JSONObject res = answer(path, q);
			if (res == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String path, Map<String, String> q) throws JSONException {
		String id = q.getOrDefault("id", "");
		String did = q.getOrDefault("did", "");
		switch (path) {
		case "/shopSearch.php": return shopSearch(q);
		case "/shopDetail.php": {
			JSONObject s = find("spots", id);
			return s == null ? err("スポットが見つかりません") : ok().put("data", spot(s));
		}
		case "/yokane.php": {
			if (find("spots", id) == null || did.isEmpty()) return err("よかねできません");
			likes.computeIfAbsent(did, k -> ConcurrentHashMap.newKeySet()).add(id);
			return ok().put("id", id).put("count", likeCount(id));
		}
		case "/infoList.php": {
			JSONArray news = db.getJSONArray("news");
			return list(news);
		}
		case "/topData.php": return ok().put("data", new JSONObject().put("count", db.getJSONArray("news").length()));
		case "/stampList.php": {
			JSONArray cards = db.getJSONArray("stamps");
			JSONArray rows = new JSONArray();
			for (int i = 0; i < cards.length(); i++) {
				JSONObject c = cards.getJSONObject(i);
				rows.put(new JSONObject().put("id", c.get("id")).put("stamp_id", c.getString("id"))
						.put("title", c.getString("title")).put("desc", c.getString("desc"))
						.put("clear", c.getInt("clear")).put("user_score", score(c, did)));
			}
			return list(rows);
		}
		case "/stampDetail.php": return card(id, did, null);
		case "/stamp.php": {
			JSONObject c = find("stamps", id);
			String sub = q.getOrDefault("subId", "");
			if (c == null || did.isEmpty() || row(c, sub) == null) return card(id, did, "スタンプを押せません");
			stamps.computeIfAbsent(did, k -> ConcurrentHashMap.newKeySet()).add(sub);
			return card(id, did, null);
		}
		case "/photoSearch.php": return photo(q);
		case "/bookList.php": return list(db.getJSONArray("books"));
		case "/serverDB.php": {
			JSONObject d = new JSONObject();
			for (String k : new String[] {"spots", "cources", "campaigns", "news", "stamps", "frames", "books"}) {
				d.put(k, db.getJSONArray(k).length());
			}
			return ok().put("data", d);
		}
		case "/publishData.php": {
			String[] kinds = {"", "news", "spots", "cources", "campaigns", "books"};
			int tab = toInt(q.get("tab"), 0);
			JSONObject o = tab > 0 && tab < kinds.length ? find(kinds[tab], id) : null;
			return o == null ? err("データがありません") : ok().put("data", o);
		}
		case "/deviceToken.php": {
			String token = q.getOrDefault("token", "");
			if (token.isEmpty()) return err("トークンがありません");
			tokens.add(token);
			return ok().put("count", tokens.size());
		}
		case "/courceSearch.php": return groupList("cources");
		case "/courceDetail.php": return groupDetail("cources", id);
		case "/campaignSearch.php": return groupList("campaigns");
		case "/campaignDetail.php": return groupDetail("campaigns", id);
		default: return null;
		}
	}

	/**
	 * Spots of the course "cource" in its order, else the spots whose genre is in "genre"
	 * (comma list) and whose texts contain "keyword"; either filter is skipped when empty.
	 */
	private JSONObject shopSearch(Map<String, String> q) throws JSONException {
		JSONArray out = new JSONArray();
		String cource = q.getOrDefault("cource", "");
		if (!cource.isEmpty()) {
			JSONObject c = find("cources", cource);
			if (c != null) out = spotsOf(c);
			return list(out);
		}
		Set<String> genres = ConcurrentHashMap.newKeySet();
		for (String g : q.getOrDefault("genre", "").split(",")) if (!g.trim().isEmpty()) genres.add(g.trim());
		String kw = q.getOrDefault("keyword", "").trim();
		JSONArray spots = db.getJSONArray("spots");
		for (int i = 0; i < spots.length(); i++) {
			JSONObject s = spots.getJSONObject(i);
			if (!genres.isEmpty() && !genres.contains(s.getString("genre"))) continue;
			if (!kw.isEmpty()) {
				String text = s.optString("field_1001") + s.optString("list_1") + s.optString("list_2")
						+ s.optString("list_3") + s.optString("list_4");
				if (!text.contains(kw)) continue;
			}
			out.put(spot(s));
		}
		return list(out);
	}

	/** The card's rows with complete flags for did, and the header "card" with user_score. */
	private JSONObject card(String id, String did, String error) throws JSONException {
		JSONObject c = find("stamps", id);
		if (c == null) return err("スタンプカードがありません").put("data", new JSONObject()).put("order", new JSONArray());
		Set<String> done = stamps.getOrDefault(did, Collections.emptySet());
		JSONArray rows = c.getJSONArray("rows");
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = new JSONObject(rows.getJSONObject(i).toString());
			r.put("stamp_id", c.getString("id"));
			r.put("complete", done.contains(r.getString("id")) ? 1 : 0);
			out.put(r);
		}
		JSONObject res = list(out);
		if (error != null) res.put("errCode", 1).put("msg", error);
		res.put("card", new JSONObject().put("id", c.get("id")).put("title", c.getString("title"))
				.put("user_score", score(c, did)).put("clear", c.getInt("clear")).put("msg", c.getString("msg"))
				.put("login_score_flag", c.optInt("login_score_flag")).put("login_score", c.optInt("login_score")));
		return res;
	}

	private int score(JSONObject card, String did) throws JSONException {
		Set<String> done = stamps.getOrDefault(did, Collections.emptySet());
		JSONArray rows = card.getJSONArray("rows");
		int sum = 0;
		for (int i = 0; i < rows.length(); i++) {
			if (done.contains(rows.getJSONObject(i).getString("id"))) sum += rows.getJSONObject(i).getInt("point");
		}
		return sum;
	}

	private JSONObject row(JSONObject card, String rowId) throws JSONException {
		JSONArray rows = card.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("id").equals(rowId)) return rows.getJSONObject(i);
		}
		return null;
	}

	/** The nearest frame whose place lies within its radius of lat/lon, else errCode 1. */
	private JSONObject photo(Map<String, String> q) throws JSONException {
		double lat, lon;
		try {
			lat = Double.parseDouble(q.get("lat"));
			lon = Double.parseDouble(q.get("lon"));
		} catch (RuntimeException e) {
			return err("位置情報が取得できませんでした。");
		}
		JSONArray frames = db.getJSONArray("frames");
		JSONObject best = null;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < frames.length(); i++) {
			JSONObject f = frames.getJSONObject(i);
			double d = distance(lat, lon, f.getDouble("lat"), f.getDouble("lon"));
			if (d <= f.getDouble("radius") && d < bestD) {
				best = f;
				bestD = d;
			}
		}
		if (best == null) return err("近くにフォトフレームがありません。");
		return ok().put("id", best.get("id")).put("img", best.getInt("img")).put("name", best.getString("name"))
				.put("distance", Math.round(bestD));
	}

	private JSONObject groupList(String kind) throws JSONException {
		JSONArray items = db.getJSONArray(kind);
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) out.put(group(items.getJSONObject(i)));
		return list(out);
	}

	private JSONObject groupDetail(String kind, String id) throws JSONException {
		JSONObject g = find(kind, id);
		if (g == null) return err("データがありません");
		return ok().put("data", group(g).put("spot", spotsOf(g)));
	}

	// A course or campaign without its spot id list, with both name key styles.
	private JSONObject group(JSONObject g) throws JSONException {
		JSONObject o = new JSONObject(g.toString());
		o.remove("spots");
		o.put("name_lng1", g.getString("name")).put("description_lng1", g.getString("description"));
		o.put("spot_count", g.getJSONArray("spots").length());
		return o;
	}

	private JSONArray spotsOf(JSONObject g) throws JSONException {
		JSONArray ids = g.getJSONArray("spots");
		JSONArray out = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject s = find("spots", ids.getString(i));
			if (s != null) out.put(spot(s));
		}
		return out;
	}

	// A copy of the spot with its like count.
	private JSONObject spot(JSONObject s) throws JSONException {
		return new JSONObject(s.toString()).put("yokane", likeCount(s.getString("id")));
	}

	private int likeCount(String spotId) {
		int n = 0;
		for (Set<String> l : likes.values()) if (l.contains(spotId)) n++;
		return n;
	}

	private JSONObject find(String kind, String id) throws JSONException {
		JSONArray a = db.getJSONArray(kind);
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
		}
		return null;
	}

	// {"errCode":0,"data":{id:row},"order":[ids, numbers as the rows hold them]}
	private static JSONObject list(JSONArray rows) throws JSONException {
		JSONObject data = new JSONObject();
		JSONArray order = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			data.put(r.getString("id"), r);
			order.put(r.get("id"));
		}
		return ok().put("data", data).put("order", order);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("errCode", 0);
	}

	private static JSONObject err(String msg) throws JSONException {
		return new JSONObject().put("errCode", 1).put("msg", msg);
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return def;
		}
	}

	// metres
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String p : raw.split("&")) {
			if (p.isEmpty()) continue;
			int i = p.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8);
			q.put(k, v);
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
