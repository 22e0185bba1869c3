/*
 * Shows a loading screen whose Lottie animation follows the activity-scoped MainViewModel's
 * loadingState: any non-Idle state starts it and Idle cancels it. onViewCreated fills textConfig
 * from the "textConfigs" argument or, failing that, from the two lists onSaveInstanceState stored,
 * then starts collecting state. initViews styles the views, shows branding as the view model
 * decides, and sets the description text. When an animation set to repeat once ends, its listener
 * sets the state back to Idle, and the collector turns that into a cancel.
 */
package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil
import co.belrabex.hyperkyc.ui.models.LoadingUIState
import kotlinx.coroutines.launch

internal class LoadingFragment : BaseFormFragment(R.layout.hk_fragment_loading) {

    private val binding by viewBinding(HkFragmentLoadingBinding::bind)
    private val viewModel by activityViewModels<MainViewModel>()

    private var textConfig: Map<String, String>? = null

    override fun initViews() {
        logD("initViews() called")
        with(binding) {
            hkLayoutTopBar.ivBack.isInvisible = true

            HyperSnapUIConfigUtil.getInstance().customiseTitleTextView(tvTitle)
            HyperSnapUIConfigUtil.getInstance().customiseDescriptionTextView(tvDesc)

            HyperSnapUIConfigUtil.getInstance().customiseBackButtonIcon(hkLayoutTopBar.ivBack)
            HyperSnapUIConfigUtil.getInstance().customiseClientLogo(hkLayoutTopBar.hkClientLogo)
            HyperSnapUIConfigUtil.getInstance().customiseBrandingColor(includeBranding.tvBranding)

            // Clearing first keeps repeated initViews calls from stacking duplicate listeners.
            lottieAnimView.removeAllUpdateListeners()
            // When an animation set to repeat once reaches its end, stop listening and reset the loading state
            lottieAnimView.addAnimatorUpdateListener {
                if (it.repeatCount == 1 && it.animatedFraction == 1.0f) {
                    // The check runs inside an animator callback, and launching in lifecycleScope
                    // hands the Idle assignment to the fragment's scope. The collector below then
                    // cancels the animation.
                    lifecycleScope.launch {
                        lottieAnimView.removeAllUpdateListeners()
                        viewModel.loadingState.value = LoadingUIState.Idle
                    }
                }
            }

            if (!viewModel.isBrandingEnabled()) {
                includeBranding.root.isVisible = false
            } else {
                includeBranding.root.isVisible = true
            }
        }
        // The config's "loadingText" wins over the "loading_message" argument, and if both are
        // null the description keeps its existing text.
        applyLoadingText(textConfig?.get("loadingText") ?: arguments?.getString("loading_message"))
    }

    /** The loading screen's text, when the module's text configs give one. */
    private fun applyLoadingText(text: String?) {
        text?.let { binding.tvDesc.text = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        logD("onSaveInstanceState() called with: outState = $outState")
        textConfig?.let { config ->
            outState.putStringArrayList("textConfigKeys", ArrayList(config.keys))
            outState.putStringArrayList("textConfigValues", ArrayList(config.values))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logD("onViewCreated() called with: view = $view, savedInstanceState = $savedInstanceState")
        // Check if textConfig is in the arguments
        textConfig = (arguments?.get("textConfigs") as? Map<String, String>)?.toMap()

        // If not, restore from savedInstanceState
        if (textConfig == null && savedInstanceState != null) {
            val keys = savedInstanceState.getStringArrayList("textConfigKeys")
            val values = savedInstanceState.getStringArrayList("textConfigValues")
            if (keys != null && values != null) {
                // zip stops at the shorter list, and a repeated key keeps its last value.
                textConfig = keys.zip(values).toMap()
            }
        }

        super.onViewCreated(view, savedInstanceState)

        observeLoadingUIStates()
    }

    private fun observeLoadingUIStates() {
        logD("observeLoadingUIStates() called")
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs until the view's lifecycleScope is cancelled; each emission is
            // handled in order.
            viewModel.loadingState.collect { state ->
                if (state is LoadingUIState.Idle) {
                    binding.lottieAnimView.cancelAnimation()
                } else if (!binding.lottieAnimView.isAnimating) {
                    binding.lottieAnimView.playAnimation()
                }
            }
        }
    }
}
