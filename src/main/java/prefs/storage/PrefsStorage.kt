/*
 * Holds a mutable, initially null name, config store, file and backup file, plus a shared
 * companion instance that also starts null.
 */
package prefs.storage

import config.HyperLoggerConfig
import java.io.File

internal class PrefsStorage {
    var name: String? = null
    var store: HyperLoggerConfig? = null
    var file: File? = null
    var backupFile: File? = null

    companion object {
        private val TAG: String? = PrefsStorage::class.simpleName
        @JvmField
        var instance: PrefsStorage? = null
    }
}
