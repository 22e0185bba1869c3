package app.support

import result.ResultFailure

/** Wraps [exception] in a failure result. */
internal fun failure(exception: Throwable) = ResultFailure(exception)

/** Throws the wrapped exception when this value is a failure result. */
internal fun Any?.throwOnFailure() {
    // Any other value, null included, returns normally.
    if (this is ResultFailure) throw exception
}
