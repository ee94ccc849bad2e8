package common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

/** Starts activities and services for the bridge modules. */
object IntentLauncher {
  /** False when the activity cannot be started (nothing answers the intent, or the system refuses). */
  fun startForResult(activity: Activity, intent: Intent, requestCode: Int): Boolean =
    try {
      activity.startActivityForResult(intent, requestCode)
      true
    } catch (e: RuntimeException) {
      Log.w("IntentLauncher", "startActivityForResult: ${e.message}")
      false
    }

  fun startService(context: Context, intent: Intent) {
    context.startService(intent)
  }
}
