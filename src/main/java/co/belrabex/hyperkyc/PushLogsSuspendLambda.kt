/*
 * Collects the remote config for this view model's settings and hands each state to
 * LogUploadCollector, which uploads or deletes the logs.
 */
package co.belrabex.hyperkyc

import java.io.File

internal suspend fun MainViewModel.pushLogs(logFolderName: String, logFile: File) {
    getConfig(hyperKycConfig, viewModel = this)
        .collect (
            LogUploadCollector(
                viewModel = this,
                folderName = logFolderName,
                logFile = logFile
            )
        )
}
