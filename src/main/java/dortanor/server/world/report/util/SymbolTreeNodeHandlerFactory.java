/*
 * Chooses the TreeNodeHandler that processes a given view tree node.
 */
package dortanor.server.world.report.util;

import javax.swing.tree.DefaultMutableTreeNode;

public interface SymbolTreeNodeHandlerFactory
{
    TreeNodeHandler getHandler(DefaultMutableTreeNode node);
}
