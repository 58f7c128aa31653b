/*
 * Runs as a bound Android service that acts as a BLE GATT central. It keeps one Nordic BleManager
 * subclass per device address, finds one characteristic on each peripheral and subscribes to its
 * notifications. Incoming notifications are merged, parsed from JSON into BleMessage and pushed to
 * the messageReceived subject. Connection changes go to the connectionState subject. Binders
 * returned for DATA_PLANE_ACTION expose these streams plus connect, disconnect and send calls. A
 * broadcast receiver tracks the adapter state and tears down every connection when Bluetooth turns
 * off.
 */
package com.draronor.discoverykit.managers.ble.central

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Process
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.ble.BleMessageReceived
import com.draronor.discoverykit.managers.ble.BleUuids
import com.draronor.discoverykit.managers.ble.ConnectionState
import com.draronor.discoverykit.managers.ble.FailedConnectionReason
import com.draronor.discoverykit.managers.ble.JsonEomMerger
import com.draronor.discoverykit.utils.GsonAdapters

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

import kotlin.concurrent.schedule
import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel

import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.data.Data
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException
import no.nordicsemi.android.ble.ktx.suspend
import no.nordicsemi.android.ble.observer.ConnectionObserver

class GattCentralService : Service() {
    /**
     * Binder handed to clients by onBind; every method delegates to the outer service, so all
     * binders share the same map, flags and subjects.
     */
    inner class DataPlane : Binder(), DeviceAPI {

        /**
         * The stored channel is reset to null in onUnbind for the data-plane action.
         */
        fun setMyCharacteristicChangedChannel(sendChannel: SendChannel<String>) {
            this@GattCentralService.myCharacteristicChangedChannel = sendChannel
        }

        override fun connectDevice(device: BluetoothDevice) {
            Log.d(TAG, "ConnectDevice $device")
            // addDevice silently ignores the request if the address already has a manager or
            // another attempt is still pending, so the caller gets no error in those cases.
            addDevice(device)
        }

        override fun disconnect() {
            // clearClients disconnects and closes every manager but emits no connectionState event
            // itself, unlike disableBleServices.
            clearClients()
        }

        /**
         * Managers are written to one after another; an exception rethrown by one manager ends the
         * loop, so the remaining managers are not sent the message.
         */
        override suspend fun sendMessage(bleMessage: BleMessage) {
            clientManagers.values.forEach {
                it.sendMessage(bleMessage)
            }
        }

        override val connectionState: Observable<ConnectionState>
            get() = this@GattCentralService.connectionState

        override val messageReceived: Observable<BleMessageReceived>
            get() = this@GattCentralService.messageReceived
    }

    interface DeviceAPI {
        fun connectDevice(device: BluetoothDevice)
        fun disconnect()
        suspend fun sendMessage(bleMessage: BleMessage)
        val connectionState: Observable<ConnectionState>
        val messageReceived: Observable<BleMessageReceived>
    }

    interface BleClientApi {
        suspend fun sendMessage(bleMessage: BleMessage)
    }

    /**
     * One instance is attached to each ClientManager; every terminal callback clears isConnecting
     * so the next addDevice call can proceed.
     */
    private inner class ConnectionStateObserver : ConnectionObserver {
        override fun onDeviceConnecting(device: BluetoothDevice) {
        }

        override fun onDeviceConnected(device: BluetoothDevice) {
            Log.d(TAG, "GattCentralService:onDeviceConnected ${device.address}")
            // Only releases the single-attempt flag; the Connected event itself is emitted by the
            // timer in isRequiredServiceSupported.
            isConnecting = false
        }

        override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
            Log.d(TAG, "GattCentralService:onDeviceFailedToConnect ${device.address} reason $reason")
            isConnecting = false
            // The flag and the map entry are cleared before emitting, so a subscriber that reacts
            // by calling connectDevice again for the same device is not rejected.
            removeDevice(device)
            connectionState.onNext(
                ConnectionState.Failed(
                    device = device,
                    reason = getFailedReason(reason)
                )
            )
        }

        override fun onDeviceReady(device: BluetoothDevice) {
        }

        override fun onDeviceDisconnecting(device: BluetoothDevice) {
        }

        override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
            Log.d(TAG, "GattCentralService:onDeviceDisconnected ${device.address} reason $reason")
            isConnecting = false
            // The manager is disconnected, closed and dropped, so a later connectDevice for this
            // address builds a fresh manager.
            removeDevice(device)
            connectionState.onNext(
                ConnectionState.Disconnected(
                    device = device,
                    reason = getFailedReason(reason)
                )
            )
        }
    }

    /**
     * Per-device connection wrapper; its characteristic is found during service discovery and then
     * used both for notifications and for writes.
     */
    private inner class ClientManager : BleManager(this@GattCentralService),
        BleClientApi {

        // point to the subscribed characteristic
        var myCharacteristic: BluetoothGattCharacteristic? = null
            /**
             * Set in isRequiredServiceSupported and reset in onServicesInvalidated; initialize
             * disconnects while it is null.
             */
            private set
        // Receive the notifications on a dedicated thread
        val myHandlerThread: HandlerThread = HandlerThread(
            "GattCentralMessagingThread",
            Process.THREAD_PRIORITY_URGENT_DISPLAY
        )
        /**
         * Created once on the handler thread's looper and reused across initialize calls.
         */
        var handler: Handler? = null

        /**
         * Plain Gson used only for outgoing messages; incoming ones are parsed with a Gson that
         * has the BleMessage adapter factory registered.
         */
        private val gson = Gson()

        override fun close() {
            super.close()
            // The handler thread is stopped after the library has closed the connection, so no
            // further notification callbacks are posted to it.
            myHandlerThread.quitSafely()
        }

        override fun initialize() {
            log(Log.INFO, "GattCentralService:initialize")
            // Without the characteristic there is nothing to subscribe to, so the connection is
            // dropped instead of being left half set up.
            if (myCharacteristic == null) {
                log(Log.INFO, "GattCentralService:initialize myCharacteristic is null")
                disconnect().enqueue()
                return
            }

            if (!myHandlerThread.isAlive) {
                myHandlerThread.start()
            }

            // Drops callbacks still queued from an earlier initialize so stale notifications are
            // not delivered after a re-initialization.
            handler?.removeCallbacksAndMessages(null)
            if (handler == null) {
                handler = Handler(myHandlerThread.looper)
            }

            // Notifications are merged by JsonEomMerger before the callback runs, and the callback
            // runs on the dedicated handler thread rather than the main thread.
            setNotificationCallback(myCharacteristic)
                .setHandler(handler)
                .merge(JsonEomMerger())
                .with { device, data ->
                    val value = data.value ?: return@with
                    val string = value.toString(Charsets.UTF_8)
                    log(Log.DEBUG, "GattCentralService:writeCallback $string")
                    // A new Gson with the adapter factory is built for each merged message.
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(GsonAdapters.bleMessagesGsonAdapter())
                        .create()
                    try {
                        val bleMessage = gson.fromJson<BleMessage>(
                            string, BleMessage::class.java
                        )
                        messageReceived.onNext(
                            BleMessageReceived(
                                message = bleMessage,
                                device = device
                            )
                        )
                    } catch (e: Exception) {
                        // Unparseable payloads are logged and dropped; no event is emitted for
                        // them.
                        log(Log.ERROR, "Could not parse BleMessage: $e")
                    }
                }

            enableNotifications(myCharacteristic)
                .fail { device, status ->
                    log(Log.ERROR, "Could not subscribe: $status")
                    // A failed subscription disconnects, which then reaches
                    // ConnectionStateObserver.onDeviceDisconnected and removes the manager.
                    disconnect().enqueue()
                }
                .enqueue()
        }

        override fun log(priority: Int, message: String) {
            Log.println(priority, TAG, message)
        }

        /**
         * The Connected event is emitted 500 ms later on a Timer thread whenever the
         * characteristic has all required properties.
         */
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            log(Log.DEBUG, "GattCentralService:isRequiredServiceSupported")
            val service = gatt.getService(BleUuids.MY_SERVICE_UUID)
            myCharacteristic = service?.getCharacteristic(BleUuids.MY_CHARACTERISTIC_UUID)
            val properties = myCharacteristic?.properties ?: 0
            // All four property bits must be present; for example, a characteristic with READ,
            // NOTIFY and WRITE but no WRITE_NO_RESPONSE yields false.
            val supported = myCharacteristic != null &&
                    properties and BluetoothGattCharacteristic.PROPERTY_READ != 0 &&
                    properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 &&
                    properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0 &&
                    properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0

            // Report the connection shortly after the characteristic was found
            if (supported) {
                // Each supported discovery creates its own Timer; cancelling it inside the task
                // lets its thread end after the single run. Connected is sent even if the later
                // subscription in initialize fails.
                val timer = Timer()
                timer.schedule(500L) {
                    val device = gatt.device
                    this@GattCentralService.connectionState.onNext(ConnectionState.Connected(device))
                    timer.cancel()
                }
            }
            return supported

        }

        override fun onServicesInvalidated() {
            log(Log.INFO, "onServicesInvalidated")
            // With the reference cleared, a later initialize disconnects unless discovery sets the
            // characteristic again.
            myCharacteristic = null
        }

        override fun shouldClearCacheWhenDisconnected(): Boolean {
            // Asks the library to clear the GATT cache on disconnect, so the next connection
            // rediscovers services instead of using cached ones.
            return true
        }

        suspend fun write(characteristic: BluetoothGattCharacteristic?, data: Data) {
            // A null characteristic makes the write a silent no-op; otherwise the coroutine
            // suspends until the write request completes or throws.
            characteristic?.let {
                writeCharacteristic(
                    it,
                    data,
                    BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                ).suspend()
            }

        }

        override suspend fun sendMessage(bleMessage: BleMessage) {
            try {
                val sendingMsg = gson.toJson(bleMessage)
                log(Log.DEBUG, "GattCentralService:Write bleMessage: $sendingMsg")

                // The JSON and the "EOM" string go out as two separate writes, and the second
                // starts only after the first has finished because each write suspends.
                write(myCharacteristic, Data.from(sendingMsg))
                write(myCharacteristic, Data.from("EOM"))

            } catch (e: RequestFailedException) {
                log(Log.ERROR, "GattCentralService:Could not send BleMessage: $e")
                throw e
            } catch (e: DeviceDisconnectedException) {
                log(Log.ERROR, "GattCentralService:Could not send BleMessage: $e")
                throw e
            } catch (e: InvalidRequestException) {
                log(Log.ERROR, "GattCentralService:Could not send BleMessage: $e")
                throw e
            }
        }
    }

    companion object {
        /**
         * Only bind intents with this action receive a binder; any other action gets null from
         * onBind.
         */
        const val DATA_PLANE_ACTION = "data-plane"
        private const val TAG = "gatt-central-service"
        var isRunning = false
    }

    // Connection to the client subscribing to the characteristic notification
    private var myCharacteristicChangedChannel: SendChannel<in String>? = null

    /**
     * Guards addDevice so only one connection attempt runs at a time; it is set there and cleared
     * by the observer callbacks.
     */
    private var isConnecting = false

    // Observe device's (Bluetooth) status.
    private lateinit var bluetoothObserver: BroadcastReceiver

    // Observe the device's connection state.
    private val connectionState = PublishSubject.create<ConnectionState>()

    /**
     * Maps the ConnectionObserver reasons; codes not listed here map to UNKOWN.
     */
    private fun getFailedReason(reason: Int): FailedConnectionReason {
        // Example: REASON_LINK_LOSS gives DEVICE_DISCONNECTED, and an unlisted code such as an
        // unknown status gives UNKOWN.
        when (reason) {
            ConnectionObserver.REASON_TERMINATE_LOCAL_HOST,
            ConnectionObserver.REASON_TERMINATE_PEER_USER,
            ConnectionObserver.REASON_LINK_LOSS -> return FailedConnectionReason.DEVICE_DISCONNECTED
            ConnectionObserver.REASON_NOT_SUPPORTED -> return FailedConnectionReason.DEVICE_NOT_SUPPORTED
            ConnectionObserver.REASON_TIMEOUT -> return FailedConnectionReason.TIMEOUT
            ConnectionObserver.REASON_CANCELLED -> return FailedConnectionReason.CANCELLED
            else -> return FailedConnectionReason.UNKOWN
        }
    }

    override fun onCreate() {
        super.onCreate()
        bluetoothObserver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // A missing extra yields -1, which matches neither branch; the TURNING_ON
                        // and TURNING_OFF states are ignored too.
                        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                            BluetoothAdapter.STATE_OFF -> {
                                disableBleServices()
                            }
                            BluetoothAdapter.STATE_ON -> {
                                enableBleServices()
                            }
                        }
                    }
                }
            }
        }
        // Registered before the adapter check so that Bluetooth being turned on later is still
        // observed.
        this.registerReceiver(
            bluetoothObserver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )

        val bluetoothManager = this.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        val bluetoothAdapter = bluetoothManager.adapter

        // Only enable the BLE services when a Bluetooth adapter exists and is enabled.
        if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled) {

            enableBleServices()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is unregistered first so that no state broadcast can run while the managers
        // are torn down.
        unregisterReceiver(bluetoothObserver)
        disableBleServices()
        Log.d(TAG, "GattCentralService:onDestroy")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return when (intent?.action) {
            DATA_PLANE_ACTION -> {
                // A new DataPlane is created per bind, but all of them act on this service's
                // single state.
                DataPlane()
            }
            else -> null
        }
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return when (intent?.action) {
            DATA_PLANE_ACTION -> {
                // Returning true tells Android to call onRebind for later binds with this intent.
                myCharacteristicChangedChannel = null
                true
            }
            else -> false
        }
    }

    /**
     * Only checks the adapter and logs; no connection is started here, since connections begin
     * from connectDevice.
     */
    private fun enableBleServices() {
        val bluetoothManager = this.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        val bluetoothAdapter = bluetoothManager.adapter
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            Log.i(TAG, "Enabling BLE services")
        } else {
            Log.w(
                TAG,
                "Cannot enable BLE services as either there is no Bluetooth adapter or it is disabled"
            )
        }
    }

    private fun disableBleServices() {
        for (clientManager in clientManagers.values) {
            clientManager.disconnect().enqueue()
            clientManager.close()
        }
        clientManagers.clear()
        // One Disconnected event without a device is emitted with CANCELLED, even when there were
        // no managers to close.
        connectionState.onNext(
            ConnectionState.Disconnected(
                reason = FailedConnectionReason.CANCELLED
            )
        )
    }

    /**
     * Keyed by device address; a concurrent map because binder calls, library callbacks and the
     * broadcast receiver all reach it.
     */
    private val clientManagers = ConcurrentHashMap<String, ClientManager>()

    // Connection attempt timeout in milliseconds.
    private val connectionTimeout = 10000L

    private fun addDevice(device: BluetoothDevice) {
        if (clientManagers.containsKey(device.address)) {
            return
        }

        // Only one connection attempt runs at a time. The flag is cleared by the connected, failure
        // and disconnect callbacks.
        if (isConnecting) {
            return
        }
        isConnecting = true

        // A new manager and observer are built for every attempt, never reused across addresses.
        val clientManager = ClientManager()
        val connectionObserver = ConnectionStateObserver()
        clientManager.setConnectionObserver(connectionObserver)

        // With autoConnect off, each attempt waits up to connectionTimeout (10000 ms) and is
        // retried up to 3 times with 200 ms between tries.
        clientManager
            .connect(device)
            .useAutoConnect(false)
            .timeout(connectionTimeout)
            .retry(3, 200)
            .enqueue()

        // While the entry exists, further connectDevice calls for this address return early.
        clientManagers[device.address] = clientManager
    }

    private fun removeDevice(device: BluetoothDevice) {
        // Removing first makes a second call for the same device a no-op, so a manager is
        // disconnected and closed at most once through this path.
        val clientManager = clientManagers.remove(device.address)
        clientManager?.let {
            it.disconnect().enqueue()
            it.close()
        }
    }

    private fun clearClients() {
        for (clientManager in clientManagers.values) {
            clientManager.disconnect().enqueue()
            clientManager.close()
        }
        clientManagers.clear()
    }

    private val defaultScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * Hot subject: subscribers receive only messages parsed after they subscribe, and onNext is
     * called on each manager's handler thread.
     */
    private val messageReceived = PublishSubject.create<BleMessageReceived>()
}
