package dortanor.server.knowledgebase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mercury.am.platform.controller.ServiceDescriptor;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.util.xml.XmlParser;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.knowledgebase.ClassInfo;
import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.framework.server.manage.MamServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The knowledge base is loaded when the host starts the service for the default customer,
 * and its listener reloads it on each class model change.
 */
public class KnowledgeBaseLoadTest {

	private static MamServer server;
	private static ServiceDescriptor service;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("cmdbIsControlled", "yes");
		SystemParameters.loadConfigurations();
		server = MamServer.getInstance();
		server.startUp();
		service = ServiceDescriptor.getDescriptor(server.getServices()[0], 1);
		server.startService(service);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stopService(service);
		server.shutdown();
	}

	private static CmdbClassModelQuery model() {
		return (CmdbClassModelQuery) CmdbFacade.getClassModel();
	}

	@Test
	public void loadedAtStartAndReloadedOnClassChanges() {
		CmdbClassModel loaded = CmdbFacade.getClassModel();
		assertNotNull(loaded);
		assertNotNull(CmdbFacade.getDataFactory());
		assertNull(model().getClass("kbhost"));

		KnowledgeBaseCmdbAdaptor.setClass(XmlParser.parseClass(
				"<Class class-name=\"kbhost\"><Attributes><Attribute name=\"kb_name\" type=\"string\"/></Attributes></Class>"));
		assertTrue(CmdbFacade.getClassModel() != loaded);
		assertNotNull(model().getClass("kbhost").getAttributeByName("kb_name"));
		assertTrue(KnowledgeBaseCmdbAdaptor.getClassModelXml().indexOf("kbhost") > 0);

		// an existing class goes through update, a new attribute shows after the reload
		KnowledgeBaseCmdbAdaptor.setClass(XmlParser.parseClass(
				"<Class class-name=\"kbhost\"><Attributes><Attribute name=\"kb_name\" type=\"string\"/><Attribute name=\"kb_os\" type=\"string\"/></Attributes></Class>"));
		assertNotNull(model().getClass("kbhost").getAttributeByName("kb_os"));

		// a subclass inherits the attributes, and a valid link holds for the subclass at its end
		KnowledgeBaseCmdbAdaptor.setClass(XmlParser.parseClass("<Class class-name=\"kbnt\" super-class=\"kbhost\"/>"));
		KnowledgeBaseCmdbAdaptor.setClass(XmlParser.parseClass("<Class class-name=\"kblink\"/>"));
		KnowledgeBaseCmdbAdaptor.createValidLinks(XmlParser.parseValidLinks(
				"<Valid-Links><Valid-Link link-class=\"kblink\" end1-class=\"kbhost\" end2-class=\"kbhost\"/></Valid-Links>"));
		assertNotNull(model().getClass("kbnt").getAttributeByName("kb_name"));
		assertTrue(CmdbFacade.getClassModel().isLinkValid("kblink", "kbnt", "kbhost"));
		assertFalse(CmdbFacade.getClassModel().isLinkValid("kblink", "kblink", "kbhost"));
		KnowledgeBaseCmdbAdaptor.removeValidLinks(XmlParser.parseValidLinks(
				"<Valid-Link link-class=\"kblink\" end1-class=\"kbhost\" end2-class=\"kbhost\"/>"));
		// the removal is committed at once, not left for a later commit
		assertFalse(CmdbFacade.getClassModel().isLinkValid("kblink", "kbnt", "kbhost"));
		KnowledgeBaseCmdbAdaptor.removeClass("kbnt");

		KnowledgeBaseCmdbAdaptor.removeClass("kbhost");
		assertNull(model().getClass("kbhost"));
		assertSame(CmdbFacade.getClassModel(), dortanor.server.common.cmdb.CmdbFacade.getClassModel());
	}

	/** Partial method and attribute overloads of a class are written back as partial overloads, not as full ones. */
	@Test
	public void partialOverloadsAreWrittenAsPartial() throws Exception {
		String written = ClassInfo.parseXml("<CLASS><CLASS_NAME>kbhost</CLASS_NAME><ATTRIBUTES_OVER><ATTRIBUTE_OVER_PART ATTR_NAME=\"kb_name\"/>"
				+ "</ATTRIBUTES_OVER><METHODS_OVER><METHOD_OVER_PART NAME=\"ping\"/></METHODS_OVER></CLASS>").toXmlString();
		assertTrue(written, written.contains("<METHOD_OVER_PART NAME=\"ping\""));
		assertTrue(written, written.contains("<ATTRIBUTE_OVER_PART"));
	}
}
