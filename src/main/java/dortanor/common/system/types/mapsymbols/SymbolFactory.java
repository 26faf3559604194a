/*
 * Builds map symbol nodes and the string-based ids of node, group, link and group-link symbols.
 * Each id method starts with a type prefix, appends a "_"-separated piece for each input it uses,
 * and wraps the text in ObjectSymbolIDimpl or LinkSymbolIDimpl, so equal inputs give equal id
 * strings. The holder-based createSymbolNode reads view, node and group ids from the holder and
 * writes the derived id into it before building the node. Only getViewId reads its DataFactory;
 * the id builders take one but do not use it.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;

import org.apache.log4j.Category;

public class SymbolFactory {

    protected static transient Category cat = 
      Category.getInstance(SymbolFactory.class.getName());
    
    /**
     * Values are appended through their toString with no escaping, so a value may itself contain
     * this separator.
     */
    private static final String PROPERTIES_DELIM   = "_";
    
    
    public static SymbolNode createSymbolNode (CmdbObjectID symbolId){
        return new SymbolNode (symbolId);
    }
    
    
    public static SymbolNode createSymbolNode (ObjectStateHolder osh, DataFactory dataFactory){
        // parentId is never assigned in this method, so ids built here always end in
        // "_mapnode_parentIdempty".
        CmdbObjectID nodeId = null;
        CmdbObjectID viewId = null;
        Integer groupId = null;
        CmdbObjectID parentId = null;
        
        // Each attribute is optional; a missing attribute or a null value leaves that piece out of
        // the id.
        AttributeStateHolder  attrNodeId = osh.getAttribute("mapnode_nodeId");
        if (attrNodeId != null && attrNodeId.getValue() != null) {
            nodeId = (CmdbObjectID)attrNodeId.getValue();
        }
        
        AttributeStateHolder attrViewId = osh.getAttribute("mapnode_viewID");
        if (attrViewId != null && attrViewId.getValue() != null) {
            viewId = (CmdbObjectID)attrViewId.getValue();
        }

        AttributeStateHolder attrGroupId = osh.getAttribute("mapnode_pqlgroup");
        if (attrGroupId != null && attrGroupId.getValue() != null) {
            groupId = (Integer)attrGroupId.getValue();
        }
        
        CmdbObjectID symbolId = getObjectSymbolId(viewId, nodeId, groupId, parentId, dataFactory);
        // The holder is changed in place, so the caller's osh carries the new id afterwards.
        osh.setCmdbObjectId(symbolId);
        
        return new SymbolNode (osh);
    }
    

    public static SymbolNode restoreSymbolNode (ObjectStateHolder osh){
	      // Unlike createSymbolNode, computes and sets no id on the holder.
	      return new SymbolNode (osh);
    }
    
    /**
     * Returns the viewId of the inserted viewName
     * @param viewName
     * @param dataFactory
     * @return CmdbObjectID
     */
    public static CmdbObjectID getViewId(String viewName, DataFactory dataFactory){
        CmdbProperties cmdbProperties = CmdbPropertyFactory.createProperties();
        // A null name gives null; otherwise the id comes from the factory for type "mapview" keyed
        // by the "mapview_name" property.
        if(viewName == null){
            return null;
        }
        cmdbProperties.add(CmdbPropertyFactory.createProperty("mapview_name", viewName));
        return dataFactory.createObjectID("mapview", cmdbProperties);
    }
    
    
    /**
     * creates CmdbObject id for symbol according to nodeId, viewId and groupId
     * @param nodeId
     * @param groupId
     * @param viewId
     * @param dataFactory
     * @return CmdbObjectID
     */
    public static CmdbObjectID getObjectSymbolId (CmdbObjectID viewId, CmdbObjectID nodeId, Integer groupId, DataFactory dataFactory) {
        // Same as the five-argument form with a null parent, so the id ends in
        // "_mapnode_parentIdempty".
        return getObjectSymbolId (viewId, nodeId, groupId, null, dataFactory);
    }
    
    /**
     * creates CmdbObject id for symbol according to viewId, nodeId, groupId and parentId
     * @param nodeId
     * @param groupId
     * @param viewId
     * @param parentId
     * @param dataFactory
     * @return CmdbObjectID
     */
    public static CmdbObjectID getObjectSymbolId (CmdbObjectID viewId, CmdbObjectID nodeId, Integer groupId, CmdbObjectID parentId, DataFactory dataFactory) {
        
        // Each piece is the key name followed directly by the value: view V, node N, group 3 and
        // no parent give
        // "mapnode_mapnode_viewIDV_mapnode_nodeIdN_mapnode_pqlgroup3_mapnode_parentIdempty".
        StringBuffer idAsString = new StringBuffer(64);
        idAsString.append("mapnode");
    	
       if(viewId != null){
           idAsString.append(PROPERTIES_DELIM).append("mapnode_viewID").append(viewId);
           
        }
        
        if(nodeId != null){
            idAsString.append(PROPERTIES_DELIM).append("mapnode_nodeId").append(nodeId);
        }
        
        if(groupId != null){
            idAsString.append(PROPERTIES_DELIM).append("mapnode_pqlgroup").append(groupId);
        }
        
        if(parentId != null){
          idAsString.append(PROPERTIES_DELIM).append("mapnode_parentId").append(parentId);
        }
        else {
          // A null parent still adds a piece, with the literal "empty" as its value, whereas null
          // view, node or group ids add nothing.
          idAsString.append(PROPERTIES_DELIM).append("mapnode_parentId").append("empty");        	
        }
        
        CmdbObjectID symbolId = new ObjectSymbolIDimpl(idAsString.toString());
        
        return symbolId;
    }
    
   /**
   * creates object CmdbObject id for the group symbol according to viewId, parentId and group names
   * @param groupLabel
   * @param parentId
   * @param viewId
   * @param dataFactory
   * @return CmdbObjectID
   */
    public static CmdbObjectID getGroupObjectSymbolId(CmdbObjectID viewId, String groupLabel, CmdbObjectID parentId, DataFactory dataFactory) {
       // Here a null parent adds no piece at all: view V, label "core" and no parent give
       // "mapgroup_mapnode_viewIDV_mapnode_labelcore".
       StringBuffer idAsString = new StringBuffer(64);
       idAsString.append("mapgroup");
       
       if(viewId != null){
           idAsString.append(PROPERTIES_DELIM).append("mapnode_viewID").append(viewId);
       }
       
       if(groupLabel != null){
           idAsString.append(PROPERTIES_DELIM).append("mapnode_label").append(groupLabel);
       }
       if(parentId != null){
           idAsString.append(PROPERTIES_DELIM).append("mapnode_parentId").append(parentId);
       }
       
       CmdbObjectID symbolId = new ObjectSymbolIDimpl(idAsString.toString());
       
       return symbolId;
   }
    
    
    public static CmdbLinkID getLinkSymbolId (CmdbObjectID viewId, CmdbLinkID linkId, Integer groupId, CmdbObjectID end1, CmdbObjectID end2, DataFactory dataFactory) {
        StringBuffer idAsString = new StringBuffer(64);
        idAsString.append("maplink");
        
        // Both ends are always appended, and a null end appends the text "null". Ends A and B,
        // view V, link L and group 2 give
        // "maplink_A_B_maplink_viewIDV_maplink_nodeIdL_maplink_pqlgroup2".
        idAsString.append(PROPERTIES_DELIM).append(end1);
        idAsString.append(PROPERTIES_DELIM).append(end2);
        
       if(viewId != null){
           idAsString.append(PROPERTIES_DELIM).append("maplink_viewID").append(viewId);
       }
        
        if(linkId != null){
            idAsString.append(PROPERTIES_DELIM).append("maplink_nodeId").append(linkId);
        }
        
        if(groupId != null){
            
            idAsString.append(PROPERTIES_DELIM).append("maplink_pqlgroup").append(groupId);
        }
        
        CmdbLinkID symbolId = new LinkSymbolIDimpl(idAsString.toString());
        return symbolId;
    }
    
   /**
   * creates object CmdbLinkID id for the group symbol according to viewId, link ends and group names
   * @param groupLabel
   * @param end1
   * @param end2
   * @param viewId
   * @param dataFactory
   * @return CmdbLinkID
   */
   public static CmdbLinkID getGroupLinkSymbolId(CmdbObjectID viewId, String groupLabel, CmdbObjectID end1, CmdbObjectID end2, DataFactory dataFactory) {
       StringBuffer idAsString = new StringBuffer(64);
       // Built like a link id, but under the "mapgrouplink" prefix and with the group label in
       // place of link and group ids.
       idAsString.append("mapgrouplink");
       
       idAsString.append(PROPERTIES_DELIM).append(end1);
       idAsString.append(PROPERTIES_DELIM).append(end2);
       
       if(viewId != null){
           idAsString.append(PROPERTIES_DELIM).append("maplink_viewID").append(viewId);
       }
       
       if(groupLabel != null){
           idAsString.append(PROPERTIES_DELIM).append("maplink_label").append(groupLabel);
       }
       
       CmdbLinkID symbolId = new LinkSymbolIDimpl(idAsString.toString());
       return symbolId;
   }
}
