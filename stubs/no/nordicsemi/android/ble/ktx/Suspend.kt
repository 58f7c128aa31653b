// Stand-in for Nordic's ble-ktx (no.nordicsemi.android.ble.ktx), which no registry serves: the
// suspend() extensions the app calls, written over the callbacks of the served ble 2.7.5 requests.
package no.nordicsemi.android.ble.ktx

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import no.nordicsemi.android.ble.ConnectRequest
import no.nordicsemi.android.ble.Request
import no.nordicsemi.android.ble.WriteRequest
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.exception.BluetoothDisabledException
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException

/** Enqueues the request and suspends until it is done; a failure is thrown as the ble exception. */
suspend fun ConnectRequest.suspend() = await(this)

suspend fun WriteRequest.suspend() = await(this)

private suspend fun await(request: Request) = suspendCancellableCoroutine<Unit> { continuation ->
    request
        .done { continuation.resume(Unit) }
        .fail { _, status ->
            continuation.resumeWithException(
                when (status) {
                    FailCallback.REASON_DEVICE_DISCONNECTED -> DeviceDisconnectedException()
                    FailCallback.REASON_BLUETOOTH_DISABLED -> BluetoothDisabledException()
                    else -> RequestFailedException(request, status)
                }
            )
        }
        .invalid { continuation.resumeWithException(InvalidRequestException(request)) }
        .enqueue()
}
