/*
 * Shows whether the device is offline, on Wi-Fi or on mobile data, once the two network-state
 * permissions are held. onActivityCreated starts the permission check. If a permission is missing,
 * it requests both, and onRequestPermissionsResult continues the flow after they are granted.
 * observeNetworkChanges then reads the current state through Connectivity and sets the icon and
 * label to match.
 */
package com.velrivo.labs.ui.connection

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.velrivo.labs.R
import com.velrivo.labs.ui.BaseFragment
import com.velrivo.labs.util.OsUtil
import com.velrivo.labs.util.PermissionUtil

class ConnectionFragment: BaseFragment() {
    companion object {
        fun newInstance(): ConnectionFragment {
            return ConnectionFragment()
        }

        /**
         * Request code that onRequestPermissionsResult matches to tell this permission request
         * apart from any other.
         */
        private val REQUEST_PERMISSIONS_CONNECTION = 1

        private val connectionPermissions = arrayOf(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE)
    }

    override val layoutRes: Int get() {
        return R.layout.fragment_connection
    }

    override val titleRes: Int get() {
        return R.string.screen_title_connection
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        checkNetworkPermissionsAndObserveConnection()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The view is updated only when the grant check passes and the request code matches;
        // otherwise the layout keeps its initial icon and text.
        if (PermissionUtil.checkIfPermissionsGranted(grantResults) && requestCode == REQUEST_PERMISSIONS_CONNECTION) {
            observeNetworkChanges()
        }
    }

    private fun checkNetworkPermissionsAndObserveConnection() {
        // The first permission is checked only when OsUtil.hasMarshmellow() is true, while the
        // second is checked on every run. If either is missing, both are requested together and
        // the method returns without touching the view.
        if (OsUtil.hasMarshmellow()
            && ActivityCompat.checkSelfPermission(activity!!, connectionPermissions[0]) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(connectionPermissions,
                REQUEST_PERMISSIONS_CONNECTION)
            return
        }

        if (ActivityCompat.checkSelfPermission(activity!!, connectionPermissions[1]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(connectionPermissions,
                REQUEST_PERMISSIONS_CONNECTION)
            return
        }

        observeNetworkChanges()
    }

    /**
     * Reads the connection once rather than registering a callback, so the screen shows the state
     * as of this call. Each branch queries Connectivity again. A connection that is neither Wi-Fi
     * nor mobile leaves both views unchanged.
     */
    private fun observeNetworkChanges() {
        if (!Connectivity.isConnected(context!!)) {
            requireView().findViewById<ImageView>(R.id.imageViewConnection).setImageResource(R.drawable.ic_baseline_phonelink_erase_24px)
            requireView().findViewById<TextView>(R.id.textViewConnectionType).text = getString(R.string.label_connection_type_not_connected)
        } else if (Connectivity.isConnectedWifi(context!!)) {
            requireView().findViewById<ImageView>(R.id.imageViewConnection).setImageResource(R.drawable.ic_baseline_cell_wifi_24px)
            requireView().findViewById<TextView>(R.id.textViewConnectionType).text = getString(R.string.label_connection_type_wifi)
        } else if (Connectivity.isConnectedMobile(context!!)) {
            requireView().findViewById<ImageView>(R.id.imageViewConnection).setImageResource(R.drawable.ic_baseline_signal_cellular_alt_24px)
            requireView().findViewById<TextView>(R.id.textViewConnectionType).text = getString(R.string.label_connection_type_mobile)
        }
    }
}
