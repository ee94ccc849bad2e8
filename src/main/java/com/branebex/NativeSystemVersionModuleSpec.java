/*
 * Defines the JavaScript-facing contract for the RNSystemVersionModule native module. Subclasses
 * implement getSystemVersion and settle the Promise they are given, while this base fixes the name
 * the module registers under.
 */
package com.branebex;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/**
 * Abstract class for native module
 */
public abstract class NativeSystemVersionModuleSpec extends ReactContextBaseJavaModule implements TurboModule
{
	/**
	 * React Native resolves the module by the string getName returns, so JavaScript callers must
	 * use exactly this value.
	 */
	public static final String NAME = "RNSystemVersionModule";
	
	public NativeSystemVersionModuleSpec (ReactApplicationContext context)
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
	public abstract void getSystemVersion (Promise promise);
}
