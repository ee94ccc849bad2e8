/*
 * Completion callback for an object-storage upload: it reports the outcome on the SettingFragment
 * in fragment and removes the uploaded local file. Both fragment and filePaths are lateinit and
 * must be set before the request finishes, or reading them throws. Callbacks arrive off the main
 * thread, so the dialog and toast work is posted through runOnUiThread and is skipped when the
 * fragment no longer has an activity.
 */
package com.galdalio.clash.fragment.setting

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.galdalio.clash.R
import com.galdalio.clash.util.DataUtils
import com.galdalio.clash.view.RxToast

class OssUploadCallback : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    lateinit var fragment: SettingFragment
    lateinit var filePaths: MutableList<String>

    private fun showUploadFailedUi(fragment: SettingFragment) {
        fragment.hideLoading()
        RxToast.error(fragment.resources.getString(R.string.LogUploadedFiler))
    }

    private fun showUploadSucceededUi(fragment: SettingFragment) {
        fragment.hideLoading()
        RxToast.info(fragment.resources.getString(R.string.LogUploadedSuccessfully))
    }

    /**
     * Only filePaths[0] is deleted, and only on status 200, so the uploaded file must be first in
     * the list. The success message is shown whatever the status code.
     */
    override fun onSuccess(
        request: PutObjectRequest?,
        result: PutObjectResult
    ) {
        if (result.statusCode == 200) {
            DataUtils.deleteFile(filePaths[0])
        }
        fragment.activity?.runOnUiThread {
            showUploadSucceededUi(fragment)
        }
        Log.d("PutObjectRequest", request.toString())
        Log.d("PutObjectResult", result.toString())
        Log.d("PutObject", "UploadSuccess")
        Log.d("ETag", result.eTag)
        Log.d("RequestId", result.requestId)
    }

    /**
     * Either exception may be null; in that case the service fields are logged as the text null.
     */
    override fun onFailure(
        request: PutObjectRequest?,
        clientExcepion: ClientException?,
        serviceException: ServiceException?
    ) {
        fragment.activity?.runOnUiThread {
            showUploadFailedUi(fragment)
        }
        clientExcepion?.printStackTrace()
        Log.e("ErrorCode", "${serviceException?.errorCode}")
        Log.e("RequestId", "${serviceException?.requestId}")
        Log.e("HostId", "${serviceException?.hostId}")
        Log.e("RawMessage", "${serviceException?.rawMessage}")
    }
}
