package nl.quarara.util.socket.requestdispatcher;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.zip.Adler32;

import org.junit.jupiter.api.Test;

import nl.quarara.util.Scrambler;
import nl.quarara.util.http.CorruptParameterException;
import nl.quarara.util.http.DecodedURLParameters;

class ExternalRequestTest {

	/**
	 * Strips the parameter name and '=' from encode(), leaving the still URL-encoded value that
	 * the decoding constructor expects.
	 */
	private static String value(ExternalRequest request) throws Exception {
		return request.encode().substring((DecodedURLParameters.PARAMETER_ID + "=").length());
	}

	@Test
	void encodeAndDecode() throws Exception {
		ExternalRequest request = new ExternalRequest("jdoe", "geheim", "localhost", 1235, "some data");
		String encoded = request.encode();
		assertTrue(encoded.startsWith("dURLp="));
		assertFalse(encoded.contains("geheim"));
		// So encode() is PARAMETER_ID, then '=', then encodeSimple() URL-encoded as UTF-8.
		assertEquals(URLDecoder.decode(value(request), "UTF-8"), request.encodeSimple());

		ExternalRequest decoded = new ExternalRequest(value(request));
		assertEquals("jdoe", decoded.getUserId());
		assertEquals("geheim", decoded.getPassword());
		assertEquals("localhost", decoded.getAnswerHost());
		assertEquals(1235, decoded.getAnswerPort());
		assertEquals("some data", decoded.getRequestData());
		assertTrue(decoded.isReplyExpected());
	}

	@Test
	void changedValueIsRefused() throws Exception {
		String value = value(new ExternalRequest("jdoe", "geheim", "localhost", 1235, "some data"));
		// Overwriting the last character breaks the value's checksum, so decoding must throw.
		String changed = value.substring(0, value.length() - 1) + 'X';
		assertThrows(CorruptParameterException.class, () -> new ExternalRequest(changed));
	}

	@Test
	void secondFormatIsDecoded() throws Exception {
		String data = "jdoe;geheim;localhost;1235;some data;false";
		Adler32 adler32 = new Adler32();
		adler32.update(data.getBytes());
		// The fields are separated by ';' and headed by their Adler32 value in decimal, and then
		// the whole string is scrambled.
		String scrambled = Scrambler.scramble(adler32.getValue() + ";" + data);
		// Reversing and then URL-encoding gives the form that Scrambler2.unscramble reads back.
		ExternalRequest decoded = new ExternalRequest(URLEncoder.encode(new StringBuffer(scrambled).reverse().toString(), "UTF-8"));
		assertEquals("some data", decoded.getRequestData());
		assertEquals(1235, decoded.getAnswerPort());
	}

	@Test
	void replyReachesTheWaitingHostOnce() throws Exception {
		// Port 0 picks a free port, and a backlog of one lets reply connect before accept runs.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ExternalRequest request = new ExternalRequest(value(new ExternalRequest("jdoe", "geheim", "localhost", server.getLocalPort(), "q")));
			request.reply("Antwoord 7");
			try (Socket socket = server.accept()) {
				// readAllBytes returns only once reply has closed its socket, so exactly one
				// answer plus its end mark arrived.
				assertEquals("Antwoord 7\u00ff", new String(socket.getInputStream().readAllBytes()));
			}
			// The first reply uses up the expectation, so a second one is refused.
			Exception x = assertThrows(Exception.class, () -> request.reply("again"));
			assertEquals("No reply excpected!", x.getMessage());
		}
	}

	@Test
	void requestDataIsFetchedUpToTheEndMark() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<Integer> afterEndMark = new CompletableFuture<>();
			new Thread(() -> {
				try (Socket socket = server.accept()) {
					socket.getOutputStream().write("<request/>\u00ff".getBytes());
					socket.setSoTimeout(5000);
					// read returns -1 once the client closes, and the timeout makes a connection
					// that stays open fail instead of hanging.
					afterEndMark.complete(socket.getInputStream().read());
				} catch (Exception e) {
					afterEndMark.completeExceptionally(e);
				}
			}).start();
			// no user, password nor data: the empty fields must keep their place
			ExternalRequest request = new ExternalRequest(value(new ExternalRequest("localhost", server.getLocalPort())));
			// With no data encoded, the request data is read from host:port up to the end mark.
			assertEquals("", request.getUserId());
			assertEquals("<request/>", request.getRequestData());
			// -1 shows that the request sent nothing and closed after reading the mark.
			assertEquals(-1, afterEndMark.get());
		}
	}

	@Test
	void demoShowsDecodedStateAndChecksumFailure() throws Exception {
		// Runs ExternalRequest's main in a fresh JVM with this test's java and class path.
		Process demo = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), ExternalRequest.class.getName()).start();
		String out = new String(demo.getInputStream().readAllBytes());
		demo.waitFor();
		// The demo prints the fields before and after an encode/decode round trip, and both dumps
		// must match.
		String original = "UserId   = jdoe\nPassword = non-of-your-business\nAnswerHost= myhost\nAnswerPort= 1235\nRequestdata= my payload Data\n";
		assertTrue(out.contains("original state ===\n" + original + " ================== encoded/decoded state ===\n" + original), out);
		// Its last step decodes a changed value and must print the checksum failure.
		assertTrue(out.contains("(checksum must fail!) ===\nDecodedURLParameters::decode - Checksum failed!!"), out);
	}
}
