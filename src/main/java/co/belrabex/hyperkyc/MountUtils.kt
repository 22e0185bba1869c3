package co.belrabex.hyperkyc

import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.text.Charsets

/**
Helper class to check the write access of mounts
 */
internal object MountUtils {

    /**
    Check if any mount point has ‘rw’ option enabled.
    Runs the mount command in a process and splits each line on spaces.
    Takes the filesystem type from parts[2]. If it matches one of the known filesystems,
    the mount options in parts[5] are parsed: the brackets are removed and the rest is split
    by a comma. If any of the options equals rw, the mount is writable.
    Any failure while parsing returns what was found so far.
     */
    @JvmStatic
    fun hasRwMount(): Boolean {
        var hasRw = false
        runCatching {
            val lines =
                getMountLines() ?: return false
            for (line in lines) {
                val parts = line.split(" ")
                // Lines with fewer than six space-separated fields are skipped, so index 5 always
                // exists below.
                if (parts.size >= 6) {
                    val fileSystem = parts[2]
                    var mountOptions = parts[5]
                    for (knownFileSystem in MountConstants.knownFileSystems) {
                        if (fileSystem.equals(knownFileSystem, true)) {
                            // For example, "(rw,nosuid)" becomes "rw,nosuid" before splitting.
                            mountOptions = mountOptions.replace("(", "")
                                .replace(")", "")
                            val readOptions = mountOptions.split(",")
                            for (readOption in readOptions) {
                                if (readOption.equals("rw", true)) {
                                    hasRw = true
                                    // This leaves only the option loop; later mounts are still
                                    // scanned, and hasRw is never reset to false.
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
        // An exception during the scan is swallowed, so an rw found earlier is still returned.
        return hasRw
    }

    /**
    Runs the mount command and returns its non-empty output lines, or null on failure.
     */
    @JvmStatic
    fun getMountLines(): Array<String>? = runCatching {
        val process = Runtime.getRuntime().exec("mount")
        try {
            val reader = BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8), 8192)
            val output = reader.use { it.readText() }
            process.waitFor()
            // Blank lines, such as the one after the final newline, are dropped.
            output.split("\n").filter { it.isNotEmpty() }.toTypedArray()
        } finally {
            process.destroy()
        }
    }.getOrNull()
}
