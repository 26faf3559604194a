package dortanor.server.mapserver.grouprules;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;

import org.apache.log4j.Category;

public class GroupByClass extends BaseGroupRule {

	static Category cat = Category.getInstance(GroupByClass.class.getName());

	/**
	 * creates the object.
	 * 
	 * @param groupLabel
	 *            the group label
	 * @param icon
	 * @param minimumInGroup
	 * @param pqlNode
	 * @param notDirected
	 * @param order
	 *            the order of the grouprule
	 */
	public GroupByClass(String groupLabel, String icon, int minimumInGroup,
			int pqlNode, boolean notDirected, int order) {
		super(groupLabel, icon, minimumInGroup, pqlNode, notDirected, order);
	}

	/**
	 * return the class name of the simple link. if it is maplink or
	 * maplinkmeta it take the real class from the link attribute :
	 * mapnode_realclass
	 */
	public KeyAndIcon calculate(CmdbLink realObj, CmdbClassModel myKnoledgeBase) {
		// if the object isn't a complex object the key is the class
		String oClass = realObj.getType();
		String res = oClass;
		try {
			// if it's a complex object get the class name from the attribute
			// value - "mapnode_realclass"
			if (oClass.equals("maplink")
					|| oClass.equals("maplinkmeta")) {
				CmdbProperty attr = realObj
						.getProperty("mapnode_realclass");
				// If the property is missing, the exception is logged and res keeps the raw
				// "maplink" or "maplinkmeta" type.
				res = (String) attr.getValue();
			}
		} catch (Exception ex) {
			cat.error("GroupByClass calculate failed : ", ex);
		}
		return calcHelp(res, myKnoledgeBase);
	}

	/**
	 * return the class name of the simple object. if it is mapnode it take the
	 * real class from the object attribute : mapnode_realclass
	 */
	public KeyAndIcon calculate(CmdbObject realObj,
			CmdbClassModel myKnoledgeBase) {
		// if the object isn't a complex object the key is the class
		String oClass = realObj.getType();
		String res = oClass;
		try {
			// if it's a complex object get the class name from the attribute
			// value - "mapnode_realclass"
			if (oClass.equals("mapnode")) {
				CmdbProperty attr = realObj
						.getProperty("mapnode_realclass");
				// A mapnode with no mapnode_realclass property keeps "mapnode" as its class, after
				// the error is logged.
				res = (String) attr.getValue();
			}
		} catch (Exception ex) {
			cat.error("GroupByClass calculate failed.", ex);
		}
		return calcHelp(res, myKnoledgeBase);
	}

	private KeyAndIcon calcHelp(String myclass, CmdbClassModel myKnoledgeBase) {
		// get the icon from the DEFAULT_ICON attribute of the class
		String iconName = myclass;
		try {
			// This cast assumes the class model also implements CmdbClassModelQuery. If it does
			// not, or the class is unknown, the catch keeps the class name as the icon.
			CmdbAttribute iconattr = ((CmdbClassModelQuery) myKnoledgeBase)
					.getClass(myclass).getAllAttributes().getAttributeByName(
							"DEFAULT_ICON");
			if (iconattr != null) {
				// The icon is the DEFAULT_ICON attribute's default value. The key stays the class
				// name.
				iconName = iconattr.getDefaultValue();
			} else {
				cat.warn(new StringBuffer().append("GroupByClass. not found DEFAULT_ICON attribute in class: ").append(
								myclass).toString());
			}
		} catch (Exception ex) {
			cat.error(new StringBuffer().append("GroupByClass. cant get icon for ").append(myclass).toString(), ex);
		}

		return new KeyAndIcon(myclass, iconName);

	}

	/**
	 * get an icon of this object.
	 * 
	 * @param obj
	 * @param myKnoledgeBase
	 */
	public String getGroupIcon(CmdbObject obj, CmdbClassModel myKnoledgeBase) {
		// now get the icon
		KeyAndIcon keyAndIcon = calculate(obj, myKnoledgeBase);
		return keyAndIcon.getIcon();
	}

	// check that object represent a subset of this group rule
	public boolean isRelevant(CmdbObject realObj) {
		// every object is relevant for grouping by class
		return true;
	}

	public boolean equals(Object obj) {
		if (super.equals(obj) == false)
			return false;
		if (obj instanceof GroupByClass == false)
			return false;
		// GroupByClass adds no state of its own, so equality reduces to the base fields plus the
		// type check.
		return true;

	}

}
