package com.draronor.android_sdk.utils

/**
 * Companion base for one lazily built instance per process; the first getInstance argument builds it.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    @Volatile
    private var instance: T? = null
    private var creator: ((A) -> T)? = creator

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
