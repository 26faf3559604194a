package dortanor.common.utils.xml;

import dortanor.common.system.types.vectors.BaseVector;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX hander used inside element handler to handle vector elements.(String
 * Vector and CMDB Ids vector) You should show some knowledge about SAX library
 * to use this class. <br>
 * To handle XML like this:<br>
 *  
 * <pre>
 *  
 *      
 *  
 *      &lt;vector&gt;
 *  
 *      &lt;value&gt;string1&lt;/value&gt;
 *  
 *      &lt;value&gt;string2&lt;/value&gt;
 *  
 *      &lt;value&gt;string3&lt;/value&gt;
 *  
 *      &lt;/vector&gt;
 *  
 *      
 *  
 * </pre> <br>
 * 1. Create a vector handler <br>
 * 2. Pass vector element start and end in const handler. <br>
 * 3. Get vector when all the element handled. <br>
 */
public class VectorHandler extends DefaultHandler {
    private static final String VALUE = "value";

    private static final String VECTOR = "vector";

    private StringBuffer chars = new StringBuffer();

    private CharsHandler handler;

    public void characters(char ch[], int start, int length) {
        // SAX may deliver one text node in several chunks, so chunks are appended and read only at
        // endElement.
        if (chars != null) chars.append(ch, start, length);
    }

    /**
	 * This method should be wrapped inside endElement
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @throws org.xml.sax.SAXException
	 */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Closing the wrapper element adds nothing; values are stored only when each value element
        // closes.
        if (localName.equals(VECTOR)) return;
        // The text gathered since the matching start is passed on as one value, then the buffer is
        // emptied for the next value.
        if (localName.equals(VALUE)) {
            // With nested or mixed content, text from all child nodes is joined into a single
            // value, because the buffer is shared.
            handler.putObject(chars.toString());
            this.chars.delete(0, chars.length());
        } else throw new SAXException("unknown element: " + localName);
    }

    /**
     * This method should be wrapped inside startElement
     * 
     * @param uri
     * @param localName
     * @param qName
     * @param attributes
     * @exception org.xml.sax.SAXException
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        // Any element other than vector or value aborts the parse with a SAXException, so the
        // handler accepts only this flat layout.
        if (localName.equals(VECTOR)) return;
        if (localName.equals(VALUE)) {
            // Text that appeared before this value element, such as whitespace between elements,
            // is dropped so it is not stored with the value.
            if (chars.length() > 0) chars.delete(0, chars.length());
        } else throw new SAXException("unknown element: " + localName);

    }

    /**
     * Get the vector that holds the values. <br>
     * To get string vector, return StringVector.<br>
     * To get CMDB Ids vector, return CmdbIdsVector.<br>
     * 
     * @return BaseVector
     */
    public BaseVector getVector() {
        // The concrete type depends on the factory used: a StringVector from getStringHandler, a
        // CmdbIdsVector from getCMDBHandler.
        return handler.getVector();
    }

    /**
     * A const handler to handle the element value. <br>
     * This can return string vector.
     */
    private static class CharsHandler {

        /**
         * Subclasses replace this in their constructor, and putObject casts to the matching vector
         * type.
         */
        protected BaseVector vector = new StringVector();

        CharsHandler() {
        }

        /**
         * Save the element in the vector. Here we just save the string. Implement you own to
         * desterilize object.
         * 
         * @param chars
         */
        void putObject(String chars) {
            ((StringVector) vector).add(chars);
        }

        public BaseVector getVector() {
            return vector;
        }
    }

    /**
     * Another const handler to handle the element value that can return CMDB Id vector. Instead
     * of return String object, the value should be object reference for CMDB object or CMDB link.
     * The object could be serialized out as string. <SUB> This class used for getting the Vectors
     * from view definition. </SUB>
     */
    public static class CmdbIdCharsHandler extends CharsHandler {
        /**
         * Init the CMDB ids vector.
         */
        CmdbIdCharsHandler() {
            // Replaces the StringVector set by the parent initializer, which runs first, so the
            // CmdbIdsVector casts in putObject succeed.
            vector = new CmdbIdsVector();
        }

        /**
         * Override parent method. <SUB>typically called from endElement </SUB>
         * 
         * @param chars
         */
        void putObject(String chars) {
            // The trimmed text is split by CmdbIdsVector into a type name and the id data;
            // surrounding whitespace from pretty-printed XML is ignored.
            String type = CmdbIdsVector.toElementType(chars.toString().trim());
            String cmdbId = CmdbIdsVector.toElementData(chars.toString().trim());
            // Only the exact type name "CmdbLinkID" gives a link id; every other type name is
            // restored as an object id.
            if (type.equals("CmdbLinkID")) //$NON-NLS-1$
                ((CmdbIdsVector) vector).add(CmdbLinkID.Factory.restoreLinkID(cmdbId));
            else
                ((CmdbIdsVector) vector).add(CmdbObjectID.Factory.restoreObjectID(cmdbId));
        }
    }

    /**
     * Instances come only from the two factories, which always set the value handler before use.
     */
    private VectorHandler() {
    }

    /**
     * Get the string vector handler.
     */
    public static VectorHandler getStringHandler() {
        VectorHandler ret = new VectorHandler();
        ret.handler = new CharsHandler();
        return ret;
    }

    /**
     * Get the CMDB vector handler.
     */
    public static VectorHandler getCMDBHandler() {
        VectorHandler ret = new VectorHandler();
        ret.handler = new CmdbIdCharsHandler();
        return ret;
    }
}
