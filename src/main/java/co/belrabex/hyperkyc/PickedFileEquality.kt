/*
 * Reports two picked files as the same when their equals holds.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.form.models.PickedFile

val pickedFileEquality: (PickedFile, PickedFile) -> Boolean = { old, new ->
            old == new
        }
