// Stand-in for the speed-test servers that the app calls (the download file host, the upload host
// and the IP lookup service), none of which can be reached here. A small HTTP server on loopback:
//   GET  /download  streams bytes at the given rate
//   POST /upload    reads the body at the given rate and drops it
//   GET  /ip        answers the lookup of the caller's own address, from a table of its own
// Run: java stubs/server/speedserver/SpeedTestServer.java [rate in KB/s, default 4000] [port, default free]
package speedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

public class SpeedTestServer {
	private static final int BLOCK = 8192;
	/** Address → city and ISP. */
	private static final Map<String, String[]> PLACES = Map.of(
			"127.0.0.1", new String[] { "本机", "环回网" },
			"0:0:0:0:0:0:0:1", new String[] { "本机", "环回网六" });

	/** Spreads the bytes of all connections in one direction over time at a fixed rate. */
	static final class Pace {
		private final long nanosPerByte;
		private long next = System.nanoTime();

		Pace(int kbPerSecond) {
			nanosPerByte = 1_000_000_000L / (kbPerSecond * 1024L);
		}

		void take(int bytes) throws IOException {
			long wait, now = System.nanoTime();
			synchronized (this) {
				// what a sleep overshoots is made up by the next ones, up to a tenth of a second
				next = Math.max(next, now - 100_000_000L) + bytes * nanosPerByte;
				wait = next - now;
			}
			try {
				if (wait > 0)
					Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}

	public static HttpServer start(int kbPerSecond, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "speed-test-server");
			t.setDaemon(true);
			return t;
		}));
		Pace down = new Pace(kbPerSecond), up = new Pace(kbPerSecond);
		// Each download carries ten seconds' worth of bytes; the app opens the next one itself.
		long size = kbPerSecond * 1024L * 10;
		server.createContext("/download", ex -> {
			ex.sendResponseHeaders(200, size);
			byte[] block = new byte[BLOCK];
			try (OutputStream out = ex.getResponseBody()) {
				for (long sent = 0; sent < size; sent += BLOCK) {
					down.take(BLOCK);
					out.write(block, 0, (int) Math.min(BLOCK, size - sent));
				}
			} catch (IOException closedByClient) {
			}
			ex.close();
		});
		server.createContext("/upload", ex -> {
			byte[] block = new byte[BLOCK];
			try (InputStream in = ex.getRequestBody()) {
				for (int n; (n = in.read(block)) != -1;)
					up.take(n);
				ex.sendResponseHeaders(200, -1);
			} catch (IOException closedByClient) {
			}
			ex.close();
		});
		server.createContext("/ip", SpeedTestServer::lookUp);
		server.start();
		return server;
	}

	/** Answers {"code":"0","data":{"ip","city","isp"}} for a known address, code "1" otherwise. */
	private static void lookUp(HttpExchange ex) throws IOException {
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String[] place = PLACES.get(ip);
		String json = place == null ? "{\"code\":\"1\",\"data\":\"unknown address " + ip + "\"}"
				: "{\"code\":\"0\",\"data\":{\"ip\":\"" + ip + "\",\"city\":\"" + place[0] + "\",\"isp\":\"" + place[1] + "\"}}";
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int rate = args.length > 0 ? Integer.parseInt(args[0]) : 4000;
		HttpServer server = start(rate, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("speed-test server at http://127.0.0.1:" + server.getAddress().getPort() + " (" + rate + " KB/s)");
		// daemon workers: keep the process alive until it is stopped
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
		}
	}
}
