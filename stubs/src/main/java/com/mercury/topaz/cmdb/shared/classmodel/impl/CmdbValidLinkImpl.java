// Stand-in for the outside CMDB API: a valid link (link class, end 1 class, end 2 class), equal by the three names.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLink;

class CmdbValidLinkImpl implements CmdbValidLink {

	private static final long serialVersionUID = 1L;

	private final String linkClass;
	private final String end1Class;
	private final String end2Class;

	CmdbValidLinkImpl(String linkClass, String end1Class, String end2Class) {
		this.linkClass = linkClass;
		this.end1Class = end1Class;
		this.end2Class = end2Class;
	}

	public String getLinkClassName() {
		return linkClass;
	}

	public String getEnd1ClassName() {
		return end1Class;
	}

	public String getEnd2ClassName() {
		return end2Class;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CmdbValidLink)) {
			return false;
		}
		CmdbValidLink other = (CmdbValidLink) o;
		return linkClass.equals(other.getLinkClassName()) && end1Class.equals(other.getEnd1ClassName())
				&& end2Class.equals(other.getEnd2ClassName());
	}

	public int hashCode() {
		return (linkClass.hashCode() * 31 + end1Class.hashCode()) * 31 + end2Class.hashCode();
	}

	public String toString() {
		return end1Class + " -" + linkClass + "-> " + end2Class;
	}
}
