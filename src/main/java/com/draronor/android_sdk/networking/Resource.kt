package com.draronor.android_sdk.networking

/**
 * Only error() sets message and irisError; data may be null for loading and error.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?, val irisError: IrisError?) {
    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(Status.SUCCESS, data, null, null)
        }

        fun <T> error(msg: String, irisError: IrisError?, data: T?): Resource<T> {
            return Resource(Status.ERROR, data, msg, irisError)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null, null)
        }
    }
}
