/*
 * Drives ProxyEngineModule, got from ProxyRuntimePackage under the single name in its module info
 * map. It runs against Robolectric's VPN, service, looper and settings shadows. Answers that
 * arrive from other threads are waited on with await, and events sent to JS are read back from
 * host.events as strings. tearDown destroys any service a test built and deletes the connectivity
 * report file, so later tests start without either.
 */
package com.solberel.app.proxyruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.vpn.LocalStatWorker;
import app.vpn.ShadowsocksRVpnService;
import c.ServiceConstants;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.model.ReactModuleInfo;
import com.solberel.app.proxyruntime.bridge.ProxyRuntimePackage;

import common.ProxyStateStore;

import example.Answer;
import example.Host;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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

/** ProxyEngine (com.solberel) through ProxyRuntimePackage; its own names are hidden (they decode to ""). */
@RunWith(RobolectricTestRunner.class)
public class ProxyEngineModuleTest {
    private Application app;
    private Host host;
    private ProxyEngineModule module;
    /**
     * Set only by the start test; tearDown destroys it when it is non-null.
     */
    private ServiceController<ServiceConstants> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a debug build: a release build loads the native library by its hidden name and exits
        BuildConfig.DEBUG = true;
        host = new Host(app);
        // ProxyStateStore.INSTANCE is one object for the whole process, so bypass targets added in
        // one test would otherwise be seen by the next.
        ProxyStateStore.INSTANCE.clearBypassTargets();
        module = host.module(new ProxyRuntimePackage(), registeredName());
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        new File(app.getNoBackupFilesDir(), "shadowsocksr/sslocal-connectivity.json").delete();
    }

    private static String registeredName() {
        // Takes the first key of the module info map. The map has exactly one entry, as the
        // registration test asserts, so this is the module's name.
        return new ProxyRuntimePackage().getReactModuleInfoProvider().getReactModuleInfos().keySet().iterator().next();
    }

    private static Answer await(Answer answer) throws InterruptedException {
        // Runs at most 100 rounds of looper idling plus a 50 ms sleep, about five seconds, then
        // idles once more for anything posted in the last round. It returns the Answer even if it
        // never settled, so callers check code or value themselves.
        for (int i = 0; i < 100 && !answer.settled; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /**
     * Builds a one-profile config. Numbers go in as doubles because ReadableMap holds JS numbers
     * that way. An empty host is what the start test uses to get invalid_config.
     */
    private static ReadableMap config(String host) {
        WritableMap server = Arguments.createMap();
        server.putString("host", host);
        server.putDouble("remotePort", 8388);
        server.putString("password", "pw");
        server.putString("method", "aes-256-gcm");
        server.putDouble("userId", 7);
        server.putString("userPass", "up");
        WritableArray profiles = Arguments.createArray();
        profiles.pushMap(server);
        WritableMap config = Arguments.createMap();
        config.putArray("profiles", profiles);
        return config;
    }

    private static WritableArray array(String... values) {
        return Arguments.fromList(Arrays.asList(values));
    }

    @Test
    public void packageRegistersOneTurboModuleUnderItsHiddenName() {
        ProxyRuntimePackage pkg = new ProxyRuntimePackage();
        Map<String, ReactModuleInfo> infos = pkg.getReactModuleInfoProvider().getReactModuleInfos();
        assertEquals(1, infos.size());
        String name = registeredName();
        // The registered name is the empty string, yet the info entry, getName and the lookup in
        // setUp all agree on it.
        assertEquals("", name);
        assertEquals(ProxyEngineModule.class.getName(), infos.get(name).className());
        assertTrue(infos.get(name).isTurboModule());
        List<NativeModule> modules = pkg.createNativeModules(host.context);
        assertEquals(1, modules.size());
        assertEquals(name, modules.get(0).getName());
        assertNull(pkg.getModule("OtherModule", host.context));
        assertTrue(pkg.createViewManagers(host.context).isEmpty());
    }

    @Test
    public void prepareAsksForConsentOnceThroughTheActivity() {
        // A non-null prepare intent means VPN consent is still needed, and a null intent, set
        // below, means consent is held.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        // With no resumed activity, prepare still resolves rather than rejecting, with a map that
        // carries a message key.
        ReadableMap noActivity = (ReadableMap) Host.call(module::prepare).value;
        assertTrue(noActivity.hasKey("message"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.context.onHostResume(activity);
        Answer asked = Host.call(module::prepare);
        // With an activity, the consent screen is started for result, and the answer stays pending
        // until onActivityResult arrives with REQUEST_CODE_PREPARE_VPN.
        assertFalse(asked.settled);
        assertEquals(ProxyEngineModule.REQUEST_CODE_PREPARE_VPN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A second prepare while the first is pending resolves at once with a message and does not
        // start another consent screen.
        assertTrue(((ReadableMap) Host.call(module::prepare).value).hasKey("message"));
        // RESULT_OK for that request code settles the first answer with a map whose platform is
        // android.
        host.context.onActivityResult(activity, ProxyEngineModule.REQUEST_CODE_PREPARE_VPN, Activity.RESULT_OK, null);
        assertTrue(asked.resolved);
        assertEquals("android", ((ReadableMap) asked.value).getString("platform"));

        ShadowVpnService.setPrepareResult(null);
        ReadableMap granted = (ReadableMap) Host.call(module::prepare).value;
        assertFalse(granted.hasKey("message"));
    }

    @Test
    public void startToConnectedStatusUpdateAndStop() throws Exception {
        // An empty host is rejected as invalid_config. A valid host is rejected as not_authorized
        // while a prepare intent is still pending.
        assertEquals("invalid_config", await(Host.call(p -> module.startWithConfig(config(""), p))).code);
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        assertEquals("not_authorized", await(Host.call(p -> module.startWithConfig(config("10.0.0.1"), p))).code);
        ShadowVpnService.setPrepareResult(null);

        // With consent held, start sends ACTION_START to the service with the config as JSON in
        // the configJson extra. The module adds localPort 51080 to that JSON.
        Answer start = Host.call(p -> module.startWithConfig(config("10.0.0.1"), p));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceConstants.ACTION_START, intent.getAction());
        JSONObject sent = new JSONObject(intent.getStringExtra("configJson"));
        assertEquals("10.0.0.1", sent.getJSONArray("profiles").getJSONObject(0).getString("host"));
        assertEquals(51080, sent.getInt("localPort"));
        // the service is up; Connected is written as the service writes it once its tunnel runs
        service = Robolectric.buildService(ServiceConstants.class, intent).create();
        ShadowsocksRVpnService.Companion.saveState(app, "Connected", null);
        // The start answer settles only once the saved state reads Connected, and it reports
        // connected with the profile's host.
        ReadableMap connected = (ReadableMap) await(start).value;
        assertEquals("connected", connected.getString("state"));
        assertEquals("10.0.0.1", connected.getString("serverHost"));
        assertEquals("connected", ((ReadableMap) Host.call(module::status).value).getString("state"));

        // update compares the service's state with the module's hidden state names: none matches
        Answer update = await(Host.call(p -> module.updateWithConfig(config("10.0.0.2"), p)));
        assertEquals("unknown", update.code);
        assertEquals("", update.message);

        Answer stop = Host.call(module::stop);
        Intent stopIntent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceConstants.ACTION_STOP, stopIntent.getAction());
        // Robolectric only records started services, so onStartCommand is called by hand with the
        // stop intent to run the service's stop path.
        service.get().onStartCommand(stopIntent, 0, 2);
        assertEquals("idle", ((ReadableMap) await(stop).value).getString("state"));
        assertEquals("idle", ((ReadableMap) Host.call(module::status).value).getString("state"));
        // The first two events are from start: connecting, then connected with a connectedAt time,
        // each ending in the payload map's string form.
        assertEquals(" {state=connecting}", host.events.get(0));
        assertTrue(host.events.get(1), host.events.get(1).startsWith(" {state=connected, connectedAt="));
    }

    @Test
    public void buildNodeVpnConfigStopsAtTheNativeLibraryWhoseNameIsHidden() {
        WritableMap params = Arguments.createMap();
        params.putString("host", "10.0.0.1");
        // The native call fails by throwing UnsatisfiedLinkError out of the method itself, not by
        // rejecting the promise.
        assertThrows(UnsatisfiedLinkError.class, () -> module.buildNodeVpnConfig(params, new Answer()));
    }

    @Test
    public void trafficStatsAndMonitorEvents() throws Exception {
        // The recorded counters, tx 1200 and rx 3400, come back from getTrafficStats as doubles.
        LocalStatWorker.Companion.record(1200, 3400);
        ReadableMap stats = (ReadableMap) Host.call(module::getTrafficStats).value;
        assertEquals(1200, stats.getDouble("tx"), 0);
        assertEquals(3400, stats.getDouble("rx"), 0);

        // With 200 passed as the interval, no event is posted by 499 ms of looper time and exactly
        // one exists at 500 ms. Its payload starts with the recorded tx and rx.
        assertEquals(true, Host.call(p -> module.startTrafficMonitor(200, p)).value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(host.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, host.events.size());
        assertTrue(host.events.get(0), host.events.get(0).startsWith(" {tx=1200.0, rx=3400.0"));
        assertEquals(true, Host.call(module::stopTrafficMonitor).value);
        // After stopTrafficMonitor, two more seconds of looper time add no event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, host.events.size());

        // drainUserTraffic also throws UnsatisfiedLinkError straight from the call.
        assertThrows(UnsatisfiedLinkError.class, () -> module.drainUserTraffic(new Answer()));
    }

    @Test
    public void sessionBypassInputsSplitIntoIpsAndDomains() {
        WritableArray inputs = array(" 1.2.3.4 ", "Example.COM.", "10.0.0.0/8", "::1", "", "300.1.1.1", "1.2.3.4");
        assertEquals(true, Host.call(p -> module.addSessionBypassTargetsFromInputs(inputs, p)).value);
        ProxyStateStore.BypassSnapshot snapshot = ProxyStateStore.INSTANCE.bypassSnapshot();
        assertEquals(Arrays.asList("1.2.3.4", "10.0.0.0/8", "::1"), snapshot.ipTargets());
        assertEquals(Arrays.asList("example.com", "300.1.1.1"), snapshot.domainTargets());
        // Adding the same inputs again returns false, since nothing new is stored.
        assertEquals(false, Host.call(p -> module.addSessionBypassTargetsFromInputs(inputs, p)).value);
        // count, IPs and domains go under hidden keys, which all decode to "": the last one stays
        ReadableMap answer = (ReadableMap) Host.call(module::getSessionBypassTargets).value;
        assertEquals(1, answer.toHashMap().size());
        assertEquals(Arrays.asList("example.com", "300.1.1.1"), answer.getArray("").toArrayList());

        assertEquals(true, Host.call(p -> module.addSessionBypassTargets(array("8.8.8.8"), array("a.test"), p)).value);
        assertEquals(Arrays.asList("8.8.8.8"), ProxyStateStore.INSTANCE.bypassSnapshot().ipTargets());
        assertEquals(true, Host.call(module::clearSessionBypassTargets).value);
        // Clearing an already empty set returns false, and the count afterwards is 0.
        assertEquals(false, Host.call(module::clearSessionBypassTargets).value);
        assertEquals(0, ProxyStateStore.INSTANCE.bypassSnapshot().targetCount());
    }

    @Test
    public void privateDnsAndConnectivityStatus() throws Exception {
        // The private DNS mode and host are written as raw Settings.Global strings. The status
        // echoes both, with active false in this setup.
        Settings.Global.putString(app.getContentResolver(), "private_dns_mode", "hostname");
        Settings.Global.putString(app.getContentResolver(), "private_dns_specifier", "dns.example");
        ReadableMap dns = (ReadableMap) Host.call(module::getPrivateDnsStatus).value;
        assertEquals("hostname", dns.getString("mode"));
        assertEquals("dns.example", dns.getString("serverName"));
        assertFalse(dns.getBoolean("active"));
        // Opening private DNS settings resolves true and starts an activity with ACTION_SETTINGS.
        assertEquals(true, Host.call(module::openPrivateDnsSettings).value);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Before the report file exists the status resolves null. Once the JSON file is written
        // under the no-backup files directory, its fields come back, with latency_ms as a double.
        assertNull(Host.call(module::getConnectivityStatus).value);
        File report = new File(app.getNoBackupFilesDir(), "shadowsocksr/sslocal-connectivity.json");
        report.getParentFile().mkdirs();
        Files.writeString(report.toPath(), "{\"state\":\"ok\",\"latency_ms\":42,\"last_error\":\"\"}");
        ReadableMap connectivity = (ReadableMap) Host.call(module::getConnectivityStatus).value;
        assertEquals("ok", connectivity.getString("state"));
        assertEquals(42, connectivity.getDouble("latency_ms"), 0);
    }

    @Test
    public void serviceAndDaemonCallsAnswerAsTheModuleSays() {
        // These calls resolve with fixed values: null for install, readiness and last error, and
        // true for ping and elevation.
        assertEquals("resolved null", Host.call(module::installService).toString());
        assertEquals("resolved null", Host.call(module::ensureReadyForVpnStart).toString());
        assertEquals("resolved true", Host.call(module::daemonPing).toString());
        assertEquals("resolved true", Host.call(module::isElevated).toString());
        assertEquals("resolved null", Host.call(module::getLastError).toString());
    }
}
