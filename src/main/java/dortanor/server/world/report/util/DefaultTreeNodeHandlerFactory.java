/*
 * Turns a selected view tree into ObjectStateHolders by picking a handler for each node from the
 * type of its user object, then letting the handlers recurse back through this factory.
 * getViewObjects handles only the root's children and pools their results into one vector,
 * optionally grouped by class. getViewObject handles the root itself and requires it to yield
 * exactly one object. The three handlers are built once per factory and shared by every node and
 * every call.
 */
package dortanor.server.world.report.util;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfoVisitor;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.mapserver.symbols.MapGroup;
import dortanor.server.utils.errors.ErrorMsgUtil;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

/** 
 * creates a specific handler for the selected node processing. there are three kinds of
 * handlers-object,group,empty(none-object)
 * 
 */
public class DefaultTreeNodeHandlerFactory implements SymbolTreeNodeHandlerFactory
{
    private static Category cat = Category.getInstance(DefaultTreeNodeHandlerFactory.class
            .getName());

    /**
     * Each handler keeps only the visitor passed in below, so one instance can serve every node of
     * every tree this factory walks.
     */
    private final TreeNodeHandler objectHandler;
    private final TreeNodeHandler groupHandler;
    private final TreeNodeHandler emptyHandler;
    private final AttributeInfoVisitor visitor;
    
    public DefaultTreeNodeHandlerFactory(AttributeInfoVisitor visitor)
    {
        this.visitor = visitor;
        objectHandler = new AbstractTreeNodeHandler.ObjectSymbolTreeNodeHandler(visitor);
        groupHandler = new AbstractTreeNodeHandler.GroupSymbolTreeNodeHandler(visitor);
        emptyHandler = new AbstractTreeNodeHandler.EmptySymbolTreeNodeHandler(visitor);
    }
    
    public TreeNodeHandler getHandler(DefaultMutableTreeNode node)
    {
        SymbolBase symbol = (SymbolBase) node.getUserObject();
        // MapGroup is tested before SymbolNode, so a symbol that is both gets the group handler; a
        // null user object fails both tests and falls to the empty handler.
        if (symbol instanceof MapGroup) {
            if (cat.isDebugEnabled()) {
                cat.debug("return group handler");
            }
            return groupHandler;
        } else if (symbol instanceof SymbolNode) {
            if (cat.isDebugEnabled()) {
                cat.debug("return object handler: " + ((SymbolNode) symbol).getSymbolId());
            }
            return objectHandler;
        } else {
            if (cat.isDebugEnabled()) {
                cat.debug("return empty handler");
            }
            return emptyHandler;
        }
    }

    public ObjectStateHolderVector getViewObjects(
            DefaultMutableTreeNode root,
            boolean removeEmpty,
            boolean group)
            throws DortanorDataException, DortanorIllegalParameterException
    {
        ObjectStateHolderVector vec = new ObjectStateHolderVector();
        if (root == null) {
            throw ErrorMsgUtil.getDataException(90156);
        }

        // The root itself is not handled, so the root symbol never becomes an object in the
        // result; each child's handler receives the same vector and returns it with its objects
        // appended.
        if (root.getChildCount() > 0) {
            for (Enumeration en = root.children(); en.hasMoreElements(); ) {
                DefaultMutableTreeNode current = (DefaultMutableTreeNode) en.nextElement();
                vec = getHandler(current).handleNode(this, vec, current, removeEmpty);
            }
        }

        if (group) {
            return vec.groupByClass();
        } else {
            return vec;
        }
    }

    /**
     * Shorthand for the three-argument form with grouping by class always on.
     */
    public ObjectStateHolderVector getViewObjects(DefaultMutableTreeNode root, boolean removeEmpty)
            throws DortanorDataException, DortanorIllegalParameterException
    {
        return getViewObjects(root, removeEmpty, true);
    }

    public ObjectStateHolder getViewObject(DefaultMutableTreeNode root, boolean removeEmpty)
            throws DortanorDataException, DortanorIllegalParameterException
    {
        if (root == null) {
            throw ErrorMsgUtil.getDataException(90156);
        }

        if (cat.isDebugEnabled()) {
            SymbolBase b = ((SymbolBase) root.getUserObject());
            if (b != null) {
                cat.debug("found node type: " + b.getClassName() + " class:"
                        + b.getClass().toString());
            }
        }
        ObjectStateHolderVector v = new ObjectStateHolderVector();
        // An object root yields one object, or none when removeEmpty drops it; a group root yields
        // one object per object node reached through nested groups, so a group over three objects
        // gives size 3 and the exception below.
        v = getHandler(root).handleNode(this, v, root, removeEmpty);
        if (v.size() == 1) {
            return v.get(0);
        } else {
            throw ErrorMsgUtil.getDataException(
                    90157,
                    "" + v.size());
        }
    }
}
