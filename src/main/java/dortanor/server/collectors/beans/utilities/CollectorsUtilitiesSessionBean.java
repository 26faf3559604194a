package dortanor.server.collectors.beans.utilities;

import dortanor.common.collectors.CollectorsConstants;
import dortanor.common.system.types.collectors.DiscoveryTqlData;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.collectors.utils.DiscoveryUtils;
import dortanor.server.model.beans.DortanorSessionModel;

import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.ElementSimpleLayout;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

/**
 * The collectors utilities session bean: each method hands on to the collectors' CMDB queries
 * (DiscoveryUtils). No class of the program handles the objects that enter or leave the
 * collectors TQL results, so handleTqlObjectsAdded and handleTqlObjectsRemoved have no method here.
 */
public class CollectorsUtilitiesSessionBean extends DortanorSessionModel {

	/**
	 * The names of the deployed resources of the type, a code that indexes RESOURCE_NAMES.
	 */
	public String[] getAllDiscoveryResources(int resourceType) {
		ElementSimpleLayout layout = PatternLayoutFactory.createElementSimpleLayout();
		// The layout asks only for "name", the one property read below.
		layout.addKey("name");
		// A resourceType outside RESOURCE_NAMES throws ArrayIndexOutOfBoundsException here, before
		// DiscoveryUtils is called.
		CmdbObjects resources = new DiscoveryUtils().getDiscoveryResources(CollectorsConstants.RESOURCE_NAMES[resourceType], null, layout);
		StringVector names = new StringVector();
		for (ReadOnlyIterator it = resources.getObjectsIterator(); it.hasNext();)
			names.add((String) ((CmdbObject) it.next()).getProperty("name").getValue());
		// When no resource is deployed, an empty array is returned.
		return names.toStringArray();
	}

	/**
	 * The discovery patterns that the TQL triggers, active or not.
	 */
	public StringVector getPatternsForPql(String pqlName) {
		// The false flag keeps inactive patterns in the result as well, as the method states.
		DiscoveryTqlData[] patterns = new DiscoveryUtils().getPatternsDataForTql(pqlName, false);
		StringVector names = new StringVector();
		for (int i = 0; i < patterns.length; i++)
			names.add(patterns[i].getDiscoveryPatternId());
		return names;
	}
}
