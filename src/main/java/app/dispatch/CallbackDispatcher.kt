/*
 * A single class implements several callback interfaces and picks its behaviour by the integer tag
 * fixed at construction, casting the stored target to whatever type that tag expects. The message
 * handler f reads positional arguments from a list, builds a value, registers it with the manager
 * reached through the target under a Long identifier, and always sends one reply: either q_2.a of
 * a result or s3_2.a of the caught Throwable. Other branches handle a permission result,
 * image-available events, window insets, IME content commits, a dependency factory and reply
 * decoding. No state is kept beyond the tag and target, so each call works only on what it is
 * passed.
 */
package app.dispatch

import C.h_2
import C.i_2

import D1.C_2
import D1.D_2
import D1.n_2

import F.B_2
import F.g0_2
import F.j0_2
import F.o0_2

import G.l
import G.p_2

import J0.T_2
import J0.v_2
import J0.w0_2
import J0.z0_2

import Lb.D0_2
import Lb.G0_2
import Lb.H
import Lb.I_2
import Lb.J_2
import Lb.L0_2
import Lb.P0_2
import Lb.a0_2
import Lb.f0_2
import Lb.y_2

import Xb.r_2

import android.content.ClipData
import android.content.Context
import android.hardware.camera2.CaptureRequest
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Display
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatEditText
import androidx.camera.core.impl.F_2
import androidx.camera.core.impl.h0_2
import androidx.camera.core.impl.i0_2

import co.belrabex.hyperkyc.b2_2
import co.belrabex.hyperkyc.b9_2
import co.belrabex.hyperkyc.p2_2
import co.belrabex.hyperkyc.v9_2

import com.moengage.pushbase.internal.activity.PermissionActivity

import java.util.concurrent.Executor

import kotlin.collections.q_2

import n1.o_2

import app.core3.c3_2
import app.core3.s3_2

import org.json.JSONException
import org.json.JSONObject

import app.support.x_2

import y.k0_2

/**
 * tag picks the branch only in a, b, f and l; c, D, e, attachHandler, commitContent and j ignore
 * it. Pairing a tag with a target of the wrong type fails with ClassCastException at the first
 * cast.
 */
class CallbackDispatcher(@JvmField val tag: Int, @JvmField val target: Any?) : m0.j_2, C_2, h.b_2, h0_2,
    Hb.c_2, C7.f_2, Hb.b_2, v_2 {


    /**
     * Returns 1 only when the candidate's b equals either the subject's m or D_2.b(subject) and
     * candidate.c(subject, false) is also true. Because && short-circuits, c is never called when
     * neither type matches.
     */
    override fun c(o: Any?): Int {
        val candidate = o as n_2
        val subject = target as o_2
        val subjectType = subject.m
        val candidateType = candidate.b
        return if ((candidateType == subjectType || candidateType == D_2.b(subject))
            && candidate.c(subject, false)
        ) 1 else 0
    }

    /**
     * Hands the completer to the listener by storing it in the listener's field c. The returned
     * string is only a readable label built from the listener.
     */
    override fun D(completer: m0.i_2): Any {
        val listener: h_2 = target as h_2
        listener.c = completer
        return "RequestCompleteListener[$listener]"
    }


    override fun a(o: Any?) {
        when (tag) {
            // Tag 2 handles a permission result. The task from Ia.c_2 is submitted to the N8
            // executor before the branch, so it runs whether access was granted or denied.
            2 -> {
                val isGranted = o as Boolean
                val activity = target as PermissionActivity
                try {
                    N8.c_2.a().execute(Ia.c_2(isGranted))
                    // A grant passes the launching intent's extras to c3_2.b and a denial passes
                    // them to c3_2.a, each preceded by its own Ea.a_2 code, 7 or 8.
                    if (isGranted) {
                        d8.b_2.G(0, null, null, Ea.a_2(activity, 7), 7)
                        val applicationContext = activity.applicationContext
                        c3_2.b(applicationContext, activity.intent.extras)
                    } else {
                        d8.b_2.G(0, null, null, Ea.a_2(activity, 8), 7)
                        val applicationContext = activity.applicationContext
                        c3_2.a(applicationContext, activity.intent.extras)
                    }
                    // The activity is finished only after either branch completes. Any Throwable
                    // thrown earlier skips finish() and is passed to d8.b_2.G with code 10
                    // instead.
                    d8.b_2.G(0, null, null, Ea.a_2(activity, 9), 7)
                    activity.finish()
                } catch (e: Throwable) {
                    d8.b_2.G(1, e, null, Ea.a_2(activity, 10), 4)
                }
            }
            // element type of the list is not checked here
            26 -> b2_2.a(target as b2_2, o as List<Nothing>)
            27 -> b9_2.a(target as b9_2, o as Boolean)
            28 -> p2_2.a(target as p2_2, o as h.a_2)
            else -> v9_2.a(target as v9_2, o as Boolean)

        }

    }

    override fun b(imageReader: i0_2) {
        when (tag) {
            // Tag 3 counts each image-available event before handing the reader on to e.
            3 -> {
                val reader = target as o0_2
                // The counter is bumped while holding the lock on reader.a. The call to e runs
                // after the lock is released.
                synchronized(reader.a) {
                    reader.c++
                }
                reader.e(imageReader)
            }
            else -> {
                val node = target as l
                try {
                    // acquireLatestImage can return null. In that case the pending request, if
                    // there is one, is failed with a g0_2 that has no cause.
                    val acquiredImage: j0_2? = imageReader.acquireLatestImage()
                    if (acquiredImage != null) {
                        node.q(acquiredImage)
                    } else {
                        // When node.b is null there is no request to fail, so the missing image is
                        // dropped without a report.
                        val pending =
                            node.b as p_2?
                        if (pending != null) {
                            val pendingId = pending.a
                            val failure =
                                g0_2("Failed to acquire latest image", null)
                            node.s(G.e_2(pendingId, failure))
                        }
                    }
                } catch (e: IllegalStateException) {
                    val pending =
                        node.b as p_2?
                    if (pending != null) {
                        val failure =
                            g0_2("Failed to acquire latest image", e)
                        node.s(G.e_2(pending.a, failure))

                    }
                }

            }
        }
    }

    override fun e(view: View, insets: z0_2): z0_2 {
        val state: M0.c_2 = target as M0.c_2
        val insetsImpl: w0_2 = insets.a
        // Two values are combined from the insets for type masks 519 and 64. f supplies the first
        // pair and g supplies the second.
        val first = A0.c_2.b(
            insetsImpl.f(519),
            insetsImpl.f(64)
        )
        val second: A0.c_2 = A0.c_2.b(
            insetsImpl.g(519),
            insetsImpl.g(64)
        )
        // The state is only touched when either value differs from the stored c or d. Repeated
        // identical insets return early with the insets unchanged.
        if (first != state.c || second != state.d) {
            state.c = first
            state.d = second
            val entries = state.b
            for (i in (entries.size - 1) downTo 0) {
                val items = (entries.get(i) as M0.a_2).a
                val lastIndex = items.size - 1
                if (lastIndex >= 0) {
                    throw co.belrabex.hvqrmodule.objects.a_2.i(lastIndex, items)
                }
            }
        }
        return insets
    }

    override fun f(message: Any?, reply: q3.e_2) {
        when (tag) {
            12 -> {
                val api = target as Lb.d_2
                // message must be a List whose element 0 is a Long. Any cast failure here happens
                // outside the try, so no reply is sent for it.
                val identifier = (message as List<Any?>)[0] as Long
                var wrapped: List<Any?>
                try {
                    (api.a.d as Lb.C_2).a(identifier, Lb.c_2(api))
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }

            13 -> {
                val api = target as Lb.o_2
                val args: List<Any?> = message as List<Any?>
                val identifier = args.get(0) as Long
                val lower = args.get(1) as Long
                val upper = args.get(2) as Long
                var wrapped: List<Any?>
                try {
                    (api.a.d as Lb.C_2).a(identifier, Range(lower.toInt(), upper.toInt()))
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }
            14 -> {
                val api = target as Lb.l
                val args: List<Any?> = message as List<Any?>
                val identifier = args.get(0) as Long
                val width = args.get(1) as Long
                val height = args.get(2) as Long
                var wrapped: List<Any?>
                try {
                    (api.a.d as Lb.C_2).a(identifier, Size(width.toInt(), height.toInt()))
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }
            15 -> {
                val api: J_2 = this.target as J_2
                val identifier = (message as List<Any?>)[0] as Long
                var wrapped: List<Any?>
                try {
                    (api.a.d as Lb.C_2).a(identifier, CaptureRequest.CONTROL_AE_LOCK)
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }
            16 -> {
                val api: I_2 = target as I_2
                val args: List<Any?> = message as List<Any?>
                val identifier = args.get(0) as Long
                // Element 1 is cast unchecked to a map of capture-request keys. I_2.a converts
                // that map before it is registered.
                val options = args.get(1) as Map<CaptureRequest.Key<*>, Any?>
                var wrapped: List<Any?>
                try {
                    (api.a.d as Lb.C_2).a(identifier, I_2.a(options))
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }
            17 -> {
                val api = target as Lb.j_2
                val args: List<Any?> = message as List<Any?>
                val identifier = args.get(0) as Long
                val cameraInfo: F_2 = args.get(1) as F_2
                val width = args.get(2) as Double
                val height = args.get(3) as Double
                var wrapped: List<Any?>
                try {
                    val registrar: D0_2 = api.a
                    val manager = registrar.d as Lb.C_2
                    val display: Display?
                    if (Build.VERSION.SDK_INT >= 30) {
                        display = (registrar.h as Context).display
                    } else {
                        display = ((registrar.h as Context).getSystemService("window") as WindowManager).defaultDisplay
                    }
                    // Throwing inside the try turns a missing display into an error reply instead
                    // of a crash.
                    if (display == null) {
                        throw IllegalStateException("A Display could not be retrieved.")
                    }
                    // The Double width and height are narrowed to Float for B_2. For example,
                    // 1280.0 becomes 1280.0f.
                    manager.a(identifier, B_2(display, cameraInfo, width.toFloat(), height.toFloat()))
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }
            18 -> {
                val api = target as Lb.o_2
                val identifier = (message as List<Any?>)[0] as Long
                var wrapped: List<Any?>
                try {
                    (api.a.d as Lb.C_2).a(identifier, a0_2(api))
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }
            19 -> {
                val api = target as Lb.k_2
                val args: List<Any?> = message as List<Any?>
                val pendingRecording = args[0] as V.n_2
                val listener = args[1] as P0_2
                var wrapped: List<Any?>
                try {
                    // Unlike the other branches, tag 19 replies with the value returned by api.e
                    // rather than null.
                    wrapped = q_2.a(
                        api.e(
                            pendingRecording,
                            listener
                        )
                    )
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }
            20 -> {
                val api = target as Lb.k_2
                val args: List<Any?> = message as List<Any?>
                val identifier = args.get(0) as Long
                val size = args.get(1) as Size
                var wrapped: List<Any?>
                try {
                    (api.a.d as Lb.C_2).a(
                        identifier,
                        G0_2(size)
                    )
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }

            21 -> {
                val api = target as Lb.l
                val args: List<Any?> = message as List<Any?>
                val identifier = args.get(0) as Long
                // Elements 1 to 3 may each be null, and their order in the list is the reverse of
                // the order S.c_2 takes them.
                val third = args.get(1) as S.b_2?
                val second = args.get(2) as S.d_2?
                val first = args.get(3) as S.a_2?
                var wrapped: List<Any?>
                try {
                    val manager = api.a.d as Lb.C_2
                    val defaultFirst = S.a_2.c
                    // Only the last argument falls back to S.a_2.c when null. The other two reach
                    // S.c_2 as null.
                    val resolvedFirst = first ?: defaultFirst
                    manager.a(identifier, S.c_2(resolvedFirst, second, third))
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }
            else -> {
                val api: I_2 = target as I_2
                val identifier = (message as List<Any?>)[0] as Long
                var wrapped: List<Any?>
                try {
                    (api.a.d as Lb.C_2).a(
                        identifier,
                        P0_2(api)
                    )
                    wrapped = q_2.a(null)
                } catch (e: Throwable) {
                    wrapped = s3_2.a(e)
                }
                reply.l(wrapped)
            }


        }

    }

    fun attachHandler(handler: Lb.p_2) {
        // target must itself be a CallbackDispatcher, and its own target must be an f0_2. L0_2.c
        // then links the handler to that owner.
        val owner: f0_2 = (target as CallbackDispatcher).target as f0_2
        L0_2.c(handler, owner)
    }

    /**
     * Builds a content payload from contentInfo and passes it to T_2.j on the target edit text.
     * Returns true when that call returns null and false when it returns a value.
     */
    fun commitContent(contentInfo: X7.c_2, flags: Int, bundle: Bundle?): Boolean {
        var extras: Bundle? = bundle
        val sdkInt: Int = Build.VERSION.SDK_INT
        // bit 0 asks for a read permission on the content URI
        if (sdkInt >= 25 && (flags and 1) != 0) {
            // If the permission request throws, the failure is logged and false is returned before
            // any content is built or sent.
            try {
                (contentInfo.b as L0.g_2).A()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed",
                    e
                )
                return false
            }
            val inputContentInfo = (contentInfo.b as L0.g_2).s() as Parcelable
            // The extras are copied into a new Bundle, or created when absent, so the caller's
            // bundle is not changed when the content-info entry is added.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable(
                "androidx.core.view.extra.INPUT_CONTENT_INFO",
                inputContentInfo
            )
        }
        val content = contentInfo.b as L0.g_2
        // The clip carries content.description and a single item built from content.u().
        val data = ClipData(
            content.description,
            ClipData.Item(content.u())
        )
        val builder: J0.d_2
        // API 31 and above build through c8.c_2. Older releases fill a J0.e_2 directly. Both paths
        // use the clip and the source value 2.
        if (sdkInt >= 31) {
            builder = c8.c_2(data, 2)
        } else {
            val compatBuilder = J0.e_2()
            builder = compatBuilder
            compatBuilder.b = data
            compatBuilder.c = 2
        }
        builder.n(content.G())
        builder.g(extras)
        val payload: J0.g_2 = builder.f()

        return T_2.j((target as AppCompatEditText), payload) == null
    }

    /**
     * Assembles an L7.c_2 from container lookups. The target, cast to C7.v_2, selects which
     * Executor binding is fetched.
     */
    override fun j(container: k0_2): Any {
        return L7.c_2(
            container.a(Context::class.java) as Context,
            (container.a(z7.f_2::class.java) as z7.f_2).f(),
            container.c(C7.v_2.a(L7.d_2::class.java)),
            container.f(X7.b_2::class.java),
            container.b(target as C7.v_2) as Executor
        )
    }

    override fun l(o: Any?) {
        when (tag) {
            // Tag 6: handled stays false when o is null or when the "handled" boolean cannot be
            // read. The callback is invoked in every case.
            6 -> {
                var handled = false
                if (o != null) {

                    try {
                        handled = (o as JSONObject).getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")

                    }
                }
                ((target as m2.i_2).b as i_2).k(handled)
            }
            else -> {
                val callback: H = target as H
                // A list with more than one element is read as an error made of code, message and
                // details at indices 0, 1 and 2. A list of zero or one element counts as success
                // and yields Unit.
                if (o is List<*>) {
                    if (o.size > 1) {
                        val error: y_2 = y_2(
                            o.get(0) as String,
                            (o.get(1) as String),
                            (o.get(2) as String?)
                        )
                        callback.invoke(r_2(x_2.a(error)))
                    } else {
                        callback.invoke(r_2(Unit))
                    }
                } else {
                    // Any reply that is not a list, including null, is turned into a
                    // "channel-error" failure with empty details.
                    val failure = x_2.a(
                        y_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference'.",
                            ""
                        )
                    )
                    callback.invoke(r_2(failure))
                }
            }

        }

    }
}
