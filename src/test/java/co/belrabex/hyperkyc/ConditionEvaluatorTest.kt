/*
 * Tests ConditionEvaluator with a fixed lookup; names absent from values resolve to null.
 */
package co.belrabex.hyperkyc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ConditionEvaluatorTest {
    private val values = mapOf("api.response.status" to "ok", "inputs.age" to 18.0, "api.statusCode" to 200)
    private val evaluator = ConditionEvaluator { values[it] }

    @Test
    fun operatorsCompareNumbersAndTextAndCombine() {
        assertEquals(true, evaluator.evaluate("api.response.status == 'ok' && inputs.age >= 18"))
        // Worked: {api.statusCode} resolves to 200 like the bare name, so != 200 is false; 18 > 17
        // is true, which negated is false; false || false gives false.
        assertEquals(false, evaluator.evaluate("{api.statusCode} != 200 || !(inputs.age > 17)"))
        assertEquals(true, evaluator.evaluate("inputs.unknown == null"))
        // Comparing text with a number yields false rather than throwing.
        assertEquals(false, evaluator.evaluate("api.response.status < 3"))
    }

    @Test
    fun malformedConditionsAreRejected() {
        assertThrows(ExpressionSymbol::class.java) { evaluator.evaluate("api.statusCode === 200") }
        assertThrows(InvalidExpressionException::class.java) { evaluator.evaluate("(api.statusCode == 200") }
        assertThrows(InvalidExpressionException::class.java) { evaluator.evaluate("api.response.status == 'ok") }
    }
}
