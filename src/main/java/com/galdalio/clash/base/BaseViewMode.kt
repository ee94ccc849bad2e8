package com.galdalio.clash.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galdalio.clash.net.http.HttpApi
import com.galdalio.clash.net.http.HttpReqType
import com.galdalio.clash.net.http.HttpStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewMode : ViewModel() {

    val statusData = MutableLiveData<HttpStatus>()

    /**
     * Emits Loading, runs the call on IO against the stored host, then emits Success with the
     * response or Failure with the error's message.
     */
    protected fun request(reqType: HttpReqType, call: suspend HttpApi.() -> Any?) {
        viewModelScope.launch {
            statusData.value = HttpStatus.Loading(reqType)
            try {
                val rsp = withContext(Dispatchers.IO) { HttpApi.create().call() }
                statusData.value = HttpStatus.Success(reqType, rsp)
            } catch (e: Exception) {
                statusData.value = HttpStatus.Failure(reqType, e.message ?: e.toString())
            }
        }
    }
}
