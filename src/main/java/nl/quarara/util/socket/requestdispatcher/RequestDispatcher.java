/*
 * Delivers an answer over a new TCP connection that is closed right after writing, so the receiver
 * sees the end mark and then end of stream.
 */
package nl.quarara.util.socket.requestdispatcher;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends the answer of an external request to the host that waits for it.
 */
public class RequestDispatcher {

	/**
	 * Writes the answer, ended by '\u00ff', to host:port.
	 */
	public static void sendRequestAnswer(String answer, String host, int port) throws Exception {
		try (Socket socket = new Socket(host, port)) {
			OutputStream out = socket.getOutputStream();
			out.write((answer + '\u00ff').getBytes());
			out.flush();
		}
	}
}
