/*
 * Adapts one MethodResult to several listener interfaces: location errors and exceptions become
 * error replies, position changes a map, task completion a boolean or null depending on kind, and
 * user deletion a JSON string.
 */
package app.compat

import android.location.Location
import app.integration.AccountMetaSerializer
import app.integration.EventMode
import app.listeners.SmsRetrieverListener
import app.location.LocationErrorCode
import app.location.LocationErrorListener
import app.position.PositionListener
import app.user.deletion.UserDeletionData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import org.json.JSONObject

class ResultCallback(
    @JvmField val callback: MethodResult,
    @JvmField val kind: Int
) : LocationErrorListener, PositionListener, SmsRetrieverListener, OnCompleteListener<Any?> {
    /**
     * The code's string form becomes the message and its description the details; the error code
     * is null.
     */
    override fun onError(result: LocationErrorCode) {
        val s = result.toString()
        this.callback.error(null, s, result.toDescription())
    }

    override fun onComplete(task: Task<Any?>) {
        // Kind 7 and the default both reply with task.isSuccessful; kind 8 replies null whatever
        // the outcome.
        when (this.kind) {
            7 -> {
                val isSuccessful = task.isSuccessful
                val methodResult = this.callback
                if (isSuccessful) {
                    methodResult.success(true)
                } else {
                    methodResult.success(false)
                }
            }
            8 -> {
                this.callback.success(null)
            }
            else -> {
                val isSuccessful = task.isSuccessful
                this.callback.success(isSuccessful)
            }
        }
    }

    override fun onPositionChanged(location: Location) {
        val map = EventMode.toMap(location)
        this.callback.success(map)
    }

    override fun onFailure(e: Exception) {
        val s = e.toString()
        // The message is fixed and the exception's string goes in the details.
        this.callback.error(null, "FaceDetectorError", s)
    }

    /**
     * Replies with a string such as {"accountMeta":{...},"data":{"isUserDeletionSuccess":true}}
     * rather than a map.
     */
    fun reportUserDeletion(data: UserDeletionData) {
        val json = JSONObject().apply {
            put("isUserDeletionSuccess", data.isSuccess)
        }
        val json2 = JSONObject().apply {
            put("accountMeta", AccountMetaSerializer.toJson(data.accountMeta))
            put("data", json)
        }
        val s = json2.toString()
        this.callback.success(s)
    }
}
