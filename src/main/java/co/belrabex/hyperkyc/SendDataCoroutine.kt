package co.belrabex.hyperkyc

/**
 * Suspending wrapper that only delegates to the fragment's sendData.
 */
suspend fun SendDataCoroutine(
    fragment: WebViewFragment
) {
    fragment.sendData()
}
