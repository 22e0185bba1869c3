package co.belrabex.hyperkyc

/** The system mount points that are read-only on a device nobody has tampered with. */
internal object MountConstants {
    val knownFileSystems = listOf("/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc")
}
