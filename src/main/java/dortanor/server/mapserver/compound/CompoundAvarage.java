/*
 * Computes a father node's compound state, per category, as the integer average of the mapped
 * states of its managed children. getCompoundStateAndAck sums and counts into a category hash and
 * then divides. setFatherAfterDelete writes that result onto the father using the view's compound
 * mapping. It then returns those of the caller's affected categories for which the father reports
 * a higher compound state or new flag. setFatherAfterInsert takes the same path with no child
 * skipped.
 */
package dortanor.server.mapserver.compound;

import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.common.system.types.mapsymbols.CategoryHashUtils;
import dortanor.common.system.types.mapsymbols.MapCategory;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class CompoundAvarage implements ICompound {

  protected static Category cat = Category.getInstance(CompoundMax.class.getName());

  public CompoundAvarage() {
    super();
  }

  public CategoryHash getCompoundStateAndAck(DefaultMutableTreeNode father, MapView view,
      DefaultMutableTreeNode childNotInCalc) {
    if (cat.isDebugEnabled())
      cat.debug("in CompoundAvarage ");
    // Zero means the children's new flags are merged into the result; any other ack mapping the
    // view gives the father leaves the flags untouched.
    int ackMapping = 0;
    boolean blockState = false;
    SymbolBase fathreNode = (SymbolBase) father.getUserObject();

    if (fathreNode instanceof MapSymbolNode) {
      if (view != null) {
        ackMapping = view.getAckStatusMapping(fathreNode.getPqlId());
      }
    }
    // Here lies all the categories of rpoblem under node
    // + the initial valuse.
    CategoryHash result = CategoryHashUtils.getCategoryHashWithNoDefaulValues(fathreNode);
    Enumeration e = father.children();
    while (e.hasMoreElements()) {
      DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) e.nextElement();
      // The child being deleted is matched by identity and skipped, so its old state no longer
      // counts toward the average.
      if (childNotInCalc != null) {
        if (childNotInCalc == curNode) {
          if (cat.isDebugEnabled())
            cat.debug("getCompoundStateAndAck i skiped the child :: " + curNode);
          continue;
        }
      }

      Object oo = curNode.getUserObject();
      if (oo instanceof SymbolBase) {
        SymbolBase cur = (SymbolBase) oo;
        // if intergation is in down state just skip its
        // states.
        if (view != null) {
          blockState = view.getBlockState(cur.getPqlId());
        }
        // just check the current state , no need to check the
        // input pqls states !!
        int admin = cur.getAdminState();
        // Only managed children contribute; any other child adds nothing to the sum or the count.
        if (admin == EventFinals.MANAGED_STATE.intValue()) {
          Iterator ee = result.getCategoriesNames();
          while (ee.hasNext()) {
            String name = (String) ee.next();// gives me the category
                                              // name
            if (cur.hasCategory(name)) {

              MapCategory myCategory = result.getCategory(name);
              if (!blockState) {

                // The category's corrState serves as the count of contributing children, so each
                // unblocked child adds its mapped status to the sum and one to the count.
                myCategory.setOperState(myCategory.getOperState() + cur.getStatusWithMapping(name));
                myCategory.setCorrState(myCategory.getCorrState() + 1);
              }
              if (ackMapping == 0) {

                myCategory.setNew(myCategory.isNew() || cur.getMaxIsNew(name));
              }
            }
          }

        }
      }
    }

    // Starting from zero, children with mapped statuses 3 and 4 leave a sum of 7 and a count of 2,
    // so the category becomes 7 / 2 = 3 after integer truncation; a zero sum or zero count sets
    // the default state instead.
    Iterator enu = result.getAllCategories();
    while (enu.hasNext()) {
      MapCategory current = (MapCategory) enu.next();
      int opersState = current.getOperState();
      int counter = current.getCorrState();
      if ((opersState == 0) || (counter == 0)) {
        current.setOperStateToDefault();
      } else
        current.setOperState((int) (opersState / counter));

      // The counter is reset so that the borrowed corrState does not leak into the returned hash.
      current.setCorrStateToDefault();
    }

    return result;

  }

  public HashSet setFatherAfterDelete(HashSet efectedCategories, DefaultMutableTreeNode child,
      DefaultMutableTreeNode father, MapView view, boolean childNotInCalc) {
    HashSet fatherefectedCategories = new HashSet();

    // The child and father user objects must be MapSymbolNode instances or the casts throw; an
    // unmanaged child leaves the father unchanged and yields an empty set.
    MapSymbolNode childSymbol = (MapSymbolNode) child.getUserObject();
    if (childSymbol.getAdminState() == EventFinals.MANAGED_STATE.intValue()) {
      MapSymbolNode fatherSymbol = (MapSymbolNode) father.getUserObject();

      // Check if its came from the child delete then
      // i dont need to calculate that child i just delete ;-)
      // so if i skip acalculation will be cool :-)

      DefaultMutableTreeNode childNotInCalculation = null;
      if (childNotInCalc)
        childNotInCalculation = child;

      CategoryHash compound = getCompoundStateAndAck(father, view, childNotInCalculation);

      // Without a view the compound mapping stays at 100.
      int compoundMapping = 100;
      if (view != null)
        compoundMapping = view.getCompoundPqlNodeInfoStatusMapping(fatherSymbol.getPqlId());

      fatherSymbol.setCompoundCategoriesWithMapping(compound, compoundMapping);


      Iterator ee = fatherSymbol.getCategoriesNames();
      while (ee.hasNext()) {
        String name = (String) ee.next();
        // A category is passed upward only if it was among the child's affected categories.
        if (fatherSymbol.isCompoundIsNewHigher(name) || fatherSymbol.isCompoundStatusHigher(name)) {
          if (efectedCategories.contains(name))
            fatherefectedCategories.add(name);
        }

      }

    }
    return fatherefectedCategories;
  }

  public HashSet setFatherAfterInsert(HashSet efectedCategories, DefaultMutableTreeNode child,
      DefaultMutableTreeNode father, MapView view) {
    // Insert recomputes over every child, the new one included, by passing false so nothing is
    // skipped.
    return setFatherAfterDelete(efectedCategories, child, father, view, false);
  }

  /**
   * Any child change can move an average, so every change is relevant to the father.
   */
  public boolean isChangeAlwaysRelevant() {
    return true;
  }

  /**
   * Type 2 is the code under which CompoundFunctionFactory returns this function.
   */
  public int getType() {
    return 2;
  }

}
