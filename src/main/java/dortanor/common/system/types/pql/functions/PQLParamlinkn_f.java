/*
 * Carries the parameters of a path-search function: a traversal limit, the query node numbers of
 * the objects and of the links, link definitions, an all-path flag, a stop-after-one-path flag and
 * a path result format. create reads exactly the seven attributes that toObjectStateHolder writes,
 * under the same names, so a holder produced by one restores the same state through the other. The
 * setters let a parser fill an instance built with the no-argument constructor, and the node and
 * link queries report the stored node numbers.
 */
package dortanor.common.system.types.pql.functions;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorPQLException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;

public class PQLParamlinkn_f implements PQLFunctionParam,Serializable {
	//Definitions
	protected static final String LINKNF_CLASS = "pqlparamlinkn";

	//Attributes
	protected static final String ATTR_PQL_LINKN_LIMIT = LINKNF_CLASS + "_limit";
	protected static final String ATTR_PQL_LINKN_OBJ_NODE_NUMBER = LINKNF_CLASS + "_objnode";
	protected static final String ATTR_PQL_LINKN_LINK_NUMBER = LINKNF_CLASS + "_linknode";
	protected static final String ATTR_PQL_LINKN_ALLPATH = LINKNF_CLASS + "_allpath";
	protected static final String ATTR_PQL_LINKN_LINKDEF = LINKNF_CLASS + "_linkdef";
	protected static final String ATTR_PQL_LINKN_STOP_AFTER_ONE_PATH = LINKNF_CLASS + "_onepath";
	protected static final String ATTR_PQL_LINKN_PATH_RESULT_FORMAT = LINKNF_CLASS + "_pathformat";

	/**
	 * The no-argument constructor puts this in both node numbers until a setter or create assigns
	 * them; getAllNodeNumbers and getAllLinksNumbers would then return it as is.
	 */
	protected static final int UNDEFINED = Integer.MIN_VALUE;

	//Attributes
	protected int m_Limit;
	protected int m_ObjectsNodeNumber;
	protected int m_LinksNodeNumber;
	protected ObjectStateHolderVector m_LinksDef;
	protected boolean m_AllPath;
	protected boolean m_StopAfterOnePath;
	protected StringVector m_PathRF ;
	/**
	 * Starts as the unknown id and is replaced by the restored id in create; it decides between
	 * the link and object forms of the holder.
	 */
	protected EventContainerId m_Id;


	//Builder
	public PQLParamlinkn_f() {
		m_Id = EventContainerId.OBJET_ID_UKNKOWN;
		m_ObjectsNodeNumber = UNDEFINED;
		m_LinksNodeNumber = UNDEFINED;
		// m_PathRF starts as an empty vector, while m_LinksDef stays null and m_Limit 0 until
		// setLinksDef, setLimit or create assign them.
		m_PathRF = new StringVector();
	}
	
	public PQLParamlinkn_f(ObjectStateHolder objSH) throws DortanorException {
		create(objSH);
	}

	// OSH conversion functions

	public void create(ObjectStateHolder objSH) throws DortanorException {
		// Every attribute name read here must be present in the holder, as toObjectStateHolder
		// writes them all.
		m_Id = EventContainerId.Factory.restoreId(objSH);

		m_Limit = objSH.getAttribute(ATTR_PQL_LINKN_LIMIT).getIntegerValue();

		m_AllPath = objSH.getAttribute(ATTR_PQL_LINKN_ALLPATH).getBooleanValue();
		m_StopAfterOnePath = objSH.getAttribute(ATTR_PQL_LINKN_STOP_AFTER_ONE_PATH).getBooleanValue();

		m_ObjectsNodeNumber = objSH.getAttribute(ATTR_PQL_LINKN_OBJ_NODE_NUMBER).getIntegerValue();
		m_LinksNodeNumber = objSH.getAttribute(ATTR_PQL_LINKN_LINK_NUMBER).getIntegerValue();

		// The stored values are cast, so a holder whose link definitions or path format are of
		// another type fails with ClassCastException.
		m_LinksDef = (ObjectStateHolderVector)objSH.getAttribute(ATTR_PQL_LINKN_LINKDEF).getValue();

		m_PathRF = (StringVector)objSH.getAttribute(ATTR_PQL_LINKN_PATH_RESULT_FORMAT).getValue();
	}

	public ObjectStateHolder toObjectStateHolder() throws DortanorException {
		ObjectStateHolder objSH;

		if (m_Id.isLink()) {
			CmdbLinkID linkId = EventContainerId.getLinkId(m_Id);
			objSH = new ObjectStateHolder(LINKNF_CLASS,5, linkId);	

		}
		else {
			CmdbObjectID objectId = EventContainerId.getObjectId(m_Id);
			objSH = new ObjectStateHolder(LINKNF_CLASS,5, objectId);
		}
		
		// Primitive fields are boxed; the vectors below are stored by reference, not copied.
		objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_LIMIT,new Integer(m_Limit)));
		objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_ALLPATH,Boolean.valueOf(m_AllPath)));
		objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_STOP_AFTER_ONE_PATH,Boolean.valueOf(m_StopAfterOnePath)));
		objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_OBJ_NODE_NUMBER,new Integer(m_ObjectsNodeNumber)));
		objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_LINK_NUMBER,new Integer(m_LinksNodeNumber)));
		objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_LINKDEF,linksToObjectVector()));
		objSH.setAttribute(new AttributeStateHolder(ATTR_PQL_LINKN_PATH_RESULT_FORMAT,m_PathRF));

		return objSH;
	}

	//Conversion methods for Links

	public ObjectStateHolderVector linksToObjectVector() throws DortanorException {
		// Returns the field itself, so changes to the returned vector change this parameter.
		return m_LinksDef;
	}

	//END Conversion methods for Links

	//##########################
	//begin: pql public access methods

	/**
	 * Specifies the maximum horizontal or vertical traversal allowed in a path.
	 */
	public int getNLimit(){
		return m_Limit;
	}

	/**
	 * Returns true if all paths has to be displayed
	 */
	public boolean isAllPath(){
		return m_AllPath;
	}

	public void setShowAllPath(boolean showPath){
		m_AllPath = showPath;
	}

	/**
	 * @return the objects nodes number
	 */
	public int getObjectsNodeNum(){
		return m_ObjectsNodeNumber;
	}

	/**
	 * @return the links nodes number
	 */
	public int getLinksNodeNum(){
		return m_LinksNodeNumber;
	}
	
	public boolean stopAfterOnePath(){
		return m_StopAfterOnePath;
	}

	/**
 	 * @return the result format from the RF parameters
 	 */
	public StringVector getPathRF(){
		return m_PathRF;
	}

	public void setPathResultFormat(StringVector rf){
		m_PathRF = rf;
	}

	/**
	 * @return link definitions
	 */
	public ObjectStateHolderVector getLinkDefinitions(){
		return m_LinksDef;
	}

	public void setLimit(int l){
		m_Limit = l;
	}

	public void setStopAfterOnePath(boolean val){
		m_StopAfterOnePath = val;
	}

	public void setObjectsNodeNumber(int nodeNum){
		m_ObjectsNodeNumber = nodeNum;
	}

	public void setLinksNodeNumber(int nodeNum){
		m_LinksNodeNumber = nodeNum;
	}

	public void setLinksDef(ObjectStateHolderVector pqlLinks) throws DortanorException{
		m_LinksDef = pqlLinks;
	}

	//##########################

	//PQL API functions for users
	
	/**
	 * @return all nodes numbers in the function parameter
	 */
	public IntegerVector getAllNodeNumbers(){
		// Holds exactly one element, the objects node number.
		IntegerVector res = new IntegerVector();
		res.add(m_ObjectsNodeNumber);
		return res;
	}
	
	/**
	 * @return all links numbers in the function parameter
	 */
	public IntegerVector getAllLinksNumbers(){
		// Holds exactly one element, the links node number.
		IntegerVector res = new IntegerVector();
		res.add(m_LinksNodeNumber);
		return res;
	}

	/**
	 * @return the node numbers at the ends of the given link
	 * @param linkNodeNumber - link node number
	 */
	public IntegerVector getlinkEnds(int linkNodeNumber) throws DortanorPQLException{
		// Both ends are the objects node number, whatever linkNodeNumber is passed; with objects
		// node 3 the result is [3, 3].
		IntegerVector ends = new IntegerVector();
		ends.add(new Integer(m_ObjectsNodeNumber));
		ends.add(new Integer(m_ObjectsNodeNumber));
		
		return ends;
	}//end of method

}
