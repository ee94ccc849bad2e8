// Stand-in for React Native's view manager type (packages here register none).
package com.facebook.react.uimanager;

public abstract class ViewManager<T, C> {
}
