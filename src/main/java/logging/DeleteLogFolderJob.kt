/*
 * Asks LogFileManager to delete the hv/logData folder under the given root folder.
 */
package logging

import logfile.LogFileManager
import java.io.File

class DeleteLogFolderJob(private val rootFolder: File) {

    suspend fun run() {
        val logDataFolder = File(rootFolder, "hv/logData/")
        LogFileManager.getInstance().deleteLogFolderFile(logDataFolder)
    }
}
