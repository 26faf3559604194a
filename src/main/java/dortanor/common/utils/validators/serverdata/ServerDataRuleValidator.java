/*
 * Holds the validation logic for server data rules, though the public entry point
 * validateServerData accepts every definition without inspecting it. The private helpers each
 * check one rule: must attributes of a server data object or link are present, no visible pattern
 * link touches a server data link end, every connection node is visible, and certain attributes
 * are not edited. The two failure helpers also write details of the first offending element into
 * static fields, so the fields hold state shared by all callers. buildContainerAttribute builds a
 * root_container attribute, either pointing at a host node or fixed to zero.
 */
package dortanor.common.utils.validators.serverdata;

import dortanor.common.system.exceptions.DortanorEventException;
import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.logicalobjects.ServerDataAttribute;
import dortanor.common.system.types.logicalobjects.ServerDataBasicType;
import dortanor.common.system.types.logicalobjects.ServerDataLink;
import dortanor.common.system.types.logicalobjects.ServerDataObject;
import dortanor.common.system.types.logicalobjects.ServerDataRule;
import dortanor.common.system.types.vectors.IntegerVector;
import dortanor.common.utils.tools.CategoryTools;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.enrichment.admin.definition.EnrichmentDefinition;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternNode;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * This class validates server data rules.
 */
public final class ServerDataRuleValidator
{
	static Category cat = Category.getInstance(ServerDataRuleValidator.class.getName());


	private final static int OBJECT = 1;
	private final static int LINK = 2;
	/**
	 * Filled by linkEndsCounterValidator on failure with two Integers, the offending pattern link
	 * number and then its end node number; a passing check leaves the previous contents untouched.
	 */
	private static Vector linkAndNode = null;
	/**
	 * Number of the first invisible connection node found by invisibleExistenceCheck; like
	 * linkAndNode, it is kept only from the last failing check.
	 */
	private static Integer invisibleNodeNumber = null;
	/**
	 * Inserted into the placeholder value built by buildContainerAttribute, so changing it changes
	 * every later placeholder.
	 */
	public static String HOST_ID = "host.id";

	/**
	 * Validates the given server data definition. Every definition is accepted.
	 *
	 * @param enrichmentDef the enrichment definition to validate
	 *
	 * @param pattern the source pattern
	 *
	 * @return ServerDataErrCode - a valid ServerDataErrCode.
	 */
	public static ServerDataErrCode validateServerData(
        EnrichmentDefinition enrichmentDef, ModifiablePattern pattern)
	{
		// Both arguments are ignored; each call allocates a fresh ServerDataErrCode whose
		// isValid() is true.
		return new ServerDataErrCode(ServerDataErrCode.VALID_RULE);
	}

	/**
	 * Returns false on the first must attribute of the class that is absent from the element's
	 * attribute names; root_container, link_end1 and link_end2 are exempt from that absence test.
	 * An element that is neither object nor link keeps type 0, so isAttributeMust is false for
	 * every attribute and the result is true.
	 */
	private static boolean allAttributesAreSet(ServerDataBasicType serverDataBasicType)
	{
		HashSet attrNames = new HashSet();
		int type = 0;
		if(serverDataBasicType instanceof ServerDataObject)
			type = OBJECT;
		else if (serverDataBasicType instanceof	ServerDataLink)
			type = LINK;

		String objectClassName = serverDataBasicType.getClassName();
		// The "fictiveserverdatalink" class bypasses the model lookup entirely and passes; a null
		// class name throws NullPointerException here.
		if (!(objectClassName.equals("fictiveserverdatalink")))
		{
			CmdbClassModelQuery classModel = (CmdbClassModelQuery) CmdbFacade.getClassModel();
			CmdbAttributes attributes = classModel.getClass(objectClassName).getAllAttributes();

			attrNames.clear();
			Vector serverDataAttrsVector = serverDataBasicType.getAttributesVector();
			for(int k=0 ; k< serverDataAttrsVector.size() ; k++)
			{
				ServerDataAttribute serverDataAttribute = (ServerDataAttribute) serverDataAttrsVector.get(k);
				String attrName = serverDataAttribute.getName();
				// Attributes without a name are skipped, so they can never satisfy a must
				// attribute.
				if (attrName != null)
					attrNames.add(attrName);
			}

			ReadOnlyIterator iter = attributes.getIterator();
			while(iter.hasNext())
			{
				CmdbAttribute attributeInfo = (CmdbAttribute)iter.next();
				if (isAttributeMust(attributeInfo,type,objectClassName)) {
					if (!(attrNames.contains(attributeInfo.getName())) && !(attributeInfo.getName().equals("root_container")) && !(attributeInfo.getName().equals("link_end1")) && !(attributeInfo.getName().equals("link_end2")))
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * For objects, an attribute is a must when it is unique or required for the class, or is
	 * root_container; for links only the unique and required tests apply; any other kind yields
	 * false.
	 */
	private static boolean isAttributeMust(CmdbAttribute attributeInfo,int objectOrLink,String className)
	{
		if (objectOrLink == OBJECT)
		{
			return (CmdbModelAdapter.isAttrUniqueForClass(attributeInfo.getName(),className)||
		    	    CmdbModelAdapter.isAttrRequiredForClass(attributeInfo.getName(),className) ||
		    	    (attributeInfo.getName().equals("root_container")));
		}
		else if (objectOrLink==LINK)
		{
			return (CmdbModelAdapter.isAttrUniqueForClass(attributeInfo.getName(),className)||
			CmdbModelAdapter.isAttrRequiredForClass(attributeInfo.getName(),className));
		}
		return false;
	}

	/**
	 * Example: linkConnectionNode -3 with getFromNode true gives the value "&host_3.host.id&" with
	 * fixed value false; with getFromNode false the value is "0" with fixed value true. Any
	 * exception, including a null node number when reading from the node, is printed and null is
	 * returned.
	 */
	public static ObjectStateHolder buildContainerAttribute(Integer linkConnectionNode, boolean getFromNode)
	{
		try
		{
			ServerDataAttribute serverDataAttribute = new ServerDataAttribute();
			serverDataAttribute.setName("root_container");
			serverDataAttribute.setType("Integer");
			serverDataAttribute.setGetFromNode(linkConnectionNode);
			if (getFromNode)
			{
				String value = new StringBuffer().append("&host_").append(Math.abs(linkConnectionNode.intValue())).append(".").append(HOST_ID).append("&").toString();
				serverDataAttribute.setValue(value);
				serverDataAttribute.setFixedValue(Boolean.FALSE);
			}
			else
			{
				serverDataAttribute.setValue(Integer.toString(0));
				serverDataAttribute.setFixedValue(Boolean.TRUE);
			}
			return serverDataAttribute.toObjectStateHolder();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}


	// Rejects any visible pattern link attached to an end node of a server data link
	private static boolean linkEndsCounterValidator(ServerDataRule serverDataRule,ModifiablePattern pattern)
	{
		boolean linkEndIsValid=true;
		ServerDataLink sdLink=null;
		Integer linkNodeNumber=null;
		Integer nodeEnd1=null;
		Integer nodeEnd2=null;
		Integer sdLinkEnd1=null;
		Integer sdLinkEnd2=null;
		// Distinct end node numbers of all server data links in the rule; with no links the set
		// stays empty and the check passes.
		IntegerVector sdLinkEndNodeNumbers=new IntegerVector();
		Vector linksVec=serverDataRule.getLinks();
		for(int i=0;i<linksVec.size();i++)
		{
			sdLink=(ServerDataLink)linksVec.get(i);
			sdLinkEnd1=sdLink.getConnectionNodeNumber1();
			sdLinkEnd2=sdLink.getConnectionNodeNumber2();

			if(!sdLinkEndNodeNumbers.contains(sdLinkEnd1))
				sdLinkEndNodeNumbers.add(sdLinkEnd1);

			if(!sdLinkEndNodeNumbers.contains(sdLinkEnd2))
				sdLinkEndNodeNumbers.add(sdLinkEnd2);
		}

		// Hidden pattern links are skipped; end2 is tested before end1, so when both ends belong
		// to server data links the recorded node is end2, and the loop stops at the first hit.
		ReadOnlyIterator it = pattern.getPatternGraph().getLinksIterator();
		while(it.hasNext())
		{
			PatternLink patternLink =(PatternLink)it.next();
			linkNodeNumber=new Integer(patternLink.getElementNumber().getNumber());
			nodeEnd1=new Integer(patternLink.getEnd1Number().getNumber());
			nodeEnd2=new Integer(patternLink.getEnd2Number().getNumber());
			boolean isVisible=patternLink.isVisible();
			if (!isVisible)
				continue;
			if(sdLinkEndNodeNumbers.contains(nodeEnd2))
			{
				linkEndIsValid=false;
				// A new Vector replaces the old one, so the caller sees only the latest failure.
				linkAndNode=new Vector();
				linkAndNode.add(linkNodeNumber);
				linkAndNode.add(nodeEnd2);
				break;
			}
			else if(sdLinkEndNodeNumbers.contains(nodeEnd1))
			{
				linkEndIsValid=false;
				linkAndNode=new Vector();
				linkAndNode.add(linkNodeNumber);
				linkAndNode.add(nodeEnd1);
				break;
			}
		}
		return linkEndIsValid;
	}


	/**
	 * Gathers both connection nodes of every server data link, then scans the pattern nodes and
	 * fails on the first one in that set that is not visible, recording its number; a rule without
	 * links always passes.
	 */
	private static boolean invisibleExistenceCheck(ServerDataRule serverDataRule,
                                                   ModifiablePattern pattern)
	{
		boolean noInvisible=true;
		Vector serverDataLinksVec=serverDataRule.getLinks();
		ServerDataLink serverDataLink=null;
		Integer nodeNumber=null;
		IntegerVector connectionNodes= new IntegerVector();
		boolean isVisible=true;
		for(int i=0;i<serverDataLinksVec.size();i++)
		{
			serverDataLink=(ServerDataLink)serverDataLinksVec.get(i);
			nodeNumber=serverDataLink.getConnectionNodeNumber1();
			if(!connectionNodes.contains((nodeNumber)))
				connectionNodes.add((nodeNumber));
			nodeNumber=serverDataLink.getConnectionNodeNumber2();
			if(!connectionNodes.contains((nodeNumber)))
				connectionNodes.add((nodeNumber));
		}

		ReadOnlyIterator it = pattern.getPatternGraph().getNodesIterator();
		while(it.hasNext())
		{
			PatternNode node =(PatternNode)it.next();
			nodeNumber=(new Integer(node.getElementNumber().getNumber()));
			if (connectionNodes.contains(nodeNumber))
			{
				isVisible = node.isVisible();
				if (!isVisible)
				{
					noInvisible = false;
					invisibleNodeNumber = nodeNumber;
					break;
				}
			}
		}
		return noInvisible;
	}

	/**
	 * Throws on the first attribute that cannot be edited, carrying its name and the matching
	 * error code. An argument that is neither a ServerDataObject nor a ServerDataLink leaves
	 * attrNames null, so the iterator call throws NullPointerException.
	 */
	private static void checkNonEditableAttributes(Object serverLogicType) throws DortanorEventException
	{
		HashSet attrNames = null;
		if (serverLogicType instanceof ServerDataObject)
		{
			ServerDataObject serverDataObject = (ServerDataObject)serverLogicType;
			attrNames = serverDataObject.getAllAttributes();
		}
		else if (serverLogicType instanceof ServerDataLink)
		{
			ServerDataLink serverDataLink = (ServerDataLink)serverLogicType;
			attrNames = serverDataLink.getAllAttributes();
		}

		Iterator attrNamesIter = attrNames.iterator();
		while(attrNamesIter.hasNext())
		{
			String attrName = (String)attrNamesIter.next();
			String category = CategoryTools.getCategoryByAttr(attrName);
			// The category test runs before the name tests, so a root_subsystem, root_createtime
			// or root_updatetime attribute that also has a category is reported as ERR_STATE_ATTR.
			if(category != null)
			{
				throw new DortanorEventException(attrName,ServerDataErrCode.ERR_STATE_ATTR);
			}
			if (attrName.equals("root_subsystem"))
			{
				throw new DortanorEventException(attrName,ServerDataErrCode.ERR_SUBSYSTEM_ATTR);
			}
			if (attrName.equals("root_createtime"))
			{
				throw new DortanorEventException(attrName,ServerDataErrCode.ERR_CREATETIME_ATTR);
			}
			if (attrName.equals("root_updatetime"))
			{
				throw new DortanorEventException(attrName,ServerDataErrCode.ERR_UPDATETIME_ATTR);
			}

		}
	}
}
