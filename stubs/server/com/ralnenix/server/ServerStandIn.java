/*
 * STAND-IN. This stands for the servers the app talks to, which cannot be had here:
 *  - the app's own back-end server (string "host" = http://127.0.0.1:18080/car-server-api, see Api),
 *  - its image and content host with the update check (string "image_host" = http://127.0.0.1:18080),
 *  - the car show service (assets/config.properties "address" = http://127.0.0.1:18080/show).
 * One process on loopback. Every answer is computed from the seed data (stubs/seed.json) and the
 * request; sessions, registrations, favourites, ratings and join requests are kept in memory.
 * Images are generated placeholders (a solid colour derived from the path).
 *
 * Start: java -cp <classes>:gson-2.10.1.jar com.ralnenix.server.ServerStandIn [port [seed]]
 */
package com.ralnenix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ServerStandIn {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String JSON = "application/json; charset=UTF-8";
	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
			.withZone(ZoneOffset.UTC);

	private final HttpServer http;
	private final ExecutorService executor;
	private final JsonObject seed;
	private final Api api;
	private final ZonedDateTime lastModified;

	/** An answer: status, content type (null: no body) and body, plus extra headers. */
	static final class Answer {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Answer json(int status, JsonElement body) {
			return new Answer(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
		}

		static Answer error(int status, String msg, String request) {
			JsonObject o = new JsonObject();
			o.addProperty("code", status);
			o.addProperty("msg", msg);
			o.addProperty("request", request);
			return json(status, o);
		}
	}

	private ServerStandIn(HttpServer http, JsonObject seed) {
		this.http = http;
		this.seed = seed;
		this.api = new Api(seed);
		this.lastModified = ZonedDateTime.parse(seed.get("lastModified").getAsString(), DateTimeFormatter.RFC_1123_DATE_TIME);
		this.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "server-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
	}

	/** Starts a stand-in on 127.0.0.1:port; null (quietly) if the port is taken, i.e. one already runs. */
	public static ServerStandIn start(int port, File seedFile) {
		JsonObject seed;
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (BindException e) {
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ServerStandIn s = new ServerStandIn(http, seed);
		http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File seed = new File(args.length > 1 ? args[1] : "stubs/seed.json");
		if (start(port, seed) == null) {
			System.err.println("port " + port + " is in use (a stand-in already runs?)");
			System.exit(1);
		}
		System.out.println("server stand-in on http://127.0.0.1:" + port + " (seed " + seed + ")");
	}

	private void exchange(HttpExchange ex) throws IOException {
		Answer a;
		try {
			a = answer(ex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			a = Answer.error(500, "server_error", ex.getRequestURI().getPath());
		}
		for (Map.Entry<String, String> h : a.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		if (a.type != null) {
			ex.getResponseHeaders().set("Content-Type", a.type);
		}
		boolean noBody = a.body == null || a.status == 304 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(a.status, noBody ? -1 : a.body.length);
		if (!noBody) {
			ex.getResponseBody().write(a.body);
		}
		ex.close();
	}

	private Answer answer(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equals(method)) {
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		if (path.startsWith("/car-server-api/")) {
			return api.handle(method, path, path.substring("/car-server-api".length()), params, cookie(ex, Api.COOKIE));
		}
		if (path.equals("/show/preferentials") || path.equals("/show/focus")) {
			JsonObject show = seed.getAsJsonObject("show");
			JsonArray targets = new JsonArray();
			String type = params.containsKey("type") ? params.get("type") : "";
			for (JsonElement e : show.getAsJsonArray(path.endsWith("focus") ? "focus" : "preferentials")) {
				JsonObject o = e.getAsJsonObject();
				if (path.endsWith("focus") || o.get("type").getAsString().equals(type)) {
					targets.add(o);
				}
			}
			JsonObject body = new JsonObject();
			body.add("targets", targets);
			return Answer.json(200, body);
		}
		if (path.equals("/apk/update/com.ralnenix.car")) {
			return Answer.json(200, seed.get("update"));
		}
		if (path.startsWith("/show/") && !path.startsWith("/show/preimages/") && !path.startsWith("/show/stickimages/")) {
			return Answer.error(404, "target_not_found", path);
		}
		// images, content pages and apks: Last-Modified, and 304 when If-Modified-Since is not older
		Answer a;
		if (path.startsWith("/apk/") && path.endsWith(".apk")) {
			a = new Answer(200, "application/vnd.android.package-archive", apk(path));
		} else if (path.endsWith(".html")) {
			String page = api.page(path);
			if (page == null) {
				return Answer.error(404, "target_not_found", path);
			}
			a = new Answer(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
		} else {
			a = new Answer(200, "image/png", png(path));
		}
		a.headers.put("Last-Modified", HTTP_DATE.format(lastModified));
		String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
		try {
			if (since != null && !ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).isBefore(lastModified)) {
				Answer notModified = new Answer(304, null, null);
				notModified.headers.putAll(a.headers);
				return notModified;
			}
		} catch (RuntimeException e) {
			// an unreadable date counts as absent
		}
		return a;
	}

	/** A 160x120 PNG of one colour derived from the path, with a darker frame. */
	static byte[] png(String path) throws IOException {
		int h = path.hashCode();
		int r = 64 + (h & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + ((h >> 16) & 0x7f);
		int fill = (r << 16) | (g << 8) | b, frame = ((r / 2) << 16) | ((g / 2) << 8) | (b / 2);
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 160; x++) {
				img.setRGB(x, y, x < 4 || y < 4 || x >= 156 || y >= 116 ? frame : fill);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Some bytes for an apk: a zip naming the file and the seed's update version. */
	private byte[] apk(String path) throws IOException {
		// The archive holds only this text entry, with no AndroidManifest.xml, classes or
		// signature, so Android's package installer cannot install what this answer delivers as an
		// apk, unlike a real package.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		ZipEntry entry = new ZipEntry("stand-in.txt");
		entry.setTime(lastModified.toInstant().toEpochMilli());
		zip.putNextEntry(entry);
		zip.write(("stand-in apk " + path + " version " + seed.getAsJsonObject("update").get("ver").getAsString() + "\n")
				.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			if (!k.isEmpty()) {
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}
}
