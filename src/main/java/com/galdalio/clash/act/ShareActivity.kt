/*
 * Lets the user share a text that ends with a server-provided share URL. On create, it requests
 * share info from ShareAtyVM using the remembered user name. It then observes the request status:
 * a loading dialog is shown, and shareUrl is stored when the reply has code 1000; otherwise a
 * warning toast appears. Tapping the share row appends the current shareUrl to the ShareTxt string
 * and sends it through the system chooser, so a tap made before the reply arrives shares the text
 * without a URL.
 */
package com.galdalio.clash.act

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.net.http.HttpStatus
import com.galdalio.clash.net.http.entity.AppShareInfoRsp
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.dialog.RxDialogShapeLoading

class ShareActivity : BaseActivity() {

    lateinit var shareLayout: ConstraintLayout
    lateinit var backButton: AppCompatImageView
    lateinit var loadingDialog: RxDialogShapeLoading
    /**
     * Starts empty and is filled only by a successful reply. It can become null if that reply
     * carries no data.
     */
    var shareUrl: String? = ""

    private fun initView() {
        shareLayout = findViewById(R.id.clShare)
        backButton = findViewById(R.id.aiBack)
        backButton.setOnClickListener {
            finish()
        }
        shareLayout.setOnClickListener {
            shareText()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_share)
        initView()
        loadShareInfo()
    }

    fun shareText() {
        val shareText =
            resources.getString(R.string.ShareTxt) + shareUrl
        val textIntent =
            Intent()
        textIntent.action = Intent.ACTION_SEND
        textIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        textIntent.type = "text/plain"

        // A null title leaves the chooser with its default system heading.
        startActivity(Intent.createChooser(textIntent, null))
    }

    fun loadShareInfo() {
        val shareAtyVM = ViewModelProvider(this).get(ShareAtyVM::class.java)
        // With no stored user name, no request is made, so shareUrl stays empty.
        MMKV.defaultMMKV().decodeString("remember_username")?.let {
            shareAtyVM.share(
                it
            )
        }
        shareAtyVM.run {
            // The observer is attached after the request is started.
            statusData.observe(this@ShareActivity, Observer { status: HttpStatus ->

                when (status) {
                    is HttpStatus.Loading -> {
                        // Every Loading status creates a new dialog. Success and Failure cancel
                        // the dialog most recently assigned here.
                        loadingDialog = RxDialogShapeLoading(this@ShareActivity)
                        loadingDialog.setMessage(resources.getString(R.string.GettingSharedInformation))
                        loadingDialog.show()
                    }
                    is HttpStatus.Success -> {
                        loadingDialog.cancel()
                        val rsp = status.rsp as AppShareInfoRsp
                        // This screen treats code 1000 as success; SettingActivity checks for 200
                        // instead. Any other code shows a toast built from the server's message.
                        if (rsp.code == 1000) {
                            shareUrl = rsp.data?.shareUrl
                        } else {
                            RxToast.warning(
                                resources
                                    .getString(R.string.FailedSharedInformation) +
                                        rsp.message
                            )
                        }
                    }
                    is HttpStatus.Failure -> {
                        RxToast.warning(resources
                            .getString(R.string.FailedSharedInformationStr))
                        loadingDialog.cancel()
                    }
                    else -> {}
                }
            })
        }
    }
}
