// Stand-in for the outside CMDB API: the built-in simple types, one shared instance each, found by name.
package com.mercury.topaz.cmdb.shared.classmodel.type.simple;

import com.mercury.topaz.cmdb.shared.classmodel.type.TypeVisitor;

import java.io.ObjectStreamException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CmdbSimpleTypes {

	private static final Map<String, CmdbSimpleType> BY_NAME = new LinkedHashMap<String, CmdbSimpleType>();

	public static final CmdbIntegerType CmdbInteger = register(new IntegerType());
	public static final CmdbLongType CmdbLong = register(new LongType());
	public static final CmdbFloatType CmdbFloat = register(new FloatType());
	public static final CmdbDoubleType CmdbDouble = register(new DoubleType());
	public static final CmdbStringType CmdbString = register(new StringType());
	public static final CmdbXmlType CmdbXml = register(new XmlType());
	public static final CmdbBooleanType CmdbBoolean = register(new BooleanType());
	public static final CmdbDateType CmdbDate = register(new DateType());
	public static final CmdbBytesType CmdbBytes = register(new BytesType());
	public static final CmdbStringListType CmdbStringList = register(new StringListType());
	public static final CmdbIntegerListType CmdbIntegerList = register(new IntegerListType());

	private CmdbSimpleTypes() {
	}

	private static <T extends CmdbSimpleType> T register(T type) {
		BY_NAME.put(type.getName(), type);
		return type;
	}

	/**
	 * The simple type of the given name ("string", "integer", "string_list", ...), or null when the
	 * name is no simple type (then it may name a type definition of the class model).
	 */
	public static CmdbSimpleType getTypeByName(String name) {
		return name == null ? null : BY_NAME.get(name.toLowerCase());
	}

	private abstract static class AbstractSimpleType implements CmdbSimpleType {
		private static final long serialVersionUID = 1L;
		private final String name;

		AbstractSimpleType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean equals(Object o) {
			return o != null && o.getClass() == getClass();
		}

		public int hashCode() {
			return name.hashCode();
		}

		public String toString() {
			return name;
		}

		/** Keeps one instance per simple type across serialization. */
		protected Object readResolve() throws ObjectStreamException {
			return BY_NAME.get(name);
		}
	}

	private static final class IntegerType extends AbstractSimpleType implements CmdbIntegerType {
		IntegerType() { super("integer"); }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class LongType extends AbstractSimpleType implements CmdbLongType {
		LongType() { super("long"); }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class FloatType extends AbstractSimpleType implements CmdbFloatType {
		FloatType() { super("float"); }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class DoubleType extends AbstractSimpleType implements CmdbDoubleType {
		DoubleType() { super("double"); }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class StringType extends AbstractSimpleType implements CmdbStringType {
		StringType() { super("string"); }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class XmlType extends AbstractSimpleType implements CmdbXmlType {
		XmlType() { super("xml"); }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class BooleanType extends AbstractSimpleType implements CmdbBooleanType {
		BooleanType() { super("boolean"); }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class DateType extends AbstractSimpleType implements CmdbDateType {
		DateType() { super("date"); }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class BytesType extends AbstractSimpleType implements CmdbBytesType {
		BytesType() { super("bytes"); }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class StringListType extends AbstractSimpleType implements CmdbStringListType {
		StringListType() { super("string_list"); }
		public CmdbSimpleType getMembersType() { return CmdbString; }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}

	private static final class IntegerListType extends AbstractSimpleType implements CmdbIntegerListType {
		IntegerListType() { super("integer_list"); }
		public CmdbSimpleType getMembersType() { return CmdbInteger; }
		public void accept(TypeVisitor visitor) { visitor.visit(this); }
	}
}
