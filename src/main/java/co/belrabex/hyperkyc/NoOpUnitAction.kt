/*
 * Function object that does nothing when invoked.
 */
package co.belrabex.hyperkyc

object NoOpUnitAction:()->Unit{
    override fun invoke() {}
}
