package dortanor.common.system.knowledgebase;

import dortanor.common.system.defines.DortanorTypes;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.vectors.AttributeInfoVector;
import dortanor.common.system.knowledgebase.vectors.ClassInfoVector;
import dortanor.common.system.knowledgebase.vectors.ValidLinkVector;
import dortanor.common.utils.xml.XmlHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public class KnowledgeBaseModel {
	protected static Category cat = Category.getInstance(KnowledgeBaseModel.class);

	protected static KnowledgeBaseModel _instance = null;
	protected static Object semaphore = new Object();

	private HashMap _types = new HashMap();
	private HashMap _classes = new HashMap();
	private ArrayList _classesOrder = new ArrayList();

	/* each attribute of each class 
	 * has an entry in this collection (in the _privateAttributes of class) */
	private Hashtable _attributes = new Hashtable();

	/**
	* If this class has an attribute <attrName1> <ValidLinkClass> <attType1>
	* and a attribute <attrName2> <ValidLinkClass> <attType2>
	* then the following instance needs to be inserted:
	* ValidLinkClass <attType1> <attType2>
	*/
	private HashSet _validLinks = new HashSet();

	/** 
	 * hide consructor prviding access via singelton
	 **/
	protected KnowledgeBaseModel() {
	}

	/**
	 * start point to the model content.
	 */
	public static KnowledgeBaseModel getInstance() {
		// Returns null until _instance is assigned. Nothing in this class assigns it.
		return _instance;
	}

	/** 
	 * provides access to the named type (Enum, String or Container)
	 * @param typeName the name of the cusrrent type
	 * @return the object representing the given type
	 **/
	public TypeDef getTypeDef(String typeName) {
		return (TypeDef) _types.get(typeName);
	}

	/**
	 * This is the way to discover the actual type of a type
	 * even if this type is a TypeDef or a ClassInfo
	 */
	public int getRealType(String typeName) {
		TypeDef typeDef = getTypeDef(typeName);
		int type;
		if (typeDef != null)
			type = typeDef.getType();
		else if (getClassInfo(typeName) != null)
			// a class name used as a type denotes a container
			type = 99;
		else
			type = DortanorTypes.getType(typeName);
		return type;
	}

	/** returns an array with all types
	 **/
	public Collection getTypeDefAll() {
		return _types.values();
	}
	/** returns all types of the given real type
	 **/
	public Collection getTypeDefAll(int realType) {
		Vector result = new Vector();
		Iterator iter = getTypeDefAll().iterator();
		while (iter.hasNext()) {
			TypeDef typeDef = (TypeDef) iter.next();
			if (typeDef.getType() == realType) {
				result.add(typeDef);
			}
		}
		return result;
	}

	/**
	 * This should only be used for update and not for substitute 
	 * because it is not possible to substitute the type.
	 */
	protected synchronized void setTypeDef(TypeDef typeDef)
		throws DortanorIllegalParameterException {
		if (getTypeDef(typeDef.getName()) == null) {
			createTypeDef(typeDef);
		} else {
			updateTypeDef(typeDef);
		}
	}

	/**
	 * This removes anything about a knowledgeable type!
	 * Use with care an expect faults if this type is used
	 * by a attribute in some class ...
	 */
	protected synchronized void removeTypeDef(String typeName)
		throws DortanorIllegalParameterException {
		// Copy-on-write: the map is cloned, changed and then swapped in, so readers that are
		// iterating the old map never see it change underneath them. Other type writers lock this
		// object, but readers do not.
		HashMap clonedTypes = (HashMap) _types.clone();
		clonedTypes.remove(typeName);
		_types = clonedTypes;
		if (cat.isDebugEnabled())
			cat.debug("Removed type <" + typeName + ">");
	}

	/** 
	 * create a new BaseType
	 **/
	protected void createTypeDef(TypeDef typeDef)
		throws DortanorIllegalParameterException {
		// Copy-on-write as in removeTypeDef. createTypeDef is not synchronized itself, so it
		// relies on callers such as setTypeDef to hold the lock.
		HashMap clonedTypes = (HashMap) _types.clone();
		clonedTypes.put(typeDef.getName(), typeDef);
		_types = clonedTypes;
	}

	/**
	 * updates the values of an existing type
	 **/
	protected void updateTypeDef(TypeDef newType)
		throws DortanorIllegalParameterException {
		//if just the values !
		TypeDef oldType = getTypeDef(newType.getName());
		// Only the value list of the existing TypeDef is replaced and the object stays in the map.
		// Anyone holding a reference to it sees the new values, and any other change to the type
		// is dropped.
		oldType.setValues(newType.getValues());
	}

	/**
	 * returns a EnumValue container for a given enum
	 **/
	public EnumValue getEnum(String typeName, String value) {
		TypeDef typeDef = getTypeDef(typeName);
		// 7 is the enum type
		if (typeDef != null && typeDef.getType() == 7) {
			Iterator iter = typeDef.getValues().iterator();
			while (iter.hasNext()) {
				EnumValue nextEnum = (EnumValue) iter.next();
				if (nextEnum.getValue().equals(value)) {
					return nextEnum;
				}
			}
		}
		return null;
	}

	/**
	 * returns a EnumValue container for a given enum key
	 **/
	public EnumValue getEnum(String typeName, int key) {
		EnumValue result = null;
		TypeDef typeDef = getTypeDef(typeName);
		if (typeDef != null && typeDef.getType() == 7) {
			result = (EnumValue) typeDef.getEnumValues().get(new Integer(key));
		}
		return result;
	}

	/**
	 * returns a value for a given enum key
	 **/
	public String getEnumValue(String typeName, int key) {
		EnumValue value = getEnum(typeName, key);
		if (value != null)
			return value.getValue();
		return null;
	}

	/**
	 * returns a key for a given enum value
	 **/
	public int getEnumKey(String typeName, String value) {
		EnumValue value1 = getEnum(typeName, value);
		if (value1 != null)
			return value1.getKey();
		// -1 means no such value or type, so real enum keys are not expected to be -1.
		return -1;
	}

	/**
	 * provides access to the named class info (root, LocatedOn, host)
	 * @param className  the name of a class
	 * @return the class info object representing the named class
	 **/
	public ClassInfo getClassInfo(String className) {
		return (ClassInfo) _classes.get(className);
	}

	/**
	 * this method provides access to the root class
	 **/
	public ClassInfo getRoot() {
		return getClassInfo("root");
	}

	/**
	 * performs search of a named attribute Info(uid, ipName, targetId)
	 * @param attrName the name of the attribute we want to search
	 * @return the AttributeInfo object representing the named attribute
	 **/
	public AttributeInfo getAttributeInfo(String attrName) {
		return (AttributeInfo) _attributes.get(attrName);
	}

	/** returns an Array containing all classes in originally 
	 * imported order      
	 * @return Collection containing ClassInfo objects
	 **/
	public Collection getClassInfoAll() {
		return _classesOrder;
	}

	/**
	 * returns all classes that are not internal
	 **/
	public Collection getExternalClasses() {
		Collection result = new Vector();
		Iterator iter = getClassInfoAll().iterator();
		while (iter.hasNext()) {
			ClassInfo classInfo = (ClassInfo) iter.next();
			if (!classInfo.isInternal())
				result.add(classInfo);
		}
		return result;
	}

	/**
	 * test if it is allowed to create an object of this kind
	 **/
	public boolean isInstaciable(String className) {
		boolean result = false;
		ClassInfo classInfo = getClassInfo(className);
		if (classInfo != null)
			result =
				!classInfo.isDerivedFrom("function");
		return result;
	}

	/**
	 * creates a ClassInfo entry for the general
	 * model from the given ClassInfo entry.
	 */
	protected synchronized void setClassInfo(ClassInfo classInfo)
		throws DortanorIllegalParameterException {
		if (getClassInfo(classInfo.getName()) == null) {
			createClassInfo(classInfo);
		} else {
			updateClassInfo(classInfo);
		}
		// This runs on both the create path and the update path. On update, updateContainerLinks
		// has already adjusted the links, so this call only adds links already present.
		addContainerLinks(classInfo);
	}

	/** create a new class entry
	 **/
	protected synchronized void createClassInfo(ClassInfo classInfo)
		throws DortanorIllegalParameterException {
		String parentClassName = classInfo.getAncestorName();
		if (parentClassName != null) {
			ClassInfo parentClass = getClassInfo(parentClassName);
			if (parentClass != null) {
				//we ignore the links to the root !
				if (!parentClass.getName().equals("none")) {
					//we must set this link because
					//descender need this link ...
					classInfo.setAncestor(parentClass);

					parentClass.addDescender(classInfo);
				}
			} else if (cat.isDebugEnabled())
				cat.debug(
					"Unknown ancestor class: " + classInfo.toXmlString());
		}

		// Both collections are cloned and then swapped in. Readers of getClassInfoAll keep
		// iterating the list they already hold while the new class goes in.
		HashMap clonedClasses = (HashMap) _classes.clone();
		ArrayList clonedOrder = (ArrayList) _classesOrder.clone();

		clonedClasses.put(classInfo.getName(), classInfo);
		clonedOrder.add(classInfo);
		_classes = clonedClasses;
		_classesOrder = clonedOrder;

		// Each private attribute is indexed by name alone in one map for the whole model. If two
		// classes declare attributes with the same name, the later class overwrites the earlier
		// entry.
		Iterator iter = classInfo.getPrivateAttributes().iterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			_attributes.put(attrInfo.getName(), attrInfo);
		}
		// The container_f links are added here. setClassInfo adds them again after calling this,
		// which has no extra effect because _validLinks is a set.
		addContainerLinks(classInfo);
	}

	/**
	 * links the given class to its known ancestor class
	 */
	protected void setAncestor(ClassInfo classInfo) {
		if (classInfo.getAncestorName() != null) {
			ClassInfo parentClass = getClassInfo(classInfo.getAncestorName());
			if (parentClass != null)
				classInfo.setAncestor(parentClass);
		}
	}

	/**
	 * updates an existing class entry from the given class
	 **/
	protected void updateClassInfo(ClassInfo classInfo)
		throws DortanorIllegalParameterException {
		// This must run before the stored class is updated further down. It compares the old
		// attributes with the new ones, and after update() the old state would be gone.
		updateContainerLinks(classInfo);
		Collection newAttrs = classInfo.getPrivateAttributes();
		Collection oldAttrs = getClassInfo(classInfo.getName()).getPrivateAttributes();

		// Entries are removed from and added to the shared attribute index by attribute identity.
		// An attribute found in both the old and new lists keeps its existing entry untouched.
		Iterator iter = oldAttrs.iterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			if (!newAttrs.contains(attrInfo))
				_attributes.remove(attrInfo.getName());
		}
		iter = newAttrs.iterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			if (!oldAttrs.contains(attrInfo))
				_attributes.put(attrInfo.getName(), attrInfo);
		}

		// The stored ClassInfo is updated in place rather than replaced. Ancestor and descender
		// links that point to it stay valid.
		getClassInfo(classInfo.getName()).update(classInfo);
		if (cat.isInfoEnabled())
			cat.info("Updated class <" + classInfo.getName() + ">");
	}

	/**
	* This removes anything about a knowledgeable class!
	* Use with care !!!
	*/
	protected synchronized void removeClassInfo(String className)
		throws DortanorIllegalParameterException {
		ClassInfo classInfo = getClassInfo(className);
		if (classInfo != null) {
			// Descenders are removed first, recursively. Each nested call removes that descender
			// from its own ancestor's list while this iterator still walks this class's descender
			// list.
			Iterator iter = classInfo.getDescenders().iterator();
			while (iter.hasNext()) {
				//recursvive delete all descendents
				removeClassInfo(((ClassInfo) iter.next()).getName());
			}

			if (classInfo.getAncestor() != null) {
				classInfo.getAncestor().removeDescender(className);
			}

			iter = classInfo.getPrivateAttributes().iterator();
			while (iter.hasNext()) {
				_attributes.remove(
					((AttributeInfo) iter.next()).getName());
			}

			// Any valid link that names this class as the link class or as either end is collected
			// and dropped in one removeValidLinks call. This stops links from naming a class that
			// no longer exists.
			ValidLinkVector linkVec = new ValidLinkVector();

			// The links are read through the singleton rather than this object. They are the same
			// only when this object is the installed instance.
			Iterator iterLink =
				KnowledgeBaseModel.getInstance().getValidLinkAll().iterator();

			while (iterLink.hasNext()) {
				ValidLink nextLink = (ValidLink) iterLink.next();
				if (nextLink.getLink().equals(className)
					|| nextLink.getEndOne().equals(className)
					|| nextLink.getEndTwo().equals(className)) {
					linkVec.add(nextLink);
				}
			}
			if (!linkVec.isEmpty())
				removeValidLinks(linkVec);

			HashMap clonedClasses = (HashMap) _classes.clone();
			clonedClasses.remove(className);
			// Here the order list is changed in place, not cloned like the map next to it. A
			// caller iterating getClassInfoAll at this moment can fail.
			_classesOrder.remove(classInfo);
			_classes = clonedClasses;

			if (cat.isInfoEnabled())
				cat.info("Removed class <" + className + ">");
		}
	}

	/**
	 * add a container_f relationship for each container attribute...
	 **/
	private void addContainerLinks(ClassInfo classInfo) {
		// For each attribute of the container type (99), a link container_f from the attribute's
		// type to this class is added.
		Iterator iter = classInfo.getPrivateAttributes().iterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			// 99 is the container type
			if (attrInfo.getType() == 99) {
				_validLinks.add(
					new ValidLink(
						"container_f",
						attrInfo.getTypeDefName(),
						classInfo.getName()));
			}
		}
	}
	/**
	 * update all container_f relationship for each container attribute...
	 **/
	private void updateContainerLinks(ClassInfo newClass) {
		ClassInfo oldClass = getClassInfo(newClass.getName());
		Iterator iter = oldClass.getPrivateAttributes().iterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			if (attrInfo.getType() == 99) {
				// Attributes are matched by name. A container attribute that keeps its name but
				// changes its target type keeps its old link, and no new link is added.
				if (!newClass.hasAttribute(attrInfo.getName())) {
					_validLinks.remove(
						new ValidLink(
							"container_f",
							attrInfo.getTypeDefName(),
							newClass.getName()));
				}
			}
		}
		iter = newClass.getPrivateAttributes().iterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			if (attrInfo.getType() == 99) {
				if (!oldClass.hasAttribute(attrInfo.getName())) {
					_validLinks.add(
						new ValidLink(
							"container_f",
							attrInfo.getTypeDefName(),
							newClass.getName()));
				}
			}
		}
	}
	/**
	* find all attributes whose type name ends with the given type name
	*/
	public Collection getAttributesByType(String typeName) {
		ArrayList result = new ArrayList();
		Iterator iter = _attributes.values().iterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			// This is a suffix match, not an exact one. For example, the type name "Host" matches
			// attributes typed "Host" and also "VirtualHost".
			if (attrInfo.getTypeDefName().endsWith(typeName))
				result.add(attrInfo);
		}
		return result;
	}

	/**
	 * Creates ValidLink entries.
	 */
	protected void createValidLinks(ValidLinkVector validLinkVector)
		throws DortanorIllegalParameterException {
		// Unlike createValidLink, this changes the live set in place instead of cloning it.
		_validLinks.addAll(validLinkVector.values());
	}

	protected void createValidLink(ValidLink validLink)
		throws DortanorIllegalParameterException {
		HashSet clonedLinks = (HashSet) _validLinks.clone();
		clonedLinks.add(validLink);
		_validLinks = clonedLinks;
	}

	protected void removeValidLinks(ValidLinkVector validLinkVector)
		throws DortanorIllegalParameterException {
		HashSet clonedLinks = (HashSet) _validLinks.clone();
		clonedLinks.removeAll(validLinkVector.values());
		_validLinks = clonedLinks;
	}

	/** 
	 * return the a complete list of all valid links 
	 */
	public Collection getValidLinkAll() {
		return _validLinks;
	}

	/**
	 * steht die Link Klasse in den bekannten Invers Beziehungen?
	 * @return true if a matching valid link is known
	 */
	public boolean isLinkValid(String linkClass, String endOne, String endTwo)
		throws DortanorIllegalParameterException {
		ClassInfo linkInfo = getClassInfo(linkClass);
		if (linkInfo == null)
			throw new DortanorIllegalParameterException(
				"Unknown class " + linkClass);

		ClassInfo endOneInfo = getClassInfo(endOne);
		if (endOneInfo == null)
			throw new DortanorIllegalParameterException(
				"Unknown class " + endOne);

		ClassInfo endTwoInfo = getClassInfo(endTwo);
		if (endTwoInfo == null)
			throw new DortanorIllegalParameterException(
				"Unknown class " + endTwo);

		boolean result = false;
		Iterator iter = _validLinks.iterator();
		while (iter.hasNext()) {
			ValidLink validLink = (ValidLink) iter.next();
			// A match in the first direction means the queried classes are the same as, or derived
			// from, the stored link's classes.
			if (linkInfo.isDerivedFrom(validLink.getLink())
				&& endOneInfo.isDerivedFrom(validLink.getEndOne())
				&& endTwoInfo.isDerivedFrom(validLink.getEndTwo())) {
				result = true;
				break;
			} else {
				// A match in the second direction means the stored link's classes are derived from
				// the queried classes. Stored links that name unknown classes are skipped.
				ClassInfo validLinkInfo = getClassInfo(validLink.getLink());
				if (validLinkInfo == null)
					continue;
				ClassInfo validEndOneInfo =
					getClassInfo(validLink.getEndOne());
				if (validEndOneInfo == null)
					continue;
				ClassInfo validEndTwoInfo =
					getClassInfo(validLink.getEndTwo());
				if (validEndTwoInfo == null)
					continue;
				if (validLinkInfo.isDerivedFrom(linkInfo.getName())
					&& validEndOneInfo.isDerivedFrom(endOneInfo.getName())
					&& validEndTwoInfo.isDerivedFrom(endTwoInfo.getName())) {
					result = true;
					break;
				}
			}

		}
		return result;
	}

	/**
	* computes all links that are valid for the given classes.
	* This method also computes links for inherited valid links.
	* @param endOne class name of the first end
	* @param endTwo class name of the second end 
	* @throws DortanorIllegalParameterException predicate classes are not correct
	* @return Collection of valid ValidLink objects
	*/
	public Collection getValidLinks(String endOne, String endTwo)
		throws DortanorIllegalParameterException {
		if (getClassInfo(endOne) == null)
			throw new DortanorIllegalParameterException(
				"Unknown class " + endOne);
		if (getClassInfo(endTwo) == null)
			throw new DortanorIllegalParameterException(
				"Unknown class " + endTwo);

		Collection result = new HashSet();
		Iterator iter = _validLinks.iterator();
		while (iter.hasNext()) {
			ValidLink validLink = (ValidLink) iter.next();
			// Each end matches if either side derives from the other. The returned links are
			// rebuilt with the queried end names, not the stored ones.
			if ((getClassInfo(validLink.getEndOne()) != null)
				&& (getClassInfo(validLink.getEndTwo()) != null)
				&& (getClassInfo(validLink.getLink()) != null)
				&& (getClassInfo(endOne).isDerivedFrom(validLink.getEndOne())
					|| getClassInfo(validLink.getEndOne()).isDerivedFrom(endOne))
				&& (getClassInfo(endTwo).isDerivedFrom(validLink.getEndTwo())
					|| getClassInfo(validLink.getEndTwo()).isDerivedFrom(endTwo))) {
				result.add(new ValidLink(validLink.getLink(), endOne, endTwo));
				Collection links =
					getClassInfo(validLink.getLink()).getAncestorAll();
				links.addAll(getClassInfo(validLink.getLink()).getDescenders());
				Iterator linksIter = links.iterator();
				while (linksIter.hasNext()) {
					ClassInfo linkClass = (ClassInfo) linksIter.next();
					// Object classes and "function" are excluded because only relationship classes
					// may act as the link.
					if (linkClass.isObject()
						|| linkClass
							.getName()
							.equals("function"))
						continue;
					result.add(
						new ValidLink(linkClass.getName(), endOne, endTwo));

				}

			}
		}

		return result;
	}

	/**
	 * computes all End 1 class that are valid for the given End 2 class and link class.
	 * This method also computes links for inherited valid links.
	 * @param linkClass link class 
	 * @param endTwo end two class 
	 * @throws DortanorIllegalParameterException predicate classes are not correct
	 * @return Collection of valid end 1 classes
	 */
	public Collection getValidEnd1(String linkClass, String endTwo)
		throws DortanorIllegalParameterException {
		if (getClassInfo(linkClass) == null)
			throw new DortanorIllegalParameterException(
				"Unknown class " + linkClass);
		if (getClassInfo(endTwo) == null)
			throw new DortanorIllegalParameterException(
				"Unknown class " + endTwo);

		Collection result = new HashSet();
		Iterator iter = _validLinks.iterator();
		while (iter.hasNext()) {
			ValidLink validLink = (ValidLink) iter.next();
			if ((getClassInfo(validLink.getEndOne()) != null)
				&& (getClassInfo(validLink.getEndTwo()) != null)
				&& (getClassInfo(validLink.getLink()) != null)
				&& (getClassInfo(linkClass).isDerivedFrom(validLink.getLink())
					|| getClassInfo(validLink.getLink()).isDerivedFrom(linkClass))
				&& (getClassInfo(endTwo).isDerivedFrom(validLink.getEndTwo())
					|| getClassInfo(validLink.getEndTwo()).isDerivedFrom(endTwo))) {
				// The stored end-one class and all of its descenders are returned as ClassInfo
				// objects, not as names.
				result.add(getClassInfo(validLink.getEndOne()));
				result.addAll(
					getClassInfo(validLink.getEndOne()).getDescenders());
			}
		}

		return result;
	}

	/**
	 * computes all links that are valid for the given classes.
	 * Even the inverse case is considered
	 * @param endOne class name of the first end
	 * @param endTwo class name of the second end 
	 * @throws DortanorIllegalParameterException predicate classes are not correct
	 * @return Collection of valid ValidLink objects
	 */
	public Collection getValidLinksAll(String endOne, String endTwo)
		throws DortanorIllegalParameterException {
		// The two directions are merged into the HashSet that getValidLinks returns. A link that
		// is valid both ways appears once if ValidLink equality matches on all three names.
		Collection result = getValidLinks(endOne, endTwo);
		result.addAll(getValidLinks(endTwo, endOne));
		return result;
	}

	/**
	 *  return ValidLinks for given parameters
	 */
	public Collection getValidLinkForClasses(String endOne, String endTwo)
		throws DortanorIllegalParameterException {
		if (getClassInfo(endOne) == null)
			throw new DortanorIllegalParameterException(
				"Unknown class " + endOne);
		if (getClassInfo(endTwo) == null)
			throw new DortanorIllegalParameterException(
				"Unknown class " + endTwo);

		Collection result = new HashSet();
		Iterator iter = _validLinks.iterator();
		while (iter.hasNext()) {
			ValidLink validLink = (ValidLink) iter.next();

			// Only exact name matches count here, with no inheritance. Stored links whose classes
			// are unknown are still skipped.
			if ((getClassInfo(validLink.getEndOne()) != null)
				&& (getClassInfo(validLink.getEndTwo()) != null)
				&& (getClassInfo(validLink.getLink()) != null)
				&& endOne.equals(validLink.getEndOne())
				&& endTwo.equals(validLink.getEndTwo())) {
				result.add(validLink);
			}
		}

		return result;
	}

	/**
	 * @return the XML representation of this model
	 * this string is intended to transfer the model between two systems.
	 **/
	public String toXmlString() {
		StringBuffer xml = new StringBuffer(XmlHelper.openElement(XML_ROOT));
		xml.append(XmlHelper.openElement(XML_TYPES));
		// Types come out in hash order, classes in import order and links in hash order. Classes
		// keep import order so that ancestors can come before their descendants.
		Iterator iter = _types.values().iterator();
		while (iter.hasNext())
			xml.append(((TypeDef) iter.next()).toXmlString());
		xml.append(XmlHelper.closeElement(XML_TYPES));

		xml.append(XmlHelper.openElement(XML_CLASSES));
		iter = _classesOrder.iterator();
		while (iter.hasNext()) {
			xml.append(((ClassInfo) iter.next()).toXmlString());
		}
		xml.append(XmlHelper.closeElement(XML_CLASSES));

		xml.append(XmlHelper.openElement(XML_VALID_LINKS));
		iter = _validLinks.iterator();
		while (iter.hasNext())
			xml.append(((ValidLink) iter.next()).toXmlString());
		xml.append(XmlHelper.closeElement(XML_VALID_LINKS));

		xml.append(XmlHelper.closeElement(XML_ROOT));
		return xml.toString();
	}

	//xml root
	public static final String XML_ROOT = "KNOWLEDGEBASE";
	public static final String XML_TYPES = "TYPES";
	public static final String XML_CLASSES = "CLASSES";
	public static final String XML_VALID_LINKS = "RELATIONSHIPS";

	/**
	 * performs search of wanted SH(uid, ipName, targetId)
	 * @param attrName the name of the attribute we want to search
	 * @return the SH representing the wanted attribute
	 **/
	public AttributeInfo findAttribute(String attrName) {
		return getAttributeInfo(attrName);
	}

	/**
	* performs search of wanted SH
	* @param className  TypeName of the
	* @return software class info object with the required TypeName
	**/
	public ClassInfo findClass(String className) {
		return getClassInfo(className);
	}

	/**
	* provides access to all attributes which belong to SH
	* @param className class name in which attributes are searched
	* @return vector of attributes info, owned by required SH
	**/
	public AttributeInfoVector getAttributeListByClass(String className) {
		AttributeInfoVector result = null;
		ClassInfo classInfo = getClassInfo(className);
		if (classInfo != null) {
			AttributeInfo[] attrArray =
				(AttributeInfo[]) classInfo
					.getAttributeAll()
					.toArray(new AttributeInfo[0]);
			result = new AttributeInfoVector(attrArray);
		}
		return result;
	}

	/**
	 * Retrieve the ID of the class and all its attributes. 
	 **/
	public AttributeInfoVector getAttributesByClassWithId(String className) {
		AttributeInfoVector attrVector = getAttributeListByClass(className);
		// The attribute "root_id" is put first. This throws NullPointerException for an unknown
		// class, because getAttributeListByClass then returns null.
		attrVector.add(0, getAttributeInfo("root_id"));
		return attrVector;
	}
	/**
	* provides list of attributes with given filters
	* @param className class name in which attributes are searched
	* @param isVisible true - search only visible attributes, false - only invisible atributes
	* @param isEditable true - search only editable atributes, false - only non-editable  
	* @return vector of attributes info, owned by required SH
	**/
	public AttributeInfoVector getVisibleEditableAttributesByClass(
		String className,
		boolean isVisible,
		boolean isEditable) {
		AttributeInfoVector result = new AttributeInfoVector();
		ClassInfo classInfo = getClassInfo(className);
		if (classInfo != null) {
			Iterator iter = classInfo.getAttributeAll().iterator();
			while (iter.hasNext()) {
				AttributeInfo attrInfo = (AttributeInfo) iter.next();
				if (attrInfo.isEditable() == isEditable
					&& attrInfo.isVisible() == isVisible)
					result.add(attrInfo);
			}
		}
		return result;
	}

	/**
	* provides list of visible attributes for a given class
	* @param className  class name in which attributes are searched
	* @return attributes info, owned by required software element
	**/
	public AttributeInfoVector getVisibleAttributesByClass(String className) {
		AttributeInfoVector result = new AttributeInfoVector();
		ClassInfo classInfo = getClassInfo(className);
		if (classInfo != null) {
			Iterator iter = classInfo.getAttributeAll().iterator();
			while (iter.hasNext()) {
				AttributeInfo attrInfo = (AttributeInfo) iter.next();
				if (attrInfo.isVisible())
					result.add(attrInfo);
			}
		}
		return result;
	}

	/**
	 * provides access to all private attributes which belong to SH
	 **/
	public AttributeInfoVector getPrivateAttributeListByClass(String className) {
		AttributeInfoVector result = null;
		ClassInfo classInfo = getClassInfo(className);
		if (classInfo != null) {
			result = new AttributeInfoVector();
			Iterator iter = classInfo.getPrivateAttributes().iterator();
			while (iter.hasNext())
				result.add((AttributeInfo) iter.next());
		}
		return result;
	}

	/**
	* provides access to all SHs that own a required attribute
	* @param attrName for which SH are searched
	* @return vector of software classes info, which owns an attribute
	**/
	public ClassInfoVector getClassListByAttribute(String attrName) {
		ClassInfoVector result = null;
		AttributeInfo attrInfo = getAttributeInfo(attrName);
		if (attrInfo != null) {
			ClassInfo ownerClass = getClassInfo(attrInfo.getOwnerClass());
			if (ownerClass != null) {
				result = new ClassInfoVector();
				result.add(ownerClass);
				Iterator iter = ownerClass.getDescenders().iterator();
				while (iter.hasNext())
					result.add((ClassInfo) iter.next());
			}
		}
		return result;
	}

	/**
	* returns vector of all descendents and the required class itself
	* @param parentName class name to search for descendents
	* @return vector of ClassInfo
	**/
	public ClassInfoVector getClassListByParent(String parentName) {
		ClassInfoVector vector = null;
		ClassInfo parentClass = getClassInfo(parentName);
		if (parentClass != null) {
			vector = new ClassInfoVector();
			vector.add(parentClass);
			Iterator iter = parentClass.getDescenders().iterator();
			while (iter.hasNext())
				vector.add((ClassInfo) iter.next());
		}
		return vector;
	}

	/**
	* returns vector of all ancestors and the required class itself
	* @param sonName class name to search for ancestors
	* @return vector of ClassInfo
	**/
	public ClassInfoVector getClassListBySon(String sonName) {
		ClassInfoVector vector = null;
		ClassInfo sonClass = getClassInfo(sonName);
		if (sonClass != null) {
			vector = new ClassInfoVector();
			vector.add(sonClass);
			Iterator iter = sonClass.getAncestorAll().iterator();
			while (iter.hasNext())
				vector.add((ClassInfo) iter.next());
		}
		return vector;
	}

	/**
	* returns vector of all direct descendents 
	* @param parentName class name 
	* @return vector of ClassInfo
	**/
	public ClassInfoVector getDirectClassListByParent(String parentName) {
		ClassInfoVector vector = null;
		ClassInfo parentClass = getClassInfo(parentName);
		if (parentClass != null) {
			vector = new ClassInfoVector();
			Iterator iter = parentClass.getDirectDescenders().iterator();
			while (iter.hasNext())
				vector.add((ClassInfo) iter.next());
		}
		return vector;
	}

	/**
	* returns vector that contain direct ancestor
	* @param sonName class name to search for ancestor
	* @return vector of ClassInfo
	**/
	public ClassInfoVector getDirectClassListBySon(String sonName) {
		ClassInfoVector vector = null;
		ClassInfo sonClass = getClassInfo(sonName);
		if (sonClass != null) {
			vector = new ClassInfoVector();
			if (sonClass.getAncestor() != null)
				vector.add(sonClass.getAncestor());
		}
		return vector;
	}

	/**
	* these method checks if the required class 
	* filed with unique values
	* @param attributeName attribute name to test
	* @param className class with the attribute
	* @return true if attribute filed uniquely for the given class
	**/
	public boolean isAttrUniqueForClass(
		String attributeName,
		String className) {
		boolean result = false;
		if (attributeName != null && className != null) {
			ClassInfo classInfo = getClassInfo(className);
			if (classInfo != null) {
				AttributeInfo attrInfo = classInfo.getAttribute(attributeName);
				if (attrInfo != null)
					result = attrInfo.isKey();
			}
		}
		return result;
	}

	/**
	* these method returns unique attributes for the given class
	* @param className class name to search in database
	* @return vector of unique attributes for the given classes
	**/
	public AttributeInfoVector getUniqueAttributeVectorByClass(String className) {
		AttributeInfoVector vector = null;
		ClassInfo classSH = getClassInfo(className);
		if (classSH != null)
			vector =
				new AttributeInfoVector(
					(AttributeInfo[]) classSH
						.getKeyAttributes()
						.toArray(
						new AttributeInfo[0]));
		return vector;
	}

	/**
	* these method returns vector of 'must fill' attributes for the given class
	* @param className class name to search 
	* @return vector of attributes for the given classes
	**/
	public AttributeInfoVector getMustAttributeVectorByClass(String className) {
		AttributeInfoVector vector = null;
		ClassInfo classSH = getClassInfo(className);
		if (classSH != null)
			vector =
				new AttributeInfoVector(
					(AttributeInfo[]) classSH
						.getRequiredAttributes()
						.toArray(
						new AttributeInfo[0]));
		return vector;
	}

	/**
	* check if the first CIT is derived from the second
	* @param descendent CIT1 to test
	* @param ancestor CIT2 to test
	* @return true if CIT1 is derived from CIT2
	**/
	public boolean checkIsAncestor(
		ClassInfo descendent,
		ClassInfo ancestor) {
		return checkIsAncestor(descendent.getName(), ancestor.getName());
	}

	/**
	* check if the first CIT is derived from the second
	* @param descendentName CIT1 to test
	* @param ancestorName CIT2 to test
	* @return true if CIT1 is derived from CIT2
	**/
	public boolean checkIsAncestor(
		String descendentName,
		String ancestorName) {
		boolean result = false;
		ClassInfo classDescendent = getClassInfo(descendentName);
		// An unknown descendant gives false instead of throwing.
		if (classDescendent != null)
			result = classDescendent.isDerivedFrom(ancestorName);
		return result;
	}

	/**
	* chek if required class has the required attribute
	* @param className class name to search
	* @param attrName name of attribute to test
	* @return true if required class realy has such attribute
	**/
	public boolean classHasAttribute(String className, String attrName) {
		boolean result = false;
		ClassInfo classInfo = getClassInfo(className);
		if (classInfo != null)
			result = classInfo.hasAttribute(attrName);
		return result;
	}

	/**
	* check if the required class is an object class
	* @param className class name to test
	* @return true if the class is known and is an object class
	**/
	public boolean isClassAnObject(String className)
		throws DortanorDataException {
		boolean result = false;
		ClassInfo classInfo = getClassInfo(className);
		if (classInfo != null)
			result = classInfo.isObject();
		return result;
	}

	/**
	* provides the link classes of all valid links between the given class and itself
	* @param end The class for which we are looking 
	* @return vector with all link classes
	**/
	public ClassInfoVector getValidLinks(String end) throws DortanorException {
		Iterator iter = getValidLinksAll(end, end).iterator();
		ClassInfoVector result = new ClassInfoVector();
		while (iter.hasNext()) {
			// A link naming an unknown class adds null to the result.
			result.add(
				getClassInfo(((ValidLink) iter.next()).getLink()));
		}
		return result;
	}

	/**
	* find a class irrespective of case!
	**/
	public String findClassIgnoreCase(String className) {
		String realClassName = null;
		Iterator iter = getClassInfoAll().iterator();
		while (iter.hasNext()) {
			ClassInfo classInfo = (ClassInfo) iter.next();
			if (classInfo.getName().equalsIgnoreCase(className)) {
				realClassName = classInfo.getName();
				break;
			}
		}
		return realClassName;
	}

	/**
	* perform search of the primary class to which an attribute belongs
	* @param attrName find class for this attribute
	* @return TypeName of class that owns an attribute
	**/
	public String getClassByAttribute(String attrName) {
		String className = null;
		AttributeInfo attrInfo = getAttributeInfo(attrName);
		if (attrInfo != null)
			className = attrInfo.getOwnerClass();
		return className;
	}

	/**
	 * Retrieve the attributes of the contained class that 
	 * a container class have
	* @param containerClassName container class for which we'd like to get attribute info.
	* @param containedClassName class name of contained CI type(the CIT)
	* @return array of attribute infos
	**/
	public AttributeInfoVector getContainedAttributeForClass(
		String containerClassName,
		String containedClassName) {
		AttributeInfoVector result = new AttributeInfoVector();
		ClassInfo containerClass = getClassInfo(containerClassName);
		ClassInfo containedClass = getClassInfo(containedClassName);
		// Both classes must exist, because an unknown name causes a NullPointerException.
		Iterator iter = containerClass.getAttributeAll().iterator();
		while (iter.hasNext()) {
			AttributeInfo attrInfo = (AttributeInfo) iter.next();
			if (!DortanorTypes.isPrimitive(attrInfo.getType())) {
				if (containedClass.isDerivedFrom(attrInfo.getTypeDefName()))
					result.add(attrInfo);
			}
		}
		return result;
	}

	/** 
	 * return all declared static attribute of the named class
	* @param className class name
	* @return vector of static attributes for the given class
	**/
	public AttributeInfoVector getStaticAttributes(String className) {
		AttributeInfoVector result = new AttributeInfoVector();
		ClassInfo classInfo = getClassInfo(className);
		if (classInfo != null) {
			Iterator iter = classInfo.getAttributeAll().iterator();
			while (iter.hasNext()) {
				AttributeInfo attrInfo = (AttributeInfo) iter.next();
				if (attrInfo.isStatic())
					result.add(attrInfo);
			}
		}
		return result;
	}

	/**
	* test if a class is not inherited by another class
	* @param className class name in question
	* @return boolean <code>true</code> if this class is not the parent class inherited from any other object
	*/
	public boolean isLeaf(String className) {
		// An unknown class name throws NullPointerException.
		return getClassInfo(className).isLeaf();
	}

	/**
	* provides the current local time
	**/
	public Date getTimeStamp() {
		return new Date();
	}

	/**
	* test if the first class defines a one to many relationship 
	* to the some instances of the second class.
	* return true if the relationship is defined in the reverse direction,
	* if there is no relationship at all or
	* if it is a one-to-one relationship.
	* 
	*/
	public boolean isListContainer(String classOne, String classTwo) {
		// The result is true unless classTwo has a container attribute whose type class is derived
		// from classOne. The result is also true when classTwo is unknown.
		boolean result = true;
		ClassInfo parentClass = getClassInfo(classTwo);
		if (parentClass != null) {
			AttributeInfo attrInfo;
			Iterator iter = parentClass.getAttributeAll().iterator();
			while (iter.hasNext()) {
				attrInfo = (AttributeInfo) iter.next();
				if (attrInfo.getType() == 99) {
					// This assumes the container attribute's type name is a known class. Otherwise
					// a NullPointerException is thrown.
					if (getClassInfo(attrInfo.getTypeDefName())
						.isDerivedFrom(classOne)) {
						result = false;
						break;
					}
				}

			}
		}
		return result;
	}

}
