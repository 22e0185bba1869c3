package co.belrabex.hyperkyc

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import co.belrabex.hyperkyc.data.models.KycCountry

internal object CountryPickerBinder : (View) -> HkFragmentCountryPickerBinding {
    override fun invoke(view: View): HkFragmentCountryPickerBinding {
        return HkFragmentCountryPickerBinding.bind(view)
    }
}

/**
 * Resolved lazily from the host activity, so view models are shared across its fragments.
 * requireActivity throws if the fragment is not attached.
 */
internal class RequireActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}

internal class RequireActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}

// Shows the keyboard for the search field once the motion transition reaches its end state
internal class SearchFieldShowKeyboardAction(private val binding: HkFragmentCountryPickerBinding) : (Int) -> Unit {
    override fun invoke(currentId: Int) {
        // Reacts only when the transition reaches the end state. Other states are ignored.
        if (currentId == R.id.end) {
            val etSearch: View = binding.etSearch
            etSearch.log("showSoftInput() called")
            // The keyboard is requested only if focus was granted. Otherwise the call is just
            // logged.
            if (etSearch.requestFocus()) {
                val inputMethodManager =
                    etSearch.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED)
            } else {
                etSearch.log("showSoftInput: view $etSearch not in focus")
            }
        }
    }
}

internal object CountryItemLayoutProvider : (Int) -> Int {
    /**
     * The same layout is used for every view type.
     */
    override fun invoke(v: Int): Int {
        return R.layout.hk_rv_item_country
    }
}

internal object CountryItemBinder : (CountryPickerFragment.CountryViewHolder, KycCountry) -> Unit {
    override fun invoke(holder: CountryPickerFragment.CountryViewHolder, data: KycCountry) {
        holder.bind(data)
    }
}

/**
 * Rows match only when both id and selected match, so toggling the selection counts as a change
 * and rebinds the row.
 */
internal object CountryDiffComparator : (KycCountry, KycCountry) -> Boolean {
    override fun invoke(old: KycCountry, new: KycCountry): Boolean {
        return old.id == new.id && old.selected == new.selected
    }
}
