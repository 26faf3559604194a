// Stand-in for the outside CMDB API: reads a class, a type definition or valid links from their XML form (see ClassModelXml).
package com.mercury.topaz.cmdb.shared.classmodel.util.xml;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClassDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.impl.ClassModelXml;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLinks;

public final class XmlParser {

	private XmlParser() {
	}

	public static CmdbClassDefinition parseClass(String xml) {
		return ClassModelXml.parseClass(xml);
	}

	public static CmdbTypeDef parseTypeDef(String xml) {
		return ClassModelXml.parseTypeDef(xml);
	}

	public static CmdbValidLinks parseValidLinks(String xml) {
		return ClassModelXml.parseValidLinks(xml);
	}
}
