package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.Condition;
import dortanor.common.system.types.ObjectStateHolder;

import java.io.Serializable;
import java.util.Collections;

import org.apache.log4j.Category;

/**
 * Ordered list of Condition elements. Position determines both how filters are evaluated and the
 * condition_order numbers written out.
 */
public final class ConditionVector extends BaseVector implements Serializable
{

    private static final Category cat = Category.getInstance(ConditionVector.class.getName());

    /**
      * Serialization's support
      */
    public ConditionVector()
    {
    }

    public ConditionVector(String xmlString) throws DortanorException
    {
		if (xmlString != null)
		{
			ObjectStateHolderVector osh = null;
			try
			{
				// Parse errors are wrapped in an DortanorException together with the input text.
				osh = ObjectStateHolderVector.parseXml(xmlString, false);
			}
			catch (Exception e)
			{
				throw new DortanorException("Failed to convert " + xmlString + " to OSHV" + e);
			}

			init(osh);
        }
    }

    public ConditionVector(ObjectStateHolderVector osh) throws DortanorException
    {
        init(osh);
    }


    private void init(ObjectStateHolderVector osh) throws DortanorException
    {
        if (osh != null && !(osh.isEmpty()))
        {
            // Sorts the source's list before copying it. This assumes its elements are Comparable
            // and that valuesAsList exposes the backing list rather than a copy.
            Collections.sort(osh.valuesAsList());
            for (int i = 0; i < osh.size(); i++)
            {
                ObjectStateHolder o = (ObjectStateHolder) osh.get(i);
                Condition c = new Condition(o);
                // Inserting at i during a forward pass keeps the source's order, provided this
                // vector starts empty.
                add(i, c);
            }
        }
    }

    /**
     * Returns the Condition at the specified position.
     */
    public final Condition get(int index)
    {
        return (Condition) getBase(index);
    }

    /**
     * Appends all of the elements in the specified ConditionVector to the end of this list,
     * in the order that they are returned by the specified ConditionVectors's iterator.
     * The behavior of this operation is undefined if the specified Collection (the ConditionVector's) collection
     * is modified while the operation is in progress.
     */
    public void addAll(ConditionVector dcvals)
    {
        super.addAll(dcvals);
    }

    /**
        * Adds the specified Condition to the end of this list.
        */
    public final void add(Condition element)
    {
        super.add(element);
    }

    /**
       * Replaces the Condition at the specified position.
       */
    public final void set(int index, Condition element)
    {
        // The check allows index == size, which still falls outside the valid index range of the
        // underlying list.
        if (index <= size())
        {
            setBase(index, element);
        }
    }

    /**
       * Removes the Condition at the specified position and returns it.
       */
    public final Condition remove(int index)
    {
        return (Condition)removeBase(index);
    }

    /**
      * Removes the first occurrence of the specified element in this list.
      * If the list does not contain the element, it is unchanged. More formally,
      * removes the element with the lowest index i such that (o==null ? get(i)==null : o.equals(get(i)))
      * (if such an element exists).
      */
    public final boolean remove(Condition element)
    {
        return removeBase(element);
    }


     /**
       * Converts ConditionVector to ObjectStateHolderVector
       * with the assignment of the condition_order value of each condition.
       * The order is set due to the vector order - the first condition order will be
       * 1 (one).
       */
     public final ObjectStateHolderVector toDb()
     {
         // Builds the converted vector first, then overwrites each entry with the database form of
         // its condition.
         ObjectStateHolderVector osh = toObjectStateHolderVector();

         Condition c = null;
         ObjectStateHolder oshValue = null;

         for(int index = 0; index < this.size(); index ++)
         {
            c = this.get(index);
            oshValue = c.toDb();
            try
            {
                oshValue.setAttribute(AttributeSHFactory.createAttributeStateHolder(
                                      "condition_order",
                                      new Integer(index+1)));
            }
            catch (Exception e)
            {
                cat.error("ConditionVector toObjectStateHolderVector() failed", e);
            }

            // If setting the attribute failed, the entry is stored without condition_order and
            // only a log line is written.
            osh.set(index, oshValue);

         }

         return osh;
     }


     /**
       * Converts ConditionVector to ObjectStateHolderVector
       * with the assignment of the condition_order value of each condition.
       * The order is set due to the vector order - the first condition order will be
       * 1 (one).
       */
     public final ObjectStateHolderVector toObjectStateHolderVector()
     {
         ObjectStateHolderVector osh = new ObjectStateHolderVector();
         Condition c = null;
         ObjectStateHolder oshValue = null;

         for(int index = 0; index < this.size(); index ++)
         {
            c = this.get(index);
            oshValue = c.toObjectStateHolder();
            try
            {
                // Orders are numbered from 1, so the third condition gets condition_order 3.
                oshValue.setAttribute(AttributeSHFactory.createAttributeStateHolder(
                                      "condition_order",
                                      new Integer(index+1)));
            }
            catch (Exception e)
            {
                cat.error("ConditionVector toObjectStateHolderVector() failed", e);
            }

            osh.add(index, oshValue);

         }

         return osh;
     }

     /**
       * Converts ConditionVector to xml string
       */
     public final String toXmlString()
     {
         return toObjectStateHolderVector().toXmlString();
     }


    /**
      * Provides a textual description of the vector (for debugging purpose).
      */
    public final String toString()
    {
        String conditions = "\n";

        Condition c;

        if (this.size() > 0 )
        {
            for(int i = 0; i< this.size(); i++)
            {
                c = this.get(i);
                conditions = conditions + c.toString();
            }
        }

        return conditions;
    }

    /**
      * This method checks whether ObjectStateHolder obey the
      * ConditionVector filter.
      * @return boolean - true - whether the ObjectStateHolder
      * contains all the given attributes with their values and
      * false - if it is not.
      */
    public boolean isObayFilter(ObjectStateHolder osh)
    {
        // A null holder or an empty vector never matches.
        boolean obayFilter = false;

        // check for nulls and empty vector
        if (osh == null || this.size() <= 0) return obayFilter;

        // performing the logical conditions according to the logical operators
        // one by one.
        obayFilter = true;

        Condition c = null;
        String logicOperator = null;

        for (int i = 0; i < this.size(); i++)
        {
            c = this.get(i);
            logicOperator = c.getLogicalOperator();

            // After a failed term, the following terms are skipped until one marked "or" appears.
            // That "or" starts a new group, unless it is the last condition.
            if (!obayFilter)
            {
                if (logicOperator.equalsIgnoreCase("or") &&
                    i < (this.size() - 1))
                {
                    obayFilter = true;
                }
                continue;
            }
            else
            {
                // Each condition's logical operator applies between it and the next condition.
                obayFilter = c.isObayCondition(osh);

                if (logicOperator.equalsIgnoreCase("or"))
                {
                    if (obayFilter)
                    {
                        // A group that has matched up to an "or" decides the result as true at
                        // once.
                        return obayFilter;
                    }
                    else
                    {
                        // A failed "or" on the last condition leaves the result false.
                        if (i < (this.size() -1))
                        {
                            obayFilter = true;
                        }
                    }
                }

            }
        }

        return obayFilter;
    }


    /**
      * This method checks whether all ObjectStateHolders vector obey the
      * ConditionVector filter - the method returns the index of each successfully
      * filtered ObjectStateHolder (these indexes belongs to ObjectStateHolderVector).
      * @return IntegerVector - contains all indexes which successfully filtered.
      */
    public final IntegerVector isObayFilter(ObjectStateHolderVector osv)
    {
        IntegerVector filteredOSHIndexes = new IntegerVector();

        // check for nulls
        if (osv == null) return filteredOSHIndexes;

        ObjectStateHolder osh = null;

        for(int i = 0; i < osv.size(); i++)
        {
            osh = osv.get(i);

            // isObayFilter method checks for null
            if (isObayFilter(osh))
            {
                // Records positions in the input vector, not the holders themselves.
                filteredOSHIndexes.add(i);
            }

        }

        return filteredOSHIndexes;
    }

    public boolean consistOf(String attributeName)
    {

        int size = this.size();

        for (int i = 0; i < size; i++ )
        {
            Condition c = get(i);

            // True as soon as any condition refers to the attribute.
            if (c.consistOf(attributeName) == true) return true;
        }

        return false;
    }
}
