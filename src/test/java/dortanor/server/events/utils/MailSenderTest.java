package dortanor.server.events.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Session;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: MailSender hands a message to an SMTP server. The tool takes only the host; the port of
 * the throwaway server on 127.0.0.1 reaches it through the JVM's default mail session, which the
 * tool joins.
 */
public class MailSenderTest {

	private static ServerSocket server;
	private static final StringBuffer dialog = new StringBuffer();
	private static final AtomicInteger connections = new AtomicInteger();

	/** One server for the class: the default session, and so the port, is set once per JVM. */
	@BeforeClass
	public static void startSmtp() throws Exception {
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread() {
			public void run() {
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						connections.incrementAndGet();
						serve(s);
					} catch (Exception e) {
						dialog.append("SERVER ERROR ").append(e);
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		Properties props = new Properties();
		props.put("mail.smtp.host", "127.0.0.1");
		props.put("mail.smtp.port", Integer.toString(server.getLocalPort()));
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		// skipped when another test of this JVM already made the default session
		Assume.assumeTrue(props.get("mail.smtp.port").equals(Session.getDefaultInstance(props, null).getProperty("mail.smtp.port")));
	}

	private static void serve(Socket s) throws Exception {
		s.setSoTimeout(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		PrintWriter out = new PrintWriter(s.getOutputStream(), true);
		out.print("220 test SMTP\r\n");
		out.flush();
		String line;
		while ((line = in.readLine()) != null) {
			dialog.append(line).append('\n');
			String cmd = line.toUpperCase();
			if (cmd.startsWith("DATA")) {
				out.print("354 go\r\n");
				out.flush();
				while ((line = in.readLine()) != null && !line.equals("."))
					dialog.append(line).append('\n');
				out.print("250 queued\r\n");
			} else if (cmd.startsWith("QUIT")) {
				out.print("221 bye\r\n");
				out.flush();
				return;
			} else {
				out.print("250 ok\r\n");
			}
			out.flush();
		}
	}

	@AfterClass
	public static void stopSmtp() throws Exception {
		server.close();
	}

	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			MailSender.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void mainSendsMailToEveryRecipient() throws Exception {
		String out = run("127.0.0.1", "mam@example.org", "ops@example.org, dba@example.org", "Event: node down", "db1 is down");
		assertTrue(out, out.contains("Succeed to send mail"));
		String d = dialog.toString();
		assertTrue(d, d.contains("MAIL FROM:<mam@example.org>"));
		assertTrue(d, d.contains("RCPT TO:<ops@example.org>"));
		assertTrue(d, d.contains("RCPT TO:<dba@example.org>"));
		assertTrue(d, d.contains("Subject: Event: node down"));
		assertTrue(d, d.contains("db1 is down"));
	}

	/** Any other number of arguments prints the usage and sends nothing. */
	@Test
	public void mainRefusesWrongArgumentCount() throws Exception {
		int before = connections.get();
		String out = run("127.0.0.1", "mam@example.org", "ops@example.org", "subject");
		assertTrue(out, out.contains("Wrong number of arguments"));
		assertEquals(before, connections.get());
	}
}
