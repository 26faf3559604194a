/*
 * Builds the column groups of an HTML report from its column titles and from the report
 * definition's nodes and rules. Each title is split into a pql node number and an attribute name.
 * Each run of consecutive titles with the same node becomes one ReportGroupDef, which holds those
 * column indexes, their titles and a sequence order. createReportGroups then merges nodes joined
 * by brother rules (type 2) into one ReportGroupDefVec and wraps every other node alone. It sorts
 * the result, takes nesting levels from container rules (type 1) and links each son group to its
 * father. Per instance, lastData and lastDataElements remember the previous row so that a repeated
 * value can widen an earlier element's span.
 */
package dortanor.server.world.report.html;

import dortanor.common.system.types.reporting.ReportDefinition;
import dortanor.common.system.types.reporting.ReportNode;
import dortanor.common.system.types.reporting.ReportRule;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.StringVector;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

public class ReportGroupDef implements Comparable {

    //~ Instance variables ---------------------------------------------------------------------------------------------

    int pqlNodeNumber;
    /**
     * Column indexes into a full report row, with allTableTitles holding the matching titles by
     * position.
     */
    IntegerVector allTableCol;
    StringVector allTableTitles;
    /**
     * The previous row's values. Null means no row has been seen yet, so isSameAsBefore answers
     * false.
     */
    StringVector lastData = null;
    /**
     * Created on the first addLastDataElement call, and back to null after resetLastDataElements.
     */
    Vector lastDataElements = null;
    private int order;

    //~ Methods --------------------------------------------------------------------------------------------------------

    public int compareTo(Object o) {
        // Orders groups by ascending order, which is the sequence given at creation. Passing
        // anything that is not a ReportGroupDef throws ClassCastException.
        ReportGroupDef tmp = (ReportGroupDef) o;
        int tmpOrder = tmp.order;

        if(order == tmpOrder) {
            return 0;
        } else if(order > tmpOrder) {
            return 1;
        } else {
            return -1;
        }
    }

    public ReportGroupDef(int pqlNode, IntegerVector allCol, StringVector titles, int seq) {
        pqlNodeNumber = pqlNode;
        allTableCol = allCol;
        allTableTitles = titles;
        lastData = null;
        order = seq;
    }

    public int getOrder() {
        return order;
    }

    public void resetLastDataElements() {
        lastDataElements = null;
    }

    public void addLastDataElement(Element el) {
        if(lastDataElements == null)
            lastDataElements = new Vector();

        lastDataElements.add(el);
    }

    public Vector getallLastDataElements() {
        return lastDataElements;
    }

    /**
     * Returns null when no elements exist or the index is past the end. A negative index is not
     * checked and makes elementAt throw.
     */
    public Element getLastDataElement(int index) {
        if((lastDataElements != null) && (index < lastDataElements.size())
                && (lastDataElements.elementAt(index) != null)) {
            Element data = (Element) lastDataElements.elementAt(index);

            return data;
        }

        return null;
    }

    /**
     * A missing span counts as 1, so the first call sets span to 2, and an existing span of 3
     * becomes 4. Elements must exist and the index must be in range, and a non-numeric span throws
     * NumberFormatException.
     */
    public void addOneToElement(int index) {
        Element data = (Element) lastDataElements.elementAt(index);
        int val = 1;
        Attribute at = data.getAttribute("span");

        if((at != null) && (at.getValue() != null)) {
            String attSpanVal = at.getValue();
            val = Integer.parseInt(attSpanVal);
        }

        val++;
        data.setAttribute("span", String.valueOf(val));
    }

    public StringVector getAttributesNames() {
        return allTableTitles;
    }

    public String getAttributesNameAt(int index) {
        return allTableTitles.get(index);
    }

    public void setLastData(StringVector values) {
        lastData = values;
    }

    public void resetLastData() {
        lastData = null;
    }

    public boolean isSameAsBefore(StringVector values) {
        if(lastData == null) {
            return false;
        }

        return lastData.equals(values);
    }

    /**
     * Picks this group's columns out of a full row. For example, allTableCol [2,3] and a row of
     * size 3 give [row[2], ""]. A column past the end of the row becomes "", and null rowData
     * gives an empty vector.
     */
    public StringVector getattributesValues(StringVector rowData) {
        StringVector result = new StringVector();

        if(rowData != null) {
            for(int i = 0; i < allTableCol.size(); i++) {
                int col = allTableCol.get(i);
                String val = "";

                if(col < rowData.size()) {
                    val = (String) rowData.get(col);
                }

                result.add(val);
            }
        }

        return result;
    }

    public int getPqlNodeNumber() {
        return pqlNodeNumber;
    }

    /**
     * A node's level comes from the first earlier node, in report order, that a rule links it to.
     * A container rule adds one to that node's level, any other rule keeps it, and a node with no
     * such rule gets 0. Example: with nodes 1,2,3, a container rule (2,1) and a brother rule
     * (2,3), the levels are 0, 1 and 1.
     */
    public static void fillGroupLevels(ReportGroupDefVec[] groups, ReportDefinition def) {
        Hashtable ident = new Hashtable();
        ReportNode[] nodes = def.getReportNodes();
        ReportRule[] rules = def.getReportRules();

        for(int i = 0; i < nodes.length; i++) {
            ReportNode currentNode = nodes[i];
            boolean foundIdent = false;

            for(int k = 0; (k < i) && !foundIdent; k++) {
                ReportNode pairNode = nodes[k];
                ReportRule rule = findRule(rules, currentNode.getPqlNodeId(), pairNode.getPqlNodeId());

                if(rule != null) {
                    foundIdent = true;

                    // This lookup finds a value because every node before index i was already
                    // given a level.
                    Integer identdata = (Integer) ident.get(new Integer(pairNode.getPqlNodeId()));
                    int currentIdent = identdata.intValue();

                    // container rule
                    if(rule.getRuleType() == 1)
                        currentIdent++;

                    ident.put(new Integer(currentNode.getPqlNodeId()), new Integer(currentIdent));
                }
            }

            if(!foundIdent)
                ident.put(new Integer(currentNode.getPqlNodeId()), new Integer(0));
        }

        putLevelInGroups(ident, groups);
    }

    /**
     * A group's level is the level of its first pql node, and that node must be one of the report
     * nodes or the unboxing fails.
     */
    private static void putLevelInGroups(Hashtable idents, ReportGroupDefVec[] groups) {
        for(int i = 0; i < groups.length; i++) {
            ReportGroupDefVec cur = groups[i];
            Integer nodeNumber = new Integer(cur.getfirstPqlNodeNumber());
            int level = ((Integer) idents.get(nodeNumber)).intValue();
            cur.setLevel(level);
        }
    }

    /**
     * A rule matches only in the direction endOne=node1, endTwo=node2, except brother rules, which
     * match either way. When several rules match, the first in the array wins.
     */
    private static ReportRule findRule(ReportRule[] rules, int node1, int node2) {
        for(int l = 0; l < rules.length; l++) {
            ReportRule cur = rules[l];
            int mynode1 = cur.getEndOne();
            int mynode2 = cur.getEndTwo();

            // brother rules (type 2) match in both directions
            if(((mynode1 == node1) && (mynode2 == node2))
                    || ((cur.getRuleType() == 2) && (mynode1 == node2) && (mynode2 == node1))) {
                return cur;
            }
        }

        return null;
    }

    /**
     * Example: titles for nodes 1,1,2,3 and one brother rule between 2 and 3 give groups {1:[0,1],
     * 2:[2], 3:[3]}. Nodes 2 and 3 merge into one ReportGroupDefVec and node 1 stands alone. The
     * array is sorted before levels and fathers are set.
     */
    public static ReportGroupDefVec[] createReportGroups(StringVector allTitles, ReportDefinition reportDef) {
        Vector reportRules = getBrotherRulesByOrder(reportDef);
        Vector finalResult = new Vector();
        Hashtable groupByPql = createGroupsByPqlNodeNumber(allTitles);
        Vector groupsByules = createGroupsByRules(reportRules);

        for(int j = 0; j < groupsByules.size(); j++) {
            Vector biGroup = new Vector();
            HashSet curGroupNodeNumbers = (HashSet) groupsByules.get(j);
            Iterator i = curGroupNodeNumbers.iterator();

            while(i.hasNext()) {
                Integer curNum = (Integer) i.next();
                Object stam = groupByPql.get(curNum);

                if(stam != null) {
                    ReportGroupDef tmp = (ReportGroupDef) stam;
                    // Removing the node makes sure it lands in exactly one group, and whatever is
                    // left afterwards has no brother rule. Rule nodes that have no titles are
                    // skipped, so a set made only of such nodes becomes an empty
                    // ReportGroupDefVec.
                    groupByPql.remove(curNum);
                    biGroup.add(tmp);
                }
            }

            finalResult.add(new ReportGroupDefVec(biGroup));
        }

        // Hashtable enumeration order is unspecified, and the sort below sets the final order.
        Enumeration ee = groupByPql.elements();

        while(ee.hasMoreElements()) {
            Vector temp = new Vector();
            temp.add(ee.nextElement());
            finalResult.add(new ReportGroupDefVec(temp));
        }

        ReportGroupDefVec[] res = new ReportGroupDefVec[finalResult.size()];
        finalResult.toArray(res);
        Arrays.sort(res);
        fillGroupLevels(res, reportDef);
        setGroupsFathres(res, reportDef);

        return res;
    }

    /**
     * In a container rule endTwo is the father and endOne the son. The son group records the
     * father group's first pql node, and rules with an end that lies in no group are skipped.
     */
    private static void setGroupsFathres(ReportGroupDefVec[] groups, ReportDefinition def) {
        ReportRule[] rules = def.getReportRules();

        for(int i = 0; i < rules.length; i++) {
            ReportRule cur = rules[i];

            // container rule
            if(cur.getRuleType() == 1) {
                int father = cur.getEndTwo();
                int son = cur.getEndOne();

                ReportGroupDefVec sonGroup = findGroupByPqlNode(son, groups);
                ReportGroupDefVec fatherGroup = findGroupByPqlNode(father, groups);

                if((sonGroup != null) && (fatherGroup != null)) {
                    sonGroup.setFather(fatherGroup.getfirstPqlNodeNumber());
                }
            }
        }
    }

    private static ReportGroupDefVec findGroupByPqlNode(int pqlnode, ReportGroupDefVec[] groups) {
        for(int h = 0; h < groups.length; h++) {
            ReportGroupDefVec curGroup = groups[h];

            if(curGroup.isPqlNodeInGroup(pqlnode)) {
                return curGroup;
            }
        }

        return null;
    }

    /**
     * Each brother rule is added under the smaller of its two ends, in the order that node appears
     * in the report nodes. For example, a rule with ends 5 and 3 is added when node 3 is visited.
     * A rule whose ends are equal, or whose smaller end is not a report node, is never added.
     */
    private static Vector getBrotherRulesByOrder(ReportDefinition def) {
        Vector orderedrules = new Vector();
        ReportNode[] nodes = def.getReportNodes();
        ReportRule[] rules = def.getReportRules();

        for(int i = 0; i < nodes.length; i++) {
            int curNodeNumber = nodes[i].getPqlNodeId();

            for(int h = 0; h < rules.length; h++) {
                ReportRule curRule = rules[h];

                // brother rule
                if(curRule.getRuleType() == 2) {
                    int e1 = curRule.getEndOne();
                    int e2 = curRule.getEndTwo();

                    if(((e1 == curNodeNumber) && (e2 > e1))
                            || ((e2 == curNodeNumber) && (e1 > e2))) {
                        orderedrules.add(curRule);
                    }
                }
            }
        }

        return orderedrules;
    }

    /**
     * Each brother rule joins the first set that already holds either of its ends, or else starts
     * a new set. For example, rules (1,2), (2,4) and (5,6) give {1,2,4} and {5,6}.
     */
    public static Vector createGroupsByRules(Vector reportRules) {
        Vector brothers = new Vector();

        for(int j = 0; j < reportRules.size(); j++) {
            ReportRule curRule = (ReportRule) reportRules.get(j);

            // brother rule
            if(curRule.getRuleType() == 2) {
                boolean foundGroup = false;
                Integer pqlnode1 = new Integer(curRule.getEndOne());
                Integer pqlnode2 = new Integer(curRule.getEndTwo());

                for(int i = 0; (i < brothers.size()) && !foundGroup; i++) {
                    HashSet curHash = (HashSet) brothers.get(i);

                    if(curHash.contains(pqlnode1) || curHash.contains(pqlnode2)) {
                        curHash.add(pqlnode1);
                        curHash.add(pqlnode2);
                        foundGroup = true;
                    }
                }

                if(!foundGroup) {
                    HashSet newHashSet = new HashSet();
                    newHashSet.add(pqlnode1);
                    newHashSet.add(pqlnode2);
                    brothers.add(newHashSet);
                }
            }
        }

        return brothers;
    }

    /**
     * Splits the nodes into runs of equal consecutive values, and seq counts the runs from 1. For
     * example, nodes [4,4,7] give group 4 with columns [0,1] and seq 1, and group 7 with column
     * [2] and seq 2. When a node appears in two runs that are not next to each other, put keeps
     * only the later one.
     */
    public static Hashtable createGroupsByPqlNodeNumber(StringVector allTitles) {
        Hashtable result = new Hashtable();
        Vector temp = breakTitles(allTitles);
        IntegerVector pqlnodes = (IntegerVector) temp.elementAt(0);
        StringVector attributNodes = (StringVector) temp.elementAt(1);
        int seq = 0;
        int pointer = 0;

        while(pointer < pqlnodes.size()) {
            int start = pointer;
            int last = pqlnodes.get(pointer);

            for(; (pointer < pqlnodes.size()) && (last == pqlnodes.get(pointer)); pointer++)
                ;

            int end = pointer;
            Integer pqlNodeNum = (Integer) pqlnodes.get(start);
            seq++;

            ReportGroupDef tmp = createGroup(start, end, pqlNodeNum.intValue(), pqlnodes, attributNodes, seq);
            result.put(pqlNodeNum, tmp);
        }

        return result;
    }

    private static ReportGroupDef createGroup(
        int start, int end, int pqlnodeNumber, IntegerVector nodes, StringVector titles, int seq) {
        IntegerVector cols = new IntegerVector();
        StringVector allitles = new StringVector();

        for(int i = start; i < end; i++) {
            cols.add(new Integer(i));
            allitles.add(titles.get(i));
        }

        ReportGroupDef group = new ReportGroupDef(pqlnodeNumber, cols, allitles, seq);

        return group;
    }

    /**
     * Each title must carry a node number and an attribute name separated by
     * ReportManager.DELIMITER, and any further tokens are ignored. A missing token throws
     * NoSuchElementException, and a non-numeric node throws NumberFormatException. The result is
     * two parallel vectors: the node numbers at index 0 and the names at index 1.
     */
    public static Vector breakTitles(StringVector allTitles) {
        IntegerVector pqlNodes = new IntegerVector();
        StringVector attrsName = new StringVector();

        for(int i = 0; i < allTitles.size(); i++) {
            String cur = (String) allTitles.get(i);
            StringTokenizer st = new StringTokenizer(cur, ReportManager.DELIMITER);
            String pqlNode = st.nextToken();
            String attrName = st.nextToken();
            pqlNodes.add(new Integer(pqlNode));
            attrsName.add(attrName);
        }

        Vector res = new Vector();
        res.add(pqlNodes);
        res.add(attrsName);

        return res;
    }

    public String toString() {
        String st = new StringBuffer().append("ReportGroupDef : ").append("pqlnode:")
                                      .append(pqlNodeNumber).append(" tableCols:")
                                      .append(allTableCol).append(" titles:")
                                      .append(allTableTitles).append(" order: ")
                                      .append(order).toString();

        return st;
    }
}
