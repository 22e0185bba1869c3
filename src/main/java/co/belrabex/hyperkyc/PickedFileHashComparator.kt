package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.form.models.PickedFile

/**
 * Compares two picked files by their hash codes.
 */
object PickedFileHashComparator : (PickedFile, PickedFile) -> Boolean {
    /**
     * Equal hash codes count as a match, even for different files.
     */
    override fun invoke(oldFile: PickedFile, newFile: PickedFile): Boolean =
        oldFile.hashCode() == newFile.hashCode()
}
