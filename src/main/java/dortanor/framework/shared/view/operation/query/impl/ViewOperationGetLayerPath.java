/*
 * Builds a nested ObjectStateHolder chain showing where a symbol sits in a view's cached tree,
 * with the symbol's own layer attached at the end. executeQuery takes the tree path from the root
 * down to the symbol's parent and turns each node's SymbolBase into a holder. buildPath links each
 * holder to the next through a "childs" attribute. The symbol's child nodes, fetched through the
 * view query manager, are then set as "layerChilds" on the deepest holder, and the root holder is
 * stored in the response under a fixed key.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapUtils;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Category;

public class ViewOperationGetLayerPath extends AbstractViewQuery
{
  private static final String RESULT_KEY = "GET_LAYER_PATH_KEY";
  static Category cat = Category.getInstance(ViewOperationGetLayerPath.class.getName());	
  
  private CmdbObjectID symbolId;
  private CmdbObjectID viewId;
  private String userName;
  
  private ObjectStateHolder result;
  
  public ViewOperationGetLayerPath(CmdbObjectID symbolId, CmdbObjectID viewId, String userName)
  {
    this.symbolId = symbolId;
    this.viewId = viewId;
    this.userName = userName;
  }
  
  public void executeQuery(ViewQuerySubsystemManager manager, MamResponse mamResponse) throws MamResponseException
  {
    try
    {
      // get user tree path up to the "top"
      CacheManager cacheManager = manager.getCacheManager();
      MapView view = cacheManager.getView(this.viewId);
      DefaultMutableTreeNode node = view.getTreeNode(symbolId);
      
      // user tree path
      TreeNode[] userTreePath = ((DefaultMutableTreeNode) node.getParent()).getPath();
      
      DefaultMutableTreeNode cur = (DefaultMutableTreeNode) userTreePath[0];
      SymbolBase sb = (SymbolBase)cur.getUserObject();
      ObjectStateHolder fatherOsh = sb.toOSH();
      // The root must be kept separately because fatherOsh is replaced by the deepest holder on
      // the next line.
      ObjectStateHolder rootOsh = fatherOsh;

      fatherOsh = buildPath(userTreePath, fatherOsh);
      
      // get layer childs
      boolean isOnlyNodes = true;

      Vector layerAsVector = manager.getViewQueryManager().getLayerNoTomSawyer(this.symbolId, isOnlyNodes, this.viewId);
      ObjectStateHolderVector layer = MapUtils.transformVectorToOSHV(layerAsVector);
      
      // Add the childs on the last object
      fatherOsh.setAttribute(new AttributeStateHolder("layerChilds", layer));

      // The root holder is what gets stored, so the whole chain is kept. For example, for the path
      // root, A, B, the result is root.
      this.result = rootOsh;

      mamResponse.addResult(RESULT_KEY, this.result);
    }
    catch (Exception ex)
    {
      throw new MamResponseException(ex, mamResponse.getID());
    }
  }

  /**
   * Walks the path from index 1, since the caller has already converted the root at index 0, and
   * returns the last holder. For root, A, B it sets root.childs to A and A.childs to B, then
   * returns B. For a one-element path it returns the root unchanged.
   */
  private ObjectStateHolder buildPath(TreeNode[] userTreePath, ObjectStateHolder fatherOsh) throws DortanorIllegalParameterException
  {
    for(int j=1; j<userTreePath.length; j++)
    {
      DefaultMutableTreeNode cur = (DefaultMutableTreeNode) userTreePath[j];
      SymbolBase sb = (SymbolBase)cur.getUserObject();
      
      ObjectStateHolder childOsh = sb.toOSH();
      // Each holder gets a single "childs" value, the next node on the path, not all of its tree
      // children.
      fatherOsh.setAttribute(new AttributeStateHolder("childs", childOsh));
      fatherOsh = childOsh;
    }
    return fatherOsh;
  }
  
  public void updateQueryWithResponse(MamResponse response)
  {
    this.result = (ObjectStateHolder)response.getResult(RESULT_KEY);
  }

  public ObjectStateHolder getResult()
  {
    return this.result;
  }

}
