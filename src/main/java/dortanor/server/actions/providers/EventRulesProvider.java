/*
 * Turns named entries of a parameter table into calls on an event manager session, and writes any
 * results back into the same table. Most actions read their inputs by name, such as "Object Ids",
 * "Category" or "Rule Name", open a session with createEventSession(true), make one call and
 * remove the session before returning the table they were given. The six bulk actions differ only
 * in the operation name they pass to performAllAction. The send actions fill in "Origin" and
 * sometimes "Category" before sending. The lookup actions add a named result entry and change no
 * server state.
 */
package dortanor.server.actions.providers;

import dortanor.common.system.types.AttributeSHFactory;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.job.Param;
import dortanor.common.system.types.job.ParamHashTable;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.common.utils.tools.CategoryTools;
import dortanor.server.events.beans.eventmanager.EventManagerSession;
import dortanor.server.world.manager.WorldSelectorDAO;

import java.util.HashSet;

import org.apache.log4j.Category;

/**
 * Provider for actions on event rules.
 * 
 */
public final class EventRulesProvider extends DortanorProvider
{

  private static final Category cat = Category.getInstance(EventRulesProvider.class.getName());

  /**
   * Action to expose the "Remove All" operation.
   */
  public static final ParamHashTable removeAll(ParamHashTable params) throws Exception
  {
    // Both inputs are read by name and cast to their expected types. If getParamByName returns
    // null for a missing name, as sendEvent allows for, getValue throws here before any session is
    // opened.
    Param p = params.getParamByName("Object Ids");
    CmdbIdsVector objectsIds = (CmdbIdsVector) p.getValue();

    p = params.getParamByName("Category");
    String ctName = (String) p.getValue();

    // The session is released in a finally block, so it is also released if performAllAction
    // throws.
    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      // The third argument names the bulk operation. removeAll, clearAll, ackAll, unackAll,
      // suppressAll and unsuppressAll in this class differ only in this string.
      eventMgr.performAllAction(objectsIds, ctName, "removeAll");
    }
    finally
    {
      eventMgr.remove();
    }
    // performAllAction receives the extracted ids and category, not the table, so this method
    // hands the caller back the table it passed in without adding any entries.
    return params;
  }

  /**
   * Action to expose the "Clear All" operation.
   */
  public static final ParamHashTable clearAll(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Object Ids");
    CmdbIdsVector objectsIds = (CmdbIdsVector) p.getValue();

    p = params.getParamByName("Category");
    String ctName = (String) p.getValue();

    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      eventMgr.performAllAction(objectsIds, ctName, "clearAll");
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose the "Acknowledge All" operation.
   */
  public static final ParamHashTable ackAll(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Object Ids");
    CmdbIdsVector objectsIds = (CmdbIdsVector) p.getValue();

    p = params.getParamByName("Category");
    String ctName = (String) p.getValue();

    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      eventMgr.performAllAction(objectsIds, ctName, "ackAll");
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose the "Unacknowledge All" operation.
   */
  public static final ParamHashTable unackAll(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Object Ids");
    CmdbIdsVector objectsIds = (CmdbIdsVector) p.getValue();

    p = params.getParamByName("Category");
    String ctName = (String) p.getValue();

    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      eventMgr.performAllAction(objectsIds, ctName, "unackAll");
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose the "Suppress All" operation.
   */
  public static final ParamHashTable suppressAll(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Object Ids");
    CmdbIdsVector objectsIds = (CmdbIdsVector) p.getValue();

    p = params.getParamByName("Category");
    String ctName = (String) p.getValue();

    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      eventMgr.performAllAction(objectsIds, ctName, "suppressAll");
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose the "Unsuppress All" operation.
   */
  public static final ParamHashTable unsuppressAll(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Object Ids");
    CmdbIdsVector objectsIds = (CmdbIdsVector) p.getValue();

    p = params.getParamByName("Category");
    String ctName = (String) p.getValue();

    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      eventMgr.performAllAction(objectsIds, ctName, "unsuppressAll");
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose sending an event.
   */
  public static final ParamHashTable sendEvent(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Origin");
    // A caller-supplied Origin is kept. Only when no entry exists is a new one created with the
    // value "scheduler".
    if (p == null)
    {
      p = new Param("Origin");
      p.setValue("scheduler");
    }
    // put runs in both branches: it re-stores the caller's Param or adds the default one, so the
    // table passed to sendEvent carries an Origin either way.
    params.put(p);
    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      // The whole table goes to the event manager, not selected values, so any further entries the
      // caller set travel with the event.
      eventMgr.sendEvent(params);
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose sending an event to a user.
   */
  public static final ParamHashTable sendEventToUser(ParamHashTable params) throws Exception
  {
    // Origin and Category are put without checking for existing entries, unlike the Origin check
    // in sendEvent.
    Param p = new Param("Origin");
    p.setValue("scheduler");
    params.put(p);
    p = new Param("Category");
    p.setValue("operation");
    params.put(p);
    String userName = (String) params.getParamByName("User Name").getValue();
    // The recipient is found by building a "user" pattern holder keyed on user_login and asking
    // WorldSelectorDAO for the matching object with the WHOLE_LAYER layout.
    ObjectStateHolder userPattern = new ObjectStateHolder("user", 6);
    userPattern.setAttribute(AttributeSHFactory.createAttributeStateHolder("user_login", userName));
    ObjectLayout objLayout = new ObjectLayout();
    objLayout.add("WHOLE_LAYER");
    ObjectStateHolder user = WorldSelectorDAO.getInstance().getObject(userPattern, objLayout);

    // The lookup runs before the session is created, so a failing lookup leaves no session to
    // release.
    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      eventMgr.sendEventToUserGroup(params, user);
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose sending an event to a group.
   */
  public static final ParamHashTable sendEventToGroup(ParamHashTable params) throws Exception
  {
    Param p = new Param("Origin");
    p.setValue("scheduler");
    params.put(p);
    p = new Param("Category");
    p.setValue("operation");
    params.put(p);
    String groupName = (String) params.getParamByName("Group Name").getValue();
    // Mirrors sendEventToUser, with a "group" holder matched on group_name. The located group
    // object, not its name, is what sendEventToUserGroup receives.
    ObjectStateHolder userPattern = new ObjectStateHolder("group", 6);
    userPattern.setAttribute(AttributeSHFactory.createAttributeStateHolder("group_name", groupName));
    ObjectLayout objLayout = new ObjectLayout();
    objLayout.add("WHOLE_LAYER");
    ObjectStateHolder group = WorldSelectorDAO.getInstance().getObject(userPattern, objLayout);

    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      eventMgr.sendEventToUserGroup(params, group);
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose the -activateEventRule- command.
   */
  public static final ParamHashTable activateEventRule(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Rule Name");
    String name = (String) p.getValue();

    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      // activateEventRule serves both actions: true here activates the named rule, and
      // deactivateEventRule passes false.
      eventMgr.activateEventRule(name, true);
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose the -deactivateEventRule- command.
   */
  public static final ParamHashTable deactivateEventRule(ParamHashTable params) throws Exception
  {
    Param p = params.getParamByName("Rule Name");
    String name = (String) p.getValue();

    EventManagerSession eventMgr = createEventSession(true);
    try
    {
      eventMgr.activateEventRule(name, false);
    }
    finally
    {
      eventMgr.remove();
    }
    return params;
  }

  /**
   * Action to expose -getEventRules- command.
   */
  public static final ParamHashTable getRuleNames(ParamHashTable params) throws Exception
  {
    EventManagerSession eventMgr = createEventSession(true);
    // The names are fetched and the session is removed before sorting, so the session is not held
    // while the list is ordered and stored.
    StringVector names = eventMgr.getEventRuleNames();
    eventMgr.remove();
    names.sort();
    // The sorted names are stored under "Rule Names" in the caller's table, which is also the
    // return value.
    Param p = new Param("Rule Names");
    p.setValue(names);
    params.put(p);
    return params;
  }

  /**
   * Action to expose -getCategories- command.
   */
  public static final ParamHashTable getCategories(ParamHashTable params) throws Exception
  {
    Param p = new Param("Category Names");
    // No session is needed here: the category names come straight from CategoryTools.
    p.setValue(CategoryTools.getAllCategoryNames());
    params.put(p);
    return params;
  }

  /**
   * Action to expose -getSeverities- command.
   */
  public static final ParamHashTable getSeverities(ParamHashTable params) throws Exception
  {
    String ctName = (String) params.getParamByName("Category").getValue();

    // getCategoriesTypeDefs takes a set of category names, so the single requested category is
    // wrapped in a one-element HashSet. The result is returned as "Severity Names".
    HashSet catHS = new HashSet();
    catHS.add(ctName);

    Param p = new Param("Severity Names");
    p.setValue(CategoryTools.getCategoriesTypeDefs(catHS));
    params.put(p);
    return params;
  }

}
