/*
 * Resolves a slash-separated path, made of a view name followed by symbol labels, into a nested
 * chain of object state holders, then attaches the layer found under the last symbol it resolved.
 * executeQuery walks the view tree one label at a time and links each symbol it finds to its
 * parent through a "childs" attribute. It then stores the root of that chain in the response under
 * RESULT_KEY. updateQueryWithResponse reads the same key back, so getResult returns the chain on
 * either side.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class ViewOperationGetLayerWithPath extends AbstractViewQuery {
  static Category cat = Category.getInstance(ViewOperationGetLayerWithPath.class.getName());
  /**
   * executeQuery stores the chain under this key and updateQueryWithResponse reads it back, so
   * both must use the same value.
   */
  private static final String RESULT_KEY = "GET_LAYER_WITH_PATH_KEY";
  private String userName;
  private String fullPath;
  private ObjectStateHolder result;
  
  
  public void executeQuery(ViewQuerySubsystemManager mgr, MamResponse res) throws MamResponseException {
    try {
            CacheManager cacheMgr =  mgr.getCacheManager();
            // StringTokenizer skips empty tokens, so "/Net//Host1/" yields only "Net" and "Host1".
            // An empty path yields no tokens and adds nothing to the response.
            StringTokenizer st = new StringTokenizer(fullPath,"/");
            DefaultMutableTreeNode nextNode = null;
            MapSymbolNode msn = null;
            ObjectStateHolder curOsh = null;
            ObjectStateHolder oshRoot = null;
            if (st.hasMoreTokens()){
                String viewName = st.nextToken();
                MapView view = cacheMgr.getViewByName(viewName);
                nextNode = view.getViewTreeRoot();
                msn = (MapSymbolNode)nextNode.getUserObject();
                curOsh = msn.toOSH();
                // Kept apart from curOsh because curOsh moves down the chain while the response
                // needs its top.
                oshRoot = curOsh;
                while (st.hasMoreTokens()){
                    String current = st.nextToken();
                    if (cat.isDebugEnabled()){
                        cat.debug("cur node name: "+current);
                    }
                    // Each label is looked up only in the layer under the previously found node.
                    // For "Net/Host1/Disk", "Host1" is searched under the root of view "Net", then
                    // "Disk" under Host1.
                    nextNode = cacheMgr.findLabelInLayer(nextNode,current);
                    if (nextNode != null){
                        msn = (MapSymbolNode)nextNode.getUserObject();
                        ObjectStateHolder newChild = msn.toOSH();
                        curOsh.setAttribute(new AttributeStateHolder("childs",newChild));
                        curOsh = newChild;
                    }else{
                        // A missing label ends the walk, leaving nextNode null while msn and
                        // curOsh still hold the last symbol found.
                        break;
                    }
                }
                // The layer is attached only when every label resolved; a partial path still
                // returns the chain built so far, without layerChilds.
                if (nextNode != null){
                        if (cat.isDebugEnabled()){
                            cat.debug("get layer under node/view");
                        }
                        CmdbObjectID layerFatherId = msn.getSymbolId();
                        boolean isOnlyNodes = false;
                        // Queries the layer under the last resolved symbol, using that symbol's id
                        // and view id, with isOnlyNodes passed as false.
                        Vector layerAsVector = mgr.getViewQueryManager().getLayerNoTomSawyer(layerFatherId,isOnlyNodes,msn.getViewId());
                        ObjectStateHolderVector layer = MapUtils.transformVectorToOSHV(layerAsVector);
                        
                        StringVector all = CategoryTools.getAllCategoryNamesIncludeAdmin();
                        //add category TOD to layer
                        HashSet allNames = new HashSet(all.values());
                        // Type definitions for every category name, admin ones included, are
                        // appended to the same vector as the layer objects.
                        ObjectStateHolder categoryDefs = CategoryTools.getCategoriesTypeDefs(allNames);
                        if (cat.isDebugEnabled()){
                            cat.debug("add category defs: "+categoryDefs.toXmlString());
                        }
                        layer.add(categoryDefs);
                        curOsh.setAttribute(new AttributeStateHolder("layerChilds",layer));
                }else{
                        cat.warn("cant find path: "+fullPath+", last found: "+msn.getLabel());
                }
                if (cat.isDebugEnabled()){
                    cat.debug("getLayerWithPath return: "+oshRoot.toXmlString());
                }
                result = oshRoot;
                res.addResult(RESULT_KEY,result);
        } else {
            if (cat.isDebugEnabled()){
                cat.debug("no view name found !! path: "+fullPath);
            }
        }
    }
    catch (Exception e) {
      // Any exception raised while walking or querying is rethrown wrapped with the response id.
      throw new MamResponseException(e, res.getID());
    }
}
  
  
    public ViewOperationGetLayerWithPath(String userName, String fullPath) {
        this.userName = userName;
        this.fullPath = fullPath;
    }
    
    
/**
 * Converts each direct child of folder to its object state holder in tree order; a folder with no
 * children gives an empty vector.
 */
private ObjectStateHolderVector getFolderChilds(DefaultMutableTreeNode folder){
    ObjectStateHolderVector res = new ObjectStateHolderVector();
    Enumeration ee = folder.children();
    while (ee.hasMoreElements()){
        DefaultMutableTreeNode curChild = (DefaultMutableTreeNode)ee.nextElement();
        MapSymbolNode msn = (MapSymbolNode)curChild.getUserObject();
        res.add(msn.toOSH());
    }
    return res;
}


    public void updateQueryWithResponse(MamResponse res) {
        this.result = (ObjectStateHolder)res.getResult(RESULT_KEY);
    }
    /**
     * @return Returns the result.
     */
    public ObjectStateHolder getResult() {
        return result;
    }
}
