package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

/**
 * Vector of CMDB ids in which each id is held in an IDWrapper with a type tag: 12 for an object id
 * and 13 for a link id. Callers see only the bare ids, never the wrappers.
 */
public class CmdbIdsVector extends BaseVector
{


    /**
         * Serialization's support
         */
   public CmdbIdsVector()
   {
   }

	public CmdbIdsVector(Element e) throws DortanorIllegalParameterException
    {
    	// The wrapper class is loaded by name once and then cached in the static field, so the
    	// base constructor builds its elements as IDWrapper instances from "type;id" value texts.
    	super(e, idWrapperClass == null ? (idWrapperClass = loadClass("dortanor.common.system.types.vectors.CmdbIdsVector$IDWrapper")) : idWrapperClass);
    }

   /**
      * Adds a cmdb link id at the end of the list.
      */
   public void add(CmdbLinkID cmdbID)
   {
      super.add(new IDWrapper(13 , cmdbID));
   }

   /**
      * Adds a cmdbObject id at the end of the list.
      */
   public void add(CmdbObjectID cmdbID)
   {
      super.add(new IDWrapper(12 , cmdbID));
   }

   /**
    * Disables the mechanism to add all types of Objects at the CmdbIdVector. Use the add(CmdbLinkID)
    * or add(CmdbObjectID) methods instead.
    */

   public void add(Object obj)
   {
      // Untyped adds are blocked so that every element stays an IDWrapper; the casts in get, set
      // and remove depend on that. Only the wrappers that the XML constructor builds pass.
      if (!(obj instanceof IDWrapper)) throw new java.lang.IllegalAccessError();
      super.add(obj);
   }

   /**
    * Inserts a CmdbLinkID  at the index position in the list.
    */
   public void add(int index,CmdbLinkID cmdbID)
   {
      super.add(index,new IDWrapper(13 ,  cmdbID));
   }

   /**
    * Inserts a CmdbObjectID  at the index position in the list.
    */
   public void add(int index,CmdbObjectID cmdbID)
   {
      super.add(index,new IDWrapper(12 ,  cmdbID));
   }

   /**
      * Replaces the Object at the index position in the list with the CmdbObjectId.
      */
   public Object set(int index, CmdbObjectID cmdbID)
   {
      IDWrapper prevIDWrapper = (IDWrapper) super.setBase(index, new IDWrapper(12 , cmdbID));
      // Returns the bare id that was replaced, not its wrapper.
      return prevIDWrapper.cmdbId;
   }

   /**
      * Replaces the Object at the index position in the list with the CmdbLinkID.
      */
   public Object set(int index, CmdbLinkID cmdbID)
   {
      IDWrapper prevIDWrapper = (IDWrapper) super.setBase(index, new IDWrapper(13 , cmdbID));
      return prevIDWrapper.cmdbId;
   }

   /**
      * Removes the object at the specified position from this list and returns it.
      */
   public Object remove(int index)
   {
      IDWrapper cmdbIDWrapper = (IDWrapper) super.removeBase(index);
      Object cmdbId = cmdbIDWrapper.cmdbId;
      return cmdbId;
   }

   /**
      * Removes the given CmdbObjectID from the list.
      * @return true if it was found in the list.
      */
   public boolean removeObject(CmdbObjectID cmdbObjectID)
   {
      // The lookup wrapper's tag plays no part, because IDWrapper.equals compares only the wrapped
      // ids.
      return removeObject(new IDWrapper(12 , cmdbObjectID));
   }

   /**
      * Removes the given CmdbLinkID from the list.
      * @return true if it was found in the list.
      */
   public boolean removeLink(CmdbLinkID cmdbLinkID)
   {
      return removeObject(new IDWrapper(13 , cmdbLinkID));
   }

   private boolean removeObject(IDWrapper cmdbIdWrapper)
   {
      return super.removeBase(cmdbIdWrapper);
   }

   /**
      * Removes the first occurrence of the element Object in the list.
      * @returns true if the object was found in the list, otherwise it
      * returns false.
      */
   public boolean remove(Object element)
   {
      // The search and the removal run under one lock so the index found is still valid when
      // remove(pos) runs.
      synchronized (this)
      {
         int pos = find(element);
         // find returns -1 when nothing matches, so this range check also covers the not-found
         // case.
         if ((pos >= 0) && (pos < this.size()))
         {
            this.remove(pos);
            return true;
         }
      }
      return false;
   }

   /**
      * Returns the position of the first wrapper holding the given id, or -1.
      */
   private int find(Object element)
   {
      for (int i = 0; i < size(); i++)
      {
         IDWrapper cmdbIDWrapper = (IDWrapper) super.getBase(i);
         // Each stored id is compared with the argument, so a plain id can be passed here without
         // wrapping it. A null id held in a wrapper would throw here.
         if (cmdbIDWrapper.cmdbId.equals(element))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Returns <code>true</code> if this vector contains the specified CmdbIDentifier.
    *
    * @param elem element whose presence in this vector is to be tested.
    */
   public boolean contains(Object elem)
   {
      // The argument is wrapped to match the stored elements; the tag 0 has no effect on the match.
      return super.contains(new IDWrapper(0 , elem));
   }

   /**
      * Returns the index in this list of the first occurrence of the specified CmdbIdentifier,
      * return -1 if this list does not contain the element.
      */
   public int indexOf(Object cmdbID)
   {
      // The tag 0 has no effect on the match, since wrapper equality looks only at the id.
      return super.indexOf(new IDWrapper(0 , cmdbID));
   }

   /**
      * Returns the Object at the specified position in the list.
      */
   public Object get(int index)
   {
      IDWrapper cmdbIDWrapper = (IDWrapper) super.getBase(index);
      Object cmdbId = cmdbIDWrapper.cmdbId;
      return cmdbId;
   }

   public String getType(int index)
   {
      IDWrapper cmdbIDWrapper = (IDWrapper) super.getBase(index);
      return cmdbIDWrapper.type;
   }

   public int getTypeInt(int index)
   {
      IDWrapper cmdbIDWrapper = (IDWrapper) super.getBase(index);
      return cmdbIDWrapper.intType;
   }

   public boolean isLink(int index)
   {
      IDWrapper cmdbIDWrapper = (IDWrapper) super.getBase(index);
      // Only tag 13 counts as a link; every other tag is treated as an object id.
      return cmdbIDWrapper.intType == 13;
   }

   public Element toXml()
   {
      Element element = new Element("vector");
      for (int i = 0; i < size(); i++)
      {
         Element valueE = new Element("value");
         valueE.setText(get(i).toString());
         element.addContent(valueE);
      }
      return element;
   }

   public StringBuffer toXmlString(StringBuffer buffer, Comparator comparator)
   {
      buffer.append("<");
      buffer.append("vector");

      if (isEmpty())
      {
         buffer.append("/>");
      }
      else
      {
         buffer.append(">");
//       use custom sort in case the requester wants a specific sorting method
         if (comparator != null)
         {
            // Sorts the backing list itself, so the vector's order stays changed after the call.
            // The comparator receives IDWrapper elements.
            Collections.sort(_vector, comparator);
         }
         for (int i = 0; i < size(); i++)
         {
            buffer.append("<").append("value").append(">");
            // Each value is written as "type;id", for example "CmdbLinkID;" followed by the id
            // text.
            buffer.append(toElementXmlString(this.getType(i),get(i)));
            buffer.append("</").append("value").append(">");
         }
         buffer.append("</").append("vector").append(">");
      }
      return buffer;
   }


   /**
      * Returns a String representation of idWrapper, to be used in the xml string representation
      * of CmdbIdsVector
      */
   public static String toElementXmlString(String type, Object cmdbID)
   {
      return (new StringBuffer().append(type.toString()).append(";").append(cmdbID.toString()).toString());
   }

   public static String toElementType(String str)
   {
      // Throws if the string has no ';', because indexOf then returns -1.
      return str.substring(0, str.indexOf(';'));
   }

   public static String toElementData(String str)
   {
      // Splits at the first ';', so any later ';' stays part of the data.
      return str.substring(str.indexOf(';') + 1);
   }


   public Collection values()
   {
      // Bulk views are blocked because they would expose the internal wrappers.
      throw new java.lang.IllegalAccessError();
   }

   public List valuesAsList()
   {
      throw new java.lang.IllegalAccessError();
   }


   /**
      * 
      * Internal class for wrapping the the CmdbLinkID and CmdbObjectID with additional 
      * information like type.
      */
   private static class IDWrapper implements Serializable
   {
      private String type;
      private Object cmdbId;
      private int intType;

      public IDWrapper(int type, Object cmdbId)
      {
         this.intType = type;
         this.cmdbId = cmdbId;
         // Any tag other than 13 gets the label "CmdbObjectID", including the 0 used by indexOf.
         this.type = (type == 13) ? "CmdbLinkID" : "CmdbObjectID";
      }

      /**
       * Reads a "type;id" value text, as toXmlString writes it; only the type "CmdbLinkID" gives a
       * link id.
       */
      public IDWrapper(String value)
      {
         this(toElementType(value).equals("CmdbLinkID") ? 13 : 12, toElementType(value).equals("CmdbLinkID")
               ? (Object) CmdbLinkID.Factory.restoreLinkID(toElementData(value))
               : CmdbObjectID.Factory.restoreObjectID(toElementData(value)));
      }

      /**
       * Equality and hashCode depend only on the id, so a link and an object with equal ids count
       * as the same element.
       */
      public boolean equals(Object o)
      {
         if (this == o) return true;
         if (!(o instanceof IDWrapper)) return false;

         final IDWrapper idWrapper = (IDWrapper) o;

         if (cmdbId != null ? !cmdbId.equals(idWrapper.cmdbId) : idWrapper.cmdbId != null) return false;

         return true;
      }

      public int hashCode()
      {
         return (cmdbId != null ? cmdbId.hashCode() : 0);
      }

   }

	static Class idWrapperClass;

    
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
