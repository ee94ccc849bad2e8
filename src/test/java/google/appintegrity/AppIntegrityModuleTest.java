/*
 * Checks that the module's signing-certificate fingerprint is the upper-case hex SHA-256 of the
 * package's single signer, and that verify resolves true in a debug build. It plants a five-byte
 * signature through Robolectric's package-manager shadow and marks the app debuggable. It then
 * flips BuildConfig.DEBUG before constructing the module.
 */
package google.appintegrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import example.Answer;
import example.Host;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppIntegrityModuleTest {

    @Test
    public void fingerprintIsUpperHexSha256OfSignerAndDebugBuildVerifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] cert = {0x01, 0x7f, (byte) 0x80, (byte) 0xff, 0x10};
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(cert)});
        // a re-signed copy may mark its manifest debuggable; only the build's flag makes a debug build
        info.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Set on both the package manager's ApplicationInfo and the application's own, so the flag
        // is present in both places, and CertGuard must still report no debug build while DEBUG is
        // false.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        BuildConfig.DEBUG = false;
        assertFalse(CertGuard.INSTANCE.isDebugBuild(app));
        BuildConfig.DEBUG = true;
        AppIntegrityModule module = new AppIntegrityModule(new Host(app).context);

        StringBuilder expected = new StringBuilder();
        // Formatter adds 256 to a negative byte under %02X, so 0x80 becomes 80 and 0xff becomes
        // FF, two digits per byte.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(cert)) expected.append(String.format("%02X", b));
        Answer fingerprint = Host.call(module::getSigningCertFingerprint);
        assertEquals("resolved " + expected, fingerprint.toString());
        // 32 digest bytes at two digits each give 64.
        assertEquals(64, expected.length());

        // a debug build resolves true without comparing signatures (a release build would exit)
        assertEquals("resolved true", Host.call(module::verify).toString());
    }
}
