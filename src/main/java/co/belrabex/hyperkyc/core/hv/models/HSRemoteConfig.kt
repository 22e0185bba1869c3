package co.belrabex.hyperkyc.core.hv.models

import java.io.Serializable

/** The per-app settings the backend serves before a workflow starts. */
class HSRemoteConfig(
    val uploadLogs: Boolean = false,
    private val useWebCore: Boolean = false
) : Serializable {
    fun getIsWebCoreEnabled(): Boolean = useWebCore

    override fun toString() = "HSRemoteConfig(uploadLogs=$uploadLogs, useWebCore=$useWebCore)"
}
