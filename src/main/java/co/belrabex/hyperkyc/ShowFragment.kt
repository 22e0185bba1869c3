package co.belrabex.hyperkyc

import android.os.Bundle
import androidx.fragment.app.Fragment

/** Shows [fragment], with [args] as its arguments, in place of the screen's current one. */
fun HyperKycBaseActivity.showFragment(fragment: Fragment, args: Bundle, tag: String? = null) {
    fragment.arguments = args
    supportFragmentManager.beginTransaction()
        .replace(containerId, fragment, tag)
        .commit()
}

// Same JVM signature as the extension above, so it takes another JVM name.
@JvmName("showFragmentIn")
fun showFragment(activity: HyperKycBaseActivity, fragment: Fragment, args: Bundle, tag: String? = null) =
    activity.showFragment(fragment, args, tag)
