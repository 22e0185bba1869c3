package app.core3

/**
 * Returns true if [current] equals [target], or if [current] is wrapped in a single
 * outer pair of balanced parentheses whose trimmed content equals [target].
 */
internal fun matchesWrapped(current: String, target: String?): Boolean {
    if (current == target) {
        return true
    }

    if (current.isEmpty()) {
        return false
    }

    var parenthesesCount = 0
    for ((i, c) in current.withIndex()) {
        // The first character must be an opening parenthesis, so unequal strings without one never
        // match.
        if (i == 0 && c != '(') {
            return false
        }

        if (c == '(') {
            parenthesesCount++
            continue
        }

        if (c == ')') {
            parenthesesCount--

            if (parenthesesCount == 0 && i != current.length - 1) {
                return false
            }
        }
    }

    // Unbalanced input such as ((a) fails here.
    if (parenthesesCount != 0) {
        return false
    }

    // Only one layer is stripped: ((x)) compares (x) with target.
    return current.substring(1, current.length - 1).trim() == target
}
