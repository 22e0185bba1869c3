package co.belrabex.hyperkyc

/**
 * Raised when there is a problem with a symbol.
 */
class ExpressionSymbol(symbol: String, index: Int, expr: String) : InvalidExpressionException(expr, index)
