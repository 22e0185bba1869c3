/*
 * Supplies the hosting activity's ViewModelStore on each call, so view models are shared at
 * activity scope. requireActivity throws if the fragment is detached.
 */
package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class RequireActivityViewModelStore(private val fragment: Fragment): () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
