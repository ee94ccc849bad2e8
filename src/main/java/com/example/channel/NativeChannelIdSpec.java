/*
 * Declares the contract for the native module registered under the name held in NAME. Its single
 * method, getChannelId, reports its result to JavaScript through a Promise that a concrete
 * subclass must settle.
 */
package com.example.channel;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeChannelIdSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "ChannelId";

    public NativeChannelIdSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    @DoNotStrip
    public abstract void getChannelId(Promise promise);
}
