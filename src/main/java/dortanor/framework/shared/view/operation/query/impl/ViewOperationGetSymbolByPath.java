/*
 * Resolves a slash-separated path to one symbol. The first segment names a view found through the
 * cache manager, and each later segment is matched as a label one layer below the previous tree
 * node, starting at that view's tree root. executeQuery stores the matched symbol's state holder
 * in the response under a fixed key, and updateQueryWithResponse reads it back into the field that
 * getResult returns.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class ViewOperationGetSymbolByPath extends AbstractViewQuery
  {

    static Category cat = Category.getInstance(ViewOperationGetSymbolByPath.class.getName());

    /**
     * Shared by executeQuery and updateQueryWithResponse; both must use the same string for the
     * result to be found.
     */
    private static final String RESULT_KEY = "GET_SYMBOL_BY_PATH_KEY";

    private String fullPath;

    private ObjectStateHolder result;

    

    /**
     * userName is accepted but not stored; only the path is kept.
     */
    public ViewOperationGetSymbolByPath(String fullPath, String userName)
    {
        this.fullPath = fullPath;
    }

    public void executeQuery(ViewQuerySubsystemManager manager,
            MamResponse response) throws MamResponseException
    {
        try
        {      
            CacheManager cacheManager = manager.getCacheManager();
            // StringTokenizer skips empty segments, so "/Net//Site" yields the tokens Net and then
            // Site.
            StringTokenizer st = new StringTokenizer(fullPath, "/");
            MapView view = null;
           try
            {
                // The first token is the view name; for "Net/Site/Host" the view "Net" is looked
                // up and then "Site" and "Host" are walked. An empty path makes nextToken throw
                // NoSuchElementException, which is caught below.
                String viewName = (String) st.nextToken();
                view =  cacheManager.getViewByName(viewName);
            }
            catch(Exception e)
            {
                // The failure is only logged, so view stays null and the call on the next line
                // throws, which the outer catch wraps.
                cat.error("cant find view in path: " + fullPath);
               }
            DefaultMutableTreeNode nextNode = view.getViewTreeRoot();
            // msn starts as the root's symbol, so a path holding only a view name returns the root
            // symbol.
            MapSymbolNode msn = (MapSymbolNode)nextNode.getUserObject();
            while(st.hasMoreTokens())
            {
                String currentLabel = (String) st.nextToken();
                if(cat.isDebugEnabled())
                    cat.debug("current node name: " + currentLabel);
                nextNode = cacheManager.findLabelInLayer(nextNode, currentLabel);
                 // On an unmatched label the walk stops and msn keeps the deepest match so far, so
                 // "Net/Site/Missing" returns Site's symbol rather than failing.
                 if(nextNode == null)
                    break;
                msn = (MapSymbolNode)nextNode.getUserObject();
            }
             result = msn.toOSH();
           
            
            response.addResult(RESULT_KEY, result);
        }
        
        catch (Exception e)
        {
            // Any failure, including a user object that is not a MapSymbolNode, is wrapped with
            // the response id.
            throw new MamResponseException(e, response.getID());
        }
    }

    /**
     * update the query result set using the given response
     */
    public void updateQueryWithResponse(MamResponse response)
    {
        result = (ObjectStateHolder) response.getResult(RESULT_KEY);
    }

    public ObjectStateHolder getResult()
    {
        return result;
    }
  }
