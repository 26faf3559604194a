// Stand-in for the outside CMDB API: creates properties; the type of a property follows its value.
package com.mercury.topaz.cmdb.shared.model.property.impl;

import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;

import java.util.Date;

public class CmdbPropertyFactory {

	public static CmdbProperties createProperties() {
		return new CmdbPropertiesImpl();
	}

	/** a property whose type is that of the value (string, integer, long, float, double, boolean, date, bytes, lists) */
	public static CmdbProperty createProperty(String key, Object value) {
		return new CmdbPropertyImpl(key, typeOf(value), value);
	}

	public static CmdbProperty createProperty(String key, CmdbType type, Object value) {
		return new CmdbPropertyImpl(key, type, value);
	}

	/** a property of the given type that holds no value */
	public static CmdbProperty createEmptyProperty(String key, CmdbType type) {
		return new CmdbPropertyImpl(key, type, null);
	}

	/** a property whose string value is an XML text */
	public static CmdbProperty createXmlProperty(String key, String xml) {
		return new CmdbPropertyImpl(key, CmdbSimpleTypes.CmdbXml, xml);
	}

	private static CmdbType typeOf(Object value) {
		if (value instanceof CmdbPropertyValues) {
			return ((CmdbPropertyValues) value).getType();
		}
		if (value instanceof Integer) {
			return CmdbSimpleTypes.CmdbInteger;
		}
		if (value instanceof Long) {
			return CmdbSimpleTypes.CmdbLong;
		}
		if (value instanceof Float) {
			return CmdbSimpleTypes.CmdbFloat;
		}
		if (value instanceof Double) {
			return CmdbSimpleTypes.CmdbDouble;
		}
		if (value instanceof Boolean) {
			return CmdbSimpleTypes.CmdbBoolean;
		}
		if (value instanceof Date) {
			return CmdbSimpleTypes.CmdbDate;
		}
		if (value instanceof byte[]) {
			return CmdbSimpleTypes.CmdbBytes;
		}
		return CmdbSimpleTypes.CmdbString;
	}
}
