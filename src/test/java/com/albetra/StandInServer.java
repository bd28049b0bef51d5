package com.albetra;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the web service stand-in (stubs/server/server.py) once per test run on the port that
 * BuildConfig.BASE_URL names (property albetra.port, default 8080), and waits until it answers.
 */
public final class StandInServer {

	private static final int PORT = Integer.parseInt(System.getProperty("albetra.port", "8080"));

	private StandInServer() {
	}

	public static synchronized void start() throws Exception {
		if (isUp()) {
			return;
		}
		final Process process = new ProcessBuilder("python3", "stubs/server/server.py", "--port",
				Integer.toString(PORT)).directory(new File(System.getProperty("user.dir")))
				.redirectErrorStream(true).redirectOutput(new File("target/stand-in-server.log"))
				.start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 100 && !isUp(); i++) {
			Thread.sleep(100);
		}
		if (!isUp()) {
			throw new IllegalStateException("The web service stand-in did not start");
		}
	}

	private static boolean isUp() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
