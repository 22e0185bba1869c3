/*
 * Resumes the held continuation with Unit when called with a list, whatever the list contains.
 */
package co.belrabex.hyperkyc

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ListResumeFunction constructor(
    private val continuation : Continuation<Unit>
) : Function1<List<Any?>,Unit> {
    override fun invoke(items: List<Any?>) {
        continuation
            .resume(Unit)
    }
}
