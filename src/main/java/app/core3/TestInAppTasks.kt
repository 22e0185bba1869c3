package app.core3

import android.content.Context
import app.sdk.core.SdkInstance
import app.sdk.core.SessionTerminationMeta
import app.sdk.core.Task2

/**
 * Creates the synchronised task that handles the end of a test in-app session.
 */
internal fun createSessionTerminationTask(
    context: Context,
    sdkInstance: SdkInstance,
    sessionTerminationMeta: SessionTerminationMeta
) =
    Task2(
        tag = "TEST_IN_APP_SESSION_TERMINATION_TASK",
        synchronise = true,
        executor = MultiTaskRunnable(sdkInstance, context, 13, sessionTerminationMeta)
    )
