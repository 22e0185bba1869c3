/*
 * Extension functions on CompositeHandler return lambdas that yield fixed log text, built only
 * when invoked.
 */
package app.reports

import app.core.CompositeHandler

internal fun CompositeHandler.appCloseMessage(): kotlin.jvm.functions.Function0<Any> {
    return {
        "Core_SyncHandler onAppClose() : "
    }
}

internal fun CompositeHandler.scheduleAppCloseSyncMessage(): kotlin.jvm.functions.Function0<Any> {
    return {
        "Core_SyncHandler scheduleAppCloseSync() : "
    }
}
