// Stand-in for React Native's description of a module a package registers.
package com.facebook.react.module.model;

public final class ReactModuleInfo {
    private final String name;
    private final String className;
    /**
     * canOverrideExistingModule, needsEagerInit and isCxxModule are stored but have no getters
     * here, unlike React Native's class.
     */
    private final boolean canOverrideExistingModule;
    private final boolean needsEagerInit;
    private final boolean isCxxModule;
    private final boolean isTurboModule;

    public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
                           boolean needsEagerInit, boolean isCxxModule, boolean isTurboModule) {
        this.name = name;
        this.className = className;
        this.canOverrideExistingModule = canOverrideExistingModule;
        this.needsEagerInit = needsEagerInit;
        this.isCxxModule = isCxxModule;
        this.isTurboModule = isTurboModule;
    }

    public String name() { return name; }

    public String className() { return className; }

    public boolean isTurboModule() { return isTurboModule; }

    @Override
    public String toString() {
        return name + "(" + className + (isTurboModule ? ", turbo" : "") + ")";
    }
}
