package inapp.cache

import android.content.Context
import lifecycle.CloseAction
import storage.InAppFileManager
import java.io.InputStream

/**
 * Utility class for closing input stream.
 */
class FileStreamCloser(private val stream: InputStream,private val fileManager: InAppFileManager) : CloseAction {

    /**
     * Utility method for closing a stream.
     */
    override fun close(context: Context) {
        // Any Throwable from close() is logged with message type 3 and swallowed, so a failed
        // close never reaches the caller.
        try {
            stream.close()
        } catch (e: Throwable) {
            fileManager.sdkInstance.logger.log(1, e, message = FileManagerMessage(fileManager,3))
        }
    }

}
