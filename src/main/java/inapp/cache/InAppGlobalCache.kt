/*
 * Holds shared in-app state in one object: campaign collections, service handles, weak references
 * to the current context and activity, and synchronized maps, sets and lists. loadMetaState fills
 * metaState from the repository, and isInitialised starts false.
 */
package inapp.cache

import android.app.Activity
import android.content.Context
import files.AssetStore
import inapp.InAppLogMessage
import inapp.RepositoryConfig
import logging.SdkLogger
import meta.MetaState
import network.NetworkLayer
import support.Logger
import java.lang.ref.WeakReference
import java.util.Collections

class InAppGlobalCache {

    /**
     * Typed Any, so callers can assign any collection here; this field and the two below start as
     * empty lists.
     */
    var pendingCampaigns: Any = emptyList<Any>()

    var failedCampaigns: Any = emptyList<Any>()

    var serverErrors: Any = emptyList<Any>()

    val visibleCampaigns = ArrayList<Any>()
    var testCampaigns: Any = emptySet<Any>()

    var sdkLogger: Logger? = null

    var networkLayer: NetworkLayer? = null

    var repositoryConfig: RepositoryConfig? = null

    var isInitialised: Boolean = false

    var metaState: MetaState? = null

    var fileManager: AssetStore? = null

    /**
     * A WeakReference lets the context be garbage collected; get() returns null until a context is
     * set or after it has been collected.
     */
    var contextRef: WeakReference<Context> = WeakReference(null)

    val campaignMap: MutableMap<String, Any> = Collections.synchronizedMap(mutableMapOf())

    /**
     * Unlike the synchronized vals beside it, this is a var, so assigning a new map replaces the
     * synchronized wrapper with whatever map is given.
     */
    var statsMap: Map<String, Any> = Collections.synchronizedMap(emptyMap())

    val eventMap: MutableMap<String, Any> = Collections.synchronizedMap(mutableMapOf())

    val visibleIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    val lastLogs: MutableList<String> = Collections.synchronizedList(mutableListOf())

    val failures: MutableList<Any> = Collections.synchronizedList(mutableListOf())

    var activityRef: WeakReference<Activity?> = WeakReference(null)

    /**
     * Logs first, then overwrites metaState with the repository's result, so each call replaces
     * any previous value.
     */
    fun  loadMetaState(inAppRepository: InAppRepository){
        SdkLogger.print(message = InAppLogMessage.loadMeta)
        metaState=inAppRepository.readMetaState()
    }
}
