/*
 * Declares static conversions between ObjectStateHolder and CMDB pattern or enrichment
 * definitions; as written, each of the four methods ignores its argument and returns null, so
 * every caller receives null and must handle it.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.EnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;

/**
 * DefinitionCMDBConverter
 *
 */
public class DefinitionCMDBConverter 
{
	public DefinitionCMDBConverter() 
	{
	}
	
	public static ObjectStateHolder patternToOSH(Pattern ModifiablePattern)
	{
		
		return null;
	}
	
	public static ModifiablePattern oshToPattern(ObjectStateHolder osh)
	{
		
		return null;
	}
	
	public static ObjectStateHolder enrichmentToOSH(EnrichmentDefinition enrichment)
	{
		
		return null;
	}
	
	public static EnrichmentDefinition oshToEnrichment(ObjectStateHolder osh)
	{
		
		return null;
	}
	
}
