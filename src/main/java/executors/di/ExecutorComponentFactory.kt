/*
 * Adapts a lambda into a Firebase ComponentFactory, so that each of four shared factories looks up
 * an Executor under its own qualifier annotation in the ComponentContainer and passes it to d0_2.
 * The factories differ only in the qualifier class they use: a_2, c_2, b_2 or d_2.
 */
package executors.di

import B7.a_2
import B7.b_2
import B7.c_2
import B7.d_2
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import java.util.concurrent.Executor
import coroutines.d0_2

class ExecutorComponentFactory private constructor(
    private val delegate: (ComponentContainer) -> Any
) : ComponentFactory<Any> {

    /**
     * Forwards to the delegate on every call, so each create builds a new d0_2 from whatever the
     * container returns for that qualifier.
     */
    override fun create(container: ComponentContainer): Any {
        return delegate(container)
    }

    companion object {

        @JvmField
        val LightweightExecutorFactory =
            ExecutorComponentFactory { container ->
                d0_2(
                    container.get(Qualified(a_2::class.java, Executor::class.java))
                )
            }

        @JvmField
        val BackgroundExecutorFactory =
            ExecutorComponentFactory { container ->
                d0_2(
                    container.get(Qualified(c_2::class.java, Executor::class.java))
                )
            }

        @JvmField
        val BlockingExecutorFactory =
            ExecutorComponentFactory { container ->
                d0_2(
                    container.get(Qualified(b_2::class.java, Executor::class.java))
                )
            }

        @JvmField
        val UiExecutorFactory =
            ExecutorComponentFactory { container ->
                d0_2(
                    container.get(Qualified(d_2::class.java, Executor::class.java))
                )
            }
    }
}
