/*
 * Exercises the remote user manager session bean by calling its query methods one numbered test at
 * a time and printing result sizes or XML, with an explicit failure when a lookup returns null. A
 * single session is created lazily on first use and reused by every later test, then removed in
 * afterTest. Tests that need a view ID get it from a view resolved once by name through a local
 * management API call under a fixed customer and user. The main method selects all twenty-one
 * numbered tests and hands control to the inherited runner.
 */
package dortanor.server.test;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.GuiInfo;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.Portable;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewLightByName;
import dortanor.server.mapserver.beans.usermanager.UserManagerSession;
import dortanor.server.mapserver.beans.usermanager.UserManagerSessionHome;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

//------------------------------------------------------------//
public class UserManagerSessionBeanTester extends MamTester {

	//------------------------------------------------------------//
	private static final String TEST_VIEW = "testViewHost2";
	/**
	 * Cached remote session, null until getUserSession first creates it; afterTest removes it when
	 * it is set.
	 */
	private UserManagerSession userSession = null;
	/**
	 * View resolved from TEST_VIEW on the first call to getTestView and reused by later tests in
	 * the same tester instance.
	 */
	private MapViewLight testView;

	//------------------------------------------------------------//
	public void test_01_getUpdatedSymbols() throws Exception {
		// Only the count is printed; there is no null check here, so a null vector would surface
		// as a NullPointerException rather than a TestFailedException.
		ObjectStateHolderVector updatedSymbols = getUserSession()
				.getUpdatedSymbols();
		println("size of updatedSymbols: " + updatedSymbols.size());
	}

	//------------------------------------------------------------//
	public void test_02_getEvents() throws Exception {
		// 1 = all events, 2 = active events, 3 = user events
		ObjectStateHolderVector allEvents = getUserSession().getEvents(1);
		println("size of allEvents: " + allEvents.size());

		ObjectStateHolderVector activeEvents = getUserSession().getEvents(2);
		println("size of activeEvents: " + activeEvents.size());

		ObjectStateHolderVector userEvents = getUserSession().getEvents(3);
		println("size of userEvents: " + userEvents.size());
	}

	//------------------------------------------------------------//
	public void test_03_getLayer() throws Exception {
		// The view ID is passed as both arguments of getLayer; getTestView throws
		// TestFailedException if TEST_VIEW cannot be found, so this test depends on that view
		// existing.
		CmdbObjectID viewId = getTestView().getId();
		ObjectStateHolderVector layer = getUserSession().getLayer(viewId,
				viewId);
		println("size of layer: " + layer.size());
	}

	//------------------------------------------------------------//
	public void test_04_getAllViews() throws Exception {
		// Called twice with the flag set and then cleared, so the two printed sizes come from the
		// same session and can be compared.
		ObjectStateHolderVector allViews = getUserSession().getAllViews(true);

		println("size of allViews with attributes: " + allViews.size());

		allViews = getUserSession().getAllViews(false);

		println("size of allViews without attributes: " + allViews.size());
	}

	//------------------------------------------------------------//
	public void test_05_getUserEvents() throws Exception {
		ObjectStateHolderVector userEvents = getUserSession().getUserEvents();
		println("size of userEvents: " + userEvents.size());
	}

	//------------------------------------------------------------//
	public void test_06_getActiveEventsOfView() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		ObjectStateHolderVector activeEventsOfView = getUserSession()
				.getActiveEventsOfView(viewId);
		// Uses the cached view's ID, the same view lookup shared with tests 03, 13, 14 and 21.
		println("size of activeEventsOfView: " + activeEventsOfView.size());
	}

	//------------------------------------------------------------//
	public void test_07_getMyViews() throws Exception {
		ObjectStateHolderVector myViews = getUserSession().getMyViews();
		println("size of myViews: " + myViews.size());
	}

	//------------------------------------------------------------//
	public void test_08_saveManuals() throws Exception {
		// TODO Construct the test
		println("Under construction");
	}

	//------------------------------------------------------------//
	public void test_09_getAllUserEvents() throws Exception {
		ObjectStateHolderVector allUserEvents = getUserSession()
				.getAllUserEvents();
		println("size of allUserEvents: " + allUserEvents.size());
	}

	//------------------------------------------------------------//
	public void test_10_getAllUserQueues() throws Exception {
		GuiInfo guiInfo = getUserSession().getAllUserQueues();
		// Unlike the vector tests, a null result is turned into an explicit TestFailedException;
		// otherwise the XML form is printed.
		if (guiInfo == null) {
			throw new TestFailedException("result is NULL.");
		} else {
			println("guiInfo: " + guiInfo.toXmlString());
		}
	}

	//------------------------------------------------------------//
	public void test_11_dispachTask() throws Exception {
		// TODO Construct the test
		println("Under construction");
	}

	//------------------------------------------------------------//
	public void test_12_unDispatchTask() throws Exception {
		// TODO Construct the test
		println("Under construction");
	}

	//------------------------------------------------------------//
	public void test_13_getLayerClassNames() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		// Same view ID for both parameters, as in test_03 and test_21.
		ObjectStateHolder layerClassNames = getUserSession().getLayerClassNames(
				viewId, viewId);
		if (layerClassNames == null) {
			throw new TestFailedException("result is NULL.");
		} else {
			println("layerClassNames: " + layerClassNames.toXmlString());
		}
	}

	//------------------------------------------------------------//
	public void test_14_getLayerDataBulk() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		String className = "";

		ObjectStateHolderVector layerDataBulk = getUserSession()
				.getLayerDataBulk(viewId, viewId, className);
		println("size of layerDataBulk: " + layerDataBulk.size());
	}

	//------------------------------------------------------------//
	public void test_15_getNextLayerDataBulk() throws Exception {
		// TODO Construct the test
		println("Under construction");
	}

	//------------------------------------------------------------//
	public void test_16_removeLayerData() throws Exception {
		// TODO Construct the test
		println("Under construction");
	}

	//------------------------------------------------------------//
	public void test_17_saveViewLayerProperties() throws Exception {
		// TODO Construct the test
		println("Under construction");
	}

	//------------------------------------------------------------//
	public void test_18_createUserLinkInDB() throws Exception {
		// TODO Construct the test
		println("Under construction");
	}

	//------------------------------------------------------------//
	public void test_19_deleteUserLinkFromDB() throws Exception {
		// TODO Construct the test
		println("Under construction");
	}

	//------------------------------------------------------------//
	public void test_20_getAllUntilRootOfSymbolWithCache() throws Exception {
		// TODO Construct the test
		println("Under construction");
	}

	//------------------------------------------------------------//
	public void test_21_getAllUntilRootOfObjectWithCache() throws Exception {
		CmdbObjectID viewId = getTestView().getId();
		ObjectStateHolderVector all = getUserSession()
				.getAllUntilRootOfObjectWithCache(viewId, viewId);
		println("size of all: " + all.size());
	}

	//------------------------------------------------------------//
	private UserManagerSession getUserSession() throws RemoteException,
			NamingException, CreateException {
		// Lazy creation: the home is looked up by its JNDI name and cast to the home interface,
		// and create opens a session. Later calls return the same session without another lookup.
		if (userSession == null) {
			// The Class argument comes from the static cache field, filled through class$ on first
			// use and read directly afterwards.
			UserManagerSessionHome userSessionHome = (UserManagerSessionHome) Portable
					.lookUpEJB("dortanor/UserManagerSessionHome", (class$dortanor$server$mapserver$beans$usermanager$UserManagerSessionHome == null ? (class$dortanor$server$mapserver$beans$usermanager$UserManagerSessionHome = class$("dortanor.server.mapserver.beans.usermanager.UserManagerSessionHome"))
							: class$dortanor$server$mapserver$beans$usermanager$UserManagerSessionHome));
			// The session is bound to the Administrator user name passed to create.
			userSession = userSessionHome.create("Administrator");
		}

		return userSession;
	}

	//------------------------------------------------------------//
	public MapViewLight getTestView() throws Exception {
		// Resolved at most once per instance when the lookup succeeds; a failed lookup throws and
		// leaves the field null, so the next call tries again.
		if (testView == null) {
			testView = getViewLightByName(TEST_VIEW);
		}

		return testView;
	}

	public MapViewLight getViewLightByName(String viewName) throws Exception {
		ViewOperationGetViewLightByName operation = new ViewOperationGetViewLightByName(
				viewName);
		// The response is ignored; the view is read back from the operation object itself after
		// execution.
		executeLocal(operation);
		MapViewLight view = operation.getResult();
		// A null result becomes a TestFailedException naming the view, for example "Cannot find
		// view: testViewHost2".
		if (view != null) {
			return view;
		} else {
			throw new TestFailedException("Cannot find view: " + viewName);
		}
	}

	//------------------------------------------------------------//
	private static MamResponse executeLocal(MamOperation operation) {
		// A new API instance is created on each call; getMamContext always names the default
		// customer and user1, which differs from the Administrator identity used for the session
		// bean.
		MamApi localApi = MamApiFactory.createAPI();
		return localApi.executeOperation(operation, getMamContext());
	}

	//------------------------------------------------------------//
	private static MamContext getMamContext() {
		return MamContextFactory.create(MamConstants.Customer.Default.ID,
				"user1");
	}

	//------------------------------------------------------------//
	@Override
	public void beforeTest() {
	}

	//------------------------------------------------------------//
	@Override
	protected void afterTest(Exception performTestException) throws Exception {
		// Removal errors are printed and swallowed so the superclass cleanup still runs and
		// receives the original test exception.
		if (userSession != null) {
			try {
				userSession.remove();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.afterTest(performTestException);
	}

	//------------------------------------------------------------//
	public static void main(String[] args) {
		try {
			UserManagerSessionBeanTester tester = new UserManagerSessionBeanTester();
			// Lists every numbered test from 01 through 21, including the ones that only print a
			// placeholder message.
			tester.setMethodForTesting("01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21");
			tester.runTest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------------//
	static Class class$(String className) {
		try {
			// Resolves the class by name; a missing class is rethrown as NoClassDefFoundError, an
			// Error, so callers need no checked exception handling.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	//------------------------------------------------------------//
	// Static members
	static Class class$dortanor$server$mapserver$beans$usermanager$UserManagerSessionHome;

}
//------------------------------------------------------------//
// End of File
//------------------------------------------------------------//
