/*
 * Abstract React Native module spec registered as "AppIntegrity". It declares two calls, one to
 * run verification and one to fetch the signing certificate fingerprint. A concrete subclass
 * implements both and settles each promise.
 */
package google.appintegrity;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeAppIntegritySpec extends ReactContextBaseJavaModule implements TurboModule {

    public static final String NAME = "AppIntegrity";

    public NativeAppIntegritySpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @DoNotStrip
    @ReactMethod
    public abstract void verify(Promise promise);

    @DoNotStrip
    @ReactMethod
    public abstract void getSigningCertFingerprint(Promise promise);
}
