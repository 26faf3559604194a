package dortanor.common.system.types.mapsymbols;

/**
 * Converts a holder to the extended symbol type.
 */
public interface IHolderChanger {
	

	/**
	 * 
	 * the new Holder which implements the newer type
	 */
	public SymbolBaseCommonExtended createNewHolder();
	
}
