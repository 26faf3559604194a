/*
 * Offers static actions that switch a named correlation rule on or off and list the topology rule
 * names, each taking and returning a parameter table. Every action gets a correlation session from
 * the inherited factory, which retries once on failure, and releases it with remove() once its
 * call is done.
 */
package dortanor.server.actions.providers;

import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.correlation.beans.correlationmanager.CorrelationManagerSession;

import org.apache.log4j.Category;

/**
 *  Contains action methods that take a parameter table and return it.
 */
public final class CorrelationProvider extends DortanorProvider
{
	static Class correlationProviderClass;
	
	/**
	 * The Class object is resolved once and kept in correlationProviderClass; the logger takes its
	 * name from it.
	 */
	private static final Category cat = Category.getInstance(((correlationProviderClass == null) ? (correlationProviderClass = classForName("dortanor.server.actions.providers.CorrelationProvider")) : correlationProviderClass).getName());

	public static final ParamHashTable activateCorrelationRule(ParamHashTable parmhash) throws Exception
	{
		Param param = parmhash.getParamByName("Rule Name");

		String nameString = (String)param.getValue();

		CorrelationManagerSession session = createCorrelationSession(true);
		// The same activateRule call serves both actions; only the boolean differs, true here and
		// false in deactivateCorrelationRule.
		session.activateRule(nameString, true);
		session.remove();
		return parmhash;
	}

	public static final ParamHashTable deactivateCorrelationRule(ParamHashTable parmhash) throws Exception
	{
		Param param = parmhash.getParamByName("Rule Name");

		String nameString = (String)param.getValue();

		CorrelationManagerSession session = createCorrelationSession(true);
		session.activateRule(nameString, false);
		session.remove();
		return parmhash;
	}

	/**
	 *  Returns all the topology rule names, sorted.
	 */
	public static final ParamHashTable getRuleNames(ParamHashTable parmhash) throws Exception
	{
		CorrelationManagerSession session = createCorrelationSession(true);

		StringVector ruleVector = session.retrieveTopologyRules();

		// The session is released before sorting, since the sort works on the returned vector
		// alone.
		session.remove();
		ruleVector.sort();
		Param param = new Param("Rule Names");

		param.setValue(ruleVector);
		// The sorted names are stored under "Rule Names" in the same table that is returned to the
		// caller.
		parmhash.put(param);
		return parmhash;
	}	

	// Class loading
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
