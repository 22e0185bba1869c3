/*
 * Function object that returns zero for every Int argument, ignoring its input.
 */
package co.belrabex.hyperkyc

internal object ZeroIntFunction : (Int) -> Int {
    override fun invoke(p1: Int): Int {
        return 0
    }
}
