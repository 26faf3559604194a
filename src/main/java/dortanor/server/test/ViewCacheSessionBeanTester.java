/*
 * Repeatedly asks a remote view-cache session bean for the changes recorded on one named view and
 * prints each changed symbol with its status. The view is resolved once through a local operation
 * run with a fixed default customer and user, then cached in testView. Each of the 100 polls makes
 * a fresh JNDI lookup against PROVIDER_URL, creates a new session and prints the change count, the
 * elapsed time and one line per node or link symbol. main selects only test number 01 and hands
 * control to runTest from MamTester.
 */
package dortanor.server.test;

import dortanor.common.system.types.cache.viewcache.ViewChange;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.vectors.SymbolBaseVector;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewLightByName;
import dortanor.server.cache.viewcache.beans.viewcache.ViewCacheSession;
import dortanor.server.cache.viewcache.beans.viewcache.ViewCacheSessionHome;
import dortanor.server.mapserver.symbols.MapSymbolLink;
import dortanor.server.mapserver.symbols.MapSymbolNode;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ViewCacheSessionBeanTester extends MamTester{
    /**
     * Naming provider address, given as host:port with no scheme, that getInitialContext sets for
     * every bean lookup.
     */
    private static String PROVIDER_URL = "192.168.81.34:1099";
    /**
     * View name resolved once by getTestView; the polling test needs this view to exist.
     */
    private static String TEST_VIEW = "testViewOperationView";

    /**
     * Null until getTestView first runs; it then holds the resolved view for the rest of the test.
     */
    private MapViewLight testView;
    
    /**
     * Customer passed to getViewChanges; it is the same default customer that getMamContext uses
     * for the local view lookup.
     */
    private MamCustomerID customerId = MamConstants.Customer.Default.ID;

    
    /**
     * Runs 100 polls with a 10 second pause after each, so one run takes at least 1000 seconds
     * plus the remote call time.
     */
    public void test_01_getViewChanges() throws Exception {
        CmdbObjectID viewId = getTestView().getId();
        
        for (int i = 0; i < 100; i++) {
            long start = System.currentTimeMillis();
            // The timed span includes getViewCacheSession, so the printed milliseconds cover the
            // JNDI lookup and bean creation as well as getViewChanges itself.
            Collection allChanges = getViewCacheSession().getViewChanges(customerId, viewId, 60);
            long finish = System.currentTimeMillis();
            println("============> " + allChanges.size() + " changes. " + (finish-start) + " msec.");
            
            Iterator iter = allChanges.iterator();
            while (iter.hasNext()) {
                ViewChange cache = (ViewChange) iter.next();
                // The change time is cast to long and passed to Date, which reads it as
                // milliseconds since the epoch.
                println("--- change on " + new Date((long) cache.getChangeTime()));
                SymbolBaseVector changedData = cache.getChangedData();
                println(changedData.size() + " objects");
                Iterator iter2 = changedData.iterator();
                while (iter2.hasNext()) {
                    SymbolBase symbol = (SymbolBase)iter2.next();
                    
                    int tempType;
                    String className;
                    String label;
                    // Only node and link symbols supply tempType, className and label, so any
                    // other symbol is reported and skipped; the continue also keeps the switch
                    // from reading unset locals.
                    if (symbol instanceof MapSymbolNode) {
                        tempType = ((MapSymbolNode)symbol).getTempType();
                        className = ((MapSymbolNode)symbol).getClassName();
                        label = ((MapSymbolNode)symbol).getLabel();
                    } else if (symbol instanceof MapSymbolLink) {
                        tempType = ((MapSymbolLink)symbol).getTempType();
                        className = ((MapSymbolLink)symbol).getClassName();
                        label = ((MapSymbolLink)symbol).getLabel();
                    } else {
                        println("ERROR type of symbol: " + symbol);
                        continue;
                    }
                    // Maps tempType 0, 1 and 2 to updated, inserted and deleted; for example, a
                    // node with tempType 1 prints its class name, a tab, its label, a tab and
                    // "inserted", while any other value prints "???".
                    switch (tempType) {
                        case 0: println(className + "\t " + label + "\t updated"); break;
                        case 1: println(className + "\t " + label + "\t inserted"); break;
                        case 2: println(className + "\t " + label + "\t deleted"); break;
                        default: println(className + " \t " + label + "\t ???");
                    }
                }
            }
            
            Thread.sleep(10000);
        }
    }
    
    

    
    /**
     * Lazily resolves TEST_VIEW on the first call and returns the cached view after that.
     */
    private MapViewLight getTestView() throws Exception {
        if (testView == null) {
            testView = getViewLightByName(TEST_VIEW);
        }
        return testView;
    }
    
    /**
     * The result is read from the operation object after executeLocal runs it, not from the
     * returned MamResponse.
     */
    private MapViewLight getViewLightByName(String viewName) throws Exception {
        ViewOperationGetViewLightByName operation = 
	        new ViewOperationGetViewLightByName(viewName);
        executeLocal(operation);
        return operation.getResult();
    }

    
    /**
     * Each call performs a new lookup and create, so every poll of the test works with a newly
     * created session.
     */
    private ViewCacheSession getViewCacheSession() throws RemoteException, NamingException, CreateException {
        ViewCacheSessionHome viewCacheSessionHome = (ViewCacheSessionHome)lookUpEJB("dortanor/ViewCacheSessionHome", ViewCacheSessionHome.class);
        return viewCacheSessionHome.create();
    }

    
    
    /**
     * PortableRemoteObject.narrow converts the looked-up RMI-IIOP reference into the requested
     * interface type before the caller casts it.
     */
    private static Object lookUpEJB(String name, Class c) throws NamingException {
    	Object objRef = null;
        objRef = getInitialContext().lookup(name);
        return PortableRemoteObject.narrow(objRef, c);
    }
    
    /**
     * Builds a new InitialContext on every call, using the JNP naming context factory and
     * PROVIDER_URL.
     */
    private static Context getInitialContext() throws NamingException {
        Properties p = new Properties();
        p.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
        p.put("java.naming.provider.url", PROVIDER_URL);
        return new InitialContext(p);
    }

    /**
     * Creates a new MamApi for each call and runs the operation under the fixed context from
     * getMamContext.
     */
    private static MamResponse executeLocal(MamOperation operation){
        MamApi localApi = MamApiFactory.createAPI();
        return localApi.executeOperation(operation, getMamContext());
    }

    private static MamContext getMamContext(){
        return MamContextFactory.create(MamConstants.Customer.Default.ID,"user1");
    }
    
    
    public void beforeTest(){}
    
    protected void afterTest(Exception performTestException) throws Exception {
        super.afterTest(performTestException);
    }

	public static void main(String[] args)
	{
		try
		{
			 ViewCacheSessionBeanTester test = new ViewCacheSessionBeanTester();
			 // Selects test number 01 only; any exception from runTest is printed, and main then
			 // returns normally.
			 test.setMethodForTesting("01");
			 test.runTest();

		}
        catch (Exception e)
        {
            e.printStackTrace();
        }
	} // main
}
