package co.belrabex.hyperkyc.ui.custom.delegates

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A value delegate that caches a view binding against the Fragment View Lifecycle.
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    val fragment: Fragment,
    private val viewBindingFactory: (View) -> T
) : ReadOnlyProperty<Fragment, T> {
    /**
     * Holds the binding for the current view only. It is cleared each time that view's lifecycle
     * is destroyed.
     */
    private var cachedBinding: T? = null

    init {
        fragment.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                // Each new view lifecycle gets its own destroy observer, so the binding is dropped
                // on every view teardown, not just the first.
                private val viewLifecycleOwnerLiveDataObserver =
                    Observer<LifecycleOwner?> { viewLifecycleOwner ->
                        if (viewLifecycleOwner == null) return@Observer // view not available
                        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                            override fun onDestroy(owner: LifecycleOwner) {
                                cachedBinding =
                                    null // a binding for the new view is created on next access
                            }
                        })
                    }

                override fun onCreate(owner: LifecycleOwner) {
                    // observeForever has no owner to remove it, so the fragment's onDestroy must
                    // remove it explicitly.
                    fragment.viewLifecycleOwnerLiveData
                        .observeForever(viewLifecycleOwnerLiveDataObserver) // watch when binding view is ready
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    fragment.viewLifecycleOwnerLiveData.removeObserver(viewLifecycleOwnerLiveDataObserver)
                }
            })
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // on multiple get() call return the same binding
        if (cachedBinding != null) return cachedBinding!!

        // create cached binding if not already. Fragment
        // must be in at least on INITIALIZED state for getting view
        val lifecycle = fragment.viewLifecycleOwner.lifecycle
        // DESTROYED is the only state below INITIALIZED, so this rejects a view lifecycle that has
        // already ended.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            throw IllegalStateException(
                "Should not attempt to get bindings when Fragment views are destroyed."
            )
        }

        // requireView throws if the fragment has no view. The new binding is reused until the view
        // is destroyed.
        return viewBindingFactory.invoke(thisRef.requireView()).also { cachedBinding = it }
    }
}
