/*
 * Wraps each network request in the chain with one of three behaviours, picked by an integer code
 * fixed at construction. Code 0 adds a bearer token before the request is passed on. Code 1 sends
 * the request first and, on a 401 error, fetches a token and sends a rebuilt request once more.
 * Any other code sends the request to a non-blocked authority, and on a -1200 error marks that
 * authority as blocked, saves the list and moves to the next one. The handler is held as Any and
 * cast in each branch, so the code and the handler type must match.
 */
package app.network.auth

import android.net.Uri
import app.core3.NetworkFlags
import authorization.AuthorizationHandler
import components.SdkComponents
import exceptions.IllegalRequestException
import java.security.InvalidKeyException
import moengage.network.models.Authority
import pipeline.Chain
import requests.ChainRequest
import responses.NetworkResponse
import restclient.AuthorityHandler
import restclient.ErrorResponse
import restclient.NetworkRequest
import restclient.RequestBuilder
import restclient.RequestType
import restclient.ResponseBody

/**
 * Each call to intercept handles one request and returns one NetworkResponse, either the result of
 * chain.proceed or an ErrorResponse built here without any network call.
 */
internal class RequestInterceptor : Interceptor {

    /**
     * Meant for codes 0 and 1; any other value sends intercept into the authority branch, whose
     * cast to AuthorityHandler fails for this handler.
     */
    constructor(authorizationHandler: AuthorizationHandler, interceptorCode: Int) {
        this.interceptorCode = interceptorCode
        handler = authorizationHandler
    }

    /**
     * Code 2 falls into the else branch of intercept, the only branch that casts to
     * AuthorityHandler.
     */
    constructor(authorityHandler: AuthorityHandler) {
        interceptorCode = 2
        handler = authorityHandler
    }

    override fun intercept(chain: Chain): NetworkResponse {
        // 0: authorization, 1: authorization retry, anything else: authority retry
        return when (interceptorCode) {
            0 -> {
                val authorizationHandler = handler as AuthorizationHandler
                chain.log(
                    "Core_RestClient_AuthorizationInterceptor",
                    "intercept(): Will try to authorize request ",
                )
                // The flag and the handler state are read together under the handler's monitor,
                // the same lock used below when the token is cached. A local 401 is returned only
                // when authEnabled is true, a token was already fetched and no validation is
                // required; true, true, false gives the 401 without reaching the network.
                val authorizationFailed = synchronized(authorizationHandler) {
                    NetworkFlags.authEnabled && (authorizationHandler.isTokenFetched && !authorizationHandler.isValidationRequired)
                }
                if (authorizationFailed) {
                    chain.logError(
                        "Core_RestClient_AuthorizationInterceptor",
                        "intercept(): Device authorization failed in current session ",
                        null,
                    )
                    NetworkResponse(
                        body = ErrorResponse(
                            code = 401,
                            message = "Device authorization failed in current session",
                        ),
                    )
                } else {
                    // Headers are added to a builder seeded from the current request, and only the
                    // built request is passed on.
                    val chainRequest = chain.request() as ChainRequest
                    val networkRequest = chainRequest.networkRequest
                    val newNetworkRequest = RequestBuilder(request = networkRequest)
                    chain.log(
                        "Core_RestClient_AuthorizationInterceptor",
                        "intercept(): authentication required? = ${networkRequest.isAuthRequired}",
                    )
                    if (networkRequest.isAuthRequired) {
                        val sdkInstance = authorizationHandler.sdkInstance
                        // The token is null when authorization is disabled in the init config,
                        // which leads to the 401 below. Otherwise it is cached on the handler: the
                        // first caller fetches it inside the lock, so concurrent requests wait
                        // rather than each fetching one. If getToken() returns null, the next
                        // request tries again.
                        val authorizationToken =
                            if (!sdkInstance.initConfig.networkRequestConfig.authorizationConfig.isEnabled) {
                                sdkInstance.logger.log(logLevel = 2) {
                                    "getToken(): network authorization is disabled"
                                }
                                null
                            } else {
                                synchronized(authorizationHandler) {
                                    if (authorizationHandler.token == null) {
                                        authorizationHandler.token = authorizationHandler.getToken()
                                    }
                                    authorizationHandler.token
                                }
                            }
                        // A request that needs auth is never sent without a token; this return
                        // leaves intercept directly, not just the when branch.
                        if (authorizationToken == null) {
                            return NetworkResponse(
                                body = ErrorResponse(
                                    code = 401,
                                    message = "Authorization Token can't be null",
                                ),
                            )
                        } else {
                            // A token abc gives the header Authorization: Bearer abc, which the
                            // retry branch later strips back to abc.
                            newNetworkRequest.addHeader("MOENGAGE-AUTH-VERSION", "v1")
                            newNetworkRequest.addHeader("Authorization", "Bearer $authorizationToken")
                        }
                    }
                    val request: NetworkRequest = newNetworkRequest.build()
                    // networkResponse is null because nothing has been received for this request
                    // yet.
                    chain.proceed(ChainRequest(networkRequest = request, networkResponse = null))
                }
            }

            1 -> {
                val authorizationHandler = handler as AuthorizationHandler
                chain.log(
                    "Core_RestClient_AuthorizationRetryInterceptor",
                    "intercept(): Will Retry to authorize request if required ",
                )
                val chainRequest = chain.request() as ChainRequest
                // This branch sends first and only reacts to the result; the body may be null,
                // hence the nullable cast.
                val chainResponse = chain.proceed(chainRequest)
                val errorResponse = chainResponse.body as ResponseBody?
                val networkRequest = chainRequest.networkRequest
                val requestAuthorizationToken =
                    networkRequest.headers.get("Authorization")?.removePrefix("Bearer ")
                // Only an ErrorResponse with code 401 leads to a retry; any other result, success
                // included, is returned in a new NetworkResponse holding the same body.
                if (errorResponse is ErrorResponse && errorResponse.code == 401) {
                    chain.log(
                        "Core_RestClient_AuthorizationRetryInterceptor",
                        "intercept(): API Unauthorised response, try to authorize device",
                    )
                    val authorizationToken = authorizationHandler.getToken(requestAuthorizationToken)
                    // With no new token, the original 401 body is returned.
                    if (authorizationToken == null) {
                        return NetworkResponse(body = errorResponse)
                    } else {
                        // The retried request is rebuilt field by field from copies of the old
                        // headers and interceptors, with Authorization replaced and isAuthRequired
                        // taken from NetworkFlags.authEnabled rather than from the old request.
                        val headers: MutableMap<String, String> = LinkedHashMap()
                        val interceptors = ArrayList<Interceptor>()
                        val requestType: RequestType = networkRequest.requestType
                        val uri: Uri = networkRequest.uri
                        val authEnabled: Boolean = NetworkFlags.authEnabled
                        headers.putAll(networkRequest.headers)
                        interceptors.addAll(elements = networkRequest.interceptors)
                        val bearerToken = "Bearer " + authorizationToken
                        headers["Authorization"] = bearerToken
                        // These checks throw out of intercept instead of returning an error
                        // response: a GET with a body, or an encrypted request whose key or
                        // version is empty.
                        if (requestType == RequestType.GET && networkRequest.body != null) {
                            throw IllegalRequestException("GET request cannot have a body.")
                        }
                        if (networkRequest.encryptionKey.isEncrypted &&
                            (networkRequest.encryptionKey.key.isEmpty() || networkRequest.encryptionKey.version.isEmpty())
                        ) {
                            throw InvalidKeyException("Encryption key & version cannot be null.")
                        }
                        val chainNetworkRequest = NetworkRequest(
                            requestType = requestType,
                            headers = headers,
                            body = networkRequest.body,
                            contentType = networkRequest.contentType,
                            uri = uri,
                            timeoutInMills = networkRequest.timeout,
                            isGzipEncodingEnabled = networkRequest.isCompressed,
                            interceptors = interceptors,
                            networkDataEncryptionKey = networkRequest.encryptionKey,
                            securityLevel = networkRequest.isSecure,
                            isAuthRequired = authEnabled,
                        )
                        // The retry carries the 401 body as its networkResponse, and whatever it
                        // returns is the result of this interceptor.
                        return chain.proceed(
                            ChainRequest(
                                networkRequest = chainNetworkRequest,
                                networkResponse = errorResponse,
                            ),
                        )
                    }
                } else {
                    return NetworkResponse(body = errorResponse)
                }
            }

            else -> {
                // Starting from the request's own authority, the loop sends the request, and on a
                // -1200 error blocks that authority and tries the next. It ends when a response is
                // returned or no authority is left.
                val authorityHandler = handler as AuthorityHandler
                chain.log("Core_RestClient_AuthorityRetryInterceptor", "intercept(): ")
                var url: String? =
                    (chain.request() as ChainRequest).networkRequest.uri.authority
                while (url != null) {
                    // The authorities are loaded on first use. The first entry whose url equals
                    // the current one decides the result; no such entry means not blocked. Any
                    // exception also counts as not blocked, so the request still goes out.
                    val isUrlBlocked = try {
                        authorityHandler.sdkInstance.logger.log { "isAuthorityBlocked() : " }
                        if (authorityHandler.authorities == null) {
                            authorityHandler.loadAuthorities()
                        }
                        val matchingAuthorities = authorityHandler.authorities!!.filter {
                            it.url == url
                        }
                        val isBlocked =
                            matchingAuthorities.isNotEmpty() && matchingAuthorities[0].isBlocked
                        authorityHandler.sdkInstance.logger.log { "isAuthorityBlocked() : blocked? $isBlocked" }
                        isBlocked
                    } catch (e: Throwable) {
                        authorityHandler.sdkInstance.logger.log(
                            logLevel = 1,
                            throwable = e,
                        ) { "isAuthorityBlocked() : " }
                        false
                    }
                    if (isUrlBlocked) {
                        chain.log(
                            "Core_RestClient_AuthorityRetryInterceptor",
                            "intercept(): $url is blocked",
                        )
                        // A blocked authority is replaced once by nextAuthority(), without
                        // checking the replacement; a null result falls through to the unmodified
                        // request.
                        url = authorityHandler.nextAuthority()
                    }
                    val chainRequest: ChainRequest = if (url == null) {
                        chain.log(
                            "Core_RestClient_AuthorityRetryInterceptor",
                            "intercept(): authority is null, proceeding with default request",
                        )
                        // With no authority to switch to, the request is sent exactly as it
                        // arrived.
                        chain.request() as ChainRequest
                    } else {
                        chain.log(
                            "Core_RestClient_AuthorityRetryInterceptor",
                            "intercept(): switching authority to $url",
                        )
                        // Only the authority part of the URI is swapped; scheme, path and query
                        // stay as they were, and every other field is copied unchanged.
                        val request = (chain.request() as ChainRequest).networkRequest
                        val builder = request.uri.buildUpon()
                        val newUri = builder.encodedAuthority(url).build()
                        ChainRequest(
                            networkRequest = NetworkRequest(
                                requestType = request.requestType,
                                headers = request.headers,
                                body = request.body,
                                contentType = request.contentType,
                                uri = newUri,
                                timeoutInMills = request.timeout,
                                isGzipEncodingEnabled = request.isCompressed,
                                interceptors = request.interceptors,
                                networkDataEncryptionKey = request.encryptionKey,
                                securityLevel = request.isSecure,
                                isAuthRequired = request.isAuthRequired,
                            ),
                            networkResponse = null,
                        )
                    }
                    val chainResponse: NetworkResponse = chain.proceed(chainRequest)
                    // A -1200 error is the only outcome that blocks the authority used and moves
                    // on; any other body is returned at once.
                    val errorResponse = chainResponse.body as ResponseBody?
                    if (errorResponse is ErrorResponse && errorResponse.code == -1200) {
                        try {
                            // url is null here when the default request was sent, and then nothing
                            // is marked. Otherwise, under the handler's lock, every entry with
                            // this url is set blocked, or a new blocked Authority is appended if
                            // none matches, and the whole list is saved through the sync
                            // repository. A failure is only logged and does not stop the loop.
                            url?.let { blockedUrl ->
                                synchronized(authorityHandler.lock) {
                                    authorityHandler.sdkInstance.logger.log {
                                        "handleSocketTimeout() : $blockedUrl"
                                    }
                                    if (authorityHandler.authorities == null) {
                                        authorityHandler.loadAuthorities()
                                    }
                                    val authorityUrls =
                                        authorityHandler.authorities!!.map { authority -> authority.url }
                                    if (authorityUrls.contains(blockedUrl)) {
                                        authorityHandler.sdkInstance.logger.log {
                                            "handleSocketTimeout() : marking authority as blocked"
                                        }
                                        for (authority in authorityHandler.authorities!!) {
                                            if (authority.url == blockedUrl) authority.isBlocked = true
                                        }
                                    } else {
                                        authorityHandler.sdkInstance.logger.log {
                                            "handleSocketTimeout() : adding authority to blocked list"
                                        }
                                        authorityHandler.authorities!!.add(
                                            Authority(
                                                blockedUrl,
                                                true,
                                            ),
                                        )
                                    }
                                    SdkComponents.getSyncRepository(
                                        authorityHandler.context,
                                        authorityHandler.sdkInstance,
                                    ).saveAuthorities(authorityHandler.authorities!!)
                                }
                            }
                        } catch (t: Throwable) {
                            authorityHandler.sdkInstance.logger.log(
                                logLevel = 1,
                                throwable = t,
                            ) { "handleSocketTimeout() : " }
                        }
                        // When no authority is left, the -1200 response itself is returned;
                        // otherwise the loop repeats with the new url.
                        url = authorityHandler.nextAuthority()
                        if (url == null) {
                            chain.log(
                                "Core_RestClient_AuthorityRetryInterceptor",
                                "intercept(): no other non blocked authority available",
                            )
                            return chainResponse
                        }
                    } else {
                        return chainResponse
                    }
                }
                // Reached only when the request URI has no authority, so the loop never runs and
                // no request is sent; every pass through the loop either returns or continues with
                // a non-null url.
                Chain.defaultResponse<ResponseBody>()
            }
        }
    }

    /**
     * Selects the branch in intercept and is fixed at construction: 0 and 1 come only from the
     * first constructor, 2 from the second.
     */
    @JvmField
    val interceptorCode: Int

    /**
     * Holds an AuthorizationHandler or an AuthorityHandler, depending on the constructor used.
     * Typed Any so one field serves both, and cast in intercept.
     */
    @JvmField
    val handler: Any
}
