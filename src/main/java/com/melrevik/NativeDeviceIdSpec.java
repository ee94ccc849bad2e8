/*
 * Defines the bridge contract for the module registered as DeviceId. Subclasses implement
 * getDeviceId and resolve or reject the Promise with the result.
 */
package com.melrevik;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/**
 * Abstract class for native module
 */
public abstract class NativeDeviceIdSpec extends ReactContextBaseJavaModule implements TurboModule
{
	/**
	 * Returned by getName, so JavaScript must request this exact name.
	 */
	public static final String NAME = "DeviceId";
	
	public NativeDeviceIdSpec (ReactApplicationContext context)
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
	public abstract void getDeviceId (Promise promise);
}
