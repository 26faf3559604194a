package dortanor.server.world.report.util;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * On tree selection of a node we receive the node and all its subtree at that point we need to
 * create a list of all the sub nodes and create the OSH Vector this is done by recursively creating
 * the flat list in the OSH vector
 * 
 */
public interface TreeNodeHandler
{
    /**
     * handles current node.
     * 
     * @param factory factory that created this handler(used for child symbols creation)
     * @param parentVector result objects vector, children are added to this one as we
     *        process them
     * @param currentNode processed node
     * @param removeIfEmpty whether objects left without attributes are dropped
     * @return associated objects vector
     */
    ObjectStateHolderVector handleNode(
            SymbolTreeNodeHandlerFactory factory,
            ObjectStateHolderVector parentVector,
            DefaultMutableTreeNode currentNode,
            boolean removeIfEmpty)
            throws DortanorDataException, DortanorIllegalParameterException;
}
