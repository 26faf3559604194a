/*
 * Wraps a java.util.Vector that typed subclasses reach through the protected add, getBase, setBase
 * and removeBase methods, casting results to their own element type. The single-element adds and
 * addAll(BaseVector) skip null, while addAll(Collection), values and valuesAsList expose the
 * backing vector directly. Contents are written out as an SQL value list, a jdom Element or an XML
 * string, and read back from a jdom Element by calling the element class's String constructor on
 * each value's text.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.IDataToXml;
import dortanor.common.utils.xml.XmlHelper;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * The BaseVector handles elements of Object type. It uses Java core Vector to handle
 * internal collection. Null elements are never added.
 */
public class BaseVector implements Serializable,Cloneable, IDataToXml  {
	static final String DELIMITER = ",";
	// _vector serves as internal collection backing all operations
	protected Vector _vector = null;
	/**
	 * Shared by toXml, toXmlString and the Element constructor, so changing either name breaks
	 * reading back what was written.
	 */
	public static final String ROOT_ELEMENT_NAME = "vector";
	public static final String ELEMENT_NAME = "value";
	protected static final String EX_XML_PARSE = "Failed on XML parsing: ";


	protected BaseVector() {
		_vector = new Vector();
	}

	/**
	 * Copies element references, not the elements themselves; a null source leaves the vector
	 * empty.
	 */
	protected BaseVector(BaseVector bVector) {
		this();
		addAll(bVector);
	}


	protected BaseVector(Object[] array) {
		this();
		if (array != null) {
			for (int i=0; i<array.length; i++) {
				if (array[i] != null) {
					add(array[i]);
				}
			}
		}
	}

	public BaseVector(Element element, Class elementClass) throws
			DortanorIllegalParameterException {
		// The constructor is looked up as public with one String parameter; each value child's
		// trimmed text is passed to it, and any failure, including a null element, comes back as
		// DortanorIllegalParameterException.
		this();
		try {
			if (element.getName().equals(ROOT_ELEMENT_NAME)) {
				List list = element.getChildren(ELEMENT_NAME);
				if (list != null) {
					Constructor constructor =
							elementClass.getConstructor(new Class[] {stringClass == null ?
														stringClass = classForName("java.lang.String") : stringClass});
					for (int i = 0; i < list.size(); i++) {
						add(constructor.newInstance(new Object[] {
								((Element) list.get(i)).getTextTrim()}));
					}
				}
			}
			else {
				throw new DortanorIllegalParameterException("Wrong root element name: " +
						element.getName());
			}
		}
		catch (NoSuchMethodException methodEx) {
			throw new DortanorIllegalParameterException(
					"Failed on XML parsing: " + "class <" +
					elementClass.getName() +
					"> doesn't have constructor that gets String parameter");
		}
		catch (Exception ex) {
			throw new DortanorIllegalParameterException(
					"Failed on XML parsing: " + ex);
		}
	}

	protected void add(Object element) {
		if (element != null) {
			_vector.add(element);
		}
	}

	protected void add(int index, Object element) {
		if (element != null) {
			_vector.add(index, element);
		}
	}

	protected void addAll(BaseVector bVector) {
		if (bVector == null) {
			return;
		}
		for (int i = 0, size = bVector.size(); i < size; i++) {
			add(bVector.getBase(i));
		}
	}

	/**
	 * Unlike the single-element adds, this appends straight to the backing vector, so null entries
	 * in the collection are kept.
	 */
	protected void addAll(Collection collection) {
		if (collection == null) {
			return;
		}
		_vector.addAll(collection);
	}

	protected Object getBase(int i) {
		return _vector.get(i);
	}

	protected Object setBase(int index, Object element) {
		// A null element changes nothing and returns null; otherwise the replaced element is
		// returned.
		return (element != null) ? _vector.set(index, element) : element;
	}

	protected Object removeBase(int index) {
		return _vector.remove(index);
	}

	protected boolean removeBase(Object element) {
		return _vector.remove(element);
	}

	public String toString() {
		return _vector.toString();
	}

	public int size() {
		return _vector.size();
	}

	public boolean isEmpty() {
		return _vector.isEmpty();
	}

	public void clear() {
		_vector.clear();
	}

	public synchronized Object clone() {
		try {
			BaseVector newVector = (BaseVector)super.clone();
			// The backing vector is cloned, so adding or removing in the copy leaves this one
			// alone, but both share the same element objects.
			newVector._vector = (Vector)_vector.clone();
			return newVector;
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public boolean equals(Object anObject)
	{
		if (this == anObject) {
			return true;
		}
		if (anObject instanceof BaseVector) {
			BaseVector another = (BaseVector)anObject;
			return _vector.equals(another._vector);
		}
		return false;
	}

	public Enumeration elements() {
		return _vector.elements();
	}

	/**
	 * @return java.util.Collection
	 */
	public Collection values() {
		// Returns the backing vector itself, not a copy, so callers that sort or edit it change
		// this object.
		return _vector;
	}

	/**
	 * @return java.util.List
	 */
	public List valuesAsList() {
		return _vector;
	}

	public boolean contains(Object element) {
		return _vector.contains(element);
	}

	public int indexOf(Object element) {
		return _vector.indexOf(element);
	}

	public String toSQL() {
		// Uses each element's toString with no quoting: elements 3 and 5 give "(3,5)", an empty
		// vector gives "(NULL)".
		StringBuffer buffer = new StringBuffer("(");
		if (isEmpty()) {
			buffer.append("NULL");
		}
		else {
			buffer.append(getBase(0));
			for (int i=1; i<size(); i++) {
				buffer.append(DELIMITER);
				buffer.append(getBase(i));
			}
		}
		buffer.append(")");
		return buffer.toString();
	}

	public org.jdom.Element toXml() {
		org.jdom.Element root = new org.jdom.Element(ROOT_ELEMENT_NAME);
		for (int i = 0; i < size(); i++) {
			org.jdom.Element value = new org.jdom.Element(ELEMENT_NAME);
			value.setText(getBase(i).toString());
			root.addContent(value);
		}
		return root;
	}


	/**
	 * @param comparator java.util.Comparator
	 */
	protected void sort(Comparator comparator) {
		// A null comparator sorts by natural ordering, which needs mutually Comparable elements.
		Collections.sort(valuesAsList(), comparator);
	}

	/**
	 * sort according to natural ordering
	 */
	public void sort() {
		sort(null);
	}

	/**
	 * @return BaseVector
	 * @param indexFrom int
	 * @param indexTo int
	 */
	public BaseVector subListBase(int indexFrom, int indexTo) {
		// Builds an instance of the runtime subclass through its no-arg constructor and gives it a
		// copy of the range from indexFrom up to but not including indexTo, so a,b,c,d with 1 and
		// 3 yields b,c; any exception, including bad indices, yields null.
		try {
			// creates object of derived class within base class method
			BaseVector subVec = (BaseVector)(getClass().newInstance());
			List subList = _vector.subList(indexFrom,indexTo);
			subVec._vector = new Vector(subList);
			return subVec;
		}
		catch (Exception ex) {
			return null;
		}
	}


	/**
     * @return xml string representation
     */
	public String toXmlString() {
		return toXmlString(new StringBuffer(100)).toString();
    }

    /**
     * @return xml string representation
     */
	public StringBuffer toXmlString(StringBuffer xml) {
		return toXmlString(xml,null);
    }

	/**
	 * @return the given buffer with the xml representation appended
	 */
	public StringBuffer toXmlString(StringBuffer xml, Comparator comparator) {

		xml.append("<").append(ROOT_ELEMENT_NAME);
		if (isEmpty()) {
			xml.append("/>");
		}
		else {
			xml.append(">");
			if (comparator != null) {
				// A non-null comparator reorders this vector itself, not just the output.
				Collections.sort(_vector, comparator);
			}
			for (int i = 0; i < size(); i++) {
				xml.append("<").append(ELEMENT_NAME).append(">").
                    append(XmlHelper.checkElementText(getBase(i))).
                    append("</").append(ELEMENT_NAME).append(">");
			}
			xml.append("</").append(ROOT_ELEMENT_NAME).append(">");
		}
		return xml;
    }

	/**
	 * @return java.util.Iterator
	 */
	public Iterator iterator() {
		return _vector.iterator();
	}
	
  static Class stringClass;

  /**
   * Turns ClassNotFoundException into an unchecked error so it can be called inside an expression
   * such as a constructor argument.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
