/*
 * Binds the web-core layout: inflate creates it with no parent, requires its WebView child and
 * exposes the root frame through getRoot.
 */
package co.belrabex.hyperkyc

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings

/** Binding for hk_activity_web_core: the web-core page's web view on the screen's frame. */
class HkActivityWebCoreBinding private constructor(
    val overlayFrame: FrameLayout,
    val webView: WebView
) : ViewBinding {
    override fun getRoot(): View = overlayFrame

    companion object {
        fun inflate(inflater: LayoutInflater): HkActivityWebCoreBinding {
            // Assumes the layout's root is a FrameLayout.
            val root = inflater.inflate(R.layout.hk_activity_web_core, null, false) as FrameLayout
            // A missing webView stops inflate with a NullPointerException naming the id's resource
            // name.
            val webView = ViewBindings.findChildViewById<WebView>(root, R.id.webView)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.webView))
            return HkActivityWebCoreBinding(root, webView)
        }
    }
}
