/*
 * Tests ReloadPatches.doPost against an embedded JDK HTTP server on the loopback address that
 * plays the downloader at /mam/downloader. The server's handler records the request method and
 * body in fields, answers "reloaded", and picks its status from the body. The first test checks
 * the reply stream and the encoded form pairs. The second sends cmd=fail to get status 500 and
 * expects an IOException.
 */
package dortanor.server.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** ReloadPatches posts the reload command to the server's downloader as form data. */
public class ReloadPatchesTest {

	/**
	 * Written by the handler while it serves a request and read by the test after doPost returns;
	 * a fresh server is made before each test.
	 */
	private HttpServer http;
	private String method;
	private String body;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back; backlog 0 asks for the
		// system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/mam/downloader", exchange -> {
			method = exchange.getRequestMethod();
			// ISO-8859-1 maps each byte to one char, so the ASCII form body reads back unchanged.
			body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
			byte[] reply = "reloaded".getBytes("ISO-8859-1");
			// Any body containing cmd=fail gets status 500, which doPostFailsOnServerError relies
			// on; all others get 200 with the same reply.
			exchange.sendResponseHeaders(body.contains("cmd=fail") ? 500 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		http.start();
	}

	@After
	public void stop() {
		// Stops at once, without waiting for open exchanges.
		http.stop(0);
	}

	private String url() {
		// the address main builds from its two arguments
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/mam/downloader";
	}

	@Test
	public void doPostSendsEncodedPairsAndReturnsReply() throws Exception {
		Properties params = new Properties();
		params.setProperty("cmd", "loadPatches");
		params.setProperty("note", "a b&c=d");
		try (InputStream in = ReloadPatches.doPost(url(), params)) {
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			in.transferTo(reply);
			assertEquals("reloaded", reply.toString("ISO-8859-1"));
		}
		assertEquals("POST", method);
		// Properties has no fixed order, so the body is split on & and compared as a set. Form
		// encoding turns "a b&c=d" into a+b%26c%3Dd, so its own & and = do not split the pair.
		assertEquals(new HashSet<String>(Arrays.asList("cmd=loadPatches", "note=a+b%26c%3Dd")),
				new HashSet<String>(Arrays.asList(body.split("&"))));
	}

	/** An error status of the server reaches the caller as IOException. */
	@Test
	public void doPostFailsOnServerError() throws Exception {
		Properties params = new Properties();
		params.setProperty("cmd", "fail");
		try {
			// close only runs if doPost returns, which the test counts as a failure.
			ReloadPatches.doPost(url(), params).close();
			fail("error status ignored");
		} catch (IOException expected) {
		}
	}
}
