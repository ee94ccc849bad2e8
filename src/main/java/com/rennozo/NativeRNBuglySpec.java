/*
 * Defines the bridge contract for the module registered as RNBugly. Subclasses take init with an
 * app ID and channel, then accept device, user and key-value details and log lines. None of these
 * methods return a Promise, so JavaScript gets no result or error back.
 */
package com.rennozo;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeRNBuglySpec extends ReactContextBaseJavaModule implements TurboModule
{
	public static final String NAME = "RNBugly";
	
	public NativeRNBuglySpec (ReactApplicationContext reactContext)
	{
		super(reactContext);
	}
	
	@Override
	public String getName ()
	{
		return NAME;
	}
	
	/**
	 * Presumably called before the other setters and log, though this base class enforces no
	 * order.
	 */
	@ReactMethod
	@DoNotStrip
	public abstract void init (String appID, String channel);
	
	@ReactMethod
	@DoNotStrip
	public abstract void setDeviceId (String deviceId);
	
	@ReactMethod
	@DoNotStrip
	public abstract void setDeviceModel (String model);
	
	/**
	 * level arrives as a double from JavaScript, so an implementation converting it to an integer
	 * level must cast it.
	 */
	@ReactMethod
	@DoNotStrip
	public abstract void log (double level, String tag, String log);
	
	/**
	 * The parameter is named deviceId, but its value is stored as the user ID.
	 */
	@ReactMethod
	@DoNotStrip
	public abstract void setUserId (String deviceId);
	
	@ReactMethod
	@DoNotStrip
	public abstract void putUserData (String key, String value);
}
