/*
 * Answers whether the device can currently reach the internet by asking ConnectivityManager for
 * the active network's capabilities.
 */
package co.belrabex.hyperkyc

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {
    /** Whether the device has a network that reaches the internet. */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return false
        // No connectivity service, active network or capabilities counts as offline, not an error.
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
