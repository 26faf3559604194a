package dortanor.server.world.manager;

import dortanor.common.system.defines.DortanorSQL;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfoVisitor;
import dortanor.common.system.knowledgebase.CmdbFacade;
import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.cache.CacheLRU;
import dortanor.common.utils.zip.Zipper;
import dortanor.server.common.cmdb.CmdbPreparePatterns;
import dortanor.server.utils.LabelFunction;
import dortanor.server.world.report.assets.ObjectCache;

import com.mercury.topaz.cmdb.shared.classmodel.CmdbClassModelQuery;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.CmdbClass;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttributes;
import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.qualifier.definition.CmdbAttributeQualifierDefs;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbBytesType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbDateType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbIntegerType;
import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbLongType;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.enum_.CmdbEnum;
import com.mercury.topaz.cmdb.shared.classmodel.type.typedef.list.CmdbList;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * CmdbManager internal client DAO of the generic 'Selector'
 * It manages the data request, parse the results and generate MAM objects:
 * ObjectStateHolder and ObjectLayout.
 */
public class WorldSelectorDAO implements DortanorSQL, WorldManagerFinals
{
  static Category cat = Category.getInstance(WorldSelectorDAO.class.getName());
  static Category catLabel = Category.getInstance("dortanor.server.labelfunction");

  /** WorldSelectorDAO singleton */
  protected static volatile WorldSelectorDAO instance = null;
  /** This caches label functions for processed nodes */
  protected CacheLRU labelFunctionCache = new CacheLRU(WorldManagerFinals.LABEL_FUNCTION_CACHE_SIZE);
  /** How many times label function found in cache */
  private int labelFoundCounter=0;
  /** How many times label function not found in cache */
  private int labelNotFoundCounter=0;
  
  /** Delimiter in the global label function */
  public static final String LABEL_DELIM = ":";

  private static Object semaphore = new Object();

  /**
   * Use getInstance() to obtain the singleton instance.
   */
  protected WorldSelectorDAO()
  {
  }


  /**
   * This returns singleton instance of this object.
   */
  public static WorldSelectorDAO getInstance()
  {
    // This is double-checked locking on a volatile field. The second null test inside
    // the lock keeps two threads that both saw null from creating two instances.
    if (instance == null)
    {
      synchronized (semaphore)
      {
        if (instance == null)
        {
          instance = new WorldSelectorDAO();
        }
      }
    }
    return instance;
  }



  /**
   * Return object class name for a given object.
   * @param objectId The object ID
   * @return Object class info
   * @exception DortanorDataException No data available
   */
  public CmdbClass getObjectClass(CmdbObjectID objectId)
      throws DortanorDataException
  {
    // A null id is only logged here; execution continues and the lookup below receives the null.
    if (objectId == null) cat.error(new Exception("ID is null"));
    CmdbClass objClass;
    CmdbObject cmdbObject = CmdbPreparePatterns.getCmdbObjectByCmdbID(objectId);
    if (cmdbObject != null)
    {
      String className = cmdbObject.getType();
      objClass = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(className);
      if (objClass == null)
      {
        if (cat.isDebugEnabled()) cat.debug("Throw exception >>> Unknown class: " + className);
        throw new DortanorDataException("Unknown class: " + className, 10010);
      }
    }
    else
    {
      if (cat.isDebugEnabled()) cat.debug("Failed to get class for " + objectId + ": No data found");
      throw new DortanorDataException("No data found", 10001);
    }

    return objClass;
  }
  
  /**
   * Return link class name for a given object.
   * @param objectId The object ID
   * @return Object class info
   * @exception DortanorDataException No data available
   */
  public CmdbClass getLinkClass(CmdbLinkID objectId)
      throws DortanorDataException
  {
    if (objectId == null) cat.error(new Exception("ID is null"));
    CmdbClass objClass;
    CmdbLink cmdbLink = CmdbPreparePatterns.getCmdbLinkByCmdbID(objectId);
    if (cmdbLink != null)
    {
      String className = cmdbLink.getType();
      objClass = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(className);
      if (objClass == null)
      {
        if (cat.isDebugEnabled()) cat.debug("Throw exception >>> Unknown class: " + className);
        throw new DortanorDataException("Unknown class: " + className, 10010);
      }
    }
    else
    {
      if (cat.isDebugEnabled()) cat.debug("Failed to get class for " + objectId + ": No data found");
      throw new DortanorDataException("No data found", 10001);
    }

    return objClass;
  }

  /**
   * Retrieves class name for all objects described by given vector.
   * It sets class name within each object state holder (objSH.setObjectClass())
   */
  public void getObjectClass(ObjectStateHolderVector vector)
    throws DortanorDataException
  {
    if (cat.isDebugEnabled()) cat.debug("External request: getObjectClass (vector)");

    Iterator iter = vector.values().iterator();
    while (iter.hasNext())
    {
      try
      {
        ObjectStateHolder osh = (ObjectStateHolder)iter.next();
        // Any DortanorException for a single object is swallowed, so that object keeps its previous
        // class and the loop goes on with the rest.
        osh.setObjectClass(this.getObjectClass(osh.getCmdbObjectId()).getName());
      }
      catch (DortanorException ex) {}
    }
  }

  /**
   * Returns a "global" label function. GLF contains a parent label function and
   * a destination label function separated with a specific string.
   * <br/>For an object without a container, GLF=label
   * <br/>For a contained object, GLF=parent_GLF:label
   * <br/>Computed labels are kept in a cache.
   */
  protected String getGlobalLabelFunction(CmdbSessionManager session, CmdbObjectID objId)
    throws DortanorException
  {
    // The LRU cache is keyed by object id. Its hit and miss counters are plain int fields updated
    // without synchronization, so under concurrent use they are approximate.
    String label = (String) labelFunctionCache.getElement(objId);
    if (label == null)
    {
      CmdbClass classSH = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(getObjectClass(objId).getName());
      if (catLabel.isDebugEnabled()) catLabel.debug("ID " + objId + " class " +classSH.getName()+" wasn't found in the GLF cache");
      labelNotFoundCounter++;
      if (catLabel.isDebugEnabled()) catLabel.debug("Total not found in the GLF cache " + labelNotFoundCounter);
      ObjectLayout layout = new ObjectLayout();
      // The root container attribute is always requested besides the label attributes, because the
      // parent id read from it drives the recursion below.
      layout.add("root_container");


      Iterator iter = CmdbModelAdapter.getLabelAttrSet(classSH.getName()).iterator();
      while (iter.hasNext()) layout.add((String) iter.next());

      // Retieve data
      ObjectStateHolder currObject = null;
      // The object is looked up by its id, with a fixed subsystem value of 6 and the resolved
      // class name as the condition.
      currObject = new ObjectStateHolder(classSH.getName(), 6, objId);
      // byUnique is false, so container resolution is skipped; getObject throws when nothing or
      // more than one object matches.
      currObject =  getObject(session, currObject, layout, false);

      label = LabelFunction.getLabel(currObject, CmdbModelAdapter.getLabelPattern(classSH.getName()), classSH.getName());
      CmdbObjectID parentId = (CmdbObjectID)currObject.getAttribute("root_container").getValue();
      if (parentId != null)
      {
        // The parent's global label is resolved first through the same session and cache, so a
        // chain of containers is walked once and each level is cached on its own. A containment
        // cycle would recurse without end, since the cache entry is only added after the recursion
        // returns.
        label = getGlobalLabelFunction(session, parentId) + LABEL_DELIM + label;
      }
      // The label is cached only after the whole parent chain has been resolved, so a failure
      // anywhere in the chain leaves no partial entry behind.
      labelFunctionCache.addElement(objId, label);
    }
    else
    {
      if (catLabel.isDebugEnabled()) catLabel.debug("ID " + objId + " was found in the cache");
      labelFoundCounter++;
      if (catLabel.isDebugEnabled()) catLabel.debug("Total found in the cache " + labelFoundCounter);
    }
    return label;
  }


  /**
   * Returns the global label function of an object, using its own session.
   */
  public String getGlobalLabelFunction(CmdbObjectID objId)
    throws DortanorException
  {
    CmdbSessionManager session = new CmdbSessionManager();
    try
    {
      return getGlobalLabelFunction(session, objId);
    }
    finally
    {
      session.close();
    }
  }

  /**
   * Returns a map from object id to its global label function.
   * Objects whose label can't be obtained are skipped.
   */
  public HashMap getGlobalLabelFunction(CmdbIdsVector objIdVector)
    throws DortanorException
  {
    CmdbSessionManager session = new CmdbSessionManager();
    // The map is only sized for the input. Ids whose label fails are left out, so the map can hold
    // fewer entries than the vector.
    HashMap labelMap = new HashMap(objIdVector.size());
    try
    {
      for(int i=0; i<objIdVector.size(); i++)
      {
        CmdbObjectID nextId = null;
        try
        {
          // The cast sits inside the try so that a link id in the vector is logged and skipped
          // instead of aborting the whole batch. In that case nextId is still null in the message.
          nextId = (CmdbObjectID)objIdVector.get(i);
          labelMap.put(nextId, getGlobalLabelFunction(session,
              nextId));
        }
        catch(ClassCastException ex)
        {
          cat.warn("Failed to fet global label function for object "
              + nextId);
        }
        catch (DortanorException ex)
        {
          cat.warn("Failed to fet global label function for object "
              + nextId);
        }
      }
    }
    finally
    {
      // One session serves the whole batch and is closed even if an unchecked exception escapes
      // the loop.
      session.close();
    }
    return labelMap;
  }

  /**
   * Returnes label function ('destination') of an object. 
   */
  public String getLabelFunction(CmdbObjectID objId)
    throws DortanorException
  {
    String label = getGlobalLabelFunction(objId);
    // Worked example: for "a:b:c" the last ':' is at 3, so lastDelim is 4 and the result is "c".
    // With no delimiter lastIndexOf gives -1, lastDelim becomes 0, the test fails and the whole
    // label is returned. A trailing delimiter makes lastDelim equal the length, so the label is
    // kept whole.
    int lastDelim = label.lastIndexOf(LABEL_DELIM) + LABEL_DELIM.length();
    if ((lastDelim > 1) && (lastDelim < label.length())) label = label.substring(lastDelim);
    return label;
  }

  /**
   * Returnes label function ('parent') of a parent container. 
   */
  public String getParentLabelFunction(CmdbObjectID objId)
    throws DortanorException
  {
    String label = getGlobalLabelFunction(objId);
    // Worked example: for "a:b:c" firstDelim is 1 and the result is "a", the outermost container's
    // label, not the direct parent. A label without a delimiter, or starting with one, is returned
    // unchanged.
    int firstDelim = label.indexOf(LABEL_DELIM);
    if (firstDelim > 0) label = label.substring(0, firstDelim);
    return label;
  }

  /**
   * Retrieves from cmdbManager all objects described by given condition and layout.
   *
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Object layers contain names of attributes that have to be returned
   * @return Vector of ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolderVector getObjectList(CmdbSessionManager session,
                                                ObjectStateHolder condition,
                                                ObjectLayout layout, boolean byUnique)
     throws DortanorDataException, DortanorIllegalParameterException
   {
     return getObjectList(session, condition, layout, byUnique, 0);
   }

  /**
   * Retrieves from cmdbManager all objects described by given condition and layout.
   *
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Object layers contain names of attributes that have to be returned
   * @return Vector of ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolderVector getObjectList(CmdbSessionManager session,
                                                ObjectStateHolder condition,
                                                ObjectLayout layout, boolean byUnique, int maxRowNum)
     throws DortanorDataException, DortanorIllegalParameterException
   {
     ObjectStateHolderVector result = getObjects(session, condition, layout, byUnique, maxRowNum);

     return result;
   }

  /**
   * Retrieves from cmdbManager all objects described by given condition and layout.
   *
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Object layers contain names of attributes that have to be returned
   * @return Vector of ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolderVector getObjectList(ObjectStateHolder condition,
                                                ObjectLayout layout, boolean byUnique)
     throws DortanorDataException, DortanorIllegalParameterException
   {
    return  getObjectList(condition, layout, byUnique, 0);

   }

  /**
   * Retrieves from cmdbManager all objects described by given condition and layout.
   *
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Object layers contain names of attributes that have to be returned
   * @return Vector of ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolderVector getObjectList(ObjectStateHolder condition,
                                                ObjectLayout layout, boolean byUnique, int maxRowNum)
     throws DortanorDataException, DortanorIllegalParameterException
   {
     if (cat.isDebugEnabled()) cat.debug("External request: getObjectList");
    CmdbSessionManager session = new CmdbSessionManager();
    try
    {
      // The condition is validated and may be rewritten in place, with garbage attributes removed
      // and types converted, before the query runs. Callers see these changes in their own
      // condition object.
      checkValidityObjectCondition(condition);
      // This may prune the layout and expand short forms inside the caller's layout object.
      checkValidityLayout(condition.getObjectClass(), layout);

      return getObjectList(session, condition, layout, byUnique, maxRowNum);
    }
    finally
    {
      session.close();
    }
   }
   /**
   * Retrieves from cmdbManager all objects described by given condition and layout.
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Object layers contain names of attributes that have to be returned
   * @return Vector of ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolderVector getObjectList(ObjectStateHolder condition,
                                                ObjectLayout layout)
     throws DortanorDataException, DortanorIllegalParameterException
   {
     return  getObjectList(condition, layout, false);
   }
  /**
   * Retrieves from cmdbManager objects described by given condition and layout.
   * Similar to getObjectList with only one layout in parameter.
   * @see getObjectList
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Single object layer. Contain names of attributes that have to be returned,
   *                  both primitive and compound attributes.
   *                  Compound attributes should be presented as single layout object, and both
   *                  attribute and correspondig layout should have the same name.
   * @return Vector of ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolderVector getObjectListLayout(ObjectStateHolder condition,
                                                      String layout)
     throws DortanorDataException, DortanorIllegalParameterException
   {
     ObjectLayout l = new ObjectLayout();
     l.add(layout);
     return getObjectList(condition, l);
   }

  /**
   * Retrieves from cmdbManager all objects described by given condition and layout.
   *
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Object layers contain names of attributes that have to be returned
   * @return Single ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolder getObject(CmdbSessionManager session,
                                      ObjectStateHolder condition,
                                      ObjectLayout layout, boolean byUnique)
     throws DortanorDataException, DortanorIllegalParameterException
   {
     ObjectStateHolderVector result = getObjectList(session, condition, layout, byUnique, 0);

     // An empty result never reaches this point, because getObjects throws "No data found" first.
     // So index 0 below always exists.
     if (result.size() > 1) // More than one object found
     {
       String errMessage = "Single-object condition returns more than one object";
       if (cat.isDebugEnabled()) cat.debug("Throw exception >>> " + errMessage);
       if (cat.isDebugEnabled()) cat.debug(result.toXmlString());

       throw new DortanorDataException(
            errMessage, 10051);
     }
     else
     {
       return (ObjectStateHolder)result.get(0);
     }
   }

  /**
   * Retrieves from cmdbManager all objects described by given condition and layout.
   *
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Object layers contain names of attributes that have to be returned
   * @return Single ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolder getObject(ObjectStateHolder condition,
                                      ObjectLayout layout, boolean byUnique)
     throws DortanorDataException, DortanorIllegalParameterException
   {
    if (condition == null)
    {
      if (cat.isDebugEnabled()) cat.debug("Throw exception >>> The object state holder is null");
      throw new DortanorIllegalParameterException("The object state holder is null");
    }
    if (cat.isDebugEnabled()) cat.debug("External request: getObject");
    if ((layout != null) && (cat.isDebugEnabled())) cat.debug("Layout: " + layout.toXmlString());

    CmdbSessionManager session = new CmdbSessionManager();
    try
    {
      checkValidityObjectCondition(condition);
      checkValidityLayout(condition.getObjectClass(), layout);

      return getObject(session, condition, layout, byUnique);
    }
    finally
    {
      session.close();
    }
   }
   /**
   * Retrieves from cmdbManager all objects described by given condition and layout.
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Object layers contain names of attributes that have to be returned
   * @return Single ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolder getObject(ObjectStateHolder condition,
                                      ObjectLayout layout)
     throws DortanorDataException, DortanorIllegalParameterException
   {
     return getObject(condition, layout, false);
   }
   /**
   * Fills the given objects with the attributes of the given layout,
   * using the class of the first object in the vector.
   * @param objVector Objects to be filled; all of the same class.
   * @param layout    Object layers contain names of attributes that have to be returned
   * @return The given vector with its objects filled according to the layout.
   */
   public ObjectStateHolderVector getObjectLayout(CmdbSessionManager session,
                                                  ObjectStateHolderVector objVector,
                                                  ObjectLayout layout)
      throws DortanorDataException, DortanorIllegalParameterException
   {
      // The class of the first element stands for the whole vector. Mixed classes are not detected
      // here, and an empty vector would fail on get(0).
      String className = ((ObjectStateHolder)objVector.get(0)).getObjectClass();
      return  getObjectLayout(session, objVector, layout, className);
   }
   /**
   * Retrieves from cmdbManager objects described by given condition and layout.
   * @see getObject(ObjectStateHolder condition, ObjectLayout layout)
   * @param condition Object fields should be filled by class & attribute name
   *                  and attribute value
   * @param layout    Single object layer. Contain names of attributes that have to be returned,
   *                  both primitive and compound attributes.
   *                  Compound attributes should be presented as single layout object, and both
   *                  attribute and correspondig layout should have the same name.
   * @return Single ObjectStateHolder objects with attributes, selected according to given layout.
   *         Each object contains the following attributes: id,class,subsystem and attribute list.
   *         To obtain more detalized information for any attibute, repeat this request with
   *         object id as a part of condition and limited layout (with given attribute).
   */
   public ObjectStateHolder getObjectLayout(ObjectStateHolder condition,
                                            String layout)
     throws DortanorDataException, DortanorIllegalParameterException
   {
     ObjectLayout l = new ObjectLayout();
     l.add(layout);
     return getObject(condition, l);
   }

  /**
   * Collects the unique ids of the given objects (object or link ids), replaces
   * duplicates in the vector with the first object of the same id and fills the
   * objects with the requested layout.
   */
  private ObjectStateHolderVector getObjectLayout(CmdbSessionManager session,
      ObjectStateHolderVector objVector, ObjectLayout layout, String className)
  {
    Map objTable = new HashMap();
    CmdbIdsVector idVector = new CmdbIdsVector();
    for (int i=0; i<objVector.size(); i++)
    {
      ObjectStateHolder osh = objVector.get(i);
      Object id = osh.getCmdbId();
      // Worked example: for ids [A, B, A], position 2 is replaced by the holder already stored for
      // A. Only A and B are queried, and the layout filled into A's holder then shows at both
      // positions.
      if (objTable.get(id) == null)
      {
        objTable.put(id, osh);
        // 12 marks an object id, anything else a link id
        if (osh.getCmdbIdType() == 12)
          idVector.add((CmdbObjectID)id);
        else
          idVector.add((CmdbLinkID)id);
      }
      else
      {
        objVector.set(i, (ObjectStateHolder)objTable.get(id));
      }
    }
    // The holders are filled in place through objTable, so the returned vector is the same
    // instance as the one passed in.
    getLayout(session, idVector, objTable, layout, className);
    return objVector;
  }

  /**
   * <p>Gets the objectLayout attribute of the WorldSelector object using Sql Links match</p>
   *
   * The method works as follows:
   *
   * 1. scans the vector provided as argument building:
   *
   *    a. a vector of sql links ids to be queried - adding only "new" elements to it
   *    b. a map from ids to object state holders for further reference
   *
   * 2. Uses the above data to invoke the DB and read all
   *    attributes of the links in the vector.
   *
   * 3. Sub-method getLayout uses the map to travel from data to appropriate
   *    object state holder and map it to the ID of the link. This code is not
   *    very "clean" and dependent on the ObjectStateHolde and Vector semantics
   *    ID uniquness and reference even.
   *    A better implementation should create a new vector of ObjectStateHolders
   *    not containing duplications and use that with the new links.
   *    Currently there are troubles with the ObjectStateHolderVector semantics.
   *
   * Assumptions made here:
   * 1. Each element that is "new" in the vector will have an ID set
   *    otherwise problems will occur.
   * 2. All the elements in the vector are of one class otherwise problems
   *    will occur
   * 3. Elements with the same ID should also be the same - when different
   *    the table will hold the last reference with the ID.
   * 4. You should not continue using this vector after passing to this method.
   * <p>
   * @param objVector an vector object state holders for Sql Links
   * @param layout The requested layout of the sql links
   * @return The updated ObjectStateHolderVector with its layout updated 
   * according to the layout requested.
   * @throws DortanorDataException
   * @throws DortanorIllegalParameterException
   */
  public ObjectStateHolderVector getObjectLayout(
      ObjectStateHolderVector objVector, ObjectLayout layout)
      throws DortanorDataException, DortanorIllegalParameterException
  {
    // A null or empty vector is returned as it is, without opening a session; this guard also
    // protects the get(0) in the session overload.
    if (objVector == null || objVector.size() == 0)
      return objVector;
      
    if (cat.isDebugEnabled())
      cat.debug("External request: getObjectLayout");
      
    if (layout != null && cat.isDebugEnabled())
      cat.debug("Layout: " + layout.toXmlString());
      
    CmdbSessionManager session = null;
    try 
    {
      session = new CmdbSessionManager();
      return getObjectLayout(session, objVector, layout);
    } 
    finally 
    {
      if (session != null) session.close();
    }
  }

  /**
   * Gets the layout of the objects of the given class, as follows:
   *
   * 1. scans the vector provided as argument building:
   *
   *    a. a vector of ids to be queried - adding only "new" elements to it
   *    b. a map from ids to object state holders for further reference
   *
   * 2. Uses the above data to invoke the DB and read all
   *    attributes of the links in the vector.
   *
   * 3. Sub-method getLayout uses the map to travel from data to appropriate
   *    object state holder and map it to the ID of the link. This code is not
   *    very "clean" and dependent on the ObjectStateHolde and Vector semantics
   *    ID uniquness and reference even.
   *    A better implementation should create a new vector of ObjectStateHolders
   *    not containing duplications and use that with the new links.
   *    Currently there are troubles with the ObjectStateHolderVector semantics.
   *
   * Assumptions made here:
   * 1. Each element that is "new" in the vector will have an ID set
   *    otherwise problems will occur.
   * 2. All the elements in the vector are of one class otherwise problems
   *    will occur
   * 3. Elements with the same ID should also be the same - when different
   *    the table will hold the last reference with the ID.
   * 4. You should not continue using this vector after passing to this method.
   * <p>
   * @param objVector an vector object state holders for Sql Links
   * @param layout The requested layout of the sql links
   * @return The updated ObjectStateHolderVector with its layout updated 
   * according to the layout requested.
   * @throws DortanorDataException
   * @throws DortanorIllegalParameterException
   */
  public ObjectStateHolderVector getObjectLayout(
      ObjectStateHolderVector objVector, ObjectLayout layout, String className)
      throws DortanorDataException, DortanorIllegalParameterException
  {
    if (objVector == null || objVector.size() == 0)
      return objVector;
      
    if (cat.isDebugEnabled())
      cat.debug("External request: getObjectLayout");
      
    if (layout != null && cat.isDebugEnabled())
      cat.debug("Layout: " + layout.toXmlString());
      
    CmdbSessionManager session = null;
    try 
    {
      session = new CmdbSessionManager();
      return getObjectLayout(session, objVector, layout, className);
    } 
    finally 
    {
      if (session != null) session.close();
    }
  }

  /**
   * Method finds an object that is instance of specific class: the object itself
   * or one of the objects it contains. If no such object found, exception DortanorDataException is thrown.
   * @param objectSH The object state holder
   * @param containerClassName Name of a container class
   * @param layout Object layout in the result
   * @return Instance of the container class: a contained object or the object itself
   * @exception DortanorDataException No matching object found
   */
  public ObjectStateHolder getContainerByClass(ObjectStateHolder objectSH, String containerClassName, ObjectLayout layout)
      throws DortanorDataException, DortanorIllegalParameterException
  {
    if (objectSH == null)
      throw new DortanorIllegalParameterException("The object state holder is null");
    if (containerClassName == null)
      throw new DortanorIllegalParameterException("Class name is null");

    if (cat.isDebugEnabled()) cat.debug("Get container by class " + containerClassName);
    if (cat.isDebugEnabled()) cat.debug("Condition: " + objectSH.toXmlString());
    if ((layout != null) && (cat.isDebugEnabled())) cat.debug("Layout: " + layout.toXmlString());

    CmdbSessionManager session = new CmdbSessionManager();
    try
    {
      // Without an id the object is first resolved from its condition attributes, and getObject
      // requires exactly one match.
      if (objectSH.getCmdbObjectId() == null)
        objectSH = getObject(session, objectSH, null, false);

      CmdbClass classInfo = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(objectSH.getObjectClass());

      ObjectStateHolder containerSH = null;
      // Is the object an instance of the searched class?
      if (CmdbModelAdapter.isDescendant(containerClassName, classInfo.getName()))
      {
        containerSH = objectSH;
      }
      else // Analize all child object
      {
        CmdbObjects objects = CmdbPreparePatterns.getObjectsByContainerId(objectSH.getCmdbObjectId());
        if (objects != null)
        {
          ReadOnlyIterator objectsIter = objects.getObjectsIterator();
          while(objectsIter.hasNext())
          {
            CmdbObject object = (CmdbObject)objectsIter.next();
            String className = object.getType();
            classInfo = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(className);
            // Found the right object
            if (CmdbModelAdapter.isDescendant(containerClassName, classInfo.getName()))
            {
              containerSH = new ObjectStateHolder(classInfo.getName(), objectSH.getSubSystem(), object.getID());
              // The first contained object of a matching class is taken. If several match, which
              // one is chosen depends on the iteration order of the contained objects.
              break;
            }
          }
        }
      }

      if (containerSH == null)
      {
        if (cat.isDebugEnabled()) cat.debug("Throw exception >>> No data found");
        throw new DortanorDataException("No data found", 10001);
      }

      // The final fetch goes through the public getObject, which opens its own session and
      // validates again instead of using the session opened here.
      return getObject(containerSH, layout);
    }
    finally
    {
      session.close();
    }
  }

  public byte[] getObjectUID(ObjectStateHolder objSH)
    throws DortanorDataException, DortanorIllegalParameterException
   {
     // Always returns an empty array, whatever object is given.
     return new byte[0];
   }

 /**
  * Check object and all its child objects (if any).
  * Check object 's class, each attribute (name, type and value).
  * Remove any skunk attribute, if found.
  * Convert attribute type to string, integer or long, if possible (GUID, enumeration
  * and others).
  * @param objSH The object state holder under processing.
  * @throws DortanorDataException Failed check condition.
  * @throws DortanorIllegalParameterException Bad parameter in the ObjectStateHolder.
  */
  protected void checkValidityObjectCondition(ObjectStateHolder objSH)
      throws DortanorDataException, DortanorIllegalParameterException
  {
    CmdbClass conditionClass = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(objSH.getObjectClass());

    if (conditionClass == null)
    {
      if (cat.isDebugEnabled()) cat.debug("Throw exception >>> Unknown class: " + objSH.getObjectClass());
      throw new DortanorDataException(
        "Unknown class: " + objSH.getObjectClass(), 10010);
    }

    Collection attrColl = objSH.getAttributeAll();
    Iterator iter = attrColl.iterator();
    while(iter.hasNext())
    {
      AttributeStateHolder nextAttr = (AttributeStateHolder)iter.next();
      String nextAttrName = nextAttr.getName();
      // Skip root attributes that doesn't occur in DB
      if (    (nextAttrName.equals("root_class"))
           || (nextAttrName.equals("root_uid")))
      {
            continue;
      }

      CmdbAttribute attrInfo = conditionClass.getAllAttributes().getAttributeByName(nextAttrName);
      if (attrInfo == null)
      {
        // Link end attributes are not part of the class model, but they are kept when their type
        // code is 12 or 99; any other type is rejected.
        if ((nextAttrName.equals("link_end1")) || (nextAttrName.equals("link_end2")))
        {
          int mamType = 12;
          if ((nextAttr.getTypeInt() != mamType) && (nextAttr.getTypeInt() != 99))
            throw new DortanorDataException("Wrong attribute type: " + nextAttr.toXmlString(),
            10020);

          continue;
        }
        // Iterator.remove changes the caller's condition itself, dropping attributes the class
        // does not define, with only a warning.
        iter.remove();
        cat.warn("Garbage attribute removed: " + nextAttrName);
        continue;
      }

      int mamType = CmdbModelAdapter.toMamType(attrInfo.getResolvedType());
      // A null value is accepted for any attribute type and is never converted or recursed into.
      if (nextAttr.getValue() == null) continue; // Setting null values is valid

      if ((attrInfo != null) && !(CmdbModelAdapter.isPrimitive(attrInfo)))
      {
        ObjectStateHolderVector childrenVector;
        if(!nextAttr.isList())
        {
          // A link end given as a raw object id, type 1, is wrapped into a holder of class
          // "object" in the parent's subsystem. Any other single compound value is validated
          // recursively.
          if (    (nextAttr.getTypeInt() == 1)
               && ((nextAttrName.equals("link_end1")) || (nextAttrName.equals("link_end2")))  )
            {
              nextAttr.setValue(new ObjectStateHolder("object", objSH.getSubSystem(), (CmdbObjectID)nextAttr.getValue()));
            }
            else
            {
              ObjectStateHolder childSH = (ObjectStateHolder)nextAttr.getObjectValue();
              if (childSH != null) checkValidityObjectCondition(childSH);
            }
          continue;
        }

        if (    (nextAttr.getTypeInt() == 1)
             && ((nextAttrName.equals("link_end1")) || (nextAttrName.equals("link_end2")))  )
        {
          // A list of raw link end ids is replaced by a vector of "object" holders, one per id,
          // and the attribute type is switched to match.
          CmdbIdsVector ids = (CmdbIdsVector)nextAttr.getValue();
          childrenVector = new ObjectStateHolderVector();
          nextAttr.setValue(childrenVector);
          nextAttr.setType("object");

          for(int i=0; i<ids.size(); i++)
          {
            childrenVector.add(new ObjectStateHolder("object", objSH.getSubSystem(), (CmdbObjectID)ids.get(i)));
          }
        }
        else
        {
          if(nextAttr.getValue() instanceof ObjectStateHolderVector)
            childrenVector = (ObjectStateHolderVector)nextAttr.getValue();
          else
          {
            cat.error("Wrong attribute type: info type=" + CmdbModelAdapter.getType(attrInfo)
                      + ", attr type=" + nextAttr.getType());
            throw new DortanorDataException("Wrong attribute type: " + nextAttr.toXmlString(),
                10020);
          }
        }

        for (int i=0; i<childrenVector.size(); i++)
        {
          checkValidityObjectCondition(childrenVector.get(i));
        }
      }
      else
      {
        // A type mismatch is tolerated without conversion for type 10, for type 9 on byte
        // attributes, for type 99 on root container names, and for type 8 on encrypted attributes.
        // Any other mismatch falls through to the conversion cases below.
        if  (    (mamType != nextAttr.getTypeInt())
              && ((nextAttr.getTypeInt() != 10))
                 && (!((nextAttr.getTypeInt() == 9) && (attrInfo.getResolvedType() instanceof CmdbBytesType)))
              && !((nextAttrName.endsWith("root_container")) && (nextAttr.getTypeInt() == 99))
              && ( ( nextAttr.getTypeInt() != 8 ) ||
              	   ( ! (attrInfo.getQualifiers() != null &&
              	        attrInfo.getQualifiers().contains(CmdbAttributeQualifierDefs.ENCRYPTED_ATTRIBUTE))) ) )
        {
          if ( ( nextAttr.getTypeInt() == 1 &&
                 attrInfo.getResolvedType() instanceof CmdbEnum )
          )
          {
              // The attribute is only re-tagged as ENUM; its value is left unchanged.
              nextAttr.setType("ENUM");
              if (cat.isDebugEnabled()) cat.debug("setting ENUM for attribute " + nextAttrName);
              continue;
          }
          
          if ( ( nextAttr.getTypeInt() == 4 &&
                 attrInfo.getResolvedType() instanceof CmdbEnum ) )
          {
             // Only the existence of the enum type definition is checked, not whether the given
             // value belongs to it.
             CmdbEnum enumValue = (CmdbEnum)CmdbFacade.getClassModel().getAllTypeDefs().getCmdbTypeDefByName(CmdbModelAdapter.getType(attrInfo));
             if (enumValue == null)
             {
               cat.error("Wrong enum value: " + nextAttr.toXmlString());

              throw new DortanorDataException("Wrong attribute enum value: " + nextAttr.toXmlString(),
                10020);
             }
             else
             {
               continue;
             }
          }
          else if ( (nextAttr.getTypeInt() == 1 &&
                     attrInfo.getResolvedType() instanceof CmdbDateType) )
          {
            continue;
          }
          else if (    (nextAttr.getTypeInt() == 4)
                    && (attrInfo.getResolvedType() instanceof CmdbBytesType) )
          {
               try
               {
                 // String values for byte attributes are stored zipped from their UTF-8 bytes.
                 // When zipping fails, the error is logged and the original string is left in
                 // place.
                 nextAttr.setValue(Zipper.zip(new ByteArrayInputStream(
                     nextAttr.getStringValue().getBytes("UTF-8"))));
               }
               catch (Exception e)
               {
                 cat.error("Failed to convert value: " + nextAttr.getValue(), e);
               }
               continue;
          }
          else if ( (nextAttr.getTypeInt() == 4)
                    && (attrInfo.getQualifiers() != null
                        && attrInfo.getQualifiers().contains(CmdbAttributeQualifierDefs.ENCRYPTED_ATTRIBUTE)))
          {
               try
               {
                  // String values of encrypted attributes become UTF-8 bytes tagged as Password.
                  // UTF-8 is always supported on the Java platform, so the catch branch is not
                  // expected to run.
                  nextAttr.setValue(nextAttr.getStringValue().getBytes("UTF-8"));
               }
               catch (UnsupportedEncodingException e)
               {
                  cat.debug("Error converting to UTF-8", e);
                  throw new DortanorDataException(e);
               }

               nextAttr.setType("Password");
               continue;
          }
          else if (  ((nextAttr.getTypeInt() == 1) && (attrInfo.getResolvedType() instanceof CmdbLongType))
                    || ((nextAttr.getTypeInt() == 2) && (attrInfo.getResolvedType() instanceof CmdbIntegerType))
                    || ((nextAttr.getTypeInt() == 12) && (attrInfo.getResolvedType() instanceof CmdbLinkID))
                    || ((nextAttr.getName().equals("root_container")) && ((nextAttr.getTypeInt() == 12) || (nextAttr.getTypeInt() == 13)))
                    || ((nextAttr.getTypeInt() == 4) && (attrInfo.getResolvedType() instanceof CmdbList))
          )
              continue;
          else
          {
            // Any mismatch not covered by the accepted combinations rejects the whole condition
            // with error 10020.
            cat.error("Wrong attribute type: info type=" + CmdbModelAdapter.getType(attrInfo)
                      + ", attr type=" + nextAttr.getType());

            throw new DortanorDataException("Wrong attribute type: " + nextAttr.toXmlString(),
                                            10020);
          }
        }
      }
    }

  }

  /**
   * Expands the "WHOLE_LAYER" and "ALL_LAYERS" short forms of the layout and removes
   * the root attributes from it.
   * @param className Class to get its attributes.
   * @param layout The object layout. It is corrected in place (add/remove).
   */
  protected void parseLayout(String className, ObjectLayout layout)
  {
    if ( (layout == null) || (layout.isEmpty()) ) return;

    // Special case - short forms
    if (layout.contains("ALL_LAYERS"))
    {
          // ALL_LAYERS discards anything else the layer listed and replaces it with every
          // attribute of the class. Compound attributes are marked and expanded recursively with
          // their own type, so a class model whose compound types refer to each other would
          // recurse without end.
          layout.clear();
          ReadOnlyIterator iter = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(className).getAllAttributes().getIterator();
          while(iter.hasNext())
          {
            CmdbAttribute attrInfo = (CmdbAttribute)iter.next();
            layout.add(attrInfo.getName());
            if (!CmdbModelAdapter.isPrimitive(attrInfo))
            {
              layout.get(attrInfo.getName()).add("ALL_LAYERS"); // Mark this
              parseLayout(CmdbModelAdapter.getType(attrInfo), layout.get(attrInfo.getName()));
            }
          }
    }
    else if (layout.contains("WHOLE_LAYER"))
    {
          // WHOLE_LAYER adds only primitive attributes and keeps the layers already listed,
          // including compound ones.
          layout.remove("WHOLE_LAYER");
          ReadOnlyIterator iter = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(className).getAllAttributes().getIterator();
          while(iter.hasNext())
          {
            CmdbAttribute attrInfo = (CmdbAttribute)iter.next();
            if (CmdbModelAdapter.isPrimitive(attrInfo))
            {
              layout.add(attrInfo.getName());
            }
          }
    }

    // Remove root attributes
    layout.remove("root_uid");
    layout.remove("root_class");
    layout.remove("root_subsystem");

    return;
  }


  /**
   * Parse layout tree and validate it. Throws if validation is wrong.
   * @param className Class to get its attributes.
   * @param layout The object layout. All parameters should be corrected (add/remove). Not applied to the
   *             "WHOLE_LAYER and ALL_LAYERS" short forms.
   * @throws DortanorDataException Failed validation due to layout data.
   * @throws DortanorIllegalParameterException Wrong parametery (null).
   */
  protected void checkValidityLayout(String className, ObjectLayout layout)
      throws DortanorDataException, DortanorIllegalParameterException
  {
      if ((layout == null) || (layout.isEmpty()))
          return;

      
      Collection coll = layout.getAll();
      Iterator iter = coll.iterator();

      String errMessage = "Layout is wrong: ";
      while (iter.hasNext())
      {
          ObjectLayout nextLayer = (ObjectLayout) iter.next();

          // Short form markers are skipped here; they are expanded later by parseLayout.
          if (nextLayer.getName().equals(
                  "WHOLE_LAYER") == false
                  && nextLayer.getName().equals(
                          "ALL_LAYERS") == false)
          {
              CmdbAttribute attrInfo = CmdbModelAdapter.getAttribute(className,
                      nextLayer.getName());
              if (attrInfo == null)
              {
                  errMessage = errMessage + "Unknown attribute: "
                          + nextLayer.getName();
                  if (cat.isDebugEnabled())
                      cat.debug("Throw exception >>> " + errMessage);
                  throw new DortanorDataException(errMessage,
                          10011);
              }
              
              // An attribute the model adapter knows but the class itself does not define is
              // silently dropped from the layout instead of being rejected.
              if (((CmdbClassModelQuery) CmdbFacade.getClassModel()).getClass(
                      className).getAllAttributes().hasAttribute(
                      nextLayer.getName()) == false)
              {
                  iter.remove();
                  continue;
              }

              if (nextLayer.hasChildren())
              {
                  if (CmdbModelAdapter.isPrimitive(attrInfo))
                  {
                      errMessage = errMessage
                              + ": primitive attribute ["
                              + attrInfo.getName() + "] cannot have descendents ";
                      cat
                              .warn("Throw exception >>> "
                                      + errMessage
                                      + layout.toXmlString());
                      throw new DortanorDataException(errMessage,
                              10003);
                  }
                  else
                  {
                      // Only layers that have children are expanded or validated further. Their
                      // nested names are not checked against the class the way top-level names
                      // are.
                      parseLayout(CmdbModelAdapter.getType(attrInfo),
                              nextLayer);
                  }
              }
          }
      }
  }


  
  /**
   * Returns an empty string.
   */
  public String getObjectUIDString2(ObjectStateHolder objSH) throws DortanorDataException,
      DortanorIllegalParameterException
  {
    // Always returns an empty string, whatever object is given.
    return "";


  }


  /**
   * Retrieves from Db all objects described by given condition and layout (layout can be either single or <br>
   * filled with all shyld be obtained attributes). <br>
   * @param condition - Object fields should be filled by class & attribute name
   *            and attribute value
   * @param layout - Object layers contain names of attributes that have to be returned
   * @return Vector of ObjectStateHolder object with attributes, selected according to given layout.<br>
   *         Each object contains the following attributes: id,class,subsystem and attribute list.<br>
   *         To obtain more detalized information for any attibute, repeat this request with<br>
   *         object id as a part of condition and limited layout (with given attribute).<br>
   */
  protected ObjectStateHolderVector getObjects(CmdbSessionManager session, ObjectStateHolder condition,
                                         ObjectLayout layout, boolean byUnique, int maxRowNum)
      throws DortanorDataException, DortanorIllegalParameterException
  {
    // 1st step. Check by which object we'll have to query - container or object itself
    if (byUnique)
    {
      // With byUnique the container condition is first resolved to an id, or a set of ids, in
      // place, before the query runs.
      getObjectContainer(session, condition);
    }

    ObjectStateHolderVector result;
    result  = CmdbPreparePatterns.getObjects(condition, layout, byUnique);


    // An empty result is reported as an exception with code 10001, never as an empty vector, so
    // callers may rely on at least one element.
    if (result.size() == 0)
    {
      if (cat.isDebugEnabled()) cat.debug("Throw exception >>> No data found");
      throw new DortanorDataException("No data found", 10001);
    }

    if (cat.isDebugEnabled()) cat.debug("found " + result.size() + " object(s)");
    return result;
  }


   /**
    * Retrieves from cmdbManager the objects attributes described by given layout and
    * specified by the ids vestor data.
    *
    * @param idVector Vector of object's cmdbManager ids
    * @param objTable Map containing ids as keys & object state holders as values.
    *
    * @param layout    Object layers contain names of attributes to be returned.<br>
    *                  The single layer can contain children objects.<br>
    *                  In this case the "super" attribute has full description<br>
    *                  of all properties of current object<br>
    */
   private void getLayout(CmdbSessionManager session, CmdbIdsVector idVector, Map objTable,
	                     ObjectLayout layout, String className)
   {
    // A null or empty layout returns at once, leaving the holders unfilled.
    if(layout==null ||layout.isEmpty()) return;

    ObjectStateHolderVector result = CmdbPreparePatterns.getCmdbObjsByObjSHIDs(idVector, className, layout);

    for (int i=0; i<result.size(); i++)
    {
      ObjectStateHolder objSH = (ObjectStateHolder)result.get(i);
      Object id = objSH.getCmdbId();
      ObjectStateHolder osh = (ObjectStateHolder)objTable.get(id);
      // Each returned holder must have an id that was put into objTable; otherwise osh is null and
      // this call fails.
      osh.setAttributeAll(objSH.getAttributeAll());
    }
   }
  /**
   * Resolves the container attribute of an object condition to container id(s).
   */
  protected void getObjectContainer(CmdbSessionManager session, ObjectStateHolder objSH)
      throws DortanorDataException, DortanorIllegalParameterException
  {
    AttributeStateHolder attrContainer = objSH.getAttribute("root_container");
    // Operator 0 means the container is not part of the condition, so nothing is resolved.
    if ((attrContainer == null) || (attrContainer.getOperator() == 0)) return; // No container needed

    if (cat.isDebugEnabled()) cat.debug("Check container for " + objSH.toXmlString());
    // Type codes 12, 13 and 4 already carry a usable container value. List values are also left
    // unchanged.
    if (   (attrContainer.getTypeInt() == 12)
        || (attrContainer.getTypeInt() == 13)
        || (attrContainer.getTypeInt() == 4)) return; // Current value OK

    if (attrContainer.isList()) return;

    ObjectStateHolder containerSH = (ObjectStateHolder)attrContainer.getObjectValue();
    if (containerSH == null)
    {
      // A container holder with no value means "no container" and is written as the integer 0.
      attrContainer.setValue(new Integer(0));        // Container in DB is not specified, so use 0 value by default
    }
    else if (containerSH.getCmdbObjectId() != null)
    {
      attrContainer.setValue(containerSH.getCmdbObjectId());
    }
    else
    {
      // A nested container condition is resolved with byUnique set, so the resolution recurses up
      // the containment chain. When more than one container matches, the whole id vector is stored
      // instead of a single id.
      ObjectStateHolderVector contVector = getObjectList(session, (ObjectStateHolder)attrContainer.getObjectValue(), null, true, 0);

      if (contVector.size() == 1)
      {
        attrContainer.setValue(contVector.get(0).getCmdbObjectId());        // Replace object with thei cmdbId
      }
      else
      {
        attrContainer.setValue(contVector.getIdVector()); // Several containers found, use IDs copies
      }
    }
    if (cat.isDebugEnabled()) cat.debug("Retuned container: " + attrContainer.toXmlString());
  }

  public static ObjectStateHolder getCompoundObject(ObjectStateHolder condition,
      AttributeInfoVisitor attrVisitor, ObjectCache cache)
      throws DortanorDataException, DortanorIllegalParameterException
  {
    CmdbSessionManager session = new CmdbSessionManager();
    try
    {
      return getCompoundObject(session, condition, attrVisitor, cache);
    } finally
    {
      session.close();
    }
  }

  public static ObjectStateHolder getCompoundObject(ObjectStateHolder condition,
      AttributeInfoVisitor attrVisitor)
      throws DortanorDataException, DortanorIllegalParameterException
  {
    return getCompoundObject(condition, attrVisitor, null);
  }
  
  /**
   * Retrieves an object with its non-root attributes, recursively replacing contained
   * objects by their compound objects, keeps the attributes accepted by the visitor
   * and adds the label attribute.
   */
  private static ObjectStateHolder getCompoundObject(CmdbSessionManager session, 
      ObjectStateHolder condition, AttributeInfoVisitor attrVisitor, ObjectCache cache)
      throws DortanorDataException, DortanorIllegalParameterException
  {
    // The class is taken from the stored object, overriding whatever class the condition carried.
    String objectClass = getInstance().getObjectClass(condition.getCmdbObjectId()).getName();
    condition.setObjectClass(objectClass);
    ObjectLayout layout = new ObjectLayout();
    CmdbClass cls = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(objectClass);
    CmdbAttributes rootAttributes = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass("root").getAllAttributes();
    ReadOnlyIterator attrsIter = cls.getAllAttributes().getIterator();

    while(attrsIter.hasNext())
    {
      CmdbAttribute attrInfo = (CmdbAttribute)attrsIter.next();
      // Root attributes and the raw event list are left out of the layout to keep the query to
      // class-specific data.
      if (    (!rootAttributes.contains(attrInfo)) 
            && (!"data_raweventlist".equals(attrInfo.getName())))
      {
        layout.add(attrInfo.getName());
      }
    }

	// byUnique is true, so a container condition is resolved first, and getObject requires exactly
	// one match.
	ObjectStateHolder result = getInstance().getObject(session, condition, layout, true);

	Iterator iter = result.getContained().iterator();
	while (iter.hasNext())
	{
	  AttributeStateHolder attrSH = (AttributeStateHolder)iter.next();
	  if (attrSH.getValue() != null)
	  {
        // Each non-null contained attribute is removed and added back under the class name of the
        // fetched child. Children of the same class are gathered into one vector attribute.
        result.removeAttribute(attrSH.getName());
        if (attrSH.isList())
        {
          ObjectStateHolderVector vec = (ObjectStateHolderVector)attrSH.getValue();
          for (int i = 0; i < vec.size(); i++)
          {
        	ObjectStateHolder osh = getCompoundObject(session, vec.get(i), attrVisitor, cache);
        	// The cache only records the ids of visited nodes; it is not consulted to skip
        	// repeated fetches.
        	if (cache != null) cache.addNodeId(osh.getCmdbObjectId());
        	AttributeStateHolder attr = result.getAttribute(osh.getObjectClass());
        	if (attr == null)
        	{
        	  attr = new AttributeStateHolder(osh.getObjectClass(), new ObjectStateHolderVector(),
        		                                osh.getObjectClass());
        	  result.setAttribute(attr);
        	}
        	((ObjectStateHolderVector)attr.getValue()).add(osh);
          }
        }
        else
        {
          ObjectStateHolder osh = getCompoundObject(session, (ObjectStateHolder)attrSH.getValue(), attrVisitor, cache);
          if (cache != null) cache.addNodeId(osh.getCmdbObjectId());
          attrSH.setValue(osh);
          attrSH.setName(osh.getObjectClass());
          result.setAttribute(attrSH);
        }
	  }
	}
	// The label is computed before visitor filtering, so it can still use attributes that are
	// removed below.
	String label = LabelFunction.getLabel(result, CmdbModelAdapter.getLabelPattern(cls.getName()), cls.getName());

	Iterator itr = result.getAttributeAll().iterator();
	while (itr.hasNext())
	{
      AttributeStateHolder ash = (AttributeStateHolder)itr.next();
      CmdbAttribute ai = cls.getAllAttributes().getAttributeByName(ash.getName());
      Object val = ash.getValue();
      boolean accepted = attrVisitor.isAccepted(ai);
      if (val != null)
      {
        if (val instanceof ObjectStateHolder)
        {
          // For nested objects the visitor's answer is overridden: a child is kept only if it has
          // more than one attribute. A vector is judged by its first element, and an empty vector
          // keeps the visitor's answer.
          accepted = ((ObjectStateHolder)val).getAttributeAll().size() > 1;
        }
        else if (val instanceof ObjectStateHolderVector)
        {
          ObjectStateHolderVector vec = (ObjectStateHolderVector)val;
          if (vec.size() > 0)
          {
            accepted = vec.get(0).getAttributeAll().size() > 1;
          }
        }
      }
      if (!accepted) itr.remove();
	}
	result.setAttribute(new AttributeStateHolder("mapnode_label", label));
	return result;
  }

  /**
   * Method finds all objects matching the given condition and adds
   * the label attribute to each of them.<br>
   *
   * @param toFind node with the search condition.
   * @param resultFormat layout of returned info.
   * @return vector of object state holders describing the found objects.
   * @throws DortanorDataException Exception thrown when no data found
   * @throws DortanorIllegalParameterException Bad parameter in the ObjectStateHolder.
   */
  public ObjectStateHolderVector getObjectListWithLabel(ObjectStateHolder toFind, ObjectLayout resultFormat)
     throws DortanorDataException, DortanorIllegalParameterException
  {
  	ObjectStateHolderVector v = getObjectList(toFind, resultFormat);

  	CmdbClass cls = ((CmdbClassModelQuery)CmdbFacade.getClassModel()).getClass(toFind.getObjectClass());
  	if (cls != null && v != null)
  	{
  		String pattern = CmdbModelAdapter.getLabelPattern(cls.getName());
  		// Each found object gets a label built from the searched class's pattern, even if it is an
  		// instance of a subclass.
  		for (int i = v.size() - 1; i >= 0; i--)
  		{
  		  ObjectStateHolder osh = v.get(i);
  		  String label = LabelFunction.getLabel(osh, pattern, cls.getName());
  		  osh.setAttribute(new AttributeStateHolder("mapnode_label", label));
  		}
  	}
  	return v;
  }


}
