/*
 * Robolectric tests of the ProxyEngine module, driven through a Host helper whose call method
 * returns an Answer holding the promise's outcome and whose events list records what the module
 * emitted. Each test calls module methods and then plays the system's part. It either takes the
 * started-service intent and runs the service under a ServiceController, or writes the service's
 * stored state directly where the JVM cannot bring a tunnel up. Promise settlements and status
 * events are posted to the main looper, so await pumps it. tearDown destroys any service a test
 * built.
 */
package com.elroro.proxyruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;

import app.vpn.LocalStatWorker;
import app.vpn.ShadowsocksRVpnService;
import app.vpn.SslocalConfigBuilder;
import app.vpn.VpnConfig;

import c.ServiceConstants;

import com.elroro.proxyruntime.bg.SsLocalNativeBridge;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.sun.net.httpserver.HttpServer;

import example.Answer;
import example.Host;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ProxyEngineModuleTest {
    private Application app;
    private Host host;
    private ProxyEngineModule module;
    /**
     * Built only by tests that run the service, and reused within a test so that later intents
     * reach the same instance.
     */
    private ServiceController<ServiceConstants> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a debug build of the host: the runtime stand-in refuses every signature
        BuildConfig.DEBUG = true;
        // the user has already given VPN consent (Robolectric's default is "not yet")
        ShadowVpnService.setPrepareResult(null);
        // The module is built on Host's React context, so the events it emits land in host.events.
        host = new Host(app);
        module = new ProxyEngineModule(host.context);
    }

    @After
    public void tearDown() {
        // Only tests that built a service have one to destroy; in the others the field stays null.
        if (service != null) service.destroy();
    }

    /**
     * Tries up to 500 rounds of 20 ms, about 10 s, idling the main looper each round because
     * settlements are posted there. The final idle runs anything posted after the last check.
     */
    private static Answer await(Answer answer) throws InterruptedException {
        for (int i = 0; i < 500 && !answer.settled; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("promise not settled", answer.settled);
        return answer;
    }

    /**
     * remotePort and userId are put as doubles because bridge maps carry numbers that way.
     */
    private static WritableMap server(String host, int port) {
        WritableMap map = Arguments.createMap();
        map.putString("host", host);
        map.putDouble("remotePort", port);
        map.putString("password", "secret");
        map.putString("method", "aes-256-gcm");
        map.putDouble("userId", 7);
        map.putString("userPass", "pass");
        return map;
    }

    /**
     * A request listing the given hosts under servers, all on port 8388; start turns this list
     * into the service config's profiles.
     */
    private static ReadableMap servers(String... hosts) {
        WritableMap config = Arguments.createMap();
        com.facebook.react.bridge.WritableArray list = Arguments.createArray();
        for (String h : hosts) list.pushMap(server(h, 8388));
        config.putArray("servers", list);
        return config;
    }

    /** The OS's part: the intent the module sent reaches the service. */
    private Intent nextServiceIntent() {
        // Takes the next started service off Robolectric's queue, so each call consumes one
        // intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceConstants.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private List<String> stateEvents() {
        // Reduces each onStatusChange event to its state word, so an event containing
        // state=connecting gives connecting; other events are dropped.
        return host.events.stream().filter(e -> e.startsWith("onStatusChange")).map(e -> e.replaceAll(".*state=(\\w+).*", "$1")).toList();
    }

    /**
     * Start as far as Robolectric goes: the service takes the config and reports Connecting, then
     * its protect socket cannot bind (no unix sockets on the JVM) and it stops with that code.
     */
    @Test
    public void startHandsTheServersToTheServiceWhichStopsWhereTheHostEnds() throws Exception {
        // The module sends ACTION_START before the service runs, so the intent can be checked
        // while the promise is still pending.
        Answer start = Host.call(p -> module.start(servers("10.0.0.1", "10.0.0.2"), null, p));
        Intent intent = nextServiceIntent();
        assertEquals(ServiceConstants.ACTION_START, intent.getAction());
        JSONObject config = new JSONObject(intent.getStringExtra("configJson"));
        // Two servers become two profiles in order, and mtu comes out as 1500 although the request
        // names none.
        assertEquals(2, config.getJSONArray("profiles").length());
        assertEquals("10.0.0.2", config.getJSONArray("profiles").getJSONObject(1).getString("host"));
        assertEquals(1500, config.getInt("mtu"));

        // create and then startCommand runs the service's start path with this intent as start ID
        // 1.
        service = Robolectric.buildService(ServiceConstants.class, intent).create().startCommand(0, 1);
        // its startForeground(specialUse) needs the type and both permissions declared
        PackageManager pm = app.getPackageManager();
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE, pm.getServiceInfo(new ComponentName(app, ServiceConstants.class), 0).getForegroundServiceType());
        assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE)));
        await(start);
        // The rejection carries the message of the error the service stored on stopping, which the
        // launcher reads in its stopped branch.
        assertEquals("ProtectWorker 启动失败", start.message);
        // Exactly two status events: Connecting, then the stop, which the module shows as idle.
        assertEquals(Arrays.asList("connecting", "idle"), stateEvents());
        assertEquals("idle", ((ReadableMap) await(Host.call(module::status)).value).getString("state"));

        // one server: the whole map is the server
        Answer single = Host.call(p -> module.start(server("10.0.0.3", 443), null, p));
        intent = nextServiceIntent();
        assertEquals("10.0.0.3", new JSONObject(intent.getStringExtra("configJson")).getJSONArray("profiles").getJSONObject(0).getString("host"));
        // The same service instance takes the second start as start ID 2 instead of being rebuilt.
        service.withIntent(intent).startCommand(0, 2);
        assertEquals("ProtectWorker 启动失败", await(single).message);
    }

    @Test
    public void serverFailingValidationIsRejectedWithItsCode() throws Exception {
        // Port 0 fails validation before any intent is sent, so the promise is already rejected
        // when call returns and no service was started.
        Answer start = Host.call(p -> module.start(server("10.0.0.1", 0), null, p));
        assertEquals("invalid_config", start.code);
        // The validation reason travels in userInfo under details.reason, the shape
        // PromiseResults.reject builds.
        assertEquals("Port must be 1-65535", start.userInfo.getMap("details").getString("reason"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void prepareGrantedOrThroughTheConsentScreen() throws Exception {
        // With consent already given, prepare resolves at once with granted.
        assertEquals("granted", ((ReadableMap) Host.call(module::prepare).value).getString("permissionState"));

        // A non-null prepare intent means consent is still needed, so the consent screen must be
        // shown.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The module launches the consent screen from the current activity, so the host must be
        // resumed with one first.
        host.context.onHostResume(activity);
        Answer denied = Host.call(module::prepare);
        assertFalse(denied.settled);
        // 4243 is the request code the module starts the consent screen with; the result below is
        // sent back under it.
        assertEquals(4243, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Cancelling the consent screen resolves the pending prepare with denied rather than
        // rejecting it.
        host.context.onActivityResult(activity, 4243, Activity.RESULT_CANCELED, null);
        assertEquals("denied", ((ReadableMap) denied.value).getString("permissionState"));
    }

    /** Connected is written the way the service writes it once its tunnel is up (the step the JVM cannot take). */
    private Answer startToConnected(ReadableMap config) throws Exception {
        Answer start = Host.call(p -> module.start(config, null, p));
        Intent intent = nextServiceIntent();
        // The first call builds the service without a start command; later calls in the same test
        // reuse it.
        if (service == null) service = Robolectric.buildService(ServiceConstants.class, intent).create();
        ShadowsocksRVpnService.Companion.saveState(app, "Connected", null);
        // await lets the launcher's 100 ms poll see Connected and resolve.
        return await(start);
    }

    @Test
    public void connectedStatusUpdateAndStop() throws Exception {
        Answer start = startToConnected(servers("10.0.0.1"));
        assertEquals("connected", ((ReadableMap) start.value).getString("state"));
        ReadableMap status = (ReadableMap) await(Host.call(module::status)).value;
        // serverHost is the first profile's host, taken from the config that StatusBridge kept for
        // this start.
        assertEquals("10.0.0.1", status.getString("serverHost"));

        // update first stops the running service, so the next intent is ACTION_STOP rather than a
        // start.
        Answer update = Host.call(p -> module.update(servers("10.0.0.9"), p));
        Intent stop = nextServiceIntent();
        assertEquals(ServiceConstants.ACTION_STOP, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        // the module restarts from its own thread once it has seen Stopped
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++) Thread.sleep(50);
        Intent restart = nextServiceIntent();
        // The restarted config carries the updated server.
        assertEquals("10.0.0.9", new JSONObject(restart.getStringExtra("configJson")).getJSONArray("profiles").getJSONObject(0).getString("host"));
        ShadowsocksRVpnService.Companion.saveState(app, "Connected", null);
        assertEquals("10.0.0.9", ((ReadableMap) await(update).value).getString("serverHost"));

        Answer stopped = Host.call(module::stop);
        // The stop intent reaches the same service as start ID 3.
        service.withIntent(nextServiceIntent()).startCommand(0, 3);
        assertEquals("idle", ((ReadableMap) await(stopped).value).getString("state"));
        // connecting, and the idle between update's stop and restart, come and go with the timing
        // of the module's poll; the first and the last settled states are fixed
        List<String> settled = stateEvents().stream().filter(e -> !e.equals("connecting")).toList();
        // The first settled state is the initial connect; the last two are the updated connect and
        // the final stop.
        assertEquals("connected", settled.get(0));
        assertEquals(Arrays.asList("connected", "idle"), settled.subList(settled.size() - 2, settled.size()));
    }

    @Test
    public void sessionBypassTargetsAddGetClear() throws Exception {
        // Domains are trimmed and empties dropped, so " a.example " and "" leave just a.example.
        Answer added = Host.call(p -> module.addSessionBypassTargets(
            Arguments.fromList(Arrays.asList(" a.example ", "")), Arguments.fromList(List.of("192.0.2.1")), p));
        assertEquals(true, added.value);
        // Adding a domain already present, with no IPs, reports false because nothing changed.
        assertEquals(false, Host.call(p -> module.addSessionBypassTargets(
            Arguments.fromList(List.of("a.example")), Arguments.createArray(), p)).value);
        ReadableMap targets = (ReadableMap) Host.call(module::getSessionBypassTargets).value;
        // The version is kept so the test can check that a clear raises it by exactly one.
        double version = targets.getDouble("version");
        assertEquals(List.of("a.example"), targets.getArray("domains").toArrayList());
        assertEquals(List.of("192.0.2.1"), targets.getArray("ips").toArrayList());
        assertEquals(true, Host.call(module::clearSessionBypassTargets).value);
        targets = (ReadableMap) Host.call(module::getSessionBypassTargets).value;
        assertEquals(0, targets.getArray("domains").size());
        // Compared with delta 0: one clear adds exactly 1 to the version.
        assertEquals(version + 1, targets.getDouble("version"), 0);
    }

    @Test
    public void connectivityStatusFromTheRuntimeReport() throws Exception {
        // Before any runtime has written a report there is no file, so the status is null.
        assertNull(Host.call(module::getConnectivityStatus).value);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer check = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        check.createContext("/generate_204", exchange -> {
            // A length of -1 sends a 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        check.start();
        try {
            String url = "http://127.0.0.1:" + check.getAddress().getPort() + "/generate_204";
            VpnConfig config = VpnConfig.Companion.fromJson(new JSONObject()
                .put("profiles", new org.json.JSONArray().put(new JSONObject().put("host", "10.0.0.1").put("remotePort", 8388)))
                .put("urlTest", new JSONObject().put("url", url).put("expectedStatus", 204)));
            // the runtime started as the service starts it (no protect socket on the JVM)
            SslocalConfigBuilder builder = new SslocalConfigBuilder(app, config);
            // The runtime must report a successful start (0) before the test waits for its report.
            assertEquals(0, SsLocalNativeBridge.INSTANCE.startWithConfig(builder.buildConfigJson(), "", builder.getStatPath().getPath()));
            File report = new File(builder.getBaseDir(), "sslocal-connectivity.json");
            // The runtime writes its report on its own schedule, so the test waits up to 100
            // rounds of 50 ms for the file.
            for (int i = 0; i < 100 && !report.exists(); i++) Thread.sleep(50);
            ReadableMap status = (ReadableMap) Host.call(module::getConnectivityStatus).value;
            // The report's keys reach the host as they are, snake_case included.
            assertEquals("ok", status.getString("state"));
            assertEquals(url, status.getString("url"));
            assertEquals(204.0, status.getDouble("status_code"), 0);
            assertEquals(0.0, status.getDouble("consecutive_failures"), 0);
            builder.deleteFiles();
        } finally {
            // Stopped in finally so that a failed assertion does not leave the runtime or the
            // server running into later tests.
            SsLocalNativeBridge.INSTANCE.stop();
            check.stop(0);
        }
    }

    @Test
    public void privateDnsStatusAndSettings() throws Exception {
        // Settings.Global is writable under Robolectric, so the mode and specifier are set
        // directly.
        Settings.Global.putString(app.getContentResolver(), "private_dns_mode", "hostname");
        Settings.Global.putString(app.getContentResolver(), "private_dns_specifier", "dns.example");
        ReadableMap dns = (ReadableMap) Host.call(module::getPrivateDnsStatus).value;
        assertTrue(dns.getBoolean("supported"));
        assertEquals("hostname", dns.getString("mode"));
        // No active network gives no link properties, so serverName falls back to the specifier
        // and active is false.
        assertEquals("dns.example", dns.getString("serverName"));
        assertFalse(dns.getBoolean("active"));

        assertEquals(true, Host.call(module::openPrivateDnsSettings).value);
        // no settings app answers the private DNS page here, so the settings home opens
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void stateEventsResumeWhenTheHostComesBack() throws Exception {
        // Destroying and then resuming the host must leave the state listener registered; the rest
        // of the test proves it still fires.
        module.onHostDestroy();
        module.onHostResume();
        startToConnected(servers("10.0.0.1"));
        // Events from the start are cleared so that only the event caused by the stop is counted.
        host.events.clear();
        // the service stops on its own (the user revoked the VPN); only the preference listener sees it
        ShadowsocksRVpnService.Companion.saveState(app, "Stopped", null);
        // Idling the main looper delivers the preference change and the event it posts.
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped is shown as idle, the same as in the start test.
        assertEquals(List.of("idle"), stateEvents());
    }

    @Test
    public void trafficMonitorAndStats() throws Exception {
        // Sets the counters the traffic monitor reads: 1000 sent and 3000 received.
        LocalStatWorker.Companion.record(1000, 3000);
        ReadableMap stats = (ReadableMap) Host.call(module::getTrafficStats).value;
        assertEquals(1000.0, stats.getDouble("tx"), 0);
        assertEquals(3000.0, stats.getDouble("rx"), 0);

        // The 200 ms asked for is raised to the 500 ms floor.
        assertEquals(true, Host.call(p -> module.startTrafficMonitor(200, p)).value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long updates = host.events.stream().filter(e -> e.startsWith("onTrafficUpdate")).count();
        // At 500 ms over 1000 ms of looper time, ticks fire at 500 and 1000, giving exactly 2
        // events.
        assertEquals(2, updates);
        assertEquals(true, Host.call(module::stopTrafficMonitor).value);
        // Another 2000 ms after stop adds no events, which shows the tick loop ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(updates, host.events.stream().filter(e -> e.startsWith("onTrafficUpdate")).count());
    }
}
