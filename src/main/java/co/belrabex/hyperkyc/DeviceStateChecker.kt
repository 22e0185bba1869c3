/*
 * Decides whether the device shows signs of root, an instrumentation toolkit or a hooking
 * framework by running a fixed chain of independent probes. isCheckPositive is the only public
 * entry point; it moves the work onto a background dispatcher and returns checkDeviceState's
 * answer. That chain stops at the first probe that reports true. The probes read system
 * properties, shell command output, /proc files, installed packages, loopback sockets and the
 * class path. Each probe catches its own exceptions and reports false, so one failing probe never
 * aborts the chain.
 */
package co.belrabex.hyperkyc

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

object DeviceStateChecker {

    suspend fun isCheckPositive(context: Context): Boolean {
        // Runs on the Default dispatcher; the inner async is awaited at once, so the result is the
        // same as calling checkDeviceState directly inside withContext.
        return withContext(Dispatchers.Default) {
            async(Dispatchers.Default) {
                checkDeviceState(context = context)
            }.await()
        }
    }

    /**
     * Stops at the first true result, so the socket probes near the end run only when every
     * earlier probe returns false. Each of those probes can wait up to seconds.
     */
    private fun checkDeviceState(context: Context): Boolean {
        // Build.TAGS may be null, hence the guard before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true
        if (DeviceStateConstants.rootPaths.any { File(it).exists() }) return true
        if (MountUtils.hasRwMount()) return true
        if (hasSuBinary()) return true
        if (hasRootPackages(context)) return true
        if (isSecureOrDebuggable()) return true
        if (hasFridaProcess()) return true
        if (hasFridaMaps()) return true
        if (isFridaPortOpen()) return true
        if (hasFridaAuthPort()) return true
        if (hasFridaLibInMaps()) return true
        if (hasXposedClass()) return true
        if (hasXposedMaps()) return true
        if (hasXposedDirs()) return true
        return false
    }

    /**
     * Any non-blank first line printed by which counts as found; if the command cannot run, the
     * exception yields false.
     */
    private fun hasSuBinary(): Boolean = runCatching {
        val p = Runtime.getRuntime().exec(arrayOf("which", "su"))
        val result = BufferedReader(InputStreamReader(p.inputStream)).use { it.readLine() }
        p.destroy()
        result != null && result.isNotBlank()
    }.getOrDefault(false)

    private fun hasRootPackages(context: Context): Boolean {
        val pm = context.packageManager
        // Concatenates the three groups. getPackageInfo throws for a package that is not
        // installed, and runCatching turns that into false, so any one installed name makes the
        // result true.
        return (
            DeviceStateConstants.packageGroupA +
            DeviceStateConstants.packageGroupC +
            DeviceStateConstants.packageGroupB
        ).any { pkg ->
            runCatching { pm.getPackageInfo(pkg, PackageManager.GET_META_DATA); true }.getOrDefault(false)
        }
    }

    /**
     * Each property comes from the first output line of one getprop call; null becomes empty, so a
     * missing property never matches.
     */
    private fun isSecureOrDebuggable(): Boolean = runCatching {
        fun getProp(name: String): String {
            val p = Runtime.getRuntime().exec("getprop $name")
            val r = BufferedReader(InputStreamReader(p.inputStream, Charsets.UTF_8), 8192).use { it.readLine() }.orEmpty()
            p.destroy()
            return r
        }
        val secure = getProp("ro.secure")
        val debuggable = getProp("ro.debuggable")
        // For example, ro.secure "0" or ro.debuggable "1" returns true, and surrounding whitespace
        // is removed by trim first.
        secure.trim() == "0" || debuggable.trim() == "1"
    }.getOrDefault(false)

    private fun hasFridaProcess(): Boolean = runCatching {
        val p = Runtime.getRuntime().exec("ps")
        // The finally block destroys the ps process even when reading throws; the match is
        // case-insensitive.
        try {
            BufferedReader(InputStreamReader(p.inputStream)).use { reader ->
                reader.lineSequence().any { it.lowercase().contains("frida-server") }
            }
        } finally {
            p.destroy()
        }
    }.getOrDefault(false)

    private fun hasFridaMaps(): Boolean = runCatching {
        // Scans this process's own memory mappings, case-insensitively.
        BufferedReader(InputStreamReader(FileInputStream(File("/proc/self/maps")), Charsets.UTF_8), 8192).use { reader ->
            reader.lineSequence().any { it.lowercase().contains("frida") }
        }
    }.getOrDefault(false)

    private fun isFridaPortOpen(): Boolean = runCatching {
        // A connect that succeeds within 2000 ms means something is listening; a refused or
        // timed-out connect throws and yields false.
        Socket().use { s -> s.connect(InetSocketAddress("127.0.0.1", 27042), 2000) }
        true
    }.getOrDefault(false)

    // Local ports from /proc/net/tcp: the hex part after ':' in the second column, header line skipped.
    private fun parseTcpPorts(): List<Int> = runCatching {
        BufferedReader(InputStreamReader(FileInputStream(File("/proc/net/tcp")), Charsets.UTF_8), 8192).use { reader ->
            val lines = reader.readLines()
            (1 until lines.size).mapNotNull { i ->
                val parts = lines[i].trim().split(Regex("\\s+"))
                // Rows with fewer than two columns, or without exactly one colon in the address,
                // are dropped. For example, "0100007F:1F90" gives "1F90", which parsed in base 16
                // is 8080.
                if (parts.size > 1) {
                    val hexPort = parts[1].split(":").takeIf { it.size == 2 }?.get(1)
                    hexPort?.toIntOrNull(16)
                } else null
            }
        }
    }.getOrDefault(emptyList())

    // Sends an AUTH handshake to each local port and looks for an "OK" reply.
    private fun hasFridaAuthPort(): Boolean {
        // Tries every listed port in turn, duplicates included, and each read waits up to one
        // second; a connect or read failure counts as false for that port.
        return parseTcpPorts().any { port ->
            runCatching {
                Socket("127.0.0.1", port).use { socket ->
                    socket.soTimeout = 1000
                    val out = socket.getOutputStream()
                    out.write("AUTH ANONYMOUS\r\n".toByteArray(Charsets.UTF_8))
                    out.flush()
                    val buf = ByteArray(1024)
                    val n = socket.getInputStream().read(buf)
                    // read returns -1 at end of stream, so only a reply of at least one byte
                    // containing "OK" matches.
                    if (n > 0) String(buf, 0, n, Charsets.UTF_8).contains("OK") else false
                }
            }.getOrDefault(false)
        }
    }

    private fun hasFridaLibInMaps(): Boolean = runCatching {
        BufferedReader(InputStreamReader(FileInputStream(File("/proc/self/maps")), Charsets.UTF_8), 8192).use { reader ->
            reader.lineSequence().any { line ->
                line.contains("LIBFRIDA") || line.lowercase().contains("frida")
            }
        }
    }.getOrDefault(false)

    private fun hasXposedClass(): Boolean = runCatching {
        // forName throws when the class cannot be loaded, which yields false.
        Class.forName("de.robv.android.xposed.XposedBridge"); true
    }.getOrDefault(false)

    private fun hasXposedMaps(): Boolean = runCatching {
        BufferedReader(InputStreamReader(FileInputStream(File("/proc/self/maps")), Charsets.UTF_8), 8192).use { reader ->
            reader.lineSequence().any { l ->
                val lower = l.lowercase()
                // Matches either name anywhere in a mapping line, ignoring case.
                lower.contains("xposed") || lower.contains("lsposed")
            }
        }
    }.getOrDefault(false)

    private fun hasXposedDirs(): Boolean = runCatching {
        // exists() is false when a directory is absent or not visible to this app, so either path
        // alone is enough.
        File("/data/data/de.robv.android.xposed.installer/").exists() ||
                File("/data/data/com.lsposed.manager/").exists()
    }.getOrDefault(false)
}
