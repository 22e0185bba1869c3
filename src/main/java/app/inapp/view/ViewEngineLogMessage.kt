/*
 * Produces a view-engine log value for caseIndex by casting value to the type that case expects. A
 * mismatched value throws ClassCastException only when invoke runs.
 */
package app.inapp.view

import android.view.View
import app.action2.Action
import app.dimension.DeviceDimensions
import app.inapp.style.ButtonStyle
import app.inapp.style.GifData
import app.push.NotificationClickHandler

internal class ViewEngineLogMessage(private val caseIndex: Int, private val value: Any):
    () -> Any? {

    override fun invoke(): Any? {
        // Cases 4 and 5 return an iterator over the value instead of text. Any index above 6 or
        // below 0 returns the value cast to View. Case 3 truncates the GIF's float width and
        // height toward zero with toInt.
        return when (caseIndex) {
            0 -> "InApp_8.6.0_ViewEngine addAction() : Will try to execute actionType: " + value as ArrayList<*>
            1 -> "InApp_8.6.0_ViewEngine onClick() : Will execute actionType: " + value as Action
            2 -> "InApp_8.6.0_ViewEngine createButton() : Style: " + value as ButtonStyle
            3 -> "InApp_8.6.0_ViewEngine loadGif() : Real dimensions: " + DeviceDimensions(
                (value as GifData).width.toInt(),
                value.height.toInt(),
                1
            )
            4 -> (value as Array<*>).iterator()
            5 -> (value as Iterable<*>).iterator()
            6 -> "${(value as NotificationClickHandler).tag} onNotificationClick() : "
            else -> value as View
        }
    }

}
