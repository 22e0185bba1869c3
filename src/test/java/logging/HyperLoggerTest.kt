/*
 * Checks the HyperLogger singleton once it is set up with a directory and a config naming app_txn.
 * Each log call must land as a line under hv/logData/app_txn, in call order, ending in the level
 * and message joined by ;;;. createLogZipFile must give a gzip stream holding those same lines.
 */
package logging

import config.HyperLoggerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class HyperLoggerTest {

    @Test
    fun linesLandInOrderAndTheZipHoldsThem() {
        val context = RuntimeEnvironment.getApplication()
        val logger = HyperLogger.getInstance()
        logger.setup(context.filesDir, HyperLoggerConfig("app_txn"))

        logger.log(LogLevel.DEBUG, "first line")
        logger.log(LogLevel.ERROR, "second line")

        val logFile = File(context.filesDir, "hv/logData/app_txn")
        val lines = waitForLines(logFile, 2)
        assertTrue(lines[0].endsWith(";;;DEBUG;;;first line"))
        assertTrue(lines[1].endsWith(";;;ERROR;;;second line"))

        val zip = logger.createLogZipFile()!!
        val unzipped = GZIPInputStream(zip.inputStream()).bufferedReader().readLines()
        assertEquals(lines, unzipped)
    }

    /**
     * Polls every 20 ms for up to five seconds, since the lines may be written asynchronously. On
     * timeout it returns whatever lines exist, and the caller's assertions report the shortfall.
     */
    private fun waitForLines(file: File, count: Int): List<String> {
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            if (file.exists() && file.readLines().size >= count) return file.readLines()
            Thread.sleep(20)
        }
        return if (file.exists()) file.readLines() else emptyList()
    }
}
