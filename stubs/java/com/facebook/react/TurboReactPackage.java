// Stand-in for React Native's older name of the lazy package (see BaseReactPackage).
package com.facebook.react;

public abstract class TurboReactPackage extends BaseReactPackage {
}
