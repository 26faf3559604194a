/*
 * Test harness for the web map session bean, sharing one lazily created remote session across a
 * test run and removing it in afterTest. The test view is resolved by name through a local
 * operation, and a missing view raises TestFailedException. The single test method here has an
 * empty body. main selects test numbers 01 through 21 and passes control to runTest from
 * MamTester.
 */
package dortanor.server.test;

import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.utils.Portable;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewLightByName;
import dortanor.server.mapserver.beans.webmap.WebMapSession;
import dortanor.server.mapserver.beans.webmap.WebMapSessionHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class WebMapSessionBeanTester extends MamTester{
    /**
     * Null until getSession first creates the remote session; afterTest removes it when it is set.
     */
    private WebMapSession webMapSession = null;
    private MapViewLight testView;

    public void test_01_getUpdatedSymbols() throws Exception {
    	
    }
    

   
    /**
     * Looks up the home through Portable.lookUpEJB and creates the session only on the first call,
     * so later calls return the same remote session.
     */
    private WebMapSession getSession() throws RemoteException, NamingException, CreateException {
    	if (webMapSession == null) {
    		WebMapSessionHome home = (WebMapSessionHome)Portable.lookUpEJB("dortanor/WebMapSessionHome", WebMapSessionHome.class);
    		webMapSession = home.create();
    	}
    	return webMapSession;
    }
    
    
    /**
     * Resolves the view named "aaa1" once and caches it in testView.
     */
    public MapViewLight getTestView() throws Exception {
        if (testView == null) {
            testView = getViewLightByName("aaa1");
        }
        return testView;
    }

    /**
     * Runs the lookup operation locally and reads the result from the operation; a null result
     * becomes a TestFailedException naming the missing view.
     */
    public MapViewLight getViewLightByName(String viewName) throws Exception {
       ViewOperationGetViewLightByName operation = 
	       new ViewOperationGetViewLightByName(viewName);
       executeLocal(operation);
       MapViewLight view = operation.getResult();
       if (view != null) {
           return view;
       } else {
           throw new TestFailedException("Cannot find view: " + viewName);
       }
    }
    
    
    private static MamResponse executeLocal(MamOperation operation){
        MamApi localApi = MamApiFactory.createAPI();
        return localApi.executeOperation(operation, getMamContext());
    }

    private static MamContext getMamContext(){
        return MamContextFactory.create(MamConstants.Customer.Default.ID,"user1");
    }
    
    
    public void beforeTest(){}
    
    /**
     * Removes the session before the superclass cleanup runs; an exception from remove is printed
     * and swallowed so that super.afterTest still runs.
     */
    protected void afterTest(Exception performTestException) throws Exception {
        if (webMapSession != null) {
            try {
                webMapSession.remove();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.afterTest(performTestException);
    }

	public static void main(String[] args)
	{
		try
		{
			 WebMapSessionBeanTester test = new WebMapSessionBeanTester();
			 // Comma-separated list of the test numbers that runTest should execute.
			 test.setMethodForTesting("01,02,03,04,05,06,07,08,09,10,11,12,13,14,15,16,17,18,19,20,21");
			 test.runTest();

		}
        catch (Exception e)
        {
            e.printStackTrace();
        }
	} // main
}
