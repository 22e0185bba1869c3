/*
 * Turns a condition string into a tree of label nodes and reads the root's label to decide true or
 * false. tokenize builds the whole token list up front, ending with an END token placed at the
 * string's length. Parser then walks that list with a single cursor, pos, and each parse level
 * calls the next, tighter-binding level for its operands. References become closures, so resolve
 * runs only when a label is read, not while parsing. Comparisons work on the label strings and
 * treat both sides as numbers only when both look numeric.
 */
package co.belrabex.hyperkyc

import kotlin.math.abs

/**
 * Parses a workflow module's condition into a tree of [LabelProvider] nodes and evaluates it.
 *
 * Precedence, lowest first: `||`, `&&`, a single comparison (`== != < > <= >=`), unary `!`, then
 * parentheses and operands: quoted strings, numbers, `true`/`false`/`null`, and dotted references
 * such as `api1.response.status` or `{inputs.name}`, whose labels come from [resolve] on each
 * [LabelProvider.getLabel] call. Operator nodes yield "true" or "false"; both operands are always
 * evaluated, left first (no short-circuit).
 */
internal class ConditionEvaluator(private val resolve: (String) -> Any?) {

    /** Throws [ExpressionSymbol] for an unknown or unexpected symbol, [InvalidExpressionException] otherwise. */
    fun parse(expression: String): LabelProvider = Parser(expression).parseAll()

    /**
     * Only the exact label "true" counts as true. A bare reference that resolves to 200 gives the
     * label "200", so it evaluates false, and so do labels like "1" or "yes".
     */
    fun evaluate(expression: String): Boolean = parse(expression).getLabel() == "true"

    /**
     * END is always the last token, so a parse level that hits it knows an operand or a closing
     * symbol is missing.
     */
    private enum class Kind { LITERAL, REFERENCE, SYMBOL, END }

    /**
     * index is where the token starts in the expression and is used for error positions; END
     * carries the expression's length.
     */
    private class Token(val kind: Kind, val text: String, val index: Int)

    /**
     * inner, so that reference nodes built here can call the evaluator's resolve.
     */
    private inner class Parser(private val expr: String) {
        /**
         * The expression is tokenized when the parser is made, so a character no token can start
         * with throws before any parsing is done.
         */
        private val tokens = tokenize(expr)
        private var pos = 0

        /**
         * After a whole OR-expression is read, any token left over is trailing input. For example,
         * "a b" parses `a` and then reports `b` at its index.
         */
        fun parseAll(): LabelProvider {
            val node = parseOr()
            if (peek().kind != Kind.END) throw unexpected(peek())
            return node
        }

        private fun parseOr(): LabelProvider {
            var node = parseAnd()
            // The loop makes || left-associative: "a || b || c" builds ((a || b) || c).
            while (accept("||")) node = BinaryOperatorNode(node, OR, parseAnd())
            return node
        }

        private fun parseAnd(): LabelProvider {
            var node = parseComparison()
            while (accept("&&")) node = BinaryOperatorNode(node, AND, parseComparison())
            return node
        }

        // Comparisons do not chain: `a == b == c` fails on the second operator.
        private fun parseComparison(): LabelProvider {
            val left = parseUnary()
            val token = peek()
            // A symbol that is not a comparison, such as `)` or `&&`, ends the comparison and is
            // left for the caller to read.
            val operator = (if (token.kind == Kind.SYMBOL) COMPARISONS[token.text] else null) ?: return left
            // Steps past the operator before the right operand is parsed.
            pos++
            return BinaryOperatorNode(left, operator, parseUnary())
        }

        /**
         * `!` is stored as a binary node with the constant TRUE on the left, which NOT ignores.
         * "!!x" nests two such nodes.
         */
        private fun parseUnary(): LabelProvider =
            if (accept("!")) BinaryOperatorNode(TRUE, NOT, parseUnary()) else parsePrimary()

        private fun parsePrimary(): LabelProvider {
            // pos moves past the token before it is checked, so each error below reports the
            // token's own index.
            val token = tokens[pos++]
            return when (token.kind) {
                // Literal text is fixed when parsed: a quoted string keeps only its inside, so '5'
                // and 5 both read as "5".
                Kind.LITERAL -> LabelProvider { token.text }
                // Each read of this node calls resolve again, so values that change between reads
                // give different labels.
                Kind.REFERENCE -> LabelProvider { stringify(resolve(token.text)) }
                // Running out where an operand is expected, as in "a ==", is reported at the
                // expression's length.
                Kind.END -> throw InvalidExpressionException(expr, token.index)
                Kind.SYMBOL -> {
                    if (token.text != "(") throw unexpected(token)
                    val inner = parseOr()
                    // An unclosed parenthesis is reported at its own index.
                    if (peek().kind == Kind.END) throw InvalidExpressionException(expr, token.index)
                    // Anything other than `)` after the inner expression, as in "(a b", is
                    // reported as an unexpected symbol.
                    if (!accept(")")) throw unexpected(peek())
                    inner
                }
            }
        }

        /**
         * Never reads past the list: END is last, and parsePrimary throws when it consumes END, so
         * pos cannot move beyond it.
         */
        private fun peek(): Token = tokens[pos]

        /**
         * Consumes the token only when it is the given symbol; otherwise pos stays where it is.
         */
        private fun accept(symbol: String): Boolean =
            (peek().kind == Kind.SYMBOL && peek().text == symbol).also { if (it) pos++ }

        /**
         * Builds the exception for a stray token: its text, its start index and the whole
         * expression.
         */
        private fun unexpected(token: Token) = ExpressionSymbol(token.text, token.index, expr)
    }

    private companion object {
        /**
         * An identifier followed by optional dotted parts. Parts after a dot may start with a
         * digit, as in items.0.name.
         */
        private const val ID = """[A-Za-z_]\w*(?:\.\w+)*"""

        // Groups: 1 '...', 2 "...", 3 number, 4 {reference}, 5 bare word, 6 operator or parenthesis.
        private val TOKEN =
            Regex("""\s+|'([^']*)'|"([^"]*)"|(-?\d+(?:\.\d+)?)|\{($ID)\}|($ID)|(\|\||&&|[=!<>]=|[<>!()])""")
        /**
         * Unlike the tokenizer's number group, this also accepts an exponent. A resolved label
         * such as "1e3" therefore compares as the number 1000.
         */
        private val NUMBER_LABEL = Regex("""-?\d+(?:\.\d+)?(?:[eE][+-]?\d+)?""")
        /**
         * These bare words become literals holding their own text. `x == null` is true when x
         * resolves to null, because stringify also gives "null".
         */
        private val KEYWORDS = setOf("true", "false", "null")

        /**
         * Constant left operand for `!` nodes.
         */
        private val TRUE = LabelProvider { "true" }
        /**
         * Operands count only when they are exactly "true"; any other label counts as false.
         */
        private val OR: (String, String) -> String = { l, r -> (l == "true" || r == "true").toString() }
        private val AND: (String, String) -> String = { l, r -> (l == "true" && r == "true").toString() }
        private val NOT: (String, String) -> String = { _, r -> (r != "true").toString() }
        /**
         * == and != fall back to comparing text. The ordering operators give "false" whenever
         * either side is not numeric, so both "abc" < 5 and "abc" >= 5 are false.
         */
        private val COMPARISONS: Map<String, (String, String) -> String> = mapOf(
            "==" to { l, r -> equal(l, r).toString() },
            "!=" to { l, r -> (!equal(l, r)).toString() },
            "<" to numeric { a, b -> a < b },
            ">" to numeric { a, b -> a > b },
            "<=" to numeric { a, b -> a <= b },
            ">=" to numeric { a, b -> a >= b },
        )

        private fun tokenize(expr: String): List<Token> {
            val tokens = ArrayList<Token>()
            var i = 0
            while (i < expr.length) {
                // matchAt anchors the pattern at i, so a character no alternative can start with
                // fails here. A lone quote means an unterminated string, as in 'abc, and is
                // reported at the quote's index.
                val match = TOKEN.matchAt(expr, i)
                    ?: if (expr[i] == '\'' || expr[i] == '"') throw InvalidExpressionException(expr, i)
                    else throw ExpressionSymbol(expr[i].toString(), i, expr)
                // Whitespace matches none of the six groups, so group is null and no token is
                // added.
                val group = (1..6).firstOrNull { match.groups[it] != null }
                if (group != null) {
                    val text = match.groups[group]!!.value
                    val kind = when (group) {
                        4 -> Kind.REFERENCE
                        // Bare words become references, except true, false and null, which stay
                        // literal.
                        5 -> if (text in KEYWORDS) Kind.LITERAL else Kind.REFERENCE
                        6 -> Kind.SYMBOL
                        else -> Kind.LITERAL
                    }
                    tokens += Token(kind, text, i)
                }
                // Every alternative consumes at least one character, so i always moves forward and
                // the loop ends.
                i = match.range.last + 1
            }
            tokens += Token(Kind.END, "", expr.length)
            return tokens
        }

        /** Whole-number Doubles lose their ".0" so that 200.0 reads as "200"; null reads as "null". */
        private fun stringify(value: Any?): String =
            if (value is Double && value % 1.0 == 0.0 && abs(value) < 1e15) value.toLong().toString()
            else value.toString()

        /**
         * "200" and "200.0" both give 200.0, while "abc" and "null" give null.
         */
        private fun number(label: String): Double? = if (NUMBER_LABEL.matches(label)) label.toDouble() else null

        /**
         * If both sides are numeric they are compared as numbers, so "200" == "200.00" is true.
         * Otherwise the raw strings must match exactly.
         */
        private fun equal(l: String, r: String): Boolean {
            val a = number(l)
            val b = number(r)
            return if (a != null && b != null) a == b else l == r
        }

        /**
         * Wraps an ordering test so that it yields "false" unless both labels parse as numbers.
         */
        private fun numeric(test: (Double, Double) -> Boolean): (String, String) -> String = { l, r ->
            val a = number(l)
            val b = number(r)
            (a != null && b != null && test(a, b)).toString()
        }
    }
}
