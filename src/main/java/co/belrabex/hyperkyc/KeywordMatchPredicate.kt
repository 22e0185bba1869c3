/*
 * A predicate over regex matches that accepts a match whose text contains any of the holder's
 * moduleIds or one of four fixed keywords.
 */
package co.belrabex.hyperkyc

class KeywordMatchPredicate (private val holder: MainViewModel) : Function1<MatchResult, Boolean> {

    override fun invoke(mr: MatchResult): Boolean {
        if (holder.moduleIds.isNotEmpty())
            holder.moduleIds.forEach {
                if (mr.value.contains(it)) {
                    return true
                }
            }

        // The keywords are checked even when moduleIds is empty. For example, a match
        // "outputs.name" passes.
        return mr.value.contains("sdk")
                || mr.value.contains("inputs")
                || mr.value.contains("outputs")
                || mr.value.contains("conditionalVariables")
    }

}
