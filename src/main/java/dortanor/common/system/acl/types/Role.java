package dortanor.common.system.acl.types;

import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.utils.xml.CommonParser;
import dortanor.common.utils.xml.IParser;
import dortanor.common.utils.xml.XmlHelper;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * Role represents an object which s used to interact with
 * specified permissions on specified CMDB objects.
 * Role is an aggregation of permissions(AuthorizedResources) and
 * it can relay the permissions to other roles attached to it.
 *
 */
public class Role implements IParser, Serializable {

    /** Object's logger. */
    protected static Category cat = Category.getInstance(Role.roleClass == null ?
        (roleClass = loadClass("dortanor.common.system.acl.types.Role")) : Role.roleClass);

    private String _name;
    private boolean _isUser = false;
    private String _description;
    /**
     * Permissions are keyed by AuthorizedResource.getKey(), so adding a second resource with the
     * same key replaces the first.
     */
    private Map _mapAR = new Hashtable();
    /**
     * Attached roles are keyed by name, matching equals and hashCode, which use only the name.
     */
    private Map _attachedRoles = new Hashtable();
    // temporary attachments during parsing
    private Collection _tempAttachedRoles = new ArrayList();
    /**
     * Holds the roles this role is attached to. It is maintained by attachRole and detachRole.
     */
    private Map _parentRoles = new Hashtable();

    public static final String XML_ROOT = "role";
    public static final String XML_NAME = "name";
    protected static final String XML_IS_USER = "user";
    protected static final String XML_DESCRIPTION = "description";
    protected static final String XML_ROLES = "attached_roles";
    protected static final String XML_ROLE_NAME = "role_name";
    protected static final String XML_RESOURCES = "resources";

    public Role() {}

    public Role(String name) { setName(name); }

    public Role(String name, boolean isUser) {
        setName(name);
        _isUser = isUser;
    }

    /**
     * Returns this role's name.
     */
    public String getName() {
        return _name;
    }
    public void setName(String name) { _name = name; }

    /**
     * Is this role defined for user?
     */
    public boolean isUser() { return _isUser; }
    protected void setUser(boolean isUser) { _isUser = isUser; }
    
    public String getDescription() { return _description; }
    public void setDescription(String desc) { _description = desc; }

    /**
     * For convenience this method add ARs to internal map only and
     * doesn't affect Security Manager's persistence.
     * @param ar Instance to be added.
     */
    public void addAuthorizedResource(AuthorizedResource ar) {
        // Replaces any existing entry with the same manager+resource+class key.
        _mapAR.put(ar.getKey(), ar);
    }
    /**
     * Remove permissions from localy maintained map.
     */
    public void removeAuthorizedResource(String arKey) {
        _mapAR.remove(arKey);
    }
    /**
     * Remove specified permissions from localy maintained map.
     * @param ar Set of permissions to be removed.
     */
    public void removeAuthorizedResource(AuthorizedResource ar) {
        removeAuthorizedResource(ar.getKey());
    }
    /**
     * Remove specified permissions from localy maintained map.
     * @param managerName Manager to which these resources relate to.
     * @param resourceName Resource to which these permissions for. If no
     * resource or entire manager permissions have to be removed pass 'N/R' in
     * this argument.
     * @param className CMDB class to which these permissions relate to.
     * If role is for this class specifies permissions for any class, pass
     * 'N/C' in this argument. If role applies to the entire manager,
     * pass 'N/C' in this argument.
     */
    public void removeAuthorizedResource(String managerName,
    String resourceName, String className) {
        removeAuthorizedResource(AuthorizedResource.buildKey(
            managerName, resourceName, className));
    }

    /**
     * Attach another role to this role.
     * @param role Role to be attached to this.
     */
    public void attachRole(Role role)
    throws DortanorIllegalParameterException {
        // User roles may only be at the top of a chain; they are never attached under another
        // role.
        if (role.isUser())
            throw new DortanorIllegalParameterException(
                "Cannot attach user role");
        // Rejects the attach if this role is already reachable from the candidate, which would
        // create a cycle. Reattaching a role that is already attached directly is allowed and
        // overwrites its entry.
        if (role.equals(this) || role.getAttachedRolesAll().contains(this))
            throw new DortanorIllegalParameterException(
                new StringBuffer()
                    .append("Failed to attach ")
                    .append(role.getName())
                    .append(" to ")
                    .append(getName())
                    .append(" - cyclic attachment")
                    .toString());
        // The role is stored on this side and this role is recorded as its parent, so detachRole
        // can undo both sides.
        _attachedRoles.put(role.getName(), role);
        role.addParent(this);
    }
    
    /**
     * Attaches and detaches roles according to the given collection.
     * @throws DortanorIllegalParameterException
     */
    public void setAttachedRoles(Collection roles)
    throws DortanorIllegalParameterException {
        // Attaching runs first, so a cycle exception can leave the set partly updated, with no
        // roles detached yet.
        Iterator iter = roles.iterator();
        while (iter.hasNext()) {
            Role role = (Role)iter.next();
            if (!getAttachedRoles().contains(role))
                attachRole(role);
        }
        // Iterates over a copy, because detachRole changes the map behind getAttachedRoles().
        iter = new HashSet(getAttachedRoles()).iterator();
        while (iter.hasNext()) {
            Role role = (Role)iter.next();
            if (!roles.contains(role))
                detachRole(role);
        }
    }

    /**
     * Detach a role from this Role's collection.
     * @param role Relate to role
     */
    public void detachRole(Role role) {
        _attachedRoles.remove(role.getName());
        role.removeParent(this);
    }

    /**
     * Does this role have attached the parameter role?
     * @param role Role to look for among attached roles.
     * @return Boolean 'yes' or 'no' answer.
     */
    public boolean hasAttachedRole(Role role) {
        // A null argument always returns false.
        boolean result = false;
        if (role != null) {
            // direct lookup
            if (_attachedRoles.get(role.getName()) != null)
                result = true;
             else {
                 // not attached directly, search the tree
                 Iterator iter = getAttachedRoles().iterator();
                 // Depth-first search that stops at the first match. It ends only because
                 // attachRole rejects cycles.
                 while (iter.hasNext() && !result)
                     result = ((Role)iter.next()).hasAttachedRole(role);
             }
        }
        return result;
    }

    /**
     * Does this role have the necessary permission level for this resource?
     * @param managerName Name of manager to which belongs provided resource.
     * @param resourceName Resource name.
     * @param className Class of CMDB to which permission related.
     * @param actionMask Decimal value which represents set of permissions.
     * @return Boolean value answers the question.
     */
    public boolean isPermitted(String managerName, String resourceName,
    String className, int actionMask) {
        // check the role's own permission for className
        boolean permitted = isPermitted(
            (AuthorizedResource)_mapAR.get(
                AuthorizedResource.buildKey(managerName, resourceName, className)), actionMask);
        // Lookup order: exact key, then the manager-wide "N/R"/"N/C" entry, then resource-wide,
        // then each ancestor class. The first match wins, and permissions from attached roles are
        // not consulted.
        if (!permitted) {
            // check the manager/*
            permitted = isPermitted(
                (AuthorizedResource)_mapAR.get(
                    AuthorizedResource.buildKey(managerName, "N/R", "N/C")), actionMask);
            // For a className of "N/C", the ancestor pass is also skipped unless the class model
            // knows that name.
            if (!permitted && !"N/C".equals(className)) {
                // check resource/* and manager/className
                permitted = isPermitted(
                    (AuthorizedResource)_mapAR.get(
                        AuthorizedResource.buildKey(managerName, resourceName, "N/C")), actionMask)
                 || isPermitted(
                    (AuthorizedResource)_mapAR.get(
                        AuthorizedResource.buildKey(managerName, "N/R", className)), actionMask);
            }
            // check all the super classes in the other passes
            if (!permitted && ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(className) != null) {
                // For each ancestor, grants come either from the exact resource or from the
                // manager-wide entry for that class.
                Iterator iter = CmdbModelAdapter.getAncestors(className).iterator();
                while (iter.hasNext() && !permitted) {
                    String curClassName = ((CmdbClass)iter.next()).getName();
                    // check resource/superClass and manager/superClass
                    permitted = isPermitted(
                        (AuthorizedResource)_mapAR.get(
                            AuthorizedResource.buildKey(managerName, resourceName, curClassName)), actionMask)
                     || isPermitted(
                        (AuthorizedResource)_mapAR.get(
                            AuthorizedResource.buildKey(managerName, "N/R", curClassName)), actionMask);
                }
            }
        }
        return permitted;
    }

    private boolean isPermitted(AuthorizedResource ar, int securityNumber) {
        boolean result = false;
        if (ar != null)
            result = (ar.getSecurityNumber() & securityNumber) > 0;
        return result;
    }

    /**
     * Return collection of associated permissions.
     */
    public Collection getAuthorizedResources() {
        // Returns the live map view, so later adds and removes are visible through it.
        return _mapAR.values();
    }
    /**
     * Returns the exact AuthorizedResource for the provided resource.
     * @param managerName Name of manager the role applies to.
     * @param resourceName Manager's resource.
     * @param className CMDB's class to which permission is for.
     * @return AuthorizedResource instance which applies to these
     * attributes or null.
     */
    public AuthorizedResource getAuthorizedResource(String managerName,
    String resourceName, String className) {
        return (AuthorizedResource)_mapAR.get(
            AuthorizedResource.buildKey(managerName, resourceName, className));
    }
    /**
     * Returns the exact AuthorizedResource for the provided instance.
     * @param resource Representative of permission to be tested.
     * @return AuthorizedResources which provides the permission or null.
     */
    public AuthorizedResource getAuthorizedResource(
    AuthorizedResource resource) {
        return
            (AuthorizedResource)_mapAR.get(resource.getKey());
    }

    /**
     * Return collection of roles currently attached to this one.
     */
    public Collection getAttachedRoles() { return _attachedRoles.values(); }
    /**
     * Recursive union of all roles reachable through attachments. It does not include this role,
     * and cycles are excluded by attachRole.
     */
    public Collection getAttachedRolesAll() {
        Collection result = new HashSet();
        Iterator iter = _attachedRoles.values().iterator();
        // do not include self
        while (iter.hasNext())
            result.addAll(((Role)iter.next()).getAttachedRolesAll());
        result.addAll(getAttachedRoles());
        return result;
    }

    private void addParent(Role role) {
        _parentRoles.put(role.getName(), role);
    }
    private void removeParent(Role role) {
        _parentRoles.remove(role.getName());
    }

    public boolean equals(Object obj) {
        boolean result = false;
        // Identity is by name only, so two Role objects with the same name but different
        // permissions are equal.
        if (this == obj)
            result = true;
        else if (obj instanceof Role)
            result = getName().equals(((Role)obj).getName());
        return result;
    }
    
    public int hashCode() {
        // Throws NullPointerException for a role with no name, such as one made by the no-arg
        // constructor before setAttrs runs.
        return getName().hashCode();
    }

    /**
     * Construction a textual representation of this Role instance.
     * @return XML document.
     */
    public String toString() {
        return toXmlString();
    }
    
    /**
     * In case when this Role is temporary built from XML it contains
     * a list of attached role names before the fully deployed Roles
     * gets set. Otherwise collection is empty.
     */
    public Collection getTempAttachments() {
        // Holds only the role_name strings read from XML. The real Role objects must be attached
        // separately, through setAttachedRoles.
        return _tempAttachedRoles;
    }

    public String toXmlString() {
        ArrayList xmlAttrs = new ArrayList(20);
        
        xmlAttrs.add(new Object[] {
            XML_NAME,
            getName()});
        xmlAttrs.add(new Object[] {
            XML_IS_USER,
            Boolean.valueOf(isUser())});

        StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT,
            xmlAttrs));
        if (getDescription() != null)
            xml.append(XmlHelper.makeElement(XML_DESCRIPTION, getDescription()));
        // Writes only the names of attached roles, which parsing returns as getTempAttachments().
        if (!getAttachedRoles().isEmpty()) {
            xml.append(XmlHelper.openElement(XML_ROLES));
            Iterator iter = getAttachedRoles().iterator();
            while (iter.hasNext())
                xml.append(XmlHelper.makeElement(XML_ROLE_NAME,
                    ((Role)iter.next()).getName()));
            xml.append(XmlHelper.closeElement(XML_ROLES));
        }
        if (!getAuthorizedResources().isEmpty()) {
            xml.append(XmlHelper.openElement(XML_RESOURCES));
            Iterator iter = getAuthorizedResources().iterator();
            while (iter.hasNext())
                xml.append(((AuthorizedResource)iter.next()).toXmlString());
            xml.append(XmlHelper.closeElement(XML_RESOURCES));
        }
        xml.append(XmlHelper.closeElement(XML_ROOT));
        return xml.toString();
    }

    public static Role parseXml(InputStream xmlStream, boolean isZipped)
    throws DortanorIllegalParameterException {
        return (Role)CommonParser.parseXml(new Role(),
            xmlStream, isZipped);
    }
    public static Role parseXml(InputStream xmlStream)
    throws DortanorIllegalParameterException {
        return (Role)CommonParser.parseXml(new Role(),
            xmlStream );
    }
    public static Role parseXml(String xmlString, boolean isZipped)
    throws DortanorIllegalParameterException {
        return (Role)CommonParser.parseXml(new Role(),
            xmlString, isZipped);
    }
    public static Role parseXml(String xmlString)
    throws DortanorIllegalParameterException {
        return (Role)CommonParser.parseXml(new Role(),
            xmlString);
    }
    
    /* --- IParser interface */
    public IParser createChild(String elementName, Attributes attrs)
    throws DortanorIllegalParameterException {
        IParser childInst = null;
        // Only authorized_resource children get their own parser. Other elements return null and
        // are handled by setValue.
        if (elementName.equals(AuthorizedResource.XML_ROOT))
            childInst = new AuthorizedResource();
        return childInst;
    }

    public void setChild(String elementName, IParser child)
    throws DortanorIllegalParameterException {
        if (elementName.equals(AuthorizedResource.XML_ROOT))
            addAuthorizedResource((AuthorizedResource)child);
    }

    public void setValue(String elementName, String value)
    throws DortanorIllegalParameterException {
        if (elementName.equals(XML_ROLE_NAME)) {
            // Names are stored as strings because the referenced roles may not have been parsed
            // yet.
            _tempAttachedRoles.add(value);
        } else if (elementName.equals(XML_DESCRIPTION)) {
            setDescription(value);
        }
    }

    public void setAttrs(Attributes attrs)
    throws DortanorIllegalParameterException {
        String val = attrs.getValue(XML_NAME);
        if (val == null || val.equals(""))
            throw new DortanorIllegalParameterException(
                "Role name expected");
        setName(val);
        val = attrs.getValue(XML_IS_USER);
        // A missing "user" attribute keeps the default of false. Any text other than "true"
        // (ignoring case) also gives false.
        if (val != null)
            setUser(Boolean.valueOf(val).booleanValue());
    }

    public String getRootElement() {
        return XML_ROOT;
    }
    /* --- end of IParser interface */
    static Class roleClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
