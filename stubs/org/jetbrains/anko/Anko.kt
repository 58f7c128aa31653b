// Stand-in for the Anko library (org.jetbrains.anko), which no registry serves: the four helpers the
// app calls, written here over plain threads, the main looper and androidx's bundleOf.
package org.jetbrains.anko

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
private val isMainThread get() = Looper.myLooper() == Looper.getMainLooper()

/** Holds the receiver of doAsync weakly, so uiThread skips its block once the receiver is gone. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/**
 * Runs task on a background thread. An exception thrown by the task stays in the returned Future
 * and is not rethrown.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> { context.task() }
}

/** Runs f with the receiver on the main thread; false when the receiver has been collected. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (isMainThread) f(ref) else mainHandler.post { f(ref) }
    return true
}

/** Runs f at once when called on the main thread, otherwise posts it to the main looper. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (isMainThread) f() else mainHandler.post { f() }
}

fun bundleOf(vararg params: Pair<String, Any?>): Bundle = androidx.core.os.bundleOf(*params)
