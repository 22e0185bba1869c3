/*
 * Cancel handler taking the cancel cause: it logs a debug message and unregisters the listener
 * from this provider's location updates.
 */
package co.belrabex.hyperkyc

import android.location.LocationManager
import logging.LogLevel

class LocationRemovalOnCancel(
    private val provider: String,
    private val locationManager: LocationManager,
    private val listener: LocationFetchListener,
) : (Throwable?) -> Unit {
    // Stops listening for location updates once the waiting coroutine is cancelled
    override fun invoke(cause: Throwable?) {
        LocationFetcher.log(
            LogLevel.DEBUG,
            "requestSingleLocationUpdate: coroutine cancelled, removing listener for provider=$provider"
        )
        // Anything thrown by removeUpdates is caught and dropped, so it does not escape the cancel
        // handler.
        runCatching {
            locationManager.removeUpdates(listener)
        }
    }
}
