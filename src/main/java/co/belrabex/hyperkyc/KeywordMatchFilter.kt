package co.belrabex.hyperkyc

import kotlin.text.MatchResult

/**
 * Accepts matches that start with a module id or with sdk, inputs, outputs or
 * conditionalVariables.
 */
class KeywordMatchFilter(private val owner: FormViewModel) : (MatchResult) -> Boolean {
    override fun invoke(mr: MatchResult): Boolean {
        return owner.getModuleIds().any { mr.value.startsWith(it) }
                || mr.value.startsWith("sdk")
                || mr.value.startsWith("inputs")
                || mr.value.startsWith("outputs")
                || mr.value.startsWith("conditionalVariables")

    }
}
