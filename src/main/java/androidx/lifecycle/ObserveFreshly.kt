package androidx.lifecycle

/**
 * LiveData's version counter; its getter is package-private, which is why this file sits in
 * LiveData's package.
 */
internal fun version(liveData: LiveData<*>): Int = liveData.version

/**
 * Like observe, but the value already held when this is called is not delivered: only values set
 * afterwards reach the observer.
 */
fun <T> LiveData<T>.observeFreshly(owner: LifecycleOwner, observer: Observer<in T>) {
	observe(owner, FreshObserver(observer, this, version(this)))
}
