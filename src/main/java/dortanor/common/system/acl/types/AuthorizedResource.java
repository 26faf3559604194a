package dortanor.common.system.acl.types;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.xml.CommonParser;
import dortanor.common.utils.xml.IParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * AuthorizedResource represents a set of security permissions
 * assigned to a specified resource and a role. The resource can
 * belong to all classes{N/C}, to a specified class(name), entire manager or
 * to a specified class(name)/resource. The structure represents a
 * full share of the role in a specified resource.<br>
 */
public class AuthorizedResource implements IParser, Serializable {

    /** Object's logger. */
    protected static Category cat = Category.getInstance(AuthorizedResource.authorizedResourceClass == null ?
        (authorizedResourceClass = loadClass("dortanor.common.system.acl.types.AuthorizedResource")) :
        AuthorizedResource.authorizedResourceClass);

    //keep everything as serializable
    private String _manager;
    /**
     * "N/R" and "N/C" are sentinels meaning "no specific resource" and "all classes". Setters turn
     * null into them, so getters never return null for these fields.
     */
    private String _resource = "N/R";
    private String _className = "N/C";
    
    /** seciurity bit mask */
    private int _securityNumber = 0;

    public static final String XML_ROOT = "authorized_resource";
    public static final String XML_MANAGER = "manager";
    public static final String XML_RESOURCE = "resource";
    public static final String XML_CLASS = "class";
    public static final String XML_SEC_NUMBER = "permission";

    protected AuthorizedResource() { }
    
    public AuthorizedResource(String manager, String resource,
    String className, int securityNumber) {
        setManager(manager);
        setResource(resource);
        setClassName(className);
        setSecurityNumber(securityNumber);
    }
    /**
     * Convenient constructor which doesn't require an additional class
     * argument.
     */
    public AuthorizedResource(String manager, String resource,
    int securityNumber) {
        // Delegates with "N/C", so the resource applies to all classes.
        this(manager, resource, "N/C", securityNumber);
    }
    
    /**
     * Returns manager associated with authorized resource.
     */
    public String getManager() {
        return _manager;
    }
    protected void setManager(String manager) {
        _manager = manager;
    }
    /**
     * Returns resource associated with this instance.
     * @return Resource set( with no name for managers).
     */
    public String getResource() {
        return _resource;
    }
    protected void setResource(String resource) {
        // Null is stored as "N/R", which keeps buildKey and toXmlString free of null checks for
        // the resource.
        _resource = resource != null ? resource : "N/R";
    }
    /**
     * Returns the class name to which this AuthorizedResource is associated.
     * @return Class name in CMDB. I.e. 'N/C' means entire class model.
     */
    public String getClassName() {
        return _className;
    }
    /**
     * Configure this AuthorizedResource instance with a given class name.
     * @param className Name of CMDB class, 'N/C' (or null) - represents all classes.
     */
    public void setClassName(String className) {
        _className = className != null ? className : "N/C";
    }
    /**
     * In case when AuthorizedResource represents a particular permission
     * (actions for a class) returns necessary level.
     * @return Integer value which is interpreted by lower layer of the model
     * permission(actions) manager, i.e. actual AclModel implementation.
     */
    public int getSecurityNumber() {
        return _securityNumber;
    }

    /**
     * Configure bit mask for this authorized resource.
     */
    public void setSecurityNumber(int securityNumber) {
        _securityNumber = securityNumber;
    }

    /**
     * Build a unique key for an AuthorizedResource out of the
     * conventional 3 arguments.
     * @return manager + resource + className
     */
    public static String buildKey(
    String managerName, String resourceName,
    String className) {
        // Plain concatenation with no separator, so different triples can give the same key. For
        // example, "ab"+"c"+"N/C" and "a"+"bc"+"N/C" both give "abcN/C". A null manager is written
        // as "null".
        return new StringBuffer().append(managerName)
            .append(resourceName).append(className).toString();
    }
    /**
     * Build me a unique key.
     */
    public String getKey() {
        return buildKey(getManager(), getResource(), getClassName());
    }

    /**
     * Does the owner have the specified permission?
     * @param securityMask Decimal presentation of necessary permissions.
     * @return Is is really done or not.
     */
    public boolean isPermitted(int securityMask) {
        // True if any requested bit is set, not all of them. For example, with number 5 (bits 1
        // and 4), a mask of 6 gives 4 > 0, which is true. If bit 31 is the only shared bit, the
        // int result is negative and the test returns false.
        return (getSecurityNumber() & securityMask) > 0;
    }

    /**
     * Sets a bit to current security mask.
     * @param actionMask Integer, e.g. 256 decimal.
     */
    public void setAction(int actionMask) {
        // Setting a bit that is already set leaves the mask unchanged. For example, 16 | 256 =
        // 272.
        setSecurityNumber(getSecurityNumber() | actionMask);
    }

    /**
     * Removes (resets) specified bit in current security mask.
     * @param actionMask Integer, e.g. 16 decimal.
     */
    public void resetAction(int actionMask) {
        // Clears only the given bits. For example, 272 & ~16 = 256.
        setSecurityNumber(getSecurityNumber() & (~ actionMask));
    }

    /**
     * @return XML representation of this AuthorizedResource.
     */
    public String toXmlString() {
        ArrayList xmlAttrs = new ArrayList(4);

        xmlAttrs.add(new Object[] {
            XML_MANAGER,
            getManager()});
        // Sentinel values are left out of the XML. setAttrs restores them when the attribute is
        // absent, so a write and read round-trip keeps the same values.
        if (!getResource().equals("N/R")) {
            xmlAttrs.add(new Object[] {
                XML_RESOURCE,
                getResource()});
        }
        if (!getClassName().equals("N/C")) {
            xmlAttrs.add(new Object[] {
                XML_CLASS,
                getClassName()});
        }
        xmlAttrs.add(new Object[] {
            XML_SEC_NUMBER,
            new Integer(getSecurityNumber())
        });
        // Elements with no content. The four attributes match the initial list capacity.
        return XmlHelper.makeElement(XML_ROOT, null, xmlAttrs);
    }

    public static AuthorizedResource parseXml(InputStream xmlStream,
    boolean isZipped) throws DortanorIllegalParameterException {
        return (AuthorizedResource )CommonParser.parseXml(new AuthorizedResource(),
            xmlStream, isZipped);
    }
    //Assumes uncompressed stream
    public static AuthorizedResource parseXml(InputStream xmlStream)
    throws DortanorIllegalParameterException {
        return (AuthorizedResource)CommonParser.parseXml(
            new AuthorizedResource(), xmlStream);
    }
    public static AuthorizedResource parseXml(String xmlString,
    boolean isZipped) throws DortanorIllegalParameterException {
        return (AuthorizedResource)CommonParser.parseXml(
            new AuthorizedResource(), xmlString, isZipped);
    }
    
    /* --- IParse interface --- */
    public IParser createChild(String elementName, Attributes attrs)
    throws DortanorIllegalParameterException {
        return null;
    }

    public void setChild(String childName, IParser child)
    throws DortanorIllegalParameterException {
    }

    public void setValue(String elementName, String value)
    throws DortanorIllegalParameterException {
    }

    public void setAttrs(Attributes attrs)
    throws DortanorIllegalParameterException {
        // Manager is mandatory, and an empty value is treated as missing.
        String val = attrs.getValue(XML_MANAGER);
        if (val == null || val.equals(""))
            throw new DortanorIllegalParameterException(
                "Manager name is expected");

        setManager(val);
        
        val = attrs.getValue(XML_RESOURCE);
        // A missing or empty resource falls back to the "N/R" sentinel.
        if (val == null || val.equals(""))
            setResource("N/R");
        else
            setResource(val);

        val = attrs.getValue(XML_CLASS);
        if (val == null || val.equals(""))
            setClassName("N/C");
        else
            setClassName(val);

        val = attrs.getValue(XML_SEC_NUMBER);
        if (val == null || val.equals(""))
            throw new DortanorIllegalParameterException(
                "Permission number is expected");

        // Throws NumberFormatException for non-numeric text, not DortanorIllegalParameterException.
        setSecurityNumber(Integer.parseInt(val));
    }

    public String getRootElement() {
         return XML_ROOT;
     }

    /* --- end of IParser interface --- */
    static Class authorizedResourceClass;
    /**
     * Resolves the class by name for the logger. A missing class is rethrown as
     * NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
