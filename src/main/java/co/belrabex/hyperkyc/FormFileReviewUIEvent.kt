/*
 * Event that wraps one PickedFile; being a data class, its equality compares that file.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.form.models.PickedFile

data class FormFileReviewUIEvent(val pickedFile: PickedFile)
