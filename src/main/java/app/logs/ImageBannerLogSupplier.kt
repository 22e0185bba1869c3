package app.logs

import app.template.ExpandedTemplate
import com.google.firebase.messaging.u_2

/**
 * Log messages of the image banner builder for the captured [template], selected by [kind].
 */
class ImageBannerLogSupplier(
    @Suppress("UNUSED_PARAMETER") owner: u_2,
    val template: ExpandedTemplate,
    val kind: Int,
) : Function0<Any?> {
    /**
     * Kind 0 gives the expanded banner message. Every other value gives the banner text message.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> "RichPush_5.1.0_ImageBannerBuilder buildExpandedImageBanner() : Template: $template"
        else -> "RichPush_5.1.0_ImageBannerBuilder buildExpandedImageBannerText() : Template payload: $template"
    }
}
