package co.belrabex.hyperkyc.ui.models

/** A backend call as the SDK follows it: under way, answered, failed, or not made for want of a network. */
sealed class NetworkUIState<out T> {
    object Loading : NetworkUIState<Nothing>()

    class Success<out T>(val data: T) : NetworkUIState<T>()

    class Failed(val t: Throwable?, val reason: String?) : NetworkUIState<Nothing>()

    object NetworkFailure : NetworkUIState<Nothing>()
}
