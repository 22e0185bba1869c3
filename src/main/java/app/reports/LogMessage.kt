/*
 * Formats one of several log messages chosen by kind. It casts receiver and argument to the types
 * that kind expects and includes the flag. The text is built only when the object is invoked. The
 * secondary constructors fix kind at 5, 4 or 2. Other kinds use the primary constructor directly,
 * as ReportsHandler does with kind 0 for its sync start message.
 */
package app.reports

import android.view.View
import app.ixratec.DeviceAttributeHandler
import app.encryption.EncryptionState
import app.encryption.EncryptionVersion
import app.engine.EngineConfig
import app.engine.TaskManager
import app.inapp.view.HtmlViewEngine
import app.model.WebViewInfo
import app.nudge.NudgePosition
import app.task.Task2
import app.text.LogMessageBuilder
import io.sentry.android.core.internal.debugmeta.a_2

internal class LogMessage(
  private val kind: Int,
  private val receiver: Any?,
  private val argument: Any?,
  private val flag: Boolean,
) : () -> String {
    /**
     * kind must match the runtime types of receiver and argument. A mismatch throws
     * ClassCastException only when the message is invoked, not when it is constructed.
     */
    override fun invoke(): String = when (kind) {
        0 -> "${(receiver as ReportsHandler).tag} syncData() : triggerPoint: " +
                "${argument as SyncTrigger?}, shouldAuthenticateRequest: $flag"

        1 -> "${(receiver as TaskManager).tag} canAddJobToQueue() : Job with tag " +
                "${(argument as Task2).tag} can be added to queue? $flag"

        2 -> LogMessageBuilder.concat(
          StringBuilder("InApp_8.6.0_InAppModuleManager isNudgePositionVisible(): ")
            .append(receiver as NudgePosition?).append(" : ").append(flag).append(" : "),
          argument as String?, '}'
        )

        3 -> {
            // findFocus returns null when nothing inside the view has focus, so focusId then
            // prints null.
            val view = argument as View
            "${(receiver as HtmlViewEngine).logTag} handleBackPress(): onFocusChanged() : id: ${view.id} " +
                    "hasFocus:$flag focusId: ${view.findFocus()?.id}"
        }

        4 -> "InApp_8.6.0_InAppFileManager downloadAndSaveFiles() : " +
                "isDownloadSuccess: ,$flag  file: ${receiver as String?}, fileUrl: ${argument as String?}"

        5 -> "Core_EncryptionHandler setUpStorage(): Storage encryption: " +
                "saved storageEncryptionState : ${receiver as EncryptionState?}, " +
                "sharedPrefEncryptionVersion = ${argument as EncryptionVersion?}, shouldEncryptStorage: $flag"

        else -> "${(receiver as DeviceAttributeHandler).tag} updateFeatureStatus(): ${argument as WebViewInfo?}, $flag"
    }

    /**
     * The a_2 handler is not stored. Only the encryption state, version and flag reach the kind 5
     * text.
     */
    internal constructor(
      handler: a_2,
      receiver: EncryptionState,
      argument: EncryptionVersion,
      flag: Boolean,
    ) : this(5, receiver, argument, flag)

    /**
     * config is not stored. receiver is printed as the file and argument as the fileUrl in the
     * kind 4 text.
     */
    internal constructor(
      config: EngineConfig,
      flag: Boolean,
      receiver: String,
      argument: String,
    ) : this(4, receiver, argument, flag)

    /**
     * Fixes kind 2, with the nudge position as receiver and the string passed on to
     * LogMessageBuilder.concat.
     */
    internal constructor(
      receiver: NudgePosition,
      flag: Boolean,
      argument: String,
    ) : this(2, receiver, argument, flag)
}
