/*
 * Looks up one CMDB pattern by name for a customer through ViewCmdbConverter when the object is
 * built, and keeps it for every later query. getPQLLinkEndNumbers wraps a link number as a pattern
 * element number, finds that link in the pattern graph and returns the numbers of its two ends.
 */
package dortanor.server.mapserver.mapServerUtils;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberImpl;

import org.apache.log4j.Category;

public class ConverterILinkDef implements ILinkDef {

	protected static Category cat = Category.getInstance(ConverterILinkDef.class.getName());
	/**
	 * Stays null until the constructor assigns it; if the lookup gives null, each query fails with
	 * a null pointer error, which the catch wraps as DortanorException.
	 */
	Pattern pattern = null;
	public ConverterILinkDef(String patternName, MamCustomerID mamCustomerId) {
		pattern = new ViewCmdbConverter(mamCustomerId).getCmdbPattern(patternName);
	}
	
	/**
	 * Returns the two end element numbers of the given link element, end1 first and then end2; any
	 * failure, including an unknown link number, is logged and rethrown as DortanorException.
	 */
	public IntegerVector getPQLLinkEndNumbers(int linkNodeNumber) throws DortanorException {
		try {
			IntegerVector result = new IntegerVector();
			PatternGraph patternGraph = pattern.getPatternGraph();
			// The graph is keyed by PatternElementNumber objects, so the raw int must be wrapped
			// before the lookup.
			PatternElementNumber pen = new PatternElementNumberImpl(linkNodeNumber);
			PatternLink link = patternGraph.getLink(pen);
			result.add(link.getEnd1Number().getNumber());
			result.add(link.getEnd2Number().getNumber());
			return result;
		}
		catch (Exception e) {
			cat.error("getPQLLinkEndNumbers failed." , e);
			throw new DortanorException(e);
		}
		
	}

}
