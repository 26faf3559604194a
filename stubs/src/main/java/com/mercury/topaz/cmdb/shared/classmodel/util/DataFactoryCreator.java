// Stand-in for the outside CMDB API: makes the data factory that works against a given class model.
package com.mercury.topaz.cmdb.shared.classmodel.util;

import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.definition.CmdbAttributeQualifierDefs;
import com.mercury.topaz.cmdb.shared.model.id.impl.AbstractCMDBIDFactory;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Arrays;

public final class DataFactoryCreator {

	private DataFactoryCreator() {
	}

	public static DataFactory create(CmdbClassModel classModel) {
		return new ClassModelDataFactory(classModel);
	}

	private static final class ClassModelDataFactory implements DataFactory {

		private final CmdbClassModel classModel;

		ClassModelDataFactory(CmdbClassModel classModel) {
			this.classModel = classModel;
		}

		public CmdbObjectID createObjectID(String className, CmdbProperties properties) {
			String key = keyValues(className, properties);
			return key == null ? CmdbObjectID.Factory.createObjectID() : CmdbObjectID.Factory.createObjectID(className, key);
		}

		public CmdbObject createObject(String className, CmdbProperties properties) {
			return CmdbObjectFactory.createObject(createObjectID(className, properties), className, properties);
		}

		public CmdbObject restoreObject(CmdbObjectID id, String className, CmdbProperties properties) {
			cmdbClass(className);
			return CmdbObjectFactory.createObject(id, className, properties);
		}

		public CmdbLinkID createLinkID(String linkClass, CmdbObjectID end1, CmdbObjectID end2) {
			return createLinkID(linkClass, end1, end2, CmdbPropertyFactory.createProperties());
		}

		public CmdbLinkID createLinkID(String linkClass, CmdbObjectID end1, CmdbObjectID end2, CmdbProperties properties) {
			String key = keyValues(linkClass, properties);
			if (key == null) {
				return CmdbLinkID.Factory.createLinkID(linkClass, end1, end2);
			}
			return CmdbLinkID.Factory.restoreLinkID(AbstractCMDBIDFactory.digest(linkClass + '\u0000' + end1 + '\u0000'
					+ end2 + '\u0000' + key));
		}

		public CmdbLink createLink(String linkClass, CmdbObjectID end1, CmdbObjectID end2) {
			return createLink(linkClass, end1, end2, CmdbPropertyFactory.createProperties());
		}

		public CmdbLink createLink(String linkClass, CmdbObjectID end1, CmdbObjectID end2, CmdbProperties properties) {
			return CmdbLinkFactory.createLink(createLinkID(linkClass, end1, end2, properties), end1, end2, linkClass,
					properties);
		}

		public CmdbLink restoreLink(CmdbLinkID id, String linkClass, CmdbObjectID end1, CmdbObjectID end2,
				CmdbProperties properties) {
			cmdbClass(linkClass);
			return CmdbLinkFactory.createLink(id, end1, end2, linkClass, properties);
		}

		private CmdbClass cmdbClass(String className) {
			CmdbClass cmdbClass = classModel.getClass(className);
			if (cmdbClass == null) {
				throw new CmdbException("the class model has no class [" + className + "]");
			}
			return cmdbClass;
		}

		/**
		 * The values of the class's key attributes as one text, in attribute order; null when the
		 * class has no key attributes. Each key attribute must have a value.
		 */
		private String keyValues(String className, CmdbProperties properties) {
			ReadOnlyIterator keys = cmdbClass(className).getAttributesByQualifier(CmdbAttributeQualifierDefs.ID_ATTRIBUTE)
					.getIterator();
			if (!keys.hasNext()) {
				return null;
			}
			StringBuilder text = new StringBuilder();
			while (keys.hasNext()) {
				String name = ((CmdbAttribute) keys.next()).getName();
				CmdbProperty property = properties == null ? null : properties.getProperty(name);
				if (property == null || property.getValue() == null) {
					throw new CmdbException("key attribute [" + name + "] of class [" + className + "] has no value");
				}
				Object value = property.getValue();
				text.append(name).append('=').append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value)
						.append('\u0000');
			}
			return text.toString();
		}
	}
}
