package co.belrabex.hyperkyc.ui.nfc

/** One step of the NFC screen's step list: which step it is, its number, and how it stands. */
data class NFCUIFlowModel(
    var uiState: NFCUIState? = null,
    var counter: Int = 0,
    var status: Status? = null
) {
    enum class NFCUIState { EnableNfc, ScanCard, FinalStep }

    /** Disabled: not reached (or left); Processing: reached; Failure: it failed. */
    enum class Status { Disabled, Processing, Failure }
}
