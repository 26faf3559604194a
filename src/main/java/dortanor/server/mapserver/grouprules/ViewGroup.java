/*
 * Splits a '#'-separated list of attribute names into an ordered list and reads those attributes'
 * values from an object state holder. The list is fixed at construction, and getAttributesValues
 * returns values in the same order as the names.
 */
package dortanor.server.mapserver.grouprules;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.StringVector;

import java.util.StringTokenizer;

import org.apache.log4j.Category;

public class ViewGroup {

    // logs under the GroupByPql category
    static Category cat = Category.getInstance(GroupByPql.class.getName());

    StringVector attributes = new StringVector();


    public ViewGroup(String attributeList) {
      // A null list is logged and leaves the group with no attributes, so getAttributesValues on
      // it returns an empty vector.
      if (attributeList==null)
      {
        cat.error("cant build ViewGroup: attributeList is null !!");
        return;
      }
      StringTokenizer st = new StringTokenizer(attributeList, "#");
      while (st.hasMoreTokens())
      {
        String cur = st.nextToken();
         if (cat.isDebugEnabled())
            cat.debug("added "+cur);
        // StringTokenizer already drops empty tokens between adjacent '#', and this test also
        // drops whitespace-only ones, but kept names are not trimmed. For "a#b# #c" the list
        // becomes a, b, c.
        if (cur.trim().length()>0)
          attributes.add(cur);
      }
    }

    public StringVector getAttributesValues(ObjectStateHolder osh) {
       if (cat.isDebugEnabled())
            cat.debug("in getAttributesValues");

        StringVector result = new StringVector();
        // Any failure, such as a missing attribute or a null value, discards the partial values
        // and returns null, so callers must check for null and not just for an empty vector.
        try {
        for (int i=0 ; i<attributes.size() ; i++)
        {
          String attrName = attributes.get(i);
          Object valueObj = osh.getAttribute(attrName).getValue();
          String valueString = valueObj.toString();
          result.add(valueString);
        }
         return result;
        }
        catch (Exception ex) {
          cat.error("getAttributesValues failed ", ex);
          return null;
        }
    }




    /**
     * Returns the internal vector itself, so changes made by a caller alter this group's
     * attributes.
     */
    public StringVector getAttributes() {
      return attributes;
    }
}
