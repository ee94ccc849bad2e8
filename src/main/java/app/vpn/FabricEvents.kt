/*
 * Adds a ReactContext extension that fetches the Fabric UI manager and passes the event to its
 * event dispatcher.
 */
package app.vpn

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.UIManager
import com.facebook.react.fabric.FabricUIManager
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.Event

fun ReactContext.dispatchFabricEvent(event: Event<*>) {
  // The cast below throws if no Fabric UI manager is returned.
  val uiManager: UIManager? = UIManagerHelper.getUIManager(
    this,
    com.facebook.react.uimanager.common.UIManagerType.FABRIC
  )
  (uiManager as FabricUIManager).eventDispatcher.dispatchEvent(event)
}
