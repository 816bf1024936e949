/*
 * Measures how far an SNTP server's clock is from this device's with a single request and reply.
 * fetchOffset sends a 48-byte client packet stamped with the local send time, checks the reply and
 * averages the two one-way differences. readTimestamp and writeTimestamp convert between NTP's
 * 1900-based seconds and fraction and Java's ms since 1970. host, port and timeoutMs are read anew
 * on each call.
 */
package clock;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The offset of an SNTP server's clock from the local one, fetched once by
 * BleAdvertiseHandler.load(). host and port are settings.
 */
public final class NetworkClock {
    public static final Object loadLock = new Object();
    public static final Object valueLock = new Object();
    public static boolean initialized;
    public static long offsetMs;

    public static String host = "pool.ntp.org";
    public static int port = 123;
    public static int timeoutMs = 5000;

    // Seconds from 1900, where NTP time starts, to 1970.
    private static final long EPOCH_OFFSET_S = 2208988800L;

    /**
     * One SNTP query (RFC 4330): the server's time less the local clock, in ms. No answer within
     * timeoutMs, or a reply that is not a valid server answer to this request, throws an unchecked
     * exception.
     */
    public static long fetchOffset() {
        // try-with-resources closes the socket on every path, including a timeout.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMs);
            byte[] request = new byte[48];
            // LI 0, version 4, mode 3 (client)
            request[0] = 0x23;
            long requestTime = System.currentTimeMillis();
            writeTimestamp(request, 40, requestTime);
            // The transmit timestamp written at offset 40 is what a valid server echoes back at
            // offset 24.
            socket.send(new DatagramPacket(request, 48, InetAddress.getByName(host), port));
            byte[] reply = new byte[48];
            DatagramPacket packet = new DatagramPacket(reply, 48);
            socket.receive(packet);
            long responseTime = System.currentTimeMillis();
            long transmit = readTimestamp(reply, 40);
            // A server reply (mode 4) of a synchronized server (LI not 3, stratum 1..15) that echoes
            // this request's transmit time as its originate time.
            if (packet.getLength() < 48 || (reply[0] & 7) != 4 || (reply[0] & 0xC0) == 0xC0 || reply[1] == 0
                    || (reply[1] & 0xFF) > 15 || transmit == 0
                    || !Arrays.equals(request, 40, 48, reply, 24, 32)) {
                throw new IllegalStateException("bad SNTP reply from " + host + ":" + port);
            }
            long receive = readTimestamp(reply, 32);
            // Sent at 1000, received by the server at 1600, sent back at 1610 and arrived at 1210
            // gives (600 + 400) / 2 = 500 ms ahead.
            return ((receive - requestTime) + (transmit - responseTime)) / 2;
        } catch (IOException e) {
            // A receive timeout is a SocketTimeoutException, itself an IOException, so timeouts
            // leave here wrapped too.
            throw new UncheckedIOException(e);
        }
    }

    /** An NTP timestamp (seconds since 1900, then a 32-bit fraction) in ms since 1970. */
    private static long readTimestamp(byte[] buffer, int offset) {
        ByteBuffer bytes = ByteBuffer.wrap(buffer, offset, 8);
        long seconds = bytes.getInt() & 0xFFFFFFFFL;
        long fraction = bytes.getInt() & 0xFFFFFFFFL;
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // The fraction is a share of 2^32 of a second: 0x80000000 gives 500 ms.
        return (seconds - EPOCH_OFFSET_S) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static void writeTimestamp(byte[] buffer, int offset, long timeMs) {
        // The int casts keep the low 32 bits, which readTimestamp reads back unsigned; 500 ms
        // becomes the fraction 0x80000000.
        ByteBuffer.wrap(buffer, offset, 8)
                .putInt((int) (timeMs / 1000 + EPOCH_OFFSET_S))
                .putInt((int) (timeMs % 1000 * 0x100000000L / 1000));
    }
}
