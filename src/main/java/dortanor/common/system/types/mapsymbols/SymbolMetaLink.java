/*
 * Adds two int end values to a map link. The inherited toOSH and holder constructor don't carry
 * them, so they live only in memory.
 */
package dortanor.common.system.types.mapsymbols;

/**
 * META link in the Map
 * 
 *
 */
public class SymbolMetaLink extends SymbolLink {
	protected int realEnd1;
	protected int realEnd2;
	
	
	public int getRealEnd1() {
		return realEnd1;
	}

	public int getRealEnd2() {
		return realEnd2;
	}

	public void setRealEnd1(int realend1) {
		realEnd1=realend1;
	}
	
	public void setRealEnd2(int realend2) {
		realEnd2=realend2;
	}
}
