package dortanor.server.mapserver.compound;

import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.server.mapserver.view.MapView;

import java.util.HashSet;

import javax.swing.tree.DefaultMutableTreeNode;

public interface ICompound {

  public CategoryHash getCompoundStateAndAck(DefaultMutableTreeNode father, MapView view,
      DefaultMutableTreeNode childNotInCalc);

  // the effected categories are the effected categories for the child
  // the function will return efcted categories to its ancestors
  public HashSet setFatherAfterInsert(HashSet efectedCategories, DefaultMutableTreeNode child,
      DefaultMutableTreeNode father, MapView view);

  /**
   * When childNotInCalc is true the child is still attached and must be excluded from the
   * recompute.
   */
  public HashSet setFatherAfterDelete(HashSet efectedCategories, DefaultMutableTreeNode child,
      DefaultMutableTreeNode father, MapView view, boolean childNotInCalc);

  /**
   * return true if the change that happened in the child is relevant to father. For example if compound type is max and i just inserted new child but the
   * new child state is less than maxim , then in that case the insert of the new child is not relevant return true if there is no such case as in max
   */
  public boolean isChangeAlwaysRelevant();

  /**
   * Must match the codes CompoundFunctionFactory switches on.
   */
  public int getType();
}
