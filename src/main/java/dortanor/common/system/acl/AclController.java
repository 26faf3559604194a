package dortanor.common.system.acl;

import dortanor.common.system.acl.types.Role;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.utils.xml.CommonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * The AclController answers the question:<BR>
 * <i>Does a role have a permission to activate a defined resource on a defined manager?</i><BR><BR>
 *
 * To answer that question the controller holds a set of Role instances, which may be parsed from
 * and written to XML.
 */
public class AclController extends AclModel {

	// Static data members.
	// ..............................................................................................
	static Class controllerClass;

	/**
	 * A static initializer cannot throw a checked exception, so loadClass turns
	 * ClassNotFoundException into NoClassDefFoundError; the assignment caches the Class.
	 */
	protected static Category cat = Category.getInstance(	(controllerClass == null) ?
															controllerClass = loadClass("dortanor.common.system.acl.AclController") :
															controllerClass );

	/**
	 * Sets a Role in the model.
	 * 
	 * @param role Role The Role instance to register in the model.
	 */
	public void setRole(Role role) {
		// Attachments are resolved only against roles already in the model, so register attached
		// roles first or run completeParsing afterwards. A role with the same name replaces the
		// old one.
		super.addRole(role);
	}

	/**
	 * Removes a Role from the model..
	 * 
	 * @param roleName String The name of the Role to remove.
	 */
	public void removeRole(String roleName) {
		super.removeRole(roleName);
	}

	/**
	 * Returns a Role instance held in the model.
	 * 
	 * @param roleName String The name of the role to return.
	 * @return Role The Role instance held in this model.
	 */
	public Role getRole(String roleName) {
		return super.getRole(roleName);
	}

	/**
	 * Returns a Collection of all the Roles the model holds.
	 * 
	 * @return Collection The Collection of Roles.
	 * @pre None.
	 * @post None.
	 */
	public Collection getRoles() {
		return super.getRoles();
	}

	/**
	 * Returns a Collection of all the Roles the model holds, excluding the admin role.
	 * 
	 * @return rolesCollection Collection The Collection of Roles.
	 * @pre None.
	 * @post None.
	 */
	public Collection getRolesWithoutAdmin() {

		// The result is a copy, so changing it leaves the model alone. Removing the admin role
		// relies on Role equality treating a role built from the admin name alone as equal to the
		// held one.
		HashSet result = new HashSet(getRoles());
		result.remove(new Role(AclFinals.ROLE_ADMIN));
		return result;
	}

	/**
	 * Returns a Map, which keys are roleName and values are Role instances, thast may access the
	 * passed resource
	 * 
	 * @param managerName String Manager name.
	 * @param resourceName String Resource name.
	 * @param className String Class name.
	 * @return Map The Map instance containing pairs of (roleName, Role(roleName))
	 */
	public Map getRolesByResource(String managerName, String resourceName, String className) {

		// Hashtable rejects null keys, so a role with a null name throws NullPointerException
		// here. A role is included when it returns any authorized resource for the manager,
		// resource and class.
		Map result = new Hashtable();
		Iterator iter = getRoles().iterator();

		while (iter.hasNext()) {
			Role role = (Role) iter.next();

			if (role.getAuthorizedResource(managerName, resourceName, className) != null)
				result.put(role.getName(), role);
		}
		return result;
	}

	/**
	 * Returns a Map of all the Roles the model holds.
	 * 
	 * @return Map The Map of Roles.
	 * @pre None.
	 * @post None.
	 */
	public Map getRolesMap() {
		// This is the live internal map: changes made through it change the model, and a later
		// updateModel call leaves it detached.
		return _mapRoles;
	}

	/**
	 * Returns a Collection of all the Roles that the passed Role may attach to, excluding the role
	 * itself.
	 * 
	 * @return Collection The Collection of Roles.
	 * @pre None.
	 * @post None.
	 */
	public Collection getAvailableRolesFor(Role role) {

		ArrayList roles = new ArrayList();
		Iterator iter = getRoles().iterator();
		Role nextRole;

		while (iter.hasNext()) {
			nextRole = (Role) iter.next();

			// Skips the role itself, user roles, and roles for which hasAttachedRole(role) is
			// true.
			if ((!nextRole.equals(role) && !nextRole.isUser() && !(nextRole.hasAttachedRole(role))))
				roles.add(nextRole);
		}
		return (roles);
	}

	/**
	 * Static methods used to parse a an entire AclController structure from XML. The parsed XML
	 * should start with &lt;acl&gt;.
	 * 
	 * @param xmlStream InputStream The stream holding the XML of the entire model.
	 * @param isZipped boolean true:the stream is zipped; false:it is not.
	 * @return AclController The parsed model.
	 * @pre The stream holds a valid representation of the model, parsable by this parser.
	 * @post An AclController, carrying the information held in the parsed stream.
	 */
	public static AclController parseXml(InputStream xmlStream, boolean isZipped)
			throws DortanorIllegalParameterException {
		// Each overload parses into a fresh controller, then resolves attachments that named roles
		// not yet parsed. Parser failures surface as DortanorIllegalParameterException.
		return completeParsing((AclController) CommonParser.parseXml(new AclController(),
				xmlStream, isZipped));
	}

	/* See parseXml(InputStream, boolean) */
	public static AclController parseXml(InputStream xmlStream)
			throws DortanorIllegalParameterException {
		return completeParsing((AclController) CommonParser.parseXml(new AclController(), xmlStream));
	}

	/* See parseXml(InputSTream, boolean) */
	public static AclController parseXml(String xmlString, boolean isZipped)
			throws DortanorIllegalParameterException {
		return completeParsing((AclController) CommonParser.parseXml(new AclController(),
				xmlString, isZipped));
	}

	/* See parseXml(InputSTream, boolean) */
	public static AclController parseXml(String xmlString) throws DortanorIllegalParameterException {
		return completeParsing((AclController) CommonParser.parseXml(new AclController(), xmlString));
	}

	/**
	 * Completes the parsing process of an AclController. Sets the parsed Roles in this instance
	 * setting the Attached roles valid references.
	 * 
	 * @param controller AclController The parsed controller instance.
	 * @return AclController The completely parsed AclController instance.
	 */
	private static AclController completeParsing(AclController controller)
			throws DortanorIllegalParameterException {
		return (AclController) controller.completeParsing();
	}

	/*
	 * (non-Javadoc)
	 * @see dortanor.common.system.acl.AclModel#completeParsing()
	 */
	@Override
	public AclModel completeParsing() throws DortanorIllegalParameterException {
		// Overridden only to make completion public; it returns this same instance.
		return super.completeParsing();
	}

	// El cheapo test.
	// ..............................................................................................

	public static void main(String args[]) throws Exception {

		// Manual check: parses a fixed local file and prints the model back as XML.
		AclController acl = AclController.parseXml(new FileInputStream("c:\\acl.xml"));
		System.out.println(acl.toXmlString());
	}

	/**
	 * Runs from the static initializer while the class loads; the error is unchecked, so loading
	 * fails instead of continuing with no logger.
	 */
	static Class loadClass(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
