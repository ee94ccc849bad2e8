/*
 * Drives each native module under Robolectric the way React Native would, and prints what every
 * call settles to, one line per call. A Host supplies the context and looks modules up by their
 * registered name, asserting that the package registers it; modules without a package are
 * constructed directly on host.context. Calls that settle later are kept as Answers and waited on
 * by idling the main looper, while the VPN service the module started is run by hand through
 * Robolectric's service controller. Calls that need the native library are caught on
 * UnsatisfiedLinkError, and the events the modules emitted are printed last.
 */
package example;

import android.content.Intent;
import android.os.Looper;

import com.branebex.SystemVersionModule;
import com.brivelio.DeviceNameModule;
import com.daldera.DeviceModelModule;
import com.elroro.filemanager.FileManagerPlatformBridge;
import com.elroro.proxyruntime.ProxyEngineModule;
import com.elroro.storage.StoragePlatformBridge;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.galvaza.OaidModule;
import com.galvaza.OaidPackage;
import com.landaza.VersionInfoModule;
import com.lanrozo.PushNotificationModule;
import com.melrevik.DeviceIdModule;
import com.solberel.geodata.bridge.GeoDataPackage;
import com.solberel.hwdisplayname.n.p.q.r.sw.DeviceNamePackage;
import com.solberel.hwmodeldata.j.k.m.n.p.q.r.DeviceModelPackage;
import com.solberel.hwuuid.g.h.i.j.k.m.n.p.DeviceIdPackage;
import com.solberel.msgrelay.d.e.f.g.hm.PushNotificationPackage;
import com.solberel.platformbuild.r.s.t.u.v.w.b.SystemVersionPackage;
import com.solberel.shieldmg.w.b.c.d.e.fj.AntiDebugCollectorPackage;
import com.solberel.srvchat.k.m.n.p.qu.CustomerServicePackage;

import google.appintegrity.AppIntegrityModule;

import com.solberel.app.proxyruntime.bridge.ProxyRuntimePackage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The native-module example: does React Native's part under Robolectric and prints what each
 * module answers. Run: mvn -B -q test -Dtest=NativeModulesExample
 */
@RunWith(RobolectricTestRunner.class)
public class NativeModulesExample {

    /**
     * String concatenation renders the answer, so an Answer prints as pending, resolved or
     * rejected, lists and maps print through their toString, and null prints as null.
     */
    static void print(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }

    /** Lets the main looper run until the module settles the promise (at most 10 s). */
    static Answer settled(Answer answer) throws InterruptedException {
        // At most 200 rounds with a 50 ms sleep each, about 10 s, stopping as soon as settled is
        // seen; the Answer is returned either way, so a call that never settles prints as pending.
        for (int i = 0; i < 200 && !answer.settled; i++) {
            // Runs the main-looper tasks already due, which is where a module posting to the main
            // thread gets to settle; the sleep then gives background threads time.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return answer;
    }

    @Test
    public void run() throws Exception {
        // The Host's device-event listener starts collecting here, so every event emitted by any
        // module below lands in host.events for the last print.
        Host host = new Host(RuntimeEnvironment.getApplication());

        // Device info
        SystemVersionModule systemVersion = host.module(new SystemVersionPackage(), "RNSystemVersionModule");
        // Host.call hands the method a fresh Answer and returns it at once, so a promise settled
        // later prints as pending here.
        print("RNSystemVersionModule.getSystemVersion", Host.call(systemVersion::getSystemVersion));
        DeviceNameModule deviceName = host.module(new DeviceNamePackage(), "RNDeviceNameModule");
        print("RNDeviceNameModule.getDeviceName", Host.call(deviceName::getDeviceName));
        // A second package class registers the same module name; Host.module checks each package's
        // own infos, so this lookup must pass on its own.
        DeviceNameModule deviceName2 = host.module(new app.vpn.DeviceNamePackage(), "RNDeviceNameModule");
        print("RNDeviceNameModule (app.vpn package).getDeviceName", Host.call(deviceName2::getDeviceName));
        DeviceModelModule deviceModel = host.module(new DeviceModelPackage(), "RNDeviceModelModule");
        print("RNDeviceModelModule.getDeviceModel", Host.call(deviceModel::getDeviceModel));
        DeviceIdModule deviceId = host.module(new DeviceIdPackage(), "DeviceId");
        print("DeviceId.getDeviceId", Host.call(deviceId::getDeviceId));
        OaidModule oaid = host.module(new OaidPackage(), "Oaid");
        print("Oaid.getDeviceId", Host.call(oaid::getDeviceId));
        // no package names VersionInfo or AppIntegrity: the host creates them itself
        VersionInfoModule versionInfo = new VersionInfoModule(host.context);
        print("VersionInfo.getVersionName", Host.call(versionInfo::getVersionName));
        print("VersionInfo.getVersionCode", Host.call(versionInfo::getVersionCode));

        // Push notifications (no activity here: requestPermission and the initial press have none to use)
        PushNotificationModule push = host.module(new PushNotificationPackage(), "PushNotification");
        // Creates the channel whose id, news, the display payload below names as its channelId.
        print("PushNotification.createChannel", Host.call(p -> push.createChannel("news", "News", 4, p)));
        print("PushNotification.getPermissionStatus", Host.call(push::getPermissionStatus));
        print("PushNotification.requestPermission", Host.call(push::requestPermission));
        print("PushNotification.display", Host.call(p -> push.display(
            "{\"messageId\":\"m1\",\"notification\":{\"title\":\"Hello\",\"body\":\"World\",\"channelId\":\"news\"}}", p)));
        // The trigger is one minute ahead, now plus 60_000 ms, so the time is still in the future
        // when schedule runs.
        String later = "{\"notification\":{\"id\":\"s1\",\"title\":\"Later\"},\"trigger\":{\"timestamp\":"
            + (System.currentTimeMillis() + 60_000) + "}}";
        print("PushNotification.schedule", Host.call(p -> push.schedule(later, p)));
        print("PushNotification.cancel", Host.call(p -> push.cancel(later, p)));
        print("PushNotification.cancelAll", Host.call(push::cancelAll));
        print("PushNotification.getInitialPressEvent", Host.call(push::getInitialPressEvent));

        // Integrity; this host runs a debug build (a release build whose signature differs exits)
        google.appintegrity.BuildConfig.DEBUG = true;
        // Each package has its own BuildConfig, so all three flags are set, and they are set
        // before any of those modules is constructed.
        com.elroro.proxyruntime.BuildConfig.DEBUG = true;
        com.solberel.app.proxyruntime.BuildConfig.DEBUG = true;
        AppIntegrityModule integrity = new AppIntegrityModule(host.context);
        print("AppIntegrity.getSigningCertFingerprint", Host.call(integrity::getSigningCertFingerprint));
        print("AppIntegrity.verify", Host.call(integrity::verify));

        // Storage and file manager bridges
        StoragePlatformBridge.install(host.context);
        print("StoragePlatformBridge.getStorageBaseDir", StoragePlatformBridge.getStorageBaseDir());
        FileManagerPlatformBridge.install(host.context);
        for (String dir : new String[] {"AppData", "AppLocalData", "Document", "Download", "AppCache", "Temp", "AppConfig", "AppLog"}) {
            print("FileManagerPlatformBridge.resolveBaseDir(" + dir + ")", FileManagerPlatformBridge.resolveBaseDir(dir));
        }

        // ProxyEngine (com.elroro); no package names it: the host creates it
        ProxyEngineModule proxy = new ProxyEngineModule(host.context);
        // No activity is attached to the context, and this prepare runs before any consent is
        // recorded.
        print("ProxyEngine.prepare (no consent yet, no activity)", Host.call(proxy::prepare));
        // VpnService.prepare returns null once the app holds consent, and the shadow returns the
        // value set here from now on, so the second prepare sees consent given.
        ShadowVpnService.setPrepareResult(null); // the user gives VPN consent
        print("ProxyEngine.prepare", Host.call(proxy::prepare));
        WritableMap server = Arguments.createMap();
        server.putString("host", "10.0.0.1");
        server.putDouble("remotePort", 0);
        print("ProxyEngine.start (port 0)", Host.call(p -> proxy.start(server, null, p)));
        server.putDouble("remotePort", 8388);
        server.putString("password", "secret");
        server.putDouble("userId", 1);
        server.putString("userPass", "pass");
        // Not printed yet, because this promise is read only after the service has been run below.
        Answer start = Host.call(p -> proxy.start(server, null, p));
        // the OS's part: the start intent reaches the VPN service, which stops where the JVM has no unix sockets
        Intent startIntent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Builds the service from the intent that start sent, then runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(c.ServiceConstants.class, startIntent).create().startCommand(0, 1);
        // Up to 300 rounds with a 20 ms sleep each, about 6 s, for the start promise; if the time
        // runs out, the print below shows pending.
        for (int i = 0; i < 300 && !start.settled; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print("ProxyEngine.start", start);
        print("ProxyEngine.status", Host.call(proxy::status));
        print("ProxyEngine.addSessionBypassTargets", Host.call(p -> proxy.addSessionBypassTargets(
            Arguments.fromList(java.util.List.of("a.example")), Arguments.fromList(java.util.List.of("192.0.2.1")), p)));
        print("ProxyEngine.getSessionBypassTargets", Host.call(proxy::getSessionBypassTargets));
        print("ProxyEngine.clearSessionBypassTargets", Host.call(proxy::clearSessionBypassTargets));
        print("ProxyEngine.getConnectivityStatus", Host.call(proxy::getConnectivityStatus));
        print("ProxyEngine.getPrivateDnsStatus", Host.call(proxy::getPrivateDnsStatus));
        print("ProxyEngine.startTrafficMonitor", Host.call(p -> proxy.startTrafficMonitor(1000, p)));
        print("ProxyEngine.getTrafficStats", Host.call(proxy::getTrafficStats));
        print("ProxyEngine.stopTrafficMonitor", Host.call(proxy::stopTrafficMonitor));

        // ProxyEngine (com.solberel) through ProxyRuntimePackage. Its names are hidden and read "": it
        // registers under "", its answers' keys and its events are named "" (see README)
        ProxyRuntimePackage runtime = new ProxyRuntimePackage();
        // Printed before the lookup, so the registered names show even if Host.module then fails
        // its assertion.
        print("ProxyRuntimePackage module infos", runtime.getReactModuleInfoProvider().getReactModuleInfos());
        // Host.module asserts that the empty name is in the package's infos before asking for the
        // module.
        com.solberel.app.proxyruntime.ProxyEngineModule engine = host.module(runtime, "");
        print("ProxyEngine.prepare", Host.call(engine::prepare));
                // One node map; it goes into the profiles that both startWithConfig and
                // updateWithConfig receive, and later into buildNodeVpnConfig.
                WritableMap node = Arguments.createMap();
        node.putString("host", "127.0.0.1");
        node.putDouble("remotePort", 8388);
        node.putString("password", "pw");
        node.putString("method", "aes-256-gcm");
        node.putDouble("userId", 1);
        node.putString("userPass", "pw");
        WritableMap vpnConfig = Arguments.createMap();
        // toHashMap turns the node into a plain Map, so Arguments.fromList can convert it into a
        // nested map inside profiles.
        vpnConfig.putArray("profiles", Arguments.fromList(java.util.List.of(node.toHashMap())));
        // Kept unprinted until the VPN service below has been run and settled has waited on it.
        Answer engineStart = Host.call(p -> engine.startWithConfig(vpnConfig, p));
        // the system's part: it runs the VPN service the module started (its tunnel cannot come up on the JVM)
        ServiceController<c.ServiceConstants> vpn = Robolectric.buildService(c.ServiceConstants.class,
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // settled idles the main looper for up to 10 s; the service controller stays alive through
        // update and stop.
        print("ProxyEngine.startWithConfig", settled(engineStart));
        print("ProxyEngine.status", Host.call(engine::status));
        print("ProxyEngine.updateWithConfig", settled(Host.call(p -> engine.updateWithConfig(vpnConfig, p))));
        print("ProxyEngine.stop", settled(Host.call(engine::stop)));
        // destroy runs the service's onDestroy, and only after stop has settled.
        vpn.destroy();
        print("ProxyEngine.getLastError", Host.call(engine::getLastError));
        print("ProxyEngine.getTrafficStats", Host.call(engine::getTrafficStats));
        print("ProxyEngine.startTrafficMonitor", Host.call(p -> engine.startTrafficMonitor(500, p)));
        // Advances the main looper's clock by the 500 ms interval just requested, so any task
        // delayed by up to that much runs before the monitor is stopped.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        print("ProxyEngine.stopTrafficMonitor", Host.call(engine::stopTrafficMonitor));
        print("ProxyEngine.addSessionBypassTargetsFromInputs",
            Host.call(p -> engine.addSessionBypassTargetsFromInputs(Arguments.fromList(java.util.List.of("1.1.1.1", "Example.com")), p)));
        print("ProxyEngine.getSessionBypassTargets", Host.call(engine::getSessionBypassTargets));
        print("ProxyEngine.addSessionBypassTargets", Host.call(p -> engine.addSessionBypassTargets(
            Arguments.fromList(java.util.List.of("8.8.8.8")), Arguments.fromList(java.util.List.of("a.example")), p)));
        print("ProxyEngine.clearSessionBypassTargets", Host.call(engine::clearSessionBypassTargets));
        print("ProxyEngine.getPrivateDnsStatus", Host.call(engine::getPrivateDnsStatus));
        print("ProxyEngine.openPrivateDnsSettings", Host.call(engine::openPrivateDnsSettings));
        print("ProxyEngine.getConnectivityStatus", Host.call(engine::getConnectivityStatus));
        print("ProxyEngine.installService", Host.call(engine::installService));
        print("ProxyEngine.ensureReadyForVpnStart", Host.call(engine::ensureReadyForVpnStart));
        print("ProxyEngine.daemonPing", Host.call(engine::daemonPing));
        print("ProxyEngine.isElevated", Host.call(engine::isElevated));
        // these two need the native library, whose name is hidden
        for (String call : new String[] {"buildNodeVpnConfig", "drainUserTraffic"}) {
            // Only UnsatisfiedLinkError is caught; a call that returns normally prints nothing,
            // and any other throwable fails the test.
            try {
                // Each call gets a throwaway Answer, since only the link error is reported.
                if (call.equals("drainUserTraffic")) engine.drainUserTraffic(new Answer());
                else engine.buildNodeVpnConfig(node, new Answer());
            } catch (UnsatisfiedLinkError e) {
                print("ProxyEngine." + call, "stops: " + e.getMessage());
            }
        }

        // Packages that register nothing
        for (ReactPackage pkg : new ReactPackage[] {new AntiDebugCollectorPackage(), new CustomerServicePackage(), new GeoDataPackage()}) {
            print(pkg.getClass().getSimpleName() + ".createNativeModules", pkg.createNativeModules(host.context));
            print(pkg.getClass().getSimpleName() + ".createViewManagers", pkg.createViewManagers(host.context));
        }
        print("GeoDataPackage module infos", new GeoDataPackage().getReactModuleInfoProvider().getReactModuleInfos());

        // host.events is a CopyOnWriteArrayList, so events added from other threads while this
        // line reads it cannot break the print.
        if (!host.events.isEmpty()) print("events", host.events);
    }
}
