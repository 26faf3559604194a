package dortanor.common.system.acl;

import dortanor.common.system.acl.types.Role;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.xml.IParser;
import dortanor.common.utils.xml.XmlHelper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * A model to hide the ACL data, parsing and the way permissions are granted.
 */
public abstract class AclModel implements IParser, Serializable {

	// Data members.
	// ..............................................................................................

	static Class modelClass;

	/**
	 * Same static logger setup as AclController; loadClass converts ClassNotFoundException to
	 * NoClassDefFoundError.
	 */
	protected static Category cat =
			Category.getInstance((modelClass == null) ? modelClass =
					loadClass("dortanor.common.system.acl.AclModel") : modelClass);

	/**
	 * Keyed by role name. Hashtable rejects null keys and values, so a role with a null name
	 * cannot be added.
	 */
	protected Map _mapRoles = new Hashtable();

	/**
	 * While this is null, getInstance hands out nullInst.
	 */
	protected static AclModel _instance = null;

	/**
	 * Permits every check regardless of input and holds no roles.
	 */
	public static AclModel nullInst = new AclModel() {

		@Override
		public boolean isPermitted(String managerName, String resourceName,
				String className, int actionMask) {
			return true;
		}

		@Override
		public boolean isPermitted(String userName, String managerName,
				String resourceName, String className, int actionMask) {
			return true;
		}
	};

	protected static Object semaphore = new Object();

	public static final String XML_ROOT = "acl";

	// Constructors.
	// ..............................................................................................

	/**
	 * The constructor is protected.
	 */
	protected AclModel() {}

	/**
	 * Static method used by someone to get an instance. When no instance is set, a model that
	 * permits everything is returned.
	 * 
	 * @return AclModel The AclModel instance.
	 */
	public static AclModel getInstance() {
		// With no model set, every permission check passes.
		return (_instance != null ? _instance : nullInst);
	}

	/**
	 * Sets a Role in the model.
	 * 
	 * @param role Role The Role instance to register in the model.
	 */
	protected void addRole(Role role) {

		// The put comes first, so an attachment naming this role itself resolves. Names not yet in
		// the model are skipped and stay in the temporary list for completeParsing; attachRole
		// failures are ignored here.
		_mapRoles.put(role.getName(), role);
		String attRoleName;
		Role attRole;
		Iterator iter = role.getTempAttachments().iterator();
		while (iter.hasNext()) {
			attRoleName = (String) iter.next();
			attRole = getRole(attRoleName);
			if (attRole != null)
				try {
					role.attachRole(attRole);
				} catch (DortanorIllegalParameterException e) {}
		}
	}

	/**
	 * Returns a Role instance held in the model.
	 * 
	 * @param name String The name of the role to return.
	 * @return Role The Role instance held in this model.
	 */
	protected Role getRole(String name) {
		return (Role) (_mapRoles.get(name));
	}

	/**
	 * Returns a Collection of all the Roles the model holds.
	 * 
	 * @return Collection The Collection of Roles.
	 * @pre None.
	 * @post None.
	 */
	protected Collection getRoles() {
		// Live view of the map's values in unspecified order; removing through it removes from the
		// model.
		return _mapRoles.values();
	}

	/**
	 * Removes a Role instance held in the model.
	 * 
	 * @param roleName String The name of the role to remove.
	 */
	protected void removeRole(String roleName) {
		_mapRoles.remove(roleName);
	}

	/**
	 * Answers the question:<BR>
	 * "<i>Is what the user attempts allowed?</i>".<BR>
	 * <UL>
	 * <LI>The user represents a Role instance, having the same name.</LI>
	 * <LI>The indicated resource is checked on that role first. If not permitted then the question
	 * is posed to all the roles attached to the role. The method returns as soon as some role
	 * answers true.</LI>
	 * </UL>
	 * 
	 * @param userName String The name of the role the user belongs to.
	 * @param managerName String Manager name.
	 * @param resourceName String Resource name.
	 * @param className String Class name.
	 * @param actionMask int A bit-map representing the actions the user would like to perform.
	 * @return boolean true:action allowed; false: action NOT allowed.
	 */
	public boolean isPermitted(String userName, String managerName, String resourceName,
			String className, int actionMask) {

		// An unknown user name gives false. The user's own role is checked before its attached
		// roles, and the loop stops at the first true.
		boolean result = false;

		Role userRole = getRole(userName);
		if (userRole != null) {
			result = userRole.isPermitted(managerName, resourceName, className, actionMask);
			if (!result) {
				Iterator iter = userRole.getAttachedRolesAll().iterator();
				while (iter.hasNext() && !result)
					result = (((Role) iter.next()).isPermitted(	managerName, resourceName,
																className, actionMask));
			}
		}
		return result;
	}

	/**
	 * Answers whether any of the roles held in the model permits the given actions on the
	 * indicated resource. The method returns as soon as some role answers true.
	 * 
	 * @param managerName String Manager name.
	 * @param resourceName String Resource name.
	 * @param className String Class name.
	 * @param actionMask int A bit-map representing the actions the user would like to perform.
	 * @return boolean true:action allowed; false: action NOT allowed.
	 */
	public boolean isPermitted(String managerName, String resourceName, String className,
			int actionMask) {

		// An empty model gives false; an admin role parsed through createChild makes this always
		// true.
		boolean result = false;

		Iterator iter = getRoles().iterator();
		while (iter.hasNext() && !result) {
			// Get an authorized resources.

			result =
					(((Role) iter.next())
							.isPermitted(managerName, resourceName, className, actionMask));

			// If authorized we return (above). If not we go on to the next.
		}
		return result;
	}

	/**
	 * Replaces the model's roles Map with the passed one.
	 * 
	 * @pre The Map is compatible with the model's inner Map.
	 * @post Model information is sync'd with the parameters's value.
	 */
	protected void updateModel(Map newModel) {
		// Takes the caller's map itself, so later changes the caller makes to it change the model.
		_mapRoles = newModel;
	}

	// Parsing.
	// ..............................................................................................

	/**
	 * XML related methods.
	 */
	public String toXmlString() {

		// An empty model gives just the opening and closing acl elements; role order follows the
		// Hashtable and is unspecified.
		StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT));
		Iterator iter = getRoles().iterator();
		while (iter.hasNext())
			xml.append(((Role) iter.next()).toXmlString());

		xml.append(XmlHelper.closeElement(XML_ROOT));
		return xml.toString();
	}

	public IParser createChild(String elementName, Attributes attrs)
			throws DortanorIllegalParameterException {

		IParser childInst = null;
		// Only "role" elements get a child; any other name returns null.
		if (elementName.equals("role")) {
			// The admin role is permitted everything.

			if (AclFinals.ROLE_ADMIN.equals(attrs.getValue("name"))) {
				// Only roles created here get the permit-all override; a plain Role with the admin
				// name added through setRole does not.
				childInst = new Role() {

					@Override
					public boolean isPermitted(	String managerName, String resourceName,
							String className, int actionMask) {
						return true;
					}
				};
			} else {
				childInst = new Role();
			}
		}
		return childInst;
	}

	public void setChild(String elementName, IParser child)
			throws DortanorIllegalParameterException {

		// addRole resolves attachments to roles parsed earlier; later ones wait for
		// completeParsing.
		if (elementName.equals("role"))
			addRole((Role) child);
	}

	/**
	 * The acl element carries no text or attributes that the model keeps.
	 */
	public void setValue(String elementName, String value)
			throws dortanor.common.system.exceptions.DortanorIllegalParameterException {}

	public void setAttrs(Attributes attrs)
			throws dortanor.common.system.exceptions.DortanorIllegalParameterException {}

	public String getRootElement() {
		return XML_ROOT;
	}


	/**
	 * Completes the parsing process of the model. Sets the attached roles of the parsed Roles to
	 * valid references.
	 * 
	 * @return AclModel This completely parsed model.
	 */
	protected AclModel completeParsing() throws DortanorIllegalParameterException {

		// Resolves leftover attachment names; a name with no matching role passes null to
		// attachRole, and its failures propagate. Clearing each list afterwards makes a second
		// call add nothing.
		Iterator iterRole = getRoles().iterator();
		Iterator iterAttachedRole;
		Role role;
		Object roleName;
		while (iterRole.hasNext()) {
			role = (Role) iterRole.next();
			iterAttachedRole = role.getTempAttachments().iterator();
			while (iterAttachedRole.hasNext()) {
				roleName = iterAttachedRole.next();
				// Non-String entries are not attached and are dropped by the clear below.
				if (roleName instanceof String)
					role.attachRole(getRole((String) roleName));
			}
			role.getTempAttachments().clear();
		}
		return this;
	}

	// Static methods.
	// ..............................................................................................

	static Class loadClass(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
