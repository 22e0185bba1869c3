/*
 * Each call unpacks the incoming message as a positional argument list chosen by opcode, runs one
 * CameraX VideoCapture operation, and sends the outcome once through the TaskRouter. The argument
 * casts run before the catch wrapper, so a malformed message throws out of handle instead of
 * becoming an error reply.
 */
package app.channel

import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoOutput
import app.binary.BinaryMessageHandler
import app.engine.TaskRouter
import app.errors.toChannelError

/**
 * Handles messages of the video-capture channel; [opcode] selects the operation.
 * Each reply is a one-element list, or the wrapped error when the call throws.
 */
class VideoCaptureChannelHandler(
    @JvmField val host: EventMode,
    @JvmField val opcode: Int,
) : BinaryMessageHandler {

    override fun handle(incomingMessage: Any?, reply: TaskRouter) {
        when (opcode) {
            0 -> {
                val args = incomingMessage as List<*>
                val identifier = args[0] as Long
                val videoOutput = args[1] as VideoOutput
                reply.send(runCatchingFlutter {
                    (host.registrar.instanceManager as InstanceManager)
                        .addInstance(identifier, VideoCapture.withOutput(videoOutput))
                    // A list holding only null is the success reply for operations with no return
                    // value.
                    listOf(null)
                })
            }
            1 -> {
                val videoCapture = (incomingMessage as List<*>)[0] as VideoCapture<*>
                reply.send(runCatchingFlutter {
                    listOf(videoCapture.output)
                })
            }
            else -> {
                val args = incomingMessage as List<*>
                val videoCapture = args[0] as VideoCapture<*>
                val rotation = args[1] as Long
                reply.send(runCatchingFlutter {
                    // The rotation arrives as a Long and is narrowed with toInt before CameraX
                    // receives it.
                    videoCapture.setTargetRotation(rotation.toInt())
                    listOf(null)
                })
            }
        }
    }

    /**
     * Returns the block's value, or the converted channel error if the block throws; catching
     * Throwable means Errors are converted too, not only Exceptions.
     */
    private inline fun <T> runCatchingFlutter(block: () -> T): Any? =
        try { block() } catch (t: Throwable) { t.toChannelError() }
}
