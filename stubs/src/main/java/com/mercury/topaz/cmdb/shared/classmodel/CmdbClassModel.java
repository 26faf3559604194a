// Stand-in for the outside CMDB API: the class model of a customer: classes and their hierarchy, type definitions and valid links.
package com.mercury.topaz.cmdb.shared.classmodel;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClasses;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDefs;

import java.io.Serializable;

public interface CmdbClassModel extends CmdbClassModelQuery, Serializable {

	CmdbClasses getAllClasses();

	CmdbTypeDefs getAllTypeDefs();

	/** true when className derives (directly or not) from ancestorClass; false when they are the same class */
	boolean isDescendant(String ancestorClass, String className);

	/** true when className is ancestorClass or derives from it */
	boolean isTypeOf(String ancestorClass, String className);

	/** true when a valid link allows a link of linkClass from an end1Class object to an end2Class object (subclasses included) */
	boolean isLinkValid(String linkClass, String end1Class, String end2Class);
}
