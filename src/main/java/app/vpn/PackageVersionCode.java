package app.vpn;

import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * The version code of a package: the long one from API 28, the int field before it.
 */
public final class PackageVersionCode {
    private PackageVersionCode() {}

    @SuppressWarnings("deprecation")
    public static long versionCode(PackageInfo info) {
        if (Build.VERSION.SDK_INT >= 28) {
            return info.getLongVersionCode();
        }
        return info.versionCode;
    }
}
