package dortanor.server.actions.providers;

import dortanor.common.system.knowledgebase.CmdbModelAdapter;
import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.EventTools;
import dortanor.server.world.manager.WorldSelectorDAO;
import dortanor.server.world.manager.beans.manager.WorldManagerSession;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * <p>Title: WorldProvider</p>
 * <p>Description: This class provides services onto objects in the world - it's a layer above world manager & world selector</p>
 *
 */

public final class WorldProvider extends DortanorProvider
{
  // Use theCategory to log writings in this class; writings will get Class context
  private static final Category cat = Category.getInstance(WorldProvider.class.getName());


  /**
   * executes a selector command. bridges the MAM to the new code
   * @param strArray System.Params to send
   * @return ParamHashTable the result
   */
  public final static ParamHashTable getObjectLayout(ParamHashTable strArray) throws Exception{
    ObjectStateHolderVector vec;
    ObjectStateHolderVector outVec;
    ObjectLayout layout = new ObjectLayout();

    Param param = strArray.getParamByName("Object Ids");
    CmdbIdsVector ids = (CmdbIdsVector)param.getValue();
    // Each ID first gets its actual class resolved, and those holders are what the selector is
    // given.
    vec = getRealClass(ids);
    // Retrieve the whole class
    layout.add("WHOLE_LAYER");
    outVec = WorldSelectorDAO.getInstance().getObjectLayout(vec, layout);

    param = new Param("OSHV");
    param.setValue(outVec);

    strArray.put(param);

    return strArray;
  }

  /**
   * get all users names
   * @param params System.Params to send - recieve as returned object in the params object
   * @return ParamHashTable the result
   */
  public final static ParamHashTable getUserNames(ParamHashTable params) throws Exception{
    ObjectStateHolderVector vec;
    ObjectLayout layout = new ObjectLayout();

    ObjectStateHolder query1 = new ObjectStateHolder("user", 6);
    layout.add("user_login");
    vec = WorldSelectorDAO.getInstance().getObjectList(query1, layout);

    StringVector outVec = new StringVector();

    // The names are copied in selector order and only sorted after the loop.
    for (int x=0; x<vec.size(); x++) {
      query1 = (ObjectStateHolder)vec.get(x);
      outVec.add((String)query1.getAttribute("user_login").getValue());
    }
    outVec.sort();

    Param param = new Param("User Names");
    param.setValue(outVec);

    params.put(param);

    return params;
  }

  /**
   * get all userGroups names
   * @param params System.Params to send - recieve as returned object in the params object
   * @return ParamHashTable the result
   */
  public final static ParamHashTable getGroupNames(ParamHashTable params) throws Exception{
    ObjectStateHolderVector vec;
    ObjectLayout layout = new ObjectLayout();

    ObjectStateHolder query1 = new ObjectStateHolder("group", 6);
    layout.add("group_name");
    vec = WorldSelectorDAO.getInstance().getObjectList(query1, layout);

    StringVector outVec = new StringVector();

    // The names are copied in selector order and only sorted after the loop.
    for (int x=0; x<vec.size(); x++) {
      query1 = (ObjectStateHolder)vec.get(x);
      outVec.add((String)query1.getAttribute("group_name").getValue());
    }
    outVec.sort();

    Param param = new Param("Group Names");

    param.setValue(outVec);

    params.put(param);

    return params;
  }

  /**
   * set an attribute of a list of objects
   * @param params List of the object ids, class name of those objects, attribute/value names
   * @return ParamHashTable the result
   */
  public final static ParamHashTable setAttribute(ParamHashTable params) throws Exception{
    ObjectStateHolderVector vec;
    WorldManagerSession work;
    CmdbIdsVector objects;
    ObjectStateHolder query;
    Param param;
    int x;

    param = params.getParamByName("Object Ids");
    objects = (CmdbIdsVector)param.getValue();
    param = params.getParamByName("Class Name");
    String className = (String)param.getValue();
    param = params.getParamByName("Attribute Name");
    String attrName = (String)param.getValue();
    param = params.getParamByName("Attribute Value");
    String attrValue = (String)param.getValue();

    // The attribute type comes from the model for the given class. The string value is converted
    // to that type once and shared by every object.
    String type = CmdbModelAdapter.getType(CmdbModelAdapter.getAttribute(className, attrName));
    Object attr = EventTools.getObject(type, attrValue);

    vec = new ObjectStateHolderVector();
    for (x=0; x<objects.size(); x++) {
      CmdbObjectID obj = (CmdbObjectID)objects.get(x);
      // Every object is assumed to be of the given class name. Unlike removeObject, the class is
      // not looked up here.
      query = new ObjectStateHolder(className, 6, obj);
      query.setAttribute(AttributeSHFactory.createAttributeStateHolder(attrName, attr, 0));
      vec.add(query);
    }
    work = (WorldManagerSession)createWorldSession(true);
    // All objects are updated in a single bulk call on one session.
    work.updateObjectBulk(vec);
    work.remove();

    return params;
  }

  /**
   * remove a list of objects
   * @param params List of the object ids
   * @return ParamHashTable the result
   */
  public final static ParamHashTable removeObject(ParamHashTable params) throws Exception{
    ObjectStateHolderVector vec;
    WorldManagerSession work;
    CmdbIdsVector objects;
    Param param;
    int x;
    ObjectStateHolder query;

    param = params.getParamByName("Object Ids");
    objects = (CmdbIdsVector)param.getValue();
    // The real classes are resolved before grouping, because removal is done per class.
    vec = getRealClass(objects);

    // Maps each class name to the IDs of that class. Example: three IDs of class A and one of
    // class B give two entries and two removeGroup calls.
    Hashtable ids = new Hashtable();

    for (x=0; x<vec.size(); x++) {
      query = (ObjectStateHolder)vec.get(x);
      String className = query.getObjectClass();
      objects = (CmdbIdsVector)ids.get(className);
      // The first ID seen for a class creates its vector.
      if (objects == null) {
        objects = new CmdbIdsVector();
        ids.put(className, objects);
      }
      objects.add(query.getCmdbObjectId());
    }
    Enumeration enumKeys = ids.keys();
    // Hashtable key order is unspecified, so the order in which classes are removed is not
    // defined. Each class gets its own session.
    while (enumKeys.hasMoreElements()) {
      String className = (String)enumKeys.nextElement();
      objects = (CmdbIdsVector)ids.get(className);
      work = (WorldManagerSession)createWorldSession(true);
      work.removeGroup(objects, className);
      work.remove();
    }

    return params;
  }

  /**
   * create an object in WM, using given class and attributes
   * @param params the details about what to create
   * @return ParamHashTable the result
   */
  public final static ParamHashTable createObject(ParamHashTable params) throws Exception{
    ObjectStateHolderVector vec;

    Param param = params.getParamByName("OSHV");
    vec = (ObjectStateHolderVector)param.getValue();
    WorldManagerSession work = (WorldManagerSession)createWorldSession(true);
    // The holders are passed on exactly as given, in a single bulk call.
    work.createObjectBulk(vec);
    work.remove();

    return params;
  }

  /**
   * finds and creates the real class of the given objects
   * @param ids the list of ids
   * @return ObjectStateHolderVector list of query objects
   */
  public static ObjectStateHolderVector getRealClass(CmdbIdsVector ids) throws Exception{
    WorldManagerSession work;
    ObjectStateHolderVector vec = new ObjectStateHolderVector();

    for (int x=0; x<ids.size(); x++) {
      // Every holder starts with class "root". Callers such as removeObject read the class back
      // after getObjectClass has been called on the vector.
      String className = "root";
      ObjectStateHolder node;
      // Links and objects are told apart by position, so each ID is cast to the matching ID type.
      if (ids.isLink(x))
        node = new ObjectStateHolder(className, 6, (CmdbLinkID)ids.get(x));
      else
        node = new ObjectStateHolder(className, 6, (com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID)ids.get(x));
      vec.add(node);
    }
    work = (WorldManagerSession)createWorldSession(true);
    work.getObjectClass(vec);
    work.remove();

    return vec;
  }
}
