/*
 * Function object that returns the same list it is given, unchanged.
 */
package co.belrabex.hyperkyc

object IdentityListFunction : (List<Any>) -> List<Any> {
    override fun invoke(p1: List<Any>): List<Any> {
        return p1
    }

}
