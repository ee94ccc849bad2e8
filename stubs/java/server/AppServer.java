// Stand-in for the app's server: HTTP on 127.0.0.1 (port chosen at start), accounts, SMS codes and sessions held in memory.
package server;

import com.cncat.vpn.service.ClashManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {
	/** One call: the form/query parameters, the session's account (null when the token is unknown). */
	public static final class Request {
		public final String path;
		public final Map<String, String> params;
		public final Account account;

		Request(String path, Map<String, String> params, Account account) {
			this.path = path;
			this.params = params;
			this.account = account;
		}
	}

	public interface Route {
		Object handle(Request request) throws Exception;
	}

	/** An account. It has no paid time: validUntil (epoch ms, 0 = none) grows only by the sign-in gift, or by code among the tests. */
	public static final class Account {
		public final long id;
		public volatile String username;
		public volatile String password;
		public volatile long validUntil;
		public volatile String token;

		Account(long id, String username, String password) {
			this.id = id;
			this.username = username;
			this.password = password;
		}
	}

	private static final Gson GSON = new Gson();
	private static final SecureRandom RANDOM = new SecureRandom();

	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final AtomicLong nextId = new AtomicLong(100001);
	/** The core's key values this server shares with the app (see ClashManager). */
	public final String registerKey = randomText(16), registerIv = randomText(16);
	private final String ss1 = randomText(16), ss2 = randomText(16);
	private HttpServer http;
	/** The settings calls, the log object store and the pages (SettingsRoutes). */
	public final SettingsRoutes settings = new SettingsRoutes(this);
	/** Node info, start and stop reports, the subscription and its profile (HomeRoutes). */
	public final HomeRoutes home = new HomeRoutes(this);

	/** Starts on a free port of 127.0.0.1 and stores its address in current_host, with the shared key values. */
	public static AppServer start() throws IOException {
		AppServer server = new AppServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "app-server");
			t.setDaemon(true);
			return t;
		}));
		server.http.createContext("/", server::serve);
		server.http.createContext("/" + SettingsRoutes.BUCKET + "/", server.settings::putObject);
		server.http.createContext("/page/", server.settings::page);
		server.http.createContext("/sub/", server.home::serveProfile);
		server.http.start();
		MMKV kv = MMKV.defaultMMKV();
		kv.encode("current_host", server.url());
		kv.encode(SettingsRoutes.KEY_OSS_ENDPOINT, "http://127.0.0.1:" + server.http.getAddress().getPort());
		kv.encode(ClashManager.KEY_REGISTER_KEY, server.registerKey);
		kv.encode(ClashManager.KEY_REGISTER_KIV, server.registerIv);
		kv.encode(ClashManager.KEY_SS1, server.ss1);
		kv.encode(ClashManager.KEY_SS2, server.ss2);
		return server;
	}

	private AppServer() {
		route("/api/user/sendSmsCode", this::sendSmsCode);
		route("/api/user/register", this::register);
		route("/api/user/login", this::login);
		route("/api/app/share", this::share);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets the route for a path; returns the one it replaces. */
	public Route route(String path, Route route) {
		return routes.put(path, route);
	}

	/** Opens an account directly, as the server's operator would (the app registers through /api/user/register). */
	public Account addAccount(String username, String password) {
		Account a = new Account(nextId.getAndIncrement(), username, password);
		accounts.put(username, a);
		return a;
	}

	/** The last code sent to a phone number or email: what its owner reads from the message. */
	public String smsCode(String account) {
		return smsCodes.get(account);
	}

	public static Map<String, Object> reply(Object code, String message, Object data) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("code", code);
		map.put("message", message);
		map.put("data", data);
		return map;
	}

	private Object sendSmsCode(Request r) {
		String account = r.params.getOrDefault("account", "");
		boolean phone = account.matches("1[3-9]\\d{9}");
		boolean email = account.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
		if (!phone && !email) return reply(1001, "手机号或邮箱格式错误", null);
		smsCodes.put(account, String.format("%06d", RANDOM.nextInt(1_000_000)));
		return reply(1000, "发送成功", null);
	}

	private Object register(Request r) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
			new SecretKeySpec(registerKey.getBytes(StandardCharsets.UTF_8), "AES"),
			new IvParameterSpec(registerIv.getBytes(StandardCharsets.UTF_8)));
		byte[] plain;
		try {
			plain = cipher.doFinal(hexToBytes(r.params.getOrDefault("data", "")));
		} catch (Exception e) {
			return reply("400", "参数解密失败", null);
		}
		JsonObject p = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
		String username = p.get("phoneNumber").getAsString();
		String password = p.get("password").getAsString();
		String code = smsCodes.get(username);
		if (code == null || !code.equals(p.get("smsCode").getAsString())) return reply("400", "验证码错误", null);
		if (!password.equals(p.get("password_check").getAsString())) return reply("400", "两次密码不一致", null);
		if (accounts.putIfAbsent(username, new Account(nextId.getAndIncrement(), username, password)) != null)
			return reply("400", "账号已存在", null);
		smsCodes.remove(username);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("phoneNumber", username);
		return reply("200", "注册成功", data);
	}

	private Object login(Request r) {
		Account a = accounts.get(r.params.getOrDefault("account", ""));
		if (a == null || !a.password.equals(r.params.get("password"))) return reply(1001, "账号或密码错误", null);
		a.token = UUID.randomUUID().toString();
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("token", a.token);
		data.put("userId", String.valueOf(a.id));
		data.put("username", a.username);
		data.put("validPeriod", a.validUntil);
		return reply(1000, "登录成功", data);
	}

	private Object share(Request r) {
		Account a = accounts.get(r.params.getOrDefault("username", ""));
		if (a == null) return reply(1002, "用户不存在", null);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("shareUrl", url() + "s/" + a.id);
		return reply(1000, "", data);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String token = ex.getRequestHeaders().getFirst("token");
		Account account = null;
		if (token != null && !token.isEmpty())
			for (Account a : accounts.values()) if (token.equals(a.token)) account = a;
		Route route = routes.get(path);
		int status = 200;
		String body;
		try {
			body = route == null ? null : GSON.toJson(route.handle(new Request(path, params, account)));
			if (body == null) status = 404;
		} catch (Exception e) {
			status = 500;
			body = GSON.toJson(reply(500, String.valueOf(e), null));
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
				URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] hexToBytes(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return out;
	}

	private static String randomText(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return sb.toString();
	}
}
