/*
 * Combines two label providers: each getLabel call applies the operator to the left label, then
 * the right.
 */
package co.belrabex.hyperkyc

internal data class BinaryOperatorNode(
    private val leftNode: LabelProvider,
    private val operator: (String, String) -> String,
    private val rightNode: LabelProvider,
) : LabelProvider {
    override fun getLabel(): String {
        return operator(leftNode.getLabel(), rightNode.getLabel())
    }

    override fun toString(): String {
        return "[$leftNode] ?? [$rightNode]"
    }
}
