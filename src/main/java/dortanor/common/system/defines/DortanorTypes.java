/*
 * Translates data types between three forms: integer codes, display-name strings and the Java
 * classes that hold their values, plus a converter from CMDB attribute types to codes.
 * getType(int) and getType(String) map codes to names and back; the string side ignores case and
 * also accepts Java class names such as "java.lang.Integer". isPrimitive(String) goes through
 * getType(String) and then the code-based check. getPrimitiveClass loads classes through loadClass
 * on first request and caches them in static fields, and the *_DEF_OLD initializers fill the same
 * fields. getCmdbType runs a fresh CmdbTypes visitor over an attribute's resolved type and turns
 * an encrypted byte attribute into PASSWORD.
 */
package dortanor.common.system.defines;

import dortanor.common.system.types.vectors.StringVector;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.definition.CmdbAttributeQualifierDefs;
import com.mercury.topaz.cmdb.shared.classmodel.type.CmdbType;
import com.mercury.topaz.cmdb.shared.classmodel.type.TypeVisitor;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbBooleanType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbBytesType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbDateType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbDoubleType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbFloatType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbIntegerListType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbIntegerType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbLongType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleList;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbStringListType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbStringType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbXmlType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.Numeric;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.CmdbTypeDef;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnum;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list.CmdbList;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.resource.CmdbExternalResource;

public class DortanorTypes {
	/**
	 * Integer codes used across the class, with 0 as the fallback for anything not recognised.
	 * LIST, STRING_LIST and INTEGER_LIST come only from getCmdbType: getType(String) never returns
	 * them, and getType(int) maps them to Unknown.
	 */
	public static final int UNKNOWN = 0;
	public static final int INTEGER = 1;
	public static final int LONG = 2;
	public static final int DOUBLE = 3;
	public static final int STRING = 4;
	public static final int DATE = 5;
	public static final int BOOLEAN = 6;
	public static final int ENUM = 7;
	public static final int BYTES = 8;
	public static final int PASSWORD = 9;
	public static final int BLOB = 10;
	public static final int XML = 11;
	public static final int CMDB_OBJECT_ID = 12;
	public static final int CMDB_LINK_ID = 13;
	public static final int CMDB_IDS_VECTOR = 14;
	public static final int LIST = 15;
	public static final int STRING_LIST = 16;
	public static final int INTEGER_LIST = 17;
	
    /**
     * REFERENCE lies outside the 0 to 17 run, and no method here produces it. getType(int) gives
     * Unknown for it and isPrimitive gives false.
     */
    public static final int REFERENCE = 99;


	/**
	 * Display names paired with the codes above. getType(String) compares them with
	 * equalsIgnoreCase, so the mixed casing (BYTES, ENUM, BLOB and XML are upper case) does not
	 * matter on input. getType(int) returns them exactly as written.
	 */
	public static final String UNKNOWN_DEF = "Unknown";
	public static final String INTEGER_DEF = "Integer";
	public static final String LONG_DEF = "Long";
	public static final String DOUBLE_DEF = "Double";
	public static final String STRING_DEF = "String";
	public static final String DATE_DEF = "Date";
	public static final String BOOLEAN_DEF = "Boolean";
	public static final String BYTES_DEF = "BYTES";
	public static final String PASSWORD_DEF = "Password";
	public static final String ENUM_DEF = "ENUM";
	public static final String BLOB_DEF = "BLOB";
	public static final String XML_DEF = "XML";
	public static final String CMDB_LINK_ID_DEF = "CmdbLinkID";
	public static final String CMDB_OBJECT_ID_DEF = "CmdbObjectID";
	public static final String CMDB_IDS_VECTOR_DEF = "CmdbIDsVector";
	
	// this is for backward versions compatibility
	public static final String INTEGER_DEF_OLD = 
		 ((DortanorTypes.integerClass == null) ? (DortanorTypes.integerClass = loadClass("java.lang.Integer")) : DortanorTypes.integerClass).getName(); 
	/**
	 * Each OLD name is Class.getName() of a java.lang or java.util type, for example
	 * "java.lang.Long". This lets getType(String) accept names written as Java class names.
	 * Computing it also fills the same cache field that getPrimitiveClass reads.
	 */
	public static final String LONG_DEF_OLD = 
		 ((DortanorTypes.longClass == null) ? (DortanorTypes.longClass = loadClass("java.lang.Long")) : DortanorTypes.longClass).getName();
	public static final String DOUBLE_DEF_OLD = 
		 ((DortanorTypes.doubleClass == null) ? (DortanorTypes.doubleClass = loadClass("java.lang.Double")) : DortanorTypes.doubleClass).getName();
	public static final String STRING_DEF_OLD = 
		 ((DortanorTypes.stringClass == null) ? (DortanorTypes.stringClass = loadClass("java.lang.String")) : DortanorTypes.stringClass).getName();
	public static final String DATE_DEF_OLD = 
		 ((DortanorTypes.dateClass == null) ? (DortanorTypes.dateClass = loadClass("java.util.Date")) : DortanorTypes.dateClass).getName();
	public static final String BOOLEAN_DEF_OLD = 
		 ((DortanorTypes.booleanClass == null) ? (DortanorTypes.booleanClass = loadClass("java.lang.Boolean")) : DortanorTypes.booleanClass).getName();

	
	/**
	 * Class caches shared by the OLD initializers and getPrimitiveClass. They have no initializer
	 * of their own, so the classes stored while the earlier OLD fields were initialized are kept
	 * and not reset to null.
	 */
	static Class integerClass;
	static Class longClass;
	static Class doubleClass;
	static Class stringClass;
	static Class dateClass;
	static Class booleanClass;
    
    /**
     * Filled only by getPrimitiveClass on first request. A missing CMDB ID class therefore raises
     * NoClassDefFoundError at that call, not when DortanorTypes loads.
     */
    static Class cmdbObjectIdClass;
    static Class cmdbLinkIdClass;
	static Class byteArrayClass;
    
	/**
	 * Is the type primitive
	 * @param type
	 * @return true if the type is primitive else return false
	 */
	public static boolean isPrimitive(int type) {
		boolean result = false;
		// Thirteen codes count as primitive. UNKNOWN, CMDB_IDS_VECTOR, the three list codes,
		// REFERENCE and any other value fall through and give false.
		switch (type) {
		case INTEGER:
		case LONG:
		case DOUBLE:
		case STRING:
		case DATE:
		case BOOLEAN:
		case ENUM:
		case BYTES:
		case PASSWORD:
		case BLOB:
		case XML:
		case CMDB_OBJECT_ID:
		case CMDB_LINK_ID:
			result = true;
			break;
		}

		return result;
	}
    
    /**
     * True only for the two single-ID codes; CMDB_IDS_VECTOR gives false.
     */
    public static boolean isCmdbIdType(int type) {
        return (type == CMDB_OBJECT_ID || type == CMDB_LINK_ID);        
    }

	/**
	 * Is the type primitive
	 * @param type
	 * @return true if the type is primitive else return false
	 */
	public static boolean isPrimitive(String type) {
		// A name that getType(String) does not recognise maps to UNKNOWN and so gives false. For
		// example, "java.lang.String" maps to STRING and gives true. A null name throws
		// NullPointerException inside getType(String).
		return isPrimitive(getType(type));
	}


	/**
	 * Returns the Java class that holds values of a code, loading it on first use and caching it
	 * in the static fields. ENUM shares String's class. BYTES and PASSWORD share the byte array
	 * class, written "[B" in Class.forName form. BLOB, XML, the list codes and any unlisted code
	 * give null, so callers have to handle a null result.
	 */
	public static Class getPrimitiveClass(int type) {
		Class classType = null;
		switch (type) {
		case INTEGER:
			classType = ((integerClass == null) ? (integerClass = loadClass("java.lang.Integer")) : integerClass);
			break;

		case LONG:
			classType = ((longClass == null) ? (longClass = loadClass("java.lang.Long")) : longClass);
			break;

		case DOUBLE:
			classType = ((doubleClass == null) ? (doubleClass = loadClass("java.lang.Double")) : doubleClass);
			break;

		case STRING:			
			classType = ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);
			break;

		case DATE:
			classType = ((dateClass == null) ? (dateClass = loadClass("java.util.Date")) : dateClass);
			break;

		case BOOLEAN:
			classType = ((booleanClass == null) ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass);
			break;

		case ENUM:
			classType = ((stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass);
			break;
        
        case BYTES:
        case PASSWORD:
			classType = ((byteArrayClass == null) ? (byteArrayClass = loadClass("[B")) : byteArrayClass);
			break;
            
        case CMDB_OBJECT_ID:
            classType = ((cmdbObjectIdClass == null) ? (cmdbObjectIdClass = loadClass("com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID")) : cmdbObjectIdClass);
            break;
            
        case CMDB_LINK_ID:
            classType = ((cmdbLinkIdClass == null) ? (cmdbLinkIdClass = loadClass("com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID")) : cmdbLinkIdClass);
            break;
            
		}

		return classType;
	}


	/**
	 * Returns the display name for a code, or "Unknown" for UNKNOWN, REFERENCE, LIST, STRING_LIST,
	 * INTEGER_LIST and any unlisted value. For codes 1 to 14, passing the result to
	 * getType(String) gives back the same code.
	 */
	public static String getType(int type) {
		String result = UNKNOWN_DEF;
		switch (type) {
		case INTEGER:
			result = INTEGER_DEF;
			break;

		case LONG:
			result = LONG_DEF;
			break;

		case DOUBLE:
			result = DOUBLE_DEF;
			break;

		case STRING:
			result = STRING_DEF;
			break;

		case DATE:
			result = DATE_DEF;
			break;

		case BOOLEAN:
			result = BOOLEAN_DEF;
			break;

		case ENUM:
			result = ENUM_DEF;
			break;
		
		case BYTES:
			result = BYTES_DEF;
			break;
		
		case PASSWORD:
			result = PASSWORD_DEF;
			break;

		case BLOB:
			result = BLOB_DEF;
			break;
			
		case XML:
			result = XML_DEF;
			break;			
			
		case CMDB_LINK_ID:
			result = CMDB_LINK_ID_DEF;
			break;			
			
		case CMDB_OBJECT_ID:
			result = CMDB_OBJECT_ID_DEF;
			break;
			
		case CMDB_IDS_VECTOR:
			result = CMDB_IDS_VECTOR_DEF;
			break;
			
		}
		return result;
	}


	/**
	 * Compares the name, ignoring case, first with the current names and then with the Java class
	 * names, and returns UNKNOWN when nothing matches. For example, "integer" and
	 * "java.lang.Integer" both give INTEGER (1). A null argument throws NullPointerException at
	 * the first comparison.
	 */
	public static int getType(String type) {
		int result = UNKNOWN;
		if (type.equalsIgnoreCase(INTEGER_DEF)) {
			result = INTEGER;

		} else if (type.equalsIgnoreCase(LONG_DEF)) {
			result = LONG;

		} else if (type.equalsIgnoreCase(DOUBLE_DEF)) {
			result = DOUBLE;

		} else if (type.equalsIgnoreCase(STRING_DEF)) {
			result = STRING;

		} else if (type.equalsIgnoreCase(DATE_DEF)) {
			result = DATE;

		} else if (type.equalsIgnoreCase(BOOLEAN_DEF)) {
			result = BOOLEAN;

		} else if (type.equalsIgnoreCase(BYTES_DEF)) {
			result = BYTES;

		} else if (type.equalsIgnoreCase(PASSWORD_DEF)) {
			result = PASSWORD;
		
		} else if (type.equalsIgnoreCase(ENUM_DEF)) {
			result = ENUM;

		} else if (type.equalsIgnoreCase(BLOB_DEF)) {
			result = BLOB;

		} else if (type.equalsIgnoreCase(XML_DEF)) {
			result = XML;

		} else if (type.equalsIgnoreCase(CMDB_LINK_ID_DEF)) {
			result = CMDB_LINK_ID;

		} else if (type.equalsIgnoreCase(CMDB_OBJECT_ID_DEF)) {
			result = CMDB_OBJECT_ID;

		} else if (type.equalsIgnoreCase(CMDB_IDS_VECTOR_DEF)) {
			result = CMDB_IDS_VECTOR;

		// this is for backward versions compatibility
		} else if (type.equalsIgnoreCase(INTEGER_DEF_OLD)) {
			result = INTEGER;

		} else if (type.equalsIgnoreCase(LONG_DEF_OLD)) {
			result = LONG;

		} else if (type.equalsIgnoreCase(DOUBLE_DEF_OLD)) {
			result = DOUBLE;

		} else if (type.equalsIgnoreCase(STRING_DEF_OLD)) {
			result = STRING;

		} else if (type.equalsIgnoreCase(DATE_DEF_OLD)) {
			result = DATE;

		} else if (type.equalsIgnoreCase(BOOLEAN_DEF_OLD)) {
			result = BOOLEAN;
        } 
		return result;
	}


	/**
	 * Builds a new vector on each call, holding eleven names. ENUM and XML are left out, although
	 * isPrimitive counts them.
	 */
	public static StringVector getPrimitiveTypes() {
		return new StringVector(new String[] { INTEGER_DEF,
											   LONG_DEF,
											   DOUBLE_DEF,
											   STRING_DEF,
											   DATE_DEF,
											   BOOLEAN_DEF,
											   BYTES_DEF,
											   PASSWORD_DEF,
											   CMDB_OBJECT_ID_DEF,
											   CMDB_LINK_ID_DEF,
											   BLOB_DEF });
	}
	

	
	/**
	 * Builds a new vector on each call, holding only the Integer, Long, Double, String and Date
	 * names.
	 */
	public static StringVector getTypeDefValidTypes() {
		return new StringVector(new String[] { INTEGER_DEF,
											   LONG_DEF,
											   DOUBLE_DEF,
											   STRING_DEF,
											   DATE_DEF });
	}


    /**
     * Records one code per visit in its type field. The field starts as UNKNOWN, so if no visit
     * method runs the result stays UNKNOWN. Float and the general simple, numeric, simple-list,
     * typedef and external-resource cases all map to UNKNOWN. An instance keeps the last result;
     * getCmdbType creates one per call, so results never carry over between attributes.
     */
    private static class CmdbTypes implements TypeVisitor {
        int type = UNKNOWN;
        
        public int getType() {
            return type;
        }
        
        public void visit(CmdbSimpleType cmdbSimpleType) {
            type = UNKNOWN;
        }
        
        public void visit(Numeric numeric) {
            type = UNKNOWN;
        }
        
        public void visit(CmdbIntegerType cmdbIntegerType) {
            type = DortanorTypes.INTEGER;
        }
        
        public void visit(CmdbLongType cmdbLongType) {
            type = DortanorTypes.LONG;
        }
        
        public void visit(CmdbFloatType cmdbFloatType) {
            type = UNKNOWN;
        }
        
        public void visit(CmdbDoubleType cmdbDoubleType) {
            type = DortanorTypes.DOUBLE;
        }
        
        public void visit(CmdbStringType cmdbStringType) {
            type = DortanorTypes.STRING;
        }

        public void visit(CmdbXmlType cmdbXmlType) {
            type = DortanorTypes.XML;
        }
        
        public void visit(CmdbBooleanType cmdbBooleanType) {
            type = DortanorTypes.BOOLEAN;
        }
        
        public void visit(CmdbDateType cmdbDateType) {
            type = DortanorTypes.DATE;
        }
        
        public void visit(CmdbBytesType cmdbBytesType) {
            type = DortanorTypes.BYTES;
        }
        
        public void visit(CmdbSimpleList cmdbSimpleList) {
            type = DortanorTypes.UNKNOWN;
        }
        
        public void visit(CmdbStringListType cmdbStringListType) {
            type = DortanorTypes.STRING_LIST;
        }
        
        public void visit(CmdbIntegerListType cmdbIntegerListType) {
            type = DortanorTypes.INTEGER_LIST;
        }
        
        public void visit(CmdbTypeDef cmdbTypeDef) {
            type = DortanorTypes.UNKNOWN;
        }
        
        public void visit(CmdbEnum cmdbEnum) {
            type = DortanorTypes.ENUM;
        }
        
        public void visit(CmdbList cmdbList) {
            type = DortanorTypes.LIST;
        }
        
        public void visit(CmdbExternalResource cmdbExternalResource) {
            type = DortanorTypes.UNKNOWN;
        }
    }
    
    // Given a CmdbAttribute, this method would return the type of the attribute
    // as defined in DortanorTypes
    public static int getCmdbType(CmdbAttribute attr) {
        // A null attribute throws NullPointerException here.
        CmdbType cmdbType = attr.getResolvedType();
        CmdbTypes cmdbTypes = new CmdbTypes();
        cmdbType.accept(cmdbTypes);
        int result = cmdbTypes.getType();
        // A byte type is reported as PASSWORD only when the attribute carries the encrypted
        // qualifier. For example, a bytes attribute with that qualifier gives 9, and without it 8.
        // Every other code passes through unchanged.
        if (result == DortanorTypes.BYTES && 
            attr.hasQualifier(CmdbAttributeQualifierDefs.ENCRYPTED_ATTRIBUTE.getName()))
        {
            return DortanorTypes.PASSWORD;
        } else {
            return result;
        }

    }

	/**
	 * A missing class becomes an Error, not a checked exception. Because the OLD fields call this
	 * during class initialization, a failure there would stop DortanorTypes from loading at all.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	} 

}
