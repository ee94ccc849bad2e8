// Stand-in for the app server's acceleration calls: node info, start and stop reports, the subscription URL and the profile it serves.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class HomeRoutes {
	/** One acceleration as the app reported it; stoppedAt stays 0 until its stop report. */
	public static final class Connection {
		public final int id;
		public final String username;
		public final String nodeName;
		public volatile long stoppedAt;

		Connection(int id, String username, String nodeName) {
			this.id = id;
			this.username = username;
			this.nodeName = nodeName;
		}
	}

	private final AppServer server;
	/** The subscription profile (YAML) served at /sub/token; tests may replace it. */
	public volatile String profile = "mode: rule\n"
		+ "proxies:\n"
		+ "  - {name: 香港 01, type: ss, server: 127.0.0.1, port: 8388, cipher: aes-128-gcm, password: none}\n"
		+ "  - {name: 日本 01, type: ss, server: 127.0.0.1, port: 8389, cipher: aes-128-gcm, password: none}\n"
		+ "  - {name: 美国 01, type: ss, server: 127.0.0.1, port: 8390, cipher: aes-128-gcm, password: none}\n"
		+ "proxy-groups:\n"
		+ "  - {name: 节点选择, type: select, proxies: [香港 01, 日本 01, 美国 01]}\n"
		+ "  - {name: 自动选择, type: url-test, proxies: [香港 01, 日本 01]}\n"
		+ "rules:\n"
		+ "  - MATCH,节点选择\n";
	/** Whether Home shows its node and mode rows. */
	public volatile boolean countryFlag = true;
	public final List<Connection> connections = new CopyOnWriteArrayList<>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	HomeRoutes(AppServer server) {
		this.server = server;
		server.route("/api/node/selectNodeInfo", r -> {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("countryFlag", countryFlag);
			return AppServer.reply(200, "", data);
		});
		server.route("/api/app/startupStatus", this::startup);
		server.route("/api/app/stopStatus", this::stop);
		server.route("/api/node/subscription", this::subscription);
	}

	private Object startup(AppServer.Request r) {
		if (r.account == null) return AppServer.reply(1001, "登录已失效，请重新登录", null);
		Connection c = new Connection(nextId.getAndIncrement(), r.account.username, r.params.getOrDefault("nodeName", ""));
		connections.add(c);
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("id", c.id);
		return AppServer.reply(200, "", data);
	}

	private Object stop(AppServer.Request r) {
		String id = r.params.getOrDefault("id", "");
		for (Connection c : connections)
			if (String.valueOf(c.id).equals(id) && c.stoppedAt == 0) {
				c.stoppedAt = System.currentTimeMillis();
				return AppServer.reply(200, "", null);
			}
		return AppServer.reply(1002, "连接不存在", null);
	}

	/** The signed-in account's subscription URL on this server. */
	private Object subscription(AppServer.Request r) {
		if (r.account == null) return AppServer.reply("1001", "登录已失效，请重新登录", null);
		return AppServer.reply("1000", "", server.url() + "sub/" + r.account.token);
	}

	/** GET /sub/token: the profile, for a signed-in account's token. */
	void serveProfile(HttpExchange ex) throws IOException {
		String token = ex.getRequestURI().getPath().substring("/sub/".length());
		boolean known = false;
		for (AppServer.Account a : server.accounts.values()) if (token.equals(a.token)) known = true;
		byte[] body = known ? profile.getBytes(StandardCharsets.UTF_8) : new byte[0];
		ex.getResponseHeaders().set("Content-Type", "text/yaml; charset=utf-8");
		ex.sendResponseHeaders(known ? 200 : 403, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
