package co.belrabex.hyperkyc

import android.os.Bundle
import androidx.fragment.app.Fragment

/** Shows [fragment], with [args], in the screen's content container in place of the one there. */
fun HyperKycBaseActivity.showFragment(fragment: Fragment, args: Bundle, tag: String? = null) {
    log("showFragment() called with: fragment = $fragment, tag = $tag")
    fragment.arguments = args
    supportFragmentManager.beginTransaction().replace(containerId, fragment, tag).commit()
}
