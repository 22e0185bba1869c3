package app.logs

import app.helper.TemplateHelper

/** Log messages of the template helper, selected by [kind]. */
class TemplateHelperLogSupplier(
    val owner: TemplateHelper,
    val kind: Int,
) : Function0<Any?> {
    /**
     * Kind 0 gives the scaling message. Every other value gives the invalid asset color message.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> "RichPush_5.1.0_TemplateHelper scaleBitmap() : "
        else -> "RichPush_5.1.0_TemplateHelper setAssetsIfRequired() : Not a valid asset color, using default."
    }
}
