/*
 * Holds Boolean values over BaseVector, with primitive overloads that box through Boolean.valueOf
 * before delegating, and writes them to SQL as 1 and 0.
 */
package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import org.jdom.Element;

public class BooleanVector extends BaseVector{

	public BooleanVector() {
	}

	/**
	 * Unlike the Boolean[] constructor, whose base constructor treats null as empty, a null array
	 * here throws NullPointerException.
	 */
	public BooleanVector(boolean[] array) {
		for (int i=0; i<array.length; i++){
			add(array[i]);
		}
	}

	public BooleanVector(Boolean[] array) {
		super(array);
	}

	public BooleanVector(Element element) throws
			DortanorIllegalParameterException {
		// Each value text goes through the Boolean(String) constructor, so "TRUE" or "true" gives
		// true and any other text, such as "yes", gives false without an error.
		super(element,
					booleanClass == null ?
							booleanClass = classForName("java.lang.Boolean"): booleanClass);
	}

	public void add(Boolean element) {
		super.add(element);
	}

	public void add(boolean element) {
		add(Boolean.valueOf(element));
	}

	public void add(int index, Boolean element) {
		super.add(index, element);
	}

	public void add(int index, boolean element) {
		add(index, Boolean.valueOf(element));
	}

	public void addAll(BooleanVector elements) {
		super.addAll(elements);
	}

	public Boolean set(int index, Boolean element) {
		return (Boolean)super.setBase(index, element);
	}

	public Boolean set(int index, boolean element) {
		// Autoboxing makes the element non-null, so this always replaces the slot.
		return (Boolean)super.setBase(index, element);
	}

	public Boolean remove(int index) {
		return (Boolean)super.removeBase(index);
	}

	public boolean remove(Boolean element) {
		return super.removeBase(element);
	}

	public boolean contains(Boolean element) {
		return super.contains(element);
	}

	public boolean contains(boolean element) {
		return contains(Boolean.valueOf(element));
	}

	public int indexOf(Boolean element) {
		return super.indexOf(element);
	}

	public int indexOf(boolean element) {
		return indexOf(Boolean.valueOf(element));
	}

	public Boolean get(int index) {
		return (Boolean)super.getBase(index);
	}

	public String toSQL() {
		// For true, false, true this gives "(1,0,1)"; an empty vector gives "(NULL)".
		StringBuffer buffer = new StringBuffer("(");
		if (isEmpty()) {
			buffer.append("NULL");
		}
		else {
			buffer.append(get(0).booleanValue() ? 1 : 0);
			for (int i=1; i<size(); i++) {
				buffer.append(DELIMITER);
				buffer.append(get(i).booleanValue() ? 1 : 0);
			}
		}
		buffer.append(")");
		return buffer.toString();
	}

  /**
   * Cached Class for Boolean, filled on the first Element construction.
   */
  static Class booleanClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
