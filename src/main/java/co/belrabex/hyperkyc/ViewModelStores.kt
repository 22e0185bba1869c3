package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Intrinsics

internal object ViewModelStores {
    // Returns the hosting activity's store; the expression text is used as the null-check message
    @JvmStatic
    fun activityViewModelStore(fragment: Fragment, expression: String): ViewModelStore {
        // requireActivity throws IllegalStateException when the fragment has no activity.
        val viewModelStore = fragment.requireActivity().viewModelStore
        // A null store throws, with expression as the message.
        Intrinsics.checkNotNullExpressionValue(viewModelStore, expression)
        return viewModelStore
    }
}
