/*
 * Runs HTTP requests through OkHttp and wraps each outcome in a Result. The GET and POST helpers
 * both forward to makeApiCall. It builds a new client for each call, with 10-second timeouts and
 * no retry on connection failure. It can also attach a disk cache that all calls naming the same
 * folder share, and override how long responses stay cached. The call blocks on the dispatcher
 * from withDefaultContext and reports failures to the caller's callback.
 */
package co.belrabex.hyperkyc.data.network

import co.belrabex.hyperkyc.logD
import co.belrabex.hyperkyc.logE
import co.belrabex.hyperkyc.withDefaultContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

private const val GET = "GET"
private const val POST = "POST"

// One disk cache per folder, shared by every call that uses it.
private val okHttpCaches = ConcurrentHashMap<File, Cache>()

/**
 * The absolute path is the key, so relative and absolute paths to the same folder get one Cache of
 * 10 × 1024 × 1024 bytes.
 */
private fun sharedCache(dir: File): Cache =
    okHttpCaches.getOrPut(dir.absoluteFile) { Cache(dir.absoluteFile, 10485760L) }

suspend fun apiGet(
    url: String,
    headers: Map<String, String> = emptyMap(), body: String? = null, cacheDir: File? = null,
    cacheExpiryInSeconds: Int? = null, forceRefresh: Boolean = false, onFailure: (Throwable) -> Unit = {}
): Result<Response> {
    return makeApiCall(GET, url, headers, body, cacheDir, cacheExpiryInSeconds, forceRefresh, onFailure)
}

suspend fun apiPost(
    url: String,
    headers: Map<String, String> = emptyMap(), body: String? = null, cacheDir: File? = null,
    onFailure: (Throwable) -> Unit = {}
): Result<Response> {
    // POST never sets a cache expiry or forces a refresh.
    return makeApiCall(POST, url, headers, body, cacheDir, onFailure = onFailure)
}

suspend fun makeApiCall(
    method: String, url: String, headers: Map<String, String> = emptyMap(), body: String? = null,
    cacheDir: File? = null, cacheExpiryInSeconds: Int? = null, forceRefresh: Boolean = false,
    onFailure: (Throwable) -> Unit = {}
): Result<Response> {
    return withDefaultContext {
        runCatching {
            // Only the header whose key is exactly "appKey" is left out of the log.
            logD("makeApiCall() called with url:$url, method:$method, headers: ${headers.filterKeys { it != "appKey" }}, body: $body, forceRefresh = $forceRefresh")
            val okHttpClient = OkHttpClient().newBuilder().apply {
                // 10 MiB response cache
                cacheDir?.let { cache(sharedCache(it.resolve("okhttp-cache"))) }
                // This replaces the server's Cache-Control before the cache stores the response,
                // so 300 yields "max-age=300" whatever the server sent.
                if (cacheExpiryInSeconds != null) addNetworkInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val response = chain.proceed(chain.request())
                        val cacheControl = CacheControl.Builder()
                            .maxAge(cacheExpiryInSeconds, TimeUnit.SECONDS)
                            .build()
                        return response.newBuilder()
                            .header("Cache-Control", cacheControl.toString())
                            .build()
                    }
                })
                retryOnConnectionFailure(false)
            }
                .callTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()
            // A null body sends none; OkHttp rejects a null body for POST, which comes back as a
            // failed Result.
            val requestBody =
                body?.toRequestBody("application/json".toMediaType())
            Request.Builder()
                .url(url)
                .headers(headers.toHeaders())
                .method(method, requestBody).apply {
                    // This skips any cached copy and goes to the network.
                    if (forceRefresh) cacheControl(CacheControl.FORCE_NETWORK)
                }
                .build()
                .let { okHttpClient.newCall(it).execute() }
        }.onFailure {
            // The returned Result still holds the failure after the callback runs; on success the
            // caller owns the Response and must close it.
            logE("makeApiCall() onFailure() called with $it")
            onFailure(it)
        }
    }
}
