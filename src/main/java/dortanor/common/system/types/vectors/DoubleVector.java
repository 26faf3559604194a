package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;

import org.jdom.Element;

/**
 * Vector of Double values. Primitive overloads box their arguments before storing.
 */
public class DoubleVector extends BaseVector
{

    /**
     * Serialization's support
     */
    public DoubleVector()
    {
    }

    public DoubleVector(double[] elements)
    {
        // A null array gives an empty vector rather than an error.
        if (elements != null)
        {
            for (int i = 0; i < elements.length; i++)
            {
                add(elements[i]);
            }
        }
    }


    public DoubleVector(Double[] elements)
    {
        super(elements);
    }


    public DoubleVector(Element e) throws DortanorIllegalParameterException
    {
       // The Double class is cached on first use, so the base constructor builds its elements as
       // Double.
       super(e, doubleClass == null ? (doubleClass = loadClass ("java.lang.Double")) : doubleClass);
    }

    /**
       * Adds the specified double to the end of this vector.
       */
    public void add(Double element)
    {
        super.add(element);
    }


    /**
       * Adds the specified double (primitive) to the end of this vector.
       */
    public void add(double element)
    {
        // Boxes the value so that the Double overload does the work.
        add(new Double(element));
    }




    /**
       * Inserts the specified Double into this vector at the specified position.
       */
    public void add(int index, Double element)
    {
        super.add(index, element);
    }


    /**
       * Inserts the specified double (primitive) into this vector at the specified position.
       */
    public void add(int index, double element)
    {
        add(index, new Double(element));
    }

    /**
      * Appends all of the elements in the specified DoubleVector to the end of this list,
      * in the order that they are returned by the specified DoubleVectors's iterator.
      * The behavior of this operation is unspecified if the specified Collection (the DoubleVector's) collection
      * is modified while the operation is in progress.
      */
    public void addAll(DoubleVector elements)
    {
        super.addAll(elements);
    }


    /**
       * Replaces the Double value element at the specified position in this vector
       * with the specified element.
       * @return the element previously at the specified position.
       */
    public Double set(int index, Double element)
    {
        return (Double) super.setBase(index, element);
    }

    /**
       * Replaces the double value element at the specified position in this vector
       * with the specified element.
       * @return the element previously at the specified position.
       */
    public Double set(int index, double element)
    {
        return (Double) super.setBase(index, new Double(element));
    }


    /**
      * Removes the Double at the specified position from this vector and returns it.
      */
    public Double remove(int index)
    {
        return  (Double) super.removeBase(index);
    }

    /**
      * Removes the first occurrence of the specified Double object from this vector.
      * If the vector does not contain the element, it is unchanged. More formally,
      * removes the element with the lowest index i such that
      * <code>(element==null ? get(i)==null : element.equals(get(i)))</code>
      * (if such an element exists).
      */
    public boolean remove(Double element)
    {
        return super.removeBase(element);
    }




    /**
     * Returns <code>true</code> if this vector contains the specified element value.
     *
     * @param element value whose presence in this vector is to be tested.
     */
    public boolean contains(Double element)
    {
        return super.contains(element);
    }

    /**
     * Returns <code>true</code> if this vector contains the specified double value.
     *
     * @param element value whose presence in this vector is to be tested.
     */
    public boolean contains(double element)
    {
        // Double.equals compares bit patterns, so NaN is found but 0.0 does not match -0.0.
        return contains(new Double(element));
    }


    /**
      * Returns the index in this list of the first occurrence of the
      * specified element, or -1 if this list does not contain this double.
      *
      * @param element element to search for.
      */
    public int indexOf(Double element)
    {
        return super.indexOf(element);
    }


    /**
      * Returns the index in this list of the first occurrence of the
      * specified element, or -1 if this list does not contain this double.
      *
      * @param element element to search for.
      */
    public int indexOf(double element)
    {
        return indexOf(new Double(element));
    }

    /**
      * Returns the element at the specified position in this vector.
      */
    public Double get(int index)
    {
        return (Double) super.getBase(index);
    }


	static Class doubleClass;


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
