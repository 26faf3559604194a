package dortanor.server.events.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.actions.providers.MiscellaneousProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail goes to the mail server that the settings name (this machine): the event command that
 * the sendMail action runs in the server sends one for each object, and the MailSender tool sends
 * one to the server it is given. A minimal SMTP server on port 25 of this machine takes them.
 */
public class MailSenderTest {

	private static ServerSocket smtp;
	/**
	 * Both the server thread and the test thread use this buffer, and StringBuffer synchronizes
	 * each append. It holds every line of every session from both tests, so the assertions use
	 * contains, and any count includes earlier mail.
	 */
	private static final StringBuffer dialog = new StringBuffer();

	@BeforeClass
	public static void start() throws Exception {
		// Listens on loopback port 25 with a backlog of 5. It is bound before TestServer.start, so
		// the mail server named in the settings is already listening when the first mail goes out.
		smtp = new ServerSocket(25, 5, InetAddress.getByName("127.0.0.1"));
		Thread server = new Thread() {
			public void run() {
				while (!smtp.isClosed()) {
					try (Socket s = smtp.accept()) {
						// A client that stops talking makes readLine throw after 10 s, and the
						// catch moves on to the next connection instead of hanging the thread.
						s.setSoTimeout(10000);
						// ISO-8859-1 maps every byte to one char, so no line of a mail can fail to
						// decode.
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						PrintWriter out = new PrintWriter(s.getOutputStream(), true);
						// The client waits for this 220 greeting before it sends anything.
						out.print("220 test\r\n");
						out.flush();
						boolean data = false;
						for (String line; (line = in.readLine()) != null;) {
							dialog.append(line).append('\n');
							// the lines of a mail's text get no answer, its end does
							String reply = data ? (line.equals(".") ? "250 queued" : null) : line.startsWith("DATA") ? "354 go" : line.startsWith("QUIT") ? "221 bye" : line.startsWith("RCPT TO:<gone>") ? "550 no such user" : "250 ok";
							// Once DATA is seen, the lines that follow are mail text until "."
							// gets a reply. A "DATA" line inside the text therefore does not
							// restart it.
							data = data ? reply == null : line.startsWith("DATA");
							if (reply != null) {
								out.print(reply + "\r\n");
								out.flush();
							}
						}
					} catch (Exception e) {
						// the next connection
					}
				}
			}
		};
		// As a daemon thread, the accept loop does not keep the JVM alive. close() in stop() makes
		// accept throw, and isClosed then ends the loop.
		server.setDaemon(true);
		server.start();
		TestServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		smtp.close();
		TestServer.stop();
	}

	private static ObjectStateHolder host(String name) throws Exception {
		ObjectStateHolder host = new ObjectStateHolder("host", 4);
		host.setAttribute(new AttributeStateHolder("data_name", name));
		return host;
	}

	@Test
	public void mailFromTheEventCommandAndTheTool() throws Exception {
		ObjectStateHolderVector hosts = new ObjectStateHolderVector();
		hosts.add(host("db1"));
		hosts.add(host("web1"));
		ParamHashTable params = new ParamHashTable();
		params.put(new Param("OSHV", hosts));
		params.put(new Param("To", "ops@example.org"));
		// The server replaces the subject "host.data_name" with each object's attribute, giving
		// "db1" and "web1".
		params.put(new Param("Subject", "host.data_name"));
		params.put(new Param("Text", "down"));
		MiscellaneousProvider.sendMail(params);
		String d = dialog.toString();
		assertTrue(d, d.contains("MAIL FROM:<mam@localhost>"));
		assertTrue(d, d.contains("Subject: db1"));
		assertTrue(d, d.contains("Subject: web1"));
		// Occurrences are the pieces minus one: "a R b R c" splits into 3 pieces, so R occurs 2
		// times. Trailing empty pieces are dropped, but text follows each RCPT line, so the count
		// holds.
		assertEquals(2, d.split("RCPT TO:<ops@example.org>").length - 1);

		// Arguments: server, sender, comma-separated recipients, subject, text.
		String printed = EventToolsTest.run(MailSender::main, SystemParameters.MAIL_SERVER, "mam@example.org", "ops@example.org, dba@example.org", "Event: node down", "db1 is down");
		assertTrue(printed, printed.contains("Succeed to send mail"));
		d = dialog.toString();
		assertTrue(d, d.contains("MAIL FROM:<mam@example.org>"));
		assertTrue(d, d.contains("RCPT TO:<dba@example.org>"));
		assertTrue(d, d.contains("Subject: Event: node down"));
	}

	@Test
	public void aRefusedRecipientDoesNotStopTheNextMails() throws Exception {
		ObjectStateHolderVector hosts = new ObjectStateHolderVector();
		hosts.add(host("gone"));
		hosts.add(host("db2"));
		ParamHashTable params = new ParamHashTable();
		params.put(new Param("OSHV", hosts));
		// Each recipient is the host's name, so the first mail goes to "gone" and is refused with
		// 550. The mail for db2 must still be sent.
		params.put(new Param("To", "host.data_name"));
		params.put(new Param("Subject", "host.data_name is down"));
		MiscellaneousProvider.sendMail(params);
		String d = dialog.toString();
		assertTrue(d, d.contains("RCPT TO:<gone>"));
		assertTrue(d, d.contains("Subject: db2 is down"));
	}
}
