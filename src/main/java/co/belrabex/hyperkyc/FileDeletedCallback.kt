/*
 * Deletion callback for a File that ignores the file and calls ScreenRecorder.clear().
 */
package co.belrabex.hyperkyc

import java.io.File

internal object FileDeletedCallback : (File) -> Unit {
    override fun invoke(p1: File) {
        ScreenRecorder.clear()
    }
}
