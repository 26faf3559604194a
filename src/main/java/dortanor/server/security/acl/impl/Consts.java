/*
 * CMDB class and attribute names for ACL roles and their attachment links, plus the role
 * attributes used as layout keys.
 */
package dortanor.server.security.acl.impl;

public interface Consts {
	// classes
	static final String CLASS_ROLE = "acl_role";
	
	static final String CLASS_LINK = "acl_attachment";

	// attributes
	static final String ATTR_ROLE_NAME = "name";
	static final String ATTR_ROLE_IS_USER = "is_user";
	static final String ATTR_ROLE_DESCR = "description";
	static final String ATTR_ROLE_RESOURCE_LIST = "resource_list";
	
	static final String[] LAYOUT_USER =
		{ATTR_ROLE_NAME, ATTR_ROLE_IS_USER, ATTR_ROLE_DESCR,
			ATTR_ROLE_RESOURCE_LIST};	
}
