package co.belrabex.hyperkyc

import java.io.File

internal suspend fun MainVM.pushLogs(logFolderName: String, logFile: File) {
    // Each emitted config state decides where, or whether, the log file is uploaded.
    getConfig(getHyperKycConfig(), viewModel = this)
        .collect (
            LogUploadCollector(
                viewModel = this,
                folderName = logFolderName,
                logFile = logFile
            )
        )
}
