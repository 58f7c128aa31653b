/*
 * Wraps a plain function as a LiveData Observer and passes each changed value to it. Equality and
 * hash code come from the wrapped function, so two wrappers around one function compare and hash
 * alike.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class LifecycleObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode() = getFunctionDelegate().hashCode()

    override fun onChanged(p0: Any?) {
        function(p0)
    }
}
