/*
 * Wraps a one-argument function as a LiveData Observer, forwarding each onChanged value to it.
 * Type 0 requires a LoadingStateUpdater and any other type any Function1; a wrong function throws
 * ClassCastException on first use.
 */
package app.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Exposes a function as a LiveData [Observer]; [type] selects the class of the wrapped function.
 */
internal class ObserverAdapter(
    private val function: Function1<*, *>,
    private val type: Int
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function1<*, *> = when (type) {
        0 -> function as LoadingStateUpdater
        else -> (function as Function1<Any?, *>)
    }

    /**
     * Equality and hashing go through the wrapped function, so two adapters around the same
     * function count as the same observer.
     */
    override fun equals(other: Any?): Boolean = when (type) {
        0 -> other is Observer<*> && other is FunctionAdapter &&
                function as LoadingStateUpdater == other.getFunctionDelegate()

        else -> other is Observer<*> && other is FunctionAdapter &&
                (function as Function1<Any?, *>) == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = when (type) {
        0 -> function as LoadingStateUpdater

        else -> (function as Function1<Any?, *>)
    }.hashCode()

    override fun onChanged(value: Any?) {
        when (type) {
            0 -> (function as LoadingStateUpdater).invoke(value)

            else -> ((function as Function1<Any?, *>)).invoke(value)
        }
    }
}
