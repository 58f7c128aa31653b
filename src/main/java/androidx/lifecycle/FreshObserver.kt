/*
 * Wraps an observer so values reach it only once the LiveData's version exceeds the snapshot
 * passed in; equality and hashing follow the delegate, so two wrappers of one delegate count as
 * equal.
 */
package androidx.lifecycle

class FreshObserver<T>(
	private val delegate: Observer<in T>,
	private val liveData: LiveData<*>,
	private val sinceVersion: Int) : Observer<T> {

	override fun onChanged(t: T) {
		// Only forward values set after this observer was attached
		if (version(liveData) > sinceVersion) {
			delegate.onChanged(t)
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		// A bare delegate never equals its wrapper, since the classes differ.
		if (javaClass != other?.javaClass) {
			return false
		}
		if (delegate != (other as FreshObserver<*>).delegate) {
			return false
		}
		return true
	}

	override fun hashCode(): Int {
		return delegate.hashCode()
	}

}

/** LiveData's package-private version counter. */
internal fun version(liveData: LiveData<*>): Int = liveData.version
