// Stand-in for the outside CMDB API: the class model of a customer (classes, type definitions, valid links) and its updates.
package com.mercury.topaz.cmdb.shared.classmodel.impl;

import com.mercury.topaz.cmdb.shared.base.CmdbException;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClassDefinition;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClasses;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDefs;
import com.mercury.topaz.cmdb.shared.classmodel.validlink.CmdbValidLink;
import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CmdbClassModelImpl implements CmdbClassModel {

	private static final long serialVersionUID = 1L;

	/** the class every other class derives from */
	public static final String ROOT_CLASS = "root";

	private final Map<String, CmdbClassImpl> classes = new LinkedHashMap<String, CmdbClassImpl>();
	private final CmdbTypeDefsImpl typeDefs = new CmdbTypeDefsImpl();
	private final CmdbValidLinksImpl validLinks = new CmdbValidLinksImpl();

	/** a model holding only the root class */
	CmdbClassModelImpl() {
		CmdbClassImpl root = new CmdbClassImpl(ROOT_CLASS, null, ROOT_CLASS, null, null, null);
		root.bind(this);
		classes.put(ROOT_CLASS, root);
	}

	public CmdbClass getClass(String className) {
		return className == null ? null : classes.get(className);
	}

	public CmdbClass getClass(CmdbQualifiedName className) {
		return className == null ? null : getClass(className.getName());
	}

	public CmdbClasses getAllClasses() {
		return new CmdbClassesImpl(classes.values());
	}

	public CmdbTypeDefs getAllTypeDefs() {
		return typeDefs;
	}

	CmdbValidLinksImpl validLinks() {
		return validLinks;
	}

	public boolean isDescendant(String ancestorClass, String className) {
		CmdbClass cmdbClass = getClass(className);
		return cmdbClass != null && cmdbClass.isDescendantOf(ancestorClass);
	}

	public boolean isTypeOf(String ancestorClass, String className) {
		return ancestorClass != null && (ancestorClass.equals(className) || isDescendant(ancestorClass, className));
	}

	public boolean isLinkValid(String linkClass, String end1Class, String end2Class) {
		for (CmdbValidLink validLink : validLinks.list()) {
			if (isTypeOf(validLink.getLinkClassName(), linkClass) && isTypeOf(validLink.getEnd1ClassName(), end1Class)
					&& isTypeOf(validLink.getEnd2ClassName(), end2Class)) {
				return true;
			}
		}
		return false;
	}

	// ---- updates (run on a working copy by ClassModels.commit) ----

	public void createClass(CmdbClassDefinition definition) {
		if (classes.containsKey(definition.getName())) {
			throw new CmdbException("class [" + definition.getName() + "] already exists");
		}
		checkSuperClass(definition);
		putClass(definition);
	}

	public void updateClass(CmdbClassDefinition definition) {
		if (!classes.containsKey(definition.getName())) {
			throw new CmdbException("class [" + definition.getName() + "] does not exist");
		}
		if (ROOT_CLASS.equals(definition.getName())) {
			if (definition.getSuperClass() != null) {
				throw new CmdbException("the root class can't have a super class");
			}
		}
		else {
			checkSuperClass(definition);
			if (definition.getName().equals(definition.getSuperClass())
					|| isDescendant(definition.getName(), definition.getSuperClass())) {
				throw new CmdbException("class [" + definition.getName() + "] can't derive from its own descendant ["
						+ definition.getSuperClass() + "]");
			}
		}
		putClass(definition);
	}

	public void removeClass(String className) {
		if (!classes.containsKey(className)) {
			throw new CmdbException("class [" + className + "] does not exist");
		}
		if (ROOT_CLASS.equals(className)) {
			throw new CmdbException("the root class can't be removed");
		}
		for (CmdbClassImpl cmdbClass : classes.values()) {
			if (className.equals(cmdbClass.getSuperClass())) {
				throw new CmdbException("class [" + className + "] has subclass [" + cmdbClass.getName() + "]");
			}
		}
		classes.remove(className);
		// valid links that name the class go with it
		for (Iterator<CmdbValidLink> it = validLinks.list().iterator(); it.hasNext();) {
			CmdbValidLink validLink = it.next();
			if (className.equals(validLink.getLinkClassName()) || className.equals(validLink.getEnd1ClassName())
					|| className.equals(validLink.getEnd2ClassName())) {
				it.remove();
			}
		}
	}

	public void addTypeDef(CmdbTypeDef typeDef) {
		if (typeDefs.contains(typeDef)) {
			throw new CmdbException("type definition [" + typeDef.getName() + "] already exists");
		}
		typeDefs.add(ClassModelElements.copy(typeDef));
	}

	public void updateTypeDef(CmdbTypeDef typeDef) {
		if (!typeDefs.contains(typeDef)) {
			throw new CmdbException("type definition [" + typeDef.getName() + "] does not exist");
		}
		typeDefs.add(ClassModelElements.copy(typeDef));
	}

	public void removeTypeDef(String typeDefName) {
		if (typeDefs.remove(typeDefName) == null) {
			throw new CmdbException("type definition [" + typeDefName + "] does not exist");
		}
	}

	public void addValidLink(CmdbValidLink validLink) {
		for (String className : new String[] { validLink.getLinkClassName(), validLink.getEnd1ClassName(),
				validLink.getEnd2ClassName() }) {
			if (!classes.containsKey(className)) {
				throw new CmdbException("valid link " + validLink + " names the unknown class [" + className + "]");
			}
		}
		validLinks.add(new CmdbValidLinkImpl(validLink.getLinkClassName(), validLink.getEnd1ClassName(),
				validLink.getEnd2ClassName()));
	}

	/** removing a valid link the model doesn't hold leaves the model as it is */
	public void removeValidLink(CmdbValidLink validLink) {
		validLinks.remove(validLink);
	}

	private void checkSuperClass(CmdbClassDefinition definition) {
		if (definition.getSuperClass() == null) {
			throw new CmdbException("class [" + definition.getName() + "] has no super class");
		}
		if (!classes.containsKey(definition.getSuperClass())) {
			throw new CmdbException("super class [" + definition.getSuperClass() + "] of class ["
					+ definition.getName() + "] does not exist");
		}
	}

	private void putClass(CmdbClassDefinition definition) {
		CmdbClassImpl cmdbClass = ClassModelElements.copy((CmdbClassImpl) definition);
		cmdbClass.bind(this);
		classes.put(cmdbClass.getName(), cmdbClass);
	}

	/** takes over the content of the other model, keeping this instance (the one others hold) */
	void assign(CmdbClassModelImpl other) {
		List<CmdbClassImpl> otherClasses = new ArrayList<CmdbClassImpl>(other.classes.values());
		classes.clear();
		for (CmdbClassImpl cmdbClass : otherClasses) {
			cmdbClass.bind(this);
			classes.put(cmdbClass.getName(), cmdbClass);
		}
		for (CmdbTypeDef typeDef : new ArrayList<CmdbTypeDef>(typeDefs.list())) {
			typeDefs.remove(typeDef.getName());
		}
		for (CmdbTypeDef typeDef : other.typeDefs.list()) {
			typeDefs.add(typeDef);
		}
		validLinks.list().clear();
		for (CmdbValidLink validLink : other.validLinks.list()) {
			validLinks.add(validLink);
		}
	}

	public String toString() {
		return "class model: " + classes.size() + " classes, " + typeDefs.list().size() + " type definitions, "
				+ validLinks.size() + " valid links";
	}
}
