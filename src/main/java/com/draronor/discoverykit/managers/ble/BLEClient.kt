/*
 * Runs one BLE link for the app: it scans for peers that advertise BleUuids.MY_SERVICE_UUID,
 * advertises this device's UUID, and connects either as central through GattCentralService or as
 * peripheral through GattService, each a started and bound Android service. The Rx streams of each
 * service's data plane are observed on the main thread. Connecting in one role stops the other
 * role's service, and a disconnect tears both down, then restarts scanning and advertising when
 * the adapter is on. Outgoing messages pass through a BleMessagesQueue on one dedicated thread to
 * whichever data plane is still bound. Incoming messages are processed here (password decryption,
 * forget, pairing handshake) and published on events, while StorePairDevice keeps the peer's id
 * and name so a later scan can reconnect by itself. Construction must happen on the main thread,
 * because init sets LiveData values directly.
 */
package com.draronor.discoverykit.managers.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draronor.discoverykit.application.DeviceUuid
import com.draronor.discoverykit.koroutines.CustomScope
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.managers.ble.advertiser.GattService
import com.draronor.discoverykit.managers.ble.central.GattCentralService
import com.draronor.discoverykit.utils.CryptLib
import com.draronor.discoverykit.utils.DeviceName
import com.draronor.android_sdk.utils.SingletonHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

/**
 * ownUuidDevice is the id this device advertises and sends in TransferUuid, and a peer running
 * this client stores it as its paired device.
 */
open class BLEClient(
    val context: Context,
    private val ownUuidDevice: UUID
) : BLEApi {
    /**
     * The companion builds the instance from a Context and reads this device's UUID from
     * DeviceUuid.
     */
    companion object : SingletonHolder<BLEClient, Context>(
        { BLEClient(it, DeviceUuid(it).deviceUuid) })

    /**
     * This is a rendezvous channel handed to the central data plane when it binds. Each string
     * sent into it suspends its sender until the logging loop in init receives it.
     */
    private val myCharacteristicValueChangeNotifications = Channel<String>()
    /**
     * Holds processed incoming messages and is written only on the main thread, by
     * bleMessageReceived.
     */
    private val events = MutableLiveData<BleMessage>()
    /**
     * Holds the combined connection state. Both roles' Rx callbacks, the pairing prompt, the
     * forget paths and cancelConnections all write it, so it shows the last writer rather than one
     * role.
     */
    private val state = MutableLiveData<ConnectionState>()
    private val _btOn = MutableLiveData<Boolean>()
    private val storePairDevice = StorePairDevice(context)
    /**
     * Version number reported to peers in TransferUuid through bleVersion.
     */
    private val _bleVersion = 5

    override fun events(): LiveData<BleMessage> = events
    override fun state(): LiveData<ConnectionState> = state
    override fun getBtOn(): LiveData<Boolean> =
        _btOn

    /**
     * Device from the latest Connected event of either role. A PairPermission ACCEPTED from the
     * peer republishes Connected with it.
     */
    private var latestConnectedDevice: BluetoothDevice? = null
    private var bluetoothObserver: BroadcastReceiver? = null

    /**
     * The single thread that forget and forget-then-connect run on, and the one given to the
     * message queue.
     */
    private val messagesCoroutineContext: ExecutorCoroutineDispatcher =
        newSingleThreadContext("BleMessagesContext")
    private val scope = CustomScope(Dispatchers.IO)
    /**
     * The queue receives the IO scope, this dispatcher and deliverMessage as its delivery
     * function. sendMessage only adds to it.
     */
    private val messagesQueue: BleMessagesQueue = BleMessagesQueue(
        scope,
        messagesCoroutineContext
    ) { bleMessage -> deliverMessage(bleMessage) }

    private var gattCentralServiceConn: GattCentralServiceConn? = null
    private var gattCentralServiceData: GattCentralService.DataPlane? = null
    private val compositeCentralDisposable = CompositeDisposable()
    /**
     * Last state seen from the central stream. Together with peripheralState it drives isConnected
     * and isCentral, and cancelConnections resets both.
     */
    private var centralState: ConnectionState = ConnectionState.Disconnected()

    private var gattServiceConn: GattServiceConn? = null
    private var gattServiceData: GattService.DataPlane? = null
    private val compositePeripheralDisposable = CompositeDisposable()
    private var peripheralState: ConnectionState = ConnectionState.Disconnected()

    private val TAG: String = "BLEMessages"
    /**
     * Wait before scanning and advertising restart after a forget, used both for a local forget
     * and for a ForgetDevice from the peer.
     */
    private val delayForgetInMillis: Long = 3000

    val isEnabled: Boolean = true

    /**
     * Set as soon as advertising is requested, even before the peripheral service is bound.
     * GattServiceConn reads it to start advertising once the data plane arrives.
     */
    private var isAdvertisingState: Boolean = false
    final override val isAdvertising: Boolean get() = isAdvertisingState
    private var isScanningState: Boolean = false
    final override val isScanning: Boolean get() = isScanningState
    override val bleVersion: Int get() = _bleVersion

    /**
     * While this is false, received messages are dropped and scan results are not checked for
     * auto-pair.
     */
    override val isConnected: Boolean get() = centralState is ConnectionState.Connected || peripheralState is ConnectionState.Connected
    override val isCentral: Boolean get() = centralState is ConnectionState.Connected
    private val isCentralConnected get() = centralState is ConnectionState.Connected

    override val storedDeviceName: String?
        get() {
            return storePairDevice.storedDeviceName
        }

    private val permissionManager = PermissionManager(context)

    fun getBtManager(): BluetoothManager? {
        // as? yields null instead of throwing when the service is not a BluetoothManager.
        return context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    }

    fun getBtAdapter(): BluetoothAdapter? {
        return getBtManager()?.adapter
    }

    /**
     * Starts GattService so it runs apart from the binding, then binds with flags 0, so the bind
     * itself does not create the service. The connection object is kept only if bindService
     * returns true, and gattServiceData is filled later in GattServiceConn.onServiceConnected.
     */
    private fun startPeripheralService() {
        try {
            // The static isRunning flag stops repeated calls from starting or binding twice. It is
            // set only after startService returns, so if startService throws, the flag stays false
            // and a later call tries again.
            if (!GattService.isRunning) {
                Intent(context, GattService::class.java).also { intent ->
                    context.startService(intent)
                    GattService.isRunning = true
                    val gattServiceConn = GattServiceConn()
                    if (context.bindService(intent, gattServiceConn, 0)) {
                        this.gattServiceConn = gattServiceConn
                    }
                }
            }
        }
        catch (e: IllegalStateException) {
            // startService throws IllegalStateException when the app may not start a service, for
            // example from the background on newer Android versions. The error is only logged.
            Log.e(TAG, "$e")
        }
    }

    private fun startCentralService() {
        try {
            if (!GattCentralService.isRunning) {
                Intent(context, GattCentralService::class.java).also { intent ->
                    context.startService(intent)
                    GattCentralService.isRunning = true
                    val gattServiceConn = GattCentralServiceConn()
                    // The bind uses an intent with the action "data-plane", unlike the plain
                    // intent that started the service. GattCentralServiceConn receives the
                    // resulting binder.
                    if (context.bindService(
                            Intent("data-plane", null, context, GattCentralService::class.java),
                            gattServiceConn,
                            0
                        )
                    ) {
                        gattCentralServiceConn = gattServiceConn
                    }
                }
            }
        }
        catch (e: IllegalStateException) {
            Log.e(TAG, "$e")
        }
    }

    private fun stopCentralService() {
        // Subscriptions are cleared before unbinding and stopping, so the old data plane's streams
        // no longer reach this client while it shuts down.
        compositeCentralDisposable.clear()
        GattCentralService.isRunning = false
        gattCentralServiceConn?.let { context.unbindService(it) }
        gattCentralServiceConn = null
        Intent(context, GattCentralService::class.java).also { intent ->
            context.stopService(intent)
            gattCentralServiceData = null
            foundDevices.postValue(emptyList())
        }
    }

    private fun stopPeripheralService() {
        // Clearing the flag here means a later startAdvertising call is not skipped by its
        // isAdvertising check.
        isAdvertisingState = false
        compositePeripheralDisposable.clear()
        gattServiceConn?.let { context.unbindService(it) }
        gattServiceConn = null
        Intent(context, GattService::class.java).also { intent ->
            context.stopService(intent)
        }
        // Reset after stopService, so the next startPeripheralService starts and binds the service
        // again.
        GattService.isRunning = false
        gattServiceData = null
    }

    /**
     * Only init calls this, so the Bluetooth state receiver is registered once per instance.
     */
    private fun startServices() {
        if (!isEnabled) {
            return
        }
        startPeripheralService()
        startCentralService()
        registerReceivers()
    }

    private fun registerReceivers() {
        bluetoothObserver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Follows the adapter going off and on: off stops scanning and clears the
                // advertising flag, and on restarts scanning and advertising.
                when(intent?.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        when (intent?.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, -1
                        )) {
                            BluetoothAdapter.STATE_OFF -> {
                                _btOn.value = false
                                stopScanning()
                                // Only the flag is cleared, with no call to the service. Because
                                // the flag is false, the startAdvertising that runs on the next
                                // STATE_ON is not skipped.
                                isAdvertisingState = false
                            }
                            BluetoothAdapter.STATE_ON -> {
                                _btOn.value = true
                                startScanning()
                                startAdvertising()
                            }
                        }
                    }
                }
            }
        }.also { receiver ->
            context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        }
    }

    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Each single result replaces the list with that one device, so foundDevices shows the
            // latest hit rather than a growing list.
            foundDevices.postValue(listOf(result.device))
            val device = result.device
            val deviceHardwareAddress: String = device.address // MAC address
            val name: String = device.name ?: "Unnamed"
            Log.i(TAG, "Found BLE device! Name: $name, address: $deviceHardwareAddress")
            checkIfStoredDevice(listOf(result))
        }

        // A batch replaces the list with all of its devices. A null batch posts nothing and checks
        // nothing.
        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            results?.map { it.device }?.let {
                Log.i(TAG, "Found BLE devices! $it" )
                foundDevices.postValue(it)
            }
            results?.let {
                checkIfStoredDevice(it)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            // Clearing the flag lets the next startScanning call startScan again instead of
            // treating the scan as still running.
            isScanningState = false
            Log.e(TAG, "onScanFailed: $errorCode")
        }

        // Auto-reconnect: when no role is connected and an auto-pair id is stored, the first
        // result whose advertised service UUIDs contain that id is connected. Only a side that was
        // central when the pairing was stored keeps such an id (see processBleMessage).
        private fun checkIfStoredDevice(results: List<ScanResult>) {
            if (isConnected) return  // a device is already connected ignore the found devices

            Log.d(TAG, "checkIfStoredDevice: deviceId: ${storePairDevice.storedDeviceIdForAutoPair}")

            if (storePairDevice.storedDeviceIdForAutoPair != null) {
                val deviceId = ParcelUuid.fromString(storePairDevice.storedDeviceIdForAutoPair)
                val deviceFound = results.firstOrNull {
                    // A result with no scan record or no service UUID list counts as no match.
                    it.scanRecord?.serviceUuids?.contains(deviceId) ?: false
                }
                deviceFound?.let {
                    connect(it.device)
                }
            }
        }
    }

    /**
     * Only devices advertising MY_SERVICE_UUID reach scanCallback.
     */
    private val filter = ScanFilter.Builder()
        .setServiceUuid(ParcelUuid(BleUuids.MY_SERVICE_UUID))
        .build()

    /**
     * Default settings, used whenever startScanning receives null.
     */
    private val scanSettings: ScanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
        .build()

    override fun stopScanning() {
        Log.d(TAG, "stopScanning isScanning: $isScanning")
        // Without Bluetooth permission nothing is stopped, and isScanning keeps its value.
        if (permissionManager.isBluetoothPermissionEnabled()) {
            getBtAdapter()?.bluetoothLeScanner?.stopScan(scanCallback)
            isScanningState = false
            foundDevices.postValue(emptyList())
        }
    }


    /**
     * Requires permission and an adapter that is not known to be off; a null adapter still passes
     * the second check. The central service is started again on each call, because a connection or
     * a cancel stops it.
     */
    override fun startScanning(scanSettings: ScanSettings?) {
        if (!isEnabled || !permissionManager.isBluetoothPermissionEnabled()) {
            return
        }
        if (getBtAdapter()?.isEnabled == false) {
            return
        }
        Log.d(TAG, "startScanning isScanning: $isScanning")
        startCentralService()
        // startScan runs only when no scan is recorded, so repeated calls leave scanCallback
        // registered once.
        if (!isScanning) {
            getBtAdapter()?.bluetoothLeScanner?.startScan(
                listOf(filter),
                scanSettings ?: this.scanSettings,
                scanCallback
            )
        }
        isScanningState = true
    }

    /**
     * Declared before the init block. Kotlin initializes properties and init blocks in source
     * order, and init starts scanning, which posts to this field.
     */
    private var foundDevices = MutableLiveData<List<BluetoothDevice>>()
    override fun foundDevices(): LiveData<List<BluetoothDevice>> = foundDevices

    /**
     * Links are torn down first, so observers get Cancelled and then Disconnected through
     * cancelConnections before both services are stopped.
     */
    override fun stopServices() {
        cancelConnections()
        stopPeripheralService()
        stopCentralService()
    }

    /**
     * If the peripheral service is not bound yet, gattServiceData is null and nothing is
     * advertised now. The flag set below makes GattServiceConn.onServiceConnected start
     * advertising once the bind completes.
     */
    override fun startAdvertising() {
        if (!isEnabled || !permissionManager.isBluetoothPermissionEnabled()) {
            return
        }
        // The flag is cleared again by stopAdvertising, stopPeripheralService and STATE_OFF.
        if (isAdvertising) {
            return
        }
        Log.d(TAG, "startAdvertising - starting...")
        if (getBtAdapter()?.isEnabled == false) {
            return
        }
        startPeripheralService()
        gattServiceData?.startAdvertising(ownUuidDevice)
        isAdvertisingState = true
        Log.d(TAG, "startAdvertising - started")
    }

    override fun stopAdvertising() {
        // The also block also runs on a null result, so the flag is cleared even when no data
        // plane is bound.
        gattServiceData?.stopAdvertising().also {
            isAdvertisingState = false
        }
    }

    /**
     * With a link up, the peer is sent ForgetDevice, the link is torn down, and the new device is
     * connected about 4000 ms later (the 3000 ms forget wait plus 1000 ms) from the messages
     * thread. With no link, connection starts at once.
     */
    override fun connect(device: BluetoothDevice) {
        if (!isEnabled) {
            return
        }
        if (isConnected) {
            scope.launch(messagesCoroutineContext) {
                forgetAndConnectDevice(device)
            }
        } else {
            connectDevice(device)
        }
    }

    /**
     * Drops the peripheral role and scanning before asking the central data plane to connect. If
     * the central service is not bound, gattCentralServiceData is null and no connection is
     * attempted.
     */
    private fun connectDevice(device: BluetoothDevice) {
        gattServiceData?.stopAdvertising()
        stopPeripheralService()
        stopScanning()
        gattCentralServiceData?.connectDevice(device)
    }

    /**
     * Runs on messagesCoroutineContext. The reason CONNECT_OTHER_DEVICE makes cancelConnections
     * publish only Disconnected(reason), without a Cancelled event.
     */
    private suspend fun forgetAndConnectDevice(device: BluetoothDevice) {
        sendMessage(BleMessage.ForgetDevice())
        forgetDevice(reason = FailedConnectionReason.CONNECT_OTHER_DEVICE)
        delay(1000)
        withContext(Dispatchers.Main) {
            connectDevice(device)
        }
    }

    /**
     * The reason goes both into the Disconnected state set here and into cancelConnections, which
     * uses it to decide whether Cancelled is published.
     */
    private suspend fun forgetDevice(device: BluetoothDevice? = null, reason: FailedConnectionReason? = null) {
        removeStoredDevice()
        withContext(Dispatchers.Main) {
            state.setValue(ConnectionState.Disconnected(reason = reason))
            // Also on the main thread, so the links' own disconnect events, delivered there,
            // cannot reach this client before cancelConnections unsubscribes from them.
            cancelConnections(reason)
        }
        // After the withContext block, the delay and the restarts run back on the caller's
        // dispatcher. For both callers, that is the messages thread.
        delay(delayForgetInMillis)
        // if BT and scan permission is enabled this will restart scanning
        startAdvertising()
        startScanning()
    }

    /**
     * ForgetDevice is queued first, then the teardown runs on the messages thread with no reason,
     * so observers see Disconnected, then Cancelled, then Disconnected.
     */
    override fun forget(device: BluetoothDevice?) {
        sendMessage(BleMessage.ForgetDevice())
        scope.launch (messagesCoroutineContext){
            forgetDevice(device)
        }
    }

    /**
     * Called from GattServiceConn.onServiceConnected. Both subscriptions go into
     * compositePeripheralDisposable, which stopPeripheralService clears.
     */
    private fun bindPeripheralEvents() {
        gattServiceData?.connectionState?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    // As peripheral, a Connected event stops advertising and the central service,
                    // then queues this device's TransferUuid with the default 1500 ms delay.
                    when (it) {
                        is ConnectionState.Connected -> {
                            stopAdvertising()
                            stopCentralService()
                            sendUuidInfo()
                            latestConnectedDevice = it.device
                        }
                        is ConnectionState.Failed -> {

                        }
                        is ConnectionState.Disconnected -> {
                            // cancelConnections posts its Cancelled and Disconnected values to the
                            // main looper, so observers get them after the state.value = it below.
                            cancelConnections()
                            if (getBtAdapter()?.isEnabled == true) {
                                startScanning()
                                startAdvertising()
                            }
                        }
                        else -> {}
                    }
                    // Both fields are updated after the branch. For Disconnected,
                    // cancelConnections has already set peripheralState to Disconnected.
                    state.value = it
                    peripheralState = it
                }
            )?.let {
                compositePeripheralDisposable.add(it)
            }
        gattServiceData?.messageReceived?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            {
                bleMessageReceived(it)
            }
        )?.let {
            compositePeripheralDisposable.add(it)
        }
    }

    /**
     * Mirrors bindPeripheralEvents for the central role. Called from
     * GattCentralServiceConn.onServiceConnected, it adds both subscriptions to
     * compositeCentralDisposable.
     */
    private fun bindCentralEvents() {
        gattCentralServiceData?.connectionState?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    when (it) {
                        is ConnectionState.Connected -> {
                            // As central, Connected stops scanning, advertising and the peripheral
                            // service, then sends TransferUuid after 1000 ms, which is 500 ms
                            // sooner than the peripheral side.
                            stopScanning()
                            stopAdvertising()
                            stopPeripheralService()
                            sendUuidInfo(1000)
                            latestConnectedDevice = it.device
                        }
                        is ConnectionState.Failed -> {

                        }
                        is ConnectionState.Disconnected -> {
                            cancelConnections()
                            if (getBtAdapter()?.isEnabled == true) {
                                startScanning()
                                startAdvertising()
                            }
                        }
                        else -> {}
                    }
                    state.value = it
                    // Assigned after the branch, so inside the Connected branch isConnected still
                    // reads the previous centralState.
                    centralState = it
                }
            )?.let {
                compositeCentralDisposable.add(it)
            }
        gattCentralServiceData?.messageReceived?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            {
                bleMessageReceived(it)
            }
        )?.let {
            compositeCentralDisposable.add(it)
        }
    }

    /**
     * Runs on the main thread from either role's stream. Messages that arrive while neither role
     * is Connected are dropped before processing, and that includes the time a pairing prompt is
     * waiting on the peripheral side.
     */
    private fun bleMessageReceived(messageReceived: BleMessageReceived) {
        Log.d(TAG, "Read bleMessage: ${messageReceived.message.javaClass.simpleName}")
        if (!isConnected) {
            Log.d(TAG, "Device not fully connected, state: ${state.value}")
            return
        }
        // Observers receive the processed message. GoToRecordingView arrives with its password
        // already decrypted; one that cannot be decrypted is dropped, and the link stays open.
        val message = try {
            processBleMessage(messageReceived)
        } catch (e: Exception) {
            Log.e(TAG, "Could not process bleMessage: $e")
            return
        }
        events.value = message
    }

    /**
     * Sends the identity the peer stores after connecting: a display name (DeviceName, or the
     * manufacturer if that is null), the model, the own UUID, the OS release, bleVersion and the
     * platform.
     */
    private fun sendUuidInfo(delay: Long = 1500) {
        val deviceName = DeviceName.getDeviceName(context) ?: Build.MANUFACTURER
        sendMessage(
            BleMessage.TransferUuid(
                deviceName,
                Build.MODEL,
                ownUuidDevice.toString(),
                "12.5",
                Build.VERSION.RELEASE,
                bleVersion,
                BleDeviceOS.ANDROID
            ),
            delay
        )
    }

    /**
     * Only adds the message with delayInMillis; deliverMessage, which the queue was built with,
     * does the write.
     */
    override fun sendMessage(bleMessage: BleMessage, delayInMillis: Long) {
        if (!isEnabled) {
            return
        }
        messagesQueue.addMessage(bleMessage, delayInMillis)
    }

    /**
     * Writes to both data planes. After a connection, the other role's service is stopped and its
     * data plane set to null, so only the live link receives the message; with neither bound,
     * nothing is sent.
     */
    private suspend fun deliverMessage(bleMessage: BleMessage) {
        Log.d(TAG, "Write bleMessage: ${bleMessage.javaClass.simpleName}")
        gattServiceData?.sendMessage(bleMessage)
        gattCentralServiceData?.sendMessage(bleMessage)
    }

    /**
     * Returns the message to publish on events and may change state, the stored pairing and the
     * links along the way. It runs on the main thread, which its direct state.value writes
     * require.
     */
    private fun processBleMessage(messageReceived: BleMessageReceived): BleMessage {
        var message = messageReceived.message
        when(message) {
            is BleMessage.GoToRecordingView -> {
                // The password is decrypted with PASSWORD_KEY, and the other fields are passed
                // unchanged into a new GoToRecordingView.
                val cryptLib = CryptLib()
                message = with(message as BleMessage.GoToRecordingView) {
                    BleMessage.GoToRecordingView(
                        authorUsername,
                        cryptLib.decryptCipherTextWithRandomIV(
                            authorPassword,
                            BleMessage.GoToRecordingView.PASSWORD_KEY
                        ),
                        pairingID,
                        authorUserID,
                        originalObservationTitle,
                        reflectionId,
                        bookingId,
                        authorFirstName,
                        authorLastName,
                        bleVersion,
                        anonRequired,
                        anonymise,
                        quality
                    )
                }
            }
            is BleMessage.ForgetDevice -> {
                // A forget started by the peer: the same teardown as forgetDevice, done on the
                // main thread with no reason. Observers see Disconnected now, then Cancelled and
                // Disconnected from cancelConnections' post.
                state.value = ConnectionState.Disconnected()
                removeStoredDevice()
                cancelConnections()
                // This runs on the main thread 3000 ms later.
                mainHandler.postDelayed(
                    {
                        this@BLEClient.startAdvertising()
                        this@BLEClient.startScanning()
                    },
                    delayForgetInMillis
                )
            }
            is BleMessage.TransferUuid -> {
                // The peer's TransferUuid means the link is up, so advertising stops. A peripheral
                // that receives an id other than the stored one asks the user first. A central, or
                // a peripheral that sees its known peer, stores the pairing at once.
                stopAdvertising()
                if (!isCentralConnected && storePairDevice.storedDeviceId != (message as BleMessage.TransferUuid).uuid) {
                    // ask permission here to user if reconnection change is ok
                    val connectionState = state.value
                    // On this path the central role is not connected, so marking the peripheral
                    // role Disconnected makes isConnected false. Incoming messages are then
                    // dropped until the user accepts.
                    peripheralState = ConnectionState.Disconnected()
                    // The peer, on receiving PENDING, publishes PermissionPending, and the
                    // ACCEPTED sent below makes it publish Connected.
                    sendMessage(BleMessage.PairPermission(BleMessage.PairPermission.State.PENDING))
                    this.state.value = ConnectionState.AskPermission(
                        (message as BleMessage.TransferUuid).name,
                        {
                            // On accept, the state from before the prompt is restored and only
                            // then are the peer id, name and auto-pair id stored.
                            this.sendMessage(BleMessage.PairPermission(BleMessage.PairPermission.State.ACCEPTED))
                            if (connectionState != null) {
                                peripheralState = connectionState
                            }
                            this.state.value = connectionState
                            // isCentralConnected is read when the user accepts, so the auto-pair
                            // id is kept only if this side is central at that moment.
                            storePairDevice.storedDeviceIdForAutoPair = if (isCentralConnected) {
                                (message as BleMessage.TransferUuid).uuid
                            } else {
                                null
                            }
                            storePairDevice.storedDeviceId = (message as BleMessage.TransferUuid).uuid
                            storePairDevice.storedDeviceName = (message as BleMessage.TransferUuid).name
                        }
                    )
                    // Returned early so the pairing is stored only from the accept callback.
                    // Observers still receive the TransferUuid event.
                    return message
                }
                // Example: after A (central) connects to B, A stores B's uuid as both stored id
                // and auto-pair id, while B stores A's uuid with a null auto-pair id. Only A's
                // scan callback will then auto-connect to a matching result.
                storePairDevice.storedDeviceIdForAutoPair = if (isCentralConnected) {
                    (message as BleMessage.TransferUuid).uuid
                } else {
                    null
                }
                storePairDevice.storedDeviceId = (message as BleMessage.TransferUuid).uuid
                storePairDevice.storedDeviceName = (message as BleMessage.TransferUuid).name
            }
            is BleMessage.PairPermission -> {
                // PENDING is sent by a peripheral peer while its user decides. ACCEPTED
                // republishes Connected with latestConnectedDevice, and does nothing if no device
                // was recorded.
                when ((message as BleMessage.PairPermission).state) {
                    BleMessage.PairPermission.State.ACCEPTED -> {
                        latestConnectedDevice?.let {
                            this.state.value = ConnectionState.Connected(it)
                        }
                    }
                    BleMessage.PairPermission.State.PENDING -> {
                        this.state.value = ConnectionState.PermissionPending
                    }
                    else -> {}
                }
            }
            else -> {}
        }
        return message
    }

    /**
     * Disconnects both links, stops both services, releases the queue and resets both role states,
     * so isConnected is false when this returns.
     */
    private fun cancelConnections(reason: FailedConnectionReason? = null) {
        gattCentralServiceData?.disconnect()
        gattServiceData?.disconnect()
        stopCentralService()
        stopPeripheralService()
        messagesQueue.release()
        centralState = ConnectionState.Disconnected()
        peripheralState = ConnectionState.Disconnected()
        // Posted to the main looper because this can run on the messages thread.
        mainHandler.post {
            // setValue delivers synchronously on the main thread, so active observers get
            // Cancelled and then Disconnected(reason) as two separate values.
            if (reason == FailedConnectionReason.CONNECT_OTHER_DEVICE) {
                // no cancelled event when connecting to another device
            } else {
                state.value = ConnectionState.Cancelled
            }
            state.value =
                ConnectionState.Disconnected(reason = reason)
        }
    }

    override fun removeStoredDevice() {
        // Called before each forget teardown, whether started here or by the peer.
        storePairDevice.reset()
    }

    /**
     * Its onServiceConnected runs on the main thread once the bind succeeds. It hands over the
     * logging channel, then subscribes to the central streams.
     */
    private inner class GattCentralServiceConn: ServiceConnection {
        var binding: GattCentralService.DeviceAPI? = null

        override fun onServiceDisconnected(name: ComponentName?) {
            // Only the reference is dropped here; the Rx subscriptions stay until
            // stopCentralService clears them.
            gattCentralServiceData = null
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            gattCentralServiceData = binder as GattCentralService.DataPlane
            gattCentralServiceData?.setMyCharacteristicChangedChannel(myCharacteristicValueChangeNotifications)
            bindCentralEvents()
        }
    }

    /**
     * Its onServiceConnected subscribes to the peripheral streams and finishes any advertising
     * request made before the bind completed.
     */
    private inner class GattServiceConn: ServiceConnection {
        var binding: GattCentralService.DeviceAPI? = null

        override fun onServiceDisconnected(name: ComponentName?) {
            binding = null
            gattServiceData = null
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            binding = binder as? GattCentralService.DeviceAPI
            gattServiceData = binder as? GattService.DataPlane
            bindPeripheralEvents()
            // isAdvertising can already be true here because startAdvertising sets the flag even
            // when the data plane was still null.
            if (isAdvertising) {
                gattServiceData?.startAdvertising(ownUuidDevice)
            }
        }
    }

    private val defaultScope = CoroutineScope(Dispatchers.Default)
    /**
     * Main-looper handler used to move state writes off the messages thread and to schedule the
     * delayed restart after a peer's ForgetDevice.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Must run on the main thread, because the _btOn.value assignment uses setValue.
     */
    init {
        // A null adapter stores null here, not false.
        _btOn.value = getBtAdapter()?.isEnabled
        startServices()
        // With Bluetooth already on, the device scans and advertises as the STATE_ON broadcast starts it.
        startScanning()
        startAdvertising()

        // Logs characteristic change notifications from the central service
        defaultScope.launch {
            for(msg in myCharacteristicValueChangeNotifications) {
                mainHandler.let { Log.d(TAG, msg) }
            }
        }
    }

}
