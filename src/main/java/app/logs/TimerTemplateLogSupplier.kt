/*
 * Gives the timer template builder's log lines by kind, printing either the collapsed or the
 * expanded part of the builder's TimerTemplate payload, or a fixed exact-alarm permission text for
 * any kind above 3 or below 0.
 */
package app.logs

import app.banner.CollapsedTemplate
import app.component.ComponentContainer
import app.template.ExpandedTemplate
import app.timer.TimerTemplate

/** Log messages of the timer template builder, selected by [kind]. */
class TimerTemplateLogSupplier(
    val builder: ComponentContainer,
    val kind: Int,
) : Function0<Any?> {
    /**
     * Kinds 0 and 1 print the collapsed template and kinds 2 and 3 the expanded one; the payload
     * is cast only inside the chosen branch, so the fallback text never touches the builder.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> "RichPush_5.1.0_TimerTemplateBuilder buildCollapsedProgressTemplate() : Template: " +
            ((builder.payload as TimerTemplate).collapsedTemplate as CollapsedTemplate)
        1 -> "RichPush_5.1.0_TimerTemplateBuilder buildCollapsedTimerTemplate() : Template: " +
            ((builder.payload as TimerTemplate).collapsedTemplate as CollapsedTemplate)
        2 -> "RichPush_5.1.0_TimerTemplateBuilder buildExpandedProgressTemplate() : Template: " +
            ((builder.payload as TimerTemplate).expandedTemplate as ExpandedTemplate)
        3 -> "RichPush_5.1.0_TimerTemplateBuilder buildExpandedTimerTemplate() : Template: " +
            ((builder.payload as TimerTemplate).expandedTemplate as ExpandedTemplate)
        else -> "RichPush_5.1.0_TimerTemplateBuilder buildExpandedProgressTemplate() : Does not have permission to schedule exact alarm."
    }
}
