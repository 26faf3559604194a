package dortanor.common.system.types.vectors;

import dortanor.common.system.defines.DortanorComparator;
import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.utils.xml.BaseParser;
import dortanor.common.utils.xml.XmlHelper;
import dortanor.common.utils.zip.Zipper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * The OSHV holds a list of object state holders (objects and links).
 * It can be written as XML or in zip format.
 */
public class ObjectStateHolderVector extends BaseVector implements Serializable {

    /** Static variable to get category instance */
    static Category cat = Category.getInstance(ObjectStateHolderVector.class.getName());


    /**
     * Constructs a new empty Result Vector.
     */
    public ObjectStateHolderVector() {
        super();
    }

    /**
     * Creates a ResultVector by parsing an XML InputStream, which might be zipped.
     * @param	InputStream	xmlStream	The XML input stream
     * @param	boolean	isZip		If the input stream is zipped
     * @return	ResultVector	The new vector
     */
    public static ObjectStateHolderVector parseXml(InputStream xmlStream, boolean isZip) throws DortanorIllegalParameterException {
        return (ObjectStateHolderVector) BaseParser.parseXml(xmlStream, isZip);
    }

    /**
     * Creates a ResultVector by parsing an XML InputSteam.
     * @param	InputStream	xmlStream	The XML input stream
     * @return	ResultVector	The new vector
     */
    public static ObjectStateHolderVector parseXml(InputStream xmlStream) throws DortanorIllegalParameterException {
        return (ObjectStateHolderVector) BaseParser.parseXml(xmlStream);
    }

    /**
     * Creates a ResultVector by parsing an XML string, which might be zipped.
     * @param	String	xmlString	The input string
     * @param	boolean	isZip		If the input string is zipped
     * @return	ResultVector	The new vector
     */
    public static ObjectStateHolderVector parseXml(String xmlString, boolean isZip) throws DortanorIllegalParameterException {
        return (ObjectStateHolderVector) BaseParser.parseXml(xmlString, isZip);
    }

    /**
     * Creates a ResultVector by parsing an XML string.
     * @param	String	xmlString	The input string
     * @return	ResultVector	The new vector
     */
    public static ObjectStateHolderVector parseXml(String xmlString) throws DortanorIllegalParameterException {
        return (ObjectStateHolderVector) BaseParser.parseXml(xmlString);
    }

    /**
     * Creates a ResultVector by parsing an XML byte buffer.
     * @param	byte[]	xmlBuffer	The XML bytes
     * @return	ResultVector	The new vector
     */
    public static ObjectStateHolderVector parseXml(byte[] xmlBuffer) throws DortanorIllegalParameterException {
        return (ObjectStateHolderVector) BaseParser.parseXml(new ByteArrayInputStream(xmlBuffer));
    }

    /**
     * Constructs a ResultVector by parsing XML element
     * @param Element element The XML element
     */
    public ObjectStateHolderVector(Element element) throws DortanorIllegalParameterException {
        xmlParser(element);
    }

	/**
	 * Clone the current OSHV.
	 * @return	A new clone of the current OSHV
	*/
	public Object deepClone() {
		try {
			// The superclass clone is shallow, so the copy is emptied here and refilled with deep
			// copies of each holder below.
			ObjectStateHolderVector cloneVector = (ObjectStateHolderVector)super.clone();
			cloneVector.clear();
			for (int i = 0;i<this.size();i++) {
				// Each element is deep cloned so that changes to the copy's holders never reach
				// this vector's holders.
				cloneVector.add((ObjectStateHolder)(this.get(i)).deepClone());
			}
			return(cloneVector);
		} catch (CloneNotSupportedException e) {
			// The class is cloneable through its superclass, so this is treated as an internal
			// error instead of a checked failure.
			throw new InternalError();
		}
	}

    /**
     * Parse an XML element to a ResultVector.
     * @param Element element The XML element
     */
    private void xmlParser(Element element) throws DortanorIllegalParameterException {
        if (element == null) {
            throw new DortanorIllegalParameterException("Element is null");
        } else if (!element.getName().equals("vector")) {
            throw new DortanorIllegalParameterException("Wrong root element name: " + element.getName());
        }

        // Children with any name other than "object" are ignored, and an empty root gives an empty
        // vector.
        List list = element.getChildren("object");
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            add(new ObjectStateHolder((Element)list.get(i)));
        }
    }

    /**
     * Appends the specified element to the end of the vector
     * @param	StateHolder	element	The element to inserted
     */
    public void add(ObjectStateHolder element) {
        super.add(element);
    }

    /**
     * Append a Result Vector to the current vector
     * @param	ResultVector	vector	The result vector to append to the current one (order HONORED)
     */
    public void addAll(ObjectStateHolderVector elements) {
        super.addAll(elements);
    }

    /**
     * Inserts the specified element at the given index
     * @param	int		index		The index to insert at
     * @param	StateHolder	element	The element to inserted
     */
    public void add(int index, ObjectStateHolder element) {
        super.add(index, element);
    }

    /**
     * Set an element at a specific index. Replace the existed element.
     * @param	int		index		The index of element to set
     * @param	StateHolder	element	The element to set
     * @return	StateHolder	The previous element
     */
    public ObjectStateHolder set(int index, ObjectStateHolder element) {
        return (ObjectStateHolder)super.setBase(index, element);
    }

    /**
     * Removes an element from the vector at a certain position
     * @param	int index	The position of the element to remove
     * @return	StateHolder    The removed element
     */
    public ObjectStateHolder remove(int index) {
        return (ObjectStateHolder)super.removeBase(index);
    }

    /**
     * Removes the given element from the vector
     * @param	StateHolder element	The element to remove
     * @return	boolean    True if the element was removed
     */
    public boolean remove(ObjectStateHolder element) {
        return super.removeBase(element);
    }

    public boolean contains(ObjectStateHolder element) {
        return super.contains(element);
    }

	/**
	 * Returns true if the objectID is in the vector, false otherwise
	 */
	public boolean contains(Object objectID) {
		// Matching compares the string forms of the ids, so an id object and its string form count
		// as equal; a null objectID throws here.
		for (int i = 0; i < size(); i++) {
			ObjectStateHolder osh = (ObjectStateHolder) get(i);
			if (osh.getCmdbId().toString().equals(objectID.toString()))
				return true;
		}
		return false;
	}


    /**
     * Returns the index of the first occurrence of the specified element in this vector,
     * or -1 if this vector does not contain the element.
     */
    public int indexOf(ObjectStateHolder element) {
        return super.indexOf(element);
    }

    /**
     * Get an element at a certain position.
     * @param	int	index	The position fo the element
     * @return	StateHolder	The element in the position
     */
    public ObjectStateHolder get(int index) {
        return (ObjectStateHolder)super.getBase(index);
    }

	/**
	 * Returns a new OSHV which is the subvector reult of calling get(index)
	 * for each element is the range between from and to.
	 */
	public ObjectStateHolderVector getSubVector(int from, int to) {
		ObjectStateHolderVector result = new ObjectStateHolderVector();
		// The from index is inclusive and to is exclusive; the holders are shared with this
		// vector, not copied.
		for (int i = from; i<to; i++) {
			result.add(get(i));
		}
		return result;
	}

	public CmdbIdsVector getIdVector() {
		CmdbIdsVector idVector = new CmdbIdsVector();
		for (int i=0; i<super.size(); i++) {
			ObjectStateHolder osh = (ObjectStateHolder)get(i);
			// id type 12 is an object id, anything else a link id
			if (osh.getCmdbIdType() == 12)
				idVector.add(osh.getCmdbObjectId());
			else
				idVector.add(osh.getCmdbLinkId());
		}
		return idVector;
	}


    /**
     * Get XML element of the result vector, with one child element per state holder.
     * @return Element The XML element of the vector
     */
    public Element toXml() {

        Element root = new Element("vector");

        for (int i = 0; i < size(); i++) {
            root.addContent(((ObjectStateHolder)get(i)).toXml());
        }
        return root;
    }

    /**
     * Get a zip version of the XML version of the result vector.
     * @return byte[] The zip version
     */
    public byte[] toZip() throws DortanorIllegalParameterException, IOException {
        // The XML is encoded as UTF-8 before zipping, so the unzipping side must decode it as
        // UTF-8.
        return Zipper.zip(new ByteArrayInputStream(toXmlString().getBytes("UTF-8")));
    }


    /**
     * Returns the byte array of the serialization of this instance of OSHV
     * @return byte[] The byte array having all the objects of the OSHV
     */
    public byte[] toZipBySerialization() throws DortanorIllegalParameterException, IOException {
	// This zips the serialized Java object instead of XML, so only a reader holding these classes
	// can restore it.
	return Zipper.zip(this);
    }



    /**
     * Get the String version of a zip version of the XML version of the result vector.
     * @return String The string version of the zip version
     */
    public String toZipString() throws DortanorIllegalParameterException, IOException {
        return Zipper.zip(new ByteArrayInputStream(toXmlString().getBytes("UTF-8")), false);
    }

  	/**
  	 *  Return the CMDB id vector in parenthesis, separated by comma (format (id1,id2,..))
  	 */
  	 public String toSQL() {
  	 	StringBuffer buffer = new StringBuffer();
  	 	buffer.append("(");
  	 	// An empty vector gives "(NULL)", so an SQL IN clause built from it stays valid and
  	 	// matches no rows.
  	 	if (isEmpty())
  	 		buffer.append("NULL");
  	 	else {
  	 		ObjectStateHolder osh = (ObjectStateHolder)get(0);
  	 		Object cmdbId = osh.getCmdbId();
  	 		// Ids are written as given, with no quoting, so this suits only ids whose string form
  	 		// is a valid SQL literal; for ids 5, 7 and 9 the result is "(5,7,9)".
  	 		buffer.append(cmdbId);

  	 		for (int i=1; i<size(); i++) {
  	 			buffer.append(",");
  	 			osh = (ObjectStateHolder)get(i);
  	 			cmdbId = osh.getCmdbId();
  	 			buffer.append(cmdbId);
  	 		}
  	 	}
  	 	buffer.append(")");
  	 	return buffer.toString();
  	 }

  	 public void sort(java.util.Comparator comparator) {
  	 	super.sort(comparator);
  	 }

  	 public void sort(final StringVector attrs, final boolean ascendent) {
  	 	java.util.Comparator comparator = new java.util.Comparator() {
	      	public int compare(Object o1, Object o2) {
	      		// A descending sort swaps the operands, which also reverses the null ordering
	      		// below.
	      		if (ascendent == false) {
	      			Object temp = o1;
	      			o1 = o2;
	      			o2 = temp;
	      		}
	      		int result = 0;
	      		// Attributes are compared in the given order, and a later attribute is used only
	      		// to break a tie on an earlier one.
	      		for (int i=0; result == 0 && i < attrs.size(); i++) {
	      			AttributeStateHolder attrOne = ((ObjectStateHolder)o1).getAttribute(attrs.get(i));
	      			AttributeStateHolder attrTwo = ((ObjectStateHolder)o2).getAttribute(attrs.get(i));
	      			Object valOne = (attrOne == null) ? null : attrOne.getValue();
	      			Object valTwo = (attrTwo == null) ? null : attrTwo.getValue();
	      			if (valOne != null && valTwo != null) {
	      				try {
	      					result = ((Comparable)valOne).compareTo(valTwo);
	      				}
	      				catch (ClassCastException ex) {
				      		if (valOne instanceof java.util.Date && valTwo instanceof java.util.Date) {
				      			long timeOne = ((java.util.Date)valOne).getTime();
				      			long timeTwo = ((java.util.Date)valTwo).getTime();
				      			result = (timeOne < timeTwo) ? -1 : ((timeOne == timeTwo) ? 0 : 1);
				      		}
			      			else if (valOne instanceof Boolean && valTwo instanceof Boolean ) {
			      				// False sorts before true.
			      				result = valOne.equals(valTwo) ? 0 : ((Boolean)valOne).booleanValue()? 1 : -1;
			      			}
			      			else {
			      				throw ex;
			      			}
	      				}
	      			}
	      			else if (valOne == null && valTwo != null) {
	      				result = 1;
	      			} else if  (valOne != null && valTwo == null) {
	      				result = -1;
	      			}
	      		}
	      		return result;
	      	}
	      };

	      sort(comparator);
  	 }

  	 public void sort(final StringVector attrs) {
  	 	sort(attrs, true);
  	 }

  	 public void sort(String attrName, boolean ascendent) {
  	 	StringVector attrs = new StringVector(new String[]{attrName});
	      sort(attrs, ascendent);
  	 }

  	 public void sort(String attrName) {
  	 	sort(attrName, true);
  	 }

   	 /**
   	 * Creates a new ResultVector that contains a subset of the original vector inside this vector
   	 * and between indexFrom (inclusive) and indexTo (exclusive)
   	 */
  	 public ObjectStateHolderVector subList(int indexFrom,int indexTo) {
  	 	return (ObjectStateHolderVector)super.subListBase(indexFrom, indexTo);
  	 }

    /**
     * Get the String tobe used as XML string
     * @return	String	The XML string
     */
    public String toXmlString() {
        return toXmlString(true);
    }

    /**
     * Get the String tobe used as XML string
     * @return	String	The XML string
     */
    public String toXmlString(boolean fEncoding) {
        return toXmlString(new StringBuffer(100), fEncoding).toString();
    }

    /**
     * Place the XML output into the provided StringBuffer. No string concatenations.
     * @param buffer The buffer to use to extend
     */
    public StringBuffer toXmlString(StringBuffer buffer, boolean fEncoding) {
        return toXmlString(buffer, fEncoding, null);
    }

    /**
     * A non-null comparator also reorders this vector in place, and it is passed down to each
     * holder.
     */
    public StringBuffer toXmlString(StringBuffer buffer, boolean fEncoding, Comparator comp) {
        if (fEncoding) {
            buffer.append(XmlHelper.getEncoding(SystemParameters.XML_DEFAULT_ENCODING));
        }
        buffer.append('<');
        buffer.append("vector");
        if (isEmpty()) {
            // An empty vector is written as the self-closing element "<vector/>".
            buffer.append("/>");
        }
        else {
            buffer.append('>');

            if (comp != null) {
		    Collections.sort(_vector, comp);
            }
            for (int i = 0; i < size(); i++) {
                ((ObjectStateHolder)get(i)).toXmlString(buffer, false, comp);
            }

            buffer.append("</");
            buffer.append("vector");
            buffer.append('>');
        }

        return buffer;
    }

    public ObjectStateHolder remove(ObjectStateHolder osh, DortanorComparator comp) {
        ObjectStateHolder result = null;
        result = findAndremove(osh, comp, true);
        return result;
    }

    private ObjectStateHolder findAndremove(ObjectStateHolder osh, DortanorComparator comp, boolean doRemove) {
        ObjectStateHolder result = null;
        // Only the first holder the comparator matches is returned or removed, and the loop stops
        // there.
        for (int i=0; i<_vector.size() && result == null; i++) {
            ObjectStateHolder current = (ObjectStateHolder)get(i);
            if (comp.equals(current, osh)) {
                result = current;
                if (doRemove) {
                    this.remove(i);
                }
            }
        }
        return result;
    }

    public ObjectStateHolder find(ObjectStateHolder osh, DortanorComparator comp) {
        return findAndremove(osh, comp, false);
    }

    /**
     * Each distinct object class gives one "logicGroup" holder whose "data" attribute is the
     * vector of that class's members.
     */
    public ObjectStateHolderVector groupByClass() throws DortanorIllegalParameterException {
	    ObjectStateHolderVector result = new ObjectStateHolderVector();
	    Map vectorsByClass = new HashMap();
	    // The walk runs from the end, so both the groups and their members come out in reverse of
	    // this vector's order.
	    for (int i=size()-1; i>=0; i--) {
		    ObjectStateHolder osh = (ObjectStateHolder)this.get(i);
		    // Create Object for the type of the current element
		    ObjectStateHolderVector vec = (ObjectStateHolderVector)vectorsByClass.get(osh.getObjectClass());
		    if (vec == null) {
			    ObjectStateHolder group = new ObjectStateHolder();
			    group.setObjectClass("logicGroup");
			    group.setAttribute(new AttributeStateHolder("groupClass", osh.getObjectClass()));
			    vec = new ObjectStateHolderVector();
			    group.setAttribute(new AttributeStateHolder("data", vec));
			    result.add(group);
			    vectorsByClass.put(osh.getObjectClass(), vec);
		    }

		    // Add the current element to its group object
		    vec.add(osh);
	    }
	    return result;
	}


}
