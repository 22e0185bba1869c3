/*
 * Connects Dart to the workflow SDK. Dart's method-channel calls come to onMethodCall, which
 * either answers at once (prefetch, createUniqueId, removeAllEventListeners) or, for launch,
 * builds a HyperKycConfig from the call's map and starts the workflow activity for result with
 * request code 1234. The launch's Flutter reply is kept in pendingResult and answered in
 * onActivityResult, which the activity binding calls once onAttachedToActivity has registered the
 * plugin. Workflow events reach Dart through eventSink. onAttachedToEngine must run before a
 * prefetch and onAttachedToActivity before a launch, since context and activity are lateinit and
 * throw if read unset.
 */
package app.htmlmeta

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.channel.KycEventListener
import co.belrabex.hyperkyc.HyperKyc
import co.belrabex.hyperkyc.data.models.HKThemeMode
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * The Flutter plugin (also called KycPlugin): the engine loads it, Dart's calls on the method
 * channel come to [onMethodCall], and the SDK's events go out on the event channel while Dart
 * listens. A `launch` is answered when the workflow's activity result (request code 1234) comes back.
 */
class HyperKycPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler, PluginRegistry.ActivityResultListener {

    /** What a launch was started with. */
    class Bridge {
        /**
         * Each launch overwrites the same three keys, so this holds only the latest launch's
         * appId, transactionId and workflowId.
         */
        val launchParams = HashMap<String, String?>()
    }

    lateinit var context: Context
    lateinit var activity: Activity
    /**
     * Only one launch is tracked: a second launch before the first result comes back replaces the
     * stored reply.
     */
    var pendingResult: MethodChannel.Result? = null
    /**
     * The launch config's transactionId, or null when the map has no such key; onActivityResult
     * falls back to it.
     */
    var transactionId: String? = null
    val bridge = Bridge()
    val kycLauncher = HyperKyc.Contract()
    /**
     * Non-null only between onListen and onCancel; KycEventListener posts to it on the main
     * thread, and an event that arrives while it is null is dropped.
     */
    var eventSink: EventChannel.EventSink? = null
    private var methodChannel: MethodChannel? = null
    private var eventChannel: EventChannel? = null
    private var activityBinding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        // Dart must use these same channel names; calls on any other name never reach this plugin.
        methodChannel = MethodChannel(binding.binaryMessenger, "hyperkyc").apply { setMethodCallHandler(this@HyperKycPlugin) }
        eventChannel = EventChannel(binding.binaryMessenger, "hyperkyc/events").apply { setStreamHandler(this@HyperKycPlugin) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handlers stops further calls and listens from reaching the plugin after the
        // engine lets it go.
        methodChannel?.setMethodCallHandler(null)
        eventChannel?.setStreamHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        activityBinding = binding
        // Without this registration onActivityResult is never called, and a launch is never
        // answered.
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivity() {
        // The activity field keeps the old activity; only the result listener is dropped.
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
    }

    /**
     * After a configuration change the plugin re-registers on the new binding and takes its
     * activity.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    /** Answers the pending `launch` with the workflow's result; a result without a transaction id gets the launch's. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false, so other result listeners can still handle them.
        if (requestCode != 1234) return false
        val result = kycLauncher.parseResult(resultCode, data)
        // For example, a result whose transactionId is null after a launch with transactionId
        // "txn-1" is answered with "txn-1". The data is sent as a Gson JSON string, or null.
        pendingResult?.success(
            hashMapOf(
                "status" to result.status,
                "transactionId" to (result.transactionId ?: transactionId),
                "data" to result.data?.let { Gson().toJson(it) },
                "errorCode" to result.errorCode,
                "errorMessage" to result.errorMessage,
            )
        )
        // Cleared so that a later result with code 1234 does not answer the same Dart call a
        // second time.
        pendingResult = null
        return true
    }

    override fun onListen(arguments: Any?, sink: EventChannel.EventSink?) {
        eventSink = sink
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onMethodCall(methodCall: MethodCall, flutterResult: MethodChannel.Result) {
        val plugin = this
        val replyResult = flutterResult
        // A launch's reply is stored on the plugin before dispatch, since "launch" does not answer
        // here and has to be answered later through this stored result.
        if (methodCall.method.equals("launch", ignoreCase = true)) {
            plugin.pendingResult = replyResult
        }
        if (methodCall.method.equals("prefetch", ignoreCase = true)) {
            // The arguments must be a map; a null or non-map value throws here.
            val arguments = methodCall.arguments as HashMap<String, String?>
            val context = plugin.context
            // A missing key and a null value both give null.
            val appId = if (arguments.containsKey("appId")) arguments["appId"] else null
            val accessToken = if (arguments.containsKey("accessToken")) arguments["accessToken"] else null
            val workflowId = if (arguments.containsKey("workflowId")) arguments["workflowId"] else null
            // With an access token nothing is prefetched, yet Dart is still answered with 1.
            if (accessToken == null) {
                HyperKyc.prefetch(context, appId, workflowId)
            }
            replyResult.success(1)
        } else {
            if (methodCall.method.equals("createUniqueId", ignoreCase = true)) {
                replyResult.success(HyperKyc.createUniqueId())
            } else if (methodCall.method.equals("launch", ignoreCase = true)) {
                val configMap = methodCall.argument<HashMap<String?, Any?>>("hyperKycConfig")
                val addEventListener = methodCall.argument<Boolean>("addEventListener")
                // Each launch with this flag adds a new listener; in this method only
                // removeAllEventListeners clears them.
                if (addEventListener != null && addEventListener) {
                    HyperKyc.addEventListener(KycEventListener(1, plugin))
                }
                // A launch without hyperKycConfig throws here, after its reply has already been
                // stored in pendingResult.
                if (configMap!!.containsKey("transactionId")) {
                    plugin.transactionId = configMap["transactionId"] as String?
                } else {
                    plugin.transactionId = null
                }
                val appId = if (configMap.containsKey("appId")) configMap["appId"] as String? else null
                val appKey = if (configMap.containsKey("appKey")) configMap["appKey"] as String? else null
                val accessToken = if (configMap.containsKey("accessToken")) configMap["accessToken"] as String? else null
                val workflowId = if (configMap.containsKey("workflowId")) configMap["workflowId"] as String? else null
                val transactionId = if (configMap.containsKey("transactionId")) configMap["transactionId"] as String? else null
                val inputs = if (configMap.containsKey("inputs")) configMap["inputs"] as MutableMap<String?, Any?>? else null
                val defaultLangCode = if (configMap.containsKey("defaultLangCode")) configMap["defaultLangCode"] as String? else null
                val useLocation = if (configMap.containsKey("useLocation")) configMap["useLocation"] as Boolean? else null
                val uniqueId = if (configMap.containsKey("uniqueId")) configMap["uniqueId"] as String? else null
                val metadata = if (configMap.containsKey("metadata")) configMap["metadata"] as MutableMap<String?, Any?>? else null
                val themeMode = if (configMap.containsKey("hkThemeMode")) configMap["hkThemeMode"] as String? else null
                val launchParams = plugin.bridge.launchParams
                launchParams["appId"] = appId
                launchParams["transactionId"] = transactionId
                launchParams["workflowId"] = workflowId
                // When accessToken is present the token constructor is chosen, and appId and
                // appKey are not passed to the config.
                val hyperKycConfig = if (accessToken == null) HyperKycConfig(appId, appKey, workflowId, transactionId) else HyperKycConfig(accessToken, workflowId, transactionId)
                if (inputs != null) {
                    hyperKycConfig.setInputs(inputs!!)
                }
                if (defaultLangCode != null) {
                    hyperKycConfig.setDefaultLangCode(defaultLangCode!!)
                }
                if (useLocation != null) {
                    hyperKycConfig.setUseLocation(useLocation)
                }
                if (uniqueId != null) {
                    hyperKycConfig.setUniqueId(uniqueId!!)
                }
                if (metadata != null) {
                    hyperKycConfig.addMetadata(metadata!!)
                }
                if (themeMode != null) {
                    // The match is case-sensitive: "dark" or any other unknown value gives LIGHT.
                    hyperKycConfig.setHKThemeMode(
                        when (themeMode) {
                            "LIGHT" -> HKThemeMode.LIGHT
                            "DARK" -> HKThemeMode.DARK
                            "SYSTEM" -> HKThemeMode.SYSTEM
                            else -> HKThemeMode.LIGHT
                        }
                    )
                }
                val intent = plugin.kycLauncher.createIntent(plugin.activity, hyperKycConfig)
                // Nothing is answered here; Dart's call stays open until onActivityResult gets
                // request code 1234.
                plugin.activity.startActivityForResult(intent, 1234)
            } else if (methodCall.method.equals("removeAllEventListeners", ignoreCase = true)) {
                HyperKyc.removeAllEventListeners()
                replyResult.success(1)
            } else {
                // Method names are compared ignoring case (so "LAUNCH" also launches); any other
                // name is answered as not implemented.
                replyResult.notImplemented()
            }
        }
    }
}
