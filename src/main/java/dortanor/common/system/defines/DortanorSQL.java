package dortanor.common.system.defines;

/**
 * This interface includes text strings used for creating and working with the database
 */

public interface DortanorSQL
{
     public static final int TRUE=1;
     /**
      * Paired with TRUE; any other stored value matches neither constant.
      */
     public static final int FALSE=0;

/**
     * The prefix used so that the table names declared bellow will not
     * conflict with existing (or futures) table names.
     */
    public static final String TABLE_NAME_PREFIX = "app_";


    /**
     * The prefix used so that the column names declared bellow will not
     * conflict with existing (or futures) column names.
     */
      public static final String COLUMN_NAME_PREFIX = "a_";


    /**
     * The name of the object id column in the OBJECT table
    */
    public static final String COL_ID = "a_id";

    /**
     * Bare id name without COLUMN_NAME_PREFIX. COL_ID is this value with the prefix added: "a_" +
     * "id" gives "a_id". HISTORY_ID has the same value, so both refer to a column literally named
     * id.
     */
    public static final String ID = "id";

    /**
     * The name of a table that holds temporary integer values.
     */
    public static final String TABLE_TEMP_INTEGER = "temp_integer";


    /**
     * The column containing the value (int) in a table
     * that holds temporary values.
     */
    public static final String COL_TEMP_VALUE = "t_value";

    /**
     * The column containing the index (int) in a table
     * that holds temporary values.
     */
    public static final String COL_TEMP_INDEX = "t_index";

    /**
      * The name of the BaseSystemClass (BSC) that is each object inherit (directly or indirectly) from it.
      */
    public static final String CLASS_ROOT = "root";


    /**
      * The name of the root class in the data hierarchy
      */
    public static final String CLASS_DATA = "data";


    /**
      * The name of the object class
      */
    public static final String CLASS_OBJECT = "object";


    /**
      * The name of the link class
      */
    public static final String CLASS_LINK = "link";


    /**
      * The name of the it world class
      */
    public static final String CLASS_IT_WORLD = "it_world";


    /**
      * The name of the contained class
      */
    public static final String CLASS_CONTAINED = "contained";
    
    /**
     * The name of the Service class.
     */

    public static final String CLASS_SERVICE = "service";


    /**
      * The name of the host class
      */
    public static final String CLASS_HOST = "host";


    /**
      * The name of the ip class
      */
    public static final String CLASS_IP = "ip";

    /**
     * The name of the key class.
     * The instances of this class represent keys. Each instance has a list of key/object pairs.
     */
    public static final String CLASS_KEY = "key";

    /**
     * The name of the key attribute.
     */
    public static final String KEY_KEY = "key_key";
  
    /**
     * The name of the Root attribute that contains
     * the object id.
     */
    public static final String ATTR_ROOT_ID ="root_id";

    /**
     * The name of the Root attribute that contains
     * the class name.
     */
    public static final String ATTR_ROOT_CLASS ="root_class";

    /**
     * The name of the Root attribute that contains
     * the UID.
     */
    public static final String ATTR_ROOT_UID ="root_uid";

    /**
     * The name of the Root attribute that contains
     * the string name of the gateway (root entity) for the object
     */
    public static final String ATTR_ROOT_SUBSYSTEM = "root_subsystem";



    /**
     * The name of the link (containment) attribute that contains
     * the object id of the containing object
     */
    public static final String ATTR_ROOT_CONTAINER = "root_container";

    /**
     * The name of the link (containment) Administration attribute that contains
     * the object name of the containing object
     */
    public static final String ATTR_ROOT_CONTAINERNAME = "root_containername";

    /**
     * The name of the Root attribute that contains the creation time of the object
     */
    public static final String ATTR_ROOT_CREATETIME = "root_createtime";

        /**
     * The name of the Root attribute that contains the update time of the object
     */
    public static final String ATTR_ROOT_UPDATETIME = "root_updatetime";

    /**
     * The name of the Root attribute holding whether the container is a Link
     */
    public static final String ATTR_ROOT_CONTAINER_TYPE = "root_containerIsLink";

    /**
     * Attribute name that follows the class_attribute pattern, here the service class and its
     * operating status attribute.
     */
    public static final String ATTR_SERVICE_OPERATING_STATUS = "service_operatingstatus";
    
    /**
     * A stored value of the service operating status attribute, not an attribute name. Comparisons
     * against it are exact string matches, so the capital S matters.
     */
    public static final String ATTR_VALUE_SERVICE_STOPPED = "Stopped";

    /**
     * The name of the link class (table)
     */
    public static final String TABLE_LINK = "app_link";

    /**
      * The name of the link end  attribute that contains
      * the object id of the first end of the link.
      * this is a manually calculated attribute that will
      * be set before each link creation
      */
    public static final String ATTR_LINK_END1 = "link_end1";

    /**
      * The name of the link end attribute that contains
      * the object id of the second end of the link.
      * this is a manually calculated attribute that will
      * be set before each link creation
      */
    public static final String ATTR_LINK_END2 = "link_end2";

    /**
     * The name of the link attribute indicating the label of a Dependency link
     */
     public static final String ATTR_DEPENDENCY_LABEL = "dependency_name";

    /**
     * The name of the link attribute indicating the Source of a Dependency link
     */
     public static final String ATTR_DEPENDENCY_SOURCE = "dependency_source";


    /**
     * The name of the link end  attribute that contains
     * the object id of the first end of the link.
     * every link in the system has this attributes.
     */
    public static final String COL_LINK_END1 = "a_end1";

    /**
     * The name of the link end attribute that contains
     * the object id of the second end of the link.
     * every link in the system has this attributes.
     */
    public static final String COL_LINK_END2 = "a_end2";

    /**
     * The name of the classes table
     */
    public static final String TABLE_CLASSES = "classes";

    /**
     * The name of the table that contains info about object attributes
     */
    public static final String TABLE_ATTRIBUTES = "attributes";

    /**
     * The name of the inheritance table
     */
    public static final String TABLE_INHERITANCE = "inheritance";

    /* column names for the classes table */

    /**
     * The  name of the column that contains the class id
     */
     public static final String COL_CLASSES_ID = "class_id";

    /**
     * The  name of the column that contains the class name
     */
     public static final String COL_CLASSES_NAME = "class_name";


    /**
     * The  name of the column that contains the class group
     */
     public static final String COL_CLASSES_GROUP = "class_group";


    /**
     * The  name of the column that contains the dependecy among attributes
     */
     public static final String COL_CLASSES_DEPEND = "is_depend";

    /**
     * The  name of the column that indicates attributes of the class changed
     */
     public static final String COL_CLASSES_EVENT = "send_event";

     /**
     * The  name of the column that indicates this class is internal
     */
     public static final String COL_CLASSES_INTERNAL = "is_internal";

     /**
     * The  name of the column that contains the life time of the object
     * each class has a different life time (days) that will determined how long
     * it will hold without chnages to delete it
     */
     public static final String COL_CLASSES_LIFE_TIME = "life_time";

     /**
     * The  name of the column that contains boolean value that indicates if objects from this
     * class will appear in the sysnonim class implementation
     */
     public static final String COL_CLASSES_VISIBLE = "is_visible";


       /**
     * The  name of the column that contains boolean value that indicates if the class is two sided
     */
     public static final String COL_CLASSES_TWO_SIDED = "is_two_sided";

     /**
     * The  name of the column that contains a full description about the class
     */
     public static final String COL_CLASSES_DESCRIPTION = "description";

      /**
     * The  name of the column that contains the default tag of the class
     */
     public static final String COL_CLASSES_DEFAULT_TAG = "default_tag";

     /**
     * The  name of the column that contains a name of the icon repsented the class of this object
     */
     public static final String COL_CLASSES_ICON_NAME = "icon_name";



      /**
     * The  name of the column that contains the default label pattern.
	 * This is the pattern we use for labeling objects from this class name, for example:
	 * <p>[<b>host_name</b>] <i>is alive</i></p>
	 * <p>inside square brackets we use any attribute name, <b>all attributes are presented in BOLD</b>.</p>
	 * this attribute receive its values when creating new class and automatically update the
	 * objects when updating the label from admin model.
	 * Currently we don't support a full report grammer that can help us identify the attribute
	 * and it is class and other properties. This will help us also in the process of splitting
	 * the objects to classes groups, because as we know the label itself is not enough for this process.
	 */
    public static final String COL_CLASSES_DEF_LABLE_PATTERN = "def_lable_pattern";

    /**
	  * The  name of the column that contains attribute name list in a format like :<br>
	  * <p><code>login;user;line_id;full_user_name</code></p>
	  * This list contains the attributes names that will be displayed by default each time user
	  * open symbols from this class. User can edit it from the Properties Tab
	  */
      public static final String COL_CLASSES_DISPLAYED_ATTR_LIST = "displayed_attr_list";


    /* column names for the inheritance table */

    /**
     * The  name of the column that contains inheritance class id
     */
    public static final String COL_INHERITANCE_CLASS = "class_id";

    /**
     * The  name of the column that contains inheritance super class id
     */
    public static final String COL_INHERITANCE_SUPER = "super_id";


    /**
     * The  name of the column that contains attribute id
     */
    public static final String COL_ATTRIBUTES_ID = "attr_id";

    /**
     * The  name of the column that contains the class id
     */
    public static final String COL_ATTRIBUTES_CLASS = "class_id";


    /**
     * The  name of the column that contains attribute name
     */
    public static final String COL_ATTRIBUTES_NAME = "attr_name";


    /**
     * The  name of the column that contains the type of the attribute
     * could get one of the following values:
     * -v_int , v_long , v_string , v_boolean , v_enum , v_link , v_tag , v_inet , v_date , v_time, v_timestamp
     */
    public static final String COL_ATTRIBUTES_TYPE = "attr_type";

    /**
     * The  name of the column that contains the size of the attribute value
     */
    public static final String COL_ATTRIBUTES_SIZE = "value_size";

    /**
     * The  name of the column that indicates if many values allowed for the field
     */
    public static final String COL_ATTRIBUTES_LIST = "is_list";

    /**
     * The  name of the column that indicates if this attribute must appear. if must
     * we need the object to have it with a proper value
     */
    public static final String COL_ATTRIBUTES_MUST = "is_must";

    /**
     * The  name of the column that indicates if this attribute could be updated from the system
     * each time user try to change attribute value that is calculated ,he receive an error error
     * this attribute will define if the name of each change attribute must be updated or not.
     */
    public static final String COL_ATTRIBUTES_COMPUTED = "is_computed";


    /**
     * The  name of the column that contains attribute visibilty (will be displayd in the gui properties
     * tab or not.
     */
    public static final String COL_ATTRIBUTES_VISIBLE = "is_visible";

     /**
     * The  name of the column that contains attribute historical (will be displayd in the chart
     */
    public static final String COL_ATTRIBUTES_HISTORICAL = "is_historical";

    /**
     * The  name of the column that contains attribute id.
     * it can be an int between 0 to 5.
     * 0 = not an index
     * 1 = first field for index
     * 2 = second filed for index
     * 3 = Index name
     * 4 = Index unique
     * 5 = Index Regular */
    public static final String COL_ATTRIBUTES_INDEX = "is_index";

    /**
     * The  name of the column that indicates if value can be updated.
     */
    public static final String COL_ATTRIBUTES_DYNAMIC = "is_dynamic";

    /**
     * The  name of the column that indicates that this attribute will be changed only from within java
     * user will not be able to change this attribute because
     */
    public static final String COL_ATTRIBUTES_EDITABLE = "is_editable";


     /**
     * The  name of the column that contains a full description about the attribute class
     */
     public static final String COL_ATTRIBUTES_DESCRIPTION = "description";

    /**
     * The  name of the column that contains the the attribute default value
     */
    public static final String COL_ATTRIBUTES_DEFAULT_VALUE = "default_value";

    /**
     * The  name of the column that contains the the attribute displayed value
     */
    public static final String COL_ATTRIBUTES_DISPLAY_NAME = "display_name";

     /**
    * The name of the table that contains  list attribute names
    */
    public static final String TABLE_LIST_PRIM_ATTR = "list_attributes_primitive";

    /**
    * The name of the table that contains  list attribute names
    */
    public static final String TABLE_LIST_OBJ_ATTR = "list_attributes_object";

    /**
    * The name of the table column that contains  list atribute object ID
    */
    public static final String COL_LIST_OBJ_ID="object_id";

    /**
    * The name of the table column that contains  list atributes id
    */
    public static final String COL_LIST_ATTR_ID="attr_name";

    /**
    * The name of the table column that contains  list atributes value
    */
    public static final String COL_LIST_ATTR_VALUE="attr_value";

    /* prepared statement id*/
    public static final String LIST_ATTR_PRIM_INSERT="LIST_ATTR_PRIM_INSERT";

    /**
     *  the  query for insert values into list of primitives
     */

    public static final String LIST_ATTR_PRIM_INSERT_QUERY = "INSERT INTO "+ TABLE_LIST_PRIM_ATTR+ " VALUES "+
            "(?,?,?)";



    /* prepared statement id*/
    public static final String LIST_ATTR_PRIM_DELETE="LIST_ATTR_DELETE";

    /**
     *  the  string to prepare query for delete values from list of primitives
     */

    public static final String LIST_ATTR_PRIM_DELETE_QUERY = "DELETE " + TABLE_LIST_PRIM_ATTR+
            " WHERE " + COL_LIST_ATTR_ID + "=?"+
            " AND " + COL_LIST_OBJ_ID + "=?";

    /* prepared statement id*/
    public static final String LIST_ATTR_OBJ_INSERT="LIST_ATTR_OBJ_INSERT";

    /**
     *  the  query for insert values into list of objects
     */
    public static final String LIST_ATTR_OBJ_INSERT_QUERY = "INSERT INTO "+ TABLE_LIST_OBJ_ATTR+
            " VALUES "+
            "(?,?,?)";

    /**
     * Prepared statement id for LIST_ATTR_OBJ_DELETE_QUERY below, used as the key under which that
     * statement is prepared.
     */
    public static final String LIST_ATTR_OBJ_DELETE="LIST_ATTR_OBJ_DELETE";

    /**
     *  the  string to prepare query for delete values from list of objects
     */

    public static final String LIST_ATTR_OBJ_DELETE_QUERY =
            "DELETE " + TABLE_LIST_OBJ_ATTR+
            " WHERE " + COL_LIST_ATTR_ID + "=?"+
            " AND " + COL_LIST_OBJ_ID + "=?";

    /* blob attribute tables*/
     /**
    * The name of the table that contains  blob attribute names
    */
    public static final String TABLE_BLOB_ATTR = "BLOB_ATTRIBUTES";

    /**
     * Positional VALUES, so the two bound parameters must follow the table's own column order. The
     * third column is filled with EMPTY_BLOB(), so the row already exists with an empty locator.
     * Its content can then be written after locking the row with BLOB_ATTR_SELECT_4_UPDATE_QUERY.
     */
    public static final String BLOB_ATTR_INSERT_QUERY = "INSERT INTO " + TABLE_BLOB_ATTR +
            " VALUES(?,?,EMPTY_BLOB())";

       /**
    * The table column that contains  blob attribute object ID
    */
    public static final String COL_BLOB_OBJ_ID="OBJECT_ID";

    /**
    * The table column that contains  blob attribute name
    */
    public static final String COL_BLOB_ATTR_NAME="ATTR_NAME";

    /**
    * The table column that contains  blob attribute value
    */
    public static final String COL_BLOB_ATTR_VALUE="ATTR_VALUE";


     /**
     *  select query for update blob value.
     *
     * used for creating prepared statement that will lock the blob attribute row in the database
     * while selecting it . the statement finally will be closed without update the blob value. (try to use same statment for both.
     */

    public static final String BLOB_ATTR_SELECT_4_UPDATE_QUERY = "SELECT " + COL_BLOB_ATTR_VALUE +
            " FROM " + TABLE_BLOB_ATTR +
            " WHERE " + COL_BLOB_OBJ_ID + "=?"+
            " AND " + COL_BLOB_ATTR_NAME + "=?"+ " FOR UPDATE";

    /**
     * prepered string for for delete BLOB attribute from db
     */
    public static final String BLOB_DELETE_QUERY = "DELETE " + TABLE_BLOB_ATTR+
            " WHERE " + COL_BLOB_ATTR_NAME + "=?"+
            " AND " + COL_BLOB_OBJ_ID + "=?";


    /**
    * prepered string for for set new empty BLOB to attribute into db
    */
    public static final String BLOB_SET_EMPTY_QUERY ="UPDATE " + TABLE_BLOB_ATTR +
            " SET " + COL_BLOB_ATTR_VALUE + "=EMPTY_BLOB()" +
            " WHERE " + COL_BLOB_OBJ_ID + "=?"+
            " AND " + COL_BLOB_ATTR_NAME + "=?";


    /**
     * The name of the table that contains  class names
     * and their ends in linkage rule.
     */
    public static final String TABLE_VALID_LINKS="VALID_LINKS";


    /* column names for VALID_LINKS table */

    /**
     * The  name of the column that contains link class name
     */
    public static final String COL_VALID_LINK_CLASS ="link_class";

    /**
     * The  name of the column that contains   class name
     * that is in the end of the link.
     */
    public static final String COL_VALID_LINK_END1_CLASS ="end1_class";

    /**
     * The  name of the column that contains   class name
     * that is in the end of the link.
     */
    public static final String COL_VALID_LINK_END2_CLASS ="end2_class";



    /**
    * The name of the link class name that is the parent of
    *  all the inheritance link classes.
    */
    public static final String INHERITANCE_LINK = "inheritance_f";

    /**
    * The name of the link class name that is the parent of
    *  all the container link classes.
    */
    public static final String CONTAINER_LINK = "container_f";

    /**
    * The name of the link class name that is the parent of
    *  all the host link classes.
    */
    public static final String HOST_LINK = "host_f";

     /**
    * The name of the link class name that is the parent of
    *  all the join link classes.
    */
    public static final String JOIN_LINK = "join_f";

     /**
    * The name of the link class name that is the parent of
    *  all the linkn link classes.
    */
    public static final String LINKN_LINK = "linkn_f";



    /**
     * Concrete path link class used by PQL queries, kept distinct from its parent class name on
     * the next line.
     */
    public static final String PATH_LINK_CLASS = "pqlpathlink";
    /**
     * Parent class name for path links, as opposed to the concrete PQL path link class above.
     */
    public static final String PARENT_PATH_LINK_CLASS = "pathlink";

    /**
     * Link class name for dependency links. ATTR_DEPENDENCY_LABEL and ATTR_DEPENDENCY_SOURCE name
     * the attributes carried by links of this class.
     */
    public static final String DEPENDENCY_LINK	= "dependency";


    /* SUBSYTEMS PARAMETERS TABLE */

	/**
	 * The constant TABLE_SUBSYSTEM_PARAM. This is the table contain all the subsystems
	 * and their defines params
	 */
	public static final String TABLE_SUBSYSTEM_PARAM = "SUBSYSTEM_PARAM";

    /**
     * The subsystem id column.
     */
     public static final String COL_SUBSYSTEM_ID ="subsystem_id";


    /**
     * The subsystem name column.
     */
     public static final String COL_SUBSYSTEM_NAME ="subsystem_name";


    /**
     * The subsystem topic name column.
     */
     public static final String COL_SUBSYSTEM_TOPIC ="topic_name";


	/* ENUMS TABLE */

	/**
	 * The constant TABLE_ENUM_PARAM. This is the table contain all the enumrate attributes
	 */
	public static final String TABLE_ENUM_PARAM = "ENUM_PARAM";

    /**
	  * This is the attribute name of the enumerate attribute.
	  */
     public static final String COL_ENUM_ATTR_NAME ="attr_name";

    /**
	  * This is the code value for the enumerate value
	  */
     public static final String COL_ENUM_ATTR_CODE ="attr_code";

    /**
	  * This is the string value for the enumerate value
	  */
     public static final String COL_ENUM_ATTR_VALUE ="attr_value";

	/**
	  * The name of the enumerate attribute color.
	  * this attribute is optional.
	  */
     public static final String COL_ENUM_ATTR_COLOR ="attr_color";


  /*    KEY INDEXS TABLE   */

    /**
 * The name of the table that contains the key attribute lists.
 */
  public static final String TABLE_KEY_ATTRIBUTES = "KEY_ATTRIBUTES";

  /**
   * name of the column holding the key attribute class name.
   */
  public static final String COL_KEY_CLASS_NAME = "class_name";

  /**
   * name of the column holding the key attribute name.
   */
  public static final String COL_KEY_ATTR_NAME = "key_attribute_name";



    /**
     The Storage command used to define the default storage params of a table
     */
     public static final String STORAGE_COMMAND = " STORAGE (INITIAL 1M NEXT 5M PCTINCREASE 0 )";

    /**
        The command to define a foreign key
    */
    public static final String FOREIGN_KEY_COMMAND =  ", FOREIGN KEY ( a_id ) REFERENCES app_object ON DELETE CASCADE";

    /**
        The name of the table-space that will hold the application database indexes.
    */
    public static final String DORTANOR_INDEXES_TSPACE = System.getProperty("ora_index");

    /**
     The SQL statement for selecting the sequences in db
    */
    public static final String SELECT_SEQUENCES = "SELECT SEQUENCE_NAME FROM USER_SEQUENCES";

    /**
     The SQL statement for selecting the tables in db
    */
    public static final String SELECT_TABLES = "SELECT TNAME FROM TAB";

    /**
    The name of the class class sequence in the db
    */
    public static final String SQ_CLASS_NEXTVAL = "sq_class_id.nextval";

    /**
    The name of the attr class sequence in the db
    */
    public static final String SQ_ATTR_NEXTVAL = "sq_attr_id.nextval";

	/**
	 * Attribute names in this block follow the class_attribute pattern. Renaming one means the
	 * stored attribute name changes and existing data under the old name is no longer found.
	 */
	public static final String ATTR_PQL_OBJECT_ID = "pql_object_id";

	/**
	 * Attributes of the function class named by CLASS_FUNCTION below.
	 */
	public static final String ATTR_PQLFUNCTION_NAME 	= "pqlfunction_name";
	public static final String ATTR_PQLFUNCTION_PARAM 	= "pqlfunction_param";
	
	/**
	 * Class names for PQL functions and patterns. The pattern class's attributes use the pattern_
	 * prefix.
	 */
	public static final String CLASS_FUNCTION ="function";
	public static final String CLASS_PATTERN  ="pattern";

	/**
	 * Attributes of the pattern class; each value starts with the class name "pattern" and an
	 * underscore.
	 */
	public static final String ATTR_PQL_NAME 			= "pattern_name";
	public static final String ATTR_PQL_OWNER 			= "pattern_owner";
	public static final String ATTR_PQL_IS_DIRTY 		= "pattern_isdirty";
	public static final String ATTR_PQL_PRIORITY 		= "pattern_priority";
	public static final String ATTR_PQL_GROUP 	 		= "pattern_group";
	public static final String ATTR_PQLRESULT_FORMAT	= "pattern_resultformat";
	public static final String ATTR_PQL_LABEL			= "pattern_label";
	public static final String ATTR_PQL_DESCRIPTION		= "pattern_description";
	public static final String ATTR_PQL_NODES 			= "pattern_nodes";
	public static final String ATTR_PQL_LINKS 			= "pattern_links";
	public static final String ATTR_PQL_IS_PRESIST		= "pattern_ispresist";
	
	/**
	 * Class name for a PQL node. Its attributes below carry the pqlnode_ prefix.
	 */
	public static final String CLASS_PQLNODE 			= "pqlnode";

	/**
	 * Node number attribute of a PQL node. PQL links refer to nodes through
	 * ATTR_PQL_LINK_END1_NUMBER and ATTR_PQL_LINK_END2_NUMBER.
	 */
	public static final String ATTR_PQL_NODE_NUMBER 	= "pqlnode_nodenumber";
	public static final String ATTR_PQL_NODE_TAGS 		= "pqlnode_tags";
	public static final String ATTR_PQL_NODE_TAG 		= "pqlnode_tag";
	public static final String ATTR_PQL_NODE_CLASS 		= "pqlnode_nodeclass";
	public static final String ATTR_PQL_NODE_DERIVED 	= "pqlnode_isderived";
	public static final String ATTR_PQL_NODE_FORMAT 	= "pqlnode_resultformat";
	public static final String ATTR_PQL_NODE_FORMATS 	= "pqlnode_resultformats";
	public static final String ATTR_PQL_NODE_LINKSEXP	= "pqlnode_linkexp";
	public static final String ATTR_PQL_NODE_CONDITIONS = "pqlnode_conditions";
	/**
	 * Condition objects attached to a PQL node. Attributes use the pqlnodecondition_ prefix of
	 * this class, not pqlnode_.
	 */
	public static final String CLASS_PQLNODE_CONDITION 			= "pqlnodecondition";
	public static final String ATTR_PQL_NODE_CONDITION_NAME 	= "pqlnodecondition_name";
	public static final String ATTR_PQL_NODE_CONDITION_VALUE 	= "pqlnodecondition_value";
	public static final String ATTR_PQL_NODE_CONDITION_OPR 		= "pqlnodecondition_operator";
	public static final String ATTR_PQL_NODE_CONDITION_GROUP 	= "pqlnodecondition_group";
	public static final String ATTR_PQL_NODE_VISIBLE 			= "pqlnode_isvisible";
	public static final String ATTR_PQL_NODE_RESULTS			= "pqlnode_results";
	public static final String ATTR_PQL_NODE_LINKS				= "pqlnode_links";

	/**
	 * Class name for a PQL link. Its attributes below carry the pqllink_ prefix.
	 */
	public static final String CLASS_PQLLNK 			= "pqllink";

	/**
	 * The link number attribute is named nodenumber in its value even though it belongs to a link.
	 * Lookups must use the value as written.
	 */
	public static final String ATTR_PQL_LINK_NUMBER 	= "pqllink_nodenumber";
	public static final String ATTR_PQL_LINK_TAGS 		= "pqllink_tags";
	public static final String ATTR_PQL_LINK_TAG 		= "pqllink_tag";
	/**
	 * End numbers hold the node numbers of the two PQL nodes the link joins.
	 */
	public static final String ATTR_PQL_LINK_END1_NUMBER = "pqllink_end1number";
	public static final String ATTR_PQL_LINK_END2_NUMBER = "pqllink_end2number";
	public static final String ATTR_PQL_LINK_CLASS 		= "pqllink_nodeclass";
	public static final String ATTR_PQL_LINK_FUNCTION   = "pqllink_function";
	public static final String ATTR_PQL_LINK_DERIVED 	= "pqllink_isderived";
	public static final String ATTR_PQL_LINK_DIRECTED 	= "pqllink_isdirected";
	public static final String ATTR_PQL_LINK_FORMAT 	= "pqllink_resultformat";
	public static final String ATTR_PQL_LINK_FORMATS 	= "pqllink_resultformats";
	public static final String ATTR_PQL_LINK_CONDITIONS = "pqllink_conditions";
	public static final String ATTR_PQL_LINK_VISIBLE	= "pqllink_isvisible";
	/**
	 * Low and high counts come in pairs per link end, one pair for end1 and one for end2.
	 */
	public static final String ATTR_PQL_LINK_END1LOW	= "pqllink_lowcount1";
	public static final String ATTR_PQL_LINK_END1HIGH	= "pqllink_highcount1";
	public static final String ATTR_PQL_LINK_END2LOW	= "pqllink_lowcount2";
	public static final String ATTR_PQL_LINK_END2HIGH	= "pqllink_highcount2";
	public static final String ATTR_PQL_LINK_FUNCTION_PARAM = "pqllink_functionparam";
	public static final String ATTR_PQL_LINK_RESULTS		= "pqllink_results";

	/**
	 * Names wrapped in underscores instead of following the class_attribute pattern. They stay
	 * distinct from every prefixed attribute name in this interface.
	 */
	public static final String ATTR_CALC_CLASS 			= "_CALCULATED_";
	public static final String ATTR_CALC_CONDITION 			= "_CALC_CONDITION_";
	public static final String ATTR_CALC_RESULT 			= "_CALC_RESULT_";

	/**
	 * Data attributes with the data_ prefix. DATA_OBJECT_* and DATA_LINK_* further down reuse
	 * several of the same values, so they address the same stored attributes.
	 */
	public static final String DATA_ADMIN_STATE_ATTR	= "data_adminstate";
	public static final String DATA_STATE_ATTR			= "data_operationstate";
	public static final String DATA_CORR_STATE_ATTR		= "data_operationcorrstate";
	public static final String DATA_ISNEW_ATTR			= "data_operationisnew";
	public static final String DATA_RAW_EVENT_LIST_ATTR	= "data_raweventlist";
	public static final String DATA_NAME_ATTR			= "data_name";
	public static final String DATA_CORRELATIONS_ATTR	= "data_correlations";
	public static final String DATA_AFFECTED_LIST_ATTR	 		= "data_affectedlist";
	public static final String DATA_ISCHANGED_ATTR	 			= "data_ischanged";
	public static final String DATA_SOURCE_ATTR	 				= "data_source";
	public static final String DATA_NOTE	 					= "data_note";
	/**
	 * Has no data_ prefix, unlike the rest of this block.
	 */
	public static final String DATA_DISPLAY_LABEL	 			= "display_label";

	/**
	 * Class names for rule conditions, params and actions. Their attributes below carry the
	 * matching prefixes.
	 */
	public static final String CONDITION_CLASS_NAME 	= "condition";
	public static final String	PARAM_CLASS_NAME 		= "param";
	public static final String ACTION_CLASS_NAME 		= "action";

	public static final String CONDITION_ORDER_ATTR				= "condition_order";
	public static final String CONDITION_PARAM_ATTR				= "condition_param";
	public static final String CONDITION_OPERATOR_ATTR			= "condition_operator";
	public static final String CONDITION_LOGICAL_OPERATOR_ATTR	= "condition_logicaloperator";
	public static final String PARAM_NAME_ATTR					= "param_name";
	public static final String PARAM_TYPE_ATTR					= "param_type";
	public static final String PARAM_VALUE_ATTR					= "param_value";
	public static final String ACTION_ORDER_ATTR				= "action_order";
	public static final String ACTION_NAME_ATTR					= "action_name";
	public static final String ACTION_PARAMS_ATTR				= "action_params";

	/**
	 * Class names used by the event manager. Each class's attributes further down start with the
	 * same name followed by an underscore.
	 */
	public static final String EVENT_MESSAGE_CLASS_NAME	= "eventmessage";
	public static final String EVENT_BASE_CLASS_NAME = "eventbase";
	public static final String RAW_EVENT_CLASS_NAME = "rawevent";
	public static final String ACTIVE_EVENT_CLASS_NAME = "activeevent";
	/**
	 * Same value as USER_CLASS_NAME, so both constants name one class.
	 */
	public static final String ACTIVE_EVENT_USER_CLASS_NAME = "user";
	public static final String EVENT_RULES_CLASS_NAME = "eventrules";
	public static final String EVENT_TIME_RULES_CLASS_NAME = "eventtimerules";
	public static final String MESSAGE_CATALOG_CLASS_NAME = "messagecatalog";
	public static final String INTERNALID_CLASS_NAME = "internalid";
	public static final String REPORT_CLASS_NAME	= "report";
	public static final String EVENT_TOPOLOGY_RULES_CLASS_NAME = "eventtopologyrules";
	public static final String TOPOLOGY_TRIGGERS_CLASS_NAME = "triggernodes";
	public static final String TOPOLOGY_AFFECTEDS_CLASS_NAME = "affectednodes";
	public static final String TOPOLOGY_CNDITION_CLASS_NAME = "triggercondition";

//*******************  Event Manager *************************
	public static final String ACTION_DEFINITION_CLASS_NAME = "actiondefinition";
	public static final String PARAM_DEFINITION_CLASS_NAME = "paramdefinition";
	public static final String EVENT_DURABLE_SUBSCRIBERS_CLASS_NAME="eventdurablesubscribers";
	public static final String SERVER_DATA_BASIC_TYPE_CLASS_NAME = "serverdatabasic";
	public static final String SERVER_DATA_OBJECT_CLASS_NAME	 ="serverdataobject";
	public static final String SERVER_DATA_LINK_CLASS_NAME		 = "serverdatalink";
	public static final String SERVER_DATA_RULES_CLASS_NAME = "serverdatarules";
	public static final String SERVER_DATA_ATTRIBUTE_CLASS_NAME = "serverdataattribute";

	/**
	 * Event message attributes, prefixed with the eventmessage class name.
	 */
	public static final String EVENT_MESSAGE_SUBSYSTEM_ATTR	=  "eventmessage_subsystem";
	public static final String EVENT_MESSAGE_EVENT_ID_ATTR	=  "eventmessage_eventid";
	public static final String EVENT_MESSAGE_GROUP_ID_ATTR	=  "eventmessage_groupid";
	public static final String EVENT_MESSAGE_USER_DATE_ATTR	= "eventmessage_usertime";
	public static final String EVENT_MESSAGE_SEVERITY_ATTR	= "eventmessage_severity";
	public static final String EVENT_MESSAGE_CLASS_NAME_ATTR = "eventmessage_classname";
	public static final String EVENT_MESSAGE_OBJECT_ID_ATTR = "eventmessage_objectid";
	/**
	 * Holds whether the referenced object id is a link rather than an object. The value's capital
	 * L must be matched exactly.
	 */
	public static final String EVENT_MESSAGE_OBJECT_ID_TYPE_ATTR = "eventmessage_isLink";
	public static final String EVENT_MESSAGE_PRIORITY_ATTR	= "eventmessage_priority";
	public static final String EVENT_MESSAGE_MESSAGE_ATTR	="eventmessage_message";
	public static final String EVENT_MESSAGE_DATA_ATTR		= "eventmessage_data";

	public static final String EVENT_MESSAGE_CUSTOMER_ID_ATTR = "eventmessage_customerid";
	public static final String EVENT_MESSAGE_SYSTEM_DATE_ATTR ="eventmessage_systemtime";
	public static final String EVENT_MESSAGE_INDEX_ATTR = "eventmessage_index";

	/**
	 * Same value as RAW_EVENT_SEVERITY_ATTR and ACTIVE_EVENT_SEVERITY_ATTR.
	 */
	public static final String EVENT_BASE_SEVERITY_ATTR	= "eventbase_severity";


	/**
	 * These three reuse root attribute names: the values equal ATTR_ROOT_CONTAINER,
	 * ATTR_ROOT_CONTAINER_TYPE and ATTR_ROOT_CREATETIME. A raw event therefore stores them in the
	 * root attributes.
	 */
	public static final String RAW_EVENT_CONTAINER_ID_ATTR	= "root_container";
	public static final String RAW_EVENT_CONTAINER_ID_ATTR_TYPE	= "root_containerIsLink";
	public static final String RAW_EVENT_SYSTEM_TIME_ATTR = "root_createtime";
	/**
	 * Only subsystem and param use the rawevent_ prefix. The rest of this block uses eventbase_
	 * names shared with active events.
	 */
	public static final String RAW_EVENT_SUBSYSTEM_ATTR				= "rawevent_subsystem";
	/**
	 * The eventbase_ values here are identical to the matching ACTIVE_EVENT_* constants, so both
	 * event kinds read and write the same attribute names.
	 */
	public static final String RAW_EVENT_INTERNAL_ID_ATTR			= "eventbase_eventid";
	public static final String RAW_EVENT_ORIGIN_ATTR				= "eventbase_origin";
	public static final String RAW_EVENT_CATEGORY_ATTR				= "eventbase_category";
	public static final String RAW_EVENT_TYPE_ATTR					= "eventbase_type";
	public static final String RAW_EVENT_SEVERITY_ATTR				= "eventbase_severity";
	public static final String RAW_EVENT_CLASS_NAME_ATTR				= "eventbase_classname";
	public static final String RAW_EVENT_MESSAGE_ATTR				= "eventbase_message";
	public static final String RAW_EVENT_USER_TIME_ATTR				= "eventbase_usertime";
	public static final String RAW_EVENT_ISCORR_ATTR				= "eventbase_iscorr";
	public static final String RAW_EVENT_ATTRIBUTE_NAME_ATTR		= "eventbase_attributename";
	public static final String RAW_EVENT_ATTRIBUTE_VALUE_ATTR		= "eventbase_attributevalue";
	public static final String RAW_EVENT_PARAM_ATTR					= "rawevent_param";
	/**
	 * Ten generic data slots, numbered 1 to 10; the numbering has no zero slot.
	 */
	public static final String RAW_EVENT_DATA1_ATTR					= "eventbase_data1";
	public static final String RAW_EVENT_DATA2_ATTR					= "eventbase_data2";
	public static final String RAW_EVENT_DATA3_ATTR					= "eventbase_data3";
	public static final String RAW_EVENT_DATA4_ATTR					= "eventbase_data4";
	public static final String RAW_EVENT_DATA5_ATTR					= "eventbase_data5";
	public static final String RAW_EVENT_DATA6_ATTR					= "eventbase_data6";
	public static final String RAW_EVENT_DATA7_ATTR					= "eventbase_data7";
	public static final String RAW_EVENT_DATA8_ATTR					= "eventbase_data8";
	public static final String RAW_EVENT_DATA9_ATTR					= "eventbase_data9";
	public static final String RAW_EVENT_DATA10_ATTR				= "eventbase_data10";


	/**
	 * Shares eventbase_ values with the RAW_EVENT_* constants. Changing one side alone would split
	 * attributes the two event kinds have in common.
	 */
	public static final String ACTIVE_EVENT_INTERNAL_ID_ATTR			= "eventbase_eventid";
	public static final String ACTIVE_EVENT_ORIGIN_ATTR					= "eventbase_origin";
	public static final String ACTIVE_EVENT_CATEGORY_ATTR				= "eventbase_category";
	public static final String ACTIVE_EVENT_TYPE_ATTR					= "eventbase_type";
	public static final String ACTIVE_EVENT_CLASS_NAME_ATTR				= "eventbase_classname";
	/**
	 * Attributes that exist only on active events carry the activeevent_ prefix.
	 */
	public static final String ACTIVE_EVENT_RULE_TRACING_ATTR			= "activeevent_ruletracing";
	public static final String ACTIVE_EVENT_MESSAGE_ATTR					= "eventbase_message";
	public static final String ACTIVE_EVENT_LABEL_ATTR					= "activeevent_label";
	public static final String ACTIVE_EVENT_SEVERITY_ATTR				= "eventbase_severity";
	public static final String ACTIVE_EVENT_ISACK_ATTR					= "activeevent_isack";
	public static final String ACTIVE_EVENT_ACKBY_ATTR					= "activeevent_ackby";
	public static final String ACTIVE_EVENT_ACK_TIME_ATTR				= "activeevent_acktime";
	public static final String ACTIVE_EVENT_NOTE_ATTR					= "activeevent_note";
	public static final String ACTIVE_EVENT_SYSTEM_TIME_ATTR		= "activeevent_systemtime";
	public static final String ACTIVE_EVENT_USER_TIME_ATTR		= "eventbase_usertime";
	public static final String ACTIVE_EVENT_LAST_SYSTEM_TIME_ATTR	= "activeevent_lastsystemtime";
	public static final String ACTIVE_EVENT_LAST_USER_TIME_ATTR	= "activeevent_lastusertime";
	public static final String ACTIVE_EVENT_COUNTER_ATTR 				= "activeevent_counter";
	public static final String ACTIVE_EVENT_CREATE_COUNTER_ATTR 		= "activeevent_createcounter";
	public static final String ACTIVE_EVENT_REPLACE_COUNTER_ATTR 		= "activeevent_replacecounter";
	public static final String ACTIVE_EVENT_ISACTIVE_ATTR 		= "activeevent_isactive";
	public static final String ACTIVE_EVENT_ACTIVE_TIME_ATTR 	= "activeevent_activetime";
	public static final String ACTIVE_EVENT_ISSUPPRESS_ATTR		= "activeevent_issuppress";
	public static final String ACTIVE_EVENT_SUPPRESS_TIME_ATTR	= "activeevent_suppresstime";
	public static final String ACTIVE_EVENT_ISCORR_ATTR			= "eventbase_iscorr";
	public static final String ACTIVE_EVENT_ATTRIBUTE_NAME_ATTR		= "eventbase_attributename";
	public static final String ACTIVE_EVENT_ATTRIBUTE_VALUE_ATTR	= "eventbase_attributevalue";
	public static final String ACTIVE_EVENT_DATA1_ATTR			= "eventbase_data1";
	public static final String ACTIVE_EVENT_DATA2_ATTR			= "eventbase_data2";
	public static final String ACTIVE_EVENT_DATA3_ATTR			= "eventbase_data3";
	public static final String ACTIVE_EVENT_DATA4_ATTR			= "eventbase_data4";
	public static final String ACTIVE_EVENT_DATA5_ATTR			= "eventbase_data5";
	public static final String ACTIVE_EVENT_DATA6_ATTR			= "eventbase_data6";
	public static final String ACTIVE_EVENT_DATA7_ATTR			= "eventbase_data7";
	public static final String ACTIVE_EVENT_DATA8_ATTR			= "eventbase_data8";
	public static final String ACTIVE_EVENT_DATA9_ATTR			= "eventbase_data9";
	public static final String ACTIVE_EVENT_DATA10_ATTR			= "eventbase_data10";


	/**
	 * Event rule attributes. Conditions and actions attributes hold the condition and action
	 * objects of the rule.
	 */
	public static final String EVENT_RULES_NAME_ATTR				= "eventrules_name";
	public static final String EVENT_RULES_ISACTIVE_ATTR			= "eventrules_isactive";
	public static final String EVENT_RULES_ORDER_ATTR				= "eventrules_order";
	public static final String EVENT_RULES_CLASS_NAME_ATTR				= "eventrules_classname";
	public static final String EVENT_RULES_DESCRIPTION_ATTR			= "eventrules_description";
	public static final String EVENT_RULES_CONDITIONS_ATTR			= "eventrules_conditions";
	public static final String EVENT_RULES_ACTIONS_ATTR				= "eventrules_actions";

	/**
	 * Time-based rule attributes. Next time and interval set when the rule runs again.
	 */
	public static final String EVENT_TIME_RULES_NAME_ATTR				= "eventtimerules_name";
	public static final String EVENT_TIME_RULES_ISACTIVE_ATTR			= "eventtimerules_isactive";
	public static final String EVENT_TIME_RULES_ORDER_ATTR				= "eventtimerules_order";
	public static final String EVENT_TIME_RULES_CLASS_NAME_ATTR			= "eventtimerules_classname";
	public static final String EVENT_TIME_RULES_CONDITIONS_ATTR			= "eventtimerules_conditions";
	public static final String EVENT_TIME_RULES_ACTIONS_ATTR			= "eventtimerules_actions";
	public static final String EVENT_TIME_RULES_NEXT_TIME_ATTR			= "eventtimerules_nexttime";
	public static final String EVENT_TIME_RULES_INTERVAL_ATTR			= "eventtimerules_interval";
	public static final String EVENT_TIME_RULES_DESCRIPTION_ATTR		= "eventtimerules_description";

	/**
	 * Message catalog attributes, prefixed with the messagecatalog class name.
	 */
	public static final String MESSAGE_CATALOG_NAME_ATTR			= "messagecatalog_name";
	public static final String MESSAGE_CATALOG_ISACTIVE_ATTR		= "messagecatalog_isactive";
	public static final String MESSAGE_CATALOG_INTERNALID_ATTR		= "messagecatalog_internalid";
	public static final String MESSAGE_CATALOG_CLASSNAME_ATTR		= "messagecatalog_classname";
	public static final String MESSAGE_CATALOG_SEVERITY_ATTR		= "messagecatalog_severity";
	public static final String MESSAGE_CATALOG_DESCRIPTION_ATTR		= "messagecatalog_description";
	public static final String MESSAGE_CATALOG_FORMAT_ATTR			= "messagecatalog_format";

	/**
	 * Attributes of the internalid class named by INTERNALID_CLASS_NAME.
	 */
	public static final String INTERNALID_ISINTERNAL_ATTR	= "internalid_isinternal";
	public static final String INTERNALID_INTERNALID_ATTR	= "internalid_internalid";


	/**
	 * Category class and its attributes. INC_IMPACT_CATEGORY has the same value "category" but is
	 * used as an attribute name.
	 */
	public static final String CATEGORY_CLASS_NAME					= "category";
	public static final String CATEGORY_CATEGORY_ATTR				= "category_category";
	public static final String CATEGORY_DESCRIPTION_ATTR			= "category_description";
	public static final String CATEGORY_TYPE_ATTR					= "category_type";

	/**
	 * Provider repository class. Its action repository attribute links to the actionrepository
	 * class below.
	 */
	public static final	String PROVIDER_REPOSITORY_CLASS_NAME		= "providerrepository";
	public static final String PROVIDER_REPOSITORY_PROVIDER_ATTR	= "providerrepository_provider";
	public static final String PROVIDER_REPOSITORY_ACTION_REPOSITORY_ATTR	= "providerrepository_actionrepository";

	public static final	String ACTION_REPOSITORY_CLASS_NAME			= "actionrepository";
	public static final String ACTION_REPOSITORY_ACTION_ATTR		= "actionrepository_action";
	public static final String ACTION_REPOSITORY_GUI_JOB_ATTR		= "actionrepository_guijob";
	public static final String ACTION_REPOSITORY_CATEGORY_ATTR		= "actionrepository_category";
	public static final String ACTION_REPOSITORY_DISPLAY_NAME_ATTR	= "actionrepository_displayname";
	public static final String ACTION_REPOSITORY_DESCRIPTION_ATTR	= "actionrepository_description";
	public static final String ACTION_REPOSITORY_ISINTERNAL_ATTR	= "actionrepository_isinternal";

	/**
	 * Action invocation data class. Its attributes hold an action key, a parameter hash and an
	 * order.
	 */
	public static final String ACTION_INVOCATION_DATA_CLASS_NAME	= "actioninvocationdata";
	public static final String ACTION_INVOCATION_DATA_ACTION_KEY_ATTR	= "actioninvocationdata_actionkey";
	public static final String ACTION_INVOCATION_DATA_PARAM_HASH_ATTR	= "actioninvocationdata_paramhash";
	public static final String ACTION_INVOCATION_DATA_ORDER_ATTR	= "actioninvocationdata_order";


	/**
	 * Action key class; a provider and a name together identify an action.
	 */
	public static final String ACTION_KEY_CLASS_NAME				= "actionkey";
	public static final String ACTION_KEY_PROVIDER_ATTR				= "actionkey_provider";
	public static final String ACTION_KEY_NAME_ATTR					= "actionkey_name";
	public static final String ACTION_KEY_ISINTERNAL_ATTR			= "actionkey_isinternal";

	/**
	 * Job class. Instructions and output attributes refer to the instruction and output classes
	 * below.
	 */
	public static final String JOB_CLASS_NAME						= "job";
	public static final String JOB_ACTION_KEY_ATTR					= "job_actionkey";
	public static final String JOB_INSTRUCTIONS_ATTR				= "job_instructions";
	public static final String JOB_OUTPUT_ATTR						= "job_output";
	public static final String JOB_DISPLAY_NAME_ATTR				= "job_displayName";
	/**
	 * The value reads "job_decription" as spelled. Lookups must use this exact spelling, not
	 * "job_description".
	 */
	public static final String JOB_DESCRIPTION_ATTR					= "job_decription";
	public static final String JOB_NAME_ATTR						= "job_name";

	/**
	 * Base instruction class. The action and panel instruction classes below have their own
	 * prefixed attributes.
	 */
	public static final String INSTRUCTION_CLASS_NAME				= "instruction";
	public static final String INSTRUCTION_CLASS_ATTR				= "instruction_class";
	public static final String INSTRUCTION_INPUT_ATTR				= "instruction_input";
	public static final String INSTRUCTION_OUTPUT_ATTR				= "instruction_output";

	public static final String ACTION_INSTRUCTION_CLASS_NAME		= "actioninstruction";
	public static final String ACTION_INSTRUCTION_ACTION_KEY_ATTR	= "actioninstruction_actionkey";

	public static final String PANEL_INSTRUCTION_CLASS_NAME			= "panelinstruction";
	public static final String PANEL_INSTRUCTION_TITLE_ATTR			= "panelinstruction_title";
	public static final String PANEL_INSTRUCTION_TYPE_ATTR			= "panelinstruction_type";
	public static final String PANEL_INSTRUCTION_EDITOR_ATTR		= "panelinstruction_editor";
	public static final String PANEL_INSTRUCTION_DESCRIPTION_ATTR	= "panelinstruction_description";
	/**
	 * Value spells "isselectedlist", which differs from the constant name. The value is what gets
	 * stored.
	 */
	public static final String PANEL_INSTRUCTION_ISESLECTEDLIST_ATTR= "panelinstruction_isselectedlist";

	public static final String INPUT_CLASS_NAME						= "input";
	public static final String INPUT_NAME_ATTR						= "input_name";
	public static final String INPUT_SOURCE_ATTR					= "input_source";

	public static final String OUTPUT_CLASS_NAME					= "output";
	public static final String OUTPUT_NAME_ATTR						= "output_name";

	/**
	 * Event correlation attributes; cause id and cause object id identify what an event was
	 * correlated to.
	 */
	public static final String EVENT_CORRELATED_ID_ATTR				= "eventcorrelated_eventcorrelatedid";
	public static final String EVENT_CORRELATED_CAUSE_ID_ATTR				= "eventcorrelated_causeid";
	public static final String EVENT_CORRELATED_CAUSE_OBJECT_ID_ATTR				= "eventcorrelated_causeobjectid";

	/**
	 * Topology rule attributes. The trigger and affected nodes attributes hold objects of
	 * TOPOLOGY_TRIGGERS_CLASS_NAME and TOPOLOGY_AFFECTEDS_CLASS_NAME.
	 */
	public static final String EVENT_TOPOLOGY_RULES_ISACTIVE_ATTR	= "eventtopologyrules_isactive";
	public static final String EVENT_TOPOLOGY_RULES_OWNER_ATTR	= "eventtopologyrules_owner";
	public static final String EVENT_TOPOLOGY_RULES_TRIGGER_NODES_ATTR	= "eventtopologyrules_triggernodes";
	public static final String EVENT_TOPOLOGY_RULES_AFFECTED_NODES_ATTR= "eventtopologyrules_affectednodes";
	public static final String EVENT_TOPOLOGY_RULES_PQL_NAME_ATTR	= "eventtopologyrules_pqlname";
	public static final String EVENT_TOPOLOGY_RULES_NAME_ATTR			= "eventtopologyrules_name";
	public static final String EVENT_TOPOLOGY_RULES_DESCRIPTION_ATTR	= "eventtopologyrules_description";
	public static final String EVENT_TOPOLOGY_RULES_TRIGGER_NODE_NUMBER_ATTR	= "eventtopologyrules_triggernodenumber";

	/**
	 * Trigger node attributes, prefixed with the triggernodes class name.
	 */
	public static final String TOPOLOGY_TRIGGERS_NODE_NUMBER_ATTR	= "triggernodes_nodenumber";
	public static final String TOPOLOGY_TRIGGERS_NODE_CLASS_NAME_ATTR	= "triggernodes_classname";
	public static final String TOPOLOGY_TRIGGERS_AFFECTED_NODES_ATTR= "triggernodes_affectednodes";
	public static final String TOPOLOGY_TRIGGERS_CONDITION_ATTR= "triggernodes_condition";

	/**
	 * Affected node attributes, prefixed with the affectednodes class name.
	 */
	public static final String TOPOLOGY_AFFECTEDS_NODE_NUMBER_ATTR	= "affectednodes_nodenumber";
	public static final String TOPOLOGY_AFFECTEDS_AFFECTED_TYPE_ATTR	= "affectednodes_affectedtype";
	public static final String TOPOLOGY_AFFECTEDS_STATE_MODE_TYPE_ATTR	= "affectednodes_statemodetype";//COMBAT OBJECT TYPE
	/**
	 * Trigger condition attributes, prefixed with the triggercondition class name that
	 * TOPOLOGY_CNDITION_CLASS_NAME holds.
	 */
	public static final String TOPOLOGY_CONDITION_ATTR_NAME_ATTR	= "triggercondition_attrname";
	public static final String TOPOLOGY_CONDITION_VALUE_ATTR	= "triggercondition_value";
	public static final String TOPOLOGY_CONDITION_OPERATOR_ATTR	= "triggercondition_operator";
	public static final String TOPOLOGY_CONDITION_RANGE_TYPE_ATTR	= "triggercondition_rangetype";
	public static final String TOPOLOGY_CONDITION_LOW_LIMIT_ATTR	= "triggercondition_lowlimit";
	public static final String TOPOLOGY_CONDITION_HIGH_LIMIT_ATTR	= "triggercondition_highlimit";
	public static final String TOPOLOGY_CONDITION_CONDITION_ATTR	= "triggercondition_condition";
	public static final String TOPOLOGY_CONDITION_ACTION_ATTR	= "triggercondition_action";
	public static final String TOPOLOGY_CONDITION_DESCRIPTION_ATTR	= "triggercondition_description";

	/**
	 * Topology data written onto events under eventbase_ names. Class name, event id and category
	 * equal the RAW_EVENT_* and ACTIVE_EVENT_* values.
	 */
	public static final String TOPOLOGY_DATA_TRIGGER_OBJECT_ID_ATTR= "eventbase_triggerobjectid";
	public static final String TOPOLOGY_DATA_TRIGGER_NODE_NUMBER_ATTR= "eventbase_triggernodenumber";
	public static final String TOPOLOGY_DATA_AFFECTED_NODE_NUMBER_ATTR= "eventbase_affectednodenumber";
	public static final String TOPOLOGY_DATA_RULE_NAME_ATTR= "eventbase_rulename";
	public static final String TOPOLOGY_DATA_CLASS_NAME_ATTR= "eventbase_classname";
	public static final String TOPOLOGY_DATA_EVENT_ID_ATTR= "eventbase_eventid";
	public static final String TOPOLOGY_DATA_ACTION_ATTR= "eventbase_action";
	public static final String TOPOLOGY_DATA_CATEGORY_ATTR= "eventbase_category";


	/**
	 * Short names with no class prefix. They may collide with any other attribute using the same
	 * bare name.
	 */
	public static final String CORR_DATA_RANGE_F_X_ATTR				= "f_x";
	public static final String CORR_DATA_RANGE_TRIGGERS_GROUP_ATTR	= "triggers_group";
	public static final String CORR_DATA_ANY_TRIGGERS_COUNTER		= "triggers_counter";

	/**
	 * Action definition attributes. The params attribute holds paramdefinition objects.
	 */
	public static final String ACTION_DEFINITION_SUBSYSTEM_ATTR	= "actiondefinition_subsystem";
	public static final String ACTION_DEFINITION_ISINTERNAL_ATTR	= "actiondefinition_isinternal";
	public static final String ACTION_DEFINITION_NAME_ATTR	= "actiondefinition_name";
	public static final String ACTION_DEFINITION_EXE_ATTR	= "actiondefinition_exe";
	public static final String ACTION_DEFINITION_DESCRIPTION_ATTR= "actiondefinition_description";
	public static final String ACTION_DEFINITION_PARAMS_ATTR= "actiondefinition_params";

	/**
	 * Parameter definition attributes; order gives each parameter's position within its action
	 * definition.
	 */
	public static final String PARAM_DEFINITION_ORDER_ATTR= "paramdefinition_order";
	public static final String PARAM_DEFINITION_NAME_ATTR= "paramdefinition_name";
	public static final String PARAM_DEFINITION_TYPE_ATTR= "paramdefinition_type";
	public static final String PARAM_DEFINITION_DESCRIPTION_ATTR= "paramdefinition_description";


	/**
	 * Attributes of the basic server data class, shared by the object and link variants named
	 * above.
	 */
	public static final String SERVER_DATA_BASIC_TYPE_ATTRIBUTES_ATTR= "serverdatabasic_attributes";
	public static final String SERVER_DATA_BASIC_TYPE_CLASS_NAME_ATTR= "serverdatabasic_classname";
	public static final String SERVER_DATA_BASIC_TYPE_NODE_NUMBER_ATTR= "serverdatabasic_nodenumber";
	public static final String SERVER_DATA_BASIC_TYPE_TYPE_OF_ACTION_ATTR= "serverdatabasic_typeofaction";


	/**
	 * Server data link attributes, with node number and class for each of the two connected ends.
	 */
	public static final String SERVER_DATA_LINK_CONNECTION_NODE_NUMBER_1_ATTR= "serverdatalink_connectionnodenumber1";
	public static final String SERVER_DATA_LINK_CONNECTION_NODE_CLASS_1_ATTR= "serverdatalink_connectionnodeclass1";
	public static final String SERVER_DATA_LINK_CONNECTION_NODE_NUMBER_2_ATTR= "serverdatalink_connectionnodenumber2";
	public static final String SERVER_DATA_LINK_CONNECTION_NODE_CLASS_2_ATTR= "serverdatalink_connectionnodeclass2";
	public static final String SERVER_DATA_LINK_FICTIVE_TYPE_ATTR= "serverdatalink_fictivetype";
	/**
	 * Class name, not an attribute, although it sits among the link attributes.
	 */
	public static final String SERVER_DATA_LINK_FICTIVE_CLASS= "fictiveserverdatalink";


	/**
	 * Server data rule attributes. The two deletion flags cover deactivating a rule and deleting a
	 * rule.
	 */
	public static final String SERVER_DATA_RULES_ISACTIVE_ATTR= "serverdatarules_isactive";
	public static final String SERVER_DATA_RULES_NONACTIVE_DEL_OBJECTS_ATTR= "serverdatarules_nonactivedelobjects";
	public static final String SERVER_DATA_RULES_DEL_RULE_DEL_OBJECTS_ATTR= "serverdatarules_delruledelobjects";
	public static final String SERVER_DATA_RULES_OWNER_ATTR= "serverdatarules_owner";
	public static final String SERVER_DATA_RULES_NAME_ATTR= "serverdatarules_name";
	public static final String SERVER_DATA_RULES_DESCRIPTION_ATTR= "serverdatarules_description";
	public static final String SERVER_DATA_RULES_PQL_NAME_ATTR= "serverdatarules_pqlname";
	public static final String SERVER_DATA_RULES_LINKS_ATTR= "serverdatarules_links";
	public static final String SERVER_DATA_RULES_OBJECTS_ATTR= "serverdatarules_objects";

	/**
	 * A server data attribute either takes a fixed value or takes its value from a node.
	 */
	public static final String SERVER_DATA_ATTRIBUTE_FIXED_VALUE_ATTR= "serverdataattribute_fixedvalue";
	public static final String SERVER_DATA_ATTRIBUTE_GET_FROM_NODE_ATTR= "serverdataattribute_getfromnode";



	// *************** ACL model
    public static final String ACL_MENU_ATTR				="acl_menu";
    /**
     * Value is spelled "guipropetries". The stored name must match it exactly.
     */
    public static final String ACL_GUI_PROP_ATTR			="acl_guipropetries";
    public static final String ACL_ACTION_NAME_ATTR			="acl_actionname";
    public static final String ACL_ACTION_ID_ATTR			="acl_actionid";
    /**
     * Names marked fictive do not follow the acl_ prefix; the user_ values belong to the user
     * area.
     */
    public static final String USER_GROUP_FICTIVE_ATTR		="user_group";
    public static final String USER_FICTIVE_ATTR			="user_attr";
    public static final String ACTIVE_FILTERS_FICTIVE_ATTR	="user_activefilters";

		/* Classes*/
    public static final String USER_CLASS_NAME					="user";
    /**
     * Security class names. USER_TABLE_CLASS_NAME equals CLASS_USERTABLE, and ACL_CLASS_NAME
     * equals CLASS_AUTHENTICATION.
     */
    public static final String GROUP_CLASS_NAME					="group";
    /**
     * Same value as CLASS_AUTHENTICATION, so acl_ attributes such as ACL_MENU_ATTR and
     * ATTR_AUTHENTICATION_MANAGERS belong to one class.
     */
    public static final String ACL_CLASS_NAME					="acl";
    public static final String USER_PROFILE_CLASS_NAME			="profile";
    public static final String VIEW_PROFILE_CLASS_NAME			="viewprofile";
    public static final String USER_FILTER_CLASS_NAME			="userfilter";
     /**
      * Same value as CLASS_USERTABLE.
      */
     public static final String USER_TABLE_CLASS_NAME			="usertable";


		/* Group*/
    public static final String GROUP_NAME_ATTR					="group_name";
    /**
     * Group attributes, prefixed with the group class name.
     */
    public static final String GROUP_DESC_ATTR					="group_description";
    public static final String GROUP_ACTION_LIST_ATTR			="group_actionidList";
    /**
     * Uses the group_ prefix without an _ATTR suffix in its constant name; it is still an
     * attribute name.
     */
    public static final String GROUP_ACL						= "group_acl";

   	/*user*/
    public static final String USER_NAME_ATTR					="user_login";
    /**
     * User attributes. The login is stored under user_login, which USER_NAME_ATTR names.
     */
    public static final String USER_PASSWORD_ATTR				="user_password";
    public static final String USER_FULLNAME_ATTR				="user_fullname";
    public static final String USER_JOBTITLE_ATTR				="user_jobtitle";
    public static final String USER_COMPANY_ATTR				="user_company";
    public static final String USER_FILEAS_ATTR					="user_fileas";
    public static final String USER_TEL_BUSINESS_ATTR			="user_telbusiness";
    public static final String USER_TEL_HOME_ATTR				="user_telhome";
    public static final String USER_FAX_BUSINESS_ATTR			="user_businessfax";
    public static final String USER_MOBILE_ATTR					="user_mobile";
    public static final String USER_ADDRESS_ATTR				="user_address";
    public static final String USER_EMAIL_ATTR					="user_email";
    public static final String USER_WEB_ATTR					="user_webpageaddress";
    public static final String USER_PROFILE_ATTR				="user_profile";
    /**
     * User's group name attribute, distinct from USER_GROUP_FICTIVE_ATTR ("user_group").
     */
    public static final String USER_GROUP_ATTR					="user_groupname";

   	/*user profile*/
    public static final String USER_PROFILE_VIEW_LIST_ATTR	    ="profile_viewlist";
    /**
     * Added, removed and updated view attributes sit beside profile_viewlist. Comparisons are
     * exact, so the mixed case in "profile_added_Views" must be kept.
     */
    public static final String USER_PROFILE_ADDED_VIEWS	        ="profile_added_Views";
    public static final String USER_PROFILE_REMOVED_VIEWS	    ="profile_removed_views";
    public static final String USER_PROFILE_UPDATED_VIEWS	    ="profile_updated_views";
    public static final String USER_PROFILE_CHARTTAB_LIST_ATTR	="profile_charttablist";
    public static final String USER_PROFILE_BROWSERTAB_LIST_ATTR	="profile_browsertablist";
     public static final String USER_PROFILE_EVENT_FILTER_LIST_ATTR="profile_eventfilterlist";
    public static final String USER_PROFILE_LOG_FILTER_LIST_ATTR	="profile_logfilterlist";
    public static final String USER_PROFILE_TABLE_LIST_ATTR	    ="profile_tablelist";
    /**
     * Label X and Y lengths for the profile, stored as separate attributes.
     */
    public static final String USER_PROFILE_LABEL_X_ATTR	    ="profile_labelxlength";
    public static final String USER_PROFILE_LABEL_Y_ATTR	    ="profile_labelylength";
    public static final String USER_PROFILE_PM_TIME_RANGE_ATTR	    ="profile_pmtimerange";
    public static final String USER_PROFILE_CHART_2D_ATTR	    ="profile_chart2d";
    public static final String USER_PROFILE_ACTIVE_FILTER_LIST_ATTR = "profile_activefilterlist";

      /*view profile*/

	public static final String VIEW_PROFILE_ID_ATTR				= "viewprofile_symbolid";
	/**
	 * View profile attributes. The id attribute's value is "viewprofile_symbolid".
	 */
	public static final String VIEW_PROFILE_NAME_ATTR			= "viewprofile_name";
	/**
	 * Value spells "getevetns". Lookups must use this exact spelling.
	 */
	public static final String VIEW_PROFILE_GET_EVENTS_ATTR		= "viewprofile_getevetns";

      /*user Filter*/
	public static final String USER_FILTER_NAME_ATTR			= "userfilter_name";
	/**
	 * User filter attributes. The conditions attribute's value is "userfilter_conditionlist".
	 */
	public static final String USER_FILTER_OWNER_ATTR			= "userfilter_owner";
	public static final String USER_FILTER_TYPE_ATTR			= "userfilter_type";
	public static final String USER_FILTER_DESCRIPTION_ATTR		= "userfilter_description";
	public static final String USER_FILTER_CONDITIONS_ATTR		= "userfilter_conditionlist";



// *************** (1)DATA ******************
//*************** DATA Object **************
    public static final String DATA_OBJECT_ADMIN_STATE_ATTR			="data_adminstate";
    /**
     * Same values as DATA_ADMIN_STATE_ATTR, DATA_STATE_ATTR and DATA_CORR_STATE_ATTR. Objects and
     * links share these data attributes.
     */
    public static final String DATA_OBJECT_STATE_ATTR					="data_operationstate";
    public static final String DATA_OBJECT_CORR_STATE_ATTR				="data_operationcorrstate";
    /**
     * Value equals DATA_ISNEW_ATTR ("data_operationisnew") despite the ISACK constant name.
     */
    public static final String DATA_OBJECT_ISACK_ATTR					="data_operationisnew";
    public static final String DATA_OBJECT_ACTIVE_EVENT_LIST_ATTR			="data_activeeventlist";
    /**
     * Same value as CLASS_DATA, the root of the data hierarchy.
     */
    public static final String DATA_OBJECT_CLASS_NAME					="data";

//*************** DATA Link **************
    public static final String DATA_LINK_ADMIN_STATE_ATTR			    ="data_adminstate";
    /**
     * Link variants repeat the DATA_OBJECT_* values, since links also inherit from the data class.
     */
    public static final String DATA_LINK_STATE_ATTR			    		="data_operationstate";
    public static final String DATA_LINK_CORR_STATE_ATTR	    		="data_operationcorrstate";
    public static final String DATA_LINK_ISACK_ATTR	        			="data_operationisnew";
    /**
     * Also "data". Links and objects both use the data class as their base.
     */
    public static final String DATA_LINK_CLASS_NAME			        	="data";

/**
 * All relevant static attributes for the History module are defined here.
 */
 //*************** History Tables **************

    /**
     The Table name for event history
     */
    public static final String HISTORY_TABLE_EVENT = "history_events";

    /**
     The Table name for info history
     */
    public static final String HISTORY_TABLE_INFO = "history_info";

    /**
     * Event table id attribute used for indexing.
     */
    public static final String HISTORY_ID = "id";

    /**
     * The identifier for an objects DB id. This would be used both in the event and info tables.
     */
    public static final String HISTORY_EVENT_OBJECT_ID = "object_id";

    /**
     * The identifier for an objects type. This is used for both event and info tables.
     */
    public static final String HISTORY_EVENT_OBJECT_CLASS = "object_class";

    /**
     * The Event table's event id attribute value. A foreign key referring to the info table.
     */
    public static final String HISTORY_EVENT_ID = "event_id";

    /**
     * The Events table's time attribute..
     */
    public static final String HISTORY_EVENT_TIME = "event_time";

    /**
     * The Info table ids attribute.
     */
    public static final String HISTORY_INFO_ATTR = "attr_id";

    /**
     * The Info table's value attribute.
     */
    public static final String HISTORY_INFO_VALUE = "attr_value";

 //*************** History Tables END  **************




    //*************** security properties **************
    /**
     The properties table
     */
    public static final String PROPERTY_TABLE = "properties";

    /**
     The property name
     */
    public static final String PROPERTY_NAME = "name";

    /**
     The property value
     */
    public static final String PROPERTY_VALUE = "value";

       /**
    * sql statement for select value from properties table
    */
    public static final String PROPERTY_SQL_SELECT = "SELECT" +" "+ PROPERTY_VALUE  +" "+ "FROM"+" "+ PROPERTY_TABLE +" "+ "WHERE" +" "+ PROPERTY_NAME +" "+"=?";

    /**
    * sql statement for inserting value into properties table
    */
    public static final String PROPERTY_SQL_INSERT =  "INSERT INTO"+" "+ PROPERTY_TABLE + "(" + PROPERTY_VALUE + "," +PROPERTY_NAME+ ")"+ " " + "VALUES"+" "+  "(?,?)" ;

    /**
    * sql statement for update property name's value into properties table
    */
    public static final String PROPERTY_SQL_UPDATE = "UPDATE"+" "+ PROPERTY_TABLE +" "+"SET" +" "+ PROPERTY_VALUE +" =?" +" "+ "WHERE" +" "+ PROPERTY_NAME +" "+"=?";




        /**
     * The name of the container ID attribute in an Object class
     */
    public static final String ATTR_OBJECT_CONTAINER = "root_container";


    /**
     * The name of the Fictive VC class
     */
    public static final String CLASS_FICTIVE_SYMBOL = "sloaction";


    /**
     * The name of the Map Node class
     */
    public static final String CLASS_MAP_NODE = "mapnode";

    /**
     * The name of the Correlation data class
     */
    public static final String CORRELATION_DATA_CLASS_NAME ="correlationdata";

    /**
     * The name of the from Authetication class
     */

    public static final String CLASS_AUTHENTICATION ="acl";
    /**
     * The name of the list of user's authorized for administration the current symbol their login is separated by ; for  example; admin1;admin2
     */
    public static final String ATTR_AUTHENTICATION_MANAGERS ="acl_managerlist";

    /**
     * The name of the list of user's authorized for creation of symbols the current symbol their login is separated by ; for  example; admin1;admin2
     */
    public static final String ATTR_AUTHENTICATION_CREATE ="acl_createlist";

    /**
     * The name of the list of user's authorized for edit the current symbol their login is separated by ; for  example; admin1;admin2
     */
    public static final String ATTR_AUTHENTICATION_EDIT ="acl_editlist";

    /**
     * The name of the list of Menu Items not to be displayed for the current symbol class. Seperated by ;
     */
    public static final String ATTR_AUTHENTICATION_MENUS ="acl_menulist";


      /**
     * The name of the Chart class
     */
    public static final String CLASS_CHART_DEF = "chart";


    /**
     * The name attribute for the chart
     */
    public static final String ATTR_CHART_DEF_NAME = "chart_name";

    /**
     * The type attribute for the chart
     */
    public static final String ATTR_CHART_DEF_TYPE = "chart_type";

    /**
     * The description attribute for the chart
     */
    public static final String ATTR_CHART_DEF_DESCRIPTION = "chart_description";

    /**
     * The owner attribute for the chart
     */
    public static final String ATTR_CHART_DEF_OWNER = "chart_owner";
    /**
     * The list of properties attribute for the chart
     */
    public static final String ATTR_CHART_DEF_PPROPERTIES = "chart_subchartlist";



     /**
     * The name of the Chart property sub class
     */
    public static final String CLASS_CHART_PROP = "subchart";


    /**
     * The name of the chart property sub object
     */
    public static final String ATTR_CHART_PROP_NAME = "subchart_name";


    /**
     * The type of the chart property sub object.it will be elter/chart property
     */
    public static final String ATTR_CHART_PROP_TYPE = "subchart_type";

    /**
     * The labeling type of the chart property sub object.
     */
    public static final String ATTR_CHART_PROP_LABELTYPE = "subchart_labeltype";

    /**
    * The labeling value of the chart property sub object.
    */
    public static final String ATTR_CHART_PROP_LABELVALUE = "subchart_labelvalue";

    /**
     * The source data type oject of the chart property sub object.
     */
    public static final String ATTR_CHART_PROP_SOURCEDATA = "subchart_sourcedata";

    /**
     * The title value of the chart propety sub object
     */
    public static final String ATTR_CHART_PROP_TITLE = "subchart_title";

    /**
     * The attribute holds the value for the chart segmentation .
     */

    public static final String ATTR_CHART_PROP_ISSEGMENTATION = "subchart_segmentation";


    /**
     * The attribute holds the value for the chart scale .
     */

    public static final String ATTR_CHART_PROP_SCALE = "subchart_scale";


    /**
     * The attribute holds the name of the group by property for the chart
     */
    public static final String ATTR_CHART_PROP_GROUPBY = "subchart_groupby";

    /**
     * The attribute holds the value for the charts x axis
     */
    public static final String ATTR_CHART_PROP_XTITLE = "subchart_xtitle";

     /**
     * The attribute holds the value for the charts y axis
     */
    public static final String ATTR_CHART_PROP_YTITLE = "subchart_ytitle";

    /**
     *  The attribute holds the values for the charts x axis
     */
    public static final String ATTR_CHART_PROP_XVALUES = "subchart_xvalues";

    /**
    *  The attribute holds the values for the charts y axis
    */
    public static final String ATTR_CHART_PROP_YVALUES = "subchart_yvalues";

    /**
     *  The attribute holds the name of thecolumn according the chart is sorted.
     */
    public static final String ATTR_CHART_PROP_COLUMNNAME = "subchart_columnname";

    /**
     * The attribute holds the list of instances of this property.
     */
    public static final String ATTR_CHART_PROP_INSTANCES = "subchart_instancelist";


       /**
     *  The attribute holds the value for property order in Property dlg
     */
    public static final String ATTR_CHART_PROP_ORDER = "subchart_order";

 //*************** Table Dialog Object**************
      /**
     * The name of the user table Object Class
     */
    public static final String CLASS_USERTABLE = "usertable";


    /**
      * The name of the user table  attribute
      */
    public static final String ATTR_USERTABLE_NAME = "usertable_name";

      /**
      * The name of used  as current table object
      */
    public static final String ATTR_USERTABLE_SORTEDCOLUMN = "usertable_sortedcolumn";

      /**
     * The name of the attribute holding whether the sorted column is ascending
     */
    public static final String ATTR_USERTABLE_IS_SORTEDCOLUMN_ASC = "usertable_issortedcolumnascending";

       /**
      * The name of list of  columns in the row table object
      */
     public static final String ATTR_USERTABLE_COLUMNLIST = "usertable_columnlist";

     /**
      * The name of used filter in row table object
      */
     public static final String ATTR_USERTABLE_FILTERNAME = "usertable_filtername";

     /**
      * The name of filter type in row table object
      */
     public static final String ATTR_USERTABLE_FILTERTYPE = "usertable_filtertype";

 //*************** Table Dialog Object**************

      /**
     * The name of the table column Object Class
     */
     public static final String CLASS_USERTABLECOLUMN = "column";


    /**
      * The name of the table column  attribute
      */
    public static final String ATTR_USERTABLECOLUMN_NAME = "column_name";

    /**
      * The name of the width  column in the row table object
      */
    public static final String ATTR_USERTABLECOLUMN_WIDTH = "column_width";

     /**
      * The name of the column order in the table column
      */
    public static final String ATTR_USERTABLECOLUMN_ORDER = "column_order";

    /**
      * The name of the column visibility in the table column
      */
    public static final String ATTR_USERTABLECOLUMN_VISIBILITY = "column_visibility";


       /**
      * A proxy class for the NodeWraper class
      */
    public final static String CLASS_PROXY_WRAPER = "proxyWraper";

    /**
     * The attribute holding the ruels name for node that has been impacted .
     * this will be used by the map to analyze all objects that rellevant to this rulename
     */
     public static final  String MAP_RULE_NAME_FOR_TRIGGER =  "map_rulename";

    /**
     * The attribute holding the ruels name for node that has been impacted .
     * this will be used by the map to analyze all objects that rellevant to this rulename
     */
     public static final  String MAP_RULE_NAME_FOR_TRIGGER_LIST =  "map_ruletonode";


    /**
     * The attribute holding the origin node number for the impcat display in the Map
     */
     public static final String MAP_ORIGIN_NODE_NUMBER = "map_originnode";


    /**
     * The attribute holding the id's list of all imapcted objectd on a specific trigger
     *  ,this will be used by the map to analyze all objects that relevantly has been affected on spesific Trigger
     */
     public static final String MAP_IDS_FOR_NODE = "map_ids";
     /**
      * Trigger id list stored beside MAP_IDS_FOR_NODE, which lists the affected ids.
      */
     public static final String MAP_TRIGGER_IDS_FOR_NODE = "map_triggerids";


        /**
     * The attribute holding the class nameicon list of all imapcted objectd on a specific trigger
     *  ,this will be used by the map to hold the class name for the trigger or affected  Objects
     */
     public static final String MAP_CLASSNAME_FOR_NODE = "map_claasname";


     /**
     * The attribute holding the node number of all imapcted objected on a specific trigger
     * ,this will be used by the map to  hold the node number for the trigger or affected  Objects
     */
     public static final String MAP_NODE_NUMBER = "map_node";


      /**
     * The name of the rulename class.
     * this class have name and ordinar in the hystory process.
     */
     public static final String CLASS_RULENAME ="rulename";

     /**
     * The name of the attribute that contains info about the source node .
     * If the origin node is trigger it is True
     */
    public static final String DATA_IS_TRIGGER_ATTR = "data_istrigger";


    /**
     * The name of the attribute that contains info about the source node .
     * If the origin node is affected it is True
     */
    public static final String DATA_IS_AFFECTED_ATTR = "data_isaffected";


     /**
      * The name of the reurcltive map .
      * this holds if the recursive model is returning object rellevant for the ralation model
      * or the oppsition
      */
    public static final String RECURSIVE_MAP_ISOBJECT = "recursivemap_isobject";


    /**
     * The name of the of the class for IncImpact.
     */
     public static final String CLASS_INC_IMPACT ="incImpact";

     /**
      * Bare names with no class prefix. INC_IMPACT_CATEGORY equals CATEGORY_CLASS_NAME and
      * INC_IMPACT_FILTER_NAME_ATTR style names are equally short.
      */
     public static final String INC_IMPACT_TRIGGER_IDS_ATTR ="objectids";

      /**
       * Same value as CATEGORY_CLASS_NAME, but used as an attribute name here.
       */
      public static final String INC_IMPACT_CATEGORY ="category";

     /**
      * Bare attribute name "state", not prefixed like DATA_STATE_ATTR.
      */
     public static final String INC_IMPACT_STATE ="state";


        /**
     * The name of the of the child class for Impact Filter
     */
     public static final String CLASS_INC_IMPACT_FILTER ="filter";

     /**
      * The name of the attribute that contains the impact name
      */
     public static final String INC_IMPACT_FILTER_NAME_ATTR ="name";

     /**
      * The name of the attribute that contains the impact value
      */
     public static final String INC_IMPACT_FILTER_VALUE_ATTR = "value";


     /**
      * The name of the attribute that contains the impact filter layout
      */
      public static final String	INC_IMPACT_LAYOUT_ATTR = "layout";

     /**
      * The name of the attribute that contains the impact layout used for acne board
      */
     public static final String	INC_IMPACT_RESULTS_ATTR = "results";

     /**
     * The name of the chaild class for result of impact filter
     */
     public static final String CLASS_INC_IMPACT_RESULT = "result";

     /**
     * The name of the integration vendor list.
     */
    public static final String LIST_INTEGRATION_VENDOR = "viewVendor";

 //*************** Auto accosiated  logic****
       /**
     * The name of the logic classes
     */
     public static final String CLASS_LOGIC_GROUP = "logicGroup";

     /**
     * The name of the root class of group
     */
     public static final String ATTR_GROUP_CLASS = "groupClass";

     /**
      * The name of the attribute contain data as String.
      */
     public static final String ATTR_DATA = "data";

 //*************** Document Center ****
     /**
     * The name of the configfile class
     */
     public static final String CLASS_CONFIGFILE = "configfile";

     /**
     * The name of the attribute contain document data
     */
     public static final String ATTR_DOCUMENT_DATA = "document_data";

     /**
      * The name of the attribute contain document name
      */
     public static final String ATTR_DATA_NAME = "data_name";

     /**
     * The name of the attribute contain document extension
     */
     public static final String ATTR_DOCUMENT_EXTENSION = "document_extension";

//*************** Statistics objects ****



  /**
     * The name of the History table attributes which represents value for each unit
     */
     public static final String ATTR_HISTORY_UNITS = "units";

     /**
      * The name of the History table attributes which represents value of the property
      */
     public static final String ATTR_HISTORY_VALUE= "values";


 //*************** server data recovery ****************
         /**
     * The name of the attribute contains objects IDs
     */
     public static final String ATTR_OBJ_IDS = "object ID";

     /**
     * The name of the attribute contains BLOBs IDs
     */
     public static final String ATTR_BLOB_IDS = "blob IDs";

     /**
     * The name of the attribute contains dates of blob backups
     */
     public static final String ATTR_BLOB_DATES = "dates";

     /**
     * The name of the attribute contains blob backups
     */
     public static final String ATTR_BLOBS = "blobs";

    /**
    * administrator string
    */
    public static final String ADMIN = "admin";

}  // End of DortanorSQL interface
