package app.channel

import android.os.Handler
import android.os.Looper
import app.htmlmeta.HyperKycPlugin
import co.belrabex.hyperkyc.HyperKyc
import org.json.JSONObject

/**
 * Kind 1: sends each workflow event, as its JSON text, to the plugin's event stream while Dart
 * listens. Flutter takes events on the main thread only, and the SDK dispatches them from any.
 */
class KycEventListener(val kind: Int, val plugin: HyperKycPlugin) : HyperKyc.EventListener {
    override fun onEvent(event: JSONObject) {
        Handler(Looper.getMainLooper()).post { plugin.eventSink?.success(event.toString()) }
    }
}
