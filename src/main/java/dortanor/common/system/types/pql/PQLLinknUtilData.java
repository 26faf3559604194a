/*
 * Carries the settings of a linkn_f link between two objects (limit, link classes, one-path flag,
 * path result format and the two end ids) and turns them into a PQL pattern named linknPQL. The
 * ObjectStateHolder constructor and toObjectStateHolder round-trip the six settings under the
 * pqllinkn_* keys. makePQL and makePQLOld build the same two object nodes, each selected by its
 * end id through getEndCondition, and join them with link number 3 of class linkn_f. makePQL packs
 * the settings into a PQLParamlinkn_f, while makePQLOld writes them as seven link conditions.
 * Failures in these conversions are rethrown as DortanorPQLException.
 */
package dortanor.common.system.types.pql;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorPQLException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapServerFields;
import dortanor.common.system.types.pql.functions.PQLParamlinkn_f;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;

import org.apache.log4j.Category;

public class PQLLinknUtilData implements Serializable {
	/**
	 * Shared log4j category: the holder conversions log failures through it, and the pattern
	 * builders dump the finished pattern at debug level.
	 */
	protected static Category cat = Category.getInstance(PQLLinknUtilData.class.getName());

	/**
	 * Keys used as attribute names in the holder round trip and as condition names in makePQLOld.
	 * The end-id keys appear only in the round trip, and the object-node, link-node and all-path
	 * keys appear only in makePQLOld.
	 */
	protected static final String ATTR_PQL_LINKN_LIMIT =  "pqllinkn_limit";
	protected static final String ATTR_PQL_LINKN_LINKDEF =  "pqllinkn_linkdef";
	protected static final String ATTR_PQL_LINKN_OBJ_NODE_NUMBER = "pqllinkn_objnode";
	protected static final String ATTR_PQL_LINKN_LINK_NUMBER = "pqllinkn_linknode";
	protected static final String ATTR_PQL_LINKN_ALLPATH = "pqllinkn_allpath";
	protected static final String ATTR_PQL_LINKN_STOP_AFTER_ONE_PATH = "pqllinkn_onepath";
	protected static final String ATTR_PQL_LINKN_PATH_RESULT_FORMAT = "pqllinkn_pathformat";
	protected static final String ATTR_PQL_LINKN_END1_ID =  "pqllinkn_end1id";
	protected static final String ATTR_PQL_LINKN_END2_ID =  "pqllinkn_end2id";

	/**
	 * Node numbers inside the built pattern: 1 and 2 for the end objects, 3 for the linkn_f link,
	 * and 4 and 5 for path objects and path links. Link definitions are numbered from 6 up, so
	 * they never reuse these.
	 */
	protected static final Integer NODE1_NUMBER = new Integer(1);
	protected static final Integer NODE2_NUMBER = new Integer(2);
	protected static final Integer LINK_NUMBER = new Integer(3);
	protected static final Integer PATH_OBJ_NUMBER = new Integer(4);
	protected static final Integer PATH_LINK_NUMBER = new Integer(5);

	// Attributes
	protected int m_Limit = 0;
	/**
	 * Link class names; makeLinkDef and getLinkDef turn each one into a pqllink definition, so
	 * this must be non-null before a pattern is built.
	 */
	protected StringVector m_LinkClasses;
	protected boolean m_OnePath;
	/**
	 * Path result format, passed to PQLParamlinkn_f by makePQL and stringified by makePQLOld.
	 */
	protected StringVector m_PathRF;
	
	/**
	 * Ids of the two end objects; each becomes the pql_object_id condition of node 1 or node 2.
	 */
	protected CmdbObjectID m_End1;
	protected CmdbObjectID m_End2;

    /**
     * Leaves every reference field null, the limit 0 and the one-path flag false, so the setters
     * must fill in the link classes before makePQL or makePQLOld can succeed.
     */
    public PQLLinknUtilData(){
    }
    
	/**
	 * Stores the given vectors by reference, so later changes the caller makes to classes or
	 * pathRF show up in the patterns built afterwards.
	 */
	public PQLLinknUtilData(int limit, StringVector classes, boolean onePath, StringVector pathRF, CmdbObjectID end1Id, CmdbObjectID end2Id){
		m_Limit = limit;
		m_LinkClasses = classes;
		m_OnePath = onePath;
		m_PathRF = pathRF; 
		m_End1 = end1Id;
		m_End2 = end2Id;
	}

    public boolean isOnePath(){
        return m_OnePath;
    }

	/**
	 * Returns the same limit that setNLimit sets and that both builders pass on as the linkn_f
	 * limit.
	 */
	public int getPathLength(){
		return m_Limit;
	}

	/**
	 * Any missing attribute or wrong type is logged and rethrown as DortanorPQLException, so a
	 * partial object is never returned.
	 */
	public PQLLinknUtilData(ObjectStateHolder objSH) throws DortanorPQLException {
		// Reads the six keys written by toObjectStateHolder. The casts make a value of another
		// type throw ClassCastException, which the catch wraps like any other failure.
		try {
			m_Limit = objSH.getAttribute(ATTR_PQL_LINKN_LIMIT).getIntegerValue();
			m_LinkClasses = (StringVector)objSH.getAttribute(ATTR_PQL_LINKN_LINKDEF).getValue();
			m_OnePath = objSH.getAttribute(ATTR_PQL_LINKN_STOP_AFTER_ONE_PATH).getBooleanValue();
			m_PathRF = (StringVector)objSH.getAttribute(ATTR_PQL_LINKN_PATH_RESULT_FORMAT).getValue();
			m_End1 = (CmdbObjectID)objSH.getAttribute(ATTR_PQL_LINKN_END1_ID).getValue();
			m_End2 = (CmdbObjectID)objSH.getAttribute(ATTR_PQL_LINKN_END2_ID).getValue();
		}catch(Exception e){
			// Logged at error level before wrapping, while the pattern builders log their failures
			// only at debug level.
			cat.error("Throw Exception", e);
			throw new DortanorPQLException(e);
        }
	}
    
    public ObjectStateHolder toObjectStateHolder() throws DortanorPQLException{
    	try{
			// Built with the no-argument constructor, unlike the pattern parts, which all get a
			// class name and 5.
			ObjectStateHolder objSH = new ObjectStateHolder();
			objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_LIMIT, new Integer(m_Limit)));
			objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_LINKDEF, m_LinkClasses));
			// Stored as a Boolean so the constructor can read it back with getBooleanValue; the
			// limit is boxed the same way for getIntegerValue.
			objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_STOP_AFTER_ONE_PATH, Boolean.valueOf(m_OnePath)));
			objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_PATH_RESULT_FORMAT, m_PathRF));
			objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_END1_ID, m_End1));
			objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_END2_ID, m_End2));
			return objSH;
		}catch (DortanorException e){
			cat.error("Throw Exception", e);
			throw new DortanorPQLException(e);
		}
    }
    
    public void setNLimit(int limit){
    	m_Limit = limit;
    }

    public void setOnePath(boolean onePath){
    	m_OnePath = onePath;
    }

    public void setLinkClasses(StringVector classes){
    	m_LinkClasses = classes;
    }
    
    public void setPathResultFormat(StringVector rf){
    	m_PathRF = rf;
    }
    
    public StringVector getPathResultFormat(){
    	return m_PathRF;
    }
    
    public void setEnd1(CmdbObjectID end1){
    	m_End1 = end1;
    }
    
    public void setEnd2(CmdbObjectID end2){
    	m_End2 = end2;
    }

    public CmdbObjectID getEnd1(){
    	return m_End1;
    }
    
    public CmdbObjectID getEnd2(){
    	return m_End2;
    }

	public StringVector getLinkClasses() {
		return m_LinkClasses;
	}

    /**
     * Builds the same nodes and link as makePQL, but the link carries seven conditions, all with
     * operator 1, instead of a functionparam. They hold the limit, the object and link node
     * numbers 4 and 5, all-path fixed to "true", the one-path flag, the path result format and the
     * link definitions. The flag, the result format and the definitions are written as strings,
     * the definitions as XML; the limit and node numbers stay Integers.
     */
    public ObjectStateHolder makePQLOld() throws DortanorPQLException {
        try{
	        // Define pattern
	        ObjectStateHolder pql = new ObjectStateHolder("pattern", 5);
	        // Add name
	        pql.setAttribute(new AttributeStateHolder("pattern_name", "linknPQL"));
	        // Add node components
	        // Source object node
	        ObjectStateHolder node1 = new ObjectStateHolder("pqlnode", 5);
	        // Node 1 is an object node that matches only the object whose id is m_End1.
	        node1.setAttribute(new AttributeStateHolder("pqlnode_nodenumber", NODE1_NUMBER));
	        node1.setAttribute(new AttributeStateHolder("pqlnode_nodeclass", "object"));
	        // Add condition
	        ObjectStateHolder condition1 = getEndCondition(m_End1);
	        ObjectStateHolderVector conds1 = new ObjectStateHolderVector();
	        conds1.add(condition1);
	        node1.setAttribute(new AttributeStateHolder("pqlnode_conditions", conds1));
	        //Destination object node
	        ObjectStateHolder node2 = new ObjectStateHolder("pqlnode", 5);
	        node2.setAttribute(new AttributeStateHolder("pqlnode_nodenumber", NODE2_NUMBER));
	        node2.setAttribute(new AttributeStateHolder("pqlnode_nodeclass", "object"));
	        // Add condition
	        ObjectStateHolder condition2 = getEndCondition(m_End2);
	        ObjectStateHolderVector conds2 = new ObjectStateHolderVector();
	        conds2.add(condition2);
	        node2.setAttribute(new AttributeStateHolder("pqlnode_conditions", conds2));

	        ObjectStateHolderVector nodes = new ObjectStateHolderVector();
	        nodes.add(node1);
	        nodes.add(node2);
	        // Add all nodes
	        pql.setAttribute(new AttributeStateHolder("pattern_nodes", nodes));

	        // Link component
	        ObjectStateHolder link = new ObjectStateHolder("pqllink", 5);
	        // Link 3, of class linkn_f, runs from node 1 to node 2; its settings are attached
	        // below.
	        link.setAttribute(new AttributeStateHolder("pqllink_nodenumber",LINK_NUMBER));
	        link.setAttribute(new AttributeStateHolder("pqllink_nodeclass",  "linkn_f"));
	        link.setAttribute(new AttributeStateHolder("pqllink_end1number", NODE1_NUMBER));
	        link.setAttribute(new AttributeStateHolder("pqllink_end2number", NODE2_NUMBER));

	        // Add link attributes
	        ObjectStateHolderVector linkConds = new ObjectStateHolderVector();
	        ObjectStateHolder linkCond1 = new ObjectStateHolder("pqlnodecondition", 5);
	        linkCond1.setAttribute(new AttributeStateHolder("pqlnodecondition_name", ATTR_PQL_LINKN_LIMIT));
	        linkCond1.setAttribute(new AttributeStateHolder("pqlnodecondition_value", new Integer(m_Limit)));
	        linkCond1.setAttribute(new AttributeStateHolder("pqlnodecondition_operator", new Integer(1)));
			linkConds.add(linkCond1);

			ObjectStateHolder linkCond2 = new ObjectStateHolder("pqlnodecondition", 5);
			linkCond2.setAttribute(new AttributeStateHolder("pqlnodecondition_name", ATTR_PQL_LINKN_OBJ_NODE_NUMBER));
			linkCond2.setAttribute(new AttributeStateHolder("pqlnodecondition_value", PATH_OBJ_NUMBER));
	        linkCond2.setAttribute(new AttributeStateHolder("pqlnodecondition_operator", new Integer(1)));
			linkConds.add(linkCond2);

			ObjectStateHolder linkCond3 = new ObjectStateHolder("pqlnodecondition", 5);
			linkCond3.setAttribute(new AttributeStateHolder("pqlnodecondition_name", ATTR_PQL_LINKN_LINK_NUMBER));
			linkCond3.setAttribute(new AttributeStateHolder("pqlnodecondition_value", PATH_LINK_NUMBER));
	        linkCond3.setAttribute(new AttributeStateHolder("pqlnodecondition_operator", new Integer(1)));
			linkConds.add(linkCond3);

			ObjectStateHolder linkCond4 = new ObjectStateHolder("pqlnodecondition", 5);
			linkCond4.setAttribute(new AttributeStateHolder("pqlnodecondition_name", ATTR_PQL_LINKN_ALLPATH));
			linkCond4.setAttribute(new AttributeStateHolder("pqlnodecondition_value", "true"));
	        linkCond4.setAttribute(new AttributeStateHolder("pqlnodecondition_operator", new Integer(1)));
			linkConds.add(linkCond4);

			ObjectStateHolder linkCond5 = new ObjectStateHolder("pqlnodecondition", 5);
			linkCond5.setAttribute(new AttributeStateHolder("pqlnodecondition_name", ATTR_PQL_LINKN_STOP_AFTER_ONE_PATH));
			// Concatenation turns the flag into "true" or "false".
			linkCond5.setAttribute(new AttributeStateHolder("pqlnodecondition_value", ""+m_OnePath));
	        linkCond5.setAttribute(new AttributeStateHolder("pqlnodecondition_operator", new Integer(1)));
			linkConds.add(linkCond5);

			ObjectStateHolder linkCond6 = new ObjectStateHolder("pqlnodecondition", 5);
			linkCond6.setAttribute(new AttributeStateHolder("pqlnodecondition_name", ATTR_PQL_LINKN_PATH_RESULT_FORMAT));
			// Needs m_PathRF to be non-null; a null value ends in DortanorPQLException.
			linkCond6.setAttribute(new AttributeStateHolder("pqlnodecondition_value", m_PathRF.toString()));
	        linkCond6.setAttribute(new AttributeStateHolder("pqlnodecondition_operator", new Integer(1)));
			linkConds.add(linkCond6);

			ObjectStateHolder linkCond7 = new ObjectStateHolder("pqlnodecondition", 5);
			linkCond7.setAttribute(new AttributeStateHolder("pqlnodecondition_name", ATTR_PQL_LINKN_LINKDEF));
			// makeLinkDef yields the same vector as getLinkDef, so both builders describe the link
			// classes identically.
			ObjectStateHolderVector linkDefs = makeLinkDef();
			linkCond7.setAttribute(new AttributeStateHolder("pqlnodecondition_value", linkDefs.toXmlString()));
	        linkCond7.setAttribute(new AttributeStateHolder("pqlnodecondition_operator", new Integer(1)));
			linkConds.add(linkCond7);

	        // Add all links

	        link.setAttribute(new AttributeStateHolder("pqllink_conditions", linkConds));
	        ObjectStateHolderVector links = new ObjectStateHolderVector();
	        links.add(link);
	        // Add links to pattern
	        pql.setAttribute(new AttributeStateHolder("pattern_links", links));
	        // Checked first so the XML dump is built only when debug logging is on.
	        if(cat.isDebugEnabled()){
		        cat.debug("==== return pql:"+pql.toXmlString());
	        }
		return pql;
        }catch (Exception e){
			if(cat.isDebugEnabled())
				cat.debug("Throw Exception", e);
			throw new DortanorPQLException(e);
        }
    }
    
     /**
      * Maps each link class, in order, to a pqllink from end 1 to end 2 whose node number is its
      * index plus 6, so classes [a, b] get 6 and 7. An empty list gives an empty vector; a null
      * list throws NullPointerException.
      */
     ObjectStateHolderVector makeLinkDef() throws DortanorException{
     	ObjectStateHolderVector links = new ObjectStateHolderVector();
     	// Each element is cast to String, so a non-String entry throws ClassCastException.
     	for(int i=0; i<m_LinkClasses.size(); i++){
     		String linkClass = (String)m_LinkClasses.get(i);
     		ObjectStateHolder linkSH = new ObjectStateHolder("pqllink",5);
			linkSH.setAttribute(new AttributeStateHolder("pqllink_nodeclass", linkClass));
			linkSH.setAttribute(new AttributeStateHolder("pqllink_end1number", new Integer(1)));
			linkSH.setAttribute(new AttributeStateHolder("pqllink_end2number", new Integer(2)));
			linkSH.setAttribute(new AttributeStateHolder("pqllink_nodenumber",new Integer(i+6)));
			// Every definition gets the same result formats from MapServerFields.
			linkSH.setAttribute(new AttributeStateHolder("pqllink_resultformats", MapServerFields.linkResultFormat));
			links.add(linkSH);
     	}
     	return links;
     }

     /**
      * Public twin of makeLinkDef with identical output; makePQL uses this one.
      */
     public ObjectStateHolderVector getLinkDef() throws DortanorException{
         ObjectStateHolderVector links = new ObjectStateHolderVector();
         for(int i=0; i<m_LinkClasses.size(); i++){
             String linkClass = (String)m_LinkClasses.get(i);
             ObjectStateHolder linkSH = new ObjectStateHolder("pqllink",5);
             linkSH.setAttribute(new AttributeStateHolder("pqllink_nodeclass", linkClass));
             linkSH.setAttribute(new AttributeStateHolder("pqllink_end1number", new Integer(1)));
             linkSH.setAttribute(new AttributeStateHolder("pqllink_end2number", new Integer(2)));
             linkSH.setAttribute(new AttributeStateHolder("pqllink_nodenumber",new Integer(i+6)));
             linkSH.setAttribute(new AttributeStateHolder("pqllink_resultformats", MapServerFields.linkResultFormat));
             links.add(linkSH);
         }
         return links;
     }

	/**
	 * Return 4 and 5, the numbers makePQL gives PQLParamlinkn_f for path objects and path links.
	 */
	public static Integer getPathObjectsKey(){
		return PATH_OBJ_NUMBER;
	}
	public static Integer getPathLinksKey(){
		return PATH_LINK_NUMBER;
	}

	/**
	 * Builds a pqlnodecondition on pql_object_id with operator 1 and group 1; the end id is stored
	 * as is, even if null.
	 */
	protected ObjectStateHolder getEndCondition(CmdbObjectID end) throws DortanorException{
		ObjectStateHolder condition = new ObjectStateHolder("pqlnodecondition", 5);
		condition.setAttribute(new AttributeStateHolder("pqlnodecondition_name","pql_object_id"));
		condition.setAttribute(new AttributeStateHolder("pqlnodecondition_value",end));
		condition.setAttribute(new AttributeStateHolder("pqlnodecondition_operator",new Integer(1)));
		condition.setAttribute(new AttributeStateHolder("pqlnodecondition_group", new Integer(1)));

		return condition;
	}

    /**
     * Builds a pattern that selects the two ends by id and joins them with one linkn_f link whose
     * parameters come from this object. A null field, such as the link classes, surfaces as
     * DortanorPQLException.
     */
    public ObjectStateHolder makePQL() throws DortanorPQLException {
        try{
	        // Define pattern
	        ObjectStateHolder pql = new ObjectStateHolder("pattern", 5);
	        // Add name
	        pql.setAttribute(new AttributeStateHolder("pattern_name", "linknPQL"));
	        // Add node components
	        // Source object node
	        ObjectStateHolder node1 = new ObjectStateHolder("pqlnode", 5);
	        node1.setAttribute(new AttributeStateHolder("pqlnode_nodenumber", NODE1_NUMBER));
	        node1.setAttribute(new AttributeStateHolder("pqlnode_nodeclass", "object"));
	        // Add condition
	        ObjectStateHolder condition1 = getEndCondition(m_End1);
	        ObjectStateHolderVector conds1 = new ObjectStateHolderVector();
	        conds1.add(condition1);
	        node1.setAttribute(new AttributeStateHolder("pqlnode_conditions", conds1));
	        //Destination object node
	        ObjectStateHolder node2 = new ObjectStateHolder("pqlnode", 5);
	        node2.setAttribute(new AttributeStateHolder("pqlnode_nodenumber", NODE2_NUMBER));
	        node2.setAttribute(new AttributeStateHolder("pqlnode_nodeclass", "object"));
	        // Add condition
	        ObjectStateHolder condition2 = getEndCondition(m_End2);
	        ObjectStateHolderVector conds2 = new ObjectStateHolderVector();
	        conds2.add(condition2);
	        node2.setAttribute(new AttributeStateHolder("pqlnode_conditions", conds2));

	        ObjectStateHolderVector nodes = new ObjectStateHolderVector();
	        nodes.add(node1);
	        nodes.add(node2);
	        // Add all nodes
	        pql.setAttribute(new AttributeStateHolder("pattern_nodes", nodes));

	        // Link component
	        ObjectStateHolder link = new ObjectStateHolder("pqllink", 5);
	        link.setAttribute(new AttributeStateHolder("pqllink_nodenumber",LINK_NUMBER));
	        link.setAttribute(new AttributeStateHolder("pqllink_nodeclass",  "linkn_f"));
	        link.setAttribute(new AttributeStateHolder("pqllink_end1number", NODE1_NUMBER));
	        link.setAttribute(new AttributeStateHolder("pqllink_end2number", NODE2_NUMBER));

			// All linkn_f settings travel in one PQLParamlinkn_f. Show-all-path is always true
			// here, while the limit, the stop-after-one-path flag and the result format come from
			// the fields.
			PQLParamlinkn_f parameters = new PQLParamlinkn_f();
			parameters.setLimit(m_Limit);
			parameters.setObjectsNodeNumber(PATH_OBJ_NUMBER);
			parameters.setLinksNodeNumber(PATH_LINK_NUMBER);
			parameters.setShowAllPath(true);
			parameters.setStopAfterOnePath(m_OnePath);
			parameters.setPathResultFormat(m_PathRF);
			parameters.setLinksDef(getLinkDef());

			// The parameters are serialized into the link's pqllink_functionparam attribute rather
			// than into conditions as in makePQLOld.
			link.setAttribute(new AttributeStateHolder("pqllink_functionparam",parameters.toObjectStateHolder()));

	        ObjectStateHolderVector links = new ObjectStateHolderVector();
	        links.add(link);
	        // Add links to pattern
	        pql.setAttribute(new AttributeStateHolder("pattern_links", links));
	        if(cat.isDebugEnabled()){
		        cat.debug("==== return pql:"+pql.toXmlString());
	        }
		return pql;
        }catch (Exception e){
			if(cat.isDebugEnabled())
				cat.debug("Throw Exception", e);
			throw new DortanorPQLException(e);
        }
    }

}
