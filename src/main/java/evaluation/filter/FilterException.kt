package evaluation.filter

class FilterException : Exception {
    /**
     * Creates the exception with no message and no cause.
     */
    constructor() : super()

    // Code 7 selects the module error, any other code the null-filter error.
    constructor(errorCode: Int) : super(
        when (errorCode) {
            // Any code other than 7, including zero or negative codes, gives the null-filter
            // message.
            7 -> "Module not added or initialised for evaluation"
            else -> "Provided filters are null"
        }
    )

    constructor(message: String) : super(message)

    // The code is not kept; only the message is used.
    constructor(message: String?, errorCode: Int) : super(message)

    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
