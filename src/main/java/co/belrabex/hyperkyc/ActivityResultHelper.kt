package co.belrabex.hyperkyc

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

object ActivityResultHelper {
    /** Keeps the window out of screenshots and screen recordings while [secure] holds. */
    fun setSecureFlag(activity: Activity, secure: Boolean) {
        if (secure) activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /** Whether [fragment] is attached to its activity (and not being removed). */
    fun isAttached(fragment: Fragment): Boolean = fragment.isAdded && !fragment.isRemoving

    /** Shows [dialog] over [activity]. */
    fun showDialog(activity: FragmentActivity, dialog: DialogFragment) =
        dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName)

    /** Shows [fragment], with [args] as its arguments, in place of [activity]'s current screen. */
    fun navigate(activity: HyperKycBaseActivity, fragment: Fragment, args: Bundle) = activity.showFragment(fragment, args)

    /**
     * Calls [onCreated], [onStarted] and [onStopped] for every activity of the app (the SDK's own
     * screens and the capture screens it opens) for as long as [owner] lives.
     */
    fun registerListeners(
        owner: ComponentActivity,
        onCreated: (Activity) -> Unit,
        onStarted: (Activity) -> Unit,
        onStopped: (Activity) -> Unit
    ) {
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = onCreated(activity)
            override fun onActivityStarted(activity: Activity) = onStarted(activity)
            override fun onActivityStopped(activity: Activity) = onStopped(activity)
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        }
        owner.application.registerActivityLifecycleCallbacks(callbacks)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) owner.application.unregisterActivityLifecycleCallbacks(callbacks)
        })
    }
}
