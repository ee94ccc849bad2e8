/*
 * Checks, under Robolectric, that VersionInfoModule reports the package's version code and version
 * name through Host.call, whose answer prints as "resolved <value>". It covers both sides of the
 * API 28 split by forcing SDK_INT to 27.
 */
package com.landaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoModuleTest {

    @Test
    public void versionCodeIsTheLongOneFromApi28AndTheIntFieldBefore() {
        Application app = RuntimeEnvironment.getApplication();
        // (7L << 32) | 5 puts 7 in the high word and 5 in the low word, which is 30064771077. API
        // 28 and later must report that whole value, while before 28 only the low int, 5, is seen,
        // so the two paths give different answers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .setLongVersionCode((7L << 32) | 5);
        VersionInfoModule module = new VersionInfoModule(new Host(app).context);

        assertEquals("resolved " + ((7L << 32) | 5), Host.call(module::getVersionCode).toString());
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is saved first and restored in finally, so the forced 27 does not leak into
        // later tests in the same JVM.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            assertEquals("resolved 5", Host.call(module::getVersionCode).toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("resolved 1.0.0", Host.call(module::getVersionName).toString());
    }
}
