/*
 * Forwards each value emitted by a LiveData-style observer to a handler chosen by kind. The target
 * is cast on every emission, so a mismatched target fails when a value arrives, not at
 * construction.
 */
package app.listeners

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.debugger.ObserverCallback
import app.state.ValueReceiver
import co.belrabex.hyperkyc.DynamicFormFragment
import co.belrabex.hyperkyc.ui.custom.delegates.FragmentViewBindingDelegate
import co.belrabex.hyperkyc.ui.custom.delegates.FragmentViewBindingDelegateObserver

/** Routes an observed value to the handler selected by [kind]. */
class ObserverDispatcher (
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : Observer<Any?> {
    override fun onChanged(it: Any?) {
        when (kind) {
            0 -> DynamicFormFragment.PickedFilesAdapter.onUriListChanged(target as DynamicFormFragment.UriListListener, it)
            1 -> {
                // The value is cast to a nullable LifecycleOwner, so a null emission still reaches
                // the binding delegate.
                FragmentViewBindingDelegateObserver.onViewLifecycleOwnerChanged(
                    target as FragmentViewBindingDelegate,
                    it as LifecycleOwner?
                )
            }
            // Kinds 2 to 5 behave identically, each passing the raw value to an ObserverCallback.
            5 -> (target as ObserverCallback).invoke(it)
            4 -> (target as ObserverCallback).invoke(it)
            3 -> (target as ObserverCallback).invoke(it)
            2 -> (target as ObserverCallback).invoke(it)
            else -> (target as ValueReceiver).receive(it)
        }
    }
}
