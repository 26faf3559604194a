/*
 * Maps a symbol in one view to the symbol that stands for the same object in another view.
 * executeQuery reads the origin symbol from the cache and builds the target symbol id through
 * SymbolFactory from the target view id, the origin's object id and its pql id. It then fetches
 * that symbol from the target view. If the target has soft ids, each soft-linked symbol whose
 * hierarchy reaches the object of the origin's first non-soft-link ancestor replaces the
 * candidate, and the last match wins. The chosen node is added to the response under a fixed key,
 * and updateQueryWithResponse reads it back for getResult.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.system.types.mapsymbols.SymbolFactory;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;

import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactory;
import com.mercury.topaz.cmdb.shared.classmodel.util.DataFactoryCreator;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

/**
 * 
 * This query is used to get the symbol id in a new view
 * That  represent the origin symnol in a different view 
 * by it's id and view id
 * 
 *
 */
public class ViewOperationGetSymbolIdFromView extends AbstractViewQuery
{

    private CmdbObjectID viewIdOrigin; 
    private CmdbObjectID symbolIdOrigin; 
    private CmdbObjectID viewIdToSearch;
   
    /**
     * Returned by getResult; tgtSymbol holds the working candidate while executeQuery runs.
     */
    private SymbolNode result;
    
    private SymbolNode tgtSymbol;
    
    private static final String RESULT_KEY = "GET_SYMBOL_ID_FROM_VIEW";
    public ViewOperationGetSymbolIdFromView(
        CmdbObjectID viewIdOrigin,
        CmdbObjectID symbolIdOrigin,
        CmdbObjectID viewIdToSearch
        )
    {
        this.viewIdOrigin = viewIdOrigin;
        this.symbolIdOrigin = symbolIdOrigin;
        this.viewIdToSearch = viewIdToSearch;
    }
   
   
    /* (non-Javadoc)
     * @see dortanor.framework.shared.view.operation.query.impl.AbstractViewQuery#executeQuery(dortanor.framework.server.view.manager.ViewQuerySubsystemManager, dortanor.framework.shared.manage.MamResponse)
     */
    public void executeQuery(
        ViewQuerySubsystemManager manager,
        MamResponse response)
        throws MamResponseException
    {
        SymbolNode symbolOrigin = manager.getCacheManager().getSymbol(viewIdOrigin,symbolIdOrigin);
        CmdbObjectID objectIdOrigin = symbolOrigin.getObjectId();
        // The first symbol on the origin's parent chain that is not a soft link, or the origin
        // itself if it is not one. Soft ids in the target view are kept only when their hierarchy
        // contains this symbol's object.
        SymbolNode realFirstParent = getRealFirstParent(manager,viewIdOrigin,symbolIdOrigin);
        CmdbObjectID realFirstParentObjectId = realFirstParent.getObjectId();
        
        DataFactory dataFactory = DataFactoryCreator.create(manager.getClassModel());
        
        // Only the object id and pql id carry over from the origin; the id is rebuilt for
        // viewIdToSearch, so the same object gets its own symbol id in each view.
        CmdbObjectID tgtSymbolId = SymbolFactory.getObjectSymbolId(viewIdToSearch,objectIdOrigin,new Integer(symbolOrigin.getPqlId()),dataFactory);
        
        tgtSymbol = manager.getCacheManager().getSymbol(viewIdToSearch,tgtSymbolId);
        // A missing target is reported as an exception rather than returned as null.
        if(tgtSymbol == null)
            throw new MamResponseException("No symbol " + tgtSymbolId + " in view " + viewIdToSearch, response.getID());
         if(tgtSymbol.getSoftIds() != null)
         {
             ReadOnlyIterator idsIterator = tgtSymbol.getSoftIds().getIdsIterator();
             // Every soft id is tried. A later match overwrites an earlier one, and if none
             // matches, the symbol found by id stays the result.
             while(idsIterator.hasNext())
             {
                 CmdbObjectID symbolID = (CmdbObjectID)idsIterator.next();
                 
                 SymbolNode tempSymbol = findObjectInHierarcy(manager,viewIdToSearch,realFirstParentObjectId,symbolID);
                 if(tempSymbol != null)
                    tgtSymbol = tempSymbol;
             }
         }
        result = tgtSymbol;
       
        response.addResult(RESULT_KEY, result);
    }
    
    /**
     * Returns the starting symbol itself, not the matching ancestor, when it or any ancestor has
     * the given object id. For a chain S -> P -> R where R holds the id, S is returned. Returns
     * null when the chain ends, a parent is not in the cache, or a parent has no object id.
     */
    private SymbolNode findObjectInHierarcy(ViewQuerySubsystemManager manager,
        CmdbObjectID viewIdToSearch, 
        CmdbObjectID objectIdOrigin,
        CmdbObjectID symbolID)
    {
        SymbolNode symbolToStartFrom =  manager.getCacheManager().getSymbol(viewIdToSearch,symbolID);
        if(symbolToStartFrom.getObjectId().equals(objectIdOrigin))
        {
            return symbolToStartFrom;
        }
        else
        {
            SymbolNode parentSymbol = symbolToStartFrom;
            CmdbObjectID parentId = null;
            while((parentId = parentSymbol.getParentId()) != null)
            {
                parentSymbol = manager.getCacheManager().getSymbol(viewIdToSearch,parentId);
                if (parentSymbol == null) return null;
                if (parentSymbol.getObjectId() == null) return null;
                
                if(parentSymbol.getObjectId().equals( objectIdOrigin))
                    return symbolToStartFrom;
            }
        }
        return null;
    }
    
    /**
     * Climbs parents while the current symbol is a soft link, so the result is the real symbol the
     * link sits under.
     */
    private SymbolNode getRealFirstParent(ViewQuerySubsystemManager manager, CmdbObjectID viewId, CmdbObjectID symbolId)
    {

        SymbolNode symbol = manager.getCacheManager().getSymbol(viewId,symbolId);
        while(symbol.isSoftLink())
        {
            CmdbObjectID parentId = symbol.getParentId();
            // Parents are read from viewIdOrigin; the only caller passes that same view as viewId,
            // so the two agree here.
            symbol = manager.getCacheManager().getSymbol(viewIdOrigin,parentId);
        }
        return symbol;
    }
    /* (non-Javadoc)
     * @see dortanor.framework.shared.view.operation.query.impl.AbstractViewQuery#updateQueryWithResponse(dortanor.framework.shared.manage.MamResponse)
     */
    public void updateQueryWithResponse(MamResponse response)
    {
         result = (SymbolNode) response.getResult(RESULT_KEY);
    }



    /**
     * @return Returns the result.
     */
    public SymbolNode getResult()
    {
        return result;
    }
}
