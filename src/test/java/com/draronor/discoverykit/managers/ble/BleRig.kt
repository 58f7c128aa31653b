package com.draronor.discoverykit.managers.ble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.draronor.discoverykit.application.DeviceUuid
import com.draronor.discoverykit.managers.ble.advertiser.BleAdvertiser
import com.draronor.discoverykit.managers.ble.advertiser.GattService
import com.draronor.discoverykit.managers.ble.central.GattCentralService
import com.draronor.discoverykit.utils.GsonAdapters
import com.draronor.discoverykit.utils.randomUUID
import com.google.gson.GsonBuilder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.UUID
import kotlin.concurrent.thread
import no.nordicsemi.android.ble.data.DataStream
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothGattServer

/**
 * The radio under the app's BLE link, and the devices at its far end. Robolectric's Bluetooth shadows are the
 * radio (this device's adapter, scanner, advertiser, GATT server and client connections); [RadioGatt] and
 * [RadioGattServer] hand what this device writes or notifies to the peer it is addressed to, as the air would.
 */
class BleRig {
    val context: Application = ApplicationProvider.getApplicationContext()
    val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    val peers = mutableListOf<BlePeer>()
    /** This device's GATT server, once GattService opened it. */
    var server: BluetoothGattServer? = null

    init {
        shadowOf(adapter).setEnabled(true)
        // the app's process-wide BLE client is new at each StartProgram.launch(), as in a new process
        GattService.isRunning = false
        GattCentralService.isRunning = false
        current = this
    }

    val ownUuid: UUID get() = DeviceUuid(context).deviceUuid
    val scanner get() = shadowOf(adapter.bluetoothLeScanner)
    val advertiser get() = shadowOf(adapter.bluetoothLeAdvertiser)

    /** Switches the adapter as the user does in the system settings; Android broadcasts the change. */
    fun bluetooth(on: Boolean) {
        shadowOf(adapter).setEnabled(on)
        context.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
            .putExtra(BluetoothAdapter.EXTRA_STATE, if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF))
        idle()
    }

    fun peer(address: String) = peers.first { it.device.address == address }

    companion object {
        lateinit var current: BleRig
        val main get() = Handler(Looper.getMainLooper())

        /** Runs the main looper while real time goes by (the app's timers and coroutine delays are real). */
        fun idle(millis: Long = 50) {
            val end = System.currentTimeMillis() + millis
            do step() while (System.currentTimeMillis() < end)
        }

        fun waitFor(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMillis
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
                step()
            }
        }

        private fun step() {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
        }
    }
}

/**
 * A device running the other end of the same protocol: it advertises what BleAdvertiser makes of its id, serves
 * the service and characteristic that GattService serves, sends what BleMessagesHandler encodes (the JSON, then
 * "EOM"; notifications split into 20-byte packets as Nordic's split() does) and reassembles what it gets with
 * JsonEomMerger, as the app does.
 */
class BlePeer(val name: String, address: String, serviceUuid: UUID = BleUuids.MY_SERVICE_UUID) {
    /** Its device id, made as the app makes its own (DeviceUuid). */
    val uuid: UUID = ('0'..'9').randomUUID()
    private val rig = BleRig.current
    val device: BluetoothDevice = rig.adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }
    private val characteristic = BluetoothGattCharacteristic(
        BleUuids.MY_CHARACTERISTIC_UUID,
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
    ).apply {
        addDescriptor(BluetoothGattDescriptor(BleUuids.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID,
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        .apply { addCharacteristic(characteristic) }
    /** This device's client connections to the peer (its central's, and GattService's for a connected central). */
    private val gatts = mutableListOf<BluetoothGatt>()
    /** Whether the peer is in range to answer a connection request. */
    var inRange = true
    /** The messages this device sent to the peer, in the order they arrived. */
    val received = mutableListOf<BleMessage>()
    /** While stalled, the peer takes what this device sends but acknowledges none of it. */
    var stalled = false
    val held = mutableListOf<() -> Unit>()
    private val merger = JsonEomMerger()
    private var stream = DataStream()
    private val gson = GsonBuilder().registerTypeAdapterFactory(GsonAdapters.bleMessagesGsonAdapter()).create()
    private var requestId = 0

    init {
        rig.peers += this
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            gatts += gatt
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).allowCharacteristicNotification(characteristic)
            // the link comes up once connectGatt has returned, or the radio gives up (status 8: connection timeout)
            BleRig.main.post {
                if (inRange) shadowOf(gatt).notifyConnection(device.address)
                else shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 8, BluetoothGatt.STATE_DISCONNECTED)
            }
        }
    }

    /** One advertisement, as BleAdvertiser.advertiseData(uuid) puts it on the air, seen by this device's scans. */
    fun advertise() {
        val data = BleAdvertiser.advertiseData(uuid)
        val bytes = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN)
        data.serviceUuids.forEach {
            bytes.put(17).put(0x07) // a complete list of 128-bit service UUIDs
            bytes.putLong(it.uuid.leastSignificantBits).putLong(it.uuid.mostSignificantBits)
        }
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java)
            .invoke(null, bytes.array().copyOf(bytes.position())) as ScanRecord
        val result = ScanResult(device, record, -50, System.nanoTime())
        rig.scanner.activeScans.filter { scan -> scan.scanFilters().any { it.matches(result) } }
            .forEach { it.scanCallback()?.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        BleRig.idle()
    }

    /** Whether the peer is this device's central (it writes to this device's server) or its peripheral (it notifies). */
    private var central = false

    /** As a central: connects to this device's GATT server and subscribes to its notifications. */
    fun connectToServer() {
        central = true
        val server = shadowOf(checkNotNull(rig.server) { "this device serves no GATT server: it does not advertise" })
        // GattService answers the connection while the radio's thread waits
        thread { server.notifyConnection(device) }
        BleRig.waitFor("GattService's connection to $name") { gatts.isNotEmpty() }
        val cccd = serverCharacteristic().getDescriptor(BleUuids.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID)
        server.gattServerCallback.onDescriptorWriteRequest(device, ++requestId, cccd, false, true, 0,
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        BleRig.idle()
    }

    private fun serverCharacteristic() = rig.server!!.getService(BleUuids.MY_SERVICE_UUID)!!
        .getCharacteristic(BleUuids.MY_CHARACTERISTIC_UUID)

    /** Sends a message: written to this device's server when the peer is its central, else notified. */
    fun send(message: BleMessage) {
        val json = BleMessagesHandler(object : BleMessagesHandlerListener {
            override fun onMessage(message: BleMessage) {}
        }).dataFromBleMessage(message)
        if (central) {
            listOf(json, GattService.eomBytes).forEach {
                shadowOf(rig.server!!).notifyOnCharacteristicWriteRequest(device, ++requestId, serverCharacteristic(),
                    false, true, 0, it)
            }
        } else {
            val gatt = gatts.last()
            (json.toList().chunked(20).map { it.toByteArray() } + listOf(GattService.eomBytes)).forEach {
                shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic, it)
            }
        }
        BleRig.idle()
    }

    /** A packet from this device, written or notified: reassembled as the app reassembles its own. */
    fun take(packet: ByteArray) = synchronized(this) {
        if (merger.merge(stream, packet, 0)) {
            received += gson.fromJson(stream.toByteArray().toString(Charsets.UTF_8), BleMessage::class.java)
            stream = DataStream()
        }
    }

    /** Acknowledges what it held and takes the rest as it comes. */
    fun release() {
        stalled = false
        held.forEach { BleRig.main.post(it) }
        held.clear()
        BleRig.idle()
    }

    val transferUuid get() = BleMessage.TransferUuid(name, "Tab S9", uuid.toString(), "12.5", "14", 5, BleDeviceOS.ANDROID)

    /** This device connects to the peer (as a tap on the pairing screen does), and the peer's user accepts it. */
    fun acceptConnectionFrom(client: BLEApi) {
        client.connect(device)
        BleRig.waitFor("this device's id at $name") { received.any { it is BleMessage.TransferUuid } }
        send(transferUuid)
        send(BleMessage.PairPermission(BleMessage.PairPermission.State.ACCEPTED))
    }

    /** The link drops with the given HCI status (8: connection timeout, as out of range; 19: ended by the peer). */
    fun disconnect(status: Int) {
        gatts.forEach { shadowOf(it).gattCallback.onConnectionStateChange(it, status, BluetoothGatt.STATE_DISCONNECTED) }
        rig.server?.let { shadowOf(it).notifyDisconnection(device) }
        BleRig.idle()
    }
}

/** This device's client connections: what it writes goes to the peer. */
@Implements(BluetoothGatt::class)
class RadioGatt : ShadowBluetoothGatt() {
    @RealObject lateinit var gatt: BluetoothGatt

    @Implementation(minSdk = 33)
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int {
        val peer = BleRig.current.peer(gatt.device.address)
        peer.take(value)
        if (!peer.stalled) return super.writeCharacteristic(characteristic, value, writeType)
        peer.held += { super.writeCharacteristic(characteristic, value, writeType) }
        return BluetoothGatt.GATT_SUCCESS
    }
}

/** This device's GATT server: what it notifies goes to the peer, and the radio confirms each notification sent. */
@Implements(BluetoothGattServer::class)
class RadioGattServer : ShadowBluetoothGattServer() {
    @RealObject lateinit var server: BluetoothGattServer

    @Implementation
    override fun addService(service: BluetoothGattService): Boolean {
        BleRig.current.server = server
        return super.addService(service)
    }

    @Implementation(minSdk = 33)
    protected fun notifyCharacteristicChanged(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic,
                                              confirm: Boolean, value: ByteArray): Int {
        val peer = BleRig.current.peer(device.address)
        peer.take(value)
        val sent = { gattServerCallback.onNotificationSent(device, BluetoothGatt.GATT_SUCCESS) }
        if (peer.stalled) peer.held += sent else BleRig.main.post(sent)
        return BluetoothStatusCodes.SUCCESS
    }
}
