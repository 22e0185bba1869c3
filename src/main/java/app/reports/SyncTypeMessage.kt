/*
 * Extension functions on CompositeHandler return log-message lambdas that capture syncType when
 * created and insert it into the text only when the lambda runs.
 */
package app.reports

import app.core.CompositeHandler

internal fun CompositeHandler.backgroundSyncMessage(syncType: String): kotlin.jvm.functions.Function0<Any> {
    return {
        "Core_SyncHandler scheduleBackgroundSync() : Scheduling background sync, type: $syncType"
    }
}

internal fun CompositeHandler.checkAndScheduleBgSyncMessage(syncType: String): kotlin.jvm.functions.Function0<Any> {
    return {
        "Core_SyncHandler scheduleBackgroundSyncIfRequired() : SyncType: $syncType"
    }
}
