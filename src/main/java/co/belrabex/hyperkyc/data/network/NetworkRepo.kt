package co.belrabex.hyperkyc.data.network

import android.content.Context
import co.belrabex.hyperkyc.UiConfigRepository
import co.belrabex.hyperkyc.logE
import co.belrabex.hyperkyc.withDefaultContext
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.data.models.HyperKycConfig
import co.belrabex.hyperkyc.data.models.KycCountry
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import okhttp3.MediaType.Companion.toMediaType
import kotlinx.coroutines.coroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/** The workflow SDK's calls to the backend. */
object NetworkRepo {
    /** A response as the prefetch keeps it: its status code and body text. */
    class ConfigResponse(val statusCode: Int, val body: String?)

    private val gson = Gson()
    private val client by lazy {
        OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()
    }

    /** Set while a host-started prefetch runs; the web SDK is warmed up only then. */
    var isPrefetch = false
    var prefetchRemoteConfigDeferred: Deferred<ConfigResponse>? = null
    var prefetchUIConfigDeferred: Deferred<UiConfigRepository?>? = null
    var prefetchCountriesDeferred: Deferred<List<KycCountry>?>? = null
    /** The app the prefetch ran for: another app's launch fetches its own config. */
    private var prefetchAppId: String? = null

    internal suspend fun prefetch(context: Context, appId: String, workflowId: String) {
        isPrefetch = true
        prefetchAppId = appId
        prefetchInternal(context, appId, workflowId)
    }

    /** A prefetched answer, only for the app the prefetch ran for. */
    private fun <T> Deferred<T>?.forApp(appId: String?): Deferred<T>? = this?.takeIf { prefetchAppId == appId }

    /** The app's remote config; a failed call or a non-200 answer is reported as an exception. */
    suspend fun fetchRemoteConfig(hyperKycConfig: HyperKycConfig): HSRemoteConfig {
        val response = prefetchRemoteConfigDeferred.forApp(hyperKycConfig.appId)?.await()?.takeIf { it.statusCode == 200 }
            ?: get(Endpoints.remoteConfig(hyperKycConfig.appId), headers(hyperKycConfig))
        if (response.statusCode != 200 || response.body == null) {
            throw IOException("remote config fetch failed with code ${response.statusCode}")
        }
        return gson.fromJson(response.body, HSRemoteConfig::class.java)
    }

    /** The workflow's JSON; a failed call or a non-200 answer is reported as an exception. */
    suspend fun fetchWorkflowConfig(hyperKycConfig: HyperKycConfig): String {
        val response = get(Endpoints.workflow(hyperKycConfig.appId, hyperKycConfig.workflowId), headers(hyperKycConfig))
        if (response.statusCode != 200 || response.body == null) {
            throw IOException("workflow fetch failed with code ${response.statusCode}")
        }
        return response.body
    }

    /** The countries a country picker offers: the prefetched list, else the backend's. */
    suspend fun fetchCountries(cacheDir: File, countriesJson: String): List<KycCountry> =
        coroutineScope { fetchCountriesCoroutine(cacheDir, countriesJson) }

    /** The countries list the backend serves as [countriesJson], kept in [cacheDir] for an hour. */
    suspend fun callCountriesFetchAPI(cacheDir: File, countriesJson: String): List<KycCountry> {
        val response = get(Endpoints.countries(countriesJson), emptyMap(), cacheDir)
        if (response.statusCode != 200 || response.body == null) {
            throw IOException("countries fetch failed with code ${response.statusCode}")
        }
        return gson.fromJson(response.body, Array<KycCountry>::class.java).toList()
    }

    /** A module's own call; a URL without a scheme is taken relative to the backend's base URL. */
    suspend fun customApiCall(url: String, method: String, headers: Map<String, String>, body: RequestBody?): Result<Response> =
        withDefaultContext {
            runCatching {
                val absoluteUrl = if (url.startsWith("http")) url else Endpoints.baseUrl + url
                val request = Request.Builder().url(absoluteUrl).method(method.uppercase(), body)
                headers.forEach { (name, value) -> request.header(name, value) }
                client.newCall(request.build()).execute()
            }.onFailure { logE("customApiCall() failed for $url", it) }
        }

    /** The workflow completion call; a failed call or an answer other than 2xx is reported as an exception. */
    suspend fun completeWorkflow(config: HyperKycConfig, status: String, performStatePush: Boolean) {
        val body = gson.toJson(mapOf(
            "transactionId" to config.transactionId, "workflowId" to config.workflowId,
            "status" to status, "performStatePush" to performStatePush
        ))
        customApiCall(Endpoints.workflowCompletion(), "POST", headers(config), body.toRequestBody("application/json".toMediaType()))
            .getOrThrow().use { if (!it.isSuccessful) throw IOException("workflow completion failed with code ${it.code}") }
    }

    /** Puts [file] at [url]; a failure is only logged. */
    suspend fun uploadLogFile(url: String, file: File) = withDefaultContext {
        runCatching {
            val request = Request.Builder().url(url).put(file.asRequestBody("application/octet-stream".toMediaType())).build()
            client.newCall(request).execute().use { check(it.isSuccessful) { "log upload answered ${it.code}" } }
        }.onFailure { logE("uploadLogFile() failed for $url", it) }
    }

    /** Never throws: a failure comes back as status code -1. */
    suspend fun prefetchRemoteConfigLoad(appId: String, cacheDir: File): ConfigResponse =
        runCatching { get(Endpoints.remoteConfig(appId), mapOf("appId" to appId), cacheDir) }
            .getOrElse { ConfigResponse(-1, null) }

    /** The app's UI config: the prefetched one when the prefetch ran for this app, else the backend's. */
    suspend fun fetchUiConfig(config: HyperKycConfig, cacheDir: File): UiConfigRepository? =
        prefetchUIConfigDeferred.forApp(config.appId)?.await()
            ?: prefetchUIColorConfig(config.appId, cacheDir, config.workflowId)

    suspend fun prefetchUIColorConfig(appId: String, cacheDir: File, workflowId: String): UiConfigRepository? =
        runCatching { get(Endpoints.uiConfig(appId, workflowId), mapOf("appId" to appId), cacheDir) }
            .getOrNull()?.takeIf { it.statusCode == 200 }
            ?.let { gson.fromJson(it.body, UiConfigRepository::class.java) }

    fun prefetchWebSDK(context: Context, remoteConfig: HSRemoteConfig, appId: String, workflowId: String) {
        if (remoteConfig.getIsWebCoreEnabled()) {
            OffScreenWebView.getInstance().startWebCoreCaching(context, appId, workflowId, remoteConfig)
        }
    }

    fun stopWebCorePrefetch() {
        isPrefetch = false
        OffScreenWebView.getInstance().closeWebView()
    }

    fun resetPrefetchDataAndRawConfigJSONs() {
        prefetchRemoteConfigDeferred = null
        prefetchUIConfigDeferred = null
        prefetchCountriesDeferred = null
    }

    /** The credential headers every call carries. */
    fun headers(config: HyperKycConfig): Map<String, String> {
        val credentials = if (config.isAppIdAppKeyInit) {
            mapOf("appId" to config.appId.orEmpty(), "appKey" to config.appKey.orEmpty())
        } else {
            mapOf("Authorization" to config.accessToken.orEmpty())
        }
        return credentials + ("transactionId" to config.transactionId.orEmpty())
    }

    private suspend fun get(url: String, headers: Map<String, String>, cacheDir: File? = null): ConfigResponse =
        apiGet(url, headers, cacheDir = cacheDir, cacheExpiryInSeconds = cacheDir?.let { 60 * 60 })
            .getOrThrow().use { ConfigResponse(it.code, it.body?.string()) }
}
