/*
 * Reacts to a rating change by taking the first ActionItem in the rating payload's actions and
 * looking up the rating config entry for the whole-number part of the rating. It adds that entry's
 * action list through ViewUtils.addActions, then executes the item with ActionExecutor on the
 * engine's layout in the current activity. Each missing piece stops the flow with a log line, and
 * any Throwable is caught and logged.
 */
package app.inapp.view

import android.app.Activity
import android.widget.RatingBar
import app.action.ActionExecutor
import app.inapp.action.ActionItem
import app.moengage.LogMessageSupplier
import app.inapp.model.RatingPayload
import app.inapp.rating.RatingConfig
import app.inapp.utils.ViewUtils
import inapp.InAppActivityManager

internal class RatingChangeListener(private val viewEngine: ViewEngine, private val ratingPayload: RatingPayload, private val ratingConfig: RatingConfig) : RatingBar.OnRatingBarChangeListener {

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        val sdkInstance = viewEngine.sdkInstance
        try {
            sdkInstance.logger.logMessage(RatingValueLogMessage(rating, 0))
            val actionItemList = ratingPayload.actions?.filterIsInstance<ActionItem>()
            var actionItem: ActionItem? = null
            // A null action list makes this comparison true, but get on a null list yields null.
            // So actionItem stays null for both a null and an empty list.
            if (actionItemList?.isEmpty() != true) {
                actionItem = actionItemList?.get(0)
            }
            if (actionItem == null) {
                sdkInstance.logger.logMessage(RatingLogMessage(8))
                return
            }
            // The rating is truncated, so 3.5 and 3.0 both look up key 3. A rating with no entry
            // logs and returns early.
            val currentRatingConfig = ratingConfig.actions[rating.toInt()]

            if (currentRatingConfig == null) {
                sdkInstance.logger.logAt(1, RatingValueLogMessage(rating, 1))
                return
            }
            // Runs before the activity check, so the actions are added even when no activity is
            // found.
            ViewUtils.addActions(currentRatingConfig.actionList, actionItem.payload)
            val currentActivity: Activity? = InAppActivityManager.getCurrentActivity()
            if (currentActivity == null) {
                sdkInstance.logger.logMessage(LogMessageSupplier(29))
                return
            }
            val executor = ActionExecutor(currentActivity, sdkInstance)
            executor.execute(viewEngine.layout, actionItem, viewEngine.payload)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e, message = RatingLogMessage(9))
        }
    }
}
