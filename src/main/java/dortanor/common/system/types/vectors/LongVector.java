/*
 * Stores Long values in a typed vector, accepting them as primitives, Long arrays, a JDOM element
 * or comma-separated text. It returns them as Long objects, a long array or comma-joined text. The
 * primitive overloads box to Long and defer to the wrapper overloads, which call the base vector.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * <code>LongVector</code> auto-boxing wrapper objects (Long -> long)
 */

public class LongVector extends BaseVector
{
   public LongVector()
   {
   }

   public LongVector(long[] from)
   {
      if(from != null)
      {
	 for(int i=0; i < from.length; i++)
	    add(from[i]);
      }
   }

   public LongVector(Long[] from)
   {
      super(from);
   }

   public LongVector(Element elem) throws DortanorIllegalParameterException
   {
      super(elem, Long.class);
   }

   /**
    * Builds the vector from a comma separated list of longs.
    */
   public LongVector(String ids)
   {
      // A null or blank string gives an empty vector. StringTokenizer skips empty tokens, so
      // "1,,2" gives [1, 2]. Each token is trimmed, and a non-numeric token throws
      // NumberFormatException.
      if(ids != null && !ids.trim().equals(""))
      {
	 StringTokenizer token = new StringTokenizer(ids,",");
	 while(token.hasMoreTokens())
	    add(new Long(token.nextToken().trim()));
      }
   }

   public void add(Long obj)
   {
      super.add(obj);
   }

   public void add(long obj)
   {
      add(new Long(obj));
   }

   public void add(int index, Long obj)
   {
      super.add(index, obj);
   }

   public void add(int index, long obj)
   {
      add(index, new Long(obj));
   }

   public void addAll(LongVector from)
   {
      super.addAll(from);
   }

   public Long set(int index, Long obj)
   {
      return (Long) super.setBase(index, obj);
   }

   public Long set(int index, long obj)
   {
      return (Long) super.setBase(index, new Long(obj));
   }

   public Long remove(int index)
   {
      return (Long) super.removeBase(index);
   }

   public boolean remove(Long obj)
   {
      return super.removeBase(obj);
   }

   public boolean contains(Integer obj)
   {
      // The Integer is converted to Long first because Long.equals never matches an Integer; a
      // null argument is searched for as null.
      return super.contains(obj == null ? null : new Long(obj.longValue()));
   }

   public boolean contains(int obj)
   {
      return super.contains(new Long(obj));
   }

   public int indexOf(Long obj)
   {
      return super.indexOf(obj);
   }

   public int indexOf(long obj)
   {
      return indexOf(new Long(obj));
   }

   public Long get(int index)
   {
      return (Long) super.getBase(index);
   }

   public LongVector subList(int from, int to)
   {
      // from is inclusive and to is exclusive: subList(1, 3) of [10, 20, 30, 40] gives [20, 30].
      LongVector v = new LongVector();
      for(int i = from; i < to; i++)
	 v.add(get(i));
      
   
      return v;
   }

   public long[] toArray()
   {
      long[] a = new long[size()];
      for( int i = 0; i < a.length; i ++)
	 a[i] = get(i).longValue();
     return a;
   }

   public String toString()
   {
      // An empty vector gives null, not an empty string; [1, 2, 3] gives "1,2,3".
      String sTab = null;
      if(!isEmpty())
      {
	 StringBuffer sb = new StringBuffer(get(0).toString());
	 for(int i=1;i < size(); i++)
	 {
	    sb.append(",");
	    sb.append(get(i).toString());
	 }
	 sTab = sb.toString();
      }
      return sTab;
   }
}
