/*
 * STAND-IN (part of ServerStandIn): the app's own back-end API under /car-server-api, and the
 * content pages of the image host. It stands for the real server, which cannot be had. Answers
 * are computed from the seed and the request; users, sessions, favourites, ratings and join
 * requests live in memory for the life of the process.
 */
package com.ralnenix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnenix.server.ServerStandIn.Answer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Both entry points, handle and page(String), are synchronized on the instance, so the in-memory
 * users, sessions, favourites, ratings and join requests are never changed by two requests at
 * once; the seed itself is only read.
 */
final class Api {

	/**
	 * Name of the cookie that login sets; its value is the key into sessions that handle receives
	 * as sessionId.
	 */
	static final String COOKIE = "CARSESSION";
	/**
	 * Accepts "/v1/business/12" and "/v1/business/:12"; group 1 is the id, and group 2 is non-null
	 * only for the "/preferentials" suffix.
	 */
	private static final Pattern BUSINESS = Pattern.compile("/v1/business/:?(\\d+)(/preferentials)?");
	private static final Pattern FAVORITE = Pattern.compile("/v1/favorite/:?(\\d+)");
	/**
	 * The order matters: business() counts index 0, 1 and 2 as good, middle and bad.
	 */
	private static final String[] APPRAISES = { "好", "中", "差" };

	private final JsonObject seed;
	private final List<JsonObject> users = new ArrayList<JsonObject>();
	/**
	 * Session id to the very user object held in users; an entry is added on each login and none
	 * is removed here.
	 */
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	/** user name -> ids of favourite businesses, in the order added */
	private final Map<String, Set<Integer>> favorites = new HashMap<String, Set<Integer>>();
	/** business id + "/" + cid -> appraise */
	private final Map<String, String> ratings = new LinkedHashMap<String, String>();
	/**
	 * A join's id is the list size plus one, so ids run 1, 2, 3 in order of successful requests.
	 */
	private final List<JsonObject> joins = new ArrayList<JsonObject>();

	Api(JsonObject seed) {
		this.seed = seed;
		// Users are deep copies, so registrations grow this list while the seed's array stays as
		// loaded.
		for (JsonElement u : seed.getAsJsonArray("users")) {
			users.add(u.getAsJsonObject().deepCopy());
		}
	}

	/** path is the part after /car-server-api; request is the whole path, for error bodies. */
	synchronized Answer handle(String method, String request, String path, Map<String, String> q, String sessionId) {
		// An absent or unknown session gives a null user, which the routes that need a login
		// answer with 401.
		JsonObject user = sessionId == null ? null : sessions.get(sessionId);
		boolean get = method.equals("GET"), post = method.equals("POST");
		Matcher m;
		// Routes are tried in this order and the first match wins; any path or method that matches
		// none falls through to the 404 at the end.
		if (path.equals("/v1/user") && post) {
			return login(q, request);
		} else if (path.equals("/v1/user") && get) {
			return user == null ? Answer.error(401, "not_logged_in", request) : Answer.json(200, userJson(user));
		} else if (path.equals("/v1/users") && post) {
			return register(q, request);
		} else if (path.equals("/v1/brands") && get) {
			return page(q, list("brands"));
		} else if ((path.equals("/v1/businesses") || path.equals("/v1/search")) && get) {
			return page(q, businesses(q));
		} else if (path.equals("/v1/favorites") && (get || post)) {
			if (user == null) {
				return Answer.error(401, "not_logged_in", request);
			}
			// The ordered set is made on first use, so a GET by a user with no favourites gives an
			// empty page, not an error.
			Set<Integer> mine = favorites.computeIfAbsent(user.get("name").getAsString(), k -> new LinkedHashSet<Integer>());
			if (get) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				// Ids only enter the set after find has succeeded, so each lookup here finds its
				// business.
				for (int id : mine) {
					list.add(business(find("businesses", id)));
				}
				return page(q, list);
			}
			// A missing or non-numeric bid gives a null id and so a 404; adding an id that is
			// already there leaves the set as it was and still answers 200.
			JsonObject b = find("businesses", number(p(q, "bid")));
			if (b == null) {
				return Answer.error(404, "target_not_found", request);
			}
			mine.add(b.get("id").getAsInt());
			return Answer.json(200, business(b));
		} else if ((m = FAVORITE.matcher(path)).matches() && method.equals("DELETE")) {
			if (user == null) {
				return Answer.error(401, "not_logged_in", request);
			}
			Set<Integer> mine = favorites.get(user.get("name").getAsString());
			int id = Integer.parseInt(m.group(1));
			// The set is null when this user has never touched favourites, and remove is false
			// when the id is not in it; both give 404.
			if (mine == null || !mine.remove(id)) {
				return Answer.error(404, "target_not_found", request);
			}
			return Answer.json(200, business(find("businesses", id)));
		} else if ((m = BUSINESS.matcher(path)).matches() && (get || post)) {
			JsonObject b = find("businesses", Integer.parseInt(m.group(1)));
			if (b == null) {
				return Answer.error(404, "target_not_found", request);
			} else if (m.group(2) != null) {
				return get ? page(q, preferentials(q, b.get("id").getAsInt())) : Answer.error(405, "method_not_allowed", request);
			} else if (get) {
				return Answer.json(200, business(b));
			}
			return appraise(b, q, request);
		} else if (path.equals("/v1/preferentials") && get) {
			return page(q, preferentials(q, null));
		} else if (path.equals("/v1/friends") && get) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject f : list("friends")) {
				// An absent q is the empty string, which every title contains, so no q lists all
				// friends.
				if (f.get("title").getAsString().contains(p(q, "q"))) {
					list.add(f);
				}
			}
			return page(q, list);
		} else if (path.equals("/v1/friends/acts") && get) {
			return page(q, list("acts"));
		} else if (path.equals("/v1/indexads") && get) {
			return page(q, list("indexads"));
		} else if (path.equals("/v1/adgates") && get) {
			return page(q, list("adgates"));
		} else if (path.equals("/v1/apprecommends") && get) {
			return page(q, list("apprecommends"));
		} else if (path.equals("/v1/join") && post) {
			JsonObject join = new JsonObject();
			// The id is taken before validation but the join is only stored on success, so a
			// rejected request uses up no id.
			join.addProperty("id", joins.size() + 1);
			for (String k : new String[] { "name", "cat", "legal_name", "phone", "intro" }) {
				// Each of the five fields must be non-empty after trimming; the first empty one
				// ends the request with 400.
				if (p(q, k).isEmpty()) {
					return Answer.error(400, "invalid_parameter", request);
				}
				join.addProperty(k, p(q, k));
			}
			joins.add(join);
			return Answer.json(200, join);
		}
		return Answer.error(404, "target_not_found", request);
	}

	private Answer login(Map<String, String> q, String request) {
		for (JsonObject u : users) {
			// Name and password must both match exactly after trimming; wrong credentials answer
			// 404 target_not_found rather than 401.
			if (u.get("name").getAsString().equals(p(q, "name")) && u.get("pwd").getAsString().equals(p(q, "pwd"))) {
				// Every login gets a fresh random session, and earlier sessions of the same user
				// stay valid.
				String id = UUID.randomUUID().toString();
				sessions.put(id, u);
				Answer a = Answer.json(200, userJson(u));
				a.headers.put("Set-Cookie", COOKIE + "=" + id + "; Path=/");
				return a;
			}
		}
		return Answer.error(404, "target_not_found", request);
	}

	private Answer register(Map<String, String> q, String request) {
		String name = p(q, "name");
		// The brand must be the id of a seed brand: an empty or non-numeric value gives null, find
		// gives null, and the answer is 400.
		if (name.isEmpty() || p(q, "pwd").isEmpty() || find("brands", number(p(q, "brand"))) == null) {
			return Answer.error(400, "invalid_parameter", request);
		}
		for (JsonObject u : users) {
			if (u.get("name").getAsString().equals(name)) {
				return Answer.error(409, "user_exist", request);
			}
		}
		JsonObject u = new JsonObject();
		// The new id is the last user's id plus one, for example 3 gives 4; this requires at least
		// one user in the list.
		u.addProperty("id", users.get(users.size() - 1).get("id").getAsInt() + 1);
		u.addProperty("name", name);
		u.addProperty("pwd", p(q, "pwd"));
		u.addProperty("nick", p(q, "nick"));
		u.addProperty("plate", p(q, "plate"));
		// Stored as a number parsed from text, e.g. "2" becomes 2.0, which userJson reads back
		// with getAsInt as 2.
		u.addProperty("carBrand", number(p(q, "brand")));
		users.add(u);
		return Answer.json(201, userJson(u));
	}

	private Answer appraise(JsonObject b, Map<String, String> q, String request) {
		String appraise = p(q, "appraise"), cid = p(q, "cid");
		if (cid.isEmpty() || !Arrays.asList(APPRAISES).contains(appraise)) {
			return Answer.error(400, "invalid_parameter", request);
		}
		// One rating per cid per business: business 7 and cid "abc" give the key "7/abc", and a
		// second rating under that key answers 409.
		String key = b.get("id").getAsInt() + "/" + cid;
		if (ratings.containsKey(key)) {
			return Answer.error(409, "appraise_exists", request);
		}
		ratings.put(key, appraise);
		return Answer.json(200, business(b));
	}

	/** The user as the app reads it: no password, carBrand as {id, name}. */
	private JsonObject userJson(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("pwd");
		JsonObject brand = find("brands", u.get("carBrand").getAsInt());
		JsonObject carBrand = new JsonObject();
		carBrand.add("id", brand.get("id"));
		carBrand.add("name", brand.get("name"));
		o.add("carBrand", carBrand);
		return o;
	}

	/** A business with its ratings counted in: good/middle/bad, popularity = seed popularity + ratings. */
	private JsonObject business(JsonObject b) {
		// The copy keeps the seed object free of the computed counts.
		JsonObject o = b.deepCopy();
		int[] counts = new int[3];
		// The trailing slash keeps business 1 from counting ratings of business 12, since "12/x"
		// does not start with "1/".
		String prefix = b.get("id").getAsInt() + "/";
		for (Map.Entry<String, String> r : ratings.entrySet()) {
			if (r.getKey().startsWith(prefix)) {
				counts[Arrays.asList(APPRAISES).indexOf(r.getValue())]++;
			}
		}
		o.addProperty("good", counts[0]);
		o.addProperty("middle", counts[1]);
		o.addProperty("bad", counts[2]);
		// For example a seed popularity of 10 with two good and one bad rating gives 13.
		o.addProperty("popularity", b.get("popularity").getAsInt() + counts[0] + counts[1] + counts[2]);
		return o;
	}

	/** Filters c (category), b (brand id), q (in the name), p "lat,lng" with d (km); order o. */
	private List<JsonObject> businesses(Map<String, String> q) {
		String c = p(q, "c"), brand = p(q, "b"), text = p(q, "q"), order = p(q, "o");
		String[] at = p(q, "p").split(",");
		// Located only when p has exactly two numeric parts, such as "31.2,121.5"; without d there
		// is no radius cut, but distances are still added.
		boolean located = at.length == 2 && number(at[0]) != null && number(at[1]) != null;
		Double d = number(p(q, "d"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject b : list("businesses")) {
			// An empty c or b skips that filter and an empty q matches every name; a non-numeric b
			// makes carries false for every business, so the list is empty.
			if ((!c.isEmpty() && !b.get("category").getAsString().equals(c))
					|| (!brand.isEmpty() && !carries(b, number(brand)))
					|| !b.get("name").getAsString().contains(text)) {
				continue;
			}
			JsonObject o = business(b);
			if (located) {
				double km = km(number(at[0]), number(at[1]), b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble());
				if (d != null && km > d) {
					continue;
				}
				// Rounded to three decimals of a kilometre, e.g. 1.23456 becomes 1.235.
				o.addProperty("distance", Math.round(km * 1000) / 1000.0);
			}
			out.add(o);
		}
		Comparator<JsonObject> byId = Comparator.comparingInt(o -> o.get("id").getAsInt());
		Comparator<JsonObject> sort;
		// Popularity and recommend sort high to low by negating the value; popularity here already
		// includes the ratings added by business().
		if (order.equals("popularity")) {
			sort = Comparator.comparingInt((JsonObject o) -> -o.get("popularity").getAsInt());
		} else if (order.equals("recommend")) {
			sort = Comparator.comparingInt((JsonObject o) -> -o.get("recommend").getAsInt());
		} else if (order.equals("name")) {
			Collator collator = Collator.getInstance(Locale.CHINA);
			sort = (x, y) -> collator.compare(x.get("name").getAsString(), y.get("name").getAsString());
		} else if (located) {
			// Distance order is only the default when the request was located, because only then
			// does each entry carry a distance.
			sort = Comparator.comparingDouble((JsonObject o) -> o.get("distance").getAsDouble());
		} else {
			sort = byId;
		}
		// Ties under any order fall back to ascending id, so equal keys always come out in the
		// same order.
		out.sort(sort.thenComparing(byId));
		return out;
	}

	private static boolean carries(JsonObject business, Double brand) {
		for (JsonElement e : business.getAsJsonArray("brands")) {
			// Compared as doubles, so a brand given as "3" or "3.0" matches a seed entry of 3.
			if (brand != null && e.getAsDouble() == brand) {
				return true;
			}
		}
		return false;
	}

	/** Preferentials of one business (or all), filtered by c (the business's category) and q (in the title). */
	private List<JsonObject> preferentials(Map<String, String> q, Integer businessId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject pr : list("preferentials")) {
			int bid = pr.get("businessId").getAsInt();
			if ((businessId == null || bid == businessId)
					&& (p(q, "c").isEmpty() || find("businesses", bid).get("category").getAsString().equals(p(q, "c")))
					&& pr.get("title").getAsString().contains(p(q, "q"))) {
				out.add(pr);
			}
		}
		return out;
	}

	/** {start, count, total, targets}: targets from start (default 0), at most count (default all). */
	private static Answer page(Map<String, String> q, List<JsonObject> all) {
		Double s = number(p(q, "start")), c = number(p(q, "count"));
		// Fractional values are truncated and negatives clamped, so start 2.7 becomes 2 and count
		// -1 gives no items.
		int start = s == null ? 0 : Math.max(0, s.intValue());
		int from = Math.min(all.size(), start);
		// Example: start 5, count 10 over 12 items gives items 5 to 11, count 7, total 12; a start
		// past the end gives an empty page but echoes that start.
		int end = c == null ? all.size() : Math.min(all.size(), from + Math.max(0, c.intValue()));
		JsonArray targets = new JsonArray();
		for (JsonObject o : all.subList(from, end)) {
			targets.add(o);
		}
		JsonObject body = new JsonObject();
		body.addProperty("start", start);
		body.addProperty("count", targets.size());
		body.addProperty("total", all.size());
		body.add("targets", targets);
		return Answer.json(200, body);
	}

	/** The content page (*.html) of the seed item whose content/detail is this path, or null. */
	synchronized String page(String path) {
		// The lists are searched in this order and the first item whose content or detail equals
		// the path is rendered.
		for (String list : new String[] { "businesses", "preferentials", "acts", "friends", "apprecommends" }) {
			for (JsonObject o : list(list)) {
				if (path.equals(text(o, "content")) || path.equals(text(o, "detail"))) {
					// Businesses carry a name, the other lists a title.
					String title = o.has("name") ? text(o, "name") : text(o, "title");
					StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
							.append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
					if (o.has("category")) {
						// The category code is looked up in the seed's categories map to show its
						// label.
						line(html, "类别", seed.getAsJsonObject("categories").get(text(o, "category")).getAsString());
					}
					line(html, "", text(o, "summary"));
					line(html, "活动时间", text(o, "actTime"));
					line(html, "地址", text(o, "address"));
					line(html, "电话", text(o, "telephone"));
					line(html, "营业时间", text(o, "openHours"));
					if (o.has("businessId")) {
						JsonObject b = find("businesses", o.get("businessId").getAsInt());
						line(html, "商家", text(b, "name") + "（" + text(b, "address") + "）");
					}
					if (list.equals("businesses")) {
						// An empty parameter map means no c or q filter, so every preferential of
						// this business is listed.
						for (JsonObject pr : preferentials(new HashMap<String, String>(), o.get("id").getAsInt())) {
							line(html, "优惠", text(pr, "title"));
						}
					}
					return html.append("</body></html>").toString();
				}
			}
		}
		return null;
	}

	private static void line(StringBuilder html, String label, String value) {
		// Empty values, which text() gives for absent or null fields, add no paragraph; an empty
		// label prints the value alone.
		if (!value.isEmpty()) {
			html.append("<p>").append(label.isEmpty() ? "" : esc(label) + "：").append(esc(value)).append("</p>");
		}
	}

	private static String esc(String s) {
		// The ampersand is replaced first, so the entities made by the later replacements are not
		// escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private List<JsonObject> list(String name) {
		// A new list on each call, holding the seed's own objects; callers that must change an
		// item copy it first, as business() and userJson() do.
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(name)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private JsonObject find(String list, Number id) {
		for (JsonObject o : list(list)) {
			// Compared as doubles, so an id parsed from text as 3.0 finds the seed entry 3; a null
			// id finds nothing.
			if (id != null && o.get("id").getAsDouble() == id.doubleValue()) {
				return o;
			}
		}
		return null;
	}

	/** A parameter, "" when absent. */
	private static String p(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v.trim();
	}

	private static Double number(String s) {
		try {
			// Gives null for text that is not a number, including the empty string p() returns for
			// an absent parameter.
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine on a 6371 km sphere; one degree of latitude gives 2 × 6371 × asin(sin 0.5°),
		// about 111.19 km.
		return 2 * 6371.0 * Math.asin(Math.sqrt(a));
	}
}
