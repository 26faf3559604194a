// Stand-in for the outside CMDB API: makes the elements of a class model (qualifiers) and copies them.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifier;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.qualifier.CmdbClassQualifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class ClassModelElements {

	private ClassModelElements() {
	}

	/** an attribute qualifier of that name without data items */
	public static CmdbAttributeQualifier attributeQualifier(String name) {
		return new QualifierImpl(name, null);
	}

	/** a class qualifier of that name without data items */
	public static CmdbClassQualifier classQualifier(String name) {
		return new QualifierImpl(name, null);
	}

	/** a deep copy, so what a caller holds and what the model holds never share state */
	@SuppressWarnings("unchecked")
	static <T extends Serializable> T copy(T element) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(element);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (T) in.readObject();
		}
		catch (IOException e) {
			throw new CmdbException("can't copy " + element, e);
		}
		catch (ClassNotFoundException e) {
			throw new CmdbException("can't copy " + element, e);
		}
	}
}
