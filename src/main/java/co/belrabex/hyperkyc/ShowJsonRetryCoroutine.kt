/*
 * Runs WebFormStarter for the activity inside coroutineScope, so run suspends until that block and
 * all its children finish.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import kotlinx.coroutines.coroutineScope

// Parameters: activity (HKMainActivity)
internal class ShowJsonRetryCoroutine(private val activity: HKMainActivity) {
    suspend fun run() {
        with(activity)
        {
            coroutineScope(WebFormStarter(activity))
        }
    }
}
