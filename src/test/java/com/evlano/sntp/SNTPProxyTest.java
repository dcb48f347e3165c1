/*
 * Tests SNTPProxy against a loopback TCP server that answers each 48-byte request with a packet
 * built here. serve() runs that server on a daemon thread and returns its port; serverPacket() and
 * putTimestamp() build replies whose receive and transmit stamps are this machine's clock shifted
 * by a given amount. The tests check the correction and delay and that bad replies throw.
 */
package com.evlano.sntp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SNTPProxyTest {
	// NTP seconds at 1970-01-01 00:00 UTC
	static final long UNIX_EPOCH_SECONDS = 2208988800L;

	public interface Answer {
		byte[] next() throws Exception;
	}

	// Serves connections on a free loopback port: reads each 48-byte request, writes the answer
	public static int serve(final int connections, final Answer answer) throws Exception {
		// Port 0 picks a free port; the backlog equals connections so every expected client can
		// queue.
		final ServerSocket server = new ServerSocket(0, connections, InetAddress.getLoopbackAddress());
		Thread thread = new Thread() {
			public void run() {
				// The server closes after the given number of connections or at the first failure,
				// whose exception is dropped.
				try (ServerSocket listening = server) {
					for (int i = 0; i < connections; i++) {
						try (Socket socket = listening.accept()) {
							byte[] request = new byte[48];
							new DataInputStream(socket.getInputStream()).readFully(request);
							socket.getOutputStream().write(answer.next());
						}
					}
				}
				catch (Exception e) {}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	static SNTPProxy proxyAnswering(Answer answer) throws Exception {
		return new SNTPProxy(InetAddress.getLoopbackAddress().getHostAddress(), serve(1, answer));
	}

	static void putTimestamp(byte[] packet, int offset, long millis) {
		long seconds = millis / 1000 + UNIX_EPOCH_SECONDS;
		// Milliseconds to a 32-bit binary fraction: 500 ms gives 2147483648, half of 2^32.
		long fraction = (millis % 1000) * 4294967296L / 1000;
		for (int i = 0; i < 4; i++) {
			// Big-endian; each cast keeps the low 8 bits, so only the low 32 bits of seconds are
			// written.
			packet[offset + i] = (byte) (seconds >>> (24 - 8 * i));
			packet[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
		}
	}

	// A server packet whose receive and transmit timestamps are this machine's time plus shift
	public static byte[] serverPacket(long shiftMillis, boolean transmitted) {
		byte[] packet = new byte[48];
		// Leap indicator 0, version 1, mode 4 (server).
		packet[0] = 0x0C;
		long now = System.currentTimeMillis() + shiftMillis;
		putTimestamp(packet, 32, now);
		if (transmitted)
			putTimestamp(packet, 40, now);
		return packet;
	}

	@Test
	public void correctionIsTheServersShift() throws Exception {
		SNTPCorrection correction = proxyAnswering(() -> serverPacket(30000, true)).getCorrection();

		assertEquals(30.0, correction.getCorrection(), 0.05);
		assertTrue(correction.getDelay() >= 0.0);
		assertTrue(correction.getDelay() < 1.0);

		// A server that holds the request 500 ms: its hold time is not part of the delay
		correction = proxyAnswering(() -> {
			// Receive stamp now, transmit stamp 500 ms later, so the hold shows in the stamps and
			// the expected delay stays near zero.
			byte[] packet = serverPacket(30000, false);
			Thread.sleep(500);
			putTimestamp(packet, 40, System.currentTimeMillis() + 30000);
			return packet;
		}).getCorrection();
		assertEquals(30.0, correction.getCorrection(), 0.05);
		assertEquals(0.0, correction.getDelay(), 0.05);
	}

	@Test
	public void badAnswersThrow() throws Exception {
		// Unsynchronized server: transmit timestamp 0
		final SNTPProxy unsynchronized = proxyAnswering(() -> serverPacket(30000, false));
		assertThrows(Exception.class, () -> unsynchronized.getCorrection());

		// Fewer than 48 bytes
		final SNTPProxy shortAnswer = proxyAnswering(() -> new byte[20]);
		assertThrows(Exception.class, () -> shortAnswer.getCorrection());
	}
}
