/*
 * Represents an outcome as either Ok holding a value or Err holding an error, with equality,
 * hashing and text built from that single payload. Callers create results through the companion ok
 * and err factories. They read them with getOrThrow, which throws UnwrapException on Err, or
 * reshape them with map, mapError and fold, each of which branches on the subclass. The all
 * helpers gather many results into one list result.
 */
package com.draronor.discoverykit.data.common

import com.draronor.android_sdk.utils.UnwrapException

sealed class Result<out V, out E> {

    public class Ok<out V, out E> internal constructor(public val value: V) : Result<V, E>() {
        override fun equals(other: Any?): Boolean {
            // An Ok equals only another Ok with an equal value, so an Err with the same payload
            // never equals it.
            return this === other || (other is Ok<*, *> && this.value == other.value)
        }

        override fun hashCode(): Int {
            // A null value hashes to zero.
            return this.value?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Result.Ok(${this.value})"
        }
    }

    public class Err<out V, out E> internal constructor(public val error: E) : Result<V, E>() {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is Err<*, *> && this.error == other.error)
        }

        override fun hashCode(): Int {
            return this.error?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Result.Err(${this.error})"
        }
    }

    @Throws(UnwrapException::class)
    fun getOrThrow(): V {
        return when (this) {
            is Ok -> value
            is Err -> throw UnwrapException("Cannot unwrap $this")
        }
    }

    fun <V2> map(transformValue: (V) -> V2): Result<V2, E> {
        return when (this) {
            is Ok -> ok(transformValue(value))
            is Err -> err(error)
        }
    }

    fun <E2> mapError(transformError: (E) -> E2): Result<V, E2> {
        return when (this) {
            is Ok -> ok(value)
            is Err -> err(transformError(error))
        }
    }

    fun <V2> fold(transformValue: (V) -> V2, transformError: (E) -> V2): V2 {
        return when (this) {
            is Ok -> transformValue(value)
            is Err -> transformError(error)
        }
    }

    companion object {
        /**
         * Using Nothing as the error type lets out variance assign this to Result<V, E> for any E.
         */
        fun <V> ok(value: V): Result<V, Nothing> {
            return Ok(value)
        }

        fun <E> err(error: E): Result<Nothing, E> {
            return Err(error)
        }

        fun <V, E> all(vararg results: Result<V, E>): Result<List<V>, E> {
            return all(results.asIterable())
        }

        /**
         * Stops at the first Err and returns it, dropping values already collected. For example,
         * ok(1), err(x), ok(2) gives Err(x), while an empty input gives Ok of an empty list.
         */
        fun <V, E> all(results: Iterable<Result<V, E>>): Result<List<V>, E> {
            val values: MutableList<V> = mutableListOf()
            for (result in results) {
                when (result) {
                    is Ok -> values.add(result.value)
                    is Err -> return err(result.error)
                }
            }
            return ok(values)
        }
    }
}
