/*
 * Returns the same PickedFile on every call, which makes it usable as a sequence generator.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.form.models.PickedFile

// Parameters: file (PickedFile)
internal class PickedFileProvider(private val file: PickedFile) : () -> PickedFile {
    override fun invoke() = file
}
