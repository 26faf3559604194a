/*
 * Reads a named view's tree through the local management API and collects the object symbols in
 * it, keyed or filtered by class. Each public method walks the tree in preorder from the root, so
 * the root and every nested group's members are visited. It skips MapGroup nodes and nodes whose
 * user object is not a SymbolNode. getClassesMap and getClassVector build light ObjectStateHolders
 * carrying only the id and a mapnode_label attribute, getClassesMapCmdbIdsVector collects just the
 * ids, and the class-hierarchy filters consult the CMDB class model.
 */
package dortanor.server.world.report.util;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewLightByName;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.mapserver.symbols.MapGroup;
import dortanor.server.utils.errors.ErrorMsgUtil;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

public class ViewHelper
{
    public static Map getClassesMap(String viewName, Acceptor acceptor) throws DortanorException
    {
        // Maps each accepted class name to a vector of its objects in tree order; each matching
        // node adds one entry.
        Map results = new HashMap();
        DefaultMutableTreeNode rootNode = getViewTreeRoot(viewName);
        for (Enumeration en = rootNode.preorderEnumeration(); en.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            SymbolBase symbol = (SymbolBase) node.getUserObject();
            // MapGroup is ruled out before the SymbolNode test, the same order the handler factory
            // uses, so a group symbol is never collected as an object.
            if (symbol != null && !(symbol instanceof MapGroup) && symbol instanceof SymbolNode) {
                // object symbol
                SymbolNode symbolNode = (SymbolNode) symbol;
                if (acceptor.accept(symbol.getClassName())) {
                    ObjectStateHolderVector vec = (ObjectStateHolderVector) results
                            .get(symbol.getClassName());
                    if (vec == null) {
                        vec = new ObjectStateHolderVector();
                        results.put(symbolNode.getClassName(), vec);
                    }
                    // Only the class, id and view label are set here; no attributes are loaded
                    // from the CMDB, unlike the tree handlers.
                    ObjectStateHolder h = new ObjectStateHolder(
                            symbolNode.getClassName(),
                            6);
                    h.setCmdbObjectId(symbolNode.getObjectId());
                    h.setAttribute(new AttributeStateHolder("mapnode_label",
                            symbolNode.getLabel()));
                    vec.add(h);
                }
            }
        }
        return results;
    }
    public static Map getDerivedClassesMap(String viewName, String className)
            throws DortanorException
    {
        // Keeps only symbols whose class the class model reports as descended from className;
        // classes unknown to the model are dropped.
        Acceptor acceptor = new DerivedFromAcceptor(className);
        return getClassesMap(viewName, acceptor);
    }
    /**
     * Collects every object symbol by class, then for each found class records the other found
     * class names the model reports as its descendants. For example, with objects of classes A and
     * B where B descends from A, the entry for A also receives B's objects.
     */
    private static Map getDerivedClassesMap(String viewName) throws DortanorException
    {   
        Acceptor acceptor = new Acceptor() {
            public boolean accept(String className)
            {
                return true;
            }
        };
        Map m = getClassesMap(viewName, acceptor);
        
        CmdbClassModel km = CmdbFacade.getClassModel();
        
        Map tree = new HashMap();
        Set nodes = new HashSet();
        
        HashMap result = new HashMap();
        
        for (Iterator iter = m.keySet().iterator(); iter.hasNext();)
        {
            String name = (String) iter.next();
            if (nodes.contains(name)) continue;
            
            ArrayList derived = new ArrayList();
            for (Iterator iter1 = m.keySet().iterator(); iter1.hasNext();)
            {
                String name1 = (String) iter1.next();
                // The cast is needed because only the query view of the model offers getClass; a
                // class the model does not know is skipped rather than failing.
                CmdbClass ci = ((CmdbClassModelQuery) km).getClass(name1);
                if (ci != null && ci.isDescendantOf(name))
                {
                    derived.add(name1);
                }
            }
            if (derived.size() > 0)
                tree.put(name, derived);
        }
        
        for (Iterator iter1 = nodes.iterator(); iter1.hasNext();)
        {
            String name = (String)iter1.next();
            tree.remove(name);
        }
        
        for (Iterator iter2 = tree.entrySet().iterator(); iter2.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter2.next();
            String name = (String) entry.getKey();
            ArrayList derived = (ArrayList) entry.getValue();
            // v is the vector already held in m, so appending derived objects changes m's entry
            // too; classes without found descendants get no entry in result.
            ObjectStateHolderVector v = (ObjectStateHolderVector) m.get(name);
            
            // Derived classes are appended from the last found to the first, so their objects
            // follow in reverse of the key set's iteration order.
            for (int i = derived.size() - 1; i >= 0; i--)
            {
                String derivedName = (String)derived.get(i);
                v.addAll((ObjectStateHolderVector)m.get(derivedName));
            }
            result.put(name, v);
        }

        return result;
    }
    public static ObjectStateHolderVector getClassVector(String viewName, String className)
            throws DortanorException
    {
        // Unlike getClassesMap, this returns one flat vector in tree order for all symbols whose
        // class descends from className according to the class model.
        ObjectStateHolderVector results = new ObjectStateHolderVector();
        DefaultMutableTreeNode rootNode = getViewTreeRoot(viewName);
        CmdbClassModel km = CmdbFacade.getClassModel();
        for (Enumeration en = rootNode.preorderEnumeration(); en.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            SymbolBase symbol = (SymbolBase) node.getUserObject();
            if (symbol != null && !(symbol instanceof MapGroup) && symbol instanceof SymbolNode) {
                // object symbol
                SymbolNode symbolNode = (SymbolNode) symbol;
                // A symbol whose class is missing from the model is left out instead of raising an
                // error.
                CmdbClass ci = ((CmdbClassModelQuery) km).getClass(symbol.getClassName());
                if (ci != null && ci.isDescendantOf(className)) {
                    ObjectStateHolder h = new ObjectStateHolder(
                            symbolNode.getClassName(),
                            6);
                    h.setCmdbObjectId(symbolNode.getObjectId());
                    h.setAttribute(new AttributeStateHolder("mapnode_label",
                            symbolNode.getLabel()));
                    results.add(h);
                }
            }
        }
        return results;
    }
    public static Map getClassesMapCmdbIdsVector(String viewName) throws DortanorException
    {
        // Keys are class names and values are CmdbIdsVectors of the object ids in preorder; no
        // class filter applies here.
        Map results = new HashMap();
        DefaultMutableTreeNode rootNode = getViewTreeRoot(viewName);
        for (Enumeration en = rootNode.preorderEnumeration(); en.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            SymbolBase symbol = (SymbolBase) node.getUserObject();
            if (symbol != null && !(symbol instanceof MapGroup) && symbol instanceof SymbolNode) {
                // object symbol
                SymbolNode symbolNode = (SymbolNode) symbol;
                CmdbIdsVector vec = (CmdbIdsVector) results.get(symbol.getClassName());
                if (vec == null) {
                    vec = new CmdbIdsVector();
                    results.put(symbolNode.getClassName(), vec);
                }
                vec.add(symbolNode.getObjectId());
            }
        }
        return results;
    }
    private static class DerivedFromAcceptor implements Acceptor
    {
        private String className;
        /**
         * The class model is fetched once when the acceptor is built and reused by every accept
         * call.
         */
        private CmdbClassModel kbm = CmdbFacade.getClassModel();
        DerivedFromAcceptor(String className)
        {
            this.className = className;
        }
        public boolean accept(String className)
        {
            CmdbClass ci = ((CmdbClassModelQuery) kbm).getClass(className);
            if (ci != null) return ci.isDescendantOf(this.className);
            return false;
        }
    }
    private interface Acceptor
    {
        boolean accept(String className);
    }
    private static DefaultMutableTreeNode getViewTreeRoot(String viewName)
            throws DortanorDataException
    {
        ViewOperationGetViewLightByName operation = new ViewOperationGetViewLightByName(viewName);
        // The response is ignored; the view is read from the operation's own result, and the null
        // check below covers both a missing view and a view without a tree.
        executeLocal(operation);
        MapViewLight mapViewLight = operation.getResult();
        if (mapViewLight != null && mapViewLight.getViewTreeRoot() != null) {
            return mapViewLight.getViewTreeRoot();
        } else {
            // no view or no view tree
            throw ErrorMsgUtil.getDataException(90151, viewName);
        }
    }
    private static MamResponse executeLocal(MamOperation operation)
    {
        // A new API object of the local type is requested for every operation and run with a
        // context built for the fixed user name below.
        MamApi localApi = MamApiFactory.createAPI(MamApi.LOCAL_TYPE);
        return localApi.executeOperation(operation, getMamContext());
    }
    private static MamContext getMamContext()
    {
        return MamContextFactory.create(null, "user");
    }
}
