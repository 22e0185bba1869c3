package co.belrabex.hyperkyc

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import co.belrabex.hyperkyc.ui.custom.delegates.FragmentViewBindingDelegate

/** Base of the workflow's fragment screens: [layoutId] is the screen, set up in [initViews]. */
abstract class BaseFormFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    /** Sets up the screen's views; called each time the fragment's view is created. */
    abstract fun initViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /** The screen's binding, made from the view on first use and dropped with the view. */
    protected fun <T : ViewBinding> viewBinding(factory: (View) -> T) = FragmentViewBindingDelegate(this, factory)
}
