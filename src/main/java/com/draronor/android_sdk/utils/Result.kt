/*
 * Represents an outcome as either a success value (Ok) or an error (Err), with equality and
 * hashing based only on the wrapped content. Callers change one side with map or mapError,
 * collapse both sides into one value with fold, or extract the value with getOrThrow, which throws
 * on Err. The companion's all merges many results into one, stopping at the first error.
 */
package com.draronor.android_sdk.utils

sealed class Result<out V, out E>() {
    class Ok<out V, E>(val value: V) : Result<V, E>() {
        override fun toString(): String = "Result.Ok($value)"
        /**
         * Only the wrapped values are compared, so two Ok(1) instances are equal even when they
         * are distinct objects.
         */
        override fun equals(other: Any?): Boolean = this === other || (other is Ok<*, *> && value == other.value)
        override fun hashCode(): Int = value?.hashCode() ?: 0
    }

    class Err<V, out E>(val error: E) : Result<V, E>() {
        override fun toString(): String = "Result.Err($error)"
        override fun equals(other: Any?): Boolean = this === other || (other is Err<*, *> && error == other.error)
        override fun hashCode(): Int = error?.hashCode() ?: 0
    }

    /**
     * @throws UnwrapException
     */
    @Throws(UnwrapException::class)
    fun getOrThrow(): V = when(this) {
        is Ok -> value
        is Err -> throw UnwrapException("Cannot unwrap $this")
    }

    /**
     * Only Ok runs transformValue; an Err is rebuilt around the same error, and only its value
     * type changes.
     */
    fun <V2> map(transformValue: (V) -> V2): Result<V2, E> = when (this) {
        is Ok -> Ok(transformValue(value))
        is Err -> Err(error)
    }

    fun <E2> mapError(transformError: (E) -> E2): Result<V, E2> = when (this) {
        is Ok -> Ok(value)
        is Err -> Err(transformError(error))
    }

    /**
     * Both lambdas must return V2, so fold always yields a plain value rather than a Result.
     */
    fun <V2> fold(transformValue: (V) -> V2, transformError: (E) -> V2): V2 = when (this) {
        is Ok -> transformValue(value)
        is Err -> transformError(error)
    }

    companion object {

        /**
         * Function returns ok result with specified value
         */
        fun <V : Any, E> ok(value: V): Result<V, E> {
            return Ok(value)
        }

        /**
         * Function returns err result with specified error
         */
        fun <V, E: Any> err(error: E): Result<V, E> {
            return Err(error)
        }

        /**
         * Function returns either a list containing results value or the first error
         */
        fun <V, E: Any> all(vararg results: Result<V, E>): Result<List<V>, E> {
            return all(results.asIterable())
        }

        /**
         * Function returns either a list containing results value or the first error
         */
        fun <V, E: Any> all(results: Iterable<Result<V, E>>): Result<List<V>, E> {
            val values = mutableListOf<V>()
            // Results are checked in order: for [Ok(1), Err(e), Ok(3)], it collects 1, then
            // returns Err(e) at once without reaching Ok(3).
            results.forEach {
                when (it) {
                    is Ok -> values.add(it.value)
                    is Err -> return err(it.error)
                }
            }
            // An empty input yields Ok of an empty list.
            return ok(values)
        }
    }
}
