/*
 * Reacts to each remote-config state by uploading the log file or deleting the log folder. Loading
 * and network-failure states are ignored. A null or failed state uploads to a default subfolder. A
 * success uploads to an app-id subfolder only when the config's uploadLogs flag is set, and
 * otherwise deletes the log folder under the app's files directory.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import java.io.File
import kotlinx.coroutines.flow.FlowCollector
import logging.HyperLogger

class LogUploadCollector<T: NetworkUIState<*>?>(
    private val viewModel: MainViewModel,
    private val folderName: String,
    private val logFile: File,
): FlowCollector<T> {

    override suspend fun emit(value: T) {

        when (value) {
            is NetworkUIState.Loading -> {}
            null, is NetworkUIState.Failed -> {
                // If fetching the config failed, upload logs to the default folder.
                val folderNameWithAppId = buildString {
                    append(folderName)
                    append("/")
                    append("default")
                }
                val uploadLogsUrl = MainViewModel.buildLogUploadUrl(
                    folderName = folderNameWithAppId,
                    file = logFile,
                )
                viewModel.uploadLogFile(
                    url = uploadLogsUrl,
                    logFile = logFile
                )
            }
            is NetworkUIState.NetworkFailure -> {}
            is NetworkUIState.Success<*> -> {
                val folderPath = buildString {
                    append(folderName)
                    // The data must be an HSRemoteConfig or the cast throws; with the flag set,
                    // "logs" becomes "logs/" followed by the app id.
                    if ((value.data as HSRemoteConfig).uploadLogs) {
                        append("/")
                        append(viewModel.hyperKycConfig.appId)
                    }
                }
                val shouldUploadLog = (value.data as HSRemoteConfig).uploadLogs
                if (shouldUploadLog) {
                    val uploadLogsUrl = MainViewModel.buildLogUploadUrl(
                        folderName = folderPath,
                        file = logFile,
                    )
                    viewModel.uploadLogFile(
                        url = uploadLogsUrl,
                        logFile = logFile
                    )
                } else {
                    // When uploading is switched off, the logs are removed rather than kept.
                    HyperLogger.getInstance().deleteLogFolder(
                        viewModel.context.filesDir
                    )
                }
            }
        }
    }
}
