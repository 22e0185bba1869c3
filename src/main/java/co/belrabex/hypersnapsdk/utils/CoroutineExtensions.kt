/*
 * Runs a suspending block on a chosen dispatcher through withContext and returns its result,
 * suspending the caller until the block finishes; the three helpers differ only in their default
 * dispatcher.
 */
package co.belrabex.hypersnapsdk.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend inline fun <T> onDefault(
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    crossinline block: suspend CoroutineScope.() -> T
): T = withContext(dispatcher) { block() }

suspend inline fun <T> onIO(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    crossinline block: suspend CoroutineScope.() -> T
): T = withContext(dispatcher) { block() }

/**
 * Dispatchers.Main needs a main-dispatcher module, such as the Android one, present at runtime.
 */
suspend inline fun <T> onUI(
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    crossinline block: suspend CoroutineScope.() -> T
): T = withContext(dispatcher) { block() }
