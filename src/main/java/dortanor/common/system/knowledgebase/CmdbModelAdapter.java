package dortanor.common.system.knowledgebase;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModel;
import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItem;
import com.mercury.topaz.cmdb.shared.classmodel.base.dataitem.DataItems;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifier;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.CmdbAttributeQualifiers;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.definition.CmdbAttributeQualifierDefs;
import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbBooleanType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbBytesType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbDateType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbDoubleType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbIntegerType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbLongType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleList;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbStringType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbXmlType;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnum;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnumEntry;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * The <code>CmdbModelAdapter</code> class provides a set of helper methods to access the cmdb model.
 */
public class CmdbModelAdapter {

    /**
     * Name of the attribute that contains the shape type.
     */
    public static final String SHAPE_ATTRIBUTE_NAME = "FAMILY_ICON";

    /**
     * Name of the attribute that contains the icon.
     */
    public static final String ICON_ATTRIBUTE_NAME = "BODY_ICON";

    /**
     * The delimeter of the CMDB class name.
     */
    public static final String NAME_DELIMETER = "_";

    private static final String RED = "RED";
    private static final String BLUE = "BLUE";
    private static final String GREEN = "GREEN";

    /**
     * Check if the attribute is primitive or an object.
     */
    public static boolean isPrimitive(CmdbAttribute attribute) {
        // A null qualifier set counts as primitive; only the presence of the "PLACE_HOLDER"
        // qualifier marks an attribute as an object reference.
        CmdbAttributeQualifiers qualifiers = attribute.getQualifiers();
        return qualifiers == null || !qualifiers.containsQualifier("PLACE_HOLDER");
    }

    /**
     * Check if the class is an object, i.e. not a link.
     */
    public static boolean isObject(String className) {
        // Anything that is "link" itself or derives from it is not an object, so a class named
        // exactly "link" returns false.
        return !isDescendant("link", className);
    }

    /**
     * Get the type of the attribute
     */
    public static String getType(CmdbAttribute attribute) {
        // For object attributes the declared type is not used; the referenced class name is read
        // from the "class-name" data item of the "PLACE_HOLDER" qualifier.
        if (!isPrimitive(attribute)) {
            ReadOnlyIterator qualifierIterator = attribute.getQualifiers().getIterator();
            while (qualifierIterator.hasNext()) {
                CmdbAttributeQualifier qualifier = (CmdbAttributeQualifier) qualifierIterator.next();
                if (qualifier.getName().equals("PLACE_HOLDER")) {
                    ReadOnlyIterator dataItemIterator = qualifier.getDataItems().getIterator();
                    while (dataItemIterator.hasNext()) {
                        DataItem dataItem = (DataItem) dataItemIterator.next();
                        if (dataItem.getName().equals("class-name")) {
                            return dataItem.getValue().toString();
                        }
                    }
                }
            }

            // Reached when the qualifier or its "class-name" item is absent, so callers get a
            // fixed marker string rather than null.
            return "Unknown";
        }

        return attribute.getType();
    }

    /**
     * Check if the given class is a descendant of the host class.
     */
    public static boolean isDescendantOfHost(String className) {
        return isDescendant("host", className);
    }


    /**
     * Check if the given class is a descendant of the given class or the class itself.
     */
    public static boolean isDescendant(String superClassName, String subClassName) {
        return isDescendant(superClassName, subClassName, CmdbFacade.getClassModel());
    }

    /**
     * Check if the given class is a descendant of the given class or the class itself.
     */
    public static boolean isDescendant(String superClassName, String subClassName, CmdbClassModel classModel) {
        // The equality test comes first so a class counts as its own descendant without asking the
        // class model.
        return superClassName.equals(subClassName) || classModel.isDescendant(superClassName, subClassName);
    }

    /**
     * Return the table name of the class.
     * The table name is the name of the class with the 'app_' prefix.
     */
    public static String getTableName(String className) {
        // For example "host" gives "app_host"; the class name is appended as is, with no case
        // change or validation.
        return new StringBuffer().append("app_").append(className).toString();
    }

    /**
     * Get the Set of java.lang.Strings that belong to the Object's label pattern.
     */
    public static Collection getLabelAttrSet(String className) {
        HashSet labelAttrs = new HashSet();

        String labelPattern = getLabelPattern(className);
        // A null or empty pattern yields an empty set, and the class model is not queried for
        // attributes.
        if (labelPattern != null && !labelPattern.equals("")) {
            ReadOnlyIterator iter = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className).
                    getAllAttributes().getIterator();

            while (iter.hasNext()) {
                CmdbAttribute attrInfo = (CmdbAttribute) iter.next();
                // Matching is a plain substring test, so an attribute whose name appears inside
                // another name in the pattern is also included; "ip" matches a pattern containing
                // "ip_address".
                if (labelPattern.indexOf(attrInfo.getName()) > -1) {
                    labelAttrs.add(attrInfo.getName());
                }
            }
        }

        return labelAttrs;
    }

    /**
     * Retreive the class label pattern.
     * Class label pattern is the default attribute value of the display label.
     */
    public static String getLabelPattern(String className) {
        // Throws NullPointerException if the class has no "display_label" attribute, since the
        // attribute is dereferenced directly; the same applies to the other default-value getters
        // below.
        return ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className).getAllAttributes().
                getAttributeByName("display_label").getDefaultValue();
    }

    /**
     * Retreive the property object that represents the default icon family.
     * The default icon family is attribute default value.
     */
    public static String getFamilyIcon(String className) {
        return ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className).getAllAttributes().
                getAttributeByName("FAMILY_ICON").getDefaultValue();
    }

    /**
     * Retreive the property object that represents the default icon family of the class.
     * The default icon family is the attribute default value.
     */
    public static String getDefaultShape(String className, CmdbClassModel classModel) {
        return ((CmdbClassModelQuery) classModel).getClass(className).getAllAttributes().
                getAttributeByName(SHAPE_ATTRIBUTE_NAME).getDefaultValue();
    }

    /**
     * Return the shape properties of the class.
     * This information is the default shape of the class's object.
     */
    public static ShapeProperties getShapeProperties(String className, CmdbClassModel classModel) {
        // Unlike the icon and shape name getters, a missing "SHAPE_PROPERTIES" attribute is
        // tolerated and gives null.
        CmdbAttribute shapeProp = ((CmdbClassModelQuery) classModel).getClass(className).getAllAttributes().
                getAttributeByName("SHAPE_PROPERTIES");
        ShapeProperties shapeProperties = null;
        if (shapeProp != null) {
            String xml = shapeProp.getDefaultValue();
            if (xml != null && !xml.equals("")) {
                try {
                    // A parse failure is swallowed, so malformed XML, a missing attribute and an
                    // empty default all give the same null result.
                    shapeProperties = ShapeProperties.parseXml(xml);
                } catch (DortanorException exc) {
                }
            }
        }

        return shapeProperties;
    }

    /**
     * Retreive the property object that represents the default body icon.
     */
    public static String getBodyIcon(String className) {
        return ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className).getAllAttributes().
                getAttributeByName(ICON_ATTRIBUTE_NAME).getDefaultValue();
    }

    /**
     * Return default body icon property name.
     */
    public static String getDefaultIcon(String className, CmdbClassModel classModel) {
        return ((CmdbClassModelQuery) classModel).getClass(className).getAllAttributes().
                getAttributeByName(ICON_ATTRIBUTE_NAME).getDefaultValue();
    }

    /**
     * Return the icon properties of the class.
     * This information is the default icons of the class's object.
     */
    public static IconProperties getIconProperties(String className, CmdbClassModel classModel) {
        CmdbAttribute iconProp = ((CmdbClassModelQuery) classModel).getClass(className).getAllAttributes().
                getAttributeByName("ICON_PROPERTIES");
        IconProperties iconProperties = null;

        if (iconProp != null) {
            String xml = iconProp.getDefaultValue();
            if (xml != null && !xml.equals("")) {
                try {
                    // Parse failures are swallowed here too; callers cannot tell bad XML from an
                    // absent "ICON_PROPERTIES" default.
                    iconProperties = IconProperties.parseXml(xml);
                } catch (DortanorException exc) {
                }
            }
        }

        return iconProperties;
    }

    /**
     * Retreive the property object that represents the class tag.
     */
    public static String getTag(String className) {
        return ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className).getAllAttributes().
                getAttributeByName("TAGS").getDefaultValue();
    }

    /**
     * Return the system time stamp.
     */
    public static Date getTimeStamp() {
        return new Date();
    }


    /**
     * Check if the class has the SEND EVENT qualifier.
     */
    public static boolean isSendEvent(String className) {
        return ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className).getClassQualifiers().contains("SEND EVENT");
    }

    /**
     * Retreive the attribute of the class based on the given name.
     */
    public static CmdbAttribute getAttribute(String className, String attrName) {
        return ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className).getAllAttributes().
                getAttributeByName(attrName);
    }

    /**
     * Convert the attribute to an OSH with GUI.
     */
    public static ObjectStateHolder toOSHGui(String attrName) throws DortanorException {
        return KnowledgeBaseModel.getInstance().findAttribute(attrName).toOSHGui();
    }

    /**
     * Convert Typedef to OSH.
     */
    public static ObjectStateHolder toTypeDefOSH(String typeDefName) {
        return KnowledgeBaseModel.getInstance().getTypeDef(typeDefName).toObjectStateHolder();
    }

    /**
     * Return Collection of CmdbClass objects that represent the ancestors of the class.
     */
    public static Collection getAncestors(String className) {
        ArrayList classes = new ArrayList();
        CmdbClass cmdbClass = ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className);
        // The list is filled nearest ancestor first, for example parent then grandparent, and
        // excludes the class itself.
        return getAncestors(classes, cmdbClass);
    }


    /**
     * Map the CMDB type (or the member type of a list) to the MAM property type code.
     */
    public static int toMamType(com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType type) {
        // A list type is mapped by its member type, so a list of integers gives the same code as a
        // single integer.
        if (type instanceof CmdbSimpleList) {
            type = ((CmdbSimpleList) type).getMembersType();
        }

        // Unrecognised types keep code 0.
        int mamType = 0;
        if (type instanceof CmdbIntegerType) {
            mamType = 1;
        }
        else if (type instanceof CmdbLongType) {
            mamType = 2;
        }
        else if (type instanceof CmdbDoubleType) {
            mamType = 3;
        }
        else if (type instanceof CmdbStringType) {
            mamType = 4;
        }
        else if (type instanceof CmdbDateType) {
            mamType = 5;
        }
        else if (type instanceof CmdbBooleanType) {
            mamType = 6;
        }
        else if (type instanceof CmdbEnum) {
            mamType = 7;
        }

        // This is a separate if rather than part of the chain above; it only takes effect for
        // bytes and XML types, which none of the earlier branches match, and would override them
        // if one did.
        if (type instanceof CmdbBytesType) {
            mamType = 8;
        }
        else if (type instanceof CmdbXmlType) {
            mamType = 11;
        }
        return mamType;
    }

    /**
     * @return true if feature is two sided
     */
    public static boolean isTwoSided(String className) {
        return ((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(className).hasQualifier("BIDIRECTED_LINK");
    }

    /**
     * @return <code>true</code> if the specified attribute belongs to the label pattern of the same CMDB object.
     */
    public static boolean isAttributePartOfLabel(String className, String attrName) {
        return getLabelAttrSet(className).contains(attrName);
    }

    /**
     * @return Enum value associated with the specified key
     */
    public static Object getEnumValue(String typeDefName, int enumKey) {
        // The typedef is cast to CmdbEnum without a check, so a non-enum typedef name throws
        // ClassCastException.
        ReadOnlyIterator it = ((CmdbEnum) CmdbFacade.getClassModel().getAllTypeDefs().getCmdbTypeDefByName(typeDefName)).getEnumerators();
        while (it.hasNext()) {
            CmdbEnumEntry entry = (CmdbEnumEntry) it.next();
            if (entry.getEnumKey() == enumKey) {
                return entry.getEnumValue();
            }
        }
        // Null means no enumerator has the given key.
        return null;
    }

    /**
     * @return color associated with the specified enum type
     */
    public static Color getEnumColor(String typeDefName, Object enumValue) {

        // Only enum types carry colours; any other type (e.g. a plain string attribute) has none.
        Object typeDef = CmdbFacade.getClassModel().getAllTypeDefs().getCmdbTypeDefByName(typeDefName);
        if (!(typeDef instanceof CmdbEnum)) {
            return null;
        }
        ReadOnlyIterator it = ((CmdbEnum) typeDef).getEnumerators();
        while (it.hasNext()) {
            CmdbEnumEntry entry = (CmdbEnumEntry) it.next();

            // If the matching entry lacks any of the three colour items the loop keeps searching,
            // and null is returned when no entry has all three.
            if (entry.getEnumValue().equals(enumValue)) {
                Integer red = null;
                Integer green = null;
                Integer blue = null;

                DataItems dataItems = entry.getDataItems();
                ReadOnlyIterator dataIterator = dataItems.getIterator();
                while (dataIterator.hasNext()) {
                    DataItem item = (DataItem) dataIterator.next();
                    if (item.getName().equals(RED)) {
                        // Data item values are cast to Integer, so a non-integer colour value
                        // throws ClassCastException.
                        red = (Integer) item.getValue();
                    }
                    else if (item.getName().equals(GREEN)) {
                        green = (Integer) item.getValue();
                    }
                    else if (item.getName().equals(BLUE)) {
                        blue = (Integer) item.getValue();
                    }
                }

                if (red != null && green != null && blue != null) {
                    // Each component must be in 0..255 or the Color constructor throws
                    // IllegalArgumentException.
                    return new Color(red.intValue(), green.intValue(), blue.intValue());
                }
            }
        }
        return null;
    }

    /**
     * This function checks if the given attribute has "ID_ATTRIBUTE" qualifier for the current class
     * @param attributeName Name of the attribute to be checked
     * @param className Name of the class
     * @return true if attribute has "ID_ATTRIBUTE" qualifier for the give class
     */
    public static boolean isAttrUniqueForClass(String attributeName, String className) {
        boolean result = false;
        // A null class or attribute name gives false without touching the class model.
        if (attributeName != null && className != null) {
            CmdbAttribute attr = getAttribute(className, attributeName);
            result = attrHasQualifier(attr, CmdbAttributeQualifierDefs.ID_ATTRIBUTE.getName());
        }
        return result;
    }

    /**
     * This function checks if the given attribute has "REQUIRED_ATTRIBUTE" qualifier for the current class
     * @param attributeName Name of the attribute to be checked
     * @param className Name of the class
     * @return true if attribute has "REQUIRED_ATTRIBUTE" qualifier for the give class
     */
    public static boolean isAttrRequiredForClass(String attributeName, String className) {
        boolean result = false;
        if (attributeName != null && className != null) {
            CmdbAttribute attr = getAttribute(className, attributeName);
            result = attrHasQualifier(attr, CmdbAttributeQualifierDefs.REQUIRED_ATTRIBUTE.getName());
        }
        return result;
    }


    //==================================================================
    // Private helper methods
    //==================================================================

    /**
     * Retreive the class ancestors.
     */
    private static Collection getAncestors(ArrayList classes, CmdbClass cmdbClass) {
        CmdbClass superClass = null;
        try {
            // Any failure resolving the super class is treated as having no super class, which
            // ends the walk.
            superClass = cmdbClass.getResolvedSuperClass();
        }
        catch (Exception exc) {
            // Don't print anything - just ignore it
        }

        // "none" marks the root of the hierarchy and is never added to the result.
        if (superClass != null && !superClass.getName().equals("none")) {
            classes.add(superClass);
            return getAncestors(classes, superClass);
        }

        return classes;
    }

    /**
     * This function checks if the given qualifier has attribute qualifier.
     * The method does not check the super features of the attribute.
     * @param attribute given attribute
     * @param qualifierName Name of the qualifier.
     * @return true if attribute has the given qualifier.
     */
    private static boolean attrHasQualifier(CmdbAttribute attribute, String qualifierName) {
        boolean result = false;
        if (attribute != null && qualifierName != null) {
            // Only the attribute's own qualifiers are checked, not those inherited from super
            // features.
            if (attribute.getQualifiers() != null) {
                result = attribute.getQualifiers().containsQualifier(qualifierName);
            }
        }
        return result;
    }
}
