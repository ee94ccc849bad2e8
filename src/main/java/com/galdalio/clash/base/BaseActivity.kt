/*
 * Gives every screen a coroutine scope tied to its lifetime, a reusable loading dialog, and a
 * bridge from a view model's HTTP status stream to overridable callbacks. Screens call observe
 * once for each view model and override only the callbacks they need; the defaults do nothing.
 */
package com.galdalio.clash.base

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.cncat.vpn.service.store.ServiceStore
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.view.dialog.RxDialogShapeLoading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class BaseActivity : AppCompatActivity(), CoroutineScope by MainScope() {

    private var loadingDialog: RxDialogShapeLoading? = null

    /** The proxy core's settings: the node list of the last fetched subscription. */
    val serStore: ServiceStore by lazy { ServiceStore(this) }

    /**
     * 观察Http生命周期
     */
    open fun observe(activity: BaseActivity, viewMode: BaseViewMode) {
        // With the activity as owner, delivery stops once it is destroyed, and a status set
        // earlier is replayed when observation starts.
        viewMode.statusData.observe(activity) { status ->
            when (status) {
                is HttpStatus.Success -> activity.httpSuccess(status)
                is HttpStatus.Failure -> activity.httpFailure(status)
                is HttpStatus.Loading -> activity.httpLoading(status)
            }
        }
    }

    open fun httpSuccess(httpStatus: HttpStatus.Success) {}
    open fun httpFailure(httpStatus: HttpStatus.Failure) {}
    open fun httpLoading(httpStatus: HttpStatus.Loading) {}

    fun showLoading(msg: String, context: Context) {
        // Each activity has one dialog, created on first use and reused after that.
        val dialog = loadingDialog ?: RxDialogShapeLoading(context).also { loadingDialog = it }
        if (!TextUtils.isEmpty(msg)) dialog.setMessage(msg)
        // Repeated Loading statuses update the message without stacking a second dialog.
        if (!dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        // Does nothing if no dialog was ever created.
        loadingDialog?.cancel()
    }

    /** Touching anything but a text field hides the soft keyboard. */
    @SuppressLint("ClickableViewAccessibility")
    fun setupUI(view: View) {
        if (view !is EditText) {
            view.setOnTouchListener { v, _ ->
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                // Returning false lets the touch go on to the view's own handling.
                false
            }
        }
        if (view is ViewGroup) {
            // Recurses through the whole view tree, so it is meant to be called on the root once
            // the layout is set.
            for (i in 0 until view.childCount) setupUI(view.getChildAt(i))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels coroutines launched on this scope, such as MainActivity's subscription load.
        cancel()
    }
}
