/*
 * Wraps a predicate lambda as a function-type object that delegates each call.
 */
package co.belrabex.hyperkyc

class PredicateAdapter<T>(private val predicate: (T) -> Boolean) : (T) -> Boolean {
    override fun invoke(it: T): Boolean {
        return predicate.invoke(it)
    }
}
