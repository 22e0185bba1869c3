package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil
import co.belrabex.hyperkyc.ui.models.LoadingUIState
import kotlinx.coroutines.launch

internal class LoadingFragment : BaseFormFragment(R.layout.hk_fragment_loading) {

    private val binding by viewBinding(HkFragmentLoadingBinding::bind)
    private val viewModel by activityViewModels<WorkflowViewModel>()

    private var textConfig: Map<String, String>? = null

    override fun initViews() {
        AppLog.d("initViews() called")
        with(binding) {
            hkLayoutTopBar.ivBack.invisible()

            HyperSnapUIConfigUtil.getInstance().customiseApiLoadingTitleText(tvTitle)
            HyperSnapUIConfigUtil.getInstance().customiseApiLoadingHintText(tvDesc)

            UIConfigUtil.getInstance().customiseBackButtonIcon(hkLayoutTopBar.ivBack)
            UIConfigUtil.getInstance().customiseClientLogo(hkLayoutTopBar.hkClientLogo)
            UIConfigUtil.getInstance().customiseBrandingColor(includeBranding.tvBranding)

            // Clearing first keeps repeated initViews calls from stacking duplicate update
            // listeners on the same view.
            lottieAnimView.removeAllUpdateListeners()
            // When an animation set to repeat once reaches its end, stop listening and reset the loading state
            lottieAnimView.addAnimatorUpdateListener {
                if (it.repeatCount == 1 && it.animatedFraction == 1.0f) {
                    lifecycleScope.launch {
                        lottieAnimView.removeAllUpdateListeners()
                        viewModel.loadingState.value = LoadingUIState.Idle
                    }
                }
            }

            if (!viewModel.isBrandingEnabled()) {
                includeBranding.llBrandingRoot.gone()
            } else {
                includeBranding.llBrandingRoot.visible()
            }
        }
        applyLoadingText(viewModel.workflowModuleHolder?.text)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        AppLog.d("onSaveInstanceState() called with: outState = $outState")
        // A null textConfig saves nothing, so restore then leaves textConfig null.
        textConfig?.let { config ->
            outState.putStringArrayList("textConfigKeys", ArrayList(config.keys))
            // Keys and values come from the same map, so the two lists stay index-aligned for the
            // zip on restore.
            outState.putStringArrayList("textConfigValues", ArrayList(config.values))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLog.d("onViewCreated() called with: view = $view, savedInstanceState = $savedInstanceState")
        // Check if textConfig is in the arguments
        textConfig = (arguments?.get("textConfigs") as? Map<String, String>)?.toMap()

        // If not, restore from savedInstanceState
        if (textConfig == null && savedInstanceState != null) {
            val keys = savedInstanceState.getStringArrayList("textConfigKeys")
            val values = savedInstanceState.getStringArrayList("textConfigValues")
            if (keys != null && values != null) {
                // zip stops at the shorter list, so any unmatched trailing key or value is
                // dropped.
                textConfig = keys.zip(values).toMap()
            }
        }

        super.onViewCreated(view, savedInstanceState)

        observeLoadingUIStates()
    }

    private fun observeLoadingUIStates() {
        AppLog.d("observeLoadingUIStates() called")
        lifecycleScope.launch {
            // Collection runs until lifecycleScope is cancelled; each emission is handled in
            // order.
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
