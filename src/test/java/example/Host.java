package example;

import android.content.Context;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** React Native's part: the context, modules asked from packages by the names they register, calls, events. */
public final class Host {
    public final ReactApplicationContext context;
    /** Events the modules emitted, as "name data". */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public Host(Context android) {
        context = new ReactApplicationContext(android);
        context.addDeviceEventListener((name, data) -> events.add(name + " " + data));
    }

    /** The module the package registers under name (the host asks only for registered names). */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(BaseReactPackage pkg, String name) {
        Map<String, ReactModuleInfo> infos = pkg.getReactModuleInfoProvider().getReactModuleInfos();
        if (!infos.containsKey(name)) {
            throw new AssertionError(pkg.getClass().getName() + " registers no " + name + ": " + infos.keySet());
        }
        return (T) pkg.getModule(name, context);
    }

    /** Calls a @ReactMethod with a fresh promise and gives back what it received. */
    public static Answer call(Consumer<Promise> method) {
        Answer answer = new Answer();
        method.accept(answer);
        return answer;
    }
}
