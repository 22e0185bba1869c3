package co.belrabex.hyperkyc

import android.content.Context
import android.content.res.AssetManager
import co.belrabex.hyperkyc.core.hv.models.HSRemoteConfig
import java.io.File

/** Hands large payloads between screens as files, since an intent extra has a size limit. */
object CacheFileWriter {
    /** Writes [content] to a new file under filesDir/[folder]; its path, or null when it fails. */
    @JvmStatic
    fun writeToCache(context: Context, folder: String, prefix: String, content: String): String? =
        runCatching {
            val dir = File(context.filesDir, folder).apply { mkdirs() }
            File.createTempFile(prefix, ".json", dir).apply { writeText(content) }.path
        }.getOrNull()

    /** A capture's file as the web-core page is given it: its absolute path, or null when the file is gone. */
    fun toResponsePath(path: String): String? = File(path).takeIf { it.isFile }?.absolutePath

    /** The page that loads the web SDK, which the off-screen web view serves from web_core/. */
    fun buildWebCoreHtml(assets: AssetManager, remoteConfig: HSRemoteConfig): String =
        assets.open("web_core/index.html").bufferedReader().use { it.readText() }
}
