package co.belrabex.hyperkyc

import android.location.Location

/** What [LocationFetcher] found: a fix, or why there is none. */
sealed class LocationResult {
    /** [source] is "lastKnown" or "freshFetch". */
    data class LocationFix(val location: Location, val provider: String, val source: String) : LocationResult()

    /** 1: permission denied, 2: no provider available, 3: timed out. */
    data class LocationError(val code: Int, val message: String) : LocationResult()
}
