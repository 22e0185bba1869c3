/*
 * Regex-match predicate that is true when the matched text starts with any module id from the view
 * model, or with one of four fixed prefixes.
 */
package co.belrabex.hyperkyc

import kotlin.text.MatchResult

class KeywordMatchFilter(private val owner: MainViewModel) : (MatchResult) -> Boolean {
    override fun invoke(mr: MatchResult): Boolean {
        return owner.moduleIds.any { mr.value.startsWith(it) }
                || mr.value.startsWith("sdk")
                || mr.value.startsWith("inputs")
                || mr.value.startsWith("outputs")
                || mr.value.startsWith("conditionalVariables")

    }
}
