/*
 * Obtains the device location and reports it as a LocationResult, either a fix or a LocationError.
 * It first checks for fine or coarse permission. Then it tries the newest last-known fix from the
 * listed providers and returns it if it is at most an hour old. Otherwise it makes a one-shot live
 * request to GPS and then to network, each capped by the same timeout. requestSingleLocation turns
 * the listener callback into a suspending call. Error codes are 1 for permission, 2 for no
 * provider or a failed registration, and 3 for a network timeout.
 */
package co.belrabex.hyperkyc

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.location.LocationManager.PASSIVE_PROVIDER
import android.os.Looper
import androidx.core.content.ContextCompat
import co.belrabex.hyperkyc.LocationResult.LocationError
import co.belrabex.hyperkyc.LocationResult.LocationFix
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object LocationFetcher {

    /**
     * Applies to each provider separately, so the worst case with GPS then network waiting is
     * about 10 seconds.
     */
    private const val PROVIDER_REQUEST_TIMEOUT = 5000L
    private val providers = listOf(GPS_PROVIDER, NETWORK_PROVIDER, PASSIVE_PROVIDER)
    /**
     * One hour, which is 3,600,000 ms.
     */
    private const val STALE_LOCATION_THRESHOLD_MS = 60 * 60 * 1000L

    internal suspend fun getCurrentLocation(context: Context): LocationResult {
        logD("getCurrentLocation() called")

        val fineLocationGranted = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val coarseLocationGranted = ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        // Either permission is enough; only when both are missing is code 1 returned.
        if (!fineLocationGranted && !coarseLocationGranted) {
            logD("getCurrentLocation: location permission not granted")
            return LocationError(1, "Permission denied")
        }

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val lastKnownFix = getLastKnownFromAnyProvider(locationManager)
        if (lastKnownFix != null) {
            val ageMs = System.currentTimeMillis() - lastKnownFix.location.time
            // A fix 30 minutes old is returned as is, while one 2 hours old falls through to a
            // live request; a timestamp ahead of the clock gives a negative age and is also
            // accepted.
            if (ageMs <= STALE_LOCATION_THRESHOLD_MS) {
                logD("getCurrentLocation: returning last known location provider=${lastKnownFix.provider} ageMs=$ageMs lat=${lastKnownFix.location.latitude} lon=${lastKnownFix.location.longitude}")
                return lastKnownFix
            }
            logD("getCurrentLocation: last known location is stale (ageMs=$ageMs), requesting fresh fix")
        } else {
            logD("getCurrentLocation: no last known location, requesting fresh fix")
        }

        // An exception from the provider check counts as the provider being unavailable.
        val isGpsProviderAvailable = runCatching { locationManager.isProviderEnabled(GPS_PROVIDER) }
            .getOrDefault(false)
        if (isGpsProviderAvailable) {
            logD("getCurrentLocation: trying GPS provider")
            // On timeout, withTimeoutOrNull cancels the suspended request and yields null.
            val gpsLocation = withTimeoutOrNull(PROVIDER_REQUEST_TIMEOUT) {
                requestSingleLocation(locationManager, GPS_PROVIDER)
            }
            // A LocationError from a failed registration is non-null, so it is returned here and
            // network is not tried.
            if (gpsLocation != null) {
                return gpsLocation
            } else {
                logD("getCurrentLocation: GPS timed out, falling back to NETWORK provider")
            }
        } else {
            logD("getCurrentLocation: GPS provider not available, skipping to NETWORK provider")
        }

        val isNetworkProviderAvailable = runCatching { locationManager.isProviderEnabled(NETWORK_PROVIDER) }
            .getOrDefault(false)
        // Reached when GPS is off or gave nothing in time.
        if (!isNetworkProviderAvailable) {
            logD("getCurrentLocation: NETWORK provider not available")
            return LocationError(2, "No location provider available")
        }

        logD("getCurrentLocation: trying NETWORK provider")
        return withTimeoutOrNull(PROVIDER_REQUEST_TIMEOUT) {
            requestSingleLocation(locationManager, NETWORK_PROVIDER)
        } ?: run {
            logD("getCurrentLocation: NETWORK provider timed out")
            LocationError(3, "Location request timed out")
        }
    }

    @SuppressLint("MissingPermission")
    private suspend fun requestSingleLocation(locationManager: LocationManager, provider: String)
        : LocationResult? = suspendCancellableCoroutine { continuation ->

        logD("requestSingleLocationUpdate: requesting update from provider=$provider")

        val singleLocationListener = LocationFetchListener(continuation, provider)

        // Registration failures are caught and turned into a code 2 result instead of escaping the
        // coroutine.
        runCatching {
            locationManager.requestSingleUpdate(provider, singleLocationListener, Looper.getMainLooper())
        }.onFailure { e ->
            logE("requestSingleLocationUpdate: failed to register listener for provider=$provider error=${e.localizedMessage}")
            // Guards against resuming a continuation that was already cancelled or completed.
            if (continuation.isActive) {
                continuation.resume(
                    LocationError(2, "Failed to request location update")
                )
            }
        }.onSuccess {
            // Stop listening once the waiting coroutine is cancelled (e.g. on timeout)
            // Unregisters the listener so a late fix is not delivered after the timeout has
            // given up.
            continuation.invokeOnCancellation(LocationRemovalOnCancel(provider, locationManager, singleLocationListener))
        }
    }

    @SuppressLint("MissingPermission")
    private fun getLastKnownFromAnyProvider(locationManager: LocationManager): LocationFix? {
        val results = mutableListOf<LocationFix>()
        // Each provider is queried on its own, so a disabled or throwing provider does not stop
        // the others from contributing.
        providers.forEach { provider ->
            runCatching {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.getLastKnownLocation(provider)?.let {
                        results.add(LocationFix(it, provider, "lastKnown"))
                    }
                }
            }.onFailure { e ->
                logE("getLastKnownFromAnyProvider: provider=$provider error=${e.localizedMessage}")
            }
        }
        // Picks the most recent fix, for example network at time 5000 over GPS at 1000; gives null
        // when no provider returned one.
        return results.maxByOrNull { it.location.time }
    }
}
