/*
 * Maps a regex match to its matched text with surrounding whitespace trimmed.
 */
package co.belrabex.hyperkyc

import kotlin.text.MatchResult

object MatchValueTrimmer : (MatchResult) -> String {

    override fun invoke(p1: MatchResult): String = p1.value.trim()

}
