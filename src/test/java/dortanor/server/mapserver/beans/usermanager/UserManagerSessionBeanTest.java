/*
 * Builds, at class start, what a user's views need: a host object in the CMDB, a view pattern
 * "hosts" that selects host nodes, a user "joe" with a profile, and a persistent view "Hosts" on
 * that pattern, added to the user. The test creates the user manager session for "joe" through its
 * JNDI home and waits until the view's layer is built. It then checks all views, the user's own
 * views, and the class names in the layer. Each setup step names the one before it, so the pattern
 * comes before the view and the view before addViewToUser.
 */
package dortanor.server.mapserver.beans.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.Portable;
import dortanor.framework.server.manage.MamServer;
import dortanor.framework.server.manage.TestServer;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationCreateView;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;
import dortanor.server.security.UserManagerDAO;

import com.mercury.topaz.cmdb.shared.model.graph.ModifiableCMDBGraph;
import com.mercury.topaz.cmdb.shared.model.graph.impl.CmdbGraphFactory;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.graph.add.ModelUpdateAddOrIgnoreGraph;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Priority.PatternPriorityType;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.update.impl.TqlUpdatePatternCreate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user manager session, made through its home for a user, answers with the views and
 * layers of the map server: all views, the user's own, a layer and the classes in it.
 */
public class UserManagerSessionBeanTest {

	/**
	 * Set in setup to the id of the stored view; the test passes it as both the view id and the
	 * layer id.
	 */
	private static CmdbObjectID viewId;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// The host is keyed by its host_key property, here "h1".
		CmdbProperties key = CmdbPropertyFactory.createProperties();
		key.add(CmdbPropertyFactory.createProperty("host_key", "h1"));
		ModifiableCMDBGraph objects = CmdbGraphFactory.createModifiableCMDBGraph();
		objects.addObject(dortanor.common.system.knowledgebase.CmdbFacade.getDataFactory().createObject("host", key));
		CmdbFacade.getApi().executeCMDBOperation(new ModelUpdateAddOrIgnoreGraph(objects), CmdbFacade.CONTEXT);

		ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
		// One node, element number 1, whose condition is on the class "host".
		graph.addNode(PatternGraphFactory.createPatternNode(PatternElementNumberFactory.createElementNumber(1),
				PatternConditionFactory.createElementCondition("host", true), true, null));
		ModifiablePattern pattern = PatternDefinitionFactory.createPattern("hosts", PatternGroupId.PATTERN_GROUP_VIEW, graph);
		// The default layout is derived from the pattern itself by the view converter.
		pattern.setDefaultLayout(new ViewCmdbConverter(CmdbFacade.CONTEXT).getDefaultPatternLayout(pattern));
		pattern.setState(PatternDefinitionFactory.createPatternState(true, true, PatternPriorityType.MED_PRIORITY, false));
		CmdbFacade.getApi().executeCMDBOperation(new TqlUpdatePatternCreate(pattern), CmdbFacade.CONTEXT);

		// The login "joe" is the same name used by the view data, by addViewToUser and by the
		// session's create call below.
		ObjectStateHolder user = new ObjectStateHolder("user", 7);
		user.setAttribute(new AttributeStateHolder("user_login", "joe"));
		user.setAttribute(new AttributeStateHolder("user_profile", new ObjectStateHolder("profile", 7)));
		UserManagerDAO.getInstance().createUser(user);
		// a view the user keeps is stored in the CMDB
		ViewDefinitionData data = new ViewDefinitionData("Hosts", "hosts", "joe");
		data.setPersistent(true);
		ViewOperationCreateView create = new ViewOperationCreateView(data);
		// The result is read from the same operation object once it has run, and gives the id of
		// the new view.
		MamServer.getInstance().executeOperation(create, TestServer.context());
		viewId = create.getResult().getViewId();
		// Links the view to the user by its name, "Hosts", not by its id.
		UserManagerDAO.getInstance().addViewToUser("joe", "Hosts", true);
	}

	@AfterClass
	public static void stop() {
		TestServer.stop();
	}

	/**
	 * The wait loop below has no limit of its own; this timeout of 30 seconds ends the test if the
	 * layer never appears.
	 */
	@Test(timeout = 30000)
	public void viewsAndLayersOfTheUser() throws Exception {
		// The home is found under its JNDI name, and create binds the new session to the user
		// "joe".
		UserManagerSession bean = ((UserManagerSessionHome) Portable.lookUpEJB("dortanor/UserManagerSessionHome", UserManagerSessionHome.class)).create("joe");
		// a stored view is built in the background
		while (bean.getLayer(viewId, viewId).size() < 1)
			Thread.sleep(100);
		// Exactly one view exists, and the user's own list holds that same view, compared by its
		// id.
		assertEquals(1, bean.getAllViews(true).size());
		ObjectStateHolderVector mine = bean.getMyViews();
		assertEquals(1, mine.size());
		assertEquals(viewId, mine.get(0).getCmdbObjectId());
		// The layer's class names come back as one holder, whose XML must name the class "host" of
		// the pattern's node.
		ObjectStateHolder classes = bean.getLayerClassNames(viewId, viewId);
		assertTrue(classes.toXmlString(), classes.toXmlString().contains("host"));
		// Releases the session bean once the test is done with it.
		bean.remove();
	}
}
