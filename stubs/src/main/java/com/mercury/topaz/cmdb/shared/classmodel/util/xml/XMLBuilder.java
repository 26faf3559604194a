// Stand-in for the outside CMDB API: writes a whole class model in its XML form (see ClassModelXml).
package com.mercury.topaz.cmdb.shared.classmodel.util.xml;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModelXml;

public final class XMLBuilder {

	private XMLBuilder() {
	}

	public static String toXml(CmdbClassModel model) {
		return ClassModelXml.toXml(model);
	}
}
