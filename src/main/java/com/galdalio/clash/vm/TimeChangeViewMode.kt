/*
 * Keeps the latest Long time in LiveData that observers of this ViewModel can watch.
 */
package com.galdalio.clash.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TimeChangeViewMode : ViewModel() {

    private val _message = MutableLiveData<Long>()
    val message: LiveData<Long> = _message

    fun sendMessage(time: Long) {
        // Assigning value must happen on the main thread.
        _message.value = time
    }
}
