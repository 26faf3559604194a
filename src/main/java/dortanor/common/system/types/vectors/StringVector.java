/*
 * A typed list of strings built on BaseVector, with parsing from delimited text, joining back into
 * text, a parenthesised quoted list for SQL, and JiBX XML binding. The String overloads forward to
 * BaseVector's untyped add, set, remove and get methods and cast the results back to String.
 * add(Object) and the JiBX code work on the backing _vector directly. The 2_0 JiBX pair reads and
 * writes the items as a plain run of marshallable child elements. The 2_1 pair wraps them in a
 * Strings element and hands the inner list to JiBX_MungeAdapter. marshal and unmarshal delegate to
 * whatever the context holds for index 6, the same value JiBX_getIndex returns.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.JiBX_MungeAdapter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class StringVector
  extends BaseVector
  implements Serializable, IUnmarshallable, IMarshallable
{
  /**
   * Caches the String class for the Element constructor, so loadClass runs only on first use; it
   * stays null until then.
   */
  static Class stringClass;
  
  public StringVector() {}
  
  public StringVector(String[] elems)
  {
    super(elems);
  }
  
  /**
   * Splits on commas with StringTokenizer, which drops empty tokens and keeps surrounding spaces:
   * "a,,b" gives [a, b] and "a, b" gives [a, " b"]. A null or blank input leaves the list empty.
   */
  public StringVector(String longString)
  {
    if ((longString == null) || (longString.trim().equals(""))) {
      return;
    }
    StringTokenizer token = new StringTokenizer(longString, ",");
    while (token.hasMoreTokens()) {
      add(token.nextToken());
    }
  }
  
  /**
   * StringTokenizer treats each character of delimeter as a separate separator, so ";|" splits on
   * either one; empty tokens are dropped as in the comma constructor.
   */
  public StringVector(String longString, String delimeter)
  {
    if ((longString == null) || (longString.trim().equals(""))) {
      return;
    }
    StringTokenizer token = new StringTokenizer(longString, delimeter);
    while (token.hasMoreTokens()) {
      add(token.nextToken());
    }
  }
  
  public StringVector(Element rootElement)
    throws DortanorIllegalParameterException
  {
    // Builds the list from the XML element through BaseVector, passing String as the element type.
    super(rootElement, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
  }
  
  public void add(String o)
  {
    super.add(o);
  }
  
  public void add(int index, String element)
  {
    super.add(index, element);
  }
  
  public void addAll(StringVector v)
  {
    super.addAll(v);
  }
  
  public String set(int index, String element)
  {
    return (String)super.setBase(index, element);
  }
  
  public String remove(int index)
  {
    return (String)super.removeBase(index);
  }
  
  public boolean remove(String element)
  {
    return super.removeBase(element);
  }
  
  public boolean contains(String element)
  {
    return super.contains(element);
  }
  
  public int indexOf(String element)
  {
    return super.indexOf(element);
  }
  
  public String get(int index)
  {
    return (String)super.getBase(index);
  }
  
  /**
   * Renders the items as a parenthesised list of single-quoted values: [a, b] becomes ('a','b'),
   * and an empty list becomes (NULL).
   */
  public String toSQL()
  {
    StringBuffer buffer = new StringBuffer();
    if (isEmpty()) {
      buffer.append("(NULL)");
    } else {
      buffer.append("('").append(get(0));
      for (int i = 1; i < size(); i++)
      {
        buffer.append("','");
        buffer.append(get(i));
      }
      buffer.append("')");
    }
    return buffer.toString();
  }
  
  public String toLongString()
  {
    return toLongString(",");
  }
  
  /**
   * Joins the items with delimeter, so [a, b] with "," gives "a,b" and a single item comes back
   * alone. Returns null rather than an empty string for an empty list, and uses BaseVector's
   * toString when delimeter is null.
   */
  public String toLongString(String delimeter)
  {
    String result = null;
    if (!isEmpty()) {
      if (delimeter == null) {
        result = super.toString();
      } else {
        StringBuffer s = new StringBuffer(get(0));
        for (int i = 1; i < size(); i++)
        {
          s.append(delimeter);
          s.append(get(i));
        }
        result = s.toString();
      }
    }
    return result;
  }
  
  /**
   * Because the target is a String[], toArray throws ArrayStoreException if add(Object) or
   * unmarshalling has put a non-String element in the list.
   */
  public String[] toStringArray()
  {
    return (String[])_vector.toArray(new String[_vector.size()]);
  }
  
  public Iterator iterator()
  {
    return _vector.iterator();
  }
  
  /**
   * Adds straight to the backing vector with no type check. The unmarshal code casts its argument
   * to Object so that this overload is chosen instead of add(String).
   */
  public void add(Object o)
  {
    _vector.add(o);
  }
  
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class surfaces as an
   * Error rather than a checked exception.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  public static StringVector JiBX_XMLbindings_newinstance_2_0(UnmarshallingContext ctx)
    throws JiBXException
  {
    return new StringVector();
  }
  
  /**
   * Reads child elements until the context reports the end of the enclosing element, adding each
   * unmarshalled object as it is. The push and pop keep the context's object stack balanced around
   * the nested reads.
   */
  public final void JiBX_XMLbindings_unmarshal_2_0(UnmarshallingContext ctx)
    throws JiBXException
  {
    ctx.pushObject(this);
    while (!ctx.isEnd()) {
      add((Object)ctx.unmarshalElement());
    }
    ctx.popObject();
  }
  
  /**
   * Each item must implement IMarshallable and writes itself. The first item that does not,
   * including null, stops marshalling with a JiBXException that names its type or says NULL.
   */
  public final void JiBX_XMLbindings_marshal_2_0(MarshallingContext ctx)
    throws JiBXException
  {
    ctx.pushObject(this);
    Iterator iter = iterator();
    while (iter.hasNext())
    {
      Object item = iter.next();
      if ((item instanceof IMarshallable))
      {
        IMarshallable marshallable = (IMarshallable)item;
        marshallable.marshal(ctx);
      }
      else
      {
        StringBuffer message = new StringBuffer();
        message.append("Collection item of type ");
        if (item != null) {
          message.append(item.getClass().getName());
        } else {
          message.append("NULL");
        }
        message.append(" has no binding defined");
        throw new JiBXException(message.toString());
      }
    }
    ctx.popObject();
  }
  
  /**
   * Expects a Strings element and builds a new Vector from its content through JiBX_MungeAdapter.
   * It then replaces the backing vector, so earlier contents are discarded rather than merged.
   */
  public final void JiBX_XMLbindings_unmarshal_2_1(UnmarshallingContext ctx)
    throws JiBXException
  {
    ctx.pushObject(this);
    ctx.parsePastStartTag(null, "Strings");
    Vector vector = JiBX_MungeAdapter.JiBX_XMLbindings_newinstance_1_0(ctx);
    JiBX_MungeAdapter.JiBX_XMLbindings_unmarshal_1_2(vector, ctx);
    _vector = vector;
    ctx.parsePastEndTag(null, "Strings");
    ctx.popObject();
  }
  
  public void unmarshal(IUnmarshallingContext ctx)
    throws JiBXException
  {
    ctx.getUnmarshaller(6).unmarshal(this, ctx);
  }
  
  public final void JiBX_XMLbindings_marshal_2_1(MarshallingContext ctx)
    throws JiBXException
  {
    ctx.pushObject(this);
    ctx.startTag(0, "Strings");
    JiBX_MungeAdapter.JiBX_XMLbindings_marshal_1_3(_vector, ctx);
    ctx.endTag(0, "Strings");
    ctx.popObject();
  }
  
  public void marshal(IMarshallingContext ctx)
    throws JiBXException
  {
    ctx.getMarshaller(6, "dortanor.common.system.types.vectors.StringVector").marshal(this, ctx);
  }
  
  public int JiBX_getIndex()
  {
    return 6;
  }
  
  public static final String JiBX_bindingList = "|dortanor.common.system.types.mapsymbols.viewDefinitionData.JiBX_XMLbindingsFactory|";
}
