/*
 * Gathers many unrelated callback and factory roles into one class. It turns JSON action
 * descriptions into typed action objects and routes click data to a callback according to the
 * click's action type. It opens a pair of UDP channels on adjacent ports for RTP and RTCP, and
 * builds a cleaner whose reference queue is drained by a daemon thread. It passes camcorder
 * profile queries, the current time and saved-picture paths on to the platform or to the static
 * listener in HVMagicView.r. A companion function binary-searches a newline-separated rule table
 * held as bytes, and the companion also holds a mutable static instance field.
 */
package app.action

import android.media.CamcorderProfile
import android.os.Bundle
import app.action2.Action
import app.action2.CallAction
import app.action2.CopyAction
import app.action2.CouponAction
import app.action2.CustomAction
import app.action2.NavigationAction
import app.action2.RemindLaterAction
import app.action2.ShareAction
import app.action2.SnoozeAction
import app.action2.TrackAction
import app.camera.handler.CameraEventListener
import app.integration.ActionType
import callbacks.ActionCallback
import camcorder.CamcorderProfiles
import capture.PictureSavedListener
import clickactions.ClickAction
import clickevents.ClickEvent
import clicks.ClickData
import clock.Clock
import co.belrabex.hvcamera.HVMagicView
import components.ComponentContainer
import components.ComponentFactory
import datasource.DataSourceException
import eventtypes.EventType
import inapplogs.ReceiverLogMessage
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import adapters.HyperKycCallbacks
import lifecycle.LifecycleCallback
import logging.Logger
import logmessages.StaticMessages
import messages.ContextLogMessage
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import requests.CameraService
import requests.RequestHandler
import requests.RequestListener
import rtp.RtpDataChannel
import rtp.RtpDataChannelFactory
import rtp.UdpRtpDataChannel
import rtputil.RtpSpecs
import sdkstate.SdkLoggers
import session.SessionCallback
import support.CleanableReference
import support.Cleaner
import support.LogPrinter
import tasks.CleanerTask
import threads.QueueDrainer
import utilities.CallbackDispatcher
import utilities.Closeables

class ActionRouter : CamcorderProfiles, Clock, RtpDataChannelFactory, PictureSavedListener, LifecycleCallback,
    SessionCallback, RequestListener, Callback, ComponentFactory {
    companion object {
        /**
         * JvmField exposes this as a plain static field to Java callers, with no getter or setter.
         */
        @JvmField
        var instance: ActionRouter? = null

        /**
         * Binary search over the newline-separated rules in [publicSuffixDatabase] for the rule
         * matching the labels of [reversedDomain] starting at [labelIndex]; returns the matching
         * rule or null if there is none.
         */
        @JvmStatic
        fun findDomainRule(
            publicSuffixDatabase: ByteArray, reversedDomain: Array<ByteArray>, labelIndex: Int,
        ): String? {
            // start and end are byte offsets into the table, and end is exclusive; the table must
            // end with a newline, or the line-end scan below runs past the array.
            var start = 0
            var end = publicSuffixDatabase.size
            while (start < end) {
                // Back up to the start of the line that holds the midpoint.
                var line: Int = (start + end) / 2
                // Stopping at -1 lets the first line, which has no newline before it, start at
                // offset 0.
                while (line > -1 && publicSuffixDatabase[line] != '\n'.code.toByte()) {
                    line--
                }
                val publicSuffixDatabaseIndex = line + 1

                // Find the end of that line.
                var offset = 1
                // offset starts at 1, so every rule is assumed to hold at least one byte.
                while (publicSuffixDatabase[publicSuffixDatabaseIndex + offset] != '\n'.code.toByte()) {
                    offset++
                }
                val lineEnd = publicSuffixDatabaseIndex + offset
                // The length excludes the terminating newline.
                val publicSuffixLength: Int = lineEnd - publicSuffixDatabaseIndex

                // Compare the labels, joined by dots, with the rule byte by byte.
                var currentLabel = labelIndex
                // expectDot makes the next compared domain byte a synthetic '.', so labels are
                // compared as if joined by dots.
                var expectDot = false
                var labelByteIndex = 0
                var ruleByteIndex = 0
                var compareResult = 0
                while (true) {
                    val domainByte: Int
                    if (expectDot) {
                        domainByte = '.'.code
                        expectDot = false
                    } else {
                        // Masking with 0xff compares bytes as unsigned values, so the comparison
                        // follows the byte order of the sorted table.
                        domainByte = reversedDomain[currentLabel][labelByteIndex].toInt() and 0xff
                    }
                    val rawByte = publicSuffixDatabase[publicSuffixDatabaseIndex + ruleByteIndex].toInt() and 0xff
                    compareResult = domainByte - rawByte
                    if (compareResult != 0) {
                        break
                    }
                    ruleByteIndex++
                    labelByteIndex++
                    if (ruleByteIndex == publicSuffixLength) {
                        break
                    }
                    // The current label still has bytes, so keep comparing within it.
                    if (reversedDomain[currentLabel].size != labelByteIndex) {
                        continue
                    }
                    // The last label is used up while the rule still has bytes; compareResult
                    // stays 0 and the length check sends the search to the lower half.
                    if (currentLabel == reversedDomain.size - 1) {
                        break
                    }
                    currentLabel++
                    expectDot = true
                    // Set to -1 because the increment after comparing the dot brings it back to 0
                    // for the next label's first byte.
                    labelByteIndex = -1
                }

                // A domain byte below the rule byte means the target sorts earlier, so the
                // exclusive end moves to the newline that precedes this line.
                if (compareResult < 0) {
                    end = publicSuffixDatabaseIndex - 1
                } else if (compareResult > 0) {
                    start = lineEnd + 1
                } else {
                    // The prefixes match; the rule matches only if both have the same bytes left.
                    val publicSuffixBytesLeft = publicSuffixLength - ruleByteIndex
                    var labelBytesLeft = reversedDomain[currentLabel].size - labelByteIndex
                    for (i in currentLabel + 1 until reversedDomain.size) {
                        labelBytesLeft += reversedDomain[i].size
                    }
                    if (labelBytesLeft < publicSuffixBytesLeft) {
                        end = publicSuffixDatabaseIndex - 1
                    } else if (labelBytesLeft > publicSuffixBytesLeft) {
                        start = lineEnd + 1
                    } else {
                        return String(publicSuffixDatabase, publicSuffixDatabaseIndex, publicSuffixLength, StandardCharsets.UTF_8)
                    }
                }
            }
            // The range emptied without an exact match.
            return null
        }
    }

    override fun onCallbacksAttached(hyperKycCallbacks: HyperKycCallbacks?) {
    }

    override fun onCleared() {
    }

    override fun onHandlerAttached(requestHandler: RequestHandler?) {
    }

    @Throws(JSONException::class)
    fun parseAction(actionJson: JSONObject): Action? {
        // getString throws JSONException when "name" is absent; a blank name returns null without
        // logging.
        val name = actionJson.getString("name")
        if (!name.isNullOrBlank()) {
            when (name) {
                "coupon" -> {
                    val action = Action(name, actionJson)
                    // Every branch that reads "value" with getString or getInt throws when it is
                    // missing, so such an action fails as a whole.
                    return CouponAction(action, actionJson.getString("value"))
                }
                "custom" -> {
                    val action = Action(name, actionJson)
                    return CustomAction(action, actionJson.getString("value"))
                }
                "snooze" -> {
                    val action = Action(name, actionJson)
                    return SnoozeAction(action, actionJson.getInt("value"))
                }
                "remindLater" -> {
                    // getJSONObject makes kvPairs mandatory here, while each of the two settings
                    // falls back to -1 when absent.
                    val kvPairs = actionJson.getJSONObject("kvPairs")
                    val action = Action(actionJson.getString("name"), actionJson)
                    val remindAfterHours = kvPairs.optInt("remindAfterHours", -1)
                    val remindTomorrowAt = kvPairs.optInt("remindTomorrowAt", -1)
                    return RemindLaterAction(action, remindAfterHours, remindTomorrowAt)
                }
                "call" -> {
                    val action = Action(name, actionJson)
                    return CallAction(action, actionJson.getString("value"))
                }
                "copy" -> {
                    val action = Action(name, actionJson)
                    return CopyAction(action, actionJson.getString("value"))
                }
                "share" -> {
                    val action = Action(name, actionJson)
                    return ShareAction(action, actionJson.getString("value"))
                }
                "track" -> {
                    // Returns null when type is blank, when type is neither "event" nor
                    // "userAttribute", or when a "userAttribute" action has no kvPairs.
                    var trackAction: TrackAction? = null
                    val type = actionJson.getString("type")
                    if (!type.isNullOrBlank()) {
                        val kvPairs = actionJson.optJSONObject("kvPairs")
                        if (type == "event") {
                            val action = Action(actionJson.getString("name"), actionJson)
                            // For events kvPairs is optional and valueOf becomes null without it,
                            // but a kvPairs object with no "valueOf" key throws.
                            val valueOf = kvPairs?.getString("valueOf")
                            trackAction = TrackAction(action, type, valueOf, actionJson.getString("value"))
                        } else if (type == "userAttribute" && kvPairs != null) {
                            val action = Action(actionJson.getString("name"), actionJson)
                            val valueOf = kvPairs.getString("valueOf")
                            trackAction = TrackAction(action, type, valueOf, actionJson.getString("value"))
                        }
                    }
                    return trackAction
                }
                "navigate" -> {
                    val action = Action(name, actionJson)
                    val type = actionJson.getString("type")
                    val value = actionJson.getString("value")
                    var bundle: Bundle? = null
                    // Without "kvPairs" the bundle stays null; a "kvPairs" value that is not an
                    // object throws from the next line, outside the try.
                    if (actionJson.has("kvPairs")) {
                        val kvPairs = actionJson.getJSONObject("kvPairs")
                        bundle = Bundle()
                        // If a value cannot be read as a string, the error is logged and the
                        // bundle is still returned with the keys copied before that point.
                        try {
                            val keys = kvPairs.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                bundle.putString(key, kvPairs.getString(key))
                            }
                        } catch (e: JSONException) {
                            LogPrinter.print(1, e, null, StaticMessages.BUNDLE_CONVERSION_FAILED, 4)
                        }
                    }
                    return NavigationAction(action, type, value, bundle)
                }
            }
            // Unsupported action name.
            LogPrinter.print(1, null, null, ContextLogMessage(18, this, name), 6)
            return null
        }
        return null
    }

    override fun getCamcorderProfile(p0: Int, p1: Int): CamcorderProfile? {
        // Delegates directly to the platform's CamcorderProfile lookup.
        return CamcorderProfile.get(p0, p1)
    }

    fun handleClick(clickData: ClickData): Boolean {
        // Both casts throw ClassCastException if the click data holds other types.
        val actionType: ActionType = (clickData.action as ClickAction).actionType
        // Routing uses the enum's ordinal, so reordering ActionType's constants changes which
        // clicks are dispatched.
        val typeIndex = actionType.ordinal
        val callback = clickData.callback as ActionCallback
        when (typeIndex) {
            // Ordinal 7 is dispatched as a custom-action event and ordinal 2 as a navigation
            // event; every other type is logged and reported as unhandled.
            7 -> CallbackDispatcher.dispatch(callback, ClickEvent(EventType.INAPP_CUSTOM_ACTION, clickData))
            2 -> CallbackDispatcher.dispatch(callback, ClickEvent(EventType.INAPP_NAVIGATION, clickData))
            else -> {
                Logger.printDefault(SdkLoggers.get(), 0, null, null, ReceiverLogMessage(26, this), 7)
                return false
            }
        }
        return true
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun hasCamcorderProfile(p0: Int, p1: Int): Boolean {
        return CamcorderProfile.hasProfile(p0, p1)
    }

    /**
     * Opens two UDP channels on adjacent ports; the one on the even port carries RTP and
     * the other is attached to it as its RTCP channel.
     */
    @Throws(DataSourceException::class)
    override fun createAndOpenDataChannel(transportOptions: Int): RtpDataChannel {
        // Both channels are created up front so the catch block can close whichever of them was
        // opened.
        val firstChannel = UdpRtpDataChannel()
        val secondChannel = UdpRtpDataChannel()
        val isEvenPort: Boolean
        try {
            firstChannel.dataSource.open(RtpSpecs.incomingDataSpec(0))
            // The first channel's port is read back after opening and decides the role of each
            // channel.
            val localPort = firstChannel.localPort()
            isEvenPort = localPort % 2 == 0
            // Example: local port 5000 is even, so the second channel opens on 5001 and the first
            // is returned with the second as its RTCP channel; port 5001 puts the second on 5000
            // and returns it instead.
            val nextPort: Int = if (isEvenPort) localPort + 1 else localPort - 1

            secondChannel.dataSource.open(RtpSpecs.incomingDataSpec(nextPort))
            if (isEvenPort) {
                firstChannel.rtcpChannel = secondChannel
                return firstChannel
            }
            secondChannel.rtcpChannel = firstChannel
            return secondChannel
        } catch (e: IOException) {
            // Closes both channels quietly so a close error cannot hide the original IOException,
            // which is rethrown.
            Closeables.closeQuietly(firstChannel)
            Closeables.closeQuietly(secondChannel)
            throw e
        }
    }

    override fun create(container: ComponentContainer?): Any {
        val cleaner = Cleaner()
        val sampleProducer = CleanerTask(4)
        val refQueue = cleaner.queue
        val phantomRefs = cleaner.references
        // The reference is added to the cleaner's own reference set before the draining thread
        // starts, so the drainer can see it from its first pass.
        phantomRefs.add(CleanableReference(cleaner, refQueue, phantomRefs, sampleProducer))
        val drainer: Runnable = QueueDrainer(13, refQueue, phantomRefs)
        val cleanupThread = Thread(drainer, "MlKitCleaner")
        // As a daemon, the draining thread does not keep the process alive.
        cleanupThread.isDaemon = true
        cleanupThread.start()
        return cleaner
    }

    override fun currentTimeMillis(): Long {
        // Wall-clock time, which can jump if the system clock is changed.
        return System.currentTimeMillis()
    }

    override fun onPictureSaved(path: String) {
        // The listener is read from a static field on each call; when it is null, the saved
        // picture is not reported.
        val hVCameraListener: CameraEventListener? = HVMagicView.r
        hVCameraListener?.onPictureSaved(File(path))
    }

    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
        // The response body is closed without being read; failures in onFailure are ignored.
        response.body?.close()
    }

    override fun onServiceAttached(cameraService: CameraService?) {
    }
}
