package dortanor.server.events.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job 9: the event tools call the event beans (EJB), which can't be reached here: each tool checks
 * its arguments, looks the bean up twice and reports the failure instead of crashing.
 */
public class EventToolsTest {

	private interface Tool {
		void run(String[] args) throws Exception;
	}

	private static String run(Tool tool, String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			tool.run(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void toolsCheckArgumentsAndReportAnUnreachableBean() throws Exception {
		Tool create = CreateRawEvent::main;
		String out = run(create, "1", "false", "host", "node_down", "probe", "Network", "down", "5", "h1 is down");
		assertTrue(out, out.contains("Failed to lookup for WorldManagerSessionHome"));
		assertFalse(out, out.contains("Successfully"));
		out = run(create, "1,false,host,node_down,probe,Network,down,5,h1 is down");
		assertTrue(out, out.contains("Wrong number of arguments"));

		Tool handler = ActiveEventHandler::main;
		out = run(handler, "saveActiveEvent");
		assertTrue(out, out.contains("Failed to lookup for EventManagerSessionHome"));
		assertTrue(out, out.contains("ActiveEventHandler() failed"));
		// the age is read before any lookup
		out = run(handler, "initActiveEvent", "soon");
		assertTrue(out, out.contains("ActiveEventHandler() failed"));
		assertFalse(out, out.contains("Failed to lookup"));

		Tool remove = RemoveDurableSubscriber::main;
		out = run(remove, "subscriber-1");
		assertTrue(out, out.contains("removeDurableSubscriber() failed"));
		out = run(remove);
		assertTrue(out, out.contains("Wrong number of arguments"));
	}
}
