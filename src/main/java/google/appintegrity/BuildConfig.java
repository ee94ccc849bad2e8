// The build-type flag that the Android build generates for this library. A release build leaves
// it false; a debug build (the tests here run as one) sets it true before the first check.
package google.appintegrity;

public final class BuildConfig {
    public static boolean DEBUG = false;
}
