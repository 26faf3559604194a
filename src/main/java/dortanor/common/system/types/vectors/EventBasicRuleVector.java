package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.events.EventBasicRule;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * Ordered list of EventBasicRule elements. Position is written out as eventrules_order.
 */
public final class EventBasicRuleVector extends BaseVector implements Serializable
{

    private static final Category cat = Category.getInstance(EventBasicRuleVector.class.getName());

    /**
      * Serialization's support
      */
    public EventBasicRuleVector()
    {
    }


    public EventBasicRuleVector(ObjectStateHolderVector osh) throws DortanorException
    {
        init(osh);
    }


    private void init(ObjectStateHolderVector osh) throws DortanorException
    {
        if (osh != null && !(osh.isEmpty()))
        {
            // Sorts the source by its stored order first, so positions here follow
            // eventrules_order.
            osh.sort("eventrules_order");
            for (int i = 0; i < osh.size(); i++)
            {
                ObjectStateHolder o = (ObjectStateHolder) osh.get(i);
                EventBasicRule c = new EventBasicRule(o);
                // Inserts at i in a forward pass, which keeps the sorted order when this vector
                // starts empty.
                add(i, c);
            }
        }
    }

    /**
     * Returns the EventBasicRule at the specified position.
     */
    public final EventBasicRule get(int index)
    {
        return (EventBasicRule) getBase(index);
    }


    /**
        * Adds the specified EventBasicRule to the end of this list.
        */
    public final void add(EventBasicRule element)
    {
        super.add(element);
    }

    /**
       * Replaces the EventBasicRule at the specified position.
       */
    public final void set(int index, EventBasicRule element)
    {
        // The check allows index == size, which still falls outside the valid index range of the
        // underlying list.
        if (index <= size())
        {
            setBase(index, element);
        }
    }

    /**
       * Removes the EventBasicRule at the specified position and returns it.
       */
    public final EventBasicRule remove(int index)
    {
        return (EventBasicRule)removeBase(index);
    }

    /**
      * Removes the first occurrence of the specified element in this list.
      * If the list does not contain the element, it is unchanged. More formally,
      * removes the element with the lowest index i such that (o==null ? get(i)==null : o.equals(get(i)))
      * (if such an element exists).
      */
    public final boolean remove(EventBasicRule element)
    {
        return removeBase(element);
    }


     /**
       * Converts EventBasicRuleVector to ObjectStateHolderVector
       */
     public final ObjectStateHolderVector toDb()
     {
         // Builds the converted vector first, then replaces each entry with the rule's database
         // form and its order.
         ObjectStateHolderVector osh = toObjectStateHolderVector();

         EventBasicRule c = null;
         ObjectStateHolder oshValue = null;

         for(int index = 0; index < this.size(); index ++)
         {
            c = this.get(index);
            oshValue = c.toDb();
            try
            {
                oshValue.setAttribute(AttributeSHFactory.createAttributeStateHolder(
                                      "eventrules_order",
                                      new Integer(index+1)));
            }
            catch (Exception e)
            {
                // If setting the attribute failed, the entry keeps no eventrules_order and only a
                // log line is written.
                cat.error("EventBasicRuleVector toObjectStateHolderVector() failed", e);
            }

            osh.set(index, oshValue);

         }

         return osh;

     }

     /**
       * Converts EventBasicRuleVector to ObjectStateHolderVector
       * with the assignment of the eventrules_order value of each rule.
       * The order is set due to the vector order - the first rule order will be
       * 1 (one).
       */
     public final ObjectStateHolderVector toObjectStateHolderVector()
     {
         ObjectStateHolderVector osh = new ObjectStateHolderVector();
         EventBasicRule c = null;
         ObjectStateHolder oshValue = null;

         for(int index = 0; index < this.size(); index ++)
         {
            c = this.get(index);
            oshValue = c.toObjectStateHolder();
            try
            {
                // Orders are numbered from 1, matching the sort key used in init.
                oshValue.setAttribute(AttributeSHFactory.createAttributeStateHolder(
                                      "eventrules_order",
                                      new Integer(index+1)));
            }
            catch (Exception e)
            {
                cat.error("EventBasicRuleVector toObjectStateHolderVector() failed", e);
            }

            osh.add(index, oshValue);

         }

         return osh;
     }




    /**
      * Provides a textual description of the vector (for debugging purpose).
      */
    public final String toString()
    {
        String conditions = "\n";

        EventBasicRule c;

        if (this.size() > 0)
        {
            for (int i = 0; i < this.size(); i++)
            {
                c = this.get(i);
                conditions = conditions + c.toString();
            }
        }

        return conditions;
    }

}
