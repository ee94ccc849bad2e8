/*
 * Defines the JavaScript-facing contract for the RNDeviceNameModule native module. Subclasses
 * implement getDeviceName and answer through the supplied Promise, while this base supplies the
 * registration name.
 */
package com.brivelio;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/**
 * Abstract class for native module
 */
public abstract class NativeDeviceNameModuleSpec extends ReactContextBaseJavaModule implements TurboModule
{
	/**
	 * Returned by getName, so this is the key JavaScript uses to reach the module. Changing it
	 * breaks that lookup.
	 */
	public static final String NAME = "RNDeviceNameModule";
	
	public NativeDeviceNameModuleSpec (ReactApplicationContext context)
	{
		super(context);
	}
	
	@Override
	public String getName ()
	{
		return NAME;
	}
	
	@ReactMethod
	@DoNotStrip
	public abstract void getDeviceName (Promise promise);
}
