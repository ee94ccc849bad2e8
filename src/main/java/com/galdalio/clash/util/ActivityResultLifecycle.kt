/*
 * Turns an activity-result request into a suspending call: the result callback resumes the waiting
 * coroutine with whatever the contract produced. The registration lasts until close(), so one
 * instance serves one request and is closed after it.
 */
package com.galdalio.clash.util

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import java.io.Closeable
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** One activity-result request under its own registry key; close() unregisters it. */
class ActivityResultLifecycle : Closeable {
    private var launcher: ActivityResultLauncher<Any?>? = null

    /**
     * The cast lets any contract share one untyped launcher; callers cast the result back
     * themselves.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun launchActivityResult(
        fragment: Fragment,
        key: String,
        contract: ActivityResultContract<*, *>,
        input: Any?
    ): Any? = suspendCancellableCoroutine { cont ->
        launcher = fragment.requireActivity().activityResultRegistry
            .register(key, contract as ActivityResultContract<Any?, Any?>) { cont.resume(it) }
        launcher!!.launch(input)
    }

    override fun close() {
        launcher?.unregister()
    }
}
