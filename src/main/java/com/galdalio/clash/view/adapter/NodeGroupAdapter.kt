/*
 * Binds a list of node names to rows and tracks one selected position, marked by a visible check.
 * A tap records the row as selected and reports its name and position to the listener;
 * setDataMethod resets the selection to none.
 */
package com.galdalio.clash.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdalio.clash.R

/** The node names of one proxy group; the selected one carries a check mark. */
class NodeGroupAdapter : RecyclerView.Adapter<NodeGroupAdapter.Holder>() {

    interface ItemClickListener {
        fun onItemClick(nodeStr: String, position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvNodeName)
        val check: ImageView = view.findViewById(R.id.ivNodeCheck)
    }

    private var nodes: List<String> = emptyList()
    /**
     * -1 means no row is selected, so no check shows.
     */
    private var selectedPosition = -1
    private var listener: ItemClickListener? = null

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun setDataMethod(nodes: List<String>, context: Context) {
        this.nodes = nodes
        selectedPosition = -1
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemCount() = nodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_node_group, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = nodes[position]
        // INVISIBLE rather than GONE keeps each row's layout the same whether checked or not.
        holder.check.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // Read at tap time rather than taken from the bound position, so the index matches the
            // row's current place.
            selectedPosition = holder.adapterPosition
            listener?.onItemClick(nodes[selectedPosition], selectedPosition)
        }
    }
}
