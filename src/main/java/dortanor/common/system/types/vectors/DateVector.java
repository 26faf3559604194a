package dortanor.common.system.types.vectors;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.parser.DateParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

/**
 * Vector of java.util.Date values. String input goes through DateParser in both directions.
 */
public class DateVector extends BaseVector
{

    /**
    * Serialization's support
    */
    public DateVector()
    {
    }


    public DateVector(Date[] dates)
    {
        super(dates);
    }


    public DateVector(Element e) throws DortanorIllegalParameterException
    {
       List list = e.getChildren("value");

       // Without value children, the vector stays empty.
       if (list == null)
       {
           return;
       }

       try
       {
         for (int i = 0; i < (list.size()); i++)
         {
             add (DateParser.parse(((Element)list.get(i)).getTextTrim()));
         }
       }
       catch (Exception ex)
       {
           // A value that fails to parse aborts the whole load. The message carries the element
           // text, not the cause.
           throw new DortanorIllegalParameterException("Incompatible value type: " + e.toString());
       }

    }


    /**
       * Adds the specified date to the end of this vector.
       */
    public void add(Date element)
    {
        super.add(element);
    }

    /**
       * Adds the specified date as string to the end of this vector.
       * The input String will be converted to Date type by DateParser
       */
    public void add(String element)
    {
        // Parses the string before storing it, so the vector holds only Date objects.
        add(DateParser.parse(element));
    }


    /**
       * Inserts the specified Date into this vector at the specified position.
       */
    public void add(int index, Date element)
    {
        super.add(index, element);
    }


    /**
      * Inserts the specified String (formatted as DateParser format) into this vector at the specified position.
      */
    public void add(int index, String element)
    {
        add(index, DateParser.parse(element));
    }

    /**
      * Appends all of the elements in the specified DateVector to the end of this list,
      * in the order that they are returned by the specified DateVectors's iterator.
      * The behavior of this operation is unspecified if the specified Collection (the DateVector's) collection
      * is modified while the operation is in progress.
      */
    public void addAll(DateVector dcvals)
    {
        super.addAll(dcvals);
    }


    /**
      * Replaces the Date value element at the specified position in this vector
      * with the specified element.
      * @return the element previously at the specified position.
      */
    public Date set(int index, Date value)
    {
        return (Date) super.setBase(index, value);
    }

    /**
      * Replaces the Date value element at the specified position in this vector
      * with the specified element.
      * @return the element previously at the specified position.
      */
    public Date set(int index, String value)
    {
        return (Date) super.setBase(index, DateParser.parse(value));
    }


    /**
     * Removes the Date at the specified position from this vector and returns it.
     */
    public Date remove(int index)
    {
        return  (Date) super.removeBase(index);
    }

    /**
      * Removes the first occurrence of the specified Date object from this vector.
      * If the vector does not contain the element, it is unchanged. More formally,
      * removes the element with the lowest index i such that
      * <code>(element==null ? get(i)==null : element.equals(get(i)))</code>
      * (if such an element exists).
      */
    public boolean remove(Date element)
    {
        return super.removeBase(element);
    }


    /**
      * Removes the first occurrence of the specified Date object from this vector.
      * If the vector does not contain the element, it is unchanged. More formally,
      * removes the element with the lowest index i such that
      * <code>(element==null ? get(i)==null : element.equals(get(i)))</code>
      * (if such an element exists).
      */
    public boolean remove(String element)
    {
        // Matching relies on Date equality, so the parsed string must resolve to exactly the
        // stored instant.
        return remove(DateParser.parse(element));
    }


    /**
     * Returns <code>true</code> if this vector contains the specified date value.
     *
     * @param element value whose presence in this vector is to be tested.
     */
    public boolean contains(Date element)
    {
        return super.contains(element);
    }


    /**
      * Returns <code>true</code> if this vector contains the specified date value.
      *
      * @param element value whose presence in this vector is to be tested.
      */
    public boolean contains(String element)
    {
        return contains(DateParser.parse(element));
    }


    /**
      * Returns the index in this list of the first occurrence of the
      * specified element, or -1 if this list does not contain this date.
      *
      * @param element element to search for.
      * @see java.util.Date
      */
    public int indexOf(Date element)
    {
        return super.indexOf(element);
    }


    /**
      * Returns the index in this list of the first occurrence of the
      * specified element, or -1 if this list does not contain this date.
      *
      * @param element element to search for.
      * @see java.util.Date
      */
    public int indexOf(String element)
    {
        return indexOf(DateParser.parse(element));
    }


    /**
      * Returns the element at the specified position in this vector.
      */
    public Date get(int index)
    {
        return (Date) super.getBase(index);
    }


    /**
      * Converts vector's values to string's representation - all the
      * date values will be transformed to string according to predetermined
      * DateParser's format. The string's return value then is appropriate to
      * be used in an SQL statement.
      *
      * @return        value's string.
      */
    public String toSQLAsString()
    {
        // An empty vector yields "(NULL)" so the SQL IN list is still valid.
        StringBuffer buffer = new StringBuffer("(");

        if (this.isEmpty())
        {
            buffer.append("NULL");
        }
        else
        {
            buffer.append("'");
            // DateParser.parse also formats a Date back into text.
            buffer.append(DateParser.parse(this.get(0)));
            buffer.append("'");

            for (int index=1; index < this.size(); index++)
            {
                buffer.append(",");
                buffer.append("'");
                buffer.append(DateParser.parse(this.get(index)));
                buffer.append("'");
            }
        }

        buffer.append(")");

        return buffer.toString();
    }


    public Element toXml()
    {
        Element element = new Element("vector");
        for (int i=0; i < size(); i++)
        {
            Element valueE = new Element("value");
            valueE.setText(DateParser.parse(get(i)));
            element.addContent(valueE);
        }
        return element;
    }


    /**
      * Converts vector's values to SQL-date representation - all the
      * date values will be transformed to oracle predetermined
      * to_date(String, format) function. The string's return value then is appropriate to
      * be used in an SQL statement.
      *
      * @return        value's string.
      */
    public String toSQL()
    {
        StringBuffer buffer = new StringBuffer("(");

        if (this.isEmpty())
        {
            buffer.append("NULL");
        }
        else
        {
            buffer.append("TO_DATE('");
            buffer.append(DateParser.parse(this.get(0)));
            buffer.append("', ");
            // This format mask is appended to SQL as a quoted Oracle date format string.
            buffer.append("'YYYY.MM.DD\"_\"HH24:MI:SS'");
            buffer.append(")");

            for (int index=1; index < this.size(); index++)
            {
                buffer.append(",");
                buffer.append("TO_DATE('");
                buffer.append(DateParser.parse(this.get(index)));
                buffer.append("', ");
                buffer.append("'YYYY.MM.DD\"_\"HH24:MI:SS'");
                buffer.append(")");
            }
        }

        buffer.append(")");

        return buffer.toString();
    }

   public StringBuffer toXmlString(StringBuffer buffer, Comparator comparator)
   {
     buffer.append("<"); buffer.append("vector");

     if (isEmpty())
     {
         buffer.append("/>");
     }
     else
     {
         buffer.append(">");
         // use custom sort in case the requester wants a specific sorting method
         if (comparator != null)
         {
       // Sorts the backing list itself, which changes the vector's own order.
       Collections.sort(_vector, comparator);
         }
         for (int i=0; i < size(); i++)
         {
        buffer.append("<"); buffer.append("value"); buffer.append(">");
        buffer.append(DateParser.parse((Date)getBase(i)));
        buffer.append("</"); buffer.append("value"); buffer.append(">");
         }
         buffer.append("</"); buffer.append("vector"); buffer.append(">");
     }
     return buffer;
    }

}
