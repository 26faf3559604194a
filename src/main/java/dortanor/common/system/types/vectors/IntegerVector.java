/*
 * Typed view over BaseVector: the int overloads box with Integer.valueOf and delegate to the
 * Integer forms, and results from getBase, setBase and removeBase are cast back to Integer. The
 * vector can be built from int or Integer arrays, a JDOM element, or a comma-separated string.
 * toString writes the comma-separated form back out.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * <code>IntegerVector</code> auto-boxing wrapper objects (Integer -> int)
 */

public class IntegerVector extends BaseVector
{
   public IntegerVector()
   {
   }

   public IntegerVector(int[] from)
   {
      // A null array leaves the vector empty.
      if(from != null)
      {
	 for(int i=0; i < from.length; i++)
	    add(from[i]);
      }
   }

   public IntegerVector(Integer[] from)
   {
      super(from);
   }

   public IntegerVector(Element elem) throws DortanorIllegalParameterException
   {
      super(elem, Integer.class);
   }

   /**
    * Builds the vector from a comma separated list of integers.
    */
   public IntegerVector(String ids)
   {
      // A null or blank string gives an empty vector. Tokens are trimmed, so "1, 2 ,3" gives
      // [1,2,3]. StringTokenizer skips empty tokens, so "1,,2" gives [1,2]. A token made only of
      // spaces, as in "1, ,2", trims to "" and throws NumberFormatException.
      if(ids != null && !ids.trim().equals(""))
      {
	 StringTokenizer token = new StringTokenizer(ids,",");
	 while(token.hasMoreTokens())
	    add(Integer.valueOf(token.nextToken().trim()));
      }
   }

   public void add(Integer obj)
   {
      super.add(obj);
   }

   public void add(int obj)
   {
      add(Integer.valueOf(obj));
   }

   public void add(int index, Integer obj)
   {
      super.add(index, obj);
   }

   public void add(int index, int obj)
   {
      add(index, Integer.valueOf(obj));
   }

   public void addAll(IntegerVector from)
   {
      super.addAll(from);
   }

   public Integer set(int index, Integer obj)
   {
      return (Integer) super.setBase(index, obj);
   }

   public Integer set(int index, int obj)
   {
      // Unlike the other int overloads, this boxes and calls setBase directly rather than going
      // through set(int, Integer).
      return (Integer) super.setBase(index, Integer.valueOf(obj));
   }

   public Integer remove(int index)
   {
      return (Integer) super.removeBase(index);
   }

   public boolean remove(Integer obj)
   {
      return super.removeBase(obj);
   }

   public boolean contains(Integer obj)
   {
      return super.contains(obj);
   }

   public boolean contains(int obj)
   {
      return contains(Integer.valueOf(obj));
   }

   public int indexOf(Integer obj)
   {
      return super.indexOf(obj);
   }

   public int indexOf(int obj)
   {
      return indexOf(Integer.valueOf(obj));
   }

   public Integer get(int index)
   {
      return (Integer) super.getBase(index);
   }

   public IntegerVector subList(int from, int to)
   {
      // For example, subList(1,3) on [5,6,7,8] copies elements 1 and 2 into a new vector, giving
      // [6,7].
      IntegerVector v = new IntegerVector();
      // from is inclusive and to is exclusive.
      for(int i = from; i < to; i++)
	 v.add(get(i));
      return v;
   }

   public int[] toArray()
   {
      int[] a = new int[size()];
      for( int i = 0; i < a.length; i ++)
	 a[i] = get(i).intValue();
      return a;
   }

   public String toString()
   {
      // An empty vector gives null rather than an empty string. [4,9] gives "4,9", the form the
      // string constructor parses.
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
