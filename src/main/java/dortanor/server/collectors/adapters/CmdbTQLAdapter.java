/*
 * Switches discovery TQL patterns on or off by name, looks one up by name, and lists every
 * discovery pattern, all by delegating to CmdbUtils and DiscoveryUtils. No state is kept between
 * calls.
 */
package dortanor.server.collectors.adapters;

import dortanor.common.system.types.collectors.DiscoveryTqlData;
import dortanor.server.collectors.utils.CmdbUtils;
import dortanor.server.collectors.utils.DiscoveryUtils;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.tql.definition.Pattern;
import com.mercury.topaz.cmdb.shared.tql.definition.Patterns;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Vector;

public class CmdbTQLAdapter {

	public void registerTQL(String tqlName) {
		CmdbUtils.setPatternActivationState(tqlName, true);
	}

	/**
	 * Builds one DiscoveryTqlData per pattern from its name, its description text and the name of
	 * the output class DiscoveryUtils resolves for it. With no patterns the result is an empty
	 * array, never null.
	 */
	public DiscoveryTqlData[] getAllDiscoveryTqls() {
		Vector result = new Vector();

		Patterns patterns = CmdbUtils.getAllDiscoveryPatterns();

		for (ReadOnlyIterator i = patterns.getIterator(); i.hasNext();) {
			Pattern p = (Pattern) i.next();
			CmdbClass outputClass = DiscoveryUtils.getTqlOutputClass(p);
			result.add(new DiscoveryTqlData(p.getName(), p.getDescription().getDescription(), outputClass.getName()));

		}

		return (DiscoveryTqlData[]) result.toArray(new DiscoveryTqlData[0]);
	}

	public void unregisterTQL(String pqlName) {
		CmdbUtils.setPatternActivationState(pqlName, false);
	}

	public Pattern getPQLDefinition(String pqlName) {
		return CmdbUtils.getTQLPatternForName(pqlName);
	}

}
