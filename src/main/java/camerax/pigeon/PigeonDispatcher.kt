/*
 * Serves as one callback object for several single-method interfaces, where the `kind` fixed at
 * construction picks the branch each method runs. `apply` turns its inputs into immutable lists or
 * strings, and a kind-16 instance maps each track group to its id. `onMessage` reads a receiver
 * from the first list element and replies with a one-element result or a wrapped error. `reply`
 * sorts incoming replies into error triples or per-channel connection failures. `create` returns
 * executors or delegates, and the surface provider builds a texture-backed `Surface` per request.
 * No state is held besides `kind`.
 */
package camerax.pigeon

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.camera.core.impl.F_2
import callbacks.SurfaceCallback
import camera.CameraHandle
import camera.SurfaceProvider
import camera.SurfaceRequest
import channel.Reply
import collect.FrozenList
import collect.IterableUtils
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import common.ErrorWrapper
import common.ExecutorHelper
import components.ComponentFactory
import components.RegistrarProcessor
import container.ComponentContainer
import decoder.DecodeException
import executors.SingletonExecutor
import failures.FailureFactory
import functions.Transformer
import imaging.BitmapDecoding
import java.io.IOException
import media.ParserException
import media.TrackGroup
import messaging.MessageHandler
import messaging.ReplyHandler
import outcome.Outcome
import pigeon.LiveDataHolder
import pigeon.LiveDataType
import pigeon.PigeonError
import player.EventRecord
import player.TrackSource
import selection.SelectionHolder
import source.LoadedTracks
import util.Consumer

/**
 * Multi-purpose callback implementing several single-method interfaces.
 * The behaviour of each interface method is selected by [kind].
 */
class PigeonDispatcher(@JvmField val kind: Int) :
    Transformer, ComponentFactory, RegistrarProcessor, Consumer, SurfaceProvider, MessageHandler, ReplyHandler {

    /**
     * The second argument is dropped, so `PigeonDispatcher(5, x)` behaves exactly like
     * `PigeonDispatcher(5)`.
     */
    constructor(kind: Int, unused: Any?) : this(kind)

    companion object {
        // Both checked failures from the decoder are turned into `DecodeException`, so callers
        // handle a single exception type.
        @JvmStatic
        @Throws(DecodeException::class)
        fun decodeBitmap(data: ByteArray, length: Int): Bitmap {
            try {
                return BitmapDecoding.decode(data, length)
            } catch (exception: ParserException) {
                // The message records both sizes so mismatches can be seen; for a 1024-byte array
                // decoded with length 512 it ends "(data.length = 1024, input length = 512)". The
                // `ParserException` is kept as the cause.
                throw DecodeException("Could not decode image data with BitmapFactory. (data.length = " + data.size
                        + ", input length = " + length + ")", exception)
            } catch (exception: IOException) {
                // An I/O failure is wrapped directly, without the size details added for parse
                // failures.
                throw DecodeException(exception)
            }
        }
    }

    /**
     * Each request gets its own new `SurfaceTexture` and `Surface`; nothing is reused between
     * requests.
     */
    override fun onSurfaceRequested(request: SurfaceRequest) {
        val surfaceTexture = SurfaceTexture(0)
        // The buffer size follows the requested resolution, so a 1920x1080 request gets 1920x1080
        // default buffers.
        surfaceTexture.setDefaultBufferSize(request.resolution.getWidth(), request.resolution.getHeight())
        // After detaching, the texture has no GL context attachment; per the Android API it must
        // be attached with `attachToGLContext` before frames can be consumed.
        surfaceTexture.detachFromGLContext()
        val surface = Surface(surfaceTexture)
        // With the direct executor, the callback runs on whichever thread completes the request.
        // The callback is given both the surface and its texture so it can act on them once the
        // request finishes.
        request.provideSurface(surface, ExecutorHelper.directExecutor(), SurfaceCallback(0, surface, surfaceTexture))
    }

    /**
     * The cast throws if `t` is not an `EventRecord`.
     */
    override fun accept(t: Any?) {
        // Fails when the event carries no value.
        (t as EventRecord).value.javaClass
    }

    /**
     * Each kind expects a specific input type, and a mismatch throws `ClassCastException`. Kinds 0
     * and 14 build lists through a kind-16 mapper. Every other unlisted kind, including 16, treats
     * `t` as a `TrackGroup` and returns its id.
     */
    override fun apply(t: Any?): Any? {
        when (kind) {
            0 -> {
                val period = t as PreparedPeriod
                // Preparation is requested before `trackGroups` is read, so the groups are taken
                // from a prepared period.
                period.ensurePrepared()
                val trackGroups = period.trackGroups
                // Kind 16 reaches the `else` branch, so mapping groups with ids "a" and "b" yields
                // the list ["a", "b"].
                val mapper = PigeonDispatcher(16)
                // `copyOf` stores the mapped ids in an immutable list instead of handing back the
                // transformed iterable.
                return FrozenList.copyOf(IterableUtils.transform(trackGroups.groups, mapper))
            }
            // The loaded items are wrapped as one immutable list without being mapped.
            10 -> return FrozenList.of((t as LoadedTracks).items)
            // Only the target's simple class name is returned, so a target of class `FooSelector`
            // yields "FooSelector".
            13 -> return (t as SelectionHolder).getTarget().javaClass.simpleName
            // Works like kind 0, but the track groups come from `getTrackGroups()` and no
            // preparation step runs first.
            14 -> {
                val trackGroups = (t as TrackSource).getTrackGroups()
                val mapper = PigeonDispatcher(16)
                return FrozenList.copyOf(IterableUtils.transform(trackGroups.groups, mapper))
            }
            else -> return (t as TrackGroup).id
        }
    }

    /**
     * Ignores `kind` and returns the registrar's component list as it is.
     */
    override fun processRegistrar(registrar: ComponentRegistrar): MutableList<*> {
        return registrar.getComponents()
    }

    /**
     * Every branch expects `message` to be a list with the receiver at index 0. The casts run
     * outside the `try`, so a malformed message throws to the caller rather than producing an
     * error reply.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onMessage(message: Any?, reply: Reply) {
        when (kind) {
            20 -> {
                val args = message as List<Any?>
                val camera = args[0] as CameraHandle
                // The call runs inside `try`, so any `Throwable`, errors included, is sent back
                // through `ErrorWrapper` instead of escaping.
                val wrapped: List<Any?> = try {
                    listOf(camera.getCameraInfo())
                } catch (exception: Throwable) {
                    ErrorWrapper.wrapError(exception)
                }
                // A reply is always sent: either `[cameraInfo]` or the wrapped error list.
                reply.reply(wrapped)
            }
            27 -> {
                val args = message as List<Any?>
                val cameraInfo = args[0] as F_2
                val wrapped: List<Any?> = try {
                    // The value from `c()` is wrapped with the `CAMERA_STATE` type, so the
                    // receiving side can tell it apart from the zoom variant below.
                    listOf(LiveDataHolder(cameraInfo.c(), LiveDataType.CAMERA_STATE))
                } catch (exception: Throwable) {
                    ErrorWrapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
            else -> {
                val args = message as List<Any?>
                val cameraInfo = args[0] as F_2
                val wrapped: List<Any?> = try {
                    // This branch is the same as kind 27, except that it wraps `n()` and tags the
                    // result as `ZOOM_STATE`.
                    listOf(LiveDataHolder(cameraInfo.n(), LiveDataType.ZOOM_STATE))
                } catch (exception: Throwable) {
                    ErrorWrapper.wrapError(exception)
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * Only the `else` branch uses `container`. Kinds 5 to 8 return values that do not depend on
     * it.
     */
    override fun create(container: ComponentContainer): Any? {
        when (kind) {
            5 -> {
                // The fields are not paired in letter order: kind 5 reads `a`, kind 6 reads `c`,
                // and kind 7 reads `b`.
                return ExecutorsRegistrar.a.get()
            }
            6 -> {
                return ExecutorsRegistrar.c.get()
            }
            7 -> {
                return ExecutorsRegistrar.b.get()
            }
            8 -> {
                val lazyExecutor = ExecutorsRegistrar.a
                // Kind 8 returns the shared `SingletonExecutor.INSTANCE` and not any registrar
                // field.
                return SingletonExecutor.INSTANCE
            }
            else -> {
                // Any kind outside 5 to 8 delegates to `TransportRegistrar.a` with the container.
                return TransportRegistrar.a(container)
            }
        }
    }

    /**
     * Every kind decodes the reply the same way and differs only in the channel name used for
     * connection failures. Kind 18 uses AspectRatioStrategy, 19 Camera, 21 Camera2CameraControl,
     * 22 Camera2CameraInfo, 23 CameraCharacteristics, 24 CameraCharacteristicsKey, 25
     * CameraControl, 26 CameraInfo, and all other kinds CameraIntegerRange.
     */
    override fun reply(message: Any?) {
        when (kind) {
            18 -> {
                if (message is List<*>) {
                    // A list with more than one element is read as an error triple of code,
                    // message and details. For example, ["bad-arg", "Missing value", null] becomes
                    // `PigeonError("bad-arg", "Missing value", null)`.
                    if (message.size > 1) {
                        val outcomeCompanion = Outcome.Companion
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        // Only the details entry may be null. Index 2 is read whenever the size
                        // exceeds one, so an error reply needs three entries.
                        val details = message[2] as String?
                        FailureFactory.createFailure(PigeonError(code, errorMessage, details))
                    } else {
                        // A list of zero or one element counts as success, and no further work is
                        // done here.
                        val outcomeCompanion = Outcome.Companion
                    }
                } else {
                    val outcomeCompanion = Outcome.Companion
                    // A reply that is not a list is treated as a failure to reach the channel, and
                    // the error carries the channel name and the "channel-error" code.
                    ChannelErrors.connectionError("dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.pigeon_newInstance",
                            "channelName", "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.pigeon_newInstance'.",
                            "")
                }
            }
            19 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val outcomeCompanion = Outcome.Companion
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        FailureFactory.createFailure(PigeonError(code, errorMessage, details))
                    } else {
                        val outcomeCompanion = Outcome.Companion
                    }
                } else {
                    val outcomeCompanion = Outcome.Companion
                    ChannelErrors.connectionError("dev.flutter.pigeon.camera_android_camerax.Camera.pigeon_newInstance",
                            "channelName", "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera.pigeon_newInstance'.",
                            "")
                }
            }
            21 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val outcomeCompanion = Outcome.Companion
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        FailureFactory.createFailure(PigeonError(code, errorMessage, details))
                    } else {
                        val outcomeCompanion = Outcome.Companion
                    }
                } else {
                    val outcomeCompanion = Outcome.Companion
                    ChannelErrors.connectionError("dev.flutter.pigeon.camera_android_camerax.Camera2CameraControl.pigeon_newInstance",
                            "channelName", "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera2CameraControl.pigeon_newInstance'.",
                            "")
                }
            }
            22 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val outcomeCompanion = Outcome.Companion
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        FailureFactory.createFailure(PigeonError(code, errorMessage, details))
                    } else {
                        val outcomeCompanion = Outcome.Companion
                    }
                } else {
                    val outcomeCompanion = Outcome.Companion
                    ChannelErrors.connectionError("dev.flutter.pigeon.camera_android_camerax.Camera2CameraInfo.pigeon_newInstance",
                            "channelName", "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera2CameraInfo.pigeon_newInstance'.",
                            "")
                }
            }
            23 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val outcomeCompanion = Outcome.Companion
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        FailureFactory.createFailure(PigeonError(code, errorMessage, details))
                    } else {
                        val outcomeCompanion = Outcome.Companion
                    }
                } else {
                    val outcomeCompanion = Outcome.Companion
                    ChannelErrors.connectionError("dev.flutter.pigeon.camera_android_camerax.CameraCharacteristics.pigeon_newInstance",
                            "channelName", "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraCharacteristics.pigeon_newInstance'.",
                            "")
                }
            }
            24 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val outcomeCompanion = Outcome.Companion
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        FailureFactory.createFailure(PigeonError(code, errorMessage, details))
                    } else {
                        val outcomeCompanion = Outcome.Companion
                    }
                } else {
                    val outcomeCompanion = Outcome.Companion
                    ChannelErrors.connectionError("dev.flutter.pigeon.camera_android_camerax.CameraCharacteristicsKey.pigeon_newInstance",
                            "channelName", "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraCharacteristicsKey.pigeon_newInstance'.",
                            "")
                }
            }
            25 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val outcomeCompanion = Outcome.Companion
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        FailureFactory.createFailure(PigeonError(code, errorMessage, details))
                    } else {
                        val outcomeCompanion = Outcome.Companion
                    }
                } else {
                    val outcomeCompanion = Outcome.Companion
                    ChannelErrors.connectionError("dev.flutter.pigeon.camera_android_camerax.CameraControl.pigeon_newInstance",
                            "channelName", "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraControl.pigeon_newInstance'.",
                            "")
                }
            }
            26 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val outcomeCompanion = Outcome.Companion
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        FailureFactory.createFailure(PigeonError(code, errorMessage, details))
                    } else {
                        val outcomeCompanion = Outcome.Companion
                    }
                } else {
                    val outcomeCompanion = Outcome.Companion
                    ChannelErrors.connectionError("dev.flutter.pigeon.camera_android_camerax.CameraInfo.pigeon_newInstance",
                            "channelName", "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraInfo.pigeon_newInstance'.",
                            "")
                }
            }
            else -> {
                // This fallback covers every kind not listed above and decodes replies the same
                // way as the numbered branches.
                if (message is List<*>) {
                    if (message.size > 1) {
                        val outcomeCompanion = Outcome.Companion
                        val code = message[0] as String
                        val errorMessage = message[1] as String
                        val details = message[2] as String?
                        FailureFactory.createFailure(PigeonError(code, errorMessage, details))
                    } else {
                        val outcomeCompanion = Outcome.Companion
                    }
                } else {
                    val outcomeCompanion = Outcome.Companion
                    // The connection error for the fallback names the CameraIntegerRange channel.
                    ChannelErrors.connectionError("dev.flutter.pigeon.camera_android_camerax.CameraIntegerRange.pigeon_newInstance",
                            "channelName", "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraIntegerRange.pigeon_newInstance'.",
                            "")
                }
            }
        }
    }
}
