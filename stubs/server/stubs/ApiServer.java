/*
 * A stand-in for the app's API server and the cameras' HTTP interface, for tests and the start
 * command. It serves the REST API under /api/v1/ from a fresh copy of stubs/data.json, changed in
 * memory by what is posted, and under /camera/{id}/ each camera's MJPEG streams and clock. Uploaded
 * files are served under /uploads/ and generated pictures (stop photos) under /photos/.
 */
package stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every request is logged to requests, then routed by path prefix in handle; API calls are parsed
 * into a Req and answered by api while holding the lock on data, which also covers tokens, nextId
 * and ids. api tries its routes in turn through on, which on a match leaves that route's numeric
 * segments in ids for the branch that follows. Sign-in stores a random token against the user id,
 * and later routes find the user from auth_token. A thrown Fail becomes its status and JSON body;
 * camera streams run outside the lock until stop sets stopped.
 */
public class ApiServer {
	private static final String API_DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final String CAMERA_DATE = "yyyyMMddHHmmss";
	private static final String JSON = "application/json; charset=UTF-8";
	private static final Gson GSON = new GsonBuilder().serializeNulls().setPrettyPrinting().create();

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final JsonObject data;
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> uploadTypes = new ConcurrentHashMap<String, String>();
	private final String base;
	private int nextId = 100;
	private int[] ids;
	private volatile boolean stopped;

	/** A failed call: its status and JSON body, the message nested in "error" unless plain. */
	private static class Fail extends RuntimeException {
		final int status;
		final JsonObject body;

		Fail(int status, String message, boolean plain) {
			this.status = status;
			body = plain ? obj("message", message) : obj("error", obj("message", message));
		}
	}

	/** A request's parameters (query and body) and its attached file, if any. */
	private static class Req {
		final Map<String, List<String>> params = new HashMap<String, List<String>>();
		byte[] file;
		String fileType;

		String p(String name) {
			return params.containsKey(name) ? params.get(name).get(0) : null;
		}
	}

	private ApiServer(int port) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static ApiServer start(int port) throws IOException {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		ApiServer s = new ApiServer(port);
		s.server.start();
		return s;
	}

	public String apiUrl() {
		return base + "api/v1/";
	}

	public List<String> requests() {
		return requests;
	}

	public void stop() {
		stopped = true;
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).apiUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath();
		requests.add(ex.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		try {
			if (path.startsWith("/api/v1/")) {
				Req req = parse(ex);
				JsonElement answer;
				synchronized (data) {
					answer = api(ex.getRequestMethod(), path.substring(8).split("/"), req);
				}
				send(ex, 200, JSON, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/camera/")) {
				camera(ex, path.split("/"), parse(ex));
			} else if (uploads.containsKey(path)) {
				send(ex, 200, uploadTypes.get(path), uploads.get(path));
			} else if (path.startsWith("/photos/")) {
				// The stop whose photo this is gives the title; other names show the file name.
				String title = path.substring(8).replaceAll("\\.jpg$", "").replace('-', ' ');
				synchronized (data) {
					for (JsonObject p : list(data, "properties"))
						for (JsonObject t : list(p, "guard_tours"))
							for (JsonObject s : list(t, "guard_stops"))
								if (path.equals("/" + str(s, "photo"))) title = str(s, "name");
				}
				send(ex, 200, "image/jpeg", jpeg(new Color(40, 90, 60), title, "Guard stop"));
			} else {
				throw notFound();
			}
		} catch (Fail f) {
			send(ex, f.status, JSON, GSON.toJson(f.body).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonElement api(String method, String[] s, Req req) {
		if (on("POST tokens", method, s)) {
			JsonObject u = find(list(data, "users"), "email", req.p("email"));
			if (u == null || !str(u, "password").equals(req.p("password"))) throw new Fail(401, "Invalid email or password.", false);
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, id(u));
			JsonArray props = new JsonArray();
			for (JsonObject p : list(data, "properties")) {
				if (role(p, id(u)) != null) props.add(with(pick(p, "id", "name", "phone", "latitude", "longitude"), "role", role(p, id(u))));
			}
			return with(pick(u, "id", "name", "email"), "authentication_token", token, "properties", props);
		}
		if (method.equals("DELETE") && s.length <= 2 && s[0].equals("tokens")) {
			if (s.length < 2 || tokens.remove(s[1]) == null) throw new Fail(401, "Invalid authentication token.", false);
			return obj("message", "Signed out.");
		}
		if (on("GET users/password/reset", method, s)) {
			if (find(list(data, "users"), "email", req.p("email")) == null) throw new Fail(404, "No account with that e-mail.", true);
			return obj("message", "Password reset instructions were sent to " + req.p("email") + ".");
		}

		Integer uid = tokens.get(req.p("auth_token"));
		if (uid == null) throw new Fail(401, "Invalid authentication token.", false);

		if (on("GET properties/*", method, s)) {
			JsonObject p = property(ids[0], uid);
			return with(pick(p, "id", "name", "phone", "latitude", "longitude", "address", "contact_name", "contact_number", "uuid"),
					"role", role(p, uid));
		}
		if (on("GET properties/*/users/*", method, s)) {
			String role = role(property(ids[0], uid), ids[1]);
			if (role == null) throw notFound();
			return with(pick(byId(list(data, "users"), ids[1]), "id", "name", "email"), "role", role);
		}
		if (on("GET properties/*/cameras", method, s)) {
			JsonArray a = new JsonArray();
			for (JsonObject c : list(property(ids[0], uid), "cameras")) {
				a.add(with(pick(c, "id", "name", "camera_number", "location_description", "latitude", "longitude"),
						"url", base + "camera/" + id(c) + "/"));
			}
			return a;
		}
		if (on("GET properties/*/guard_tours", method, s)) {
			JsonArray a = new JsonArray();
			for (JsonObject t : list(property(ids[0], uid), "guard_tours")) a.add(tour(t, false));
			return a;
		}
		if (on("GET properties/*/guard_tours/*", method, s)) {
			return tour(need(byId(list(property(ids[0], uid), "guard_tours"), ids[1])), true);
		}
		if (on("POST properties/*/guard_tours/*/paths/*/check", method, s)) {
			JsonObject t = need(byId(list(property(ids[0], uid), "guard_tours"), ids[1]));
			JsonObject stop = need(byId(list(t, "guard_stops"), ids[2]));
			if ("qr".equals(req.p("type"))) {
				if (!str(stop, "code").equals(req.p("uid"))) throw new Fail(422, "The code does not match this stop.", false);
			} else if ("image".equals(req.p("type"))) {
				with(stop, "check_photo", upload(req), "check_latitude", req.p("latitude"), "check_longitude", req.p("longitude"));
			} else {
				throw new Fail(422, "Unknown check type.", false);
			}
			with(stop, "checked_at", now(), "guard_id", uid);
			return obj("message", "Stop checked.");
		}
		if (on("GET properties/*/incidents", method, s)) {
			property(ids[0], uid);
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject i : list(data, "incidents")) {
				if (num(i, "property_id") == ids[0]) out.add(incident(i));
			}
			return newestFirst(out, "created_at");
		}
		if (on("GET incidents/*", method, s)) {
			JsonObject i = need(byId(list(data, "incidents"), ids[0]));
			JsonArray comments = new JsonArray();
			for (JsonObject c : list(i, "comments")) {
				comments.add(with(pick(c, "id", "body", "created_at", "updated_at"), "sender", userName(num(c, "user_id"))));
			}
			return with(incident(i), "property", pick(property(num(i, "property_id"), uid), "name", "address", "phone"),
					"comments", comments);
		}
		if (on("POST properties/*/incidents", method, s) || on("POST properties/*/cameras/*/incidents", method, s)) {
			JsonObject p = property(ids[0], uid);
			JsonObject cam = s.length == 5 ? need(byId(list(p, "cameras"), ids[1])) : null;
			JsonObject i = addIncident(p, cam, uid, cam == null ? "Incident at " + str(p, "name") : "Camera " + str(cam, "name"),
					req.p("body"), req.p("latitude"), req.p("longitude"), upload(req));
			return with(pick(i, "id", "subject", "body", "created_at", "updated_at", "created_by_id", "latitude", "longitude",
					"postable_id", "postable_type", "status"), "attachment", obj("url", abs(str(i, "attachment"))));
		}
		if (on("POST properties/*/distresses", method, s)) {
			JsonObject p = property(ids[0], uid);
			JsonObject i = addIncident(p, null, uid, "Distress", userName(uid) + " sent a distress call.",
					req.p("latitude"), req.p("longitude"), "");
			for (JsonObject r : list(p, "roles")) {
				data.getAsJsonArray("notifications").add(obj("id", nextId++, "user_id", num(r, "user_id"),
						"description", "Distress at " + str(p, "name"), "sender_id", uid, "incident_id", id(i), "created_at", now()));
			}
			return with(pick(i, "latitude", "longitude", "created_at"),
					"id", nextId++, "property_id", ids[0], "user_id", uid, "incident_id", id(i));
		}
		if (on("GET conversations", method, s)) {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : list(data, "conversations")) {
				if (has(c.getAsJsonArray("participants"), uid)) out.add(conversation(c, uid));
			}
			return newestFirst(out, "updated_at");
		}
		if (on("GET conversations/contacts", method, s)) {
			JsonArray props = new JsonArray();
			for (JsonObject p : list(data, "properties")) {
				if (role(p, uid) == null) continue;
				// One group per role, in the order the roles first appear: "guard" gives "Guards".
				Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
				for (JsonObject r : list(p, "roles")) {
					String name = str(r, "role").substring(0, 1).toUpperCase() + str(r, "role").substring(1) + "s";
					if (!groups.containsKey(name)) groups.put(name, obj("name", name, "users", new JsonArray()));
					groups.get(name).getAsJsonArray("users").add(pick(byId(list(data, "users"), num(r, "user_id")), "id", "name"));
				}
				JsonArray roles = new JsonArray();
				for (JsonObject g : groups.values()) roles.add(g);
				props.add(with(pick(p, "name"), "roles", roles));
			}
			JsonArray users = new JsonArray();
			for (JsonObject u : list(data, "users")) {
				if (id(u) != uid) users.add(pick(u, "id", "name"));
			}
			return obj("properties", props, "users", users);
		}
		if (on("GET conversations/*", method, s)) {
			JsonObject c = need(byId(list(data, "conversations"), ids[0]));
			if (!has(c.getAsJsonArray("participants"), uid)) throw notFound();
			if (!has(c.getAsJsonArray("read_by"), uid)) c.getAsJsonArray("read_by").add(uid);
			JsonArray messages = new JsonArray();
			for (JsonObject m : list(c, "messages")) messages.add(message(m, uid));
			return with(pick(conversation(c, uid), "id", "subject", "created_at", "updated_at"), "messages", messages);
		}
		if (on("POST conversations", method, s)) {
			JsonArray participants = new JsonArray();
			participants.add(uid);
			List<String> recipients = req.params.get("recipients[]");
			for (String r : recipients == null ? Collections.<String>emptyList() : recipients) {
				if (!has(participants, Integer.parseInt(r))) participants.add(Integer.parseInt(r));
			}
			JsonObject c = obj("id", nextId++, "subject", req.p("subject"), "conversation_type", "alert", "latitude", "",
					"longitude", "", "participants", participants, "messages", new JsonArray());
			addMessage(c, uid, req.p("body"), upload(req));
			data.getAsJsonArray("conversations").add(c);
			return conversation(c, uid);
		}
		if (on("POST conversations/*/reply", method, s)) {
			JsonObject c = need(byId(list(data, "conversations"), ids[0]));
			if (!has(c.getAsJsonArray("participants"), uid)) c.getAsJsonArray("participants").add(uid);
			return message(addMessage(c, uid, req.p("body"), ""), uid);
		}
		if (on("GET notifications", method, s)) {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject n : list(data, "notifications")) {
				if (num(n, "user_id") == uid) out.add(with(pick(n, "id", "description", "created_at", "incident_id"),
						"updated_at", str(n, "created_at"), "sender", userName(num(n, "sender_id"))));
			}
			return newestFirst(out, "created_at");
		}
		throw notFound();
	}

	// Matches a route such as "GET properties/*/cameras", where * stands for a number; keeps the numbers in ids.
	private boolean on(String route, String method, String[] s) {
		String[] r = route.split("[ /]");
		if (!r[0].equals(method) || r.length - 1 != s.length) return false;
		int[] found = new int[s.length];
		int n = 0;
		for (int i = 0; i < s.length; i++) {
			if (r[i + 1].equals("*") && s[i].matches("\\d+")) found[n++] = Integer.parseInt(s[i]);
			else if (!r[i + 1].equals(s[i])) return false;
		}
		ids = Arrays.copyOf(found, n);
		return true;
	}

	/** The property, if the user has a role there. */
	private JsonObject property(int id, int uid) {
		JsonObject p = byId(list(data, "properties"), id);
		if (p == null || role(p, uid) == null) throw notFound();
		return p;
	}

	private static String role(JsonObject property, int uid) {
		for (JsonObject r : list(property, "roles")) {
			if (num(r, "user_id") == uid) return str(r, "role");
		}
		return null;
	}

	/** A tour with its state from its stops: none checked, some, or all. */
	private JsonObject tour(JsonObject t, boolean withStops) {
		JsonArray stops = new JsonArray();
		List<JsonObject> sorted = list(t, "guard_stops");
		Collections.sort(sorted, (a, b) -> num(a, "route_order") - num(b, "route_order"));
		int checked = 0;
		for (JsonObject stop : sorted) {
			boolean done = stop.has("checked_at");
			checked += done ? 1 : 0;
			stops.add(with(pick(stop, "id", "name", "location_description", "route_order", "checked_at"),
					"state", done ? "checked" : "pending", "photo", abs(str(stop, "photo")),
					"guard", done ? pick(byId(list(data, "users"), num(stop, "guard_id")), "id", "name") : null));
		}
		JsonObject o = with(pick(t, "id", "name", "description"),
				"state", checked == 0 ? "pending" : checked == sorted.size() ? "completed" : "in_progress");
		return withStops ? with(o, "guard_stops", stops) : o;
	}

	private JsonObject incident(JsonObject i) {
		return with(pick(i, "id", "subject", "body", "created_at", "updated_at", "latitude", "longitude", "status"),
				"sender", userName(num(i, "created_by_id")), "attachment_url", abs(str(i, "attachment")));
	}

	private JsonObject addIncident(JsonObject p, JsonObject cam, int uid, String subject, String body,
			String latitude, String longitude, String attachment) {
		JsonObject i = obj("id", nextId++, "property_id", id(p), "postable_type", cam == null ? "Property" : "Camera",
				"postable_id", id(cam == null ? p : cam), "created_by_id", uid, "subject", subject, "body", body,
				"created_at", now(), "updated_at", now(), "latitude", latitude, "longitude", longitude,
				"attachment", attachment, "status", "open", "comments", new JsonArray());
		data.getAsJsonArray("incidents").add(i);
		return i;
	}

	/** A conversation as a list entry: its last message, who sent it, and whether this user read it. */
	private JsonObject conversation(JsonObject c, int uid) {
		List<JsonObject> messages = list(c, "messages");
		JsonObject last = messages.get(messages.size() - 1);
		boolean image = false;
		for (JsonObject m : messages) image |= !str(m, "image").isEmpty();
		return with(pick(c, "id", "subject", "conversation_type", "latitude", "longitude"),
				"sender", userName(num(last, "user_id")), "body", str(last, "body"),
				"created_at", str(messages.get(0), "created_at"), "updated_at", str(last, "created_at"),
				"image_attached", image, "is_read", has(c.getAsJsonArray("read_by"), uid));
	}

	/** Adds a message; the others have not read the conversation since. */
	private JsonObject addMessage(JsonObject c, int uid, String body, String image) {
		JsonObject m = obj("id", nextId++, "user_id", uid, "body", body, "image", image, "created_at", now());
		c.getAsJsonArray("messages").add(m);
		JsonArray readBy = new JsonArray();
		readBy.add(uid);
		c.add("read_by", readBy);
		return m;
	}

	private JsonObject message(JsonObject m, int uid) {
		return with(pick(m, "id", "body", "created_at"), "image", abs(str(m, "image")),
				"sender_name", userName(num(m, "user_id")), "is_owner", num(m, "user_id") == uid);
	}

	/**
	 * Keeps the request's file and returns its path here, or "" without one. A part not typed
	 * image/... (the app's is application/octet-stream) is typed from its bytes.
	 */
	private String upload(Req req) {
		if (req.file == null) return "";
		String type = req.fileType;
		try {
			if (type == null || !type.startsWith("image/")) type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(req.file));
		} catch (IOException e) {
			type = null;
		}
		type = type == null ? "application/octet-stream" : type;
		String path = "uploads/" + (nextId++) + (type.startsWith("image/") ? "." + type.substring(6) : "");
		uploads.put("/" + path, req.file);
		uploadTypes.put("/" + path, type);
		return path;
	}

	/** /camera/{id}/WebConfig/...: the camera's clock, its live stream or its recorded stream. */
	private void camera(HttpExchange ex, String[] s, Req req) throws IOException {
		JsonObject cam = null;
		if (s.length == 5 && s[2].matches("\\d+") && s[3].equals("WebConfig")) {
			synchronized (data) {
				for (JsonObject p : list(data, "properties")) {
					JsonObject c = byId(list(p, "cameras"), Integer.parseInt(s[2]));
					cam = c != null ? c : cam;
				}
			}
		}
		if (cam == null) throw notFound();
		long offset = num(cam, "clock_offset_seconds") * 1000L;
		String live = req.p("GetCurVideo");
		String recorded = req.p("GetRecordVideo");
		if (s[4].equals("RSetCGIGeneral.cgi") && req.p("SystemTime") != null) {
			String time = new SimpleDateFormat(CAMERA_DATE).format(new Date(System.currentTimeMillis() + offset));
			send(ex, 200, "text/plain; charset=UTF-8", time.getBytes(StandardCharsets.UTF_8));
		} else if (s[4].equals("RSetCGICamera.cgi") && live != null) {
			stream(ex, cam, offset, null, Math.min(Integer.parseInt(live.substring(live.indexOf('=') + 1)), 5));
		} else if (s[4].equals("RSetCGICamera.cgi") && recorded != null && recorded.startsWith("StartTime=")) {
			try {
				stream(ex, cam, 0, new SimpleDateFormat(CAMERA_DATE).parse(recorded.substring(10, 24)), 5);
			} catch (ParseException e) {
				throw new Fail(400, "Bad StartTime.", false);
			}
		} else {
			throw notFound();
		}
	}

	/** Sends frames until the client goes away or the server stops; recorded ones count up from start. */
	private void stream(HttpExchange ex, JsonObject cam, long offset, Date start, int fps) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
		ex.sendResponseHeaders(200, 0);
		long begun = System.currentTimeMillis();
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		try (OutputStream out = ex.getResponseBody()) {
			while (!stopped) {
				long now = System.currentTimeMillis();
				Date shown = start == null ? new Date(now + offset) : new Date(start.getTime() + now - begun);
				byte[] frame = jpeg(start == null ? new Color(20, 40, 90) : new Color(90, 20, 20),
						"CAM " + num(cam, "camera_number") + (start == null ? "" : " REC"), time.format(shown), day.format(shown));
				out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(frame);
				out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				Thread.sleep(1000 / Math.max(fps, 1));
			}
		} catch (IOException | InterruptedException e) {
			// The client went away or the server is stopping.
		}
	}

	private static byte[] jpeg(Color background, String... lines) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		for (int i = 0; i < lines.length; i++) {
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, i < 2 ? 40 : 24));
			g.drawString(lines[i], 16, 70 + i * 60);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Reads the query, then a url-encoded or multipart body. */
	private static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		parseQuery(ex.getRequestURI().getRawQuery(), req);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			parseQuery(new String(buf.toByteArray(), StandardCharsets.UTF_8), req);
			return req;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		// ISO-8859-1 keeps one char per byte, so a file part's bytes come back unchanged.
		for (String part : new String(buf.toByteArray(), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
			if (end < 0 || !name.find() || name.start() > end) continue;
			String head = part.substring(0, end);
			String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (head.contains("filename=")) {
				Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
				req.file = content.getBytes(StandardCharsets.ISO_8859_1);
				req.fileType = ct.find() ? ct.group(1).trim() : null;
			} else {
				add(req, name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return req;
	}

	private static void parseQuery(String raw, Req req) throws UnsupportedEncodingException {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			add(req, URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void add(Req req, String name, String value) {
		if (!req.params.containsKey(name)) req.params.put(name, new ArrayList<String>());
		req.params.get(name).add(value);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static List<JsonObject> list(JsonObject parent, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : parent.getAsJsonArray(key)) out.add(e.getAsJsonObject());
		return out;
	}

	private static JsonObject find(List<JsonObject> items, String key, String value) {
		for (JsonObject o : items) {
			if (str(o, key).equalsIgnoreCase(value == null ? "" : value.trim())) return o;
		}
		return null;
	}

	private static JsonObject byId(List<JsonObject> items, int id) {
		for (JsonObject o : items) {
			if (id(o) == id) return o;
		}
		return null;
	}

	private static JsonObject need(JsonObject o) {
		if (o == null) throw notFound();
		return o;
	}

	private static Fail notFound() {
		return new Fail(404, "Not found.", false);
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.add(k, from.get(k));
		return o;
	}

	private static boolean has(JsonArray a, int value) {
		for (JsonElement e : a) {
			if (e.getAsInt() == value) return true;
		}
		return false;
	}

	/** Sorts by the date key, newest first; the same time puts the higher id first. */
	private static JsonArray newestFirst(List<JsonObject> items, String key) {
		Collections.sort(items, (a, b) -> {
			int byDate = str(b, key).compareTo(str(a, key));
			return byDate != 0 ? byDate : id(b) - id(a);
		});
		JsonArray a = new JsonArray();
		for (JsonObject o : items) a.add(o);
		return a;
	}

	private static JsonObject obj(Object... pairs) {
		return with(new JsonObject(), pairs);
	}

	/** Adds key, value pairs to o: JSON values as they are, others (null included) through Gson. */
	private static JsonObject with(JsonObject o, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	private String userName(int id) {
		return str(byId(list(data, "users"), id), "name");
	}

	private static int id(JsonObject o) {
		return num(o, "id");
	}

	private static int num(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** An absolute URL for a path this server serves, or "" for none. */
	private String abs(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : base + path;
	}

	private static String now() {
		return new SimpleDateFormat(API_DATE).format(new Date());
	}
}
