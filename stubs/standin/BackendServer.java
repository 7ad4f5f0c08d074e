// Stands in for the app's own backend (Conf.Url.PARENT_URL: the mobile/ and mobileT3/ paths, the pay page and the
// files it hands out). A small in-memory server on loopback; interpreters and payment are done by the caller's own
// calls (answerQuestion, acceptConnection, interpreterEnds, payOrder).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
	static final String PREFIX = "/IOL_TE/", SALT = "YOUR_KEY_SALT";
	static final int PRICE = 2, GIFT_USES = 3, GIFT_MINUTES = 10;
	static final String[][] LANGS = { { "1", "中文" }, { "2", "英语" }, { "3", "日语" }, { "7", "韩语" }, { "4", "法语" }, { "11", "西班牙语" } };
	static final String NATIONS = "日本,Japan:3;韩国,South Korea,Korea:7;法国,France:4;西班牙,Spain:11;"
			+ "英国,United Kingdom,美国,United States,加拿大,Canada,澳大利亚,Australia,新加坡,Singapore:2";
	/** id, name, desc, price, uses (t…) or live minutes (v…), discount */
	static final String[][] PACKAGES = { { "t1", "微翻译10次", "图片、文字、语音翻译10次", "15", "10", "7.5折" },
			{ "t2", "微翻译30次", "图片、文字、语音翻译30次", "40", "30", "6.7折" },
			{ "v1", "即时译30分钟", "真人即时翻译30分钟", "50", "30", "8.3折" },
			{ "v2", "即时译60分钟", "真人即时翻译60分钟", "90", "60", "7.5折" } };
	static final int[] AMOUNTS = { 10, 20, 50, 100, 200, 500 };
	static final String[] SCENE_QUESTIONS = { "", "这是什么？|这上面写的是什么？|请帮我翻译图片中的文字",
			"这件商品多少钱？|有没有折扣？|这是什么材质的？", "这个景点有什么介绍？|开放时间是几点？|门票多少钱？",
			"这道菜是什么？|这道菜辣不辣？|这里写的配料是什么？", "这个路牌指向哪里？|最近的地铁站怎么走？|这个地址在哪里？",
			"入住须知写了什么？|早餐几点供应？|退房时间是几点？", "租车合同写了什么？|保险包括哪些？|在哪里还车？" };
	static final Set<String> USER_PATHS = new HashSet<String>(Arrays.asList("mobileT3/submitMyInfo", "mobileT3/submitLanguage",
			"mobileT3/questionList", "mobileT3/submitQuestion", "mobileT3/openConnection", "mobileT3/disconnect",
			"mobileT3/submitEvaluation", "mobileT3/getChatHistory", "mobileT3/billList", "mobileT3/recharge",
			"mobileT3/getUserBalanceInfo", "mobile/editPassword", "mobile/feedback"));
	static final int[] GLYPHS = { 0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf };

	static class User {
		String id, userName = "", password, phone = "", email = "", nickName = "", photo = "", thirdId, imPassword;
		String langId = "", langName, lastLangId = "", lastLangName;
		int version = 1, money, uses = GIFT_USES, minutes, freeTotal = GIFT_MINUTES, free = GIFT_MINUTES;
	}

	static class Question {
		String id, userId, type, status = "0", issue, answer = "", evaluate = "", sceneId, lan = "", address, length, url;
		String sessionId, trIMId, imId, welcomeUrl;
		long time = System.currentTimeMillis(), acceptedAt;
	}

	static class Order {
		String id, userId, packageId, title;
		int amount;
		boolean paid;
	}

	static class Bill {
		String userId, title, money;
		long time;
	}

	static class Req {
		Map<String, String> p = new HashMap<String, String>();
		byte[] file;
		String fileName;
		User user;

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	private HttpServer server;
	private ExecutorService executor;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Question> questions = new LinkedHashMap<String, Question>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final List<Bill> bills = new ArrayList<Bill>();
	private final Map<String, List<JSONObject>> chats = new HashMap<String, List<JSONObject>>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<String> feedback = new ArrayList<String>(), behaviors = new ArrayList<String>();
	private final Random random = new Random();
	private int seq = 1000, latestVersion, onlineCount;
	private boolean forced;
	private String lastQuestionId, lastOrderId;

	// ---------------------------------------------------------------- test / run API

	public static BackendServer start() {
		BackendServer b = new BackendServer();
		try {
			b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		b.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-backend");
				t.setDaemon(true);
				return t;
			}
		});
		b.server.createContext(PREFIX, b);
		b.server.setExecutor(b.executor);
		b.server.start();
		return b;
	}

	public String rootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The SMS code last sent to a phone, the new password mailed to an email, or under "captcha" the last image code; a used code is gone. */
	public synchronized String lastCode(String phoneEmailOrCaptcha) {
		return codes.get(phoneEmailOrCaptcha);
	}

	/** An account with the gift package; a login name of 11 digits is also its phone, one with @ its email. */
	public synchronized String addUser(String loginName, String password) {
		if (byLogin(loginName) != null)
			throw new IllegalArgumentException("taken: " + loginName);
		User u = newUser(loginName, password);
		if (loginName.matches("\\d{11}"))
			u.phone = loginName;
		if (loginName.contains("@"))
			u.email = loginName;
		return u.id;
	}

	public synchronized void setBalance(String userId, int money, int uses, int minutes, int freeMinutes) {
		User u = users.get(userId);
		u.money = money;
		u.uses = uses;
		u.minutes = minutes;
		u.free = u.freeTotal = freeMinutes;
	}

	public synchronized void setLanguage(String userId, String langId) {
		User u = users.get(userId);
		u.langId = u.lastLangId = langId;
		u.langName = u.lastLangName = langName(langId);
	}

	/** The account as login answers it (data of LoginResult, with the balance under IM), or null. */
	public synchronized JSONObject account(String userId) {
		User u = users.get(userId);
		return u == null ? null : bean(u);
	}

	public synchronized String addQuestion(String userId, String type, String sceneId, String issue) {
		return newQuestion(users.get(userId), type, sceneId, issue).id;
	}

	/** The operator gives the question a welcome page: its list item then carries welcomeUrl. */
	public synchronized void setWelcomeUrl(String questionId, String url) {
		questions.get(questionId).welcomeUrl = url;
	}

	public synchronized String lastQuestionId() {
		return lastQuestionId;
	}

	/** The question as questionList answers it, or null (a cancelled connection is gone). */
	public synchronized JSONObject question(String questionId) {
		Question q = questions.get(questionId);
		return q == null ? null : item(q);
	}

	public synchronized boolean answerQuestion(String questionId, String answer) {
		Question q = questions.get(questionId);
		if (q == null || "4".equals(q.type))
			return false;
		q.status = "1";
		q.answer = answer;
		return true;
	}

	public synchronized void setOnlineCount(int count) {
		onlineCount = count;
	}

	/**
	 * The interpreter takes the connection: the attributes of the IM command (type "1") that tells the app, which are
	 * also the fields of push type 1's message. Null when the connection is gone or already taken, or when openConnection
	 * named no IM account (IMId) of the user's for the interpreter to reach.
	 */
	public synchronized Map<String, String> acceptConnection(String questionId, String interpreterImId, String nickName) {
		Question q = questions.get(questionId);
		if (q == null || !"4".equals(q.type) || q.sessionId != null || q.imId != null && !q.imId.equals(q.userId))
			return null;
		int helped = 0, rated = 0, good = 0;
		for (Question x : questions.values())
			if (interpreterImId.equals(x.trIMId) && "1".equals(x.status)) {
				helped++;
				if (x.evaluate.length() > 0)
					rated++;
				if ("2".equals(x.evaluate))
					good++;
			}
		q.sessionId = "s" + id();
		q.trIMId = interpreterImId;
		q.acceptedAt = System.currentTimeMillis();
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("type", "1");
		m.put("sessionId", q.sessionId);
		m.put("trId", interpreterImId);
		m.put("trIMId", interpreterImId);
		m.put("nickName", nickName);
		m.put("photo", "");
		m.put("fav", (rated == 0 ? 100 : good * 100 / rated) + "%");
		m.put("helpCount", "" + helped);
		return m;
	}

	/** Adds a chat message (type TXT, IMAGE or VOICE; file bytes for the last two) to a session's history; its msgId. */
	public synchronized String addChat(String sessionId, boolean fromUser, String type, String text, byte[] file, int length) {
		Question q = bySession(sessionId);
		if (q == null)
			throw new IllegalArgumentException("no session " + sessionId);
		String id = id(), name = null, url = null;
		if (file != null) {
			name = "chat_" + id + ("IMAGE".equals(type) ? ".jpg" : ".amr");
			files.put(name, file);
			url = rootUrl() + "files/" + name;
		}
		List<JSONObject> l = chats.get(sessionId);
		if (l == null)
			chats.put(sessionId, l = new ArrayList<JSONObject>());
		l.add(m("msgId", id, "type", type, "from", fromUser ? q.userId : q.trIMId, "to", fromUser ? q.trIMId : q.userId,
				"direct", fromUser ? "SEND" : "RECEIVE", "status", "SUCCESS", "acked", true, "delivered", true, "listened", true,
				"msgTime", System.currentTimeMillis(), "sessionId", sessionId, "length", length, "filename", name,
				"body", m("message", text, "fileName", name, "remoteUrl", url, "localUrl", "", "thumbnailUrl", url, "thumbnailSecret", "")));
		return id;
	}

	public String interpreterSays(String sessionId, String text) {
		return addChat(sessionId, false, "TXT", text, null, 0);
	}

	/** The interpreter ends the session: charged as the user's end is; the JSON of push type 2 (CloseConnectBean). */
	public synchronized String interpreterEnds(String sessionId) {
		Question q = bySession(sessionId);
		if (q == null)
			return null;
		end(q);
		JSONObject d = balance(users.get(q.userId));
		d.put("sessionId", sessionId);
		return d.toJSONString();
	}

	public synchronized String lastOrderId() {
		return lastOrderId;
	}

	/** The payment service reports the order paid: top-ups go to the balance, packages to the account. */
	public synchronized boolean payOrder(String orderId) {
		Order o = orders.get(orderId);
		if (o == null || o.paid)
			return false;
		o.paid = true;
		User u = users.get(o.userId);
		if (o.packageId == null) {
			u.money += o.amount;
			bill(u, o.title, o.amount, System.currentTimeMillis());
		} else {
			addPackage(u, pkg(o.packageId));
			bill(u, o.title + "（在线支付）", -o.amount, System.currentTimeMillis());
		}
		return true;
	}

	/** checkVersion then offers this version (its APK served under files/); forced makes it the least one that works. */
	public synchronized void setLatestVersion(int versionCode, boolean forced) {
		latestVersion = versionCode;
		this.forced = forced;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"com.dorraria.te\" android:versionCode=\"" + versionCode + "\"/>").getBytes(UTF_8));
			zip.close();
			files.put("te_" + versionCode + ".apk", out.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void addBill(String userId, String title, int money, long time) {
		bill(users.get(userId), title, money, time);
	}

	/** The types recordUserBehavior was told, in order. */
	public synchronized List<String> behaviors() {
		return new ArrayList<String>(behaviors);
	}

	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	// ---------------------------------------------------------------- HTTP

	public void handle(HttpExchange x) throws IOException {
		try {
			Req r = new Req();
			String q = x.getRequestURI().getRawQuery();
			if (q != null)
				for (String kv : q.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0)
						r.p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			byte[] in = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/"))
				multipart(in, ct, r);
			else if (in.length > 0)
				putJson(new String(in, UTF_8), r.p);
			if (r.p.containsKey("body"))
				putJson(r.p.get("body"), r.p);
			String path = x.getRequestURI().getPath().substring(PREFIX.length());
			Object out;
			synchronized (this) {
				try {
					out = route(path, r);
				} catch (NumberFormatException e) {
					out = fail("参数错误");
				}
			}
			if (out == null)
				send(x, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
			else if (out instanceof byte[])
				send(x, 200, contentType(path), (byte[]) out);
			else if (out instanceof String)
				send(x, 200, "text/html; charset=UTF-8", ((String) out).getBytes(UTF_8));
			else
				send(x, 200, "application/json; charset=UTF-8", JSON.toJSONString(out).getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private Object route(String path, Req r) {
		if (path.startsWith("files/"))
			return files.get(path.substring(6));
		String uid = r.p("userId");
		if (uid.length() > 0) {
			if (!md5(SALT + uid).equals(r.p("key")))
				return fail("非法请求");
			r.user = users.get(uid);
		}
		switch (path) {
		case "pay/order":
			return payPage(orders.get(r.p("orderId")));
		case "mobileT3/login":
			return login(r);
		case "mobileT3/register":
			return register("email", r.p("userName"), r.p("userPwd"));
		case "mobileT3/phoneRegister":
			return codeOk(r.p("phone"), r) ? register("phone", r.p("phone"), r.p("password")) : fail("验证码不正确");
		case "mobileT3/getPhoneVerifyCode":
			return phoneCode(r);
		case "mobileT3/getVerifyCode":
			return captcha();
		case "mobileT3/forgotPassword":
			return forgotPassword(r);
		case "mobileT3/languageList":
			List<JSONObject> langs = new ArrayList<JSONObject>();
			for (int i = 1; i < LANGS.length; i++)
				langs.add(m("langId", LANGS[i][0], "langName", LANGS[i][1]));
			return ok(m("list", langs));
		case "mobileT3/language":
			return language(r);
		case "mobileT3/sceneList":
			List<JSONObject> issues = new ArrayList<JSONObject>();
			int scene = Integer.parseInt(r.p("sceneId"));
			if (scene > 0 && scene < SCENE_QUESTIONS.length)
				for (String s : SCENE_QUESTIONS[scene].split("\\|"))
					issues.add(m("id", scene + "-" + issues.size(), "name", s));
			return ok(m("sceneIssueList", issues));
		case "mobileT3/rechargeList":
			return rechargeList();
		case "mobile/checkVersion":
			int mine = Integer.parseInt(r.p("appversion")), latest = Math.max(mine, latestVersion);
			return ok(m("curVer", latest, "adapterVer", forced ? latestVersion : 0, "url", "files/te_" + latestVersion + ".apk",
					"fileName", "te_" + latestVersion, "updateStr", latestVersion > mine ? "发现新版本 " + latestVersion
							+ "|修复已知问题，提升稳定性" : "当前是最新版本"));
		case "mobile/recordUserBehavior":
			behaviors.add(r.p("type"));
			return ok(null);
		case "mobile/serviceTerms":
			return html("服务条款", "<h3>服务条款</h3><p>用户通过本应用向真人译员提问或连线，费用按下列标准收取。</p><ul><li>微翻译（图片、文字、语音）："
					+ PRICE + "元/次，优先使用套餐次数</li><li>即时译：" + PRICE + "元/分钟，优先使用赠送时长和套餐时长</li><li>新用户赠送体验包：微翻译"
					+ GIFT_USES + "次，即时译" + GIFT_MINUTES + "分钟</li></ul>");
		case "mobile/about":
			return html("关于我们", "<h3>小译</h3><p>版本 " + esc(r.p("appversion")) + "</p><p>真人译员，随时为您翻译。</p>");
		}
		if (!USER_PATHS.contains(path))
			return null;
		User u = r.user;
		if (u == null)
			return fail("请先登录");
		switch (path) {
		case "mobileT3/submitMyInfo":
			return submitMyInfo(r, u);
		case "mobileT3/submitLanguage":
			u.langId = u.lastLangId = r.p("langId");
			u.langName = u.lastLangName = r.p.containsKey("langName") ? r.p("langName") : langName(u.langId);
			return ok(null);
		case "mobileT3/questionList":
			return questionList(r, u);
		case "mobileT3/submitQuestion":
			return submitQuestion(r, u);
		case "mobileT3/openConnection":
			if (u.free + u.minutes <= 0 && u.money < PRICE)
				return fail("余额不足，请先充值");
			Question c = newQuestion(u, "4", r.p("scene"), "即时译：" + langName(r.p("srcLanId")));
			c.lan = lanChar(r.p("srcLanId"), r.p("targetLanId"));
			c.imId = r.p("IMId");
			return ok(balance(u).fluentPut("id", c.id).fluentPut("onlineCount", "" + onlineCount));
		case "mobileT3/disconnect":
			Question d = questions.get(r.p("id"));
			if (d == null || !u.id.equals(d.userId))
				d = bySession(r.p("sessionId"));
			if (d == null || !u.id.equals(d.userId))
				return fail("连接不存在");
			if (!"2".equals(r.p("type")) && d.sessionId == null)
				questions.remove(d.id);
			else
				end(d);
			if (r.p("evaluation").length() > 0)
				d.evaluate = r.p("evaluation");
			return ok(balance(u));
		case "mobileT3/submitEvaluation":
			Question e = questions.get(r.p("questionId"));
			if (e == null || !u.id.equals(e.userId))
				return fail("问题不存在");
			if (!"1".equals(e.status))
				return fail("翻译完成后才能评价");
			e.evaluate = r.p("evaluate");
			return ok(null);
		case "mobileT3/getChatHistory":
			Question s = bySession(r.p("sessionId"));
			List<JSONObject> l = s == null || !u.id.equals(s.userId) || !chats.containsKey(s.sessionId) ? new ArrayList<JSONObject>()
					: chats.get(s.sessionId);
			int n = l.size(), skip = Math.min(n, Integer.parseInt(r.p("start")));
			return ok(m("list", new ArrayList<JSONObject>(l.subList(Math.max(0, n - skip - Integer.parseInt(r.p("pageSize"))), n - skip))));
		case "mobileT3/billList":
			return billList(r, u);
		case "mobileT3/recharge":
			return recharge(r, u);
		case "mobileT3/getUserBalanceInfo":
			return ok(balance(u));
		case "mobile/editPassword":
			if (!r.p("userOldPwd").equals(u.password))
				return fail("原密码错误");
			u.password = r.p("userNewPwd");
			return ok(null);
		default: // mobile/feedback
			feedback.add(r.p("msg"));
			return ok(null);
		}
	}

	// ---------------------------------------------------------------- handlers

	private Object login(Req r) {
		User u = null;
		boolean created = false;
		if ("1".equals(r.p("loginType"))) {
			String tid = r.p("thridPartId");
			if (tid.length() == 0)
				return fail("第三方登录失败");
			for (User x : users.values())
				if (tid.equals(x.thirdId))
					u = x;
			if (u == null) {
				u = newUser("", null);
				u.thirdId = tid;
				u.nickName = r.p("nickName");
				created = true;
			}
		} else {
			u = byLogin(r.p("userName"));
			if (u == null || !r.p("userPwd").equals(u.password))
				return fail("用户名或密码错误");
		}
		return ok(bean(u).fluentPut("isRegisterByThird", created ? "1" : "0"));
	}

	private Object register(String by, String name, String password) {
		if (byLogin(name) != null)
			return fail("phone".equals(by) ? "该手机号已注册" : "该邮箱已注册");
		User u = newUser(name, password);
		if ("phone".equals(by))
			u.phone = name;
		else
			u.email = name;
		return ok(bean(u));
	}

	private Object phoneCode(Req r) {
		String phone = r.p("phone");
		boolean known = byLogin(phone) != null;
		if ("2".equals(r.p("type")) != known)
			return fail(known ? "该手机号已注册" : "该手机号未注册");
		String code = digits(6);
		codes.put(phone, code); // sent by SMS to the phone, never in the answer
		return ok(m());
	}

	/** The request's verifyCode is the one sent for key (a phone, or "captcha" for the image code); a matched code is used up. */
	private boolean codeOk(String key, Req r) {
		String code = codes.get(key);
		if (code == null || !code.equals(r.p("verifyCode")))
			return false;
		codes.remove(key);
		return true;
	}

	private Object captcha() {
		String code = digits(4), name = "captcha_" + id() + ".png";
		int s = 6, w = (code.length() * 4 + 1) * s, h = 7 * s;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, 0xE0E0E0 + random.nextInt(0x1F) * 0x10101);
		for (int k = 0; k < code.length(); k++)
			for (int i = 0; i < 15; i++)
				if (((GLYPHS[code.charAt(k) - '0'] >> (14 - i)) & 1) != 0)
					for (int y = 0; y < s; y++)
						for (int x = 0; x < s; x++)
							img.setRGB((k * 4 + 1 + i % 3) * s + x, (1 + i / 3) * s + y, 0x203080);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.put(name, out.toByteArray());
		codes.put("captcha", code);
		return ok(m("image", rootUrl() + "files/" + name));
	}

	private Object forgotPassword(Req r) {
		boolean byPhone = "1".equals(r.p("type"));
		if (!codeOk(byPhone ? r.p("phone") : "captcha", r))
			return fail("验证码不正确");
		User u = byLogin(byPhone ? r.p("phone") : r.p("email"));
		if (u == null)
			return fail(byPhone ? "该手机号未注册" : "该邮箱未注册");
		if (byPhone)
			u.password = r.p("newPwd");
		else
			codes.put(u.email, u.password = digits(6));
		return ok(m("msg", byPhone ? "密码已重置" : "新密码已发送到您的邮箱，请查收", "loginName", u.userName));
	}

	private Object language(Req r) {
		String lang = null;
		for (String entry : NATIONS.split(";"))
			if (Arrays.asList(entry.split(":")[0].split(",")).contains(r.p("nation")))
				lang = entry.split(":")[1];
		User u = r.user;
		if (lang != null && u != null) {
			u.langId = lang;
			u.langName = langName(lang);
		}
		return ok(m("status", lang == null ? "0" : "1", "langId", lang == null ? "" : lang, "langName", langName(lang),
				"lastLangId", u == null ? "" : u.lastLangId, "lastLangName", u == null ? null : u.lastLangName));
	}

	private Object submitMyInfo(Req r, User u) {
		String phone = r.p.get("phone"), email = r.p.get("email");
		for (String v : new String[] { phone, email }) {
			User other = v == null ? null : byLogin(v);
			if (other != null && other != u)
				return fail(v == phone ? "该手机号已被使用" : "该邮箱已被使用");
		}
		if (phone != null && !phone.equals(u.phone) && !codeOk(phone, r))
			return fail("验证码不正确");
		if (r.p.containsKey("nickName"))
			u.nickName = r.p("nickName");
		if (phone != null)
			u.phone = phone;
		if (email != null)
			u.email = email;
		u.version++;
		if (r.file != null) {
			String name = "avatar_" + u.id + "_" + u.version + ext(r.fileName, ".jpg");
			files.put(name, r.file);
			u.photo = rootUrl() + "files/" + name;
		}
		return ok(bean(u));
	}

	private Object questionList(Req r, User u) {
		String scene = r.p("sceneId");
		List<JSONObject> list = new ArrayList<JSONObject>();
		int total = 0;
		for (Question q : questions.values())
			if (u.id.equals(q.userId) && (!"4".equals(q.type) || q.sessionId != null)) {
				total++;
				if (scene.length() == 0 || "1".equals(scene) || scene.equals(q.sceneId))
					list.add(0, item(q));
			}
		return ok(m("totalQuestion", "" + total, "questionList", page(list, r)));
	}

	private Object submitQuestion(Req r, User u) {
		String type = r.p("type");
		if (!"2".equals(type) && r.file == null)
			return fail("1".equals(type) ? "请上传图片" : "请上传语音");
		if (u.uses > 0)
			u.uses--;
		else if (u.money >= PRICE) {
			u.money -= PRICE;
			bill(u, ("1".equals(type) ? "图片" : "2".equals(type) ? "文字" : "语音") + "翻译", -PRICE, System.currentTimeMillis());
		} else
			return fail("余额不足，请充值");
		Question q = newQuestion(u, type, r.p("sceneId"), r.p("issue"));
		q.lan = lanChar(r.p("srcLang"), r.p("tarLang"));
		q.address = r.p("address");
		q.length = r.p("length");
		if (r.file != null) {
			String name = "q" + q.id + ext(r.fileName, "1".equals(type) ? ".jpg" : ".amr");
			files.put(name, r.file);
			q.url = rootUrl() + "files/" + name;
		}
		return ok(m("IM", balance(u)));
	}

	private Object billList(Req r, User u) {
		String type = r.p("type"), month = fmt("yyyy-MM", System.currentTimeMillis()), today = fmt("yyyy-MM-dd", System.currentTimeMillis());
		List<Bill> mine = new ArrayList<Bill>();
		for (Bill b : bills) {
			String day = fmt("yyyy-MM-dd", b.time);
			if (u.id.equals(b.userId) && ("0".equals(type) ? day.equals(today) : "1".equals(type) == day.startsWith(month)))
				mine.add(0, b);
		}
		Collections.sort(mine, new Comparator<Bill>() {
			public int compare(Bill a, Bill b) {
				return Long.compare(b.time, a.time);
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Bill b : mine)
			list.add(m("title", b.title, "money", b.money, "createdTime", fmt("yyyy-MM-dd HH:mm", b.time)));
		return ok(m("bills", page(list, r)));
	}

	private Object rechargeList() {
		List<JSONObject> amounts = new ArrayList<JSONObject>(), txt = new ArrayList<JSONObject>(), voice = new ArrayList<JSONObject>();
		for (int a : AMOUNTS)
			amounts.add(m("id", "c" + a, "money", "" + a));
		for (String[] p : PACKAGES)
			(p[0].startsWith("t") ? txt : voice).add(m("id", p[0], "name", p[1], "desc", p[2], "price", p[3], "discount", p[5]));
		return ok(m("tip", "余额可用于微翻译（" + PRICE + "元/次）和即时译（" + PRICE + "元/分钟），套餐更优惠", "recharge", amounts,
				"txtPackage", txt, "voicePackage", voice));
	}

	private Object recharge(Req r, User u) {
		Order o = new Order();
		o.userId = u.id;
		if ("3".equals(r.p("chargeType"))) {
			o.amount = (int) Double.parseDouble(r.p("chargeMoney"));
			if (o.amount <= 0)
				return fail("请输入充值金额");
			o.title = "充值";
		} else {
			String[] p = pkg(r.p("chargeId"));
			if (p == null)
				return fail("套餐不存在");
			o.packageId = p[0];
			o.amount = Integer.parseInt(p[3]);
			o.title = "购买" + p[1];
			if ("2".equals(r.p("chargeType"))) {
				if (u.money < o.amount)
					return fail("余额不足");
				u.money -= o.amount;
				addPackage(u, p);
				bill(u, o.title, -o.amount, System.currentTimeMillis());
				return ok(balance(u));
			}
		}
		o.id = id();
		orders.put(o.id, o);
		lastOrderId = o.id;
		return ok(balance(u).fluentPut("action", "pay/order?orderId=" + o.id));
	}

	private String payPage(Order o) {
		if (o == null)
			return html("支付", "<p>订单不存在</p>");
		User u = users.get(o.userId);
		return html("支付", "<h3>订单 " + o.id + "</h3><p>" + esc(o.title) + "</p><p>金额：￥" + o.amount + "元</p><p id=\"state\">"
				+ (o.paid ? "已支付" : "未支付") + "</p><script>"
				+ (o.paid ? "if(window.adf)adf.remainFunction('" + u.uses + "','" + u.minutes + "','" + u.money + "');"
						: "setTimeout(function(){location.reload();},3000);") + "</script>");
	}

	// ---------------------------------------------------------------- state helpers

	private String id() {
		return "" + ++seq;
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n)
			b.append(random.nextInt(10));
		return b.toString();
	}

	private User newUser(String userName, String password) {
		User u = new User();
		u.id = id();
		u.userName = u.nickName = userName;
		u.password = password;
		u.imPassword = Long.toHexString(random.nextLong());
		EMChatManager.addAccount(u.id, u.imPassword); // the user's own account on the chat service
		users.put(u.id, u);
		return u;
	}

	private User byLogin(String name) {
		if (name == null || name.length() == 0)
			return null;
		for (User u : users.values())
			if (name.equals(u.userName) || name.equals(u.phone) || name.equals(u.email))
				return u;
		return null;
	}

	private Question newQuestion(User u, String type, String sceneId, String issue) {
		Question q = new Question();
		q.id = lastQuestionId = id();
		q.userId = u.id;
		q.type = type;
		q.sceneId = sceneId;
		q.issue = issue == null ? "" : issue;
		questions.put(q.id, q);
		return q;
	}

	private Question bySession(String sessionId) {
		for (Question q : questions.values())
			if (q.sessionId != null && q.sessionId.equals(sessionId))
				return q;
		return null;
	}

	/** Ends a live connection once: whole minutes from acceptance (at least 1), from free time, package time, then money. */
	private void end(Question q) {
		if ("1".equals(q.status))
			return;
		User u = users.get(q.userId);
		int minutes = (int) Math.max(1, (System.currentTimeMillis() - q.acceptedAt + 59999) / 60000), rest = minutes;
		int f = Math.min(rest, u.free);
		u.free -= f;
		rest -= f;
		int t = Math.min(rest, u.minutes);
		u.minutes -= t;
		rest -= t;
		int cost = Math.min(u.money, rest * PRICE);
		if (cost > 0) {
			u.money -= cost;
			bill(u, "即时译" + minutes + "分钟", -cost, System.currentTimeMillis());
		}
		q.status = "1";
		q.answer = "即时译通话" + minutes + "分钟";
	}

	private static String[] pkg(String id) {
		for (String[] p : PACKAGES)
			if (p[0].equals(id))
				return p;
		return null;
	}

	private static void addPackage(User u, String[] p) {
		if (p[0].startsWith("t"))
			u.uses += Integer.parseInt(p[4]);
		else
			u.minutes += Integer.parseInt(p[4]);
	}

	private void bill(User u, String title, int money, long time) {
		Bill b = new Bill();
		b.userId = u.id;
		b.title = title;
		b.money = (money > 0 ? "+" : "") + money;
		b.time = time;
		bills.add(b);
	}

	private static String langName(String id) {
		for (String[] l : LANGS)
			if (l[0].equals(id))
				return l[1];
		return null;
	}

	/** The flag letter of the foreign one of a question's two languages. */
	private static String lanChar(String src, String tar) {
		String name = langName("1".equals(src) ? tar : src);
		return name == null ? "" : name.substring(0, 1);
	}

	// ---------------------------------------------------------------- JSON shapes

	private JSONObject balance(User u) {
		return m("imId", u.id, "remainMoney", "" + u.money, "remainTime", "" + u.minutes, "remainCount", "" + u.uses, "remainNum",
				"" + u.uses, "remainMoneyTime", "" + u.money / PRICE, "freeTime", "" + u.freeTotal, "availableFreeTime", "" + u.free);
	}

	private JSONObject bean(User u) {
		return m("userId", u.id, "version", "" + u.version, "userName", u.userName, "phone", u.phone, "photo", u.photo, "langId",
				u.langId, "langName", u.langName, "nickName", u.nickName, "isRegisterByThird", "0", "email", u.email, "lastLangId",
				u.lastLangId, "lastLangName", u.lastLangName, "IM", balance(u).fluentPut("imPassword", u.imPassword));
	}

	private JSONObject item(Question q) {
		String photo = "1".equals(q.type) ? q.url : null;
		List<JSONObject> chat = q.sessionId == null ? null : chats.get(q.sessionId);
		return m("questionId", q.id, "type", q.type, "status", q.status, "issue", q.issue, "answer", q.answer, "evaluate", q.evaluate,
				"date", fmt("yyyy-MM-dd", q.time), "createdTime", fmt("HH:mm", q.time), "serviceLan", q.lan, "sceneId", q.sceneId,
				"address", q.address, "length", q.length, "voiceUrl", "3".equals(q.type) ? q.url : null, "imageUrl", photo,
				"standardUrl", photo, "thumbUrl", photo, "shareUrl", photo, "sessionId", q.sessionId, "trIMId", q.trIMId,
				"lastMsgId", chat == null || chat.isEmpty() ? "" : chat.get(chat.size() - 1).getString("msgId"), "welcomeUrl", q.welcomeUrl);
	}

	private static JSONObject m(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject ok(Object data) {
		return m("result", "1", "code", "1", "msg", "成功", "data", data);
	}

	private static JSONObject fail(String msg) {
		return m("result", "0", "code", "0", "msg", msg);
	}

	private static List<JSONObject> page(List<JSONObject> l, Req r) {
		int start = Math.min(l.size(), Integer.parseInt(r.p("start")));
		return new ArrayList<JSONObject>(l.subList(start, Math.min(l.size(), start + Integer.parseInt(r.p("pageSize")))));
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	// ---------------------------------------------------------------- codecs

	private static void putJson(String s, Map<String, String> p) {
		JSONObject o = JSON.parseObject(s);
		if (o != null)
			for (Map.Entry<String, Object> e : o.entrySet())
				if (e.getValue() != null)
					p.put(e.getKey(), String.valueOf(e.getValue()));
	}

	/** Parses multipart/form-data: text parts into p (UTF-8), the file part into r.file. */
	private static void multipart(byte[] in, String ct, Req r) {
		String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), s = new String(in, ISO_8859_1);
		int i = s.indexOf(boundary);
		while (i >= 0 && !s.startsWith("--", i + boundary.length())) {
			int start = s.indexOf("\r\n", i) + 2, next = s.indexOf("\r\n" + boundary, start), h = s.indexOf("\r\n\r\n", start);
			if (next < 0 || h < 0)
				break;
			String head = s.substring(start, h), name = attr(head, "name"), fileName = attr(head, "filename");
			byte[] body = s.substring(h + 4, next).getBytes(ISO_8859_1);
			if (fileName != null) {
				r.file = body;
				r.fileName = fileName;
			} else if (name != null)
				r.p.put(name, new String(body, UTF_8));
			i = next + 2;
		}
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String fmt(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	private static String ext(String fileName, String fallback) {
		int i = fileName == null ? -1 : fileName.lastIndexOf('.');
		return i < 0 ? fallback : fileName.substring(i).toLowerCase();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String contentType(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
				: path.endsWith(".amr") ? "audio/amr" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
						: "application/octet-stream";
	}
}
