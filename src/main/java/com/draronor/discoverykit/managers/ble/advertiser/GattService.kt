/*
 * An Android bound service that makes this device a BLE GATT peripheral. It advertises its own
 * UUID and hosts one GATT service with a single characteristic that a peer can read, write and
 * subscribe to. Clients bind to get DataPlane and call startAdvertising, which stores the UUID
 * and, if Bluetooth is on and permitted, opens a fresh ServerManager and starts advertising.
 * Incoming writes are merged, parsed from JSON into BleMessage and emitted on messageReceived.
 * Outgoing messages go out as notifications followed by an EOM marker. A broadcast receiver tears
 * everything down when the adapter turns off and restarts it with the last UUID when the adapter
 * turns on.
 */
package com.draronor.discoverykit.managers.ble.advertiser

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Process
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.ble.BleMessageReceived
import com.draronor.discoverykit.managers.ble.BleUuids
import com.draronor.discoverykit.managers.ble.ConnectionState
import com.draronor.discoverykit.managers.ble.JsonEomMerger
import com.draronor.discoverykit.managers.ble.central.GattCentralService
import com.draronor.discoverykit.utils.GsonAdapters

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.UUID

import kotlinx.coroutines.runBlocking

import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.BleServerManager
import no.nordicsemi.android.ble.exception.DeviceDisconnectedException
import no.nordicsemi.android.ble.exception.InvalidRequestException
import no.nordicsemi.android.ble.exception.RequestFailedException
import no.nordicsemi.android.ble.ktx.suspend
import no.nordicsemi.android.ble.observer.ServerObserver

class GattService : Service() {

  companion object {
    private const val TAG = "gatt-service"
    private const val TAG_ADVERTISER = "ble-advertiser"
    /**
     * Sent as its own notification after each message body so the peer can tell where one JSON
     * message ends.
     */
    val eomBytes = "EOM".toByteArray(StandardCharsets.UTF_8)
    private val CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    var isRunning = false
  }

  private lateinit var bluetoothObserver: BroadcastReceiver
  /**
   * PublishSubject keeps no history, so subscribers get only the states emitted after they
   * subscribe.
   */
  private val connectionState: PublishSubject<ConnectionState> = PublishSubject.create()
  private val messageReceived: PublishSubject<BleMessageReceived> = PublishSubject.create()
  private var serverManager: ServerManager? = null
  private val permissionManager = PermissionManager(this)
  /**
   * Stays null until the first startAdvertising call, so an adapter STATE_ON broadcast before then
   * restarts nothing.
   */
  private var latestAdvertisedOwnUuid: UUID? = null

  inner class Callback : AdvertiseCallback() {
    override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
      Log.i(TAG, "LE Advertise Started.")
    }

    override fun onStartFailure(errorCode: Int) {
      Log.w(TAG_ADVERTISER, "LE Advertise Failed: $errorCode")
      // Only the data-too-large error triggers a retry; every other error code is only logged.
      if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
        fallbackStartTooLargeFailure()
      }
    }
  }

  /**
   * The same instance is passed to both startAdvertising and stopAdvertising, because the platform
   * identifies which advertisement to stop by its callback.
   */
  private var bleAdvertiseCallback: Callback? = Callback()

  override fun onCreate() {
    super.onCreate()
    bluetoothObserver = object : BroadcastReceiver() {
      override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action

        if (intent?.action != null) {
          if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {
            // The default of -1 and the transitional TURNING_ON/TURNING_OFF states fall through,
            // so nothing happens for them.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
              BluetoothAdapter.STATE_OFF -> disableBleServices()
              BluetoothAdapter.STATE_ON -> latestAdvertisedOwnUuid?.let { enableBleServices(ownUuid = it) }
            }
          }
        }
      }
    }
    registerReceiver(bluetoothObserver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
  }

  override fun onDestroy() {
    super.onDestroy()
    unregisterReceiver(bluetoothObserver)
    // Runs after the receiver is unregistered, so a late STATE_ON broadcast cannot restart the
    // services.
    disableBleServices()
    Log.d(TAG, "GattService:onDestroy")
  }

  /**
   * Each bind gets a new DataPlane, but every instance reads and changes the same service state.
   */
  override fun onBind(intent: Intent?): IBinder = DataPlane()

  inner class DataPlane : Binder(), GattCentralService.DeviceAPI, AdvertiserApi {
    override fun connectDevice(device: BluetoothDevice) {
    }

    override val connectionState: Observable<ConnectionState> get() = this@GattService.connectionState
    override val messageReceived: Observable<BleMessageReceived> get() = this@GattService.messageReceived

    override suspend fun sendMessage(message: BleMessage) {
      serverManager?.sendMessage(message)
    }

    @Synchronized
    override fun disconnect() {
      serverManager?.disconnect()
      // Nulling the manager makes later sendMessage calls no-ops through the safe call, until
      // startAdvertising builds a new one.
      serverManager?.close()
      serverManager = null
    }

    override fun startAdvertising(ownUuid: UUID) {
      // The UUID is stored before enabling, so if enabling returns early because Bluetooth is off,
      // the STATE_ON receiver can still start it later.
      latestAdvertisedOwnUuid = ownUuid
      enableBleServices(ownUuid = ownUuid)
    }

    override fun stopAdvertising() {
      this@GattService.stopAdvertising()
    }
  }

  /**
   * Renames the adapter to Build.MODEL, then retries advertising with the last stored UUID.
   */
  fun fallbackStartTooLargeFailure() {
    if (!permissionManager.isBluetoothPermissionEnabled()) return
    val adapter = BluetoothAdapter.getDefaultAdapter()
    adapter.name = Build.MODEL
    latestAdvertisedOwnUuid?.let { startAdvertising(ownUuid = it) }
  }

  @Synchronized
  private fun enableBleServices(ownUuid: UUID) {
    val bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return
    val bluetoothAdapter = bluetoothManager.adapter
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) return
    if (!permissionManager.isBluetoothPermissionEnabled()) return

    Log.d("GattService", "GattService:enableBleServices $ownUuid")
    // The old server is closed before a new one is opened, so repeated startAdvertising calls
    // never leave two GATT servers running.
    serverManager?.close()
    serverManager = ServerManager(this).apply { open() }
    // The server is opened before advertising starts, so a peer that connects from the advert
    // finds the service already there.
    startAdvertising(ownUuid)
  }

  private fun startAdvertising(ownUuid: UUID) {
    if (!permissionManager.isBluetoothPermissionEnabled()) return
    val bluetoothLeAdvertiser =
      (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.bluetoothLeAdvertiser ?: return
    val settings = BleAdvertiser.settings()
    val data = BleAdvertiser.advertiseData(ownUuid)
    bluetoothLeAdvertiser.startAdvertising(settings, data, bleAdvertiseCallback!!)
  }

  @Synchronized
  private fun disableBleServices() {
    stopAdvertising()
    serverManager?.close()
    serverManager = null
    // Emitted without a device, unlike the per-device Disconnected sent when the last peer leaves.
    connectionState.onNext(ConnectionState.Disconnected())
  }

  private fun stopAdvertising() {
    if (!permissionManager.isBluetoothPermissionEnabled()) return
    Log.d(TAG, "GattService:stopAdvertising")
    val advertiseCallback = bleAdvertiseCallback ?: return
    val mBluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    mBluetoothManager.adapter?.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
  }

  interface AdvertiserApi {
    fun startAdvertising(uuid: UUID)
    fun stopAdvertising()
  }

  private inner class ServerManager(val context: Context) : BleServerManager(context), ServerObserver {
    private val gson = Gson()
    /**
     * A shared characteristic holds one value for all connections. The cccd() descriptor lets a
     * peer turn on notifications.
     */
    private val myGattCharacteristic = sharedCharacteristic(
      BleUuids.MY_CHARACTERISTIC_UUID,
      BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
      BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE,
      cccd(),
      description("A characteristic to be read", false)
    )
    private val myGattService: BluetoothGattService = service(BleUuids.MY_SERVICE_UUID, myGattCharacteristic)
    private val myGattServices: List<BluetoothGattService> = Collections.singletonList(myGattService)
    /**
     * Keyed by device address. connectDevice allows at most one entry.
     */
    val serverConnections: MutableMap<String, ServerConnection> = mutableMapOf()

    /**
     * The message is serialized to JSON, encoded as UTF-8 and sent to each connection as the body
     * followed by EOM. Each send suspends until it finishes. A failure is logged and rethrown,
     * which stops the sends to any remaining connections.
     */
    suspend fun sendMessage(message: BleMessage) {
      try {
        val list = gson.toJson(message)
        log(Log.DEBUG, "GattService:Write bleMessage: $list")
        val value = list.toByteArray(StandardCharsets.UTF_8)
        // Each message is terminated by an EOM marker
        serverConnections.values.forEach {
          it.sendNotificationForMyGattCharacteristic(value)
          it.sendNotificationForMyGattCharacteristic(eomBytes)
        }
      } catch (e: RequestFailedException) {
        log(Log.ERROR, "GattService:Could not send BleMessage: $e")
        throw e
      } catch (e: DeviceDisconnectedException) {
        log(Log.ERROR, "GattService:Could not send BleMessage: $e")
        throw e
      } catch (e: InvalidRequestException) {
        log(Log.ERROR, "GattService:Could not send BleMessage: $e")
        throw e
      }
    }

    fun disconnect() {
      // Each connection queues a disconnect and is then closed. The map itself is not cleared
      // here.
      serverConnections.values.forEach {
        it.disconnect().enqueue()
        it.close()
      }
    }

    override fun initializeServer(): List<BluetoothGattService> {
      // Registering this object as the observer routes connect and disconnect events to the
      // overrides below.
      setServerObserver(this)
      return myGattServices
    }

    override fun onServerReady() {
      log(Log.INFO, "Gatt server ready")
    }

    override fun onDeviceConnectedToServer(device: BluetoothDevice) {
      log(Log.DEBUG, "Device connected $this@GattService ${device}")
      connectDevice(device)
    }

    private fun connectDevice(device: BluetoothDevice) {
      // runBlocking blocks the callback thread until the connect attempt succeeds or fails.
      runBlocking {
        // Only a single connection is kept
        if (serverConnections.isNotEmpty()) return@runBlocking
        val address = device.address
        val gattServer = ServerConnection().apply {
          log(Log.DEBUG, "ServerConnection created for ${device.name} - ${device.address}")
          useServer(this@ServerManager)
        }
        try {
          gattServer.connect(device)
            .suspend()
        } catch (e: Exception) {
          log(Log.ERROR, "GattService:Could not connect to ${device.address}: $e")
          gattServer.close()
          return@runBlocking
        }
        // The address is stored only after a successful connect, so a failed attempt leaves the
        // map empty and the next device can connect.
        serverConnections[address] = gattServer
      }
    }

    override fun onDeviceDisconnectedFromServer(device: BluetoothDevice) {
      log(Log.DEBUG, "Device disconnected ${device.address}")
      // The removed connection is closed. Disconnected is emitted only once no connection remains.
      serverConnections.remove(device.address)?.close()

      if (serverConnections.isEmpty()) {
        connectionState.onNext(ConnectionState.Disconnected(device = device))
      }
    }

    override fun log(priority: Int, message: String) {
      // Only ERROR messages are printed. DEBUG and INFO calls from the server and from its
      // connections are dropped.
      if (priority == Log.ERROR) {
        Log.println(priority, TAG, message)
      }
    }

    inner class ServerConnection : BleManager(context) {
      /**
       * Created in initialize and quit in close, so each connection owns one messaging thread for
       * as long as it is open.
       */
      private var messagingThread: HandlerThread? = null

      override fun close() {
        super.close()
        messagingThread?.quitSafely()
        messagingThread = null
      }

      suspend fun sendNotificationForMyGattCharacteristic(value: ByteArray) {
        // split() breaks the value into packets that fit the MTU, and the call suspends until
        // every packet has been sent.
        sendNotification(myGattCharacteristic, value).split().suspend()
      }

      override fun log(priority: Int, message: String) {
        this@ServerManager.log(priority, message)
      }

      override fun initialize() {
        log(Log.DEBUG, "GattService:initialize")
        super.initialize()

        val myServerCallback = setWriteCallback(myGattCharacteristic)

        // A dedicated high-priority thread runs the write callback and the merging, off the main
        // thread.
        val handler = HandlerThread("GattMessagingThread", Process.THREAD_PRIORITY_URGENT_DISPLAY).apply {
          start()
          messagingThread = this
        }.run { Handler(this.looper) }

        myServerCallback
          .setHandler(handler)
          .merge(JsonEomMerger())
          .with { device, data ->

            data.value?.let {
              val json = it.toString(Charsets.UTF_8)
              log(Log.DEBUG, "GattService:writeCallback $json")

              // A parser with the BleMessage adapter factory is built for each message. Input that
              // cannot be parsed is logged and dropped, so nothing is emitted for it.
              val messageGson = GsonBuilder()
                .registerTypeAdapterFactory(GsonAdapters.bleMessagesGsonAdapter())
                .create()
              val fromJson: BleMessage
              try {
                fromJson = messageGson.fromJson(json, BleMessage::class.java)
                messageReceived.onNext(BleMessageReceived(fromJson, device))
              } catch (e: Exception) {
                log(Log.ERROR, "GattService:writeCallback - Could not parse BleMessage: $e")
              }
            } ?: kotlin.run {
              log(Log.ERROR, "GattService:writeCallback - Data value is null")
            }
          }
      }

      override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
        // Connected is emitted here, while the library sets up the connection, using the current
        // bluetoothDevice. If that is null, nothing is emitted.
        bluetoothDevice?.let { this@GattService.connectionState.onNext(ConnectionState.Connected(it)) }
        // Returning true for any peer means every connection is accepted without checking its
        // services.
        return true
      }

      override fun shouldClearCacheWhenDisconnected(): Boolean {
        // Tells the library to clear the device's GATT cache after every disconnect.
        return true
      }
    }
  }
}
