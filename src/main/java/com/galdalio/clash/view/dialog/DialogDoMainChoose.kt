/*
 * Presents the given hosts as a single-choice list with the current one pre-checked, and passes
 * the tapped host to the callback after closing.
 */
package com.galdalio.clash.view.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.galdalio.clash.R

/**
 * Lists the hosts; the current one is checked, and a tap hands the chosen host to onChoose.
 */
class DialogDoMainChoose(
    activity: Activity,
    private val hosts: List<String>,
    private val current: String?,
    private val onChoose: (String) -> Unit
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_domain_choose)
        val list = findViewById<ListView>(R.id.lvDomain)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, hosts)
        // A current host that is null or not in the list leaves nothing checked.
        if (hosts.contains(current)) list.setItemChecked(hosts.indexOf(current), true)
        list.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            // The position indexes hosts directly, since the adapter shows them in the same order.
            onChoose(hosts[position])
        }
    }
}
