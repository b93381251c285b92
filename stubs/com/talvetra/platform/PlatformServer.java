// Stand-in for the platform's sign-in, social and billing server (game-api.talvetra.com), which
// cannot be reached from here. A plain HTTP server on 127.0.0.1 (JDK's com.sun.net.httpserver) that
// holds the users, friends, groups, ranks, messages and products its caller gives it and answers
// the SDK's form posts under /game/2/ from that data as {"ec": code, "em": message, "data": {...}}.
// It plays the login page's part by issuing login codes, trades codes for tokens and tokens for the
// user, and revokes tokens. Coin payments answer unpaid (30213) unless the caller gave the user coins.
// Runs and tests point the SDK at it through HostConfig.hostMap.
package com.talvetra.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlatformServer {
	public static final String HOST = "game-api.talvetra.com";

	/** A user of the platform; fields may be changed by the caller. */
	public static class User {
		public final String uid;
		public String name;
		public String sex;
		public int age;
		public String city;
		public boolean vip = false;
		public int userType = 0;
		/** The photo's URL; null: this server's /photo/uid, which serves the caller's photo image. */
		public String photo;
		public double lat;
		public double lng;
		public double coins = 0;
		public long playTime = 0;

		User(String uid, String name, String sex, int age, String city, double lat, double lng) {
			this.uid = uid;
			this.name = name;
			this.sex = sex;
			this.age = age;
			this.city = city;
			this.lat = lat;
			this.lng = lng;
		}
	}

	private static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static class Trade {
		String uid;
		String productId;
		double fee;
		String sign;
		boolean paid;
	}

	private final HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Set<String>[]> friends = new HashMap<String, Set<String>[]>();
	private final Map<String, String> groupNames = new LinkedHashMap<String, String>();
	private final Map<String, Set<String>> groupMembers = new HashMap<String, Set<String>>();
	private final Map<Integer, Map<String, Integer>> scores = new HashMap<Integer, Map<String, Integer>>();
	private final Map<String, double[]> areas = new LinkedHashMap<String, double[]>();
	private final Map<String, List<String[]>> messages = new HashMap<String, List<String[]>>();
	private final Map<String, JSONObject> products = new HashMap<String, JSONObject>();
	private final Map<String, Trade> trades = new HashMap<String, Trade>();
	private final List<String> paths = new ArrayList<String>();
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	private final String secret = UUID.randomUUID().toString();
	private String notice = "";
	private byte[] photoImage = null;
	private int tradeCount = 0;

	public PlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game/2/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.createContext("/photo/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] image = photoImage;
				exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
				if (image != null) {
					exchange.getResponseBody().write(image);
				}
				exchange.close();
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** host:port, the value for HostConfig.hostMap. */
	public String getAddress() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized User addUser(String uid, String name, String sex, int age, String city, double lat, double lng) {
		User user = new User(uid, name, sex, age, city, lat, lng);
		users.put(uid, user);
		return user;
	}

	/** relation 0: both follow each other, 1: uid follows other, 2: other follows uid. */
	public synchronized void addFriend(String uid, String other, int relation) {
		relations(uid)[relation].add(other);
		relations(other)[relation == 0 ? 0 : 3 - relation].add(uid);
	}

	public synchronized void addGroup(String gid, String name, String... members) {
		groupNames.put(gid, name);
		groupMembers.put(gid, new LinkedHashSet<String>(Arrays.asList(members)));
	}

	public synchronized void setScore(int rankId, String uid, int score) {
		if (!scores.containsKey(rankId)) {
			scores.put(rankId, new HashMap<String, Integer>());
		}
		scores.get(rankId).put(uid, score);
	}

	/** An area whose name is its users' city; a location belongs to the nearest area. */
	public synchronized void addArea(String name, double lat, double lng) {
		areas.put(name, new double[] { lat, lng });
	}

	public synchronized void addMessage(String uid, String id, String content) {
		if (!messages.containsKey(uid)) {
			messages.put(uid, new ArrayList<String[]>());
		}
		messages.get(uid).add(new String[] { id, content });
	}

	/** fees: payment type (the SDK's Product.Type* values) to fee. */
	public synchronized void addProduct(String productId, String name, String desc, Map<Integer, Double> fees) {
		try {
			JSONObject feeJson = new JSONObject();
			for (Map.Entry<Integer, Double> fee : fees.entrySet()) {
				feeJson.put(String.valueOf(fee.getKey()), fee.getValue());
			}
			products.put(productId, new JSONObject().put("name", name).put("desc", desc).put("fees", feeJson));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public synchronized void giveCoins(String uid, double coins) {
		users.get(uid).coins += coins;
	}

	/** The image every /photo/ URL serves. */
	public synchronized void setPhotoImage(byte[] image) {
		this.photoImage = image;
	}

	public synchronized void setNotice(String notice) {
		this.notice = notice;
	}

	/** The login page's part: a one-time code for the user, for the redirect. */
	public synchronized String issueCode(String uid) {
		String code = UUID.randomUUID().toString().replace("-", "");
		codes.put(code, uid);
		return code;
	}

	/** A token for the user, as the platform app hands one to the game. */
	public synchronized String issueToken(String uid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, uid);
		return token;
	}

	public synchronized boolean isTokenValid(String token) {
		return tokens.containsKey(token);
	}

	public synchronized User getUser(String uid) {
		return users.get(uid);
	}

	/** The parameters of each request to path (such as "auth/verify"), oldest first. */
	public synchronized List<Map<String, String>> requests(String path) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (int i = 0; i < paths.size(); i++) {
			if (paths.get(i).equals(path)) {
				result.add(requests.get(i));
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private Set<String>[] relations(String uid) {
		if (!friends.containsKey(uid)) {
			friends.put(uid, new Set[] { new LinkedHashSet<String>(), new LinkedHashSet<String>(), new LinkedHashSet<String>() });
		}
		return friends.get(uid);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/game/2/".length());
		Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
		JSONObject response = new JSONObject();
		try {
			JSONObject data;
			synchronized (this) {
				paths.add(path);
				requests.add(params);
				data = handle(path, params);
			}
			response.put("ec", 0).put("em", "").put("data", data);
		} catch (ApiError e) {
			put(response, "ec", e.code);
			put(response, "em", e.getMessage());
		} catch (JSONException e) {
			put(response, "ec", 500);
			put(response, "em", e.getMessage());
		}
		byte[] body = response.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject handle(String path, Map<String, String> p) throws ApiError, JSONException {
		JSONObject data = new JSONObject();
		if (path.equals("auth/access_token")) {
			String uid = codes.remove(p.get("code"));
			if (uid == null) {
				throw new ApiError(30101, "授权码无效");
			}
			return data.put("token", issueToken(uid));
		}
		if (path.equals("auth/unauth")) {
			tokens.remove(p.get("token"));
			return data;
		}
		User me = me(p);
		if (path.equals("auth/verify")) {
			data = userJson(me, null);
			data.put("notice_content", notice);
			return data.put("vtoken", UUID.randomUUID().toString().replace("-", ""));
		} else if (path.equals("stat/playtime")) {
			me.playTime += Long.parseLong(p.get("play_time"));
		} else if (path.equals("user/profile")) {
			data.put("user", userJson(me, null));
		} else if (path.equals("user/info")) {
			data.put("user", userJson(user(p.get("remoteid")), null));
		} else if (path.equals("user/list")) {
			JSONArray list = new JSONArray();
			for (String uid : p.get("remoteids").split(",")) {
				list.put(userJson(user(uid), null));
			}
			data.put("list", list);
		} else if (path.equals("user/nearby")) {
			data.put("list", nearby(me, p));
		} else if (path.equals("friend/list")) {
			data.put("list", usersJson(relations(me.uid)[Integer.parseInt(p.get("relation"))], null));
		} else if (path.equals("group/list")) {
			JSONArray list = new JSONArray();
			for (String gid : groupNames.keySet()) {
				if (groupMembers.get(gid).contains(me.uid)) {
					list.put(new JSONObject().put("gid", gid).put("name", groupNames.get(gid)));
				}
			}
			data.put("list", list);
		} else if (path.equals("rank/world") || path.equals("rank/area")) {
			rank(me, p, path.equals("rank/area"), data);
		} else if (path.equals("friend/apply")) {
			user(p.get("remoteid"));
		} else if (path.equals("share/to")) {
			if ("group".equals(p.get("to_type")) ? !groupNames.containsKey(p.get("to_id")) : !users.containsKey(p.get("to_id"))) {
				throw new ApiError(40404, "分享对象不存在");
			}
		} else if (path.equals("message/fetch")) {
			JSONArray list = new JSONArray();
			List<String[]> mine = messages.remove(me.uid);
			for (int i = 0; mine != null && i < mine.size(); i++) {
				list.put(new JSONObject().put("id", mine.get(i)[0]).put("content", mine.get(i)[1]));
			}
			data.put("list", list);
		} else if (path.startsWith("trade/")) {
			trade(me, path.substring("trade/".length()), p, data);
		} else if (!path.equals("auth/check") && !path.equals("log") && !path.equals("dc/fake_verify")
				&& !path.equals("share/friends")) {
			throw new ApiError(40400, "接口不存在");
		}
		return data;
	}

	private User me(Map<String, String> p) throws ApiError {
		String uid = tokens.get(p.get("token"));
		if (uid == null) {
			throw new ApiError(30001, "登录已失效，请重新登录");
		}
		return users.get(uid);
	}

	private User user(String uid) throws ApiError {
		User user = users.get(uid);
		if (user == null) {
			throw new ApiError(40404, "用户不存在");
		}
		return user;
	}

	private JSONArray nearby(User me, Map<String, String> p) throws JSONException {
		final double lat = Double.parseDouble(p.get("lat"));
		final double lng = Double.parseDouble(p.get("lng"));
		String sex = p.get("sex");
		List<User> found = new ArrayList<User>();
		for (User user : users.values()) {
			if (user != me && (sex.isEmpty() || sex.equals(user.sex))) {
				found.add(user);
			}
		}
		Collections.sort(found, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
			}
		});
		int index = Integer.parseInt(p.get("index"));
		int count = Integer.parseInt(p.get("count"));
		JSONArray list = new JSONArray();
		for (int i = index; i < found.size() && i < index + count; i++) {
			list.put(userJson(found.get(i), String.valueOf(Math.round(distance(found.get(i), lat, lng)))));
		}
		return list;
	}

	private void rank(User me, Map<String, String> p, boolean byArea, JSONObject data) throws ApiError, JSONException {
		Map<String, Integer> board = scores.containsKey(Integer.parseInt(p.get("rank_id")))
				? scores.get(Integer.parseInt(p.get("rank_id"))) : new HashMap<String, Integer>();
		String area = null;
		if (byArea) {
			double lat = Double.parseDouble(p.get("lat"));
			double lng = Double.parseDouble(p.get("lng"));
			for (Map.Entry<String, double[]> entry : areas.entrySet()) {
				if (area == null || metres(entry.getValue()[0], entry.getValue()[1], lat, lng)
						< metres(areas.get(area)[0], areas.get(area)[1], lat, lng)) {
					area = entry.getKey();
				}
			}
			if (area == null) {
				throw new ApiError(40301, "所在位置没有地区榜");
			}
			data.put("area_name", area);
		}
		final Map<String, Integer> ranked = new HashMap<String, Integer>();
		for (Map.Entry<String, Integer> entry : board.entrySet()) {
			if (area == null || area.equals(users.get(entry.getKey()).city)) {
				ranked.put(entry.getKey(), entry.getValue());
			}
		}
		List<String> order = new ArrayList<String>(ranked.keySet());
		Collections.sort(order, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return ranked.get(b) - ranked.get(a);
			}
		});
		List<String> top = order.subList(0, Math.min(order.size(), Integer.parseInt(p.get("count"))));
		data.put("list", usersJson(top, null));
		data.put("my_rank", order.indexOf(me.uid) + 1);
	}

	private void trade(User me, String action, Map<String, String> p, JSONObject data) throws ApiError, JSONException {
		if (action.equals("info")) {
			JSONObject product = products.get(p.get("product_id"));
			if (product == null) {
				throw new ApiError(30200, "商品不存在");
			}
			for (String key : new String[] { "name", "desc", "fees" }) {
				data.put(key, product.get(key));
			}
		} else if (action.equals("sign") || action.equals("coin_sign")) {
			JSONObject product = products.get(p.get("product_id"));
			String type = p.get("pay_type");
			if (product == null || !product.getJSONObject("fees").has(type)) {
				throw new ApiError(30200, "商品不支持这种支付方式");
			}
			Trade trade = new Trade();
			trade.uid = me.uid;
			trade.productId = p.get("product_id");
			trade.fee = product.getJSONObject("fees").getDouble(type);
			String number = "T" + (++tradeCount);
			trade.sign = sha1(number + "|" + trade.productId + "|" + trade.fee + "|" + secret);
			trades.put(number, trade);
			data.put("trade_number", number).put("sign", trade.sign);
			data.put("pay_info", "out_trade_no=" + number + "&total_fee=" + trade.fee + "&sign=" + trade.sign);
			data.put("transaction_data", number + trade.sign.substring(0, 8));
		} else if (action.equals("coin_pay")) {
			Trade trade = trades.get(p.get("trade_number"));
			if (trade == null || !trade.sign.equals(p.get("sign")) || !trade.uid.equals(me.uid)) {
				throw new ApiError(30211, "订单签名错误");
			}
			if (trade.paid) {
				throw new ApiError(30210, "订单已支付");
			}
			if (me.coins < trade.fee) {
				throw new ApiError(30213, "余额不足");
			}
			me.coins -= trade.fee;
			trade.paid = true;
			data.put("balance", me.coins);
		} else {
			throw new ApiError(40400, "接口不存在");
		}
	}

	private JSONObject userJson(User user, String distance) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", user.uid).put("name", user.name).put("sex", user.sex).put("age", user.age);
		json.put("city", user.city).put("vip", user.vip ? 1 : 0).put("user_type", user.userType);
		json.put("photos", new JSONArray().put(user.photo != null ? user.photo : "http://" + getAddress() + "/photo/" + user.uid));
		if (distance != null) {
			json.put("distance", distance);
		}
		return json;
	}

	private JSONArray usersJson(Iterable<String> uids, String distance) throws JSONException {
		JSONArray list = new JSONArray();
		for (String uid : uids) {
			list.put(userJson(users.get(uid), distance));
		}
		return list;
	}

	private static double distance(User user, double lat, double lng) {
		return metres(user.lat, user.lng, lat, lng);
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
