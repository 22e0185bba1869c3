/*
 * A file callback that ignores its file, for callers that require one.
 */
package co.belrabex.hyperkyc

import java.io.File

object NoOpFileCallback : (File) -> kotlin.Unit {
    override fun invoke(file: File) {}
}
