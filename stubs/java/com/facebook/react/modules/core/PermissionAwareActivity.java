// Stand-in for React Native's PermissionAwareActivity: a host activity that asks for runtime permissions and hands the result to a listener.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
