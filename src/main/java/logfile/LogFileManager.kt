package logfile

import config.HyperLoggerConfig
import java.io.File

/**
 * Owns the SDK's log file: `<root>/hv/logData/<fileName>`, one entry per line.
 */
class LogFileManager private constructor() {
    lateinit var hyperLoggerConfig: HyperLoggerConfig
    lateinit var logEventsFolder: File
    var logZipFile: File? = null

    val logEventsFilePath: String
        get() = File(logEventsFolder, hyperLoggerConfig.fileName).path

    fun setup(rootFolder: File, config: HyperLoggerConfig) {
        logEventsFolder = File(rootFolder, "hv/logData/")
        hyperLoggerConfig = config
    }

    /**
     * Points the log file at [config] and makes sure it exists; false when it can't be written.
     */
    @Synchronized
    fun sendLogEntry(config: HyperLoggerConfig): Boolean {
        if (!::logEventsFolder.isInitialized) return false
        hyperLoggerConfig = config
        return runCatching {
            logEventsFolder.mkdirs()
            File(logEventsFilePath).run { exists() || createNewFile() }
        }.getOrDefault(false)
    }

    @Synchronized
    fun writeLogEntry(message: String) {
        File(logEventsFilePath).appendText(message)
    }

    @Synchronized
    fun deleteLogFolderFile(folder: File) {
        folder.deleteRecursively()
    }

    companion object {
        const val TAG = "LogFileManager"
        private val instance = LogFileManager()

        @JvmStatic
        fun getInstance(): LogFileManager = instance
    }
}
