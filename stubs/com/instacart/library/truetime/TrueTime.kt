// Stand-in for Instacart's TrueTime (com.instacart.library.truetime), which no registry serves: a small
// SNTP client. It asks the NTP server named by the system property truetime.ntp.host (default: this
// machine) on the port truetime.ntp.port (default 123); when no answer comes it stays uninitialized.
package com.instacart.library.truetime

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Date

class TrueTime private constructor() {

    /** Asks the server once; throws IOException when it gives no valid answer. */
    @Throws(IOException::class)
    fun initialize() {
        val host = System.getProperty(HOST_PROPERTY, "localhost")
        val port = Integer.getInteger(PORT_PROPERTY, 123)
        DatagramSocket().use { socket ->
            socket.soTimeout = TIMEOUT_MS
            val request = ByteArray(PACKET_SIZE)
            request[0] = 0x1B // leap indicator 0, version 3, mode 3 (client)
            val sentAt = System.currentTimeMillis()
            writeTimestamp(request, TRANSMIT_OFFSET, sentAt)
            socket.send(DatagramPacket(request, PACKET_SIZE, InetAddress.getByName(host), port))
            val response = DatagramPacket(ByteArray(PACKET_SIZE), PACKET_SIZE)
            socket.receive(response)
            val receivedAt = System.currentTimeMillis()
            val data = response.data
            val mode = data[0].toInt() and 0x7
            if (response.length < PACKET_SIZE || (mode != 4 && mode != 5) || data[1].toInt() == 0) {
                throw IOException("Invalid NTP answer from $host")
            }
            // The server copies our transmit time into its originate field.
            if (!data.copyOfRange(ORIGINATE_OFFSET, ORIGINATE_OFFSET + 8)
                    .contentEquals(request.copyOfRange(TRANSMIT_OFFSET, TRANSMIT_OFFSET + 8))) {
                throw IOException("NTP answer does not match the request")
            }
            val serverReceived = readTimestamp(data, RECEIVE_OFFSET)
            val serverSent = readTimestamp(data, TRANSMIT_OFFSET)
            offset = ((serverReceived - sentAt) + (serverSent - receivedAt)) / 2
        }
    }

    companion object {
        const val HOST_PROPERTY = "truetime.ntp.host"
        const val PORT_PROPERTY = "truetime.ntp.port"
        private const val TIMEOUT_MS = 5000
        private const val PACKET_SIZE = 48
        private const val ORIGINATE_OFFSET = 24
        private const val RECEIVE_OFFSET = 32
        private const val TRANSMIT_OFFSET = 40
        /** Seconds from 1900 (NTP era) to 1970 (Unix epoch). */
        private const val EPOCH_DELTA = 2208988800L

        /** Server time minus this device's clock, in ms; null until initialize succeeds. */
        @Volatile
        private var offset: Long? = null

        @JvmStatic
        fun build(): TrueTime = TrueTime()

        @JvmStatic
        fun isInitialized(): Boolean = offset != null

        @JvmStatic
        fun now(): Date {
            val offset = offset ?: throw IllegalStateException("TrueTime was not initialized successfully")
            return Date(System.currentTimeMillis() + offset)
        }

        private fun readTimestamp(data: ByteArray, at: Int): Long {
            val seconds = readUnsigned32(data, at)
            val fraction = readUnsigned32(data, at + 4)
            return (seconds - EPOCH_DELTA) * 1000 + fraction * 1000 / 0x100000000L
        }

        private fun readUnsigned32(data: ByteArray, at: Int): Long =
            (0 until 4).fold(0L) { value, i -> (value shl 8) or (data[at + i].toLong() and 0xFF) }

        /** An NTP timestamp of [millis] at [at]; the time server stand-in (replacement.ntp) writes its replies with it. */
        internal fun writeTimestamp(data: ByteArray, at: Int, millis: Long) {
            val seconds = millis / 1000 + EPOCH_DELTA
            val fraction = (millis % 1000) * 0x100000000L / 1000
            for (i in 0 until 4) {
                data[at + i] = (seconds shr (24 - 8 * i)).toByte()
                data[at + 4 + i] = (fraction shr (24 - 8 * i)).toByte()
            }
        }
    }
}
