/*
 * Handles the result of the runtime permission request made before a crash-log upload and reports
 * it on the SettingFragment in fragment, which must be assigned before either callback fires. A
 * denial shows an error toast and closes the fragment's loading dialog. On a full grant the dialog
 * opens, the app's CrashLog external folder is checked for files, and if any exist the view model
 * is asked for upload parameters. The dialog then stays open until the fragment's UploadParameters
 * reply handlers close it.
 */
package com.galdalio.clash.fragment.setting

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.galdalio.clash.R
import com.galdalio.clash.util.DataUtils
import com.galdalio.clash.view.RxToast

class CheckPermissionCallback : OnPermissionCallback {

    lateinit var fragment: SettingFragment
    /**
     * Both branches end the same way. doNotAskAgain only adds a jump to the app's permission
     * settings page, because the system will no longer show the prompt itself.
     */
    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        if (doNotAskAgain) {
            val readPermission = fragment.resources.getString(R.string.ReadPermissionsDenied)
            RxToast.error(readPermission)
            XXPermissions.startPermissionActivity(fragment.requireContext(), permissions)
            fragment.hideLoading()
        } else {
            val readPermission = fragment.resources.getString(R.string.ReadPermissionsDenied)
            RxToast.error(readPermission)
            fragment.hideLoading()
        }
    }

    /**
     * When only some of the permissions are granted, nothing happens here, so no dialog is opened
     * or closed.
     */
    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        // The upload path runs only when every requested permission is granted.
        if (allGranted) {
            val loadingStr = fragment.resources.getString(R.string.UploadingInProgress)
            fragment.showLoading(loadingStr, fragment.requireContext())
            // getExternalFilesDir returns null when shared storage is unavailable, and that case
            // is reported with the same message as a denial.
            val externalFilesDir =
                fragment.requireContext().getExternalFilesDir("CrashLog")
            if (externalFilesDir != null) {
                val filePaths = DataUtils.getAllFilePath(externalFilesDir.path)
                if (filePaths.isNotEmpty()) {
                    // The loading dialog shown above is left open here. The UploadParameters
                    // branches of httpSuccess and httpFailure are where it gets hidden.
                    fragment.mainAtyVM.getUploadParameters()
                } else {
                    fragment.hideLoading()
                    val failStr = fragment.resources.getString(R.string.NoErrorLogs)
                    RxToast.info(failStr)
                }
            } else {
                fragment.hideLoading()
                val readPermission = fragment.resources.getString(R.string.ReadPermissionsDenied)
                RxToast.error(readPermission)
            }
        }
    }


}
