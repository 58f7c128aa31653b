@file:JvmName("ResultKt")

package com.draronor.discoverykit.data.common

/**
 * Any Err yields the default, and its error is discarded.
 */
fun <V, E> Result<V, E>.getOrElse(default: V): V {
    return when (this) {
        is Result.Ok -> value
        is Result.Err -> default
    }
}

/**
 * transformError runs only for Err, and its result becomes the returned value.
 */
fun <V, E> Result<V, E>.getOrElse(transformError: (E) -> V): V {
    return when (this) {
        is Result.Ok -> value
        is Result.Err -> transformError(error)
    }
}

/**
 * Chains a result-producing transformation on an Ok value; an Err is passed through unchanged.
 * */
fun <V, V2, E> Result<V, E>.flatMap(transformValue: (V) -> Result<V2, E>): Result<V2, E> {
    // Err is rebuilt rather than cast so the value type can change to V2.
    return when (this) {
        is Result.Ok -> transformValue(value)
        is Result.Err -> Result.Err(error)
    }
}
/**
 * Replaces an Err with the result produced from its error; an Ok is passed through unchanged.
 * */
fun <V, E, E2> Result<V, E>.flatMapError(transformError: (E) -> Result<V, E2>): Result<V, E2> {
    return when (this) {
        is Result.Ok -> Result.Ok(value)
        is Result.Err -> transformError(error)
    }
}
