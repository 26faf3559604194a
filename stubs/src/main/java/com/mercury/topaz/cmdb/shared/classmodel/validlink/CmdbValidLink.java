// Stand-in for the outside CMDB API: a valid link: links of a class may join objects of the two end classes (and their subclasses).
package com.mercury.topaz.cmdb.shared.classmodel.validlink;

import java.io.Serializable;

public interface CmdbValidLink extends Serializable {

	String getLinkClassName();

	String getEnd1ClassName();

	String getEnd2ClassName();
}
