/*
 * Static one-line forwarders, each applying a single Android or AppCompat call to its arguments or
 * constructing one platform object and returning it, while two methods do nothing. The object
 * holds no state, so calls need no particular order, and each overload of m is chosen by its
 * parameter types.
 */
package androidx.activity

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.job.JobWorkItem
import android.content.Intent
import android.content.res.Configuration
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedDispatcher

import androidx.appcompat.widget.SearchView

object `ComponentDialog$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(complete: SearchView.SearchAutoComplete) {
        complete.refreshAutoCompleteResults();
    }

    /**
     * Takes no arguments and has an empty body, so calling it has no effect; m$1 below behaves the
     * same.
     */
    @JvmStatic
    fun m_3() {
    }

    @JvmStatic
    fun m(configuration: Configuration, colorMode: Int) {
        configuration.colorMode = colorMode;
    }

    @JvmStatic
    fun m(complete: SearchView.SearchAutoComplete, inputMethodMode: Int) {
        complete.inputMethodMode = inputMethodMode;
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun m(dialog: ComponentDialog): OnBackInvokedDispatcher {
        return dialog.getOnBackInvokedDispatcher();
    }

    /**
     * Arguments pass unchanged to the constructor, so any checks on id, name or importance are the
     * platform's.
     */
    @JvmStatic
    fun m(id: String?, name: CharSequence?, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance);
    }

    @JvmStatic
    fun m(id: String?, name: CharSequence?): NotificationChannelGroup {
        return NotificationChannelGroup(id, name);
    }

    @JvmStatic
    fun m(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent);
    }

    @JvmStatic
    fun m(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException();
    }
}
