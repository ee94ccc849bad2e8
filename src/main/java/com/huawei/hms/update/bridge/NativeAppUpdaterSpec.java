/*
 * Defines the bridge contract for the module registered as AppUpdater. Subclasses install an APK
 * from a file path with a config map, report whether package installs may be requested, and open
 * the unknown-sources settings, each settling a Promise. They also take listener registration
 * calls for emitted events.
 */
package com.huawei.hms.update.bridge;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/**
 * Abstract class for native module
 */
public abstract class NativeAppUpdaterSpec extends ReactContextBaseJavaModule implements TurboModule
{
	public static final String NAME = "AppUpdater";
	
	public NativeAppUpdaterSpec (ReactApplicationContext reactContext)
	{
		super(reactContext);
	}
	
	@Override
	public String getName ()
	{
		return NAME;
	}
	
	/**
	 * filePath and config come straight from JavaScript, and the outcome is reported only through
	 * the promise.
	 */
	@ReactMethod
	@DoNotStrip
	public abstract void installApk (String filePath, ReadableMap config, Promise promise);
	
	@ReactMethod
	@DoNotStrip
	public abstract void canRequestPackageInstalls (Promise promise);
	
	@ReactMethod
	@DoNotStrip
	public abstract void openUnknownSourcesSettings (Promise promise);
	
	/**
	 * addListener and removeListeners return nothing to JavaScript. The count arrives as a double
	 * because bridge numbers are doubles.
	 */
	@ReactMethod
	@DoNotStrip
	public abstract void addListener (String eventName);
	
	@ReactMethod
	@DoNotStrip
	public abstract void removeListeners (double count);
}
