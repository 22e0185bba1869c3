/*
 * Base for context elements that are stored under the ContinuationInterceptor key and decide,
 * through dispatch, where a Runnable runs. The companion Key is polymorphic, so get and minusKey
 * find or remove a CoroutineDispatcher whether the caller asks by ContinuationInterceptor or by
 * CoroutineDispatcher.Key.
 */
package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.getPolymorphicElement
import kotlin.coroutines.minusPolymorphicKey

@OptIn(ExperimentalStdlibApi::class)
public abstract class CoroutineDispatcher :
    AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * True for every dispatcher except an UnconfinedDispatcher.
     */
    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = this !is UnconfinedDispatcher

    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    /**
     * Unless overridden, a yield is dispatched like any other block.
     */
    public open fun dispatchYield(context: CoroutineContext, block: Runnable) {
        dispatch(context, block)
    }

    public final override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        getPolymorphicElement(key)

    public final override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        minusPolymorphicKey(key)

    public override fun toString(): String = javaClass.simpleName + "@" + hexAddress(this)

    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
        ContinuationInterceptor,
        { it as? CoroutineDispatcher },
    )
}
