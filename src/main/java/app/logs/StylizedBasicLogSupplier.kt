/*
 * Gives the stylized basic template builder's log lines by kind: two fixed status texts, one that
 * prints the expanded template taken from the notifier's current template, and an exception text
 * for any other kind.
 */
package app.logs

import app.engine.RichPushNotifier
import app.notification.NotificationTemplate
import app.template.ExpandedTemplate

/** Log messages of the stylized basic template builder, selected by [kind]. */
class StylizedBasicLogSupplier(
    val owner: RichPushNotifier,
    val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> "RichPush_5.1.0_StylizedBasicTemplateBuilder buildExpandedStylizedBasic() : Does not have minimum text."
        1 -> "RichPush_5.1.0_StylizedBasicTemplateBuilder buildExpandedStylizedBasic() : Will build stylized basic template."
        2 -> {
            // Only kind 2 reads the owner; its template must be a NotificationTemplate whose props
            // are an ExpandedTemplate, or the casts throw.
            val template = owner.template
            val templatePayload = (template as NotificationTemplate).props as ExpandedTemplate
            "RichPush_5.1.0_StylizedBasicTemplateBuilder buildExpandedStylizedBasic() : Template: $templatePayload"
        }
        else -> "RichPush_5.1.0_StylizedBasicTemplateBuilder buildExpandedStylizedBasic() : Exception "
    }
}
