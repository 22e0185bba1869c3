/*
 * Stores the picked file's path and the screen recording's path on the fragment, then stops
 * recording on the main thread and resets the recorder.
 */
package co.belrabex.hyperkyc

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

internal class FileSelectedLambda(private val owner: VideoStatementV2Fragment): (File?) -> Unit {
    override fun invoke(file: File?) {
        owner.selectedFilePath = file?.absolutePath
        owner.recordingFilePath = ScreenRecorder.instance.filePath
        owner.lifecycleScope.launch(Dispatchers.Main) {
            owner.stopRecording()
        }
        ScreenRecorder.clear()
    }
}
