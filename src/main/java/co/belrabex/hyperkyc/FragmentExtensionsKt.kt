/*
 * Fragment extension that returns the default ViewModel factory of the fragment's host activity,
 * and throws if the fragment is detached.
 */
package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

public inline fun Fragment.requireViewModelFactory(key:String):ViewModelProvider.Factory{
    return requireActivity().defaultViewModelProviderFactory
}
