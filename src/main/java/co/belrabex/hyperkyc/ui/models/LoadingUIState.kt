package co.belrabex.hyperkyc.ui.models

/** The loading screen's state: its animation plays while processing and stops when idle. */
sealed class LoadingUIState {
    object Processing : LoadingUIState()
    object Idle : LoadingUIState()
}
