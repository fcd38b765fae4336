/*
 * Tells whether the device is online, using the system ConnectivityManager.
 */
package org.pelvato.digitres.elkfilemanager.util

import android.content.Context
import android.net.ConnectivityManager

class NetworkChecker(private val context: Context) {

    /**
     * True when the device has a connected network.
     */
    fun isOnline(): Boolean {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        // No manager or no active network both give false.
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
