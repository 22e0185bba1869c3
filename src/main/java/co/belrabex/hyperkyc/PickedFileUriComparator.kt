/*
 * Treats two picked files as the same item when their URIs are equal.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.form.models.PickedFile

object PickedFileUriComparator : (PickedFile, PickedFile) -> Boolean {
    override fun invoke(old: PickedFile, new: PickedFile): Boolean {
        return old.uri == new.uri
    }
}
