package com.velrivo.labs.ui.apps

import android.content.pm.ApplicationInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrivo.labs.R
import com.velrivo.labs.extensions.inflate

/**
 * The list is shown as given and not copied, so the owner can filter it in place and notify. A
 * row's click opens its popup menu, whose chosen item id and package name go to the listener.
 */
open class AppsAdapter(private val appType: Int,
                       private val apps: List<ApplicationInfo>,
                       private val menuRes: Int = R.menu.menu_app,
                       private val listener: (Int, String) -> Boolean)
    : RecyclerView.Adapter<AppsAdapter.ViewHolder>() {

    companion object {
        const val TYPE_INSTALLED = 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.inflate(R.layout.item_app))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = apps[position]
        holder.bind(app)
        holder.itemView.setOnClickListener { view ->
            PopupMenu(view.context, view).run {
                inflate(menuRes)
                // System apps can't be uninstalled, so their tab offers no uninstall.
                menu.findItem(R.id.delete)?.isVisible = appType == TYPE_INSTALLED
                setOnMenuItemClickListener { listener(it.itemId, app.packageName) }
                show()
            }
        }
    }

    override fun getItemCount(): Int = apps.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById(R.id.icon)
        private val label: TextView = view.findViewById(R.id.label)
        private val packageName: TextView = view.findViewById(R.id.packageName)

        fun bind(app: ApplicationInfo) {
            val packageManager = itemView.context.packageManager
            icon.setImageDrawable(app.loadIcon(packageManager))
            label.text = app.loadLabel(packageManager)
            packageName.text = app.packageName
        }
    }
}
