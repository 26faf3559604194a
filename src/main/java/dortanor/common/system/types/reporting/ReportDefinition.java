package dortanor.common.system.types.reporting;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.jdom.Element;

/**
 * Holds a report: its header fields, its nodes keyed by PQL node id and its rules between those
 * nodes. Serializable and Cloneable; clone() returns null whenever any step of the copy throws.
 */
public class ReportDefinition implements Serializable, Cloneable{
  private String reportName = null;
  private String pqlName = null;
  private String description = null;
  private String owner = null;
  private int buNumber = 0;
  //nodes is int based
  //key int based, value ReportNode
  private Map nodes = new HashMap();
  //the report visualisation rules
  private Collection rules = new HashSet();
  private String presentationTitle = null;
  private String presentationSubTitle = null;
  private String presentationDescription = null;
  private String presentationHeader = null;
  private String presentationFooter = null;
  /**
   * public constructor
   *
   *
   * @param reportName
   * @param pqlName
   */
  public ReportDefinition(String reportName, String pqlName) {
    setReportName(reportName);
    setPqlName(pqlName);
  }

  /**
   * creates a ReportDefinition object from ObjectStateHolder
   *
   * @param   reportSH ObjectStateHolder which represents ReportDefinition
   */
  public ReportDefinition(ObjectStateHolder reportSH){
    // Each attribute is read only if present. When a setter throws, the exception is swallowed and
    // a present attribute leaves the field as "" rather than null; an absent attribute leaves it
    // null.
    AttributeStateHolder attrSH = reportSH.getAttribute("report_name");
    if (attrSH != null){
      try{
        setReportName(attrSH.getStringValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
      if (getReportName() == null)
        setReportName("");
    }//end of if

    attrSH = reportSH.getAttribute("report_pqlname");
    if (attrSH != null){
      try{
        setPqlName(attrSH.getStringValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
      if (getPqlName() == null)
        setPqlName("");
    }//end of if

    attrSH = reportSH.getAttribute("report_description");
    if (attrSH != null){
      try{
        setDescription(attrSH.getStringValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
      if (getDescription() == null)
        setDescription("");
    }//end of if

    attrSH = reportSH.getAttribute("report_owner");
    if (attrSH != null){
      try{
        setOwner(attrSH.getStringValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
      if (getOwner() == null)
        setOwner("");
    }//end of if

    // An unreadable backup number is ignored, so the field keeps its default of 0.
    attrSH = reportSH.getAttribute("report_bunumber");
    if (attrSH != null){
      try{
        setBackupNumber(attrSH.getIntegerValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
    }//end of if

    attrSH = reportSH.getAttribute("report_title");
    if (attrSH != null){
      try{
        setPresentationTitle(attrSH.getStringValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
      if (getPresentationTitle() == null)
        setPresentationTitle("");
    }//end of if

    attrSH = reportSH.getAttribute("report_subtitle");
    if (attrSH != null){
      try{
        setPresentationSubTitle(attrSH.getStringValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
      if (getPresentationSubTitle() == null)
        setPresentationSubTitle("");
    }//end of if

    attrSH = reportSH.getAttribute("report_presentationdescription");
    if (attrSH != null){
      try{
        setPresentationDescription(attrSH.getStringValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
      if (getPresentationDescription() == null)
        setPresentationDescription("");
    }//end of if

    attrSH = reportSH.getAttribute("report_header");
    if (attrSH != null){
      try{
        setPresentationHeader(attrSH.getStringValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
      if (getPresentationHeader() == null)
        setPresentationHeader("");
    }//end of if

    attrSH = reportSH.getAttribute("report_footer");
    if (attrSH != null){
      try{
        setPresentationFooter(attrSH.getStringValue());
      }catch(DortanorIllegalParameterException ex){
      }//end of try-catch
      if (getPresentationFooter() == null)
        setPresentationFooter("");
    }//end of if

    // Nodes are loaded before rules. Nodes added later replace earlier ones with the same PQL id,
    // because the map is keyed by that id.
    attrSH = reportSH.getAttribute("report_nodelist");
    if (attrSH != null){
      ObjectStateHolderVector vector = (ObjectStateHolderVector)attrSH.
          getValue();
      if (vector != null){
        for (int i = 0; i < vector.size(); i++){
          addReportNode(new ReportNode(vector.get(i)));
        }//end of for
      }//end of if
    }//end of if

    attrSH = reportSH.getAttribute("report_rulelist");
    if (attrSH != null){
      ObjectStateHolderVector vector = (ObjectStateHolderVector)attrSH.
          getValue();
      if (vector != null){
        for (int i = 0; i < vector.size(); i++){
          addReportRule(new ReportRule(vector.get(i)));
        }//end of for
      }//end of if
    }//end of if
  }

  /**
   * creates a ReportDefinition object from inputstream
   *
   * @param   xmlStream inputstream
   */
  public ReportDefinition(InputStream xmlStream) throws DortanorIllegalParameterException {
    this(ObjectStateHolder.parseXml(xmlStream));
  }

  /**
   * creates a ReportDefinition object from string representation of xml
   *
   * @param   xmlString string representation of xml
   */
  public ReportDefinition(String xmlString) throws DortanorIllegalParameterException {
    this(ObjectStateHolder.parseXml(xmlString));
  }

  /**
   * returns string representation of this ReportDefinition object
   *
   * @return String string representation of this ReportDefinition object
   */
  public String toString() {
    return "Not implemented yet";
  }

  /**
   * returns this ReportDefinition as ObjectStateHolder
   *
   * @return ObjectStateHolder this ReportDefinition as ObjectStateHolder
   */
  public ObjectStateHolder toObjectStateHolder() {
    // An exception part way through leaves a partly filled holder that is still returned.
    ObjectStateHolder result = new ObjectStateHolder("report", 6);
    try{
      result.setAttribute(new AttributeStateHolder("report_name", getReportName(),
          "String"));
      result.setAttribute(new AttributeStateHolder("report_pqlname", getPqlName(),
          "String"));
      result.setAttribute(new AttributeStateHolder("report_owner", getOwner(),
          "String"));
      result.setAttribute(new AttributeStateHolder("report_bunumber", new Integer(getBackupNumber()),
          "Integer"));
      result.setAttribute(new AttributeStateHolder("report_description",
          getDescription(), "String"));
      result.setAttribute(new AttributeStateHolder("report_title",
          getPresentationTitle(), "String"));
      result.setAttribute(new AttributeStateHolder("report_subtitle",
          getPresentationSubTitle(), "String"));
      result.setAttribute(new AttributeStateHolder("report_presentationdescription",
          getPresentationDescription(), "String"));
      result.setAttribute(new AttributeStateHolder("report_header",
          getPresentationHeader(), "String"));
      result.setAttribute(new AttributeStateHolder("report_footer",
          getPresentationFooter(), "String"));
      // getReportNodes() sorts nodes, so the node list is written in ReportNode's natural order.
      ReportNode[] nodeArray = getReportNodes();
      ObjectStateHolderVector nodeVector = new ObjectStateHolderVector();
      for (int i = 0; i < nodeArray.length; i++)
        nodeVector.add(nodeArray[i].toObjectStateHolder());
      result.setAttribute(new AttributeStateHolder("report_nodelist", nodeVector));
      // getReportRules() can swap the ends of containment rules, so serializing may also change
      // rule direction.
      ReportRule[] ruleArray = getReportRules();
      ObjectStateHolderVector ruleVector = new ObjectStateHolderVector();
      for (int i = 0; i < ruleArray.length; i++)
        ruleVector.add(ruleArray[i].toObjectStateHolder());
      result.setAttribute(new AttributeStateHolder("report_rulelist", ruleVector,
          "reportrule"));
    } catch(DortanorIllegalParameterException ex){
    }//end of try-catch
    return result;
  }

  /**
   * returns this ReportDefinition as XML ELement
   *
   * @return Element this ReportDefinition as XML ELement
   */
  public Element toXml() {
    return toObjectStateHolder().toXml();
  }

  /**
   * returns this ReportDefinition as xml string representation
   *
   * @return String this ReportDefinition as xml string representation
   */
  public String toXmlString() {
    return toObjectStateHolder().toXmlString();
  }

  /**
   * sets the given reportName to this report definition
   *
   * @param   reportName
   */
  public void setReportName(String reportName) {
    this.reportName = reportName;
  }

  /**
   * returns the report name of this report definition
   *
   * @return String
   */
  public String getReportName() {
    return reportName;
  }

  /**
   * sets the given pql name to this report definition
   *
   * @param   pqlName
   */
  public void setPqlName(String pqlName) {
    this.pqlName = pqlName;
  }

  /**
   * returns the pql name of this report definition
   *
   * @return String
   */
  public String getPqlName() {
    return pqlName;
  }

  /**
   * sets the given description to this report definition
   *
   * @param   description
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * returns the description of this report definition
   *
   * @return String
   */
  public String getDescription() {
    return description;
  }

  /**
   * adds all given nodes to this report definition
   *
   * @param   nodes collection of ReportNode objects
   */
  public void addReportNodeAll(Collection nodes) {
    if (nodes != null) {
      Iterator iter = nodes.iterator();
      while (iter.hasNext())
        addReportNode((ReportNode)iter.next());
    }
  }

  /**
   * adds the given node to this report definition
   *
   * @param   node
   */
  public void addReportNode(ReportNode node) {
    if (node != null) {
      // Keyed by PQL node id; adding a second node with the same id replaces the first.
      nodes.put(new Integer(node.getPqlNodeId()), node);
    }
  }

  /**
   * returns the PQL node object of the given node id
   *
   * @param   pqlNodeId
   * @return ReportNode node of given node id
   */
  public ReportNode getReportNode(int pqlNodeId) {
    return (ReportNode)nodes.get(new Integer(pqlNodeId));
  }

  /**
   * returns all PQL nodes of this report definition
   *
   * @return ReportNode[] all PQL nodes
   */
  public ReportNode[] getReportNodes() {
    // The TreeSet needs ReportNode to be comparable. Nodes that compare equal collapse into one
    // entry, so the array can be shorter than the map.
    return(ReportNode[])new TreeSet(nodes.values()).toArray(new ReportNode[0]);
  }

  /**
   * removes the given report node from report definition
   *
   * @param   pqlNodeId
   */
  public void removeReportNode(int pqlNodeId){
    // Rules that touch the removed node are dropped as well, so no rule is left pointing at a
    // missing node. clearReportNodes() does not do this.
    if(nodes.remove(new Integer(pqlNodeId)) != null){
      //if node is found
      ReportRule[] rules = getReportRules();
      for (int i = 0; i < rules.length; i++) {
        if (rules[i].getEndOne() == pqlNodeId || rules[i].getEndTwo() == pqlNodeId)
          this.rules.remove(rules[i]);
      }//end of for
    }//end of if
  }

  /**
   * removes all nodes
   */
  public void clearReportNodes(){
    nodes.clear();
  }

  /**
   * adds all given report rules to report definition
   *
   * @param   rules collection of report rules
   */
  public void addReportRuleAll(Collection rules) {
    if (rules != null)
      this.rules.addAll(rules);
  }

  /**
   * adds the given report rule to report definition
   *
   * @param   rule
   */
  public void addReportRule(ReportRule rule) {
    // If an equal rule is already present, it is replaced by the new instance, so the newest rule
    // type wins.
    if (rule != null)
      if(!rules.add(rule)){
        //if already in, then remove and add again
        rules.remove(rule);
        rules.add(rule);
      }//end of if
  }

  /**
   * returns all rules of report
   *
   * @return ReportRule[]
   */
  public ReportRule[] getReportRules() {
    // Side effect: every rule of type 1 whose ends are both present is redirected so that end one
    // holds the higher order. For example, orders 2 and 5 become end one at order 5. Rules with a
    // missing end are left unchanged.
    Iterator i = rules.iterator();
    while(i.hasNext()){
      ReportRule currentRule = (ReportRule) i.next();
      if (currentRule.getRuleType() == 1){
        //fix problem of containment rule direction (parent <-child)
        int pqlEnd1 = currentRule.getEndOne();
        int pqlEnd2 = currentRule.getEndTwo();
        ReportNode nodeAtEnd1 = getReportNode(pqlEnd1);
        ReportNode nodeAtEnd2 = getReportNode(pqlEnd2);
        if ((nodeAtEnd1 == null) || (nodeAtEnd2 == null))
          continue;
        int orderEnd1 = nodeAtEnd1.getOrder();
        int orderEnd2 = nodeAtEnd2.getOrder();
        if(orderEnd2 > orderEnd1){
          //switch ends
          currentRule.setEndOne(pqlEnd2);
          currentRule.setEndTwo(pqlEnd1);
        }//end of if

      }//end of if
    }//end of while
    return (ReportRule[])rules.toArray(new ReportRule[rules.size()]);
  }

  /**
   * returns the report rule of the given nodes, -1 means no such rule
   *
   * @param   endOne pql number of node on end one
   * @param   endTwo pql number of node on end two
   * @return int
   */
  public int getReportRule(int endOne, int endTwo) {
    // Matching relies on ReportRule.equals, with a probe rule of type 0. The actual rule type of
    // the stored rule is what gets returned.
    ReportRule reportRule = new ReportRule(endOne,endTwo, 0);
    ReportRule currntReportRule = null;
    Iterator iter = rules.iterator();
    while(iter.hasNext()){
      currntReportRule = (ReportRule)iter.next();
      if(currntReportRule.equals(reportRule))
        return currntReportRule.getRuleType();
    }//end of while
    return -1;
  }

  /**
   * removes all report rules
   */
  public void clearReportRules(){
    rules.clear();
  }
  /**
   * sets the given owner to this report definition
   *
   * @param   owner
   */
  public void setOwner(String owner) {
    this.owner = owner;
  }

  /**
   * returns the owner of this report definition
   *
   * @return String
   */
  public String getOwner() {
    return owner;
  }
  /**
   * sets the given backup number to this report definition
   *
   * @param   buNumber
   */
  public void setBackupNumber(int buNumber) {
    this.buNumber = buNumber;
  }

  /**
   * returns the backup number of this report definition
   *
   * @return int
   */
  public int getBackupNumber() {
    return buNumber;
  }


  /**
   * sets the given presntation title to this report definition
   *
   * @param   title
   */
  public void setPresentationTitle(String title) {
    this.presentationTitle = title;
  }

  /**
   * returns the presntation title of this report definition
   *
   * @return String
   */
  public String getPresentationTitle() {
    return presentationTitle;
  }

  /**
   * sets the given presentation sub title to this report definition
   *
   * @param   subTitle
   */
  public void setPresentationSubTitle(String subTitle) {
    this.presentationSubTitle = subTitle;
  }

  /**
   * returns the presentation sub title of this report definition
   *
   * @return String
   */
  public String getPresentationSubTitle() {
    return presentationSubTitle;
  }

  /**
   * sets the given presentation description to this report definition
   *
   * @param   description
   */
  public void setPresentationDescription(String description) {
    this.presentationDescription = description;
  }

  /**
   * returns the presentation description of this report definition
   *
   * @return String
   */
  public String getPresentationDescription() {
    return presentationDescription;
  }

  /**
   * sets the given presentation header to this report definition
   *
   * @param   header
   */
  public void setPresentationHeader(String header) {
    this.presentationHeader = header;
  }

  /**
   * returns the presentation header of this report definition
   *
   * @return String
   */
  public String getPresentationHeader() {
    return presentationHeader;
  }

  /**
   * sets the given presentation footer to this report definition
   *
   * @param   footer
   */
  public void setPresentationFooter(String footer) {
    this.presentationFooter = footer;
  }

  /**
   * returns the presentation footer of this report definition
   *
   * @return String
   */
  public String getPresentationFooter() {
    return presentationFooter;
  }

  /**
   * returns true if report contains the given node (pql node id)
   *
   * @param   pqlNodeId
   * @return boolean true/false
   */
  public boolean hasNode(int pqlNodeId) {
    ReportNode[] nodes = getReportNodes();
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].getPqlNodeId() == pqlNodeId)
        return true;
    }//end of for
    return false;
  }

  /**
   * returns true if report contains the given node (pql node id)
   *
   * @return boolean true/false
   */
  public boolean hasNode(Integer pqlNodeId) {
    return hasNode(pqlNodeId.intValue());
  }

  /**
   * sets the order of the given node (pql id)
   *
   * @param pqlNodeId
   * @param order
   */
  public void setNodeOrder(int pqlNodeId, int order) {
    ReportNode node = getReportNode(pqlNodeId);
    if (node != null)
      node.setOrder(order);
  }

  /**
   * validates the given report definition
   *
   * @param reportDef report definition to validate
   * @return errorcode object which indicates if definition is valid or
   *         maybe where is problem
   */

  public static ReportErrCode validateReport(ReportDefinition reportDef) {
    ReportErrCode retCode = new ReportErrCode(ReportErrCode.VALID_DEFINITION);
    // Validation reads the private maps directly. It can remove rules from reportDef, so calling
    // it mutates the report.
    Map nodes = reportDef.nodes;

    if (nodes == null || nodes.size() == 0)
      return new ReportErrCode(ReportErrCode.ERR_NO_NODES);

    //check if each node is valid
    Iterator nodesItr = nodes.values().iterator();
    while (nodesItr.hasNext()) {
      ReportNode node = (ReportNode) nodesItr.next();
      ReportErrCode code = ReportNode.validateNode(node, true);
      if(!code.isValid())
        return code;
    }//end of while

    //make sure there are no nodes with the same order
    ReportErrCode err0 = validateNodeOrder(nodes);
    if (err0.getErrCode() != ReportErrCode.VALID_DEFINITION)
      return err0;

    //check if we have rules
    Collection rules = reportDef.rules;
    //if there is more then one node, there must be rules
    if ((nodes.size() > 1) && (rules == null || rules.isEmpty()))
      return new ReportErrCode(ReportErrCode.ERR_NO_RULES);

    //check if all rules are valid
    Hashtable nodeRules = new Hashtable();
    HashSet rulesToRemove = new HashSet();
    // Rules with an end missing from nodes are collected and removed. The result is then
    // VALID_AFTER_DEL_RULE, which isValid() still accepts.
    ReportErrCode err1 = buildNodeRulesTable(rules, nodes, nodeRules, rulesToRemove);
    if(!err1.isValid())
      return err1;

    //remove invalid rules
    if(!rulesToRemove.isEmpty())
      removeRules(reportDef, rulesToRemove);

    //there are more than one node - make sure all nodes involved in rules
    if(nodes.size() > 1){
      retCode = findNodeNoConsistRules(nodes, nodeRules);
      if(!retCode.isValid())
        return retCode;
    }//end of if

    //check report grouping
    retCode = validateGrouping(reportDef, nodeRules);
    return retCode;
  }

  /**
   * removes all rules which were marked as rules to remove
   *
   * @param reportDef  - report to validate
   * @param rulesToRemove rules to remove
   */
  protected static void removeRules(ReportDefinition reportDef, HashSet rulesToRemove) {
    Collection rules = reportDef.rules;
    rules.removeAll(rulesToRemove);
  }

  /*
    validate that there are no nodes with the same order
   */
  protected static  ReportErrCode validateNodeOrder(Map nodes) {
    Iterator nodeItr = nodes.values().iterator();
    HashSet order = new HashSet();
    while(nodeItr.hasNext()){
      ReportNode node = (ReportNode) nodeItr.next();
      Integer nodeOrder = new Integer(node.getOrder());
      if(order.contains(nodeOrder))
        return new ReportErrCode(ReportErrCode.ERR_NODE_NO_ORDER, new Integer(node.getPqlNodeId()));
      order.add(nodeOrder);
    }//end of while
    return new ReportErrCode(ReportErrCode.VALID_DEFINITION);
  }

  /**
   * creates table which has info on which node has how many child rules and parent rules
   * and what is it.
   * table structure is: nodePQLNumber _ vector(2) [parent ruless vector, child rules vector)
   *
   * @param rules - rules collection
   * @param nodes - report nodes map
   * @param nodeRules table to fill
   * @param rulesToRemove rules to remove from report (not ok)
   * @return error code
   */
  protected static ReportErrCode buildNodeRulesTable(Collection rules, Map nodes,
      Hashtable nodeRules, HashSet rulesToRemove) {
    // Each node id maps to a two-element Vector: index 0 holds the rules where the node is the
    // lower-order end, and index 1 holds the rules where it is the higher-order end. A rule
    // between orders 1 and 3 goes into index 0 of the order-1 node and into index 1 of the order-3
    // node.
    ReportErrCode retCode = new ReportErrCode(ReportErrCode.VALID_DEFINITION);
    if (rules == null || rules.isEmpty())
      //no rules to organize
      return new ReportErrCode(ReportErrCode.VALID_DEFINITION);

    Iterator rulesItr = rules.iterator();
    while (rulesItr.hasNext()) {
      ReportRule rule = (ReportRule) rulesItr.next();
      Integer end1 = new Integer(rule.getEndOne());
      Integer end2 = new Integer(rule.getEndTwo());

      //got vector of parent and child lists for end1
      Vector n1Rules = (Vector)nodeRules.get(end1);
      //if he does not have rules yet
      if (n1Rules == null) {
        n1Rules = new Vector();
        Vector n1PRules = new Vector();
        Vector n1CRules = new Vector();
        n1Rules.add(n1PRules);
        n1Rules.add(n1CRules);
      }//end of if
      //got vector of parent and child lists for end2
      Vector n2Rules = (Vector) nodeRules.get(end2);
      //if he does not have rules yet
      if (n2Rules == null) {
        n2Rules = new Vector();
        Vector n2PRules = new Vector();
        Vector n2CRules = new Vector();
        n2Rules.add(n2PRules);
        n2Rules.add(n2CRules);
      }//end of if
      ReportNode end1Node = (ReportNode)nodes.get(end1);
      ReportNode end2Node = (ReportNode)nodes.get(end2);
      //check node objects: if one of them is missing, then we need not to
      //take this rule in count not can we create valid visualization of report
      //so mark this rule as to be removed
      if (end1Node == null || end2Node == null){
        //indicate that we have rule to remove
        retCode = new ReportErrCode(ReportErrCode.VALID_AFTER_DEL_RULE, null);
        // The rule is skipped before its node entries are put, so a missing end never creates a
        // table entry.
        rulesToRemove.add(rule);
        continue;
      }//end of if
      //make sure that rule on end one give parent to end two node
      if (end1Node.getOrder() < end2Node.getOrder()) {
        //direct nodes in rules
        ( (Vector) n1Rules.get(0)).add(rule);
        ( (Vector) n2Rules.get(1)).add(rule);
      }
      else {
        ( (Vector) n1Rules.get(1)).add(rule);
        ( (Vector) n2Rules.get(0)).add(rule);
      }//end of if else
      //add back modified rules tables to nodeRules table
      nodeRules.put(end1, n1Rules);
      nodeRules.put(end2, n2Rules);
    }//end of while
    return retCode;
  }

  /**
   * finds first node that does not a consist rule
   *
   * @param nodes nodes Map of the report
   * @param nodeRules hierarchy of nodes (that were organized according to rules)
   * @return error code, carrying the number of the failing node
   */
  protected static ReportErrCode findNodeNoConsistRules(Map nodes, Hashtable nodeRules) {
    //calculate minimal order of nodes
    int minOrder = getNodesMinOrder(nodes);

    //go through all nodes, for each one get he's parent & child rules
    Iterator nodeItr = nodes.values().iterator();
    while (nodeItr.hasNext()) {
      ReportNode node = (ReportNode)nodeItr.next();

      if(!nodeRules.containsKey(new Integer(node.getPqlNodeId())))
        //has no parent & child rules -> error
        return new ReportErrCode(ReportErrCode.ERR_NODE_NO_RULES,
                                 new Integer(node.getPqlNodeId()));

      Vector rules = (Vector)nodeRules.get(new Integer(node.getPqlNodeId()));
      ReportErrCode err = checkRules(nodes, rules, node.getPqlNodeId(), minOrder);
      if(err.getErrCode() != ReportErrCode.VALID_DEFINITION)
        //node is in problem
        return err;
    }//end of while
    return new ReportErrCode(ReportErrCode.VALID_DEFINITION);
  }

  /**
   * checks if node is consistent node
   *
   * @param nodes nodes of report
   * @param rules table that contains parent & child rule lists
   * @param nodeNumber - node to check
   * @param minOrder - minimum order of all nodes
   * @return valid error code if node is consistent, error code with the node number otherwise
   */
  protected static ReportErrCode checkRules(Map nodes, Vector rules, int nodeNumber, int minOrder) {
    ReportNode node = (ReportNode) nodes.get(new Integer(nodeNumber));
    int nodeOrder = node.getOrder();
    //first vector of rules is parent rule vector
    Vector pRules = (Vector) rules.get(0);
    //second vector of rules is child rules vector
    Vector cRules = (Vector) rules.get(1);
    //root node is single one child within his rules and order is the minimal among all nodes
    //node is consistent if he's child rules list size is 1 OR his order is the minimal
    if (cRules.size() != 1) {
      // Example: with orders {1,2,3}, a node of order 2 that has zero or two index-1 rules fails,
      // while the order-1 node passes whatever its rules are.
      if (nodeOrder > minOrder)
        return new ReportErrCode(ReportErrCode.ERR_NODE_NO_ORDER, new Integer(nodeNumber));
    }//end of if

    return new ReportErrCode(ReportErrCode.VALID_DEFINITION);
  }

  /**
   * validates report grouping, if grouping is wroung report will be inalid
   *
   * @param reportDef report to validate
   * @param nodeRules map [pqlNodeID : vector<vector<rule> >]
   * @return error code
   */
  protected static ReportErrCode validateGrouping(
      ReportDefinition reportDef, Hashtable nodeRules) {
    try {
      HashSet nodesToCheck = new HashSet();
      //get nodes with grouping columns in columes
      Iterator nodesItr = reportDef.nodes.values().iterator();
      while (nodesItr.hasNext()) {
        ReportNode node = (ReportNode) nodesItr.next();
        if (node.containsGroupingColumn())
          nodesToCheck.add(node);
      }//end of while

      if (!nodesToCheck.isEmpty()) {
        Iterator checkItr = nodesToCheck.iterator();
        while (checkItr.hasNext()) {
          //go again through nodes
          ReportNode node = (ReportNode) checkItr.next();
          //get parent & child rules lists
          Vector rules = (Vector) nodeRules.get(new Integer(node.getPqlNodeId()));
          if (rules != null && !rules.isEmpty()) {
            //first vector - parent rules
            Vector pRules = (Vector) rules.get(0);
            if (pRules.isEmpty())
              continue;
            ReportErrCode err = checkNodeGrouping(node, pRules, nodeRules, reportDef.nodes);
            if (!err.isValid())
              return err;
          }//end of if
        }//end of while
      }//end of if
    }
    catch (DortanorIllegalParameterException ex) {
    }
    return new ReportErrCode(ReportErrCode.VALID_DEFINITION);
  }

  /**
   * checks node grouping - parent node should have grouping column in columes as he's child
   *
   * @param node ReportNode - report node to check
   * @param rules Vector - parent rules of node
   * @param nodeRules Hashtable - rules table []
   * @param nodes Map - all nodes of report
   * @return ReportErrCode
   */
  protected static ReportErrCode checkNodeGrouping(ReportNode node, Vector rules,
      Hashtable nodeRules, Map nodes) throws DortanorIllegalParameterException {
    if (rules.isEmpty())
      return new ReportErrCode(ReportErrCode.VALID_DEFINITION);

    //report is not empty, so we have to go through nodes and check grouping
    for (int k = 0; k < rules.size(); k++) {
      ReportRule rule = (ReportRule) rules.get(k);
      int end1 = rule.getEndOne();
      int end2 = rule.getEndTwo();
      int otherEnd = node.getPqlNodeId() == end1 ? end2 : end1;
      ReportNode otherNode = (ReportNode) nodes.get(new Integer(otherEnd));
      if (otherNode.containsNoneGroupingColumn())
        return new ReportErrCode(ReportErrCode.ERR_NODE_INVALID_GROUPING);
      Vector nextRules = (Vector) nodeRules.get(new Integer(otherEnd));
      return checkNodeGrouping(otherNode, (Vector) nextRules.get(0), nodeRules, nodes);
    }//end of for
    return new ReportErrCode(ReportErrCode.VALID_DEFINITION);
  }

  public Object clone(){
    ReportDefinition meCloned = null;
    try{
      meCloned = (ReportDefinition) super.clone();
      int i;
      ReportNode[] nodes;
      ReportRule[] rules;
      //create and fill new nodes
      meCloned.nodes = (Map) this.nodes.getClass().newInstance();
      //create and fill new rules
      meCloned.rules = (Collection) this.rules.getClass().newInstance();
      nodes = getReportNodes();
      for(i=0; i<nodes.length; i++)
        meCloned.addReportNode(nodes[i]);
      // Reading the rules through getReportRules() can redirect containment rules in this report
      // as well.
      rules = getReportRules();
      for(i=0; i<rules.length; i++)
        meCloned.addReportRule(rules[i]);
    }catch(Exception ex){
    }
    return meCloned;
  }

  /**
  * method for calculating the first node to start with
  *
  * @param nodes report nodes map
  *
  * @return  minimum order
  */
  protected static int getNodesMinOrder(Map nodes) {
   // -1 marks "nothing seen yet". It returns -1 for an empty map, and a real order of -1 would be
   // overwritten by the next node.
   int minOrder = -1;
   Iterator nodesItr = nodes.values().iterator();
   //run throuh all nodes and calculate the minimum order
   while(nodesItr.hasNext()){
     ReportNode node = (ReportNode) nodesItr.next();
     int order = node.getOrder();
     if(minOrder == -1){
       minOrder = order;
       continue;
     }
     if(order < minOrder)
       minOrder = order;
   }//end of while
   return minOrder;
 }

   /**
   *  @return  node with minimum order (pqlId)
   */
  public int getMinOrderPQLNode(){
    int minOrder = -1;
    ReportNode resNode = null;
    Iterator nodesItr = nodes.values().iterator();
    //run throuh all nodes and calculate the minimum order
    while(nodesItr.hasNext()){
      ReportNode node = (ReportNode) nodesItr.next();
      int order = node.getOrder();
      if(minOrder == -1){
        minOrder = order;
        resNode = node;
        continue;
      }

      if(order < minOrder){
        minOrder = order;
        resNode = node;
       }
    }//end of while
    // Throws NullPointerException when the report has no nodes.
    return resNode.getPqlNodeId();
  }

  /**
  * get layout for the whole report
  * @return  Hashtable with all nodes layout according to pqlId
  */
  public Hashtable getPqlLayout(){
    Hashtable layout = new Hashtable();
    ReportNode[] nodes = getReportNodes();
    for(int i=0; i<nodes.length; i++){
      layout.put(new Integer(nodes[i].getPqlNodeId()), nodes[i].getPqlLayout());
    }//end of for
    return layout;
  }

  /**
  * get the attribute names used by the columns of all nodes
  * @return  StringVector with one attribute name per column ("" if the column has none)
  */
  public StringVector getAttributeNames(){
    StringVector nameVector = new StringVector();
    ReportNode[] nodes = getReportNodes();
    for(int i=0; i<nodes.length; i++){
      ReportColumn[] columns = nodes[i].getReportColumns();
      for(int j=0; j<columns.length; j++){
        String attrName = "";
        ReportFunction function = columns[j].getFunction();
        // For value, max, min and average, the first parameter holds the attribute name. Every
        // other function, known or not, contributes "", so the vector has exactly one entry per
        // column.
        if(function.getName().equals("value"))
          attrName = (String)function.getParams()[0].getValue();
        else if(function.getName().equals("label"))
          attrName = "";
        else if(function.getName().equals("availability"))
          attrName = "";
        else if(function.getName().equals("availabilitylast"))
          attrName = "";
        else if(function.getName().equals("count"))
          attrName = "";
        else if(function.getName().equals("max"))
          attrName = (String)function.getParams()[0].getValue();
        else if(function.getName().equals("min"))
          attrName = (String)function.getParams()[0].getValue();
        else if(function.getName().equals("average"))
          attrName = (String)function.getParams()[0].getValue();
        nameVector.add(attrName);
      }//end of for
    }//end of for
    return nameVector;
  }
}
