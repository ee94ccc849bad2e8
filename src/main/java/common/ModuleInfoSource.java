package common;

import com.facebook.react.module.model.ReactModuleInfo;

import java.util.Collections;
import java.util.Map;

/**
 * Module info of a package that registers no module.
 */
public final class ModuleInfoSource {
    private ModuleInfoSource() {}

    public static Map<String, ReactModuleInfo> emptyModules() {
        return Collections.emptyMap();
    }
}
