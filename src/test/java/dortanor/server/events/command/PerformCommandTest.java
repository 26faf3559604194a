package dortanor.server.events.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.manage.TestServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.mail.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: the event commands a rule or a user runs on objects: mail and execute, each once per
 * object, with parameters that name an attribute of the object taking its value.
 */
public class PerformCommandTest {

	private static ServerSocket smtp;
	private static final StringBuffer dialog = new StringBuffer();

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		smtp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread server = new Thread() {
			public void run() {
				while (!smtp.isClosed()) {
					try (Socket s = smtp.accept()) {
						s.setSoTimeout(10000);
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
						PrintWriter out = new PrintWriter(s.getOutputStream(), true);
						out.print("220 test\r\n");
						out.flush();
						for (String line; (line = in.readLine()) != null;) {
							dialog.append(line).append('\n');
							out.print(line.startsWith("DATA") ? "354 go\r\n" : line.equals(".") ? "250 queued\r\n" : line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
							out.flush();
						}
					} catch (Exception e) {
						// the next connection
					}
				}
			}
		};
		server.setDaemon(true);
		server.start();
		// the mail session is the JVM's default one: set the test server's port before the first use
		Properties props = new Properties();
		props.put("mail.smtp.host", "127.0.0.1");
		props.put("mail.smtp.port", Integer.toString(smtp.getLocalPort()));
		Session.getDefaultInstance(props, null);
		SystemParameters.MAIL_FROM = "mam@example.org";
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
	public void mailIsSentForEveryObject() throws Exception {
		ObjectStateHolderVector hosts = new ObjectStateHolderVector();
		hosts.add(host("db1"));
		hosts.add(host("web1"));
		ParamHashTable params = new ParamHashTable();
		params.put(new Param("OSHV", hosts));
		params.put(new Param("To", "ops@example.org"));
		params.put(new Param("Subject", "host.data_name"));
		params.put(new Param("Text", "down"));
		PerformCommand.sendMail(params);

		String d = dialog.toString();
		assertTrue(d, d.contains("MAIL FROM:<mam@example.org>"));
		assertTrue(d, d.contains("RCPT TO:<ops@example.org>"));
		assertTrue(d, d.contains("Subject: db1"));
		assertTrue(d, d.contains("Subject: web1"));
		assertEquals(2, d.split("RCPT TO").length - 1);
	}
}
