package dortanor.server.mapserver.compound;

import dortanor.common.system.types.events.EventFinals;
import dortanor.common.system.types.mapsymbols.CategoryHash;
import dortanor.common.system.types.mapsymbols.CategoryHashUtils;
import dortanor.common.system.types.mapsymbols.MapCategory;
import dortanor.common.system.types.mapsymbols.SymbolBase;
import dortanor.server.mapserver.symbols.MapSymbolNode;
import dortanor.server.mapserver.view.MapView;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

/**
 * Max compound: each category takes the highest mapped status among managed, unblocked children.
 */
public class CompoundMax implements ICompound {

  protected static Category cat = Category.getInstance(CompoundMax.class.getName());

  public CompoundMax() {
    super();
  }

  public CategoryHash getCompoundStateAndAck(DefaultMutableTreeNode father, MapView view,
      DefaultMutableTreeNode childNotInCalc) {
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
    CategoryHash result = CategoryHashUtils.copyCategoriesFromSymbolWithDefaults(fathreNode);// return
                                                                                            // also
                                                                                            // set
                                                                                            // the
                                                                                            // defaults
                                                                                            // valaue
    // Enumerate all sons
    Enumeration e = father.children();
    while (e.hasMoreElements()) {
      DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) e.nextElement();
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
        if (admin == EventFinals.MANAGED_STATE.intValue()) {
          Iterator ee = result.getCategoriesNames();
          while (ee.hasNext()) {
            String name = (String) ee.next();// gives me the category
                                              // name
            if (cur.hasCategory(name)) {

              MapCategory myCategory = result.getCategory(name); 
              if (!blockState) {

                try {
                  // A failure on one category is logged and the remaining categories and children
                  // still count.
                  myCategory.setOperState(Math.max(myCategory.getOperState(), cur.getStatusWithMapping(name)));
                } catch (Exception e1) {
                  cat.fatal("failed to set state for category " + name + " for symbol " + cur);
                }
              }
              // A nonzero ack mapping on the father leaves the new flag as copied from the father.
              if (ackMapping == 0) {
                boolean val = myCategory.isNew() || cur.getMaxIsNew(name);
                myCategory.setNew(val);
              } else {
                if (cat.isDebugEnabled())
                  cat.debug("ackMapping is == 0 dont set ack ! ");
              }
            }
          }

        }
      }
    }

    return result;

  }

  public HashSet setFatherAfterInsert(HashSet efectedCategories, DefaultMutableTreeNode child,
      DefaultMutableTreeNode father, MapView view) {

    HashSet effectedCategories = new HashSet();

    SymbolBase childSymbol = (SymbolBase) child.getUserObject();
    boolean blockState = false;
    int ackBlink = 0;
    if (childSymbol.getAdminState() == EventFinals.MANAGED_STATE.intValue()) {
      if (view != null) {
        blockState = view.getBlockState(childSymbol.getPqlId());
        ackBlink = view.getAckStatusMapping(childSymbol.getPqlId());
      }
      SymbolBase fatherSymbol = (SymbolBase) father.getUserObject();
      // The count includes the newly inserted child, since it is already attached under the
      // father.
      fatherSymbol.setSonsSymbolCount(father.getChildCount());
      // set the new count for the father sons .

      Iterator ii = efectedCategories.iterator();
      while (ii.hasNext()) {
        String currentCategoryName = (String) ii.next();
        if (!blockState) {

          int childStatus = childSymbol.getStatusWithMapping(currentCategoryName);
          // Example: father compound 2, child status 4 raises it to 4; a child status of 1 leaves
          // the father unchanged.
          if (fatherSymbol.getCompoundOperState(currentCategoryName) < childStatus) {
            // im not using the binary methods to set
            // values because the problem state might be then
            // problem count and the new state...
            // in father creation the father is just a container
            // for node .. right now i want to put modules
            // root cause thus the state is the modules state and
            // not it cmmpound.
            int compoundMapping = 100;
            if (view != null)
              compoundMapping = view.getCompoundPqlNodeInfoStatusMapping(fatherSymbol.getPqlId());

            fatherSymbol.setCompoundWithMapping(currentCategoryName, childStatus, compoundMapping);
            if (fatherSymbol.isCompoundStatusHigher(currentCategoryName)) {
              effectedCategories.add(currentCategoryName);
            }
          }

        }

        if (ackBlink == 0) {
          // The flag is only ever set to true here; clearing it needs a full recompute through
          // delete.
          boolean isnew = true;
          if (childSymbol.getMaxIsNew(currentCategoryName) == isnew) {
            if (fatherSymbol.getCompoundIsNew(currentCategoryName) != isnew) {
              fatherSymbol.setCompoundIsNew(currentCategoryName, isnew);
              effectedCategories.add(currentCategoryName);
            }
          }
        }

      }

    }
    return effectedCategories;

  }

  public HashSet setFatherAfterDelete(HashSet efectedCategories, DefaultMutableTreeNode child,
      DefaultMutableTreeNode father, MapView view, boolean childNotInCalc) {
    HashSet efected = new HashSet();

    SymbolBase fathreNode = (SymbolBase) father.getUserObject();

    // here i'm taking symbol state holder even if the
    // symbole is not previnet
    // i dont care if we just save, this is the state holder
    // that's count evrey thing
    CategoryHash oldStates = CategoryHashUtils.createSymbolStateHolder(fathreNode);
    HashMap oldCompound = new HashMap();
    Iterator oc = fathreNode.getCategoriesNames();
    while (oc.hasNext()) {
      String ocName = (String) oc.next();
      MapCategory ocCat = fathreNode.getCompoundCategory(ocName);
      oldCompound.put(ocName, new int[] { ocCat.getOperState(), ocCat.isNew() ? 1 : 0 });
    }

    // Check if its came from the child delete then
    // i dont need to calculate that child i just delete ;-)
    // so if i skip acalculation will be cool :-)
    DefaultMutableTreeNode childNotInCalculation = null;
    if (childNotInCalc)
      childNotInCalculation = child;

    // A full recompute is needed on delete, because removing the maximal child can lower the max.
    CategoryHash finalResult = getCompoundStateAndAck(father, view, childNotInCalculation);


    fathreNode.setSonsSymbolCount(father.getChildCount()); // set the new count for the father sons .


    int compoundMapping = 100;
    if (view != null)
      compoundMapping = view.getCompoundPqlNodeInfoStatusMapping(fathreNode.getPqlId());

    fathreNode.setCompoundCategoriesWithMapping(finalResult, compoundMapping);

    Iterator ee = fathreNode.getCategoriesNames(); // categories for
                                                    // node
    while (ee.hasNext()) {
      String name = (String) ee.next();
      MapCategory oldCat = oldStates.getCategory(name);
      MapCategory newCat = fathreNode.getCategory(name);
      // The old compound is read from the compound values saved before the recompute.
      int[] oldCatCompound = (int[]) oldCompound.get(name);
      MapCategory newCatCompound = fathreNode.getCompoundCategory(name);

      // check if there are changes and send new state and ack
      if (!((oldCat.getOperState() == newCat.getOperState()) && (oldCat.isNew() == newCat.isNew())
          && (oldCatCompound[0] == newCatCompound.getOperState())
          && ((oldCatCompound[1] == 1) == newCatCompound.isNew()))) {

        // A category counts as changed only if it also appears in the child's affected set.
        if (efectedCategories.contains(name))
          efected.add(name);
      }

    }

    return efected;
  }

  public int getType() {
    return 1;
  }

  /**
   * False tells callers that an insert below the current maximum need not propagate.
   */
  public boolean isChangeAlwaysRelevant() {
    return false;
  }

}
