/*
 * Completion callback that stores the results list into the cell, whatever the cause.
 */
package co.belrabex.hyperkyc

class ResultAssignCallback(
    private val cell: CellContainer.Cell,
    private val results: List<Any?>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cell._publicContent = results
    }
}
