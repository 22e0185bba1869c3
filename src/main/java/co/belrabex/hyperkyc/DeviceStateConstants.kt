package co.belrabex.hyperkyc

/** The signs of a rooted or tampered device that DeviceStateChecker looks for. */
internal object DeviceStateConstants {
    /** Files a rooted device has: su binaries and the superuser app. */
    val rootPaths = listOf(
        "/system/app/Superuser.apk",
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su"
    )

    /** Root managers. */
    val packageGroupA = listOf(
        "com.topjohnwu.magisk",
        "eu.chainfire.supersu",
        "com.noshufou.android.su",
        "com.noshufou.android.su.elite",
        "com.koushikdutta.superuser",
        "com.thirdparty.superuser",
        "com.yellowes.su",
        "com.kingroot.kinguser",
        "com.kingo.root"
    )

    /** Apps that patch other apps or need root to work. */
    val packageGroupB = listOf(
        "com.koushikdutta.rommanager",
        "com.dimonvideo.luckypatcher",
        "com.chelpus.lackypatch",
        "com.ramdroid.appquarantine",
        "cc.madkite.freedom"
    )

    /** Apps that hide root or hook other apps. */
    val packageGroupC = listOf(
        "com.devadvance.rootcloak",
        "com.devadvance.rootcloakplus",
        "de.robv.android.xposed.installer",
        "com.saurik.substrate",
        "com.amphoras.hidemyroot",
        "com.formyhm.hideroot",
        "org.lsposed.manager"
    )
}
