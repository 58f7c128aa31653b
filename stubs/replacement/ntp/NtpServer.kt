/*
 * Time server stand-in: an SNTP server (RFC 4330) on a free UDP port of 127.0.0.1 that gives this machine's clock.
 * It answers each client request (mode 3) with a server reply (mode 4, stratum 1): the request's transmit time as
 * originate time, and the times it received the request and sent the reply. start() points TrueTime's stand-in at it
 * through the system properties truetime.ntp.host and truetime.ntp.port. Used by the tests and the start command.
 */
package replacement.ntp

import com.instacart.library.truetime.TrueTime.Companion.writeTimestamp
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException
import kotlin.concurrent.thread

class NtpServer private constructor() {
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 0))

    /** The UDP port it answers on. */
    val port: Int get() = socket.localPort

    init {
        thread(isDaemon = true, name = "ntp-server") {
            val buffer = ByteArray(PACKET_SIZE)
            try {
                while (true) {
                    val request = DatagramPacket(buffer, PACKET_SIZE)
                    socket.receive(request)
                    val received = System.currentTimeMillis()
                    if (request.length < PACKET_SIZE || buffer[0].toInt() and 0x7 != 3) continue
                    val reply = ByteArray(PACKET_SIZE)
                    reply[0] = ((buffer[0].toInt() and 0x38) or 4).toByte() // leap 0, the client's version, mode 4
                    reply[1] = 1 // stratum 1: a primary reference
                    reply[2] = buffer[2] // poll interval, as asked
                    reply[3] = (-20).toByte() // precision: about a microsecond
                    "LOCL".toByteArray().copyInto(reply, 12)
                    writeTimestamp(reply, 16, received)
                    buffer.copyInto(reply, 24, 40, 48)
                    writeTimestamp(reply, 32, received)
                    writeTimestamp(reply, 40, System.currentTimeMillis())
                    socket.send(DatagramPacket(reply, PACKET_SIZE, request.socketAddress))
                }
            } catch (closed: SocketException) {
                // stop() ends the serving
            }
        }
    }

    fun stop() {
        socket.close()
        System.clearProperty(HOST_PROPERTY)
        System.clearProperty(PORT_PROPERTY)
    }

    companion object {
        const val HOST_PROPERTY = "truetime.ntp.host"
        const val PORT_PROPERTY = "truetime.ntp.port"
        private const val PACKET_SIZE = 48

        /** Starts a server and points TrueTime at it. */
        fun start(): NtpServer = NtpServer().also {
            System.setProperty(HOST_PROPERTY, "127.0.0.1")
            System.setProperty(PORT_PROPERTY, it.port.toString())
        }
    }
}
