package common;

import com.facebook.react.module.model.ReactModuleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Module info maps of a package: one entry per module name.
 */
public final class ModuleInfoMaps {
    private ModuleInfoMaps() {}

    public static Map<String, ReactModuleInfo> mapOf(String name, ReactModuleInfo info) {
        Map<String, ReactModuleInfo> map = new HashMap<>();
        map.put(name, info);
        return map;
    }
}
