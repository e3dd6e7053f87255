// Stand-in for the ring-tone server (api.example/clt_server): answers the app's XML/JSON/binary methods on loopback from its own state and catalogue.txt.
package server;

import com.ixbenia.miguring.util.CipherUtils;
import com.ixbenia.miguring.util.DES;
import com.ixbenia.miguring.util.KeyDeriver;
import com.ixbenia.miguring.util.KeyGeneratorUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The ring-tone server stand-in. Start with {@code java server.ToneServer [port] [catalogue]} (port 8090,
 * catalogue stubs/server/catalogue.txt by default) and point the app at it with the JVM settings
 * {@code -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>}: every http://api.example/... (and the other
 * version's fixed address) then reaches this server, which takes the method name from the request path.
 */
public class ToneServer {
	static final String BASE = "http://api.example/clt_server/file/";
	static final int PAGE = 20;
	static final int LIBRARY_MAX = 50;

	static class Tone { String id, name, singer, tags; int price, listenNum; }
	static class Chart { String name, type, desc; List<String> ids; }
	static class Box { String id, name, singer; int price; List<String> ids; }
	/** group: the group of friends the tone plays for (addSpecialCallToGroup), or null. */
	static class Owned { Tone tone; String toneType, orderDay, startTime = "", endTime = "", group; boolean inPlayList; }
	static class Msg { String id, type, from, fromName, to, toneId, time; boolean read; }
	static class Upload { String id, songName, fileType, pictureId, chartName; byte[] data; int status = 0; final java.util.Set<String> voters = new java.util.HashSet<>(); }
	static class User {
		// level: MEMBER while the ring-back service is open, NONMEMBER without it (VIP needs a paid order)
		String phone, nick, password, level = "MEMBER", imgUrl = "";
		boolean openCrbt = true;
		/** The paid monthly services: closed, as the stand-in takes no payment; only a test's openPaid opens one. */
		boolean crbtMonthly, diyMonthly;
		int loopType = 0;
		String sceneToneId;
		long sceneEnd;
		final Map<String, Owned> tones = new LinkedHashMap<>();
		final Map<String, List<String[]>> groups = new LinkedHashMap<>();
		final List<Upload> uploads = new ArrayList<>();
	}

	final Map<String, Tone> tones = new LinkedHashMap<>();
	final List<Chart> charts = new ArrayList<>();
	/** Tone lists the other client version asks for by channel id (its hot-picks tab), apart from the chart list. */
	final List<Chart> channels = new ArrayList<>();
	/** DIY matches (catalogue lines "match"): users enter by uploading a tone with the match's chart name. */
	final List<Chart> matches = new ArrayList<>();
	final List<Box> boxes = new ArrayList<>();
	final List<String[]> tags = new ArrayList<>();
	final List<String> hotWords = new ArrayList<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, User> sessions = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final List<String[]> orderLog = new ArrayList<>();
	final List<Msg> messages = new ArrayList<>();
	final List<String> advices = new ArrayList<>();
	/** Likes: from phone, to phone, faceId, createTime. */
	final List<String[]> likes = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Random random = new Random();
	private HttpServer http;
	/** For tests: the HTTP status of the next answer (0 = normal) and a delay before every answer. */
	public volatile int failNext;
	public volatile long delayMillis;
	/** Hears each SMS the stand-in sends (phone, text): the launcher hands it to the phone; null: none hears it. */
	public volatile java.util.function.BiConsumer<String, String> sms;

	public ToneServer(String cataloguePath) throws IOException {
		for (String line : Files.readAllLines(Paths.get(cataloguePath), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\t");
			if ("tone".equals(f[0])) {
				Tone t = new Tone();
				t.id = f[1]; t.name = f[2]; t.singer = f[3]; t.price = Integer.parseInt(f[4]); t.tags = f[5]; t.listenNum = Integer.parseInt(f[6]);
				tones.put(t.id, t);
			} else if ("chart".equals(f[0])) {
				Chart c = new Chart();
				c.name = f[1]; c.type = f[2]; c.desc = f[3]; c.ids = Arrays.asList(f[4].split(","));
				charts.add(c);
			} else if ("match".equals(f[0])) {
				Chart c = new Chart();
				c.name = f[1]; c.type = "diyActivity"; c.desc = f[2]; c.ids = new ArrayList<>();
				matches.add(c);
			} else if ("channel".equals(f[0])) {
				Chart c = new Chart();
				c.name = f[1]; c.type = "charts"; c.desc = f[2]; c.ids = Arrays.asList(f[3].split(","));
				channels.add(c);
			} else if ("tag".equals(f[0])) {
				tags.add(new String[] {f[1], f[2], f[3]});
			} else if ("musicbox".equals(f[0])) {
				Box b = new Box();
				b.id = f[1]; b.name = f[2]; b.singer = f[3]; b.price = Integer.parseInt(f[4]); b.ids = Arrays.asList(f[5].split(","));
				boxes.add(b);
			} else if ("hotword".equals(f[0])) {
				hotWords.add(f[1]);
			}
		}
		files.put("cover.png", coverPng());
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		ToneServer server = new ToneServer(args.length > 1 ? args[1] : "stubs/server/catalogue.txt");
		server.start(port);
		System.out.println("ToneServer listening on 127.0.0.1:" + server.getPort());
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** For tests only: a paid service opened for a registered user (crbtMonthly, diyMonthly, or a member level such as VIP). */
	public synchronized void openPaid(String phone, String service) {
		User u = users.get(phone);
		if ("crbtMonthly".equals(service)) u.crbtMonthly = true;
		else if ("diyMonthly".equals(service)) u.diyMonthly = true;
		else u.level = service;
	}

	/** The verification code last sent to a phone (the SMS the stand-in only prints). */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int code = 200;
		try {
			// The proxy hands over absolute-form URIs; only the path counts.
			String path = ex.getRequestURI().getPath();
			// ToneDetailActivity downloads a tone from its URL with "/miguring.mp3" added: the same tone.
			path = path.replaceFirst("\\.wav/miguring\\.mp3$", ".wav");
			byte[] body = readAll(ex.getRequestBody());
			if (delayMillis > 0) Thread.sleep(delayMillis);
			String method = path.substring(path.lastIndexOf('/') + 1);
			if (failNext != 0) {
				code = failNext;
				failNext = 0;
				out = "服务器内部错误".getBytes(StandardCharsets.UTF_8);
			} else if (path.contains("/file/")) {
				out = files.containsKey(method) ? files.get(method) : tones.containsKey(method.replace(".wav", "")) ? silentWav() : null;
				if (out == null) { code = 404; out = new byte[0]; }
			} else if (path.contains("/b/binary/")) {
				String key = KeyGeneratorUtils.generateKeyByInitKeyAndSeed("YOUR_SIGN_KEY", ex.getRequestHeaders().getFirst("seed"));
				out = DES.encryptDES(upload(method, body), key, "utf-8").getBytes(StandardCharsets.UTF_8);
			} else if (path.contains("/s/json/")) {
				out = json(method, jsonParams(new String(body, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
			} else if (path.contains("/s/xml/")) {
				String text = new String(body, StandardCharsets.UTF_8).trim();
				String seed = ex.getRequestHeaders().getFirst("seed");
				if (seed != null && !text.startsWith("<")) {
					// The other client version (network/HttpTransport) enciphers both ways.
					String key = KeyDeriver.deriveKey("KEY_PLACEHOLDER", seed);
					out = CipherUtils.encrypt(xml(method, text.startsWith("{") ? null : CipherUtils.decrypt(text, key, "utf-8")), key, "utf-8").getBytes(StandardCharsets.UTF_8);
				} else {
					out = xml(method, text.startsWith("{") ? null : text).getBytes(StandardCharsets.UTF_8);
				}
			} else {
				code = 404;
				out = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		// HEAD is answered as GET without the body: its Content-Length is the length GET sends.
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head && out.length > 0) ex.getResponseHeaders().set("Content-Length", String.valueOf(out.length));
		ex.sendResponseHeaders(code, out.length == 0 || head ? -1 : out.length);
		if (out.length > 0 && !head) {
			OutputStream os = ex.getResponseBody();
			os.write(out);
		}
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	/** A 40x60 picture of one colour, the body of the cover image URL that getLoadingImgUrl names. */
	static byte[] coverPng() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 40 * 60; i++) {
			img.setRGB(i % 40, i / 40, 0x2e5e8c); // one solid colour, under the cover's white text
		}
		javax.imageio.ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}

	/** One second of 8 kHz mono silence, the body of every catalogue tone's listen/download URL. */
	static byte[] silentWav() {
		int n = 8000;
		byte[] b = new byte[44 + n];
		java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		bb.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		Arrays.fill(b, 44, b.length, (byte) 128);
		return b;
	}

	// ---------------------------------------------------------------- request helpers

	/** Request attributes: the root element's attributes; items: every item element (param lists). */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final List<Map<String, String>> items = new ArrayList<>();
		String get(String k) { String v = p.get(k); return v == null ? "" : v; }
	}

	static Req parseXml(String text) throws Exception {
		Req r = new Req();
		if (text == null || text.isEmpty()) return r;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		r.p.putAll(attrsOf(root));
		NodeList list = root.getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++) r.items.add(attrsOf((Element) list.item(i)));
		return r;
	}

	static Map<String, String> attrsOf(Element e) {
		Map<String, String> m = new HashMap<>();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
		return m;
	}

	static Req jsonParams(String text) {
		Req r = new Req();
		Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\]\\s]+))").matcher(text);
		while (m.find()) r.p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		return r;
	}

	static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Attributes from key/value pairs; null values are left out. */
	static String a(Object... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
		}
		return sb.toString();
	}

	static String resp(String status, String desc, String attrs, String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response" + a("status", status, "desc", desc) + attrs + ">" + body + "</response>";
	}

	static String ok(String status, String desc) {
		return resp(status, desc, "", "");
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String validDay() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
	}

	/** Every attribute the list and detail parsers read for one catalogue tone. */
	static String toneAttrs(Tone t) {
		String url = BASE + t.id + ".wav";
		return a("crbtId", t.id, "toneName", t.name, "singerName", t.singer, "toneType", "GENERALTONE", "alertToneId", t.id,
				"alertToneDownloadUrl", url, "listenUrl", url, "fullSongListenUrl", url, "needClientRequest", "false",
				"fileSize", silentWav().length, "listenNum", t.listenNum, "validDay", validDay(), "crbtPrice", t.price,
				"crbtVipPrice", t.price / 2, "price", t.price, "alertTonePrice", t.price, "alertToneOriginalPrice", t.price,
				"alertToneCopyrightId", t.id, "downloadUrl", url, "toneImgUrl", BASE + "img_" + t.id + ".png",
				"orderAccess", "true", "isVipFreeForDiy", "false", "buyType", "1");
	}

	static String toneItem(Tone t, String extra) {
		return "<item" + toneAttrs(t) + extra + "/>";
	}

	List<Tone> tonesOf(List<String> ids) {
		List<Tone> list = new ArrayList<>();
		for (String id : ids) if (tones.containsKey(id)) list.add(tones.get(id));
		return list;
	}

	/** A page of tones as resultList with page/pages; page is 1-based. */
	static String pageOf(List<Tone> list, int page, int size) {
		int pages = Math.max(1, (list.size() + size - 1) / size);
		StringBuilder sb = new StringBuilder("<resultList" + a("page", page, "pages", pages) + ">");
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) sb.append(toneItem(list.get(i), ""));
		return sb.append("</resultList>").toString();
	}

	static String dayStart(String t) {
		return t == null || t.isEmpty() ? "00:00:00" : t;
	}

	static String dayEnd(String t) {
		return t == null || t.isEmpty() ? "23:59:59" : t;
	}

	static int num(String s, int def) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
	}

	String userAttrs(User u, String validId) {
		return a("validId", validId, "phoneNumber", u.phone, "nickName", u.nick, "imgUrl", u.imgUrl, "sponsor", "中国移动", "province", "北京",
				"city", "北京", "openCRBT", u.openCrbt, "level", u.level, "loopType", u.loopType, "openVipEnable", "true",
				"countOfUpload", u.uploads.size(), "crbtNumber", u.tones.size(), "mp3MaxFileSize", 5242880, "wavMaxFileSize", 10485760,
				"uploadDIYMusicMaxNum", 20, "canUseDIYMusic", "true", "canUseCRBTMonthly", "true", "openCRBTMonthly", u.crbtMonthly,
				"crbtMonthlyFee", 500, "crbtMonthlyLevelDiscounts", "50;70;90;100", "openDIYMonthly", u.diyMonthly, "centerCrbtGateway", "true", "isMiguPassport", "false",
				"itemIdA", "600907", "idType", "msisdn", "itemMethod", "1", "loginType", "1", "bindingPhoneNumber", u.phone);
	}

	String login(User u) {
		String validId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(validId, u);
		return validId;
	}

	User userByName(String name) {
		for (User u : users.values()) if (u.phone.equals(name) || name.equals(u.nick)) return u;
		return null;
	}

	boolean checkCode(String phone, String code) {
		return code != null && !code.isEmpty() && code.equals(codes.get(phone));
	}

	/** My-ring list: in scene mode the scene tone leads, with the seconds left. */
	String myTones(User u, String status, String desc) {
		if (u.tones.isEmpty()) return ok("3000001", "您的铃音库为空");
		boolean scene = u.sceneToneId != null && u.sceneEnd > System.currentTimeMillis();
		StringBuilder sb = new StringBuilder("<resultList" + a("name", scene ? "sceneToneList" : "toneList",
				"countDownInSecond", scene ? (u.sceneEnd - System.currentTimeMillis()) / 1000 : null) + ">");
		for (Owned o : u.tones.values()) {
			sb.append(toneItem(o.tone, a("isInPlayList", scene ? o.tone.id.equals(u.sceneToneId) : o.inPlayList, "orderDay", o.orderDay,
					"startTime", o.startTime, "endTime", o.endTime, "specialType", "0")));
		}
		sb.append("</resultList>");
		return resp(status, desc, a("openCRBT", u.openCrbt, "level", u.level, "loopType", u.loopType, "crbtNumber", u.tones.size(),
				"countOfUpload", u.uploads.size(), "likedByUserCount", 0, "openDIYMonthly", u.diyMonthly,
				"onlyOneToneInPlayList", u.tones.size() == 1), sb.toString());
	}

	String messagesFor(User u, String resultName) {
		StringBuilder sb = new StringBuilder("<result" + a("name", resultName) + ">");
		for (Msg m : messages) {
			// messageReceiveNotify marked the read ones: they are not sent again
			if (!m.to.equals(u.phone) || m.read) continue;
			Tone t = tones.get(m.toneId);
			sb.append("<message" + a("type", m.type, "title", "好友赠送", "desc", m.fromName + "送给您一首彩铃《" + t.name + "》", "messageId", m.id) + ">")
					.append("<messageCreater" + a("phoneNumber", m.from, "name", m.fromName) + "/>")
					.append("<messageReceiver" + a("phoneNumber", m.to) + "/>")
					.append("<order" + a("crbtId", t.id, "toneName", t.name, "singerName", t.singer, "orderTime", m.time, "orderPhone", m.from,
							"listenUrl", BASE + t.id + ".wav", "fullSongListenUrl", BASE + t.id + ".wav", "toneType", "GENERALTONE",
							"imgUrl", BASE + "img_" + t.id + ".png") + "/>")
					.append("</message>");
		}
		return sb.append("</result>").toString();
	}

	/** Home/picture-wall items: charts first, then the hottest tones. */
	String homeItems(String tag) {
		StringBuilder sb = new StringBuilder();
		for (Chart c : charts) {
			sb.append("<" + tag + a("type", c.type, "chartName", c.name, "aliasName", c.name, "imgUrl", BASE + "chart_" + c.name + ".png",
					"chartDetailVersion", c.ids.size(), "chartContentType", c.type) + "/>");
		}
		List<Tone> hot = new ArrayList<>(tones.values());
		hot.sort((x, y) -> y.listenNum - x.listenNum);
		for (Tone t : hot.subList(0, Math.min(6, hot.size()))) sb.append("<" + tag + toneAttrs(t) + a("type", "tone") + "/>");
		return sb.toString();
	}

	// ---------------------------------------------------------------- XML methods

	synchronized String xml(String method, String text) throws Exception {
		Req r = parseXml(text);
		User u = sessions.get(r.get("validId"));
		switch (method) {
		// ---- account
		case "getValidateCode": {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(r.get("phoneNumber"), code);
			System.out.println("[ToneServer] 验证码 " + r.get("phoneNumber") + ": " + code);
			if (sms != null) sms.accept(r.get("phoneNumber"), "您的验证码是" + code + "，10分钟内有效。");
			return ok("1910000", "验证码已发送，请注意查收短信");
		}
		case "checkNotRepeatPhoneNum":
			return users.containsKey(r.get("phoneNumber")) ? ok("1940001", "该手机号码已注册") : ok("1940000", "该手机号码可以注册");
		case "registe":
		case "servicePassportUpgrade": {
			String phone = r.get("phoneNumber");
			if (users.containsKey(phone)) return ok("1900001", "该手机号码已注册");
			if (!checkCode(phone, r.get("verifyCode"))) return ok("1900002", "验证码错误");
			if (r.get("password").isEmpty()) return ok("1900003", "密码不能为空");
			User nu = new User();
			nu.phone = phone;
			nu.nick = r.p.containsKey("nickName") ? r.get("nickName") : r.get("userName");
			nu.password = r.get("password");
			users.put(phone, nu);
			codes.remove(phone);
			return resp("servicePassportUpgrade".equals(method) ? "9110129" : "1900000", "servicePassportUpgrade".equals(method) ? "升级成功" : "注册成功", userAttrs(nu, login(nu)), "");
		}
		case "login": {
			User lu = userByName(r.get("userNameOrPhoneNumber"));
			if (lu == null) return ok("1920002", "用户不存在");
			if ("短信登录".equals(r.get("loginType"))) {
				if (!checkCode(lu.phone, r.get("token"))) return ok("1920003", "验证码错误");
				codes.remove(lu.phone);
			} else if (!lu.password.equals(r.get("password"))) return ok("1920001", "用户名或密码错误");
			return resp("1920000", "登录成功", userAttrs(lu, login(lu)), "");
		}
		case "init":
			// Carrier (CMWAP) login needs the gateway's phone number header, which loopback never carries.
			return ok("1000002", "无法识别您的手机号码，请使用账号登录");
		case "resetPassword": {
			User ru = users.get(r.get("phoneNumber"));
			if (ru == null) return ok("1930002", "该手机号码未注册");
			if (!checkCode(ru.phone, r.get("verifyCode"))) return ok("1930001", "验证码错误");
			ru.password = r.get("password");
			codes.remove(ru.phone);
			return ok("1930000", "密码已重置");
		}
		// ---- catalogue (no login needed)
		case "showChartNameList": {
			// Only the other client version (network/ToneServerClient) asks for this list; it knows the kinds
			// tone (a tone chart) and windVane (the latest orders), and pages by startPosition.
			List<String> items = new ArrayList<>();
			for (Chart c : charts) items.add("<item" + a("chartName", c.name, "chartDesc", c.desc, "chartType", "tone", "imgUrl", BASE + "chart_" + c.name + ".png") + "/>");
			items.add("<item" + a("chartName", "风向标", "chartDesc", "看看大家刚刚订购了哪些彩铃", "chartType", "windVane", "imgUrl", BASE + "chart_windVane.png") + "/>");
			StringBuilder sb = new StringBuilder();
			int start = num(r.get("startPosition"), 0);
			for (int i = start; i < Math.min(items.size(), start + PAGE); i++) sb.append(items.get(i));
			return resp("2000000", "", "", sb.toString());
		}
		case "showChartDetail": {
			Chart c = null;
			for (Chart x : charts) {
				if (x.name.equals(r.get("chartName")) || ("10000000".equals(r.get("chartId")) && "networkToneCharts".equals(x.type))) c = x;
			}
			for (Chart x : channels) {
				if (x.name.equals(r.get("chartName"))) c = x;
			}
			for (Chart x : matches) {
				if (x.name.equals(r.get("chartName"))) return matchDetail(x, num(r.get("startPosition"), 0));
			}
			if (c == null) return ok("2000002", "榜单不存在");
			int start = num(r.get("startPosition"), 0);
			List<Tone> list = tonesOf(c.ids);
			if ("random".equals(r.get("sortOrRandom"))) Collections.shuffle(list, random);
			StringBuilder sb = new StringBuilder("<result" + a("chartName", c.name, "desc", c.desc, "imageUrl", BASE + "chart_" + c.name + ".png") + "/>");
			for (int i = start; i < Math.min(list.size(), start + PAGE); i++) {
				sb.append(toneItem(list.get(i), a("isInPlayList", u != null && u.tones.containsKey(list.get(i).id), "votes", 0, "tag", i < 3 ? "hot" : null)));
			}
			return resp("2000001", "", "", sb.toString());
		}
		case "showMusicBoxDetail": {
			for (Box b : boxes) {
				if (!b.id.equals(r.get("musicBoxId"))) continue;
				StringBuilder sb = new StringBuilder("<result" + a("crbtId", b.id, "toneName", b.name, "singerName", b.singer, "price", b.price,
						"crbtVipPrice", b.price / 2, "toneType", "RINGBOX", "validDay", validDay()) + "/>");
				for (Tone t : tonesOf(b.ids)) sb.append(toneItem(t, ""));
				return resp("3000007", "", "", sb.toString());
			}
			return ok("3200007", "音乐盒不存在");
		}
		case "showToneDetail": {
			Tone t = tones.get(r.p.containsKey("crbtId") ? r.get("crbtId") : r.get("alertToneId"));
			if (t == null) return ok("3200009", "铃音不存在");
			return resp("3000009", "", "", "<result" + toneAttrs(t) + "/>");
		}
		case "keywordSearch": {
			String kw = r.get("keyword").trim();
			List<Tone> hits = new ArrayList<>();
			for (Tone t : tones.values()) if (!kw.isEmpty() && (t.name.contains(kw) || t.singer.contains(kw) || t.tags.contains(kw))) hits.add(t);
			if (hits.isEmpty()) return ok("7000001", "没有找到与“" + kw + "”相关的铃音");
			return resp("7000000", "", "", pageOf(hits, Math.max(1, num(r.get("page"), 1)), Math.max(1, num(r.get("resultCountPerPage"), PAGE))));
		}
		case "getSearchKeywordListByPre": {
			String pre = r.get("keywordPre");
			StringBuilder sb = new StringBuilder();
			for (Tone t : tones.values()) {
				if (!pre.isEmpty() && t.name.startsWith(pre)) sb.append("<item" + a("keyword", t.name) + "/>");
				if (!pre.isEmpty() && t.singer.startsWith(pre) && !sb.toString().contains("\"" + t.singer + "\"")) sb.append("<item" + a("keyword", t.singer) + "/>");
			}
			return resp("7300000", "", "", sb.toString());
		}
		case "showHotWords":
			return resp("9000001", "", a("hotWordsVersion", hotWords.size(), "hotWords", String.join(",", hotWords)), "");
		case "getTagNameList": {
			StringBuilder sb = new StringBuilder();
			for (String[] t : tags) sb.append("<item" + a("tagId", t[0], "tagName", t[1], "tagType", t[2]) + "/>");
			return resp("8000111", "", a("tagsVersion", tags.size()), sb.toString());
		}
		case "searchSongByTagId": {
			String name = r.get("tagName");
			for (String[] t : tags) if (t[0].equals(r.get("tagId"))) name = t[1];
			List<Tone> hits = new ArrayList<>();
			for (Tone t : tones.values()) if (Arrays.asList(t.tags.split(",")).contains(name)) hits.add(t);
			return resp("8000001", "", "", pageOf(hits, Math.max(1, num(r.get("page"), 1)), Math.max(1, num(r.get("resultCountPerPage"), PAGE))));
		}
		case "windVane":
		case "getWindVane": {
			StringBuilder sb = new StringBuilder();
			int start = num(r.get("startPosition"), 0);
			for (int i = orderLog.size() - 1 - start; i >= 0 && i >= orderLog.size() - start - PAGE; i--) {
				String[] o = orderLog.get(i);
				String phone = o[0].length() > 7 ? o[0].substring(0, 3) + "****" + o[0].substring(7) : o[0];
				sb.append(toneItem(tones.get(o[1]), a("phoneNumber", phone, "updateTime", o[2], "buyTypeDesc", "订购了", "modelName", "")));
			}
			return resp("4000007", "", "", sb.toString());
		}
		case "queryPicWall":
			return resp("1700000", "", a("adsVersion", 1, "currentIssueId", "1"), "<result>" + homeItems("item") + "</result>"
					+ "<adItem" + a("type", "topicActivity", "activityType", "1", "activityId", "1", "imgUrl", BASE + "ad_1.png",
					"activityUrl", "http://api.example/activity/1") + "/>");
		case "queryADs": {
			StringBuilder sb = new StringBuilder();
			for (Chart c : charts) sb.append("<item" + a("type", "charts", "chartName", c.name, "imgUrl", BASE + "chart_" + c.name + ".png") + "/>");
			return resp("1800000", "", "", sb.toString());
		}
		case "getLoadingImgUrl": {
			// the cover's tone: the most listened one of the catalogue
			Tone top = Collections.max(tones.values(), (x, y) -> x.listenNum - y.listenNum);
			return resp("7400000", "", a("url", BASE + "cover.png", "coverVersion", 1, "type", "tone", "toneId", top.id) + toneAttrs(top),
					"<chartNameInHomePageList/>" + homeItems("homePageItem") + "<chartNameInTopList/>" + homeItems("topListItem"));
		}
		case "checkUpdate":
			return resp("1600001", "已是最新版本", a("updateType", "0", "canInitByWap", "false", "chartVersion", charts.size(), "hotWordsVersion", hotWords.size()), "");
		case "listenLog": {
			Tone t = tones.get(r.get("crbtId"));
			if (t != null) t.listenNum++;
			return ok("1000000", "");
		}
		case "downloadToneLog":
		case "userInstalledApks":
		case "synchronizeContacter":
			return ok("1000000", "");
		case "sendAdvice":
			advices.add(r.get("advice"));
			return ok("3200000", "感谢您的宝贵意见");
		case "showFriendTones": {
			User f = users.get(r.get("friendPhoneNumber"));
			if (f == null) return ok("3100011", "该好友尚未使用本应用");
			if (f.tones.isEmpty()) return ok("3000011", "该好友还没有彩铃");
			StringBuilder sb = new StringBuilder();
			for (Owned o : f.tones.values()) sb.append(toneItem(o.tone, a("orderDay", o.orderDay)));
			return resp("3000010", "", a("openCRBT", f.openCrbt, "sponsor", "", "level", f.level), sb.toString());
		}
		case "songCommentAndLikeSongDetail":
			return resp("7800000", "", a("commentSum", 0, "likeSongSum", 0, "isLikedBySelf", "false"), "");
		case "toneVote":
			for (User x : users.values()) {
				for (Upload up : x.uploads) {
					if (!up.id.equals(r.get("toneId"))) continue;
					// one vote per user and entry
					return up.voters.add(u == null ? "" : u.phone) ? ok("9110121", "投票成功") : ok("9110122", "您已经投过票了");
				}
			}
			return tones.containsKey(r.get("toneId")) ? ok("9110121", "投票成功") : ok("9110122", "铃音不存在");
		}
		// ---- everything below needs a logged-in user
		if (u == null) return ok("1100001", "登录已失效，请重新登录");
		switch (method) {
		case "queryUserInfo": {
			StringBuilder sb = new StringBuilder();
			String phones = r.p.containsKey("phoneNumbers") ? r.get("phoneNumbers") : u.phone;
			for (String ph : phones.split(",")) {
				User x = users.get(ph.trim());
				sb.append("<item" + (x == null ? a("phoneNumber", ph.trim(), "openCRBT", "false", "isPhone", "false")
						: userAttrs(x, null) + a("imageUrl", x.imgUrl, "isPhone", "true")) + "/>");
			}
			return resp("1200000", "", "", sb.toString());
		}
		case "updateUserInfo":
			if (r.p.containsKey("nickName")) u.nick = r.get("nickName");
			for (User x : users.values()) for (Upload up : x.uploads) if (up.id.equals(r.get("imgId"))) u.imgUrl = BASE + up.id;
			return resp("1320", "修改成功", userAttrs(u, null), "");
		case "showMyTones":
			return myTones(u, "3000000", "您的铃音库共有" + u.tones.size() + "首铃音");
		case "restoreToGeneralToneMode":
			u.sceneToneId = null;
			u.loopType = 0;
			return myTones(u, "3100100", "已恢复为普通模式");
		case "orderTone": {
			Tone t = tones.get(r.get("toneId"));
			if (t == null) {
				// A music box is accepted for payment; the paid order is the billing's part.
				for (Box b : boxes) {
					if (b.id.equals(r.get("toneId"))) return resp("3000014", "订购请求已受理", a("transId", "T" + System.currentTimeMillis(), "itemExt", b.id), "");
				}
				return ok("3200014", "铃音不存在");
			}
			int minutes = num(r.get("sceneToneInPlayListTimeInMinute"), 0);
			Owned o = u.tones.get(t.id);
			if (o != null) {
				// Already in the library: ordering again sets it (for a while, in scene mode).
				if (minutes > 0) {
					u.sceneToneId = t.id;
					u.sceneEnd = System.currentTimeMillis() + minutes * 60000L;
				}
				o.inPlayList = true;
				return ok("1300000", "设置成功");
			}
			if (u.tones.size() >= LIBRARY_MAX) return ok("3100034", "您的个人铃音库已满");
			o = new Owned();
			o.tone = t;
			o.toneType = r.get("toneType");
			o.orderDay = today();
			o.inPlayList = Boolean.parseBoolean(r.get("addToPlayList")) || u.tones.isEmpty();
			u.tones.put(t.id, o);
			orderLog.add(new String[] {u.phone, t.id, now()});
			if (minutes > 0) {
				// A scene order sets the new tone at once, for that while.
				u.sceneToneId = t.id;
				u.sceneEnd = System.currentTimeMillis() + minutes * 60000L;
				return ok("1300000", "设置成功");
			}
			return resp("3000014", "订购请求已受理", a("transId", "T" + System.currentTimeMillis(), "itemExt", t.id), "");
		}
		case "deleteTones": {
			int n = 0;
			for (Map<String, String> it : r.items) if (u.tones.remove(it.get("toneId")) != null) n++;
			if (u.sceneToneId != null && !u.tones.containsKey(u.sceneToneId)) u.sceneToneId = null;
			return n > 0 ? ok("3000004", "删除成功") : ok("3100004", "铃音不在您的铃音库中");
		}
		case "addTonesToPlayList":
		case "addSpecialCallToGroup": {
			StringBuilder sb = new StringBuilder();
			if ("addTonesToPlayList".equals(method)) {
				// The list sent is the whole playlist of that time range: tones left out of it leave the range.
				List<String> kept = new ArrayList<>();
				for (Map<String, String> it : r.items) kept.add(it.get("toneId"));
				for (Owned o : u.tones.values()) {
					if (o.inPlayList && !kept.contains(o.tone.id) && dayStart(o.startTime).equals(dayStart(r.get("startTime")))
							&& dayEnd(o.endTime).equals(dayEnd(r.get("endTime")))) o.inPlayList = false;
				}
			}
			for (Map<String, String> it : r.items) {
				Owned o = u.tones.get(it.get("toneId"));
				if (o != null && "addSpecialCallToGroup".equals(method)) {
					o.group = r.get("groupNumber");
				} else if (o != null) {
					o.inPlayList = true;
					o.startTime = r.get("startTime");
					o.endTime = r.get("endTime");
				}
				sb.append("<item" + a("toneId", it.get("toneId"), "isSucc", o != null) + "/>");
			}
			return resp("addSpecialCallToGroup".equals(method) ? "5900000" : "3000003", "设置成功", "", sb.toString());
		}
		case "moveOneToneFromPlayList": {
			Owned o = u.tones.get(r.get("toneId"));
			if (o == null) return ok("3200011", "铃音不在您的铃音库中");
			o.inPlayList = false;
			return ok("3200010", "已从播放列表移除");
		}
		case "modifyUserSettingLoopType":
			u.loopType = num(r.get("loopType"), 0);
			return ok("5320000", "设置成功");
		case "queryUserToneSettings": {
			// One result per time range, holding the tones that play in it (no time set = the whole day).
			Map<String, StringBuilder> ranges = new LinkedHashMap<>();
			for (Owned o : u.tones.values()) {
				if (o.inPlayList) ranges.computeIfAbsent(dayStart(o.startTime) + "-" + dayEnd(o.endTime), k -> new StringBuilder())
						.append("<item" + a("crbtId", o.tone.id, "toneName", o.tone.name, "singerName", o.tone.singer) + "/>");
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, StringBuilder> e : ranges.entrySet()) {
				sb.append("<result" + a("specialType", "0", "loopType", u.loopType, "startTime", e.getKey().substring(0, 8),
						"endTime", e.getKey().substring(9), "specialCall", "") + ">" + e.getValue() + "</result>");
			}
			// Then one result per group of friends that has tones of its own, the whole day.
			Map<String, StringBuilder> groups = new LinkedHashMap<>();
			for (Owned o : u.tones.values()) {
				if (o.group != null) groups.computeIfAbsent(o.group, k -> new StringBuilder())
						.append("<item" + a("crbtId", o.tone.id, "toneName", o.tone.name, "singerName", o.tone.singer) + "/>");
			}
			for (Map.Entry<String, StringBuilder> e : groups.entrySet()) {
				sb.append("<result" + a("specialType", "1", "loopType", u.loopType, "startTime", "00:00:00", "endTime", "23:59:59",
						"specialCall", e.getKey()) + ">" + e.getValue() + "</result>");
			}
			return resp("3100045", "", "", sb.toString());
		}
		case "getDownloadUrlForAlertTone": {
			Tone t = tones.get(r.get("alertToneId"));
			return t == null ? ok("3500001", "铃音不存在") : resp("3500000", "", a("downloadUrl", BASE + t.id + ".wav"), "");
		}
		case "subscribeCrbt":
			if (!checkCode(u.phone, r.get("verifyCode"))) return ok("3400001", "验证码错误");
			codes.remove(u.phone);
			u.openCrbt = true;
			u.level = "MEMBER";
			return ok("3400000", "彩铃功能已开通");
		case "unSubscribeCrbt":
			u.openCrbt = false;
			u.level = "NONMEMBER";
			return ok("3000005", "彩铃功能已取消");
		// Member levels and monthly services are paid: the stand-in takes no payment, so every order stays unpaid.
		case "clubUserSubscribe":
			return resp("5330001", "未支付", a("openCRBT", u.openCrbt), "");
		case "subscribeCRBTMonthly":
			return ok("8000117", "未支付");
		case "subscribeDIYMonthly":
			return ok("8000501", "未支付");
		case "unsubscribeDIYMonthly":
			u.diyMonthly = false;
			return ok("8000600", "已退订DIY包月");
		case "giveTone": {
			Tone t = tones.get(r.get("crbtId"));
			if (t == null) return ok("4000010", "铃音不存在");
			StringBuilder sb = new StringBuilder();
			for (String ph : (r.get("crbtReceiverPhones") + "," + r.get("alertToneReceiverPhones")).split(",")) {
				if (ph.trim().isEmpty()) continue;
				Msg m = new Msg();
				m.id = String.valueOf(messages.size() + 1);
				m.type = "orderCrbt";
				m.from = u.phone;
				m.fromName = r.p.containsKey("senderName") ? r.get("senderName") : u.nick;
				m.to = ph.trim();
				m.toneId = t.id;
				m.time = now();
				messages.add(m);
				sb.append("<item" + a("phoneNumber", m.to, "giveCrbtIsSucc", "true", "giveAlertToneIsSucc", "true", "crbtDesc", "赠送成功", "alertToneDesc", "赠送成功") + "/>");
			}
			return resp("4000009", "赠送成功", "", sb.toString());
		}
		case "invite":
			return resp("6000000", "邀请已发送", a("queryInviteRecordUrl", "http://api.example/invite/" + u.phone), "");
		case "messageSync":
			return resp("1000004", "", a("heartbeatIntervalTime", 300000), messagesFor(u, "otherMessage"));
		case "messageReceiveNotify":
			for (Map<String, String> it : r.items) for (Msg m : messages) if (m.id.equals(it.get("messageId"))) m.read = true;
			return ok("1000000", "");
		case "friendMessageSync": {
			int from = num(r.get("startMessageId"), 0);
			StringBuilder sb = new StringBuilder();
			for (Msg m : messages) {
				if (!m.to.equals(u.phone) || num(m.id, 0) <= from) continue;
				Tone t = tones.get(m.toneId);
				sb.append("<message" + a("type", "order", "desc", m.fromName + "送给您《" + t.name + "》", "messageId", m.id) + ">"
						+ "<messageCreater" + a("phoneNumber", m.from, "name", m.fromName) + "/><messageReceiver" + a("phoneNumber", m.to) + "/>"
						+ "<order" + a("crbtId", t.id, "orderPhone", m.from, "orderTime", m.time, "listenUrl", BASE + t.id + ".wav", "toneName", t.name,
						"toneType", "GENERALTONE") + "/></message>");
			}
			return resp("7200000", "", "", sb.toString());
		}
		case "likeUser":
			for (Map<String, String> it : r.items) likes.add(new String[] {u.phone, it.get("userPhone"), it.get("faceId"), it.get("createTime")});
			return ok("7200000", "");
		case "likeUserDetail": {
			// Newest first; startId (a like's id, its 1-based place in the log) pages on to older ones.
			int before = num(r.get("startId"), Integer.MAX_VALUE);
			int sum = 0;
			StringBuilder sb = new StringBuilder();
			for (int i = likes.size() - 1; i >= 0; i--) {
				String[] l = likes.get(i);
				if (!l[1].equals(u.phone)) continue;
				sum++;
				if (i + 1 >= before) continue;
				User from = users.get(l[0]);
				sb.append("<item" + a("createrName", from == null ? l[0] : from.nick, "actionContent", "赞了你", "faceId", l[2],
						"createTime", l[3], "likeUserId", i + 1) + "/>");
			}
			return resp("7900066", "", a("likeUserSum", sum), sb.toString());
		}
		// ---- groups (the other client version)
		case "queryGroup": {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, List<String[]>> g : u.groups.entrySet()) {
				sb.append("<item" + a("groupName", g.getKey(), "groupNumber", g.getKey(), "groupMemberCount", g.getValue().size()) + "/>");
			}
			return resp("5300000", "", "", sb.toString());
		}
		case "createGroup": {
			StringBuilder sb = new StringBuilder();
			int n = 0;
			for (Map<String, String> it : r.items) {
				boolean added = !u.groups.containsKey(it.get("groupName"));
				if (added) {
					u.groups.put(it.get("groupName"), new ArrayList<>());
					n++;
				}
				sb.append("<item" + a("groupName", it.get("groupName"), "groupNumber", it.get("groupName"), "createSucc", added,
						"failDesc", added ? "" : "分组已存在") + "/>");
			}
			return resp("5100000", n > 0 ? "已创建" + n + "个分组" : "分组已存在", "", sb.toString());
		}
		case "deleteGroup":
			return u.groups.remove(r.get("groupName")) != null || u.groups.remove(r.get("groupNumber")) != null
					? ok("5700000", "分组已删除") : ok("5700001", "分组不存在");
		case "modifyGroup": {
			List<String[]> members = u.groups.remove(r.get("groupNumber"));
			if (members == null) return ok("5500001", "分组不存在");
			u.groups.put(r.get("newGroupName"), members);
			return ok("5500000", "分组已修改");
		}
		case "queryGroupMember": {
			List<String[]> members = u.groups.get(r.get("groupNumber"));
			if (members == null) return ok("5400001", "分组不存在");
			StringBuilder sb = new StringBuilder();
			for (String[] m : members) sb.append("<item" + a("groupMemberName", m[0], "groupMemberPhoneNumber", m[1]) + "/>");
			return resp("5400000", "", "", sb.toString());
		}
		case "addGroupMember": {
			List<String[]> members = u.groups.get(r.get("groupNumber"));
			if (members == null) {
				members = new ArrayList<>();
				u.groups.put(r.get("groupNumber"), members);
			}
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> it : r.items) {
				members.add(new String[] {it.get("groupMemberName"), it.get("groupMemberPhoneNumber")});
				sb.append("<item" + a("groupMemberName", it.get("groupMemberName"), "groupMemberPhoneNumber", it.get("groupMemberPhoneNumber"), "addSucc", "true") + "/>");
			}
			return resp("5200000", "已添加" + r.items.size() + "个成员", "", sb.toString());
		}
		case "deleteGroupMember":
			for (List<String[]> members : u.groups.values()) {
				for (Map<String, String> it : r.items) members.removeIf(m -> m[1].equals(it.get("groupMemberPhoneNumber")));
			}
			return ok("5800000", "成员已删除");
		case "modifyGroupMember":
			for (List<String[]> members : u.groups.values()) {
				for (String[] m : members) {
					if (m[1].equals(r.get("groupMemberPhoneNumber"))) {
						m[1] = r.get("groupMemberNewPhoneNumber");
						if (r.p.containsKey("groupMemberName")) m[0] = r.get("groupMemberName");
					}
				}
			}
			return ok("5600000", "成员已修改");
		// ---- DIY uploads
		case "queryCrbtDIY": {
			StringBuilder sb = new StringBuilder();
			// another user's DIY community asks with that user's id
			User owner = r.get("userId").isEmpty() ? u : users.get(r.get("userId"));
			for (Upload up : owner == null ? new ArrayList<Upload>() : owner.uploads) {
				if (up.songName == null) continue;
				// a match's entries only, when the list asks for one
				if (!r.get("chartName").isEmpty() && !r.get("chartName").equals(up.chartName)) continue;
				sb.append("<item" + a("songDIYId", up.id, "crbtId", up.id, "songName", up.songName, "listenUrl", BASE + up.id, "crbtStatus", up.status,
						"toneType", "DIY", "failReason", "", "pictureUrl", up.pictureId == null ? "" : BASE + up.pictureId, "fileSize", up.data.length, "listenNum", 0) + "/>");
			}
			return resp("8000113", "", "", sb.toString());
		}
		case "deleteCrbtDIY":
			return u.uploads.removeIf(up -> up.id.equals(r.get("songDIYId"))) ? ok("8000114", "删除成功") : ok("8000117", "作品不存在");
		case "reviewCrbtDIY":
			for (Upload up : u.uploads) if (up.id.equals(r.get("songDIYId"))) { up.status = 0; return ok("9110125", "已重新提交审核"); }
			return ok("9110126", "作品不存在");
		case "queryUploadedSize":
		case "queryPictureUploadedSize": {
			// Uploads here are never partial: a file is either fully stored or not at all.
			return resp("queryUploadedSize".equals(method) ? "8000115" : "9110115", "", "", "<result" + a("uploadSize", 0) + "/>");
		}
		}
		return ok("9999999", "不支持的方法: " + method);
	}

	/** A match's entries: every user's uploads with its chart name, most votes first. */
	String matchDetail(Chart m, int start) {
		List<Object[]> entries = new ArrayList<>();
		for (User x : users.values()) for (Upload up : x.uploads) if (m.name.equals(up.chartName)) entries.add(new Object[] {x, up});
		entries.sort((p, q) -> ((Upload) q[1]).voters.size() - ((Upload) p[1]).voters.size());
		StringBuilder sb = new StringBuilder("<result" + a("chartName", m.name, "desc", m.desc, "imageUrl", BASE + "chart_" + m.name + ".png") + "/>");
		for (int i = start; i < Math.min(entries.size(), start + PAGE); i++) {
			User x = (User) entries.get(i)[0];
			Upload up = (Upload) entries.get(i)[1];
			sb.append("<item" + a("crbtId", up.id, "toneName", up.songName, "singerName", x.nick, "toneType", "DIY", "songDIYIdWithPrefix", up.id,
					"songDIYUrl", BASE + up.id, "listenUrl", BASE + up.id, "fileSize", up.data.length, "listenNum", 0, "votes", up.voters.size(),
					"uploadBy", x.nick, "userId", x.phone, "userName", x.nick, "userImg", x.imgUrl, "orderAccess", "true") + "/>");
		}
		return resp("2000001", "", "", sb.toString());
	}

	// ---------------------------------------------------------------- binary uploads

	synchronized String upload(String method, byte[] body) throws Exception {
		// Header lines "key::value\r\n" end with sizeOfAttachment; the file bytes follow.
		Map<String, String> h = new HashMap<>();
		int pos = 0;
		while (pos < body.length) {
			int end = pos;
			while (end + 1 < body.length && !(body[end] == '\r' && body[end + 1] == '\n')) end++;
			String line = new String(body, pos, end - pos, StandardCharsets.UTF_8);
			pos = end + 2;
			int sep = line.indexOf("::");
			if (sep > 0) h.put(line.substring(0, sep), line.substring(sep + 2));
			if (line.startsWith("sizeOfAttachment::")) break;
		}
		User u = sessions.get(h.get("validId"));
		if (u == null) return ok("1100001", "登录已失效，请重新登录");
		Upload up = new Upload();
		up.data = Arrays.copyOfRange(body, Math.min(pos, body.length), body.length);
		up.fileType = h.get("fileType");
		up.id = "diy" + System.currentTimeMillis() + "." + (up.fileType == null ? "bin" : up.fileType.toLowerCase());
		files.put(up.id, up.data);
		if ("uploadPicture".equals(method)) {
			u.uploads.add(up);
			return resp("9110112", "上传成功", a("pictureUrl", BASE + up.id, "pictureId", up.id), "");
		}
		up.songName = h.get("songName");
		up.chartName = "null".equals(h.get("chartName")) ? null : h.get("chartName");
		up.pictureId = h.get("pictureId");
		u.uploads.add(up);
		return resp("8000112", "上传成功，等待审核", a("listenUrl", BASE + up.id, "songDIYId", up.id, "crbtStatus", 0), "");
	}

	// ---------------------------------------------------------------- JSON methods

	static String jq(Object o) {
		return "\"" + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String header(String status, String desc) {
		return "{\"responseHeader\":{\"status\":" + jq(status) + ",\"desc\":" + jq(desc) + "}";
	}

	static String jsonTone(Tone t, String type) {
		String url = BASE + t.id + ".wav";
		return "{\"type\":" + jq(type) + ",\"crbtId\":" + jq(t.id) + ",\"toneName\":" + jq(t.name) + ",\"singerName\":" + jq(t.singer)
				+ ",\"toneType\":\"GENERALTONE\",\"alertToneId\":" + jq(t.id) + ",\"listenUrl\":" + jq(url) + ",\"alertToneDownloadUrl\":" + jq(url)
				+ ",\"listenNum\":" + jq(t.listenNum) + ",\"votes\":\"0\",\"fileSize\":" + jq(silentWav().length)
				+ ",\"imgUrl\":" + jq(BASE + "img_" + t.id + ".png") + ",\"orderAccess\":\"true\""
				// the picture-wall adapters show an item's alias (or chart) name and its chart description
				+ ",\"chartName\":" + jq(t.name) + ",\"aliasName\":" + jq(t.name) + ",\"chartDesc\":" + jq(t.singer) + "}";
	}

	/** The catalogue's music boxes as list items: tones of type RINGBOX, which open the box's detail. */
	String jsonBoxes() {
		StringBuilder sb = new StringBuilder("[");
		for (Box b : boxes) {
			sb.append(sb.length() > 1 ? "," : "").append("{\"type\":\"tone\",\"crbtId\":" + jq(b.id) + ",\"toneName\":" + jq(b.name)
					+ ",\"singerName\":" + jq(b.singer) + ",\"toneType\":\"RINGBOX\",\"chartName\":" + jq(b.name) + ",\"aliasName\":" + jq(b.name)
					+ ",\"imgUrl\":" + jq(BASE + "img_" + b.id + ".png") + "}");
		}
		return sb.append("]").toString();
	}

	String jsonTones(List<Tone> list, String type) {
		StringBuilder sb = new StringBuilder("[");
		for (Tone t : list) sb.append(sb.length() > 1 ? "," : "").append(jsonTone(t, type));
		return sb.append("]").toString();
	}

	String jsonCharts(String type) {
		StringBuilder sb = new StringBuilder("[");
		for (Chart c : charts) {
			if (type != null && !type.equals(c.type)) continue;
			sb.append(sb.length() > 1 ? "," : "").append("{\"type\":" + jq(c.type) + ",\"chartName\":" + jq(c.name) + ",\"aliasName\":" + jq(c.name)
					+ ",\"chartDesc\":" + jq(c.desc) + ",\"chartContentType\":" + jq(c.type) + ",\"chartDetailVersion\":" + jq(c.ids.size())
					+ ",\"imgUrl\":" + jq(BASE + "chart_" + c.name + ".png") + ",\"chartsDetailList\":" + jsonTones(tonesOf(c.ids).subList(0, Math.min(3, c.ids.size())), "tone") + "}");
		}
		return sb.append("]").toString();
	}

	synchronized String json(String method, Req r) {
		List<Tone> all = new ArrayList<>(tones.values());
		List<Tone> hot = new ArrayList<>(all);
		hot.sort((x, y) -> y.listenNum - x.listenNum);
		User u = sessions.get(r.get("validId"));
		switch (method) {
		case "queryTheCharts":
			return header("2051201", "") + ",\"theChartsList\":" + jsonCharts(null) + "}";
		case "queryTagNameList": {
			Map<String, StringBuilder> areas = new LinkedHashMap<>();
			for (String[] t : tags) {
				StringBuilder sb = areas.computeIfAbsent(t[2], k -> new StringBuilder());
				sb.append(sb.length() > 0 ? "," : "").append("{\"tagId\":" + jq(t[0]) + ",\"tagName\":" + jq(t[1]) + ",\"tagType\":" + jq(t[2])
						+ ",\"tagImgUrl\":" + jq(BASE + "tag_" + t[0] + ".png") + "}");
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, StringBuilder> e : areas.entrySet()) {
				sb.append(sb.length() > 0 ? "," : "").append("{\"name\":" + jq("style".equals(e.getKey()) ? "曲风" : "心情") + ",\"type\":" + jq(e.getKey())
						+ ",\"imgUrl\":" + jq(BASE + "area_" + e.getKey() + ".png") + ",\"tagList\":[" + e.getValue() + "]}");
			}
			return header("2051301", "") + ",\"tagAreaList\":[" + sb + "]}";
		}
		case "queryPicWall":
			return header("1700000", "") + ",\"adsVersion\":\"1\",\"currentIssueId\":\"1\",\"rollingPicList\":" + jsonCharts("topic")
					+ ",\"newSongList\":" + jsonTones(all.subList(Math.max(0, all.size() - 6), all.size()), "tone")
					+ ",\"hotRecommendList\":" + jsonTones(hot.subList(0, Math.min(6, hot.size())), "tone")
					+ ",\"uniqueMusicBoxList\":" + jsonBoxes() + ",\"editorMotivedList\":" + jsonCharts("networkToneCharts") + "}";
		case "queryDiyArea": {
			StringBuilder diy = new StringBuilder("[");
			for (User x : users.values()) {
				for (Upload up : x.uploads) {
					if (up.songName == null) continue;
					diy.append(diy.length() > 1 ? "," : "").append("{\"crbtId\":" + jq(up.id) + ",\"toneName\":" + jq(up.songName) + ",\"toneType\":\"DIY\""
							+ ",\"loginName\":" + jq(x.nick) + ",\"userId\":" + jq(x.phone) + ",\"listenUrl\":" + jq(BASE + up.id) + ",\"listenNum\":\"0\""
							+ ",\"fileSize\":" + jq(up.data.length) + ",\"orderAccess\":\"true\"}");
				}
			}
			String rolling = jsonCharts("topic");
			for (Chart m : matches) {
				rolling = rolling.substring(0, rolling.length() - 1) + (rolling.length() > 2 ? "," : "") + "{\"type\":\"diyActivity\",\"chartName\":" + jq(m.name)
						+ ",\"aliasName\":" + jq(m.name) + ",\"chartDesc\":" + jq(m.desc) + ",\"imgUrl\":" + jq(BASE + "chart_" + m.name + ".png") + "}]";
			}
			return header("2053101", "") + ",\"adsVersion\":\"1\",\"currentIssueId\":\"1\",\"rollingPicList\":" + rolling
					+ ",\"recommendRingList\":" + diy.append("]") + ",\"competitiveRingList\":" + jsonTones(hot.subList(0, Math.min(4, hot.size())), "tone") + "}";
		}
		case "checkContentUpdates":
			return header("2055101", "") + ",\"checkContentUpdates\":{\"picWallVersion\":\"1\",\"picWallIssueId\":\"1\",\"diyWallVersion\":\"1\","
					+ "\"diyWallIssueId\":\"1\",\"discoveryNewTime\":" + jq(System.currentTimeMillis()) + ",\"picWallUpdated\":"
					+ jq(!"1".equals(r.get("picWallVersion"))) + ",\"diyWallUpdated\":" + jq(!"1".equals(r.get("diyWallVersion"))) + ",\"discoveryUpdated\":\"false\"}}";
		case "queryPicActivity": {
			StringBuilder sb = new StringBuilder();
			for (Chart c : charts) {
				if (!"topic".equals(c.type)) continue;
				sb.append(sb.length() > 0 ? "," : "").append("{\"id\":" + jq(c.name) + ",\"name\":" + jq(c.name) + ",\"type\":\"topic\",\"imgUrl\":"
						+ jq(BASE + "chart_" + c.name + ".png") + ",\"activityUrl\":" + jq("http://api.example/activity/" + c.name) + ",\"desc\":" + jq(c.desc) + "}");
			}
			return header("1500000", "") + ",\"activityAreaList\":[{\"name\":\"专题活动\",\"desc\":\"\",\"activityList\":[" + sb + "]}]}";
		}
		}
		if (u == null) return header("1100001", "登录已失效，请重新登录") + "}";
		switch (method) {
		case "bindingPhoneNumber": {
			if (!checkCode(r.get("phoneNumber"), r.get("validateCode"))) {
				return header("2056102", "验证码错误") + "}";
			}
			return header("2055201", "绑定成功") + ",\"bindingUserInfo\":{\"validId\":" + jq(r.get("validId")) + ",\"phoneNumber\":" + jq(u.phone)
					+ ",\"nickName\":" + jq(u.nick) + ",\"openCRBT\":" + jq(u.openCrbt) + ",\"level\":" + jq(u.level) + "}}";
		}
		case "joinDiyActivity":
			return header("2105321", "参加成功") + "}";
		case "upgradeCRBTMonthly":
			// a paid service, left unpaid
			return header("8000117", "未支付") + "}";
		}
		return header("9999999", "不支持的方法: " + method) + "}";
	}
}
