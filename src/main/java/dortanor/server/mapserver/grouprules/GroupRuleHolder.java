package dortanor.server.mapserver.grouprules;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Category;

public class GroupRuleHolder {
	/** the main logger of the class */
	protected static Category cat = Category.getInstance(GroupRuleHolder.class.getName());

	/**
	 * Rules are kept sorted by compareTo, so rules sharing an order value are silently dropped on
	 * add.
	 */
	TreeSet rules = new TreeSet();

	/**
	 * add the group rule to the holder. the rules are sorted at there place
	 * according to the class implementation of compareTo.
	 * 
	 * @param rule
	 */
	public void add(BaseGroupRule rule) {
		rules.add(rule);
	}

	/**
	 * return the set iterator.
	 */
	public Iterator getRulesIterator() {
		return rules.iterator();
	}

	/**
	 * @return vector of the grouprules in the holder, in the rules order.
	 */
	public Vector getRulesAsVector() {
		Vector v = new Vector();
		Iterator i = getRulesIterator();
		while (i.hasNext())
			v.add(i.next());
		return v;
	}

	/**
	 * get the first rule of the rules sorted after calling add. Assuming the
	 * holder isn't empty in this point.
	 * 
	 * @return the first rule
	 */
	public BaseGroupRule getFirstRule() {
		// first() throws NoSuchElementException when the holder is empty.
		BaseGroupRule first = (BaseGroupRule) rules.first();
		return first;
	}

	/**
	 * once a ci that was changed ! calling this method to build the complete
	 * top-down tree to get to a leaf node. the code is activating each group
	 * rule in the holder and return back a Vector( in the order of the rules)
	 * with the results . return null if not all the attributes have a value for
	 * getting the key of each group.
	 * 
	 * @param realObj
	 * @return vector of the KeyAndIcon results of the rules
	 */
	public Vector getGroupsKeyAndIconss(CmdbObject realObj,
			CmdbClassModel myKnoledgeBase) {
		Vector vec = new Vector();
		Iterator i = getRulesIterator();
		while (i.hasNext()) {
			BaseGroupRule cur = (BaseGroupRule) i.next();
			KeyAndIcon keyandicon = cur.calculate(realObj, myKnoledgeBase);
			String key = keyandicon.getKey();
			// A single rule without a key aborts the whole chain, so callers must handle a null
			// result.
			if (key == null) {
				if (cat.isDebugEnabled())
					cat.debug(new StringBuffer().append("cant calc groups key & icon for ").append(
									realObj).toString());
				return null;
			}
			vec.add(keyandicon);
		}
		return vec;
	}

	public String toString() {
		String s = "GroupRuleHolder : ";
		Iterator i = getRulesIterator();
		while (i.hasNext())
			s += new StringBuffer().append(i.next().toString()).append('\n').toString();
		return s;
	}

	/**
	 * return true if at least one of the grouprules in the holder , is relvent
	 * for the object.
	 * 
	 * @param updatedObject
	 */
	public boolean isRelevant(CmdbObject updatedObject) {
		Iterator i = getRulesIterator();
		while (i.hasNext()) {
			BaseGroupRule cur = (BaseGroupRule) i.next();
			if (cur.isRelevant(updatedObject))
				return true;
		}
		return false;
	}

	public static boolean isGroupsKeysEqual(Vector firstKeysAndIcons,
			Vector secondtKeysAndIcons) {
		if (cat.isDebugEnabled()) cat.debug("start of isGroupsKeysEqual");
		if (firstKeysAndIcons.size() != secondtKeysAndIcons.size()) {
			if (cat.isDebugEnabled()) cat.debug("size not equal !!");
			return false;
		}
		for (int i = 0; i < firstKeysAndIcons.size(); i++) {
			KeyAndIcon first = (KeyAndIcon) firstKeysAndIcons.get(i);
			KeyAndIcon second = (KeyAndIcon) secondtKeysAndIcons.get(i);
			// Only keys are compared, and icons are ignored. A null key in the first vector throws
			// a NullPointerException, but vectors built by getGroupsKeyAndIconss never contain
			// null keys.
			if (!first.getKey().equals(second.getKey())) {
				if (cat.isDebugEnabled()) cat.debug("key not equal !");
				return false;
			}
		}

		return true;
	}

}
