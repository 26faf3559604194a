// Stand-in for the outside CMDB API: a type of a class-model attribute (simple type or type definition).
package com.mercury.topaz.cmdb.shared.classmodel.type;

import java.io.Serializable;

public interface CmdbType extends Serializable {

	String getName();

	void accept(TypeVisitor visitor);
}
