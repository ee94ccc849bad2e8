/*
 * Checks that several ReactPackages each hand out a working device-info module, looked up by
 * registered name through Host.module, whose promise prints as "resolved <value>". It also checks
 * that three packages register no native modules and no view managers.
 */
package com.solberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.branebex.SystemVersionModule;
import com.brivelio.DeviceNameModule;
import com.daldera.DeviceModelModule;
import com.facebook.react.ReactPackage;
import com.galvaza.OaidModule;
import com.galvaza.OaidPackage;
import com.melrevik.DeviceIdModule;
import com.solberel.geodata.bridge.GeoDataPackage;
import com.solberel.hwdisplayname.n.p.q.r.sw.DeviceNamePackage;
import com.solberel.hwmodeldata.j.k.m.n.p.q.r.DeviceModelPackage;
import com.solberel.hwuuid.g.h.i.j.k.m.n.p.DeviceIdPackage;
import com.solberel.platformbuild.r.s.t.u.v.w.b.SystemVersionPackage;
import com.solberel.shieldmg.w.b.c.d.e.fj.AntiDebugCollectorPackage;
import com.solberel.srvchat.k.m.n.p.qu.CustomerServicePackage;

import example.Answer;
import example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeModulePackagesTest {

    @Test
    public void deviceInfoModulesAnswerThroughTheirPackages() {
        Application app = RuntimeEnvironment.getApplication();
        // The device name is stored with spaces around it, and the expected answer "Kitchen
        // tablet" shows that the module trims them.
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, " Kitchen tablet ");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e2f0c81a9b3d467");
        Host host = new Host(app);

        SystemVersionModule version = host.module(new SystemVersionPackage(), "RNSystemVersionModule");
        assertEquals("resolved " + Build.VERSION.RELEASE, Host.call(version::getSystemVersion).toString());
        // both DeviceName packages hand out the one module
        DeviceNameModule name = host.module(new DeviceNamePackage(), "RNDeviceNameModule");
        assertEquals("resolved Kitchen tablet", Host.call(name::getDeviceName).toString());
        DeviceNameModule name2 = host.module(new app.vpn.DeviceNamePackage(), "RNDeviceNameModule");
        assertEquals("resolved Kitchen tablet", Host.call(name2::getDeviceName).toString());
        DeviceModelModule model = host.module(new DeviceModelPackage(), "RNDeviceModelModule");
        assertEquals("resolved " + Build.MODEL, Host.call(model::getDeviceModel).toString());
        DeviceIdModule id = host.module(new DeviceIdPackage(), "DeviceId");
        // The device id answer is the ANDROID_ID setting exactly as stored.
        assertEquals("resolved 5e2f0c81a9b3d467", Host.call(id::getDeviceId).toString());
        OaidModule oaid = host.module(new OaidPackage(), "Oaid");
        // The OAID must resolve to a non-empty string, and a second call must return the same
        // value. The assertion message is the whole Answer, so a failure shows how it settled.
        Answer first = Host.call(oaid::getDeviceId);
        assertTrue(first.toString(), first.resolved && !((String) first.value).isEmpty());
        assertEquals(first.value, Host.call(oaid::getDeviceId).value);
    }

    @Test
    public void packagesThatRegisterNothingAnswerEmpty() {
        Host host = new Host(RuntimeEnvironment.getApplication());
        // Each of these three packages returns empty lists for both native modules and view
        // managers.
        for (ReactPackage pkg : new ReactPackage[] {new AntiDebugCollectorPackage(), new CustomerServicePackage(), new GeoDataPackage()}) {
            assertTrue(pkg.createNativeModules(host.context).isEmpty());
            assertTrue(pkg.createViewManagers(host.context).isEmpty());
        }
        GeoDataPackage geo = new GeoDataPackage();
        // GeoDataPackage also has an empty module info map, and getModule gives null even for the
        // name GeoDataModule.
        assertTrue(geo.getReactModuleInfoProvider().getReactModuleInfos().isEmpty());
        assertNull(geo.getModule("GeoDataModule", host.context));
    }
}
