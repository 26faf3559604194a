package dortanor.server.events;

import dortanor.framework.server.manage.TestServer;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.knowledgebase.KnowledgeBaseCmdbAdaptor;

import com.mercury.topaz.cmdb.shared.classmodel.operation.query.impl.ClassModelQueryGetWholeClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.util.xml.XmlParser;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * For the event and scheduler tests: starts the server and gives the CMDB the classes of raw and
 * active events and of scheduler jobs (events/classes.txt, one class a line), which come from a
 * knowledge base package that is not in the tree.
 */
public class EventClassModel {

	/** The knowledge base as the controlled start loads it (the un-controlled start does not). */
	private static void initKnowledgeBase() {
		ClassModelQueryGetWholeClassModel getModel = new ClassModelQueryGetWholeClassModel(true);
		CmdbFacade.getApi().executeCMDBOperation(getModel, CmdbFacade.CONTEXT);
		dortanor.common.system.knowledgebase.CmdbFacade.init(getModel.getClassModel());
	}

	public static void start() throws Exception {
		TestServer.start();
		initKnowledgeBase();
		for (String line : Files.readAllLines(Paths.get(EventClassModel.class.getResource("/events/classes.txt").toURI())))
			KnowledgeBaseCmdbAdaptor.setClass(XmlParser.parseClass(line));
		initKnowledgeBase();
	}
}
