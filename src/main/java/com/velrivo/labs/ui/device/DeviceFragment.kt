/*
 * Builds a list of device properties from android.os.Build plus DeviceUtil.osName and shows it
 * through DeviceAdapter once the host activity is created. Long-pressing a row hands its title and
 * content to copyContent along with the system ClipboardManager, shows an alert naming the copied
 * title, and reports the copy through FabricUtil. A snackbar about copying appears only when
 * AlertManager.getShouldShowCopyDeviceInfoAlert returns true, and its button calls the matching
 * setter.
 */
package com.velrivo.labs.ui.device

import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivo.labs.R
import com.velrivo.labs.extensions.copyContent
import com.velrivo.labs.extensions.decorate
import com.velrivo.labs.extensions.snackThat
import com.velrivo.labs.model.DeviceInfo
import com.velrivo.labs.ui.BaseFragment
import com.velrivo.labs.util.AlertManager
import com.velrivo.labs.util.AlertUtil
import com.velrivo.labs.util.DeviceUtil
import com.velrivo.labs.util.FabricUtil

class DeviceFragment : BaseFragment() {

    override val layoutRes: Int = R.layout.fragment_device
    override val titleRes: Int = R.string.screen_title_device

    companion object {
        fun newInstance(): DeviceFragment {
            return DeviceFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.deviceInfo)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.decorate()
        // The callback returns true, so the long press counts as handled and no further click
        // handling runs for it.
        recyclerView.adapter = DeviceAdapter(getInfoItems(), { title: String, content: String ->
            copyContent(activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager, title, content)
            AlertUtil.alert(activity!!, getString(R.string.success_copy_device_info, title))

            FabricUtil.reportDeviceInfoCopy(title, content)

            true
        })

        if (AlertManager.getShouldShowCopyDeviceInfoAlert(activity!!)) {
            view!!.findViewById<CoordinatorLayout>(R.id.main_coordinator)
                    .snackThat(getString(R.string.snackbar_device_info_copy), getString(R.string.button_ok),
                            View.OnClickListener { AlertManager.setShouldShowCopyDeviceInfoAlert(activity!!) })
        }
    }

    /**
     * Rows appear in insertion order, so this sequence is the on-screen order, giving ten rows
     * from User first to Hardware last. Each label comes from a string resource, and each value is
     * read from Build or DeviceUtil when this runs.
     */
    private fun getInfoItems(): ArrayList<DeviceInfo> {
        val list = arrayListOf<DeviceInfo>()

        list.add(DeviceInfo(getString(R.string.label_user), Build.USER))
        list.add(DeviceInfo(getString(R.string.label_android_version), DeviceUtil.osName))
        list.add(DeviceInfo(getString(R.string.label_manufacturer), Build.MANUFACTURER))
        list.add(DeviceInfo(getString(R.string.label_model), Build.MODEL))
        list.add(DeviceInfo(getString(R.string.label_device), Build.DEVICE))
        list.add(DeviceInfo(getString(R.string.label_brand), Build.BRAND))
        list.add(DeviceInfo(getString(R.string.label_display), Build.DISPLAY))
        list.add(DeviceInfo(getString(R.string.label_product), Build.PRODUCT))
        list.add(DeviceInfo(getString(R.string.label_bootloader), Build.BOOTLOADER))
        list.add(DeviceInfo(getString(R.string.label_hardware), Build.HARDWARE))

        return list
    }
}
