/*
 * Runs one Bluetooth LE printer link: it scans for devices by name, connects, tunes the link,
 * finds one GATT service with five required characteristics, and then streams print or firmware
 * payloads in 500-byte chunks. Control runs from startScan to the listener's onDeviceFound and
 * then to connect. After that, the GATT callback chain of connection, MTU, service discovery and
 * characteristic setup ends in CONNECTED. A transfer starts when startPrint or
 * startFirmwareTransfer writes an info header. Then startPrintSend or startFirmwareSend resets the
 * shared chunk counter and sends chunk zero, and each later send call sends the next chunk until a
 * "filedone" marker. All state lives in one process-wide instance, and each state assignment is
 * pushed to the listener.
 */
package printer.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import timber.log.Timber
import model.DesignInfo
import v4.app.sketchon.b2b.MainMenu
import v4.app.sketchon.b2b.R
import java.nio.charset.Charset
import kotlin.properties.Delegates

class BlePrinter private constructor() {
    companion object {
        /**
         * The singleton keeps a Context in its context field for the life of the process, which is
         * why the static-leak lint is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: BlePrinter? = null

        /**
         * Payloads are split at this size: a 1200-byte payload goes out as 0..500, 500..1000 and
         * 1000..1200, which is three chunks.
         */
        private const val CHUNK_SIZE = 500

        @JvmStatic
        fun getInstance(): BlePrinter {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: BlePrinter().also {
                    instance = it
                }
            }
        }
    }

    /**
     * Set by startPrint or startFirmwareTransfer to show which payload the shared counter and data
     * characteristic are carrying.
     */
    enum class TransferType {
        PRINK, FIRMWARE
    }

    enum class ConnectionState {
        IDLE,
        SCANNING,
        CONNECTING,
        CONNECTED
    }

    /**
     * onDataReceived gets the raw bytes of both notifications and explicit reads.
     */
    abstract class PrinterListener {
        abstract fun onConnectFailed()
        abstract fun onDeviceFound(device: BluetoothDevice)
        abstract fun onDataReceived(data: ByteArray)
        abstract fun onStateChanged(state: ConnectionState)
    }

    var context: Context? = null
        private set

    var listener: PrinterListener? = null
    /**
     * Delegates.observable calls the listener on every assignment, even when the new value equals
     * the old one, so startScan reports SCANNING twice.
     */
    var state: ConnectionState by Delegates.observable(ConnectionState.IDLE) { _, _, _ ->
        notifyStateChanged()
    }

    var text = ""
    var transferType = TransferType.PRINK
        private set
    private var printData: ByteArray? = null
    var pendingDesign: DesignInfo? = null
    private var firmwareData: ByteArray? = null
    var task: Runnable? = null
    val handler = Handler(Looper.getMainLooper())
    /**
     * Both print and firmware transfers use this one counter, so starting either transfer resets
     * the other's progress.
     */
    private var sentChunks = 0

    /**
     * True once the single status-133 retry has been made; connect clears it so each new connect
     * call gets one retry.
     */
    private var connecting = false
    /**
     * Kept only so the retry path can reconnect; cleared on success, on disconnect and on release,
     * which stops later failures from retrying.
     */
    private var device: BluetoothDevice? = null

    private var service: BluetoothGattService? = null
    private var gatt: BluetoothGatt? = null

    private var readCharacteristic: BluetoothGattCharacteristic? = null
    private var commandCharacteristic: BluetoothGattCharacteristic? = null
    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    private var dataCharacteristic: BluetoothGattCharacteristic? = null
    private var infoCharacteristic: BluetoothGattCharacteristic? = null

    private var adapter: BluetoothAdapter? = null
    private var scanner: BluetoothLeScanner? = null

    /**
     * Hold a floor count after startPrint or startFirmwareTransfer and a ceiling count after the
     * matching send-start call.
     */
    private var totalPrintChunks = 0
    private var totalFirmwareChunks = 0


    private val scanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Timber.tag("BLE").e("onScanFailed errorCode : %d", errorCode)
            stopScan()
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            // Ignores results once the state has left SCANNING, for example after stopScan or
            // after connecting.
            if (state != ConnectionState.SCANNING) return
            val scannedDevice = result?.device ?: return
            val deviceName = scannedDevice.name ?: return
            Timber.tag("BLE").d("onScanResult name : %s", deviceName)
            // The scan has no filter, so the only selection is this case-insensitive match on the
            // advertised name; devices with no name are dropped earlier.
            if (deviceName.contains("BrisarenM", true)) {
                listener?.onDeviceFound(scannedDevice)
            }
        }
    }

    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            Timber.tag("BLE").d("onConnectionStateChange")
            when (newState) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    if (status == 133) {
                        // Status 133 is retried once by rescanning and reconnecting
                        if (connecting || device == null || context == null) {
                            Timber.tag("BLE").e("BLE Connection Failed")
                            releaseConnection()
                            listener?.onConnectFailed()
                        } else {
                            Timber.tag("BLE").e("BLE Connection Failed retry start")
                            startScan()
                            // The scan is restarted first, and after 500 ms the old client is
                            // closed before a new one opens, so only one GATT handle stays live.
                            Handler(Looper.getMainLooper()).postDelayed({
                                connecting = true
                                this@BlePrinter.gatt?.close()
                                this@BlePrinter.gatt = device!!.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                            }, 500)
                        }
                    } else {
                        // Any other disconnect, including one that disconnect requested, clears
                        // every handle and returns to IDLE.
                        Timber.tag("BLE").d("BLE Disconnected")
                        releaseConnection()
                    }
                }
                BluetoothProfile.STATE_CONNECTING -> {
                    return
                }
                BluetoothProfile.STATE_CONNECTED -> {
                    // A connection reported with no stored handle cannot be driven further, so it
                    // is dropped.
                    if (this@BlePrinter.gatt == null) {
                        disconnect()
                        return
                    }
                    // Priority is set first and the MTU request follows 500 ms later; the MTU
                    // reply then starts discovery, so the three steps always run in this order.
                    this@BlePrinter.gatt?.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)

                    Handler(Looper.getMainLooper()).postDelayed({
                        this@BlePrinter.gatt?.requestMtu(512)
                    }, 500)
                }
                else -> {
                    // Any other state, such as disconnecting, drops the link and returns to IDLE.
                    resetToIdle()
                    return
                }
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            Timber.tag("BLE").d("onMtuChanged mtu : %d", mtu)
            // Discovery starts after any MTU reply, whatever its status.
            gatt?.discoverServices()
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            // Reads services from the stored handle, not from the callback argument.
            val deivceServices = this@BlePrinter.gatt?.services
            if (deivceServices == null) {
                Timber.tag("BLE").e("onServicesDiscovered fail to find service")
                disconnect()
                return
            } else if (deivceServices.isNotEmpty()) {
                Timber.tag("BLE").d("onServicesDiscovered found services")
                for (service in deivceServices) {
                    // UUIDs are compared by string form, and the first matching service ends the
                    // search.
                    if (service.uuid.toString() == PrinterUuids.serviceUuid().toString()) {
                        this@BlePrinter.service = service
                        if (this@BlePrinter.service != null) {
                            setupCharacteristics(this@BlePrinter.service!!.characteristics)
                        } else {
                            disconnect()
                        }
                        return
                    }
                }
                Timber.tag("BLE").e("onServicesDiscovered printer service not found")
            } else {
                Timber.tag("BLE").e("onServicesDiscovered services size zero")
            }
            // Reached when no service matches or the list is empty.
            disconnect()
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            super.onCharacteristicChanged(gatt, characteristic)
            val data = characteristic?.value ?: return
            // The decoded text is used only for the log; the listener gets the raw bytes.
            val newData = String(data, charset = Charsets.UTF_8).replace("\n", "")
            Timber.tag("BLE").d("onCharacteristicChanged :\n%s", newData)
            listener?.onDataReceived(data)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            super.onCharacteristicRead(gatt, characteristic, status)
            val data = characteristic?.value ?: return
            val newData = String(data, charset = Charsets.UTF_8).replace("\n", "")
            Timber.tag("BLE").d("onCharacteristicRead :\n%s", newData)
            listener?.onDataReceived(data)
        }

        // Enables local notification delivery on every characteristic of the service, then picks
        // five by UUID. If any of the five is missing it disconnects; with all five present it
        // moves to CONNECTED.
        private fun setupCharacteristics(characteristics: List<BluetoothGattCharacteristic>) {
            if (characteristics.isEmpty()) {
                Timber.tag("BLE").e("onCharacteristicsDiscovered characters size zero")
                disconnect()
                return
            }
            for (characteristic in characteristics) {
                this@BlePrinter.gatt?.setCharacteristicNotification(characteristic, true);
                val characteristicUuid = characteristic.uuid.toString()
                if (characteristicUuid == PrinterUuids.readCharacteristicUuid().toString()) {
                    readCharacteristic = characteristic
                } else if (characteristicUuid == PrinterUuids.commandCharacteristicUuid().toString()) {
                    commandCharacteristic = characteristic
                } else if (characteristicUuid == PrinterUuids.notifyCharacteristicUuid().toString()) {
                    notifyCharacteristic = characteristic
                } else if (characteristicUuid == PrinterUuids.dataCharacteristicUuid().toString()) {
                    dataCharacteristic = characteristic
                } else if (characteristicUuid == PrinterUuids.infoCharacteristicUuid().toString()) {
                    infoCharacteristic = characteristic
                }
            }
            if (readCharacteristic == null || notifyCharacteristic == null || commandCharacteristic == null || dataCharacteristic == null || infoCharacteristic == null) {
                disconnect()
                return
            }
            markConnected()
        }
    }

    /**
     * All three are set by initialize, so every method that checks this returns false until
     * initialize has run.
     */
    private fun isReady(): Boolean = when {
        context == null -> false
        adapter == null -> false
        scanner == null -> false
        else -> true
    }

    fun setObserver(observer: Constants) {}

    fun setDesign(d: DesignInfo) { pendingDesign = d }

    fun initialize(context: Context, adapter: BluetoothAdapter) {
        this.context = context
        this.adapter = adapter
        scanner = adapter.bluetoothLeScanner
    }

    fun startScan(): Boolean {
        if (!isReady()) return false
        state = ConnectionState.SCANNING

        // ScanSettings.Builder.setLegacy exists only from API 26, so older versions build the same
        // settings without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val settings = ScanSettings.Builder().setLegacy(false).setReportDelay(0L).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
            scanner?.startScan(null, settings, scanCallback)
        } else {
            val settings = ScanSettings.Builder().setReportDelay(0L).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
            scanner?.startScan(null, settings, scanCallback)
        }
        state = ConnectionState.SCANNING
        return true
    }

    fun stopScan(): Boolean {
        if (!isReady()) return false
        scanner?.stopScan(scanCallback)
        // Only SCANNING falls back to IDLE; CONNECTING or CONNECTED is left as it is.
        if (state == ConnectionState.SCANNING) state = ConnectionState.IDLE
        return true
    }

    /**
     * Stores the device for the retry path and opens the GATT client after 1000 ms on the main
     * looper; results arrive through gattCallback.
     */
    fun connect(device: BluetoothDevice) {
        connecting = false
        if (context == null) return
        this.device = device
        Handler(Looper.getMainLooper()).postDelayed({
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        }, 1000)
    }

    /**
     * Returns false when not initialized or when no client exists. Otherwise it only requests the
     * disconnect, and cleanup happens when STATE_DISCONNECTED reaches releaseConnection.
     */
    fun disconnect(): Boolean {
        if (!isReady()) return false
        gatt?.disconnect() ?: return false
        device = null
        return true
    }

    /**
     * The value comes back through onCharacteristicRead and then onDataReceived.
     */
    fun readData() {
        gatt?.readCharacteristic(readCharacteristic)
    }

    // Sends "<name>_<number>_<R|N>\0" built from the design's file name
    fun sendDesignCommand(design: DesignInfo): Boolean {
        if (!isReady()) return false
        if (commandCharacteristic == null) return false
        // A zero scale is replaced with 100 in the caller's object.
        if (design.scale == 0) {
            design.scale = 100
        }
        // For example, "ab_12.png" with ready true becomes "ab_12_R" plus a NUL byte. Names that
        // do not split into exactly two parts return false without writing.
        val nameParts = design.filename.replace(".jpg", "").replace(".png", "").split("_")
        if (nameParts.size != 2) return false
        val command = nameParts[0] + "_" + nameParts[1] + "_" + (if (design.ready) "R" else "N") + '\u0000'
        val bytes = command.toByteArray(Charset.defaultCharset())
        commandCharacteristic!!.value = bytes
        commandCharacteristic!!.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        // Returns whether the write was started, not whether the printer accepted it.
        return gatt?.writeCharacteristic(commandCharacteristic) ?: false
    }

    fun sendPrintData(): Boolean {
        val data = printData ?: return false

        // With three chunks, the calls for chunks 0, 1 and 2 send data, and the fourth call
        // (sentChunks 3 > 2) sends the end marker.
        if(sentChunks > (totalPrintChunks - 1)) {
            // The end marker is written 500 ms later, and true is returned before that write
            // happens.
            Handler(Looper.getMainLooper()).postDelayed({
                dataCharacteristic?.value = "filedone".toByteArray(Charset.defaultCharset())
                val dd = dataCharacteristic!!.value
                val newData = String(dd, charset = Charsets.UTF_8)

                dataCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                gatt?.writeCharacteristic(dataCharacteristic)
                Timber.tag("BLE").d("Write skon data filedone")
            }, 500)
            return true
        }

        // For chunk 2 of 1200 bytes, start is 1000 and end is capped at data.size, which is 1200.
        val start = CHUNK_SIZE * sentChunks
        val end = if (data.size > CHUNK_SIZE * (sentChunks + 1)) CHUNK_SIZE * (sentChunks + 1) else data.size
        val packet = data.copyOfRange(start, end)
        dataCharacteristic?.value = packet
        dataCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        val result = gatt?.writeCharacteristic(dataCharacteristic)
        // The counter advances even when the write was not started.
        sentChunks++
        Timber.tag("BLE").d("Send data (${sentChunks} / ${totalPrintChunks})")
        val menu = MainMenu.mainMenuActivity as MainMenu
        val progressFormat = context?.resources?.getString(R.string.image_sending_progress_transfer)
        // Appends the truncated percentage: after 1 of 3 chunks, 1/3*100 gives 33, followed by
        // "%".
        menu.showProgressText(String.format(progressFormat + (sentChunks.toDouble() / totalPrintChunks * 100).toInt()) + "%")
        return result ?: false
    }

    /**
     * Needs commandCharacteristic from setupCharacteristics, because the !! throws before then.
     */
    fun writeFirmwareCheck(string: String) : Boolean {
        commandCharacteristic!!.value = string.toByteArray(Charset.defaultCharset())
        commandCharacteristic!!.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        Timber.tag("펌웨어 전송 체크").e("firmwareCheck")
        return gatt?.writeCharacteristic(commandCharacteristic) ?: false
    }
    /**
     * Writes the info header with response and stores the firmware. Firmware chunks are only sent
     * once startFirmwareSend is called.
     */
    fun startFirmwareTransfer(info: ByteArray, data: ByteArray) {
        infoCharacteristic?.value = null
        transferType = TransferType.FIRMWARE
        firmwareData = data
        // Floor count; startFirmwareSend replaces it with the ceiling.
        totalFirmwareChunks = data.size/CHUNK_SIZE
        Timber.tag("펌웨어 전송 체크").e("${String(info)}")
        infoCharacteristic?.value = info
        infoCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        gatt?.writeCharacteristic(infoCharacteristic)
        Timber.tag("펌웨어 전송 체크").e("firmwareFileTransfer")

    }
    fun startFirmwareSend() : Boolean {
        val data = firmwareData ?: return false
        // Ceiling division: 1200 bytes gives 1200/500 + 1 = 3, and 1000 bytes gives exactly 2.
        totalFirmwareChunks = if(data.size % CHUNK_SIZE == 0) data.size / CHUNK_SIZE else (data.size / CHUNK_SIZE + 1)
        sentChunks = 0
        Timber.tag("펌웨어 전송 체크").e("startSendFirmware")
        return sendFirmwareChunk()
    }
    fun sendFirmwareChunk(): Boolean {

        // The same end-of-transfer rule as sendPrintData, using the firmware total.
        if((sentChunks > (totalFirmwareChunks -1))) {
            Handler(Looper.getMainLooper()).postDelayed({
                dataCharacteristic?.value = "filedone".toByteArray(Charset.defaultCharset())

                dataCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                gatt?.writeCharacteristic(dataCharacteristic)
                Timber.tag("BLE").d("Write firmware data filedone")
            }, 500)
            Timber.tag("펌웨어 전송 체크").e("sendNextFirmwareData")
            return true
        }

        val start = CHUNK_SIZE * sentChunks
        // Reads firmwareData with !!, so this must follow startFirmwareTransfer.
        val end = if(firmwareData!!.size > CHUNK_SIZE * (sentChunks +1)) CHUNK_SIZE * (sentChunks +1) else firmwareData!!.size
        val packet = firmwareData!!.copyOfRange(start, end)
        dataCharacteristic?.value = packet
        dataCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        val result = gatt?.writeCharacteristic(dataCharacteristic)
        sentChunks++
        Timber.tag("BLE").d("Send data (${sentChunks} / ${totalFirmwareChunks})")
        Timber.tag("펌웨어 전송 체크").e("sendNextFirmwareData")
        return result ?: false
    }

    /**
     * Stores the design and payload and writes the info header with response. startPrintSend must
     * follow, because it needs printData from here.
     */
    fun startPrint(design: DesignInfo, info: ByteArray, data: ByteArray) {
        infoCharacteristic?.value = null
        transferType = TransferType.PRINK
        pendingDesign = design
        printData = data
        // Floor count, for example 1200 gives 2; startPrintSend recomputes it as 3.
        totalPrintChunks = data.size/CHUNK_SIZE
        Timber.tag("SkonData Size").e("${data.size}")
        infoCharacteristic?.value = info
        val dd = infoCharacteristic!!.value
        val newData = String(dd, charset = Charsets.UTF_8)
        infoCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        gatt?.writeCharacteristic(infoCharacteristic)
    }

    /**
     * Returns false when no payload has been stored; otherwise it restarts the counter and sends
     * chunk zero.
     */
    fun startPrintSend() : Boolean {
        val data = printData ?: return false
        totalPrintChunks = if(data.size % CHUNK_SIZE == 0) data.size / CHUNK_SIZE else (data.size / CHUNK_SIZE + 1)
        sentChunks = 0
        return sendPrintData()
    }

    /**
     * Writes with response and needs commandCharacteristic to be set, like writeFirmwareCheck, but
     * it does not return the write result.
     */
    fun writeCommand(string: String) {
        commandCharacteristic!!.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        val bytes = string.toByteArray(Charset.defaultCharset())
        commandCharacteristic!!.value = bytes
        gatt?.writeCharacteristic(commandCharacteristic)
    }

    /**
     * Stops a scan that a retry may have restarted, and clears device so a later status-133
     * disconnect is not retried.
     */
    private fun markConnected() {
        stopScan()
        device = null
        state = ConnectionState.CONNECTED
    }

    /**
     * State is set before disconnect, so the listener hears IDLE even if no client exists.
     */
    private fun resetToIdle() {
        state = ConnectionState.IDLE
        disconnect()
    }

    /**
     * Clears every handle so later writes find null characteristics. It closes the client, which
     * disconnect alone does not do, and then stops any scan.
     */
    private fun releaseConnection() {
        service = null

        readCharacteristic = null
        commandCharacteristic = null
        notifyCharacteristic = null
        dataCharacteristic = null
        infoCharacteristic = null
        device = null

        gatt?.let{
            it.close()
            gatt = null
        }
        state = ConnectionState.IDLE
        stopScan()
    }


    /**
     * Called by the state delegate on every assignment.
     */
    private fun notifyStateChanged() {
        listener?.onStateChanged(state)
    }
}
