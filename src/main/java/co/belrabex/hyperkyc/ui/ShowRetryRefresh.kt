package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.WebFormStarter
import kotlinx.coroutines.coroutineScope

/**
 * Runs [WebFormStarter] for the activity inside a coroutine scope when retrying.
 */
internal class ShowRetryRefresh(
    private val activity: HKMainActivity
) {
    suspend operator fun invoke() {
        // coroutineScope returns only after WebFormStarter and all of its child coroutines finish.
        coroutineScope(WebFormStarter(activity))
    }
}
