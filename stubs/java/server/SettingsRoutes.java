// Stand-in for the app server's settings calls: login check, sign-in gift, account deletion, host list, notice, binding, passwords, upload parameters, the log object store (OSS) and its plain pages.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsRoutes {
	/** The bucket the app uploads its logs to; objects are stored under /BUCKET/key. */
	public static final String BUCKET = "galdalio";
	/** The app's setting that points the OSS SDK at this server. */
	public static final String KEY_OSS_ENDPOINT = "oss_endpoint";

	private final AppServer server;
	/** Minutes of validity the daily sign-in gives. */
	public volatile long signGiftMins = 60;
	/** The current notice ("" when there is none). */
	public volatile String notice = "";
	/** Uploaded objects by key. */
	public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
	private final Map<AppServer.Account, LocalDate> signedOn = new ConcurrentHashMap<>();
	/** Issued upload credentials: access key id to security token. */
	private final Map<String, String> uploadTokens = new ConcurrentHashMap<>();

	SettingsRoutes(AppServer server) {
		this.server = server;
		server.route("/api/user/checkLogin", this::checkLogin);
		server.route("/api/user/vipSign", this::vipSign);
		server.route("/api/user/logoutDel", this::logoutDel);
		server.route("/api/user/bindAccount", this::bindAccount);
		server.route("/api/user/changePassword", this::changePassword);
		server.route("/api/user/forgetPassword", this::forgetPassword);
		server.route("/api/app/hostList", this::hostList);
		server.route("/api/app/notice", r -> AppServer.reply(200, "", notice));
		server.route("/api/app/uploadParameters", this::uploadParameters);
	}

	private Object checkLogin(AppServer.Request r) {
		if (r.account == null) return AppServer.reply(1001, "登录已失效，请重新登录", null);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("token", r.account.token);
		data.put("userId", String.valueOf(r.account.id));
		data.put("username", r.account.username);
		data.put("validPeriod", r.account.validUntil);
		return AppServer.reply(1000, "", data);
	}

	/** Once a day: the gift minutes are added from now or from the current end, whichever is later. */
	private Object vipSign(AppServer.Request r) {
		AppServer.Account a = r.account;
		if (a == null) return AppServer.reply("1001", "登录已失效，请重新登录", null);
		LocalDate today = LocalDate.now();
		if (today.equals(signedOn.put(a, today))) return AppServer.reply("1002", "今日已签到", null);
		a.validUntil = Math.max(a.validUntil, System.currentTimeMillis()) + signGiftMins * 60_000L;
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("signGiftmins", signGiftMins);
		data.put("validPeriod", a.validUntil);
		return AppServer.reply("1000", "签到成功", data);
	}

	private Object logoutDel(AppServer.Request r) {
		if (r.account == null) return AppServer.reply(1001, "登录已失效，请重新登录", null);
		server.accounts.values().removeIf(a -> a == r.account);
		return AppServer.reply(200, "账号已注销", null);
	}

	/** Binds a phone number or email (with the code sent to it) to the signed-in account, which is then known by it. */
	private Object bindAccount(AppServer.Request r) {
		if (r.account == null) return AppServer.reply(1001, "登录已失效，请重新登录", null);
		String account = r.params.getOrDefault("account", "");
		String code = server.smsCode(account);
		if (code == null || !code.equals(r.params.get("code"))) return AppServer.reply(1003, "验证码错误", null);
		if (server.accounts.putIfAbsent(account, r.account) != null) return AppServer.reply(1004, "该账号已被绑定", null);
		r.account.username = account;
		return AppServer.reply(200, "绑定成功", null);
	}

	private Object changePassword(AppServer.Request r) {
		if (r.account == null) return AppServer.reply(1001, "登录已失效，请重新登录", null);
		if (!r.account.password.equals(r.params.get("oldPassword"))) return AppServer.reply(1005, "原密码错误", null);
		String password = r.params.getOrDefault("newPassword", "");
		if (password.isEmpty()) return AppServer.reply(1006, "新密码不能为空", null);
		r.account.password = password;
		return AppServer.reply(200, "密码修改成功", null);
	}

	private Object forgetPassword(AppServer.Request r) {
		String account = r.params.getOrDefault("account", "");
		AppServer.Account a = server.accounts.get(account);
		if (a == null) return AppServer.reply(1002, "账号不存在", null);
		String code = server.smsCode(account);
		if (code == null || !code.equals(r.params.get("code"))) return AppServer.reply(1003, "验证码错误", null);
		String password = r.params.getOrDefault("password", "");
		if (password.isEmpty()) return AppServer.reply(1006, "新密码不能为空", null);
		a.password = password;
		return AppServer.reply(200, "密码已重置", null);
	}

	/** This server under both of its local names, and its customer-service page. */
	private Object hostList(AppServer.Request r) {
		String url = server.url();
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("hosts", Arrays.asList(url, url.replace("127.0.0.1", "localhost")));
		data.put("kefu", url + "page/kefu");
		return AppServer.reply(200, "", data);
	}

	/** Temporary credentials that the object store accepts. */
	private Object uploadParameters(AppServer.Request r) {
		if (r.account == null) return AppServer.reply(1001, "登录已失效，请重新登录", null);
		String id = "STS." + UUID.randomUUID().toString().replace("-", "");
		String token = UUID.randomUUID().toString();
		uploadTokens.put(id, token);
		Map<String, Object> credentials = new LinkedHashMap<>();
		credentials.put("accessKeyId", id);
		credentials.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
		credentials.put("securityToken", token);
		credentials.put("expiration", String.valueOf(System.currentTimeMillis() + 3_600_000L));
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("credentials", credentials);
		return AppServer.reply(1000, "", data);
	}

	/** PUT /BUCKET/key with issued credentials ("OSS id:signature" and the security token) stores the body. */
	void putObject(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String id = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 4 ? auth.substring(4, auth.indexOf(':')) : "";
		String token = uploadTokens.get(id);
		byte[] body = ex.getRequestBody().readAllBytes();
		int status;
		if (!"PUT".equals(ex.getRequestMethod())) status = 405;
		else if (token == null || !token.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) status = 403;
		else {
			objects.put(ex.getRequestURI().getPath().substring(BUCKET.length() + 2), body);
			status = 200;
			ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"");
		}
		ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
		ex.sendResponseHeaders(status, -1);
		ex.close();
	}

	/** The plain pages the app shows in its web views: /page/name. */
	void page(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/page/".length());
		byte[] html = ("<html><body><h3>" + name + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, html.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(html);
		}
	}
}
