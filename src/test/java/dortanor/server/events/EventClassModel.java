package dortanor.server.events;

import dortanor.framework.server.manage.TestServer;
import dortanor.server.knowledgebase.KnowledgeBaseCmdbAdaptor;

import com.mercury.topaz.cmdb.shared.classmodel.util.xml.XmlParser;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * For the event and scheduler tests: starts the server and gives the CMDB the classes of events,
 * event rules, scheduler jobs and actions (events/classes.txt, one class a line), which come from
 * a knowledge base package that is not in the tree.
 */
public class EventClassModel {

	public static void start() throws Exception {
		TestServer.start();
		for (String line : Files.readAllLines(Paths.get(EventClassModel.class.getResource("/events/classes.txt").toURI())))
			KnowledgeBaseCmdbAdaptor.setClass(XmlParser.parseClass(line));
	}
}
