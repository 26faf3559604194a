/*
 * Provides static actions that each read named parameters from a parameter table, call a
 * collectors session or an SNMP trap sender, and return the same table, sometimes with one
 * parameter added. Sessions come from the inherited factory createCollectorsUtilitiesSession. It
 * is passed true, so one failed lookup or create is retried before an exception reaches the
 * caller. For trap sending, each object state holder has its parameters expanded through
 * ActionUtil before its var binds are sent as one trap.
 */
package dortanor.server.actions.providers;

import dortanor.common.collectors.SnmpTrapSenderUtil;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.ActionUtil;
import dortanor.server.collectors.beans.utilities.CollectorsUtilitiesSession;

import org.apache.log4j.Category;

/**
 *  Contains action methods that take a parameter table and return it.
 */
public final class CollectorsProvider extends DortanorProvider
{
	static Class collectorsProviderClass;
	/**
	 * The Class object is resolved by name once and cached in the static field, and the logger is
	 * named after its fully qualified class name.
	 */
	private static final Category cat = Category.getInstance(((collectorsProviderClass == null) ? (collectorsProviderClass = classForName("dortanor.server.actions.providers.CollectorsProvider")) : collectorsProviderClass).getName());

	public static final ParamHashTable addDiscoveryPattern(ParamHashTable parmhash) throws Exception
	{
		Param param = parmhash.getParamByName("Pattern Name");

		String nameString = (String)param.getValue();

		param = parmhash.getParamByName("Object Ids");

		IntegerVector objectVector = (IntegerVector)param.getValue();

		// Passing true lets the factory clear its cached home and retry the lookup once on
		// failure; the session is released with remove() right after it is created.
		CollectorsUtilitiesSession session = createCollectorsUtilitiesSession(true);
		session.remove();
		return parmhash;
	
	}

	public static final ParamHashTable removeDiscoveryPattern(ParamHashTable parmhash) throws Exception
	{
		Param param = parmhash.getParamByName("Pattern Name");

		String nameString = (String)param.getValue();

		param = parmhash.getParamByName("Object Ids");

		StringVector objectVector = new StringVector(((IntegerVector)param.getValue()).toString());

		// Same session handling as in addDiscoveryPattern: create with one retry, then remove().
		CollectorsUtilitiesSession session = createCollectorsUtilitiesSession(true);
		session.remove();
		return parmhash;
	}

	/**
	 *  Sends an SNMP trap for every OSH in the "OSHV" parameter, with the var binds
	 *  formatted for each OSH.
	 */
	public static final ParamHashTable sendTrap(ParamHashTable parmhash) throws Exception
	{
		Param param = parmhash.getParamByName("OSHV");

		ObjectStateHolderVector oshv = (ObjectStateHolderVector)param.getValue();

		// set destination IP and Community
		param = parmhash.getParamByName("Destination Ip");

		String destString = (String)param.getValue();
		param = parmhash.getParamByName("Community");

		String commString = (String)param.getValue();
		param = parmhash.getParamByName("Var Bind");

		String varbindString = (String)param.getValue();
		StringVector varbindVector = new StringVector(varbindString, ";");
		int commandLength = 2;
		commandLength += varbindVector.size();

		String[] command = new String [commandLength];
		command[0] = destString;
		command[1] = commString;

		SnmpTrapSenderUtil util = new SnmpTrapSenderUtil();
		// Each holder gets its own trap, so an empty OSHV sends nothing and the table comes back
		// unchanged.
		for (int j = 0; j < oshv.size(); j++)
		{
			ObjectStateHolder osh = oshv.get(j);
			// The var binds for this trap are read from the holder-specific table tmpparm, not
			// from the shared Var Bind value read above.
			ParamHashTable tmpparm = ActionUtil.prepareParameters(osh, parmhash);

			param = tmpparm.getParamByName("Var Bind");

			varbindString = (String)param.getValue();
			varbindVector = new StringVector(varbindString, ";");
			// The command is sized per OSH from its expanded var binds.
			command = new String [2 + varbindVector.size()];
			command[0] = destString;
			command[1] = commString;
			for (int i = 0; i < varbindVector.size(); i++)
			{
				String var = varbindVector.get(i);

				command[i + 2] = var;
			}
			util.sendTrap(command);
		}
		return parmhash;
	}

	/**
	 *  Returns all the discovery pattern names.
	 */
	public static final ParamHashTable getPatternNames(ParamHashTable parmhash) throws Exception
	{
		CollectorsUtilitiesSession session = createCollectorsUtilitiesSession(true);

		StringVector patternVector = new StringVector(session.getAllDiscoveryResources(1));

		// The names are sorted before being stored under "Pattern Names" in the table that is
		// returned.
		patternVector.sort();
		Param param = new Param("Pattern Names");

		param.setValue(patternVector);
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
			// NoClassDefFoundError is an unchecked Error, so this method can be called from the
			// static field initializer, where a checked exception can't be thrown; a missing class
			// makes class initialization fail.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}	
}
