package dortanor.common.system.types.correlation;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the state of one trigger node; to save space a single entry is stored as the bare object
 * and only two or more turn it into an ArrayList.
 */
public class TopoTriggerState {

   int nodeNumber;
   /**
    * Null, one TopoAttrNameToValue, or an ArrayList of them; every reader must handle all three
    * forms.
    */
   Object attrNamesToValues = null;
   /**
    * Null, one TopoCategoryStatus, or an ArrayList of them, in the same scheme as
    * attrNamesToValues.
    */
   Object categoriesStatus = null;

   public TopoTriggerState(int nodeNumber,
           TopoAttrNameToValue attrNameToValue,
           TopoCategoryStatus categoryStatus) {
      setNodeNumber(nodeNumber);
      addAttrNameToValue(attrNameToValue);
      setCategoriesStatus(categoryStatus);
   }

   private void setNodeNumber(int nodeNumber) {
      this.nodeNumber = nodeNumber;
   }

   /**
    * Unlike addFormerImpactToCategory, this never checks names, so a repeated category is added
    * twice; it is only called from the constructor, where the field is still null.
    */
   private void setCategoriesStatus(TopoCategoryStatus categoryStatus) {
      // nothing stored yet -> keep the single instance
      if (this.categoriesStatus == null) {
         this.categoriesStatus = categoryStatus;
      } // we already have 1 categoryStatus instance -> convert to collection
      else if (this.categoriesStatus instanceof TopoCategoryStatus) {
         TopoCategoryStatus tempCategoryStatus = (TopoCategoryStatus) this.categoriesStatus;
         this.categoriesStatus = new ArrayList();
         ((ArrayList) this.categoriesStatus).add(tempCategoryStatus);
         ((ArrayList) this.categoriesStatus).add(categoryStatus);
      } // Collection of categoryStatus is already defined
      else if (this.categoriesStatus instanceof ArrayList) {
         ((ArrayList) this.categoriesStatus).add(categoryStatus);
      }
   }

   public void addAttrNameToValue(String attrName, Object triggerAttrValue) {
      TopoAttrNameToValue attrNameToValue = new TopoAttrNameToValue(attrName, triggerAttrValue);
      addAttrNameToValue(attrNameToValue);
   }

   /**
    * Register an attribute name to its value.
    * Since we hold a 1:N relation, one trigger may have more than one attribute name-value.
    * (e.g. (attr1,val1),(attr2,val2))
    */
   public void addAttrNameToValue(TopoAttrNameToValue attrNameToValue) {

      // nothing stored yet -> keep the single instance
      if (this.attrNamesToValues == null) {
         this.attrNamesToValues = attrNameToValue;
      } // we already have 1 attrNameVal instance -> replace it if same name, otherwise convert to collection
      else if (this.attrNamesToValues instanceof TopoAttrNameToValue) {
         TopoAttrNameToValue currentAttrNameToValue = (TopoAttrNameToValue) this.attrNamesToValues;
         if (currentAttrNameToValue.getAttrName().equals(attrNameToValue.getAttrName())) {
            // With one stored entry of the same name, the new object replaces the old, while in
            // the list form the old object is kept and only its value is updated.
            this.attrNamesToValues = attrNameToValue;
         } else {
            TopoAttrNameToValue tempAttrNameToValue = (TopoAttrNameToValue) this.attrNamesToValues;
            this.attrNamesToValues = new ArrayList();
            ((ArrayList) this.attrNamesToValues).add(tempAttrNameToValue);
            ((ArrayList) this.attrNamesToValues).add(attrNameToValue);
         }
      } // Collection of attrNamesToValue is already defined
      else if (this.attrNamesToValues instanceof ArrayList) {
         ArrayList attrNamesToValuesList = (ArrayList) this.attrNamesToValues;
         TopoAttrNameToValue currentAttrNameToValue = null;
         Iterator iter = attrNamesToValuesList.iterator();
         while (iter.hasNext()) {
            currentAttrNameToValue = (TopoAttrNameToValue) iter.next();
            // if there is a current instance with the same attrName as the new instance -> update and return
            if (currentAttrNameToValue.getAttrName().equals(attrNameToValue.getAttrName())) {
               // The stored object is changed in place, so anyone holding a reference to it sees
               // the new value.
               currentAttrNameToValue.setAttrValue(attrNameToValue.getAttrValueByAttrName(attrNameToValue.getAttrName()));
               return;
            }
         }
         // attribute name isn't found among the current list -> need to add the new 'attrNameToValue' instance
         ((ArrayList) this.attrNamesToValues).add(attrNameToValue);
      }
   }

   public void addFormerImpactToCategory(String category, boolean formerImpact) {
      TopoCategoryStatus categoryStatus = new TopoCategoryStatus(category, formerImpact);
      addFormerImpactToCategory(categoryStatus);
   }

   public void addFormerImpactToCategory(TopoCategoryStatus categoryStatus) {
      // nothing stored yet -> keep the single instance
      if (this.categoriesStatus == null) {
         this.categoriesStatus = categoryStatus;
      } // we already have 1 categoryStatus instance
      else if (this.categoriesStatus instanceof TopoCategoryStatus) {
         TopoCategoryStatus currentCategoryStatus = (TopoCategoryStatus) this.categoriesStatus;
         // existing categoryStatus has the same category as the new one -> replace it
         if (currentCategoryStatus.getCategoryName().equals(categoryStatus.getCategoryName())) {
            // A lone entry of the same category is replaced by the new object rather than updated.
            this.categoriesStatus = categoryStatus;
         } // there is an existing categoryStatus but with a different category --> create a new array
         else {
            TopoCategoryStatus tempCategoryStatus = (TopoCategoryStatus) this.categoriesStatus;
            this.categoriesStatus = new ArrayList();
            ((ArrayList) this.categoriesStatus).add(tempCategoryStatus);
            ((ArrayList) this.categoriesStatus).add(categoryStatus);
         }
      } // Collection of categoryStatus is already defined
      else if (this.categoriesStatus instanceof ArrayList) {
         ArrayList categoriesStatusList = (ArrayList) this.categoriesStatus;
         TopoCategoryStatus currentCategoryStatus = null;
         Iterator iter = categoriesStatusList.iterator();
         while (iter.hasNext()) {
            currentCategoryStatus = (TopoCategoryStatus) iter.next();
            // there is an existing categoryStatus with the same category -> update it
            if (currentCategoryStatus.getCategoryName().equals(categoryStatus.getCategoryName())) {
               // Updates in place and keeps the list length unchanged, so each category appears
               // once.
               currentCategoryStatus.setFormerImpact(categoryStatus.getFormerImpactByCateory(categoryStatus.getCategoryName()));
               return;
            }
         }
         ((ArrayList) this.categoriesStatus).add(categoryStatus);
      }
   }

   public Object findAttrValueByAttrName(String attrName) {
      if (this.attrNamesToValues == null) {
         return null;
      } else if (this.attrNamesToValues instanceof TopoAttrNameToValue) {
         // With a single entry its value is returned without checking that attrName matches the
         // stored name.
         return ((TopoAttrNameToValue) this.attrNamesToValues).getAttrValueByAttrName(attrName);
      } else if (this.attrNamesToValues instanceof ArrayList) {
         ArrayList attrNamesToValuesList = (ArrayList) this.attrNamesToValues;
         TopoAttrNameToValue currentAttrNameToValue = null;
         Iterator iter = attrNamesToValuesList.iterator();
         while (iter.hasNext()) {
            currentAttrNameToValue = (TopoAttrNameToValue) iter.next();
            if (currentAttrNameToValue.getAttrName().equals(attrName)) {
               return currentAttrNameToValue.getAttrValueByAttrName(attrName);
            }
         }
      }
      return null;
   }

   /**
    * Returns null, not an empty iterator, when no attribute has been stored, so callers must check
    * for null.
    */
   public Iterator getAllAttrNames() {
      Iterator iter = null;
      if (this.attrNamesToValues == null) {
         return iter;
      } else if (this.attrNamesToValues instanceof TopoAttrNameToValue) {
         // The names are copied into a new list, so removing through the iterator does not touch
         // the stored entries.
         ArrayList namesArray = new ArrayList();
         namesArray.add(((TopoAttrNameToValue) this.attrNamesToValues).getAttrName());
         iter = namesArray.iterator();
         return iter;
      } else if (this.attrNamesToValues instanceof ArrayList) {
         ArrayList attrNamesToValuesList = (ArrayList) this.attrNamesToValues;
         TopoAttrNameToValue currentAttrNameToValue = null;
         ArrayList namesArray = new ArrayList();
         Iterator innerIter = attrNamesToValuesList.iterator();
         while (innerIter.hasNext()) {
            currentAttrNameToValue = (TopoAttrNameToValue) innerIter.next();
            namesArray.add(currentAttrNameToValue.getAttrName());
         }
         iter = namesArray.iterator();
         return iter;
      }
      return iter;
   }

   public TopoCategoryStatus getCategoryStatusByCategory(String category) {
      if (this.categoriesStatus == null) {
         return null;
      } // there is only 1 categoryStatus instance
      else if (this.categoriesStatus instanceof TopoCategoryStatus) {
         // A single stored status is returned only when its category matches the one asked for.
         TopoCategoryStatus singleCategoryStatus = (TopoCategoryStatus) this.categoriesStatus;
         if (singleCategoryStatus.getCategoryName().equals(category)) {
            return singleCategoryStatus;
         }
      } // there is a collection of categoryStatus instances
      else if (this.categoriesStatus instanceof ArrayList) {

         ArrayList categoriesStatussList = (ArrayList) this.categoriesStatus;
         TopoCategoryStatus currentCategoryStatus = null;
         Iterator iter = categoriesStatussList.iterator();
         while (iter.hasNext()) {
            currentCategoryStatus = (TopoCategoryStatus) iter.next();
            // there is an existing categoryStatus with the same category -> return it
            if (currentCategoryStatus.getCategoryName().equals(category)) {
               return currentCategoryStatus;
            }
         }
      }
      return null;
   }

   public Integer getTriggerNodeNumber() {
      // Boxes the int node number on each call, so callers get a new Integer each time.
      return new Integer(this.nodeNumber);
   }

}
