package dortanor.server.mapserver.grouprules;

import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;

/**
 * Group rules are ordered only by the order value. Rules with the same order compare as 0, so a
 * TreeSet holding them keeps just the first one added.
 */
abstract public class BaseGroupRule implements Comparable {

	/** the group label (appears every time with child number of children) */ 
	private String groupLabel;

	/** the group icon */
	private String groupIcon;

	/** if point to diffrent direation */
	boolean notDirected;

	private int minimumMembersInGroup;

	private String beforeDelimiter;

	private String afterDelimiter;

	private int pqlNodeNumber;

	private int order = 1;

	/**
	 * method get a string (ususally the key returned from calculate) and return
	 * the group label: the label part before the '#' delimiter, the key and the
	 * label part after it. all decendents can override and have there own logic
	 */
	public String getGroupLabel(String groupKey) {
		StringBuffer toReturn = new StringBuffer();
		// When the label has no '#', the key is appended after the whole label and a space. For
		// example "Hosts" with key "a" gives "Hosts a ". With "Servers in #:" the result is
		// "Servers in a:".
		toReturn.append(beforeDelimiter).append(groupKey).append(afterDelimiter);
		return toReturn.toString();
	}

	/**
	 * a method that is getting string key of the attribute and return it's group
	 * string. for some of them it save to return the same string.
	 * 
	 * @param obj
	 *            the ci object
	 * @param myKnoledgeBase
	 * @return the group key and icon
	 */
	abstract public KeyAndIcon calculate(CmdbObject obj,
			CmdbClassModel myKnoledgeBase);

	/**
	 * a method that is getting string key of the attribute and return it's group
	 * string. for some of them it save to return the same string.
	 * 
	 * @param link
	 *            the link object
	 * @param myKnoledgeBase
	 * @return the group key and icon
	 */
	abstract public KeyAndIcon calculate(CmdbLink link,
			CmdbClassModel myKnoledgeBase);

	/**
	 * method that checks if a change in the object is relavent to it.
	 */
	abstract public boolean isRelevant(CmdbObject obj);

	/** returns the values of pqlNodeNumber */
	public int getGroupPqlNodeNumber() {
		return this.pqlNodeNumber;
	}

	public boolean isNotDirected() {
		return this.notDirected;
	}

	public void setNotDirected(boolean notDirected) {
		this.notDirected = notDirected;
	}

	public String getGroupIcon() {
		return this.groupIcon;
	}

	public String getGroupIcon(ObjectStateHolder obj) {
		return this.groupIcon;
	}

	public int getMinimumInGroup() {
		return this.minimumMembersInGroup;
	}

	public BaseGroupRule(String groupLabel, String groupIcon, int minimum,
			int pqlNode, boolean isnotdirected, int order) {
		this.pqlNodeNumber = pqlNode;
		this.groupLabel = groupLabel;
		this.groupIcon = groupIcon;
		this.minimumMembersInGroup = minimum;
		this.notDirected = isnotdirected;
		// This must run after groupLabel is assigned, because it reads it. A null label throws a
		// NullPointerException here.
		setBeforeAfterDelimiters();

		this.order = order;

	}

	/**
	 * find the '#' delimiter and seprate the string to before and after parts.
	 */
	private void setBeforeAfterDelimiters() {
		// Only the first '#' splits the label. Any later '#' stays in the part after the
		// delimiter.
		int delimiterIndex = this.groupLabel.indexOf("#");
		if (delimiterIndex == -1) {
			beforeDelimiter = new StringBuffer().append(this.groupLabel).append(
					' ').toString();
			afterDelimiter = " ";
			return;
		}

		int labelSize = this.groupLabel.length();

		this.beforeDelimiter = this.groupLabel.substring(0, delimiterIndex);
		// A '#' at the end of the label gives an empty part after it, and a '#' at the start gives
		// an empty part before it.
		this.afterDelimiter = this.groupLabel
				.substring(delimiterIndex + 1, labelSize);

	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName()).append(" : ");
		sb.append("groupLabel=").append(this.groupLabel).append(' ');
		sb.append(", groupIcon=").append(this.groupIcon).append(' ');
		sb.append(", minimumMembersInGroup=").append(
				this.minimumMembersInGroup).append(' ');
		sb.append(", order=").append(this.order);
		return sb.toString();
	}

	public boolean equals(Object obj) {
		// The order value is not compared here, so two rules differing only in order are equal.
		// They still compare as unequal in compareTo.
		if (obj instanceof BaseGroupRule == false)
			return false;
		BaseGroupRule tmp = (BaseGroupRule) obj;
		if ((this.notDirected == tmp.notDirected)
				&& (this.minimumMembersInGroup == tmp.minimumMembersInGroup)
				&& this.groupLabel.equals(tmp.groupLabel)
				&& this.groupIcon.equals(tmp.groupIcon)
				&& this.beforeDelimiter.equals(tmp.beforeDelimiter)
				&& this.afterDelimiter.equals(tmp.afterDelimiter)
				&& (this.pqlNodeNumber == tmp.pqlNodeNumber))
			return true;
		return false;
	}

	public int compareTo(Object o) {
		BaseGroupRule obj = (BaseGroupRule) o;
		// Rules with a lower order sort first. Equal orders return 0, which a TreeSet treats as a
		// duplicate.
		if (this.order != obj.order)
			return (this.order < obj.order) ? -1 : 1;
		return 0;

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
		return false;
	}

	public static void main(String[] args) {
	}

}
