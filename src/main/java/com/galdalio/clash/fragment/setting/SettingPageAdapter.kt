/*
 * Shows a list of setting entries as rows, each with an icon and a name, and passes a tapped row's
 * bean to a registered click listener. setTagList must run before the RecyclerView asks for a
 * count or creates rows, because the list and the inflation context are only set there. After a
 * click is handled, every row is redrawn.
 */
package com.galdalio.clash.fragment.setting

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.galdalio.clash.R
import com.galdalio.clash.entity.SettingPageBean

class SettingPageAdapter : RecyclerView.Adapter<SettingPageAdapter.SettingPageViewHolder>() {
    /**
     * Uninitialized until setTagList runs, so getItemCount throws if it is called first.
     */
    private lateinit var settingPageList:List<SettingPageBean>
    /**
     * Used for inflating rows instead of the parent's context.
     */
    private lateinit var context:Context
    private var listener:SettingPageAdapterItemClick?=null

    interface SettingPageAdapterItemClick{
        fun onItemClick( itemData:SettingPageBean?)
    }

    override fun getItemCount() = settingPageList.size

    inner class SettingPageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llLine: LinearLayout = view.findViewById(R.id.llLine)
        val aivIcon: AppCompatImageView = view.findViewById(R.id.aivIcon)
        val itemName: TextView = view.findViewById(R.id.itemName)
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n", "DefaultLocale")
    override fun onBindViewHolder(holder: SettingPageViewHolder, @SuppressLint("RecyclerView") position: Int) {

        holder.aivIcon.setImageResource(settingPageList[position].imgSrc)
        holder.itemName.text = settingPageList[position].name

        // 点击线路
        holder.llLine.setOnClickListener {
            // Uses the position captured at bind time; with no listener set, a tap only triggers
            // the refresh below.
            listener?.onItemClick(settingPageList[position])
            // Rebinds every row after each click so rows reflect any state the listener changed.
            notifyDataSetChanged()
        }
    }

    fun setListener(listener: SettingPageAdapterItemClick){
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingPageViewHolder =
        SettingPageViewHolder(
            LayoutInflater.from(context).inflate(R.layout.layout_item_setting_page, parent, false)
        )

    /**
     * Swaps the data and context without notifying, so an adapter that is already attached needs
     * an explicit notify call afterwards.
     */
    fun setTagList(settingPageList: List<SettingPageBean>, context: Context){
        this.settingPageList =settingPageList
        this.context = context
    }

}
