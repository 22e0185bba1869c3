/*
 * Suspends the caller until HyperSnapSDK reports initialisation, polling every delay milliseconds.
 */
package co.belrabex.hyperkyc

import co.belrabex.hypersnapsdk.HyperSnapSDK
import kotlinx.coroutines.delay

internal class SdkInitWaitCoroutine(private val delay: Long) {
    suspend fun run() {
        while (!HyperSnapSDK.isInitialised()) delay(timeMillis = delay)
    }
}
