package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.HKMainActivity
import java.io.Serializable
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.flow

/**
 * Suspends until the collector resumes the continuation, on either success or failure.
 */
suspend fun RemoteConfigLoadCoroutine2(
    activity: HKMainActivity,
    binding: ScreenBinding,
    continuation: Continuation<Serializable>
) {
    flow(
        RemoteConfigSource(activity.viewModel)
    ).collect(NetworkStateCollector(activity, binding, continuation))
}
