/*
 * Defines the bridge contract for the module registered as PushNotification. Subclasses report the
 * press event that launched the app, check and request notification permission, create channels,
 * and display, schedule and cancel notifications, each settling a Promise. They also accept
 * listener registration for emitted events.
 */
package com.lanrozo;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

/**
 * Abstract class for native module
 */
public abstract class NativePushNotificationSpec extends ReactContextBaseJavaModule
  implements TurboModule
{
	public static final String NAME = "PushNotification";
	
	public NativePushNotificationSpec (ReactApplicationContext reactContext)
	{
		super(reactContext);
	}
	
	@Override
	public String getName ()
	{
		return NAME;
	}
	
	@ReactMethod
	@DoNotStrip
	public abstract void getInitialPressEvent (Promise promise);
	
	@ReactMethod
	@DoNotStrip
	public abstract void getPermissionStatus (Promise promise);
	
	@ReactMethod
	@DoNotStrip
	public abstract void requestPermission (Promise promise);
	
	/**
	 * importance arrives as a double because JavaScript numbers cross the bridge that way, so an
	 * implementation must narrow it to whatever integer scale it uses.
	 */
	@ReactMethod
	@DoNotStrip
	public abstract void createChannel (String id, String name, double importance, Promise promise);
	
	/**
	 * The message comes in as a JSON string rather than a map, so the implementation parses it and
	 * rejects the promise if parsing fails.
	 */
	@ReactMethod
	@DoNotStrip
	public abstract void display (String _jsonFCMMessage, Promise promise);
	
	@ReactMethod
	@DoNotStrip
	public abstract void schedule (String _jsonTriggerNotification, Promise promise);
	
	/**
	 * cancel takes the same JSON trigger form as schedule, so both must agree on how a scheduled
	 * notification is identified.
	 */
	@ReactMethod
	@DoNotStrip
	public abstract void cancel (String _jsonTriggerNotification, Promise promise);
	
	@ReactMethod
	@DoNotStrip
	public abstract void cancelAll (Promise promise);
	
	/**
	 * These two methods carry no Promise, and the count in removeListeners is a double for the
	 * same bridge reason.
	 */
	@ReactMethod
	@DoNotStrip
	public abstract void addListener (String eventName);
	
	@ReactMethod
	@DoNotStrip
	public abstract void removeListeners (double count);
}
