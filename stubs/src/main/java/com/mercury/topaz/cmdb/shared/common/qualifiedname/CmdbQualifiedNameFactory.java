// Stand-in for the outside CMDB API: creates qualified class names.
package com.mercury.topaz.cmdb.shared.common.qualifiedname;

public class CmdbQualifiedNameFactory {

	public static CmdbQualifiedName createCmdbQualifiedName(String nameSpace, String name) {
		return new CmdbQualifiedNameImpl(nameSpace, name);
	}

	private static class CmdbQualifiedNameImpl implements CmdbQualifiedName {

		private final String _nameSpace;
		private final String _name;

		CmdbQualifiedNameImpl(String nameSpace, String name) {
			_nameSpace = nameSpace == null ? "" : nameSpace;
			_name = name;
		}

		public String getNameSpace() {
			return _nameSpace;
		}

		public String getName() {
			return _name;
		}

		public boolean equals(Object o) {
			return o instanceof CmdbQualifiedName && _nameSpace.equals(((CmdbQualifiedName) o).getNameSpace())
					&& java.util.Objects.equals(_name, ((CmdbQualifiedName) o).getName());
		}

		public int hashCode() {
			return java.util.Objects.hashCode(_name);
		}

		public String toString() {
			return _nameSpace.length() == 0 ? _name : _nameSpace + ":" + _name;
		}
	}
}
