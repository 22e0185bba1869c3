package co.belrabex.hyperkyc.ui.form.models

import android.net.Uri

/**
 * A file picked for a form's file field: where it came from, its copy in the app's files
 * ([localPath]) and its [extension]; [error] when it could not be kept.
 */
data class PickedFile(
    val uri: Uri?,
    val name: String?,
    val localPath: String?,
    val extension: String?,
    val error: String? = null
) {
    fun hasError() = error != null
}
