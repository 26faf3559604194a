package dortanor.server.mapserver.grouprules;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;

import org.apache.log4j.Category;

public class GroupByPql extends BaseGroupRule {

	static Category cat = Category.getInstance(GroupByPql.class.getName());

	/**
	 * creates the object.
	 * 
	 * @param groupLabel
	 *            the group label
	 * @param icon
	 * @param minimumInGroup
	 * @param pqlNode
	 * @param notditected
	 * @param ruleOrder
	 *            the order of the grouprule
	 */
	public GroupByPql(String groupLabel, String icon, int minimumInGroup,
			int pqlNode, boolean notditected, int ruleOrder) {
		super(groupLabel, icon, minimumInGroup, pqlNode, notditected, ruleOrder);
	}

	/**
	 * return the pql name (saved in attr: mapnode_pqlgroup) of the simple
	 * object.
	 */
	public KeyAndIcon calculate(CmdbLink realObj, CmdbClassModel myKnoledgeBase) {
		// A null key here makes GroupRuleHolder.getGroupsKeyAndIconss return null for the whole
		// object.
		String result = null;
		try {
			CmdbProperty pqlAttr = realObj.getProperty("mapnode_pqlgroup");
			if (pqlAttr != null && !pqlAttr.isValueEmpty()) {
				// The value is converted with String.valueOf, so any value type becomes a key.
				result = String.valueOf(pqlAttr.getValue());
			}
		} catch (Exception e) {
			cat.error("GroupByPql calculate failed: ", e);
		}
		return new KeyAndIcon(result, super.getGroupIcon());
	}

	/**
	 * return the pql name (saved in attr: mapnode_pqlgroup) of the simple
	 * object.
	 */
	public KeyAndIcon calculate(CmdbObject realObj, CmdbClassModel myKnoledgeBase) {
		String result = null;
		try {
			CmdbProperty pqlAttr = realObj.getProperty("mapnode_pqlgroup");
			if (pqlAttr != null && !pqlAttr.isValueEmpty()) {
				result = String.valueOf(pqlAttr.getValue());
			}
		} catch (Exception e) {
			cat.error("GroupByPql calculate failed: ", e);
		}

		return new KeyAndIcon(result, super.getGroupIcon());
	}

	// check that object represent a subset of this group rule
	public boolean isRelevant(CmdbObject realObj) {
		// every object is relevant for grouping by pql
		return true;
	}

	public boolean equals(Object obj) {
		if (super.equals(obj) == false)
			return false;
		if (obj instanceof GroupByPql == false)
			return false;
		return true;

	}

}
