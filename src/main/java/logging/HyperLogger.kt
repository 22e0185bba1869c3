/*
 * Turns timestamped, leveled messages into entries that a WriteLogEntryJob writes on one daemon
 * writer thread, and gzips the current log file on request. setup has to run first: it stores the
 * config, prepares LogFileManager and sets enabled. Until then each job returns without writing,
 * and createLogZipFile returns null. Folder deletion runs as a DeleteLogFolderJob on
 * Dispatchers.IO.
 */
package logging

import android.util.Log
import config.HyperLoggerConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import logfile.LogFileManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream

class HyperLogger {
    private val scope: CoroutineScope = MainScope()

    lateinit var hyperLoggerConfig: HyperLoggerConfig

    /**
     * WriteLogEntryJob checks this before it reads the lateinit hyperLoggerConfig, which would
     * throw if read before setup.
     */
    var enabled: Boolean = false

    /** Writes the log for [config] under [rootFolder]/hv/logData/ from now on. */
    fun setup(rootFolder: File, config: HyperLoggerConfig) {
        hyperLoggerConfig = config
        LogFileManager.getInstance().setup(rootFolder, config)
        enabled = true
    }

    fun deleteLogFolder(rootFolderPath: File) {
        Log.d(tag, "deleteLogFolder() called")
        try {
            // launch returns at once, so this call does not wait for the folder to be deleted.
            scope.launch(Dispatchers.IO) {
                DeleteLogFolderJob(rootFolderPath).run()
            }
        } catch (ex: InternalError) {
            Log.w(tag, ex.message, ex)
        }
    }

    fun createLogZipFile(): File? {
        if (!enabled) return null
        val logFileManager = LogFileManager.getInstance()
        Log.d(LogFileManager.TAG, "createLogZipFile() called")
        try {
            // The archive sits in the log events folder and is named after the config file name,
            // so fileName app yields app.gz.
            logFileManager.logZipFile = File(
                logFileManager.logEventsFolder,
                "${logFileManager.hyperLoggerConfig.fileName}.gz"
            )

            val logFile = File(logFileManager.logEventsFilePath)
            if (!logFile.exists()) {
                Log.e(LogFileManager.TAG, "Log file does not exist at path: ${logFileManager.logEventsFilePath}")
                return null
            }

            // The nested use blocks close the GZIP stream before the file stream, so the gzip
            // trailer is flushed into the file first.
            FileInputStream(logFileManager.logEventsFilePath).use { fis ->
                FileOutputStream(logFileManager.logZipFile?.path).use { fos ->
                    GZIPOutputStream(fos).use { gzipOS ->
                        val buffer = ByteArray(1024)
                        var len: Int
                        // read gives -1 at end of file, which ends the loop; each pass compresses
                        // up to 1024 bytes.
                        while (fis.read(buffer).also { len = it } > 0) {
                            gzipOS.write(buffer, 0, len)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Other failures are logged, and null is returned.
            Log.e(LogFileManager.TAG, "createLogZipFile: ${e.message}")
            return null
        }
        return logFileManager.logZipFile
    }

    fun log(level: LogLevel, message: String) {
        // Milliseconds since the epoch, taken on the caller's thread before the write is queued.
        val time = System.currentTimeMillis()
        // One entry per line: time;;;level;;;message
        val dataToSave = "$time;;;$level;;;$message\n"

        try {
            // One writer thread keeps the entries in the order they were logged.
            scope.launch(writer) {
                WriteLogEntryJob(this@HyperLogger, dataToSave).run()
            }
        } catch (ex: InternalError) {
            Log.w(tag, ex.message, ex)
        }
    }

    companion object {
        @JvmField
        var instance: HyperLogger? = null

        /**
         * A daemon thread, so pending writes never keep the JVM from exiting.
         */
        private val writer = Executors.newSingleThreadExecutor { Thread(it, "HyperLogger").apply { isDaemon = true } }
            .asCoroutineDispatcher()

        @JvmStatic
        fun getInstance(): HyperLogger = instance ?: HyperLogger().also { instance = it }

        fun d(tag: String? = null, message: String) = getInstance().log(LogLevel.DEBUG, tagged(tag, message))

        fun e(tag: String? = null, message: String) = getInstance().log(LogLevel.ERROR, tagged(tag, message))

        /**
         * With tag Net and message up, the text is Net - up; a null tag leaves the message
         * unchanged.
         */
        private fun tagged(tag: String?, message: String) = if (tag == null) message else "$tag - $message"

        @JvmField
        val tag: String? = HyperLogger::class.simpleName
    }
}
