package common;

import com.facebook.react.module.model.ReactModuleInfo;

import java.util.Collections;
import java.util.Map;

/**
 * Hands a package's module info map to the host read-only.
 */
public final class ModuleInfoHolder {
    private ModuleInfoHolder() {}

    public static Map<String, ReactModuleInfo> wrap(Map<String, ReactModuleInfo> infos) {
        return Collections.unmodifiableMap(infos);
    }
}
