// Stand-in for React Native's bridge context: wraps an Android Context, holds the host's current activity, its listeners and the device-event emitter.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
    private final List<DeviceEventManagerModule.RCTDeviceEventEmitter> eventListeners = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> {
        for (DeviceEventManagerModule.RCTDeviceEventEmitter l : eventListeners) l.emit(name, data);
    };
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * React Native's ReactContext calls onHostResume at once on a listener added while the host is
     * resumed; this stub only adds it.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityListeners.remove(listener);
    }

    /** The JavaScript side of the host: receives what modules emit through getJSModule. */
    public void addDeviceEventListener(DeviceEventManagerModule.RCTDeviceEventEmitter listener) {
        eventListeners.add(listener);
    }

    /**
     * React Native's ReactContext hands out any JavaScript module interface; this stub serves only
     * the device event emitter and throws for all others.
     */
    public <T> T getJSModule(Class<T> moduleInterface) {
        if (moduleInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return moduleInterface.cast(emitter);
        }
        throw new IllegalArgumentException("No JS module " + moduleInterface.getName());
    }

    // Host side: the activity comes to the front, leaves it, ends; results and intents it receives.

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener l : lifecycleListeners) l.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener l : lifecycleListeners) l.onHostPause();
    }

    public void onHostDestroy() {
        currentActivity = null;
        for (LifecycleEventListener l : lifecycleListeners) l.onHostDestroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener l : activityListeners) l.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        currentActivity = activity;
        for (ActivityEventListener l : activityListeners) l.onNewIntent(intent);
    }
}
