/*
 * Shows a searchable list of countries and hands the one the user picks back to the form.
 * initViews wires the listeners and starts the fetch, which stores the full list in countries.
 * showCountries filters that list by the search text into the adapter, and a row tap calls select,
 * which rebuilds the list with one selected id. The next button passes the selected country to
 * finishWith, which posts the fragment result and pops the fragment. The motion transition enables
 * the back callback and shows the keyboard only in its end state.
 */
package co.belrabex.hyperkyc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import co.belrabex.hyperkyc.data.models.KycCountry
import co.belrabex.hyperkyc.data.network.NetworkRepo
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.launch

/**
 * Lets the user pick one country of the list the backend serves (argument "countriesJson"), with a
 * search field that slides to the top. The pick goes back to the form as the fragment result
 * [RESULT_KEY] (keys "componentId", "country").
 */
internal class CountryPickerFragment : BaseFormFragment(R.layout.hk_fragment_country_picker) {

    val binding by viewBinding(CountryPickerBinder)

    /** Enabled while the search is expanded: back then collapses it. */
    @JvmField
    val backPressedCallback: Lazy<OnBackPressedCallback> = lazy { BackPressCallback(this) }

    private val adapter = CountryAdapter()
    /**
     * Full unfiltered list; it alone holds the selection, while the adapter only ever receives a
     * filtered copy of it.
     */
    private var countries: List<KycCountry> = emptyList()

    override fun initViews() {
        // Tied to viewLifecycleOwner, so the callback is dropped when the view is destroyed; its
        // enabled flag is driven by the transition listener below.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback.value)
        with(binding) {
            list.adapter = adapter
            // On each completed transition, back is enabled only at the end state, so back
            // collapses the search instead of leaving the screen.
            motionRoot.setTransitionListener(MotionTransitionListener({ _, _ -> }) { currentId ->
                backPressedCallback.value.isEnabled = currentId == R.id.end
                SearchFieldShowKeyboardAction(this)(currentId)
            })
            inputField.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) motionRoot.transitionToEnd() }
            inputField.doAfterTextChanged { showCountries() }
            backButton.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
            // Looks in the full list, so a selection hidden by the current filter can still be
            // confirmed.
            nextButton.setOnClickListener { countries.firstOrNull { it.selected }?.let(::finishWith) }
        }
        // Runs before the fetch finishes, so the list starts empty and next starts disabled.
        showCountries()
        viewLifecycleOwner.lifecycleScope.launch {
            // The missing-argument !! and requireContext sit inside runCatching, so their
            // exceptions also end in the error subtitle; the coroutine is cancelled with the view.
            runCatching {
                NetworkRepo.fetchCountries(requireContext().cacheDir, requireArguments().getString("countriesJson")!!)
            }.onSuccess {
                countries = it
                showCountries()
            }.onFailure {
                binding.subtitleText.text = getString(R.string.hk_country_fetch_error)
            }
        }
    }

    /** The countries whose name holds the search text; continue only once one is picked. */
    private fun showCountries() {
        // Null text becomes "", and "" matches every name, so an empty search shows all; " fr "
        // trims to "fr" and matches "France" case-insensitively.
        val query = binding.inputField.text?.toString().orEmpty().trim()
        adapter.submitList(countries.filter { it.name.contains(query, ignoreCase = true) })
        // Checks the full list, not the filtered one.
        binding.nextButton.isEnabled = countries.any { it.selected }
    }

    private fun select(country: KycCountry) {
        // Makes fresh copies with selected true for every country with the tapped id and false
        // elsewhere, so DiffUtil sees the changed rows.
        countries = countries.map { it.copy(selected = it.id == country.id) }
        showCountries()
    }

    private fun finishWith(country: KycCountry) {
        log("finishWith() called with: country = $country")
        parentFragmentManager.setFragmentResult(
            RESULT_KEY, bundleOf("componentId" to requireArguments().getString("componentId"), "country" to country)
        )
        parentFragmentManager.popBackStack()
    }

    inner class CountryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(country: KycCountry) {
            itemView.findViewById<MaterialTextView>(R.id.tvCountryName)!!.text = country.name
            itemView.findViewById<View>(R.id.ivCountrySelected)!!.isVisible = country.selected
            // The click captures the country bound to this row; select matches it by id.
            itemView.setOnClickListener { select(country) }
        }
    }

    private inner class CountryAdapter : ListAdapter<KycCountry, CountryViewHolder>(object : DiffUtil.ItemCallback<KycCountry>() {
        override fun areItemsTheSame(old: KycCountry, new: KycCountry) = old.id == new.id
        /**
         * Names are not compared, so only an id or selection change counts as new contents.
         */
        override fun areContentsTheSame(old: KycCountry, new: KycCountry) = CountryDiffComparator(old, new)
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CountryViewHolder(
            LayoutInflater.from(parent.context).inflate(CountryItemLayoutProvider(viewType), parent, false)
        )

        override fun onBindViewHolder(holder: CountryViewHolder, position: Int) = CountryItemBinder(holder, getItem(position))
    }

    companion object {
        const val RESULT_KEY = "countryPicker"
    }
}

internal object CountryPickerBinder : (View) -> HkFragmentCountryPickerBinding {
    override fun invoke(view: View): HkFragmentCountryPickerBinding {
        return HkFragmentCountryPickerBinding.bind(view)
    }
}

internal class RequireActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // requireActivity throws if the fragment is not attached, so this must be invoked only
        // while it is.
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
        if (currentId == R.id.end) {
            val etSearch: View = binding.inputField
            etSearch.log("showSoftInput() called")
            // requestFocus can return false, in which case no keyboard is shown and only a log
            // line is written.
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
    override fun invoke(v: Int): Int {
        // Every view type gets the same row layout.
        return R.layout.hk_rv_item_country
    }
}

internal object CountryItemBinder : (CountryPickerFragment.CountryViewHolder, KycCountry) -> Unit {
    override fun invoke(holder: CountryPickerFragment.CountryViewHolder, data: KycCountry) {
        holder.bind(data)
    }
}

internal object CountryDiffComparator : (KycCountry, KycCountry) -> Boolean {
    override fun invoke(old: KycCountry, new: KycCountry): Boolean {
        return old.id == new.id && old.selected == new.selected
    }
}
