package dortanor.common.system.types.job;

/** This interface defines methods of providers. */
public interface ProviderInterface {

	/**
	 * Perform {@code action} and collects the resultant output
	 * via {@code paramHashTable}.
	 *
	 * @param action the action to do
	 * @param paramHashTable the incoming parameters for
	 * a particular action
	 * @return {@link ParamHashTable} ParamHashTable
	 * @throws Exception if unexpected error occur
	 */
	public ParamHashTable invokeAction(String action, ParamHashTable
		paramHashTable) throws Exception;
}
