/*
 * Shows a list of DeviceInfo title/content pairs in a RecyclerView, with one inflated
 * item_device_info row per entry and its two text views filled on bind. A long press on a row
 * passes that row's title and content to the caller's callback, and the Boolean it returns tells
 * the view whether the press was consumed.
 */
package com.velrivo.labs.ui.device

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrivo.labs.R
import com.velrivo.labs.model.DeviceInfo

class DeviceAdapter(private val infoList: List<DeviceInfo>,
                    private val longClickListener: (String, String) -> Boolean)
    : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device_info, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.also {
            val info = infoList[position]
            it.bind(info)

            // The listener is set again on each bind because holders are recycled, and capturing
            // info here ties the callback to the row's current entry.
            it.itemView.setOnLongClickListener({
                longClickListener(info.title, info.content)
            })
        }
    }

    override fun getItemCount(): Int {
        return infoList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView
        private val content: TextView

        init {
            title = view.findViewById(R.id.title)
            content = view.findViewById(R.id.content)
        }

        fun bind(info: DeviceInfo) {
            title.text = info.title
            content.text = info.content
        }

    }
}
