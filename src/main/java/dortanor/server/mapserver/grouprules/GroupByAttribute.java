package dortanor.server.mapserver.grouprules;

import dortanor.common.system.types.mapsymbols.GroupRuleAttributeFields;
import dortanor.server.common.cmdb.CmdbModelAdapter;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Category;

public class GroupByAttribute extends BaseGroupRule {
	public static final String IN_LIST_DELIMITER = ",";

	public static final String VALUES_DELIMITER = "-";

	/**
	 * This logger is registered under GroupByClass's name, so its output appears under that
	 * category.
	 */
	static Category cat = Category.getInstance(GroupByClass.class.getName());

	public static final String NO_GROUP = "Others";

	/**
	 * the autual paramters of the rule
	 */
	GroupRuleAttributeFields parameters;

	/**
	 * the allowed values of the rule, elements in the vector are of type
	 * groupListValues. null if the rule has no list of values.
	 */
	Vector listValues;

	public boolean equals(Object obj) {
		if (super.equals(obj) == false)
			return false;
		if (obj instanceof GroupByAttribute == false)
			return false;

		GroupByAttribute tmp = (GroupByAttribute) obj;
		if (parameters.equals(tmp.parameters) == false)
			return false;
		// Two rules without a group list are equal only if both lists are null. The list entries
		// are compared in order, position by position.
		if (listValues == null || tmp.listValues == null)
			return listValues == tmp.listValues;
		if (listValues.size() != tmp.listValues.size())
			return false;
		// now check each groupListValues.
		for (int i = 0; i < listValues.size(); i++) {
			groupListValues tmp1 = (GroupByAttribute.groupListValues) listValues
					.get(i);
			groupListValues tmp2 = (GroupByAttribute.groupListValues) tmp.listValues
					.get(i);
			if (tmp1.equals(tmp2) == false)
				return false;
		}
		return true;
	}

	/**
	 * creates the object.
	 * 
	 * @param groupLabel
	 *            the group label
	 * @param icon
	 * @param params
	 * @param minimum
	 * @param pqlNode
	 * @param notDirected
	 * @param order
	 *            the order of the grouprule.
	 */
	public GroupByAttribute(String groupLabel, String icon, String params,
			int minimum, int pqlNode, boolean notDirected, int order) {
		super(groupLabel, icon, minimum, pqlNode, notDirected, order);
		// The parameters must be parsed before fillListValues runs, because it reads the group
		// list from them.
		this.parameters = new GroupRuleAttributeFields(params);
		fillListValues();
		if (cat.isDebugEnabled())
			cat.debug(new StringBuffer().append("GroupByAttribute was created ! ")
					.append(this.toString()).toString());
	}

	/**
	 * parse the group list of the parameters into groupListValues items.
	 */
	private void fillListValues() {
		if (cat.isDebugEnabled())
			cat.debug("in fillListValues ");
		String values = parameters.getGroupList();
		if (cat.isDebugEnabled())
			cat.debug(new StringBuffer().append("parameters.getGroupList() ")
					.append(values).toString());
		if (values != null) {
			listValues = new Vector();
			// Empty tokens are skipped by the tokenizer, so "1-5,,x" yields two entries. A token
			// such as "-5" splits to just "5", giving a single value with no range.
			StringTokenizer st = new StringTokenizer(values, IN_LIST_DELIMITER);
			while (st.hasMoreTokens()) {
				String currentToken = st.nextToken();
				if (cat.isDebugEnabled())
					cat.debug(new StringBuffer().append("cur token ").append(
							currentToken).toString());
				StringTokenizer st2 = new StringTokenizer(currentToken,
						VALUES_DELIMITER);
				String low = st2.nextToken();
				String high = null;
				// Anything after a second '-' is ignored. For example "1-5-9" becomes the range 1
				// to 5.
				if (st2.hasMoreTokens())
					high = st2.nextToken();
				if (cat.isDebugEnabled())
					cat.debug(new StringBuffer().append(" low ").append(low)
							.append(" high ").append(high).toString());

				listValues.add(new groupListValues(low, high));

			}

		} else
			listValues = null;
	}

	/**
	 * This holds one entry of the allowed list. It is either a single value or an inclusive
	 * low-high range, matched as integers when both ends parse as ints and as strings otherwise.
	 */
	private class groupListValues {
		boolean hasBothValues = false;

		boolean compareAsInts; /*the 2 values and the method to compare*/

		String lowValue;

		String highValue;

		int lowValueInt;

		int highValueInt;

		public boolean equals(Object obj) {
			if (obj instanceof groupListValues) {
				groupListValues tmp = (groupListValues) obj;
				if (hasBothValues == tmp.hasBothValues
						&& compareAsInts == tmp.compareAsInts
						&& lowValue.equals(tmp.lowValue)
						&& (highValue == null ? tmp.highValue == null : highValue.equals(tmp.highValue))
						&& lowValueInt == tmp.lowValueInt
						&& highValueInt == tmp.highValueInt)
					return true;
			}

			return false;
		}

		public groupListValues(String lowVal, String highVal) {
			// values should have at least one value (low) the high is optional.
			lowValue = lowVal.trim();
			// check if the high part exists.
			if (highVal != null && highVal.trim().length() > 0) {
				// has max value | format: 1-10
				highValue = highVal.trim();
				hasBothValues = true;
			}
			// If either end fails to parse as an int, the whole entry falls back to string
			// comparison. For example "1-z" compares as strings.
			try {
				// check if can make an int of them.
				lowValueInt = Integer.parseInt(lowValue);
				if (hasBothValues)
					highValueInt = Integer.parseInt(highValue);

				compareAsInts = true;
			} catch (Exception ex) {
				compareAsInts = false;
			}
		}

		/**
		 * returns the key of the list values : $low or $low-$high
		 */
		public String getkey() {
			if (highValue != null)
				return new StringBuffer().append(lowValue).append('-').append(highValue).toString();
			else
				return lowValue;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(" hasBothValues=").append(hasBothValues).append(
					" compareAsInts=").append(compareAsInts);
			sb.append(" lowValue=").append(lowValue).append(" highValue=")
					.append(highValue);
			sb.append(" lowValueInt=").append(lowValueInt).append(
					" highValueInt=").append(highValueInt);
			return sb.toString();
		}
	}

	/**
	 * return the attribute key of the object. first gets the object attribute
	 * value and then derives the key and icon from it.
	 */
	public KeyAndIcon calculate(CmdbObject object,
			CmdbClassModel myKnoledgeBase) {

		CmdbProperty val = object.getProperty(parameters.getAtrributeName());
		return calculate(val, object.getType(), myKnoledgeBase);
	}

	/**
	 * is the same as calculate above only reciving as an argument a link.
	 * 
	 * @param link
	 * @param myKnoledgeBase
	 */
	public KeyAndIcon calculate(CmdbLink link, CmdbClassModel myKnoledgeBase) {
		CmdbProperty val = link.getProperty(parameters.getAtrributeName());
		return calculate(val, link.getType(), myKnoledgeBase);
	}

	/**
	 * after getting the attribute property and the object type, this method
	 * derives the key and icon from the attribute value.
	 * 
	 * @param val
	 * @param type
	 */
	public KeyAndIcon calculate(CmdbProperty val, String type,
			CmdbClassModel myKnoledgeBase) {
		// "Others" is the fallback key when the mask does not match or no list entry accepts the
		// key.
		String key = GroupByAttribute.NO_GROUP;
		String icon = super.getGroupIcon();
		if (val == null || val.isValueEmpty()) {
			if (cat.isDebugEnabled())
				cat.debug(" no attribute value !!! return no attr found ");
			// A missing or empty attribute still yields a KeyAndIcon, built with its third
			// argument set to true.
			return new KeyAndIcon(key, icon, true);
		}

		// get the value as string
		Object o = val.getValue();
		String attributeValue = o.toString();
		// return back the needed values.
		String mask = this.parameters.getMask();
		// The mask is compared with the literal text "null", not with a null reference. In that
		// case the raw value is used as the key and the list of allowed values is never checked.
		if (mask.equals("null")) {
			String label = getEnumLabel(type, val, attributeValue);
			// no need for reg expression return the string as key..
			return new KeyAndIcon(attributeValue, icon, label);

		} else {
			// convert attributeValue objest to old key that will be
			// returned.
			try {
				Pattern p = Pattern.compile(mask);
				Matcher m = p.matcher(attributeValue);
				if (m.find()) {
					// The selected group may not exist, or may not have participated in the match.
					// Then the Throwable handler below returns "Others", or key can be null when
					// the group did not take part.
					int selectedG = this.parameters.getSelectedGroup();
					key = m.group(selectedG);
				} else if (listValues != null) {
					return new KeyAndIcon(key, icon);
				}
			} catch (Throwable t) {
				if (cat.isDebugEnabled())
					cat.debug(" calculate of group by attr failed ( return no group) : ", t);
				return new KeyAndIcon(key, icon);
			}

		}

		// ===================================================================
		// now the allowed values check

		if (listValues != null) {
			boolean foundKey = false;
			// var that helds the new key to return to the system.
			String newKey;
			for (int i = 0; i < listValues.size() && !foundKey; i++) {
				groupListValues currentvalues = (groupListValues) listValues
						.elementAt(i);
				try {
					if (currentvalues.hasBothValues) // has both high and low
						// values
					{
						if (currentvalues.compareAsInts) {
							// A non-numeric key makes parseInt throw. The catch below then moves
							// on to the next entry instead of failing.
							int myKey = Integer.parseInt(key);
							if (myKey >= currentvalues.lowValueInt
									&& myKey <= currentvalues.highValueInt)
								foundKey = true;
						} else /*
								 * compare as Strings - the key must be between
								 * the low and the high value alphabetically
								 */
						{
							// Range bounds compare as strings here, so "10" falls between "1" and
							// "2".
							if (key.compareTo(currentvalues.lowValue) >= 0
									&& key.compareTo(currentvalues.highValue) <= 0)
								foundKey = true;
						}
					} else /*
							 * have only low value
							 */
					{
						if (currentvalues.compareAsInts) {
							if (Integer.parseInt(key) == currentvalues.lowValueInt)
								foundKey = true;
						} else /* compare as Strings */
						{
							if (key.equals(currentvalues.lowValue)) {
								foundKey = true;
							}
						}

					}
					if (foundKey) // if found modify the key now
					// set the new key
					{

						// newkey is the attribute_name + "(" + list values key + ")"
						newKey = new StringBuffer().append(parameters.getAtrributeName()).append('(').append(
								currentvalues.getkey()).append(')').toString();
						if (cat.isDebugEnabled())
							cat.debug(new StringBuffer().append(" by list groupByAttr : key : ").append(newKey)
									.toString());
						return new KeyAndIcon(newKey, icon);
					}

				} catch (Exception ex) {
					if (cat.isDebugEnabled())
						cat.debug(new StringBuffer().append("cant check group list: ").append(currentvalues).append(" continue to next item ...").toString());
					// continue on the for loop
				}
			}

			// didnt find , return
			if (cat.isDebugEnabled())
				cat.debug(new StringBuffer().append("groupByAttr: key: (didnt find) ").append(
								GroupByAttribute.NO_GROUP).toString());
			// When no list entry accepts the key, "Others" is returned with no enum label.
			return new KeyAndIcon(GroupByAttribute.NO_GROUP, icon);

		} else
			// no list of allowed values.
		{
			String label = getEnumLabel(type, val, key);
			return new KeyAndIcon(key, icon, label);
		}

	}

	/**
	 * this method check if the attributed is enum , if it do it will get the
	 * proper enum value ( string value ) and will retun it
	 * 
	 * @param className
	 * @param val
	 * @param key
	 */
	private String getEnumLabel(String className, CmdbProperty val, String key) {
		// now get the label
		String label = key;
		CmdbAttribute info = CmdbModelAdapter.getAttribute(className, val
				.getKey());

		// The enum lookup runs only when the mapped type is 7. If the value is not an Integer, the
		// error is logged and the raw key is kept as the label.
		int attrType = CmdbModelAdapter.toMamType(info.getResolvedType());
		String attTypeDEf = CmdbModelAdapter.getType(info);
		// 7 is the enum attribute type
		if (attrType == 7) {
			try {
				Integer intVal = (Integer) val.getValue();
				label = CmdbModelAdapter.getEnumValue(attTypeDEf, intVal)
						.toString();
			} catch (Exception ex) {
				cat.error("GroupByAttribute faild to get enum value", ex);
			}
		}
		return label;
	}

	// check that object represent a subset of this group rule
	public boolean isRelevant(CmdbObject realObj) {
		// we must check that the ci has the attribute for the rule.
		CmdbProperty val = realObj.getProperty(parameters.getAtrributeName());
		// The rule applies only to objects that carry a non-empty value for the rule's attribute.
		return !(val == null || val.isValueEmpty());
	}

	/**
	 * return the running attribute of the rule
	 */
	public String getRuleAttribute() {
		return this.parameters.getAtrributeName();
	}

	public String toString() {
		String res = super.toString();
		return new StringBuffer().append(res).append(", params = ").append(parameters).toString();
	}

	/**
	 * a method that returns true if we should take the label from the first
	 * child and sets the parent map label accordingly. In the case that there
	 * are no children under the node, the label will be set by the map server
	 * accoding to: IF the node & the group are tweined : map server will set the
	 * label by the same way the link will get it's label IF the group is not
	 * tweined to its parent node: the label will be a combination of the #
	 * mark..
	 * 
	 * this method was added for spport the grouprule : groupby attibute of
	 * root_id
	 */
	public boolean shouldSetLabelbyFirstChild() {
		// only grouping by the root_id attribute takes the label from the
		// first child
		return parameters.getAtrributeName().equals("root_id");
	}

	public static void main(String[] argsp) {
	}

}
