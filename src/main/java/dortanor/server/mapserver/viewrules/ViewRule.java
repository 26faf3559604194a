/*
 * Base for view hierarchy rules: each rule names two end classes, a link class and a rule type,
 * and may also require three PQL group numbers on the link. A rule is built from a generic rule, a
 * TQL node rule or a stored object, and the stored-object path also registers it in the view
 * definition data. Links are tested with isRuleValid, through getResultsBySingleRule, which yields
 * a NodeRelation, or through applyRuleWithMapLink, which calls the subclass's applyRule.
 * Subclasses rearrange the view tree with applyFather and applyBrother, which place a child under
 * a father and under each soft link copy of it.
 */
package dortanor.server.mapserver.viewrules;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewGenericRule;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewTqlNodeRule;
import dortanor.common.system.types.pql.ILinkDef;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.framework.shared.view.manager.ViewEnvironment;
import dortanor.framework.shared.view.manager.ViewUpdateEnvironment;
import dortanor.server.common.cmdb.CmdbModelAdapter;
import dortanor.server.mapserver.MapLinkData;
import dortanor.server.mapserver.ViewUtils;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public abstract class ViewRule {

	protected static Category cat = Category.getInstance(ViewRule.class.getName());

	/**
	 * Returned by whoStays in subclasses to name which link end keeps its place.
	 */
	public static String END1_SHOULD_STAY = "link_end1";
	public static String END2_SHOULD_STAY = "link_end2";

	/**
	 * When false the rule matches on classes alone and the three group numbers stay at -1.
	 */
	boolean useGroup = false;
	String end1Type;
	String end2Type;
	String linkType;
	String ruleType;
	int pqlGroup1 = -1;
	int pqlGroup2 = -1;
	int pqlLinkGroup = -1;
	ViewEnvironment viewEnvironment;

	/**
	 * Builds an ungrouped rule that matches on end and link classes only.
	 */
	public ViewRule(ViewGenericRule rule, ViewEnvironment viewEnvironment) {
		end1Type = rule.getEnd1Type();
		end2Type = rule.getEnd2Type();
		linkType = rule.getLinkType();
		ruleType = rule.getRuleType();
		this.viewEnvironment = viewEnvironment;
	}

	/**
	 * Builds a grouped rule whose three PQL group numbers must also match.
	 */
	public ViewRule(ViewTqlNodeRule rule, ViewEnvironment viewEnvironment) {
		end1Type = rule.getEnd1Type();
		end2Type = rule.getEnd2Type();
		linkType = rule.getLinkType();
		ruleType = rule.getRuleType();
		pqlGroup1 = rule.getPqlGroup1();
		pqlGroup2 = rule.getPqlGroup2();
		pqlLinkGroup = rule.getPqlLinkGroup();
		useGroup = true;
		this.viewEnvironment = viewEnvironment;
	}

	/**
	 * Reads the rule from a stored object and, before this object is finished, registers a
	 * matching generic or TQL node rule in viewdefinitionData; any failure, such as a missing
	 * required attribute, is rethrown as a DortanorException.
	 */
	public ViewRule(ObjectStateHolder obj, ViewDefinitionData viewdefinitionData, ViewEnvironment viewEnvironment)
			throws DortanorException {
		try {
			ruleType = (String) obj.getAttribute("maprulehirarchi_relations").getValue();
			end1Type = (String) obj.getAttribute("maprulehirarchi_objclass1").getValue();
			end2Type = (String) obj.getAttribute("maprulehirarchi_objclass2").getValue();
			linkType = (String) obj.getAttribute("maprulehirarchi_linktype").getValue();

			AttributeStateHolder pqlgroup1Attr = obj.getAttribute("maprulepqlhirarchi_objpqlgroup1");
			AttributeStateHolder pqlgroup2Attr = obj.getAttribute("maprulepqlhirarchi_objpqlgroup2");
			AttributeStateHolder pqlLinkAttr = obj.getAttribute("maprulepqlhirarchi_linkgroup");

			ViewGenericRule rule = new ViewGenericRule();

			rule.setRuleType(ruleType);
			rule.setEnd1Type(end1Type);
			rule.setEnd2Type(end2Type);
			rule.setLinkType(linkType);

			// If any group attribute is absent or has no value, the rule stays ungrouped and is
			// registered as a generic rule.
			if (pqlgroup1Attr == null || pqlgroup1Attr.getValue() == null || pqlgroup2Attr == null
					|| pqlgroup2Attr.getValue() == null || pqlLinkAttr == null || pqlLinkAttr.getValue() == null) {
				viewdefinitionData.addGenericRule(rule);
			}

			else {
				pqlGroup1 = pqlgroup1Attr.getIntegerValue();
				pqlGroup2 = pqlgroup2Attr.getIntegerValue();
				pqlLinkGroup = pqlLinkAttr.getIntegerValue();
				useGroup = true;

				ViewTqlNodeRule tqlrule = new ViewTqlNodeRule(rule);
				tqlrule.setPqlGroup1(pqlGroup1);
				tqlrule.setPqlGroup2(pqlGroup2);
				tqlrule.setPqlLinkGroup(pqlLinkGroup);
				// TQL node rules are registered under their link group number.
				viewdefinitionData.addTqlNodeRule(pqlLinkGroup, tqlrule);
			}
			this.viewEnvironment = viewEnvironment;

		}
		catch (Exception e) {
			if (cat.isDebugEnabled()) {
				cat.debug("ViewRule constractor failed !!!!!!" + e);
			}
			throw new DortanorException("ViewRule constractor failed" + e);
		}
	}

	/**
	 * Each end class and the link class must fit the rule's types under the class model from
	 * viewEnvironment; a grouped rule also needs groups to hold its end1, end2 and link group
	 * numbers at indexes 0, 1 and 2. A rule with groups 3, 5, 7 matches [3, 5, 7] but not [3, 5,
	 * 8], and a null groups vector never matches a grouped rule.
	 */
	public boolean isRuleValid(String linkClass, String end1ObjClass, String end2ObjClass, Vector groups)
			throws Exception {
		CmdbClassModel classModel = viewEnvironment.getClassModel();
		if (CmdbModelAdapter.isDescendant(end1Type, end1ObjClass, classModel)
				&& CmdbModelAdapter.isDescendant(end2Type, end2ObjClass, classModel)
				&& CmdbModelAdapter.isDescendant(linkType, linkClass, classModel)) {

			if (!useGroup)
				return true;
			if (groups != null) {
				int objPqlGroup1 = ((Integer) groups.elementAt(0)).intValue();
				int objPqlGroup2 = ((Integer) groups.elementAt(1)).intValue();
				int linkGroup = ((Integer) groups.elementAt(2)).intValue();

				if (objPqlGroup1 == pqlGroup1 && objPqlGroup2 == pqlGroup2 && linkGroup == pqlLinkGroup)
					return true;
			}

		}
		return false;
	}

	public NodeRelation getResultsBySingleRule(int linkNodeNumber, String linkClass, MapSymbolNode end1Node,
			MapSymbolNode end2Node, ILinkDef pqlLinkdef, CmdbLink curLink) throws Exception {
		// Null means the link's groups could not be read, so no relation is produced.
		Vector groups = getPqlGroupsFromLink(linkNodeNumber, pqlLinkdef);
		if (groups == null)
			return null;

		if (isRuleValid(linkClass, end1Node.getClassName(), end2Node.getClassName(), groups)) {
			return getResults(end1Node, end2Node);
		}
		return null;
	}

	/**
	 * Returns [end1 group, end2 group, link number], the order isRuleValid reads them in; link
	 * number 7 with ends numbered 3 and 5 gives [3, 5, 7]. Returns null if the end number lookup
	 * throws.
	 */
	public static Vector getPqlGroupsFromLink(int linkNodeNumber, ILinkDef pqlLinkDef) {
		Vector res = new Vector();

		// without a link definition every group defaults to 1
		if (pqlLinkDef == null) {
			// So a grouped rule matches a link without a definition only when all three of its
			// groups are 1.
			res.add(new Integer(1));
			res.add(new Integer(1));
			res.add(new Integer(1));
			if (cat.isInfoEnabled())
				cat.info("getPqlGroupsFromLink. pqlLinkDef == null. return end1 = 1, end2 = 1, linkNodeNumber = 1");
			return res;
		}

		try {
			IntegerVector nodeNumbers = pqlLinkDef.getPQLLinkEndNumbers(linkNodeNumber);
			res.add(nodeNumbers.get(0));
			res.add(nodeNumbers.get(1));
			res.add(new Integer(linkNodeNumber));
			return res;
		}
		catch (Exception e) {
			cat.warn("getPqlGroupsFromLink failed find link group " + linkNodeNumber, e);
			return null;
		}
	}

	/**
	 * Formats as "##  type : end1 : end2 : link  ##", with " : g1 : g2 : linkGroup" added before
	 * the closing marks for a grouped rule.
	 */
	public String toString() {
		String res = "##" + "  " + ruleType + " : " + end1Type + " : " + end2Type + " : " + linkType;
		if (useGroup) {
			res += " : " + pqlGroup1 + " : " + pqlGroup2 + " : " + pqlLinkGroup;
		}
		res += "  ##";

		return res;
	}

	public String getRuleType() {
		return ruleType;
	}

	/**
	 * Takes the groups from the map link's element numbers and the end classes from the symbols in
	 * both end tree nodes; applyRule runs, and true is returned, only when isRuleValid accepts
	 * them.
	 */
	public boolean applyRuleWithMapLink(MapLinkData mapLink, MapView view, ViewUpdateEnvironment env)
			throws Exception {
		int pqlgroup1 = mapLink.getEnd1ElementNumber().getNumber();
		int pqlgroup2 = mapLink.getEnd2ElementNumber().getNumber();
		int linkGroup = mapLink.getLinkElementNumber().getNumber();
		Vector groups = new Vector();
		groups.add(new Integer(pqlgroup1));
		groups.add(new Integer(pqlgroup2));
		groups.add(new Integer(linkGroup));

		String linkClass = mapLink.getLink().getType();
		String end1Class = ((SymbolBase) mapLink.getEndSymbol1().getUserObject()).getClassName();
		String end2Class = ((SymbolBase) mapLink.getEndSymbol2().getUserObject()).getClassName();
		if (isRuleValid(linkClass, end1Class, end2Class, groups)) {
			applyRule(mapLink, view, env);
			return true;
		}
		return false;
	}

	/**
	 * Places child under father and then under each soft link copy of father, so the child appears
	 * beneath every copy.
	 */
	protected void applyFather(MapView view, DefaultMutableTreeNode father, DefaultMutableTreeNode child,
			ViewEnvironment env) {
		applyOneFather(view, father, child, env);

		MapSymbolNode fatherNode = (MapSymbolNode) father.getUserObject();
		Vector softLinksOfFather = ViewUtils.getSoftLinkOfSymbol(fatherNode, view);
		if (softLinksOfFather != null) {
			Iterator iterator = softLinksOfFather.iterator();
			while (iterator.hasNext()) {
				DefaultMutableTreeNode newFather = (DefaultMutableTreeNode) iterator.next();
				applyOneFather(view, newFather, child, env);
			}
		}
	}

	/**
	 * Moves child under father when child still hangs directly off the view tree root; a child
	 * placed elsewhere gets a duplicate node for this father instead, and a move that would close
	 * a cycle is skipped. Errors are logged, not thrown.
	 */
	private void applyOneFather(MapView view, DefaultMutableTreeNode father, DefaultMutableTreeNode child,
			ViewEnvironment env) {
		MapSymbolNode fatherNode = (MapSymbolNode) father.getUserObject();
		MapSymbolNode childNode = (MapSymbolNode) child.getUserObject();
		CmdbObjectID fatherId = fatherNode.getSymbolId();

		try {
			if (child.getParent() != view.getViewTreeRoot()) {
				if (cat.isDebugEnabled())
					cat.debug("need to create soft link for: " + child);
				ViewUtils.createDuplicateNode(childNode, fatherId, view, new Vector(), env);
			}
			else if (ViewUtils.isThereCircleApplyChildren(father, child)) {
				// circular logic
			}
			else {
				// DefaultMutableTreeNode.add detaches child from the root first, and throws
				// IllegalArgumentException if child is an ancestor of father.
				father.add(child);
				childNode.setParentId(fatherId);
			}
		}
		catch (java.lang.IllegalArgumentException e) {
			cat.error("cant apply father: father " + father + " child " + child + ". " + e.getMessage());
		}
		catch (Exception e) {
			cat.error("cant apply father: father " + father + " child " + child, e);
		}
		// Runs after every branch, including a caught exception, so the son count follows the
		// father's current tree children.
		fatherNode.setSonsSymbolCount(father.getChildCount());
	}

	/**
	 * Attaches child and all its known brothers under father, then attaches child alone under the
	 * parent of each soft link copy of original.
	 */
	protected void applyBrother(MapView view, DefaultMutableTreeNode father, DefaultMutableTreeNode child,
			DefaultMutableTreeNode original, ViewUpdateEnvironment env) {
		// Stays as just the child when the view update manager returns null or throws.
		Vector brothersOf = new Vector();
		brothersOf.add(child);
		MapSymbolNode childNode = (MapSymbolNode) child.getUserObject();
		try {
			CmdbObjectID viewId = view.getId();
			Vector all = env.getViewUpdateManager().getBrothersOf(childNode, viewId);
			if (all != null) {
				// index 2 holds the brothers list
				Vector vector = (Vector) all.get(2);
				if (vector != null)
					brothersOf = vector;
			}
		}
		catch (Exception e) {
			cat.error("getBrothersOf failed " + childNode, e);
		}

		if (cat.isDebugEnabled())
			cat.debug("got all brother of: " + child + ", brothers " + brothersOf);

		// Each brother goes through applyFather, so it also lands under the father's soft link
		// copies.
		for (int i = 0; i < brothersOf.size(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) brothersOf.elementAt(i);
			applyFather(view, father, node, env);
		}

		MapSymbolNode originalNode = (MapSymbolNode) original.getUserObject();
		Vector softLinksOfFather = ViewUtils.getSoftLinkOfSymbol(originalNode, view);
		if (softLinksOfFather != null) {
			if (cat.isDebugEnabled())
				cat.debug("found soft to the original copy brother ...");

			Iterator iterator = softLinksOfFather.iterator();
			while (iterator.hasNext()) {
				DefaultMutableTreeNode soft = (DefaultMutableTreeNode) iterator.next();
				DefaultMutableTreeNode softFather = (DefaultMutableTreeNode) soft.getParent();
				applyOneFather(view, softFather, child, env);
			}
		}
	}

	/**
	 * Returns -1 for an ungrouped rule.
	 */
	public int getPqlLinkId() {
		return pqlLinkGroup;
	}

	public abstract NodeRelation getResults(MapSymbolNode end1Node, MapSymbolNode end2Node) throws DortanorException;

	public abstract void applyRule(MapLinkData mapLink, MapView view, ViewUpdateEnvironment env) throws DortanorException;

	/**
	 * In the subclasses shown this is END1_SHOULD_STAY, END2_SHOULD_STAY or null.
	 */
	public abstract String whoStays();

	/**
	 * Compares the four types and the three group numbers; ungrouped rules keep all groups at -1,
	 * so two ungrouped rules with the same types compare equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ViewRule) {
			ViewRule tmp = (ViewRule) obj;
			if (this.end1Type.equals(tmp.end1Type) && this.end2Type.equals(tmp.end2Type)
					&& this.linkType.equals(tmp.linkType) && this.ruleType.equals(tmp.ruleType)
					&& this.pqlGroup1 == tmp.pqlGroup1 && this.pqlGroup2 == tmp.pqlGroup2
					&& this.pqlLinkGroup == tmp.pqlLinkGroup) {
				if (cat.isDebugEnabled())
					cat.debug("are equlas !!!");
				return true;
			}
			if (cat.isDebugEnabled())
				cat.debug("not equals !!!");
		}
		else {
			if (cat.isDebugEnabled())
				cat.debug("object is not view rule !!!");
		}
		return false;
	}
}
