/*
 * Stand-in for the app's backend, for the tests and the start: an HTTP server on loopback that
 * answers the WCF-style services the app calls (EIP.Interface.UAC, .SysConfig, .KGC, .FileManage)
 * and the KGC.WebApp.Manage pages, at one base address, with the reply shapes the app parses.
 * Accounts, sessions, SMS codes, points, comments, feedback, message reads, logs, program uses and
 * activations are kept in memory. Reference data (Bluetooth names, chair models and their program
 * tables, tips, version, ads, files, pages) comes from backend.json beside this file; placeholder
 * art is drawn as solid PNGs. Run it alone as the README says ("Stand-ins").
 */
package com.th.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
	static final String DATA = "stubs/host/com/th/host/backend.json";
	static final String ICON_SEPARATOR = "(B♀e♀t♂w)";
	static final String EXPIRED = "登录已失效，请重新登录";

	/** An account: the UserInfo fields in info, the password as the user typed it. */
	public static class Account {
		public String uid, phone, pw, notice = "Y";
		public int points;
		public final JsonObject info = new JsonObject();
		public final Set<String> activated = new HashSet<String>();
	}

	/** Accounts by phone; tasks (SaveTaskPoint), comments, feedback rows and uploaded logs as received. */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final List<JsonObject> tasks = new ArrayList<JsonObject>(), comments = new ArrayList<JsonObject>(),
			feedback = new ArrayList<JsonObject>(), errorLogs = new ArrayList<JsonObject>(), hdLogs = new ArrayList<JsonObject>();
	public final Map<String, Integer> uses = new HashMap<String, Integer>(), activations = new HashMap<String, Integer>();
	final Map<String, String> sessions = new HashMap<String, String>(), codes = new HashMap<String, String>();
	final Set<String> verified = new HashSet<String>(), readMessages = new HashSet<String>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final Random random = new Random();
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final JsonObject data;
	final HttpServer http;
	int nextId = 1;

	BackendServer(int port) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(DATA), UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		for (JsonElement a : data.getAsJsonArray("accounts")) {
			register(s(a, "phone"), s(a, "password")).info.addProperty("UName", s(a, "name"));
		}
		for (JsonElement c : data.getAsJsonArray("comments")) {
			comments.add(comment(c.getAsJsonObject().deepCopy()));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
	}

	/** Starts a server on the given port of loopback (0: any free port). */
	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(port);
		server.http.start();
		return server;
	}

	/** The base address, for both th.server and th.web. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code issued for a phone and not yet checked (it is also printed). */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** The reference data, read from backend.json; a test may change it (e.g. "version", "release"). */
	public JsonObject data() {
		return data;
	}

	/** A customer-service reply to a user's feedback. */
	public synchronized String reply(String uid, String text) {
		JsonObject r = new JsonObject();
		r.addProperty("CSReplyID", String.valueOf(nextId++));
		r.addProperty("UID", uid);
		r.addProperty("Create_UID", "service");
		r.addProperty("CSReplyContent", text);
		r.addProperty("CSReplyTime", now());
		feedback.add(r);
		return s(r, "CSReplyID");
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("th.port", "0")));
		System.out.println("Backend stand-in at " + server.url() + " (set th.server and th.web to it)");
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
			byte[] out = null;
			if (path.startsWith("EIP.Interface.FileManage/")) {
				JsonObject files = data.getAsJsonObject("files");
				path = path.substring("EIP.Interface.FileManage/".length());
				boolean png = path.endsWith(".png");
				type = png ? "image/png" : "application/octet-stream";
				out = !files.has(path) ? null : png ? png(s(files, path), 160) : s(files, path).getBytes(UTF_8);
			} else if (path.startsWith("KGC.WebApp.Manage/")) {
				JsonArray page = data.getAsJsonObject("pages").getAsJsonArray(path.substring("KGC.WebApp.Manage/".length()));
				type = "text/html; charset=utf-8";
				out = page == null ? null : ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get(0).getAsString()
						+ "</title></head><body><h3>" + page.get(0).getAsString() + "</h3><p>" + page.get(1).getAsString()
						+ "</p></body></html>").getBytes(UTF_8);
			} else {
				Map<String, String> query = new HashMap<String, String>();
				String raw = ex.getRequestURI().getRawQuery();
				for (String kv : raw == null ? new String[0] : raw.split("&")) {
					String[] p = kv.split("=", 2);
					query.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
				}
				JsonElement body;
				try {
					body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8));
				} catch (JsonParseException e) {
					body = JsonNull.INSTANCE;
				}
				String reply = call(path.split("/"), query, body);
				out = reply == null ? null : reply.getBytes(UTF_8);
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
				ex.getResponseBody().write(out);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Answers ".../Name.svc/Operation[/args]"; null for an unknown path. */
	String call(String[] path, Map<String, String> q, JsonElement in) {
		int i = 0;
		while (i < path.length && !path[i].endsWith(".svc")) {
			i++;
		}
		if (i + 1 >= path.length) {
			return null;
		}
		String[] a = Arrays.copyOfRange(path, i + 2, path.length + 2); // path arguments, null when missing
		JsonObject o = in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
		String sku = q.containsKey("sn") ? q.get("sn") : s(o, "sn");
		Account acc;
		JsonArray list = new JsonArray();
		switch (path[i + 1]) {
		// accounts
		case "ValidateUserLogin":
			acc = accounts.get(a[0]);
			if (acc == null || !acc.pw.equals(decode(a[1]))) {
				return "";
			}
			String sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, acc.phone);
			return gson.toJson(sid);
		case "GetUserOnlineInfo":
			acc = session(a[0]);
			if (acc == null) {
				return "";
			}
			JsonObject user = new JsonObject();
			user.addProperty("UID", acc.uid);
			user.addProperty("ULogin", acc.phone);
			user.addProperty("UCellphone", acc.phone);
			if (acc.info.has("UName")) {
				user.add("UName", acc.info.get("UName"));
			}
			user.addProperty("SessionID", a[0]);
			user.addProperty("LoginTime", now());
			user.addProperty("LoginWay", "android");
			user.addProperty("OnlineStatus", "1");
			return user.toString();
		case "RegisterUser":
			String phone = s(o, "account"), pw = decode(s(o, "pw"));
			if (!phone.matches("\\d{11}") || pw.isEmpty()) {
				return result("2", "", "手机号或密码格式不正确");
			}
			return accounts.containsKey(phone) ? result("-1", "", "该手机号已注册") : result("1", register(phone, pw).uid, "");
		case "GetIdentityByPhone":
			phone = q.containsKey("phone") ? q.get("phone") : "";
			if (!accounts.containsKey(phone)) {
				return result("0", "", "该手机号未注册");
			}
			codes.put(phone, String.format("%06d", random.nextInt(1000000)));
			// Nothing is sent to the phone here. The code is only printed and kept in codes, where
			// GetIdentityByIndentity checks it and codeFor lets a test read it, so a phone never
			// receives a message from this server.
			System.out.println("[backend] SMS code for " + phone + ": " + codes.get(phone));
			return result("1", "", "");
		case "GetIdentityByIndentity":
			phone = s(o, "phone");
			if (!codes.containsKey(phone) || !codes.get(phone).equals(s(o, "indentity"))) {
				return result("0", "", "验证码错误");
			}
			codes.remove(phone);
			verified.add(phone);
			return result("1", "", "");
		case "ChangePW":
			acc = accounts.get(s(o, "account"));
			pw = decode(s(o, "pw"));
			if (acc == null || pw.isEmpty() || !verified.remove(acc.phone)) {
				return result("0", "", "请先验证手机号");
			}
			acc.pw = pw;
			return result("1", acc.uid, "");
		case "GetUserInfo":
			acc = user(q.get("uid"), s(o, "sessionID"));
			if (acc == null) {
				return "{}";
			}
			JsonObject info = acc.info.deepCopy();
			info.addProperty("Point", acc.points + ".000000");
			return info.toString();
		case "UpdateUserInfo":
			JsonObject u = obj(o, "user");
			acc = user(s(u, "UID"), s(o, "sessionID"));
			if (acc == null) {
				return result("0", "", EXPIRED);
			}
			for (String k : new String[] { "UName", "Height", "Weight", "DOB" }) {
				if (u.has(k) && !u.get(k).isJsonNull()) {
					acc.info.add(k, u.get(k));
				}
			}
			if (!s(u, "Sex_DictID").isEmpty()) {
				acc.info.addProperty("Sex_Name", s(u, "Sex_DictID").equals("20") ? "男" : "女");
			}
			return result("1", acc.uid, "信息更新成功！");
		case "GetNewVersion":
			JsonObject version = data.getAsJsonObject("version");
			return s(version, "ProjectName").equals(s(o, "projectName")) ? version.toString() : "{\"Version\":\"\"}";
		// points, push switch, logs
		case "SaveTaskPoint":
			acc = user(s(o, "userid"), s(o, "sessionID"));
			return acc == null ? result("0", "", EXPIRED) : result("1", task(acc, s(o, "actioncode"), s(o, "remark")), "");
		case "GetCoreByPointValue":
			return String.valueOf(point("core_by"));
		case "DoNotice":
			acc = user(s(o, "uid"), s(o, "sessionID"));
			if (acc == null) {
				return result("0", "", EXPIRED);
			}
			acc.notice = s(o, "ntype");
			return result("1", acc.uid, "");
		case "AddErrorLogs":
		case "AddHDLogs":
			for (JsonElement log : o.has("logs") && o.get("logs").isJsonArray() ? o.getAsJsonArray("logs") : new JsonArray()) {
				(path[i + 1].equals("AddHDLogs") ? hdLogs : errorLogs).add(log.getAsJsonObject());
			}
			return result("1", "", "");
		// Bluetooth names, chairs, programs
		case "GetBluetoothName":
			return data.get("bluetoothNames").toString();
		case "ValideBluetooth":
			Set<String> macs = new HashSet<String>();
			for (JsonElement mac : in.isJsonArray() ? in.getAsJsonArray() : new JsonArray()) {
				macs.add(mac.getAsString().toUpperCase());
			}
			JsonArray blocked = new JsonArray();
			for (JsonElement b : data.getAsJsonArray("bluetoothBlocked")) {
				if (macs.contains(s(b, "BluetoothMacAddr").toUpperCase())) {
					blocked.add(b);
				}
			}
			return blocked.toString();
		case "GetProductInfo":
			JsonObject chair = obj(data.getAsJsonObject("chairs"), sku);
			if (chair.size() > 0) {
				list.add(chair);
			}
			return list.toString();
		case "GetMacPrice":
			JsonObject prices = data.getAsJsonObject("prices");
			String mac = s(o, "Mac").trim().toUpperCase();
			return prices.has(mac) ? s(prices, mac) : "0.00";
		case "GetActiveProBySNs":
			for (JsonObject row : current(sku).values()) {
				list.add(wire(sku, row));
			}
			return list.toString();
		case "GetControllerVersionByType":
			List<JsonObject> changes = new ArrayList<JsonObject>();
			for (JsonObject row : history(sku)) {
				if (row.get("v").getAsInt() > number(s(o, "maxid"))) {
					changes.add(row);
				}
			}
			changes.sort((x, y) -> y.get("v").getAsInt() - x.get("v").getAsInt());
			for (JsonObject row : changes) {
				list.add(wire(sku, row));
			}
			return list.toString();
		case "GetControlActionExt":
			acc = user(s(o, "uid"), s(o, "sessionID"));
			for (JsonObject row : current(sku).values()) {
				String type = s(row, "CActionTypeCode_Dict"), id = sku + "-" + s(row, "CActionCode");
				if (type.equals("AutoProgram") || type.equals("Program")) {
					JsonObject c = new JsonObject();
					c.addProperty("CActionID", id);
					c.addProperty("CActionCode", s(row, "CActionCode"));
					c.addProperty("CActionName", s(row, "CActionName"));
					c.addProperty("NUse", uses.getOrDefault(id, 0));
					c.addProperty("NActivity", String.valueOf(activations.getOrDefault(id, 0)));
					c.addProperty("FCost", row.has("FCost") ? s(row, "FCost") : "0.00");
					c.addProperty("Type", !row.has("activate") || acc != null && acc.activated.contains(id) ? "y" : "n");
					list.add(c);
				}
			}
			return list.toString();
		case "AddControllerAuthorization":
			acc = user(s(o, "uid"), s(o, "sessionID"));
			String id = s(o, "cactionID"), how = s(o, "actioncode");
			JsonObject program = program(id);
			if (acc == null || program == null) {
				return result("0", "", acc == null ? EXPIRED : "没有该程序");
			}
			if (program.has("activate") && !acc.activated.contains(id)) {
				if (how.equals("core_by")) {
					if (program.has("FCost") && Double.parseDouble(s(program, "FCost")) > 0) {
						return result("0", "", "该程序需购买");
					}
					if (acc.points < -point("core_by")) {
						return result("-2", "", "积分不够");
					}
					task(acc, "core_by", id);
				} else if (!how.equals("share")) {
					return result("0", "", "未知的激活方式");
				}
				acc.activated.add(id);
				activations.merge(id, 1, Integer::sum);
			}
			return result("1", id, "");
		case "AddControlActionUse":
			if (user(s(o, "UserID"), s(o, "SessionID")) == null) {
				return result("0", "", EXPIRED);
			}
			uses.merge(s(o, "ActionID"), 1, Integer::sum);
			return result("1", s(o, "ActionID"), "");
		// comments
		case "GetksbCommentApp":
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject c : session(s(o, "SessionID")) == null ? new ArrayList<JsonObject>() : comments) {
				if (s(c, "CActionID").equals(s(o, "Programid"))) {
					found.add(0, c);
				}
			}
			return gson.toJson(page(found, number(s(o, "Pagenum")), 10));
		case "GetCommentValue":
			program = program(s(o, "Programid"));
			JsonObject texts = data.getAsJsonObject("descriptions");
			String code = s(program, "CActionCode");
			return gson.toJson(texts.has(code) ? s(texts, code) : "<p>" + s(program, "CActionName") + "</p>");
		case "SaveksbComment":
			JsonObject comment = obj(o, "comment");
			acc = session(s(o, "SessionID"));
			if (acc == null || s(comment, "Commentcontent").trim().isEmpty()) {
				return result("0", "", acc == null ? EXPIRED : "评论不能为空");
			}
			comment.addProperty("Userid", acc.uid);
			if (s(comment, "Username").isEmpty()) {
				comment.addProperty("Username", s(acc.info, "UName"));
			}
			comments.add(comment(comment));
			return result("1", s(comment, "Commentid"), "");
		// tips, ads, messages
		case "GetGoodsTipsBySNs":
			String parent = q.containsKey("parentID") ? q.get("parentID") : "", kind = q.containsKey("gtypeCode") ? q.get("gtypeCode") : "";
			for (JsonElement t : data.getAsJsonArray("tips")) {
				JsonObject tip = t.getAsJsonObject().deepCopy();
				if (s(tip, "ParentTipID").equals(parent) && (kind.isEmpty() || kind.equals(s(tip, "GTipTypeCode_Dict")))
						&& (number(q.get("size")) <= 0 || list.size() < number(q.get("size")))) {
					tip.addProperty("Icon", Base64.getEncoder().encodeToString(png(s(tip, "Icon"), 96)));
					list.add(tip);
				}
			}
			return list.toString();
		case "GetGoodsTipsAdvertisingAddress":
			JsonObject ads = data.getAsJsonObject("ads");
			return gson.toJson(ads.get(ads.has(s(o, "Ad_position")) ? s(o, "Ad_position") : "首页广告"));
		case "GetMessageByTipTime":
			acc = user(s(o, "uid"), s(o, "SessionID"));
			for (JsonElement m : acc == null ? new JsonArray() : data.getAsJsonArray("messages")) {
				JsonObject message = m.getAsJsonObject().deepCopy();
				if (time(s(message, "TipDateTime"), "yyyy/M/d H:mm") >= time(s(o, "tipDateTime"), "yyyy-MM-dd")) {
					message.addProperty("MesgToUID", acc.uid);
					message.addProperty("MPNum", readMessages.add(acc.uid + "/" + s(message, "MesgID")) ? "0" : "1");
					message.addProperty("MesgLink", url() + "KGC.WebApp.Manage/" + s(message, "MesgLink"));
					list.add(message);
				}
			}
			JsonObject messages = new JsonObject();
			messages.add("TData", list);
			return messages.toString();
		// feedback
		case "SaveReplyAndTitle":
			JsonObject entity = obj(o, "entity");
			acc = user(s(entity, "UID"), s(o, "sessionID"));
			if (acc == null || s(entity, "CSReplyContent").trim().isEmpty()) {
				return result("0", "", acc == null ? EXPIRED : "反馈不能为空");
			}
			entity.addProperty("CSReplyID", String.valueOf(nextId++));
			entity.addProperty("Create_UID", acc.uid);
			entity.addProperty("CSReplyTime", now());
			feedback.add(entity);
			reply(acc.uid, s(data, "feedbackReply"));
			return result("1", s(entity, "CSReplyID"), "");
		case "GetReplyEntity":
			String uid = q.containsKey("where") ? q.get("where").replace("reply.UID=", "") : "";
			acc = user(uid, in.isJsonPrimitive() ? in.getAsString() : "");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject r : feedback) {
				if (acc != null && s(r, "UID").equals(uid)) {
					rows.add(0, r);
				}
			}
			JsonObject replies = new JsonObject();
			replies.add("Rows", gson.toJsonTree(page(rows, number(q.get("page")), number(q.get("pagesize")))));
			return replies.toString();
		default:
			return null;
		}
	}

	/** Reverses UtilTools.EncryptionString: per byte, two hex digits, a digit n and n noise characters. */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < s.length(); i += 3 + s.charAt(i + 2) - '0') {
				out.write(Integer.parseInt(s.substring(i, i + 2), 16));
			}
		} catch (RuntimeException e) {
			return "";
		}
		return new String(out.toByteArray(), UTF_8);
	}

	Account register(String phone, String pw) {
		Account acc = new Account();
		acc.uid = String.valueOf(10001 + accounts.size());
		acc.phone = phone;
		acc.pw = pw;
		acc.info.addProperty("UID", acc.uid);
		acc.info.addProperty("ULogin", phone);
		acc.info.addProperty("UCellphone", phone);
		acc.info.addProperty("HeadContent", "");
		acc.info.addProperty("Src", "手机");
		acc.info.addProperty("Create_Date", now());
		accounts.put(phone, acc);
		task(acc, "register", "");
		return acc;
	}

	/** Records a task and adds its points ("points" in the data, 0 for other actions). */
	String task(Account acc, String action, String remark) {
		JsonObject t = new JsonObject();
		t.addProperty("ID", String.valueOf(nextId++));
		t.addProperty("UID", acc.uid);
		t.addProperty("actioncode", action);
		t.addProperty("remark", remark);
		t.addProperty("points", point(action));
		t.addProperty("time", now());
		tasks.add(t);
		acc.points += point(action);
		return s(t, "ID");
	}

	int point(String action) {
		JsonObject points = data.getAsJsonObject("points");
		return points.has(action) ? points.get(action).getAsInt() : 0;
	}

	Account session(String sid) {
		return sessions.containsKey(sid) ? accounts.get(sessions.get(sid)) : null;
	}

	/** The account of a session, if it is the one with this uid. */
	Account user(String uid, String sid) {
		Account acc = session(sid);
		return acc != null && acc.uid.equals(uid) ? acc : null;
	}

	JsonObject comment(JsonObject c) {
		c.addProperty("Commentid", String.valueOf(nextId++));
		c.addProperty("PKvalue", s(c, "CActionID"));
		c.addProperty("Create_UID", s(c, "Userid"));
		if (s(c, "Usericon").isEmpty()) {
			c.addProperty("Usericon", "Images/head.png");
		}
		if (s(c, "Updatetime").isEmpty()) {
			c.addProperty("Updatetime", now());
		}
		return c;
	}

	/** The published rows of a chair's program table, oldest version first. */
	List<JsonObject> history(String sku) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		JsonObject programs = data.getAsJsonObject("programs");
		for (JsonElement row : programs.has(sku) ? programs.getAsJsonArray(sku) : new JsonArray()) {
			if (row.getAsJsonObject().get("v").getAsInt() <= data.get("release").getAsInt()) {
				rows.add(row.getAsJsonObject());
			}
		}
		rows.sort((x, y) -> x.get("v").getAsInt() - y.get("v").getAsInt());
		return rows;
	}

	/** The table as its versions leave it, by CActionCode. */
	Map<String, JsonObject> current(String sku) {
		Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
		for (JsonObject row : history(sku)) {
			if (s(row, "DataStatus").equals("disuse")) {
				rows.remove(s(row, "CActionCode"));
			} else {
				rows.put(s(row, "CActionCode"), row);
			}
		}
		return rows;
	}

	/** A program row by its CActionID ("sku-code"), or null. */
	JsonObject program(String id) {
		int dash = id.indexOf('-');
		return dash < 0 ? null : current(id.substring(0, dash)).get(id.substring(dash + 1));
	}

	/** A row as MainBoardInstructioEntiy, the colour drawn as normal and pressed icons. */
	JsonObject wire(String sku, JsonObject row) {
		JsonObject w = row.deepCopy();
		String id = sku + "-" + s(row, "CActionCode");
		w.remove("v");
		w.remove("activate");
		w.addProperty("MCActionID", row.get("v").getAsString());
		w.addProperty("CActionID", id);
		w.addProperty("MainBoardSKUID", sku);
		w.addProperty("DataStatus", s(row, "DataStatus"));
		w.addProperty("FCost", row.has("FCost") ? s(row, "FCost") : "0.00");
		w.addProperty("NUse", uses.getOrDefault(id, 0));
		w.addProperty("NActivity", String.valueOf(activations.getOrDefault(id, 0)));
		if (row.has("Icon")) {
			String pressed = String.format("%06x", new Color(Integer.parseInt(s(row, "Icon"), 16)).darker().getRGB() & 0xFFFFFF);
			w.addProperty("Icon", Base64.getEncoder().encodeToString(png(s(row, "Icon"), 64)) + ICON_SEPARATOR
					+ Base64.getEncoder().encodeToString(png(pressed, 64)));
		}
		return w;
	}

	/** A square PNG of one colour (RRGGBB). */
	byte[] png(String rgb, int size) {
		return images.computeIfAbsent(rgb + "/" + size, k -> {
			BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(Integer.parseInt(rgb, 16)));
			g.fillRect(0, 0, size, size);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}

	static <T> List<T> page(List<T> rows, int page, int size) {
		size = size > 0 ? size : 10;
		int from = Math.min(rows.size(), (Math.max(page, 1) - 1) * size);
		return rows.subList(from, Math.min(rows.size(), from + size));
	}

	static String result(String status, String id, String error) {
		JsonObject r = new JsonObject();
		r.addProperty("Status", status);
		r.addProperty("ID", id);
		r.addProperty("Error", error);
		return r.toString();
	}

	static String s(JsonElement e, String key) {
		JsonElement v = e != null && e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
		return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
	}

	static JsonObject obj(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static long time(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(s).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
