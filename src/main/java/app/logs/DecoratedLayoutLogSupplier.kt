package app.logs

import app.component.ComponentContainer

/** Log message of the timer template builder when choosing the decorated progress bar layout. */
class DecoratedLayoutLogSupplier(
    @Suppress("UNUSED_PARAMETER") builder: ComponentContainer,
    val hasButton: Boolean,
    val hasExactAlarmPermission: Boolean,
) : Function0<Any?> {
    /**
     * Only the two flags appear in the message. The builder is accepted but not kept.
     */
    override fun invoke(): Any? =
        "RichPush_5.1.0_TimerTemplateBuilder getDecoratedStyleExpandedProgressbarLayoutId() : hasButton: $hasButton, hasExactAlarmPermission: $hasExactAlarmPermission"
}
