/*
 * Saves correlation data from the command line by looking up the home of a remote
 * correlation-manager session through Portable.lookUpEJB, creating a session, calling
 * saveCorrelation on it and then removing it. The home is cached in a static field and reused by
 * later calls. If the lookup or create fails, the cached home is cleared and the whole sequence is
 * tried once more. A second failure is printed and rethrown to main, which prints the stack trace
 * instead of propagating it.
 */
package dortanor.server.correlation.utils;

import dortanor.common.utils.Portable;
import dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSession;
import dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSessionHome;

public final class SaveCorrelation
{


    /**
     * The firstTime flag limits the recursion to two attempts: the outer call passes true and the
     * retry passes false, so a second failure is rethrown instead of recursing again.
     */
    private static CorrelationManagerSession createCorrelationSession(boolean firstTime)
        throws Exception
    {
        try
        {
            if(correlationManagerSessionHome == null)
            {
                // The Class object for the home interface is loaded once and kept in
                // correlationManagerSessionHomeClass, and the looked-up home is kept for later
                // calls.
                correlationManagerSessionHome = (CorrelationManagerSessionHome)Portable.lookUpEJB("dortanor/CorrelationManagerSessionHome", correlationManagerSessionHomeClass != null ? correlationManagerSessionHomeClass : (correlationManagerSessionHomeClass = loadClass("dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSessionHome")));
            }
            CorrelationManagerSession correlationmanagersession = correlationManagerSessionHome.create();
            return correlationmanagersession;
        }
        catch(Exception ex)
        {
            // On the first failure, drop the cached home and try once more with a fresh lookup
            if(firstTime)
            {
                correlationManagerSessionHome = null;
                return createCorrelationSession(false);
            } else
            {
                System.out.println((new StringBuffer()).append("Failed to lookup for CorrelationManagerSessionHome ").append(ex).toString());
                // The exception from the second attempt is rethrown; the one from the first
                // attempt is dropped.
                throw ex;
            }
        }
    }

    private static final void saveCorrelation()
        throws Exception
    {
        CorrelationManagerSession correlationManagerSession = createCorrelationSession(true);
        // If saveCorrelation throws, remove is not reached and the exception goes on to main.
        correlationManagerSession.saveCorrelation();
        correlationManagerSession.remove();
        System.out.println("Correlation were saved properly");
    }

    public static void main(String args[])
    {
        System.out.println("Start to save correlation");
        try
        {
            saveCorrelation();
        }
        catch(Exception ex)
        {
            // Every exception ends here and is only printed; main does not rethrow it.
            System.out.println("SaveCorrelation() failed");
            ex.printStackTrace();
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so that it can be used
     * inside field-initialising expressions without a throws clause.
     */
    static Class loadClass(String param)
    {
        try
        {
            return Class.forName(param);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Cleared to null by createCorrelationSession after a failure, so the next attempt does a
     * fresh lookup.
     */
    private static CorrelationManagerSessionHome correlationManagerSessionHome;
    static Class correlationManagerSessionHomeClass;
}
