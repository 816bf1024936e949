/*
 * Checks the clock loading triggered by BleAdvertiseHandler.load against a local chronyd started
 * once for the whole class. Before each test, NetworkClock's static host, port and timeout are
 * pointed at that server. A successful load must set initialized with a small offset and must not
 * query again. A load that gets no answer must throw and leave initialized false.
 */
package clock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.core.BleAdvertiseHandler;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Against Debian's chronyd on loopback: a non-default port, -x so it never sets the clock, local
 * stratum so it answers without upstream servers, and no command port.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClockTest {
    private static final int PORT = 11123;
    private static Process chronyd;

    @BeforeClass
    public static void startChronyd() throws Exception {
        File dir = Files.createTempDirectory("chronyd").toFile();
        File conf = new File(dir, "chrony.conf");
        // The server answers only on loopback at PORT and keeps its pid and drift files in the
        // temporary directory.
        Files.writeString(conf.toPath(), "port " + PORT + "\nbindaddress 127.0.0.1\nallow 127.0.0.1\nlocal stratum 10\ncmdport 0\n"
                + "pidfile " + dir + "/chronyd.pid\ndriftfile " + dir + "/drift\n");
        chronyd = new ProcessBuilder("/usr/sbin/chronyd", "-x", "-d", "-u", "root", "-f", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
        // A fixed one-second wait gives chronyd time to bind before the first query; readiness is
        // not polled.
        Thread.sleep(1000);
    }

    @AfterClass
    public static void stopChronyd() throws Exception {
        chronyd.destroy();
        chronyd.waitFor();
    }

    @Before
    public void pointAtChronyd() {
        NetworkClock.host = "localhost";
        NetworkClock.port = PORT;
        NetworkClock.timeoutMs = 1000;
        // Clearing initialized lets each test query again, since an already loaded clock skips the
        // query.
        NetworkClock.initialized = false;
    }

    @Test
    public void loadFetchesTheOffsetOnce() throws Exception {
        new BleAdvertiseHandler(0).load();
        assertTrue(NetworkClock.initialized);
        // Server and test share the host clock, so the measured offset stays well under a second.
        assertTrue(Math.abs(NetworkClock.offsetMs) < 1000);
        // A second load must not query: nothing answers on the new port.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            NetworkClock.port = silent.getLocalPort();
            new BleAdvertiseHandler(0).load();
        }
        assertTrue(NetworkClock.initialized);
    }

    @Test
    public void loadWithNoAnswerThrowsAndStaysUninitialized() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            NetworkClock.port = silent.getLocalPort();
            // With nothing answering within timeoutMs, the failure surfaces as a RuntimeException
            // from load.
            assertThrows(RuntimeException.class, () -> new BleAdvertiseHandler(0).load());
        }
        assertFalse(NetworkClock.initialized);
    }
}
