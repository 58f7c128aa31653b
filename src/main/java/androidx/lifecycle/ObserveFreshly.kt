package androidx.lifecycle

/**
 * Like observe, but the value already held when this is called is not delivered: only values set
 * afterwards reach the observer.
 */
fun <T> LiveData<T>.observeFreshly(owner: LifecycleOwner, observer: Observer<in T>) {
	observe(owner, FreshObserver(observer, this, version(this)))
}
