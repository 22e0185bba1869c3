package co.belrabex.hyperkyc

import android.net.Uri

internal class UriListCallback(
    private val callback: DynamicFormFragment.PickedFilesAdapter
) : (List<Uri>) -> Unit {
    /**
     * Forwards the picked URIs to the adapter unchanged.
     */
    override fun invoke(uris: List<Uri>) {
        callback.addPickedFiles(uris)
    }
}
