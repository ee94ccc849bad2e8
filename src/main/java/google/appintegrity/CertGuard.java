/*
 * Checks at run time that the app is signed by one expected certificate, and ends the process
 * otherwise. verifyOrExit returns early for debug builds. Otherwise it compares the SHA-256
 * fingerprint from getSigningCertSha256 with an expected value rebuilt by xorDecode from two hex
 * strings. A mismatch, a missing certificate or any exception each lead to System.exit(0). The
 * class holds no state and is reached through the INSTANCE singleton.
 */
package google.appintegrity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Log;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class CertGuard {
    public static final CertGuard INSTANCE = new CertGuard();

    /**
     * On API 28 and above it reads the APK content signers from SigningInfo, and on older releases
     * the signatures field. Only the first certificate is hashed, so any further signers are
     * ignored. It returns null when no certificate is found.
     */
    public final String getSigningCertSha256(Context context) throws android.content.pm.PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        Intrinsics.checkNotNullParameter(context, "context");
        Signature signature = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signInfo = info.signingInfo;
            if (signInfo != null) {
                Signature[] apk = signInfo.getApkContentsSigners();
                if (apk != null) {
                    signature = ArraysKt.firstOrNull(apk);
                }
            }
        } else {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = info.signatures;
            if (signs != null) {
                signature = ArraysKt.firstOrNull(signs);
            }
        }

        if (signature == null) return null;
        // SHA-256 yields 32 bytes, so the result is 64 hex characters; for example, a byte of 0x0A
        // becomes "0A".
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
        Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
        // Upper-case hex of each byte, no separator
        return ArraysKt.joinToString( digest, "", "", "", -1, "...",
                byteValue -> { return String.format("%02X", byteValue); } );
    }

    public final boolean isDebugBuild(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The build's own flag, not the manifest's debuggable flag, which a re-signed copy can set.
        return BuildConfig.DEBUG;
    }

    public final void verifyOrExit(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (INSTANCE.isDebugBuild(context)) return;
        try {
            String actual = INSTANCE.getSigningCertSha256(context);
            // Expected signing certificate fingerprint, stored XOR-masked
            String expected = INSTANCE.xorDecode$telescope_app_integrity_release("33380FB40602F7C400BE6F0A96B0E82B90919A42D389FDA30B26BAC0608CFC83",
                    "31448FF935937D09A24F3FEC17AD9E578D0689787CA4BCE48AA3DD7FD058E134");
            // The comparison ignores case, so a lower-case fingerprint would still match.
            if (actual == null || !StringsKt.equals(actual, expected, true)) {
                Log.e(TAG, "TAMPERPROOF - APK signature mismatch");
                System.exit(0);
            }
        } catch (Throwable th) {
            Log.e(TAG, "TAMPERPROOF - signature verification error", th);
            System.exit(0);
        }
    }

    /**
     * XORs two equal-length hex strings nibble by nibble and returns upper-case hex with one
     * character per position, so the output is as long as the input. For example, 'F' and '3' give
     * 15 ^ 3 = 12, which is appended as "C". It throws IllegalArgumentException on unequal lengths
     * or on any non-hex character.
     */
    public final String xorDecode$telescope_app_integrity_release(String masked, String key) {
        Intrinsics.checkNotNullParameter(masked, "masked");
        Intrinsics.checkNotNullParameter(key, "key");
        if (masked.length() != key.length()) {
            throw new IllegalArgumentException("masked and key must have equal length");
        }
        StringBuilder parts = new StringBuilder(masked.length());
        for (int i = 0; i < masked.length(); i++) {
            int hiNyb = Character.digit(masked.charAt(i), 16);
            int loNyb = Character.digit(key.charAt(i), 16);
            if (hiNyb < 0 || loNyb < 0) {
                throw new IllegalArgumentException(("invalid hex char at index " + i));
            }
            // Each XOR of two nibbles lies in 0..15, so toHexString always yields exactly one
            // character and positions stay aligned.
            String hexBits = Integer.toHexString(hiNyb ^ loNyb);
            Intrinsics.checkNotNullExpressionValue(hexBits, "toHexString(...)");
            String hexStr = hexBits.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(hexStr, "toUpperCase(...)");
            parts.append(hexStr);
        }
        String out = parts.toString();
        Intrinsics.checkNotNullExpressionValue(out, "toString(...)");
        return out;
    }

    private CertGuard() {}

    private static final String TAG = "CertGuard";
}
