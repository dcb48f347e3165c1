// Stand-in for the SNTP proxy that ran on the applet's web host, the server
// that com.evlano.sntp.SNTPProxy asks over TCP. For each connection it reads
// the 48-byte request, answers with a server packet stamped from this
// machine's clock, and closes the connection.
// Run: java stubs/SntpProxyServer.java [port]   (default 1200, loopback only)
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SntpProxyServer {
	// NTP seconds at 1970-01-01 00:00 UTC
	static final long UNIX_EPOCH_SECONDS = 2208988800L;

	// Writes this machine's time at offset as a 64-bit NTP timestamp
	static void stamp(byte[] packet, int offset) {
		long now = System.currentTimeMillis();
		long seconds = now / 1000 + UNIX_EPOCH_SECONDS;
		long fraction = (now % 1000) * 4294967296L / 1000;
		for (int i = 0; i < 4; i++) {
			packet[offset + i] = (byte) (seconds >>> (24 - 8 * i));
			packet[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1200;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("SNTP proxy stand-in listening on " + server.getLocalSocketAddress());

		while (true) {
			try (Socket socket = server.accept()) {
				byte[] request = new byte[48];
				new DataInputStream(socket.getInputStream()).readFully(request);
				byte[] answer = new byte[48];
				stamp(answer, 32);

				/*Leap indicator 0, the request's version, server mode; stratum 2*/
				answer[0] = (byte) ((request[0] & 0x38) | 4);
				answer[1] = 2;

				/*Originate timestamp: the request's transmit timestamp*/
				System.arraycopy(request, 40, answer, 24, 8);

				stamp(answer, 40);
				socket.getOutputStream().write(answer);
			}
			catch (Exception ex) {
				System.out.println(ex);
			}
		}
	}
}
