package co.belrabex.hyperkyc.ui

import co.belrabex.hyperkyc.WebFormStarter
import kotlinx.coroutines.coroutineScope

/**
 * Runs [WebFormStarter] for the activity inside a coroutine scope.
 */
internal class InitViewsRefresh(
    private val activity: HKMainActivity
) {
    suspend operator fun invoke() {
        // coroutineScope suspends until WebFormStarter and every coroutine it starts complete.
        coroutineScope(WebFormStarter(activity))
    }
}
