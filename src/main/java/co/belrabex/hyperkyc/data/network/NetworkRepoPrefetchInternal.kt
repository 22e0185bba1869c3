/*
 * Loads a remote config, and when NetworkRepo.isPrefetch is set and parsing succeeds, prefetches
 * web SDK assets from it on the main context. It then has HyperSnapSDK prefetch configs for the
 * app id, and loads and applies a UI color config. Each async load is stored on NetworkRepo and
 * awaited at once, so the steps run one after another.
 */
package co.belrabex.hyperkyc.data.network

import android.content.Context
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.logD
import co.belrabex.hyperkyc.logE
import co.belrabex.hyperkyc.withDefaultContext
import co.belrabex.hyperkyc.withMainContext
import co.belrabex.hypersnapsdk.HyperSnapSDK
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun prefetchInternal(context: Context, appId: String, workflowId: String) {
    withDefaultContext { prefetchConfigs(context, appId, workflowId) }
}

private suspend fun CoroutineScope.prefetchConfigs(
    context: Context,
    appId: String,
    workflowId: String
) {
    val appContext = context.applicationContext
    val outputDirectory = appContext.cacheDir

    NetworkRepo.prefetchRemoteConfigDeferred =
        async { NetworkRepo.prefetchRemoteConfigLoad(appId, outputDirectory) }

    // A failed remote config load is only logged, so HyperSnapSDK prefetch and UI config steps
    // still run.
    val responseResult = runCatching { NetworkRepo.prefetchRemoteConfigDeferred!!.await() }
    responseResult.onFailure { error ->
        logE("Remote config prefetch failed", error)
    }

    val remoteConfigResponse = responseResult.getOrNull()
    // Only a 200 response with a non-null body is parsed; anything else yields null and skips web
    // SDK prefetch.
    val hsRemoteConfigObj = if (
        remoteConfigResponse?.statusCode == 200 &&
        remoteConfigResponse.body != null
    ) {
        Gson().fromJson(remoteConfigResponse.body, HSRemoteConfig::class.java)
    } else {
        logD("Remote config prefetch failed or returned non-200. Code=${remoteConfigResponse?.statusCode}")
        null
    }

    if (NetworkRepo.isPrefetch && hsRemoteConfigObj != null) {
        withMainContext {
            NetworkRepo.prefetchWebSDK(context, hsRemoteConfigObj, appId, workflowId)
        }
    }

    HyperSnapSDK.prefetchConfigs(appContext, listOf(appId), 60 * 60)

    NetworkRepo.prefetchUIConfigDeferred =
        async { NetworkRepo.prefetchUIColorConfig(appId, outputDirectory, workflowId) }
    // This await has no runCatching, so a failure here reaches the caller.
    val hsUiColorConfigObj = NetworkRepo.prefetchUIConfigDeferred?.await()
    if (hsUiColorConfigObj != null) {
        HyperSnapSDK.getInstance().setUiConfig(context, hsUiColorConfigObj)
    }
}
