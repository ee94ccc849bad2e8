/*
 * Exposes OaidModule to React Native's TurboReactPackage loader. The info provider advertises the
 * module's name and class, and getModule builds the instance when the loader asks for that name.
 */
package com.galvaza;

import kotlin.jvm.internal.Intrinsics;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Collections;

public final class OaidPackage extends TurboReactPackage
{
	@Override
	public NativeModule getModule (String name, ReactApplicationContext reactContext)
	{
		// Any other name returns null, which tells the loader this package does not provide it. A
		// request for "Oaid" creates a fresh OaidModule bound to the given context.
		if (Intrinsics.areEqual(name, "Oaid")) return new OaidModule(reactContext);
		else return null;
	}
	
	@Override
	public ReactModuleInfoProvider getReactModuleInfoProvider ()
	{
		return () ->
		{
			final var name = OaidModule.class.getName();
			// The map key, the info name and the string in getModule must all match, or the module
			// is advertised but never built.
			return Collections.singletonMap("Oaid",
			  new ReactModuleInfo("Oaid", name, false, false, false, true)
			);
		};
	}
}
