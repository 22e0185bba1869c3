package co.belrabex.hyperkyc

/**
 * A void function type (List<Any>) -> Unit
 */
object ListNoOpFunction : (List<Any>) -> Unit {
    /**
     * Accepts any list, empty included, and does nothing with it.
     */
    override fun invoke(list: List<Any>) {
        // no op
    }
}
