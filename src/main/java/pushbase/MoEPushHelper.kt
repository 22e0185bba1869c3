/*
 * Gathers unrelated adapters in one class. It implements several single-letter interfaces whose
 * methods unpack an argument and forward it to other classes, and it adds push, serialization and
 * card-padding helpers. Push payloads are recognized by a push_from entry. A
 * notification-permission answer is routed by Android version and by whether it was granted, and
 * failures on those two paths are logged rather than thrown. setPadding must come before
 * updatePadding, because it copies the padding and the CardView flags into the background that
 * updatePadding reads. The companion methods lazily create one shared v_2 under a class lock
 * before delegating to it.
 */
package pushbase

import Ca.v_2
import D4.x_2
import E2.n_2
import G4.B_2
import J2.c_2
import K2.i_2
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.util.Base64
import androidx.cardview.widget.CardView
import c6.d_2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectOutputStream
import app.action.o_2
import app.action.q_2
import app.core3.c3_2
import y.k0_2

class MoEPushHelper : D4.s_2, B_2, J2.b_2, U4.a_2, C7.f_2, c6.b_2 {

    /**
     * Copies the five configuration fields into a new i_2, casting the untyped ones. A null
     * context, name or callback passes through unchecked.
     */
    override fun a(configuration: J2.a_2): c_2 {
        val name = configuration.d as String?
        val callback = configuration.e as n_2?
        val context = configuration.c as Context?
        val useNoBackupDirectory = configuration.a
        val allowDataLoss = configuration.b
        return i_2(context, name, callback, useNoBackupDirectory, allowDataLoss)
    }

    override fun b(context: Context, name: String, flag: Boolean): Int {
        return d_2.d(context, name, flag)
    }

    override fun c(context: Context, name: String): Int {
        return d_2.a(context, name)
    }

    /**
     * Java-serializes the whole list, so every element must be Serializable or writeObject fails.
     * The bytes are then Base64-encoded with flag 0, which inserts line breaks. Any IOException is
     * rethrown as an unchecked RuntimeException.
     */
    fun serializeToBase64(list: List<*>): String {
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(list)
            objectOutputStream.flush()
            val serializedData = byteArrayOutputStream.toByteArray()
            Base64.encodeToString(serializedData, 0)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    /**
     * True only when the key exists and its string value equals the literal exactly. A missing key
     * or any other value gives false, and an exception during the lookup is logged with message
     * code 0 and also gives false.
     */
    fun isFromMoEngagePlatform(pushPayload: Bundle): Boolean = try {
        pushPayload.containsKey("push_from") &&
                "moengage" == pushPayload.getString("push_from")
    } catch (e: Throwable) {
        d8.b_2.G(1, e, null, LogMessageSupplier(this, 0), 4)
        false
    }

    override fun f(retriever: MediaMetadataRetriever, data: Any) {
        // Uses the descriptor's offset and length, so only that byte range is read, not the whole
        // underlying file. Any other type for data fails the cast.
        val descriptor = data as AssetFileDescriptor
        retriever.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
    }

    fun onPushPermissionResponse(context: Context, permissionGranted: Boolean) {
        try {
            // Below API 33, the answer is only logged with message code 1 and then ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                d8.b_2.G(0, null, null, LogMessageSupplier(this, 1), 7)
                return
            }
            if (permissionGranted) {
                try {
                    d8.b_2.G(0, null, null, Ia.a_2.t, 7)
                    // Each branch builds its own flow=self Bundle and has its own catch, so a
                    // failure in one branch is logged with that branch's messages.
                    val attributes = Bundle()
                    attributes.putString("flow", "self")
                    c3_2.b(context, attributes)
                } catch (e: Throwable) {
                    d8.b_2.G(1, e, null, Ia.a_2.u, 4)
                }
            } else {
                try {
                    d8.b_2.G(0, null, null, Ia.a_2.p, 7)
                    val attributes = Bundle()
                    attributes.putString("flow", "self")
                    c3_2.a(context, attributes)
                } catch (e: Throwable) {
                    d8.b_2.G(1, e, null, Ia.a_2.q, 4)
                }
            }
        } catch (e: Throwable) {
            d8.b_2.G(1, e, null, LogMessageSupplier(this, 2), 4)
        }
    }

    override fun h(factory: x_2): D4.r_2 {
        return E4.b_2(factory.a(D4.g_2::class.java, InputStream::class.java))
    }

    override fun j(container: k0_2): Any {
        val dependency = container.a(d8.f_2::class.java) as d8.f_2
        val lock = n6.s_2::class.java
        // The n6.s_2 class object is the lock, and the nested block below re-enters it, which Java
        // monitors allow.
        synchronized(lock) {
            val setFlags = (1 or 2).toByte().toInt()
            // Both required properties must have been set before building.
            if (setFlags != 3) {
                val builder = StringBuilder()
                if ((setFlags and 1) == 0) {
                    builder.append(" enableFirelog")
                }
                if ((setFlags and 2) == 0) {
                    builder.append(" firelogEventType")
                }
                val message = "Missing required properties:" + builder.toString()
                throw IllegalStateException(message)
            }
            val options = o_2()
            synchronized(lock) {
                // Creates the shared n6.s_2.a on first use while the lock is held, so concurrent
                // callers cannot both create one.
                if (n6.s_2.a == null) {
                    n6.s_2.a = n6.r_2(0)
                }
                val transport = n6.s_2.a.p(options) as q_2
            }
        }
        return b8.a_2()
    }

    override fun k(): Any {
        return ArrayList<Any?>()
    }

    fun setPadding(cardDelegate: q3.c_2, padding: Float) {
        val background = cardDelegate.b as k0.a_2
        val cardView = cardDelegate.c as CardView
        val useCompatPadding = cardView.useCompatPadding
        val preventCornerOverlap = cardView.preventCornerOverlap
        // Touches the background only if something changed. For example, with padding 4f, an e of
        // 4f and both flags unchanged, this block is skipped, but the insets are still recomputed
        // below.
        if (padding != background.e || background.f != useCompatPadding || background.g != preventCornerOverlap) {
            background.e = padding
            background.f = useCompatPadding
            background.g = preventCornerOverlap
            background.b(null)
            background.invalidateSelf()
        }
        updatePadding(cardDelegate)
    }

    fun updatePadding(cardDelegate: q3.c_2) {
        // Without compat padding, the card gets zero insets whatever the background holds.
        if (!(cardDelegate.c as CardView).useCompatPadding) {
            cardDelegate.E(0, 0, 0, 0)
            return
        }
        val background = cardDelegate.b as k0.a_2
        val padding = background.e
        val radius = background.a
        val cardView = cardDelegate.c as CardView
        // The insets are derived from padding, radius and the corner-overlap flag and rounded up,
        // so 2.1 becomes 3. Left and right share the horizontal value, and top and bottom share
        // the vertical one.
        val horizontal = Math.ceil(k0.b_2.a(padding, radius, cardView.preventCornerOverlap).toDouble()).toInt()
        val vertical = Math.ceil(k0.b_2.b(padding, radius, cardView.preventCornerOverlap).toDouble()).toInt()
        cardDelegate.E(horizontal, vertical, horizontal, vertical)
    }

    companion object {
        @JvmField
        var helper: MoEPushHelper? = null

        @JvmStatic
        fun requestPushPermission(context: Context) {
            // v_2.a is read first without the lock and checked again inside it, so a new v_2 is
            // stored only if none exists yet.
            val pushHelper = v_2.a ?: synchronized(v_2::class.java) {
                val current = v_2.a ?: v_2()
                v_2.a = current
                current
            }
            // Passes true and a read-only flow=self map.
            pushHelper.r(context, true, mapOf("flow" to "self"))
        }

        @JvmStatic
        fun runPushHelper(context: Context) {
            // Same lazy creation as requestPushPermission, then calls c with only the context.
            val pushHelper = v_2.a ?: synchronized(v_2::class.java) {
                val current = v_2.a ?: v_2()
                v_2.a = current
                current
            }
            pushHelper.c(context)
        }
    }
}
