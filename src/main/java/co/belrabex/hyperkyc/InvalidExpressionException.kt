/*
 * Signals a parse failure, carrying the expression and failing index in its message.
 */
package co.belrabex.hyperkyc

open class InvalidExpressionException(expr: String, i: Int) :
    Throwable("Invalid expression at $i in $expr")
