package com.galdalio.clash.act

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.conf.BZYConstants

/** The launcher: Login when no token is stored, otherwise the Home and Settings tabs. */
class MainActivity : BaseActivity() {

    companion object {
        /** The subscription URL in use; the node picker and the settings tab replace it. */
        var subUrl: String? = null
        /** uuid of the profile imported for subUrl. */
        var newUuid: String? = null
        var subbed = false
        /** Whether global mode was chosen, as Home last showed it. */
        var newMainActGlo = false
    }

    private val tabs = arrayOfNulls<Fragment>(2)
    private lateinit var tabViews: List<TextView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (MMKV.defaultMMKV().decodeString(BZYConstants.MMKV_KEY_TOKEN, "").isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        tabViews = listOf(findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_setting))
        tabViews.forEachIndexed { i, v -> v.setOnClickListener { showTab(i) } }
        showTab(0)
    }

    private fun createTab(index: Int): Fragment = Fragment()

    private fun showTab(index: Int) {
        val tx = supportFragmentManager.beginTransaction()
        tabs.forEachIndexed { i, f -> if (i != index && f != null) tx.hide(f) }
        val shown = tabs[index] ?: createTab(index).also {
            tabs[index] = it
            tx.add(R.id.fl_main, it, "tab$index")
        }
        tx.show(shown).commitNow()
        tabViews.forEachIndexed { i, v -> v.isSelected = i == index }
    }

    fun goCheckLogin() {}

    fun goBackupRechargeWeb() {}

    fun startUploadTimer() {}

    fun stopUploadTimer() {}
}
