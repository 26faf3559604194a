/*
 * Holds string constants for tags, attributes, links and subsystem entries, each with a value that
 * spells its own constant name exactly. Two helpers turn a name into markup tags. openItem wraps a
 * name as an opening tag and closeItem as the matching closing tag; for example, CLASSES gives
 * "<CLASSES>" and "</CLASSES>". The helpers are instance methods, so callers need an instance even
 * though every constant is static.
 */
package dortanor.common.system.defines;

public class KnowledgeBaseDefines {
	// Tags
	public static final String CLASSES = "CLASSES";
	public static final String CLASS_INFO = "CLASS_INFO";
	public static final String CREATE_INHERITANCE = "CREATE_INHERITANCE";
	public static final String INHERITANCE = "INHERITANCE";
	public static final String CREATE_ATTRIBUTES = "CREATE_ATTRIBUTES";
	public static final String CREATE_KEY_ATTRIBUTES = "CREATE_KEY_ATTRIBUTES";
	public static final String KEY_ATTR = "KEY_ATTR";
	public static final String KEY_ATTR_NAME = "KEY_ATTR_NAME";
	public static final String CLASS_ATTRIBUTES = "CLASS_ATTRIBUTES";
	public static final String CLASS_NAME = "CLASS_NAME";
	public static final String ATTRIBUTE_INFO = "ATTRIBUTE_INFO";
	public static final String ENUM_VALUES = "ENUM_VALUES";
	/**
	 * Same text as DortanorTypes.ENUM_DEF, so passing it to DortanorTypes.getType(String) yields
	 * the ENUM code.
	 */
	public static final String ENUM = "ENUM";
	
	// attributes of enums
	public static final String CLASS_ID				= "CLASS_ID";
	public static final String CLASS_GROUP			= "CLASS_GROUP";
	public static final String IS_DEPEND			= "IS_DEPEND";
	public static final String SEND_EVENT			= "SEND_EVENT";
	public static final String IS_INTERNAL			= "IS_INTERNAL";
	public static final String IS_VISIBLE			= "IS_VISIBLE";
	public static final String IS_TWO_SIDED			= "IS_TWO_SIDED";
	public static final String IS_FATHER			= "IS_FATHER";
	public static final String DISPLAYED_ATTR_LIST	= "DISPLAYED_ATTR_LIST";
	public static final String DEFAULT_LABEL_PATTERN	= "DEFAULT_LABEL_PATTERN";
	public static final String ICON_NAME			= "ICON_NAME";
	public static final String DESCRIPTION			= "DESCRIPTION";
	public static final String DEFAULT_TAG			= "DEFAULT_TAG";
	public static final String ATTR_ID				= "ATTR_ID";
	public static final String ATTR_TYPE			= "ATTR_TYPE";
	public static final String MANDATORY			= "MANDATORY";
	public static final String LIST					= "LIST";
	public static final String SIZE					= "SIZE";
	public static final String COMPUTED				= "COMPUTED";
	public static final String VISIBLE				= "VISIBLE";	
	public static final String INDEX				= "INDEX";	
	public static final String DYNAMIC				= "DYNAMIC";	
	public static final String READ_ONLY			= "READ_ONLY";
	public static final String HISTORICAL			= "HISTORICAL";			
		
	public static final String DEFAULT_VALUE		= "DEFAULT_VALUE";		

	// internal attributes
	public static final String DISPLAY_NAME			= "DISPLAY_NAME";		
	public static final String ATTR_NAME			= "ATTR_NAME";		
	public static final String ATTR_CODE			= "ATTR_CODE";
	public static final String ATTR_VALUE			= "ATTR_VALUE";
	public static final String ATTR_COLOR			= "ATTR_COLOR";
	
	// links
	public static final String VALID_LINKS			= "VALID_LINKS";
	public static final String VALID_LINK			= "VALID_LINK";
	public static final String LINK					= "LINK";
	public static final String END1					= "END1";
	public static final String END2					= "END2";
	public static final String BY					= "BY";
	public static final String FROM					= "FROM";
	
	
	public static final String SUBSYSTEM			= "SUBSYSTEM";		
	public static final String SUBSYSTEM_ID			= "SUBSYSTEM_ID";		
	public static final String SUBSYSTEM_TOPIC		= "SUBSYSTEM_TOPIC";		
	public static final String SUBSYSTEM_VALUES		= "SUBSYSTEM_VALUES";		
// old values	
	public static final String LABEL				= "LABEL";		
	public static final String TAGS					= "TAGS";		
	public static final String INTERNAL				= "INTERNAL";		
	public static final String CLASS_TYPE			= "CLASS_TYPE";		

// class attributes
	
	public static final String INHERIT_FROM			= "INHERIT_FROM";
	public static final String DEPEND				= "DEPEND";
	public static final String BASE					= "BASE";
	public static final String PRESENTATION			= "PRESENTATION";
	public static final String DEPLOYMENT			= "DEPLOYMENT";
	public static final String ATTRIBUTES			= "ATTRIBUTES";
	public static final String KEY_ATTRIBUTES		= "KEY_ATTRIBUTES";
	public static final String CONTAINERS			= "CONTAINERS";
	
	/**
	 * Puts the name between "<" and ">" without escaping or checking it, so any markup characters
	 * in item pass through unchanged. A null item yields "<null>", because StringBuffer appends
	 * null as that text.
	 */
	public String openItem(String item) {
	    return new StringBuffer().append("<").append(item).append(">").toString();	        
	}    
	
	/**
	 * Builds the closing counterpart of openItem by putting "</" before the name. Calling both
	 * with the same name gives a matched pair of tags.
	 */
	public String closeItem(String item) {
	    return new StringBuffer().append("</").append(item).append(">").toString();   
	}

}
