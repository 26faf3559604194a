/*
 * Declares the view cache contract that each implementation reports one MamCustomerID for, through
 * getCustomerID. It covers lookups of views, symbols, paths and sub-trees, keyed by CmdbObjectID
 * or String, and methods that add, remove, activate, passivate and rebuild cached views and
 * register Pql entries for events. It holds no state or code itself.
 * ViewEnvironment.getCacheManager is the shown way to reach an instance, and
 * CacheManagerWithLifeCycle pairs it with Lifecycle. Most collection results are raw Vector,
 * Hashtable, Enumeration or ArrayList, so element types are not fixed by this contract.
 */
package dortanor.framework.shared.view.manager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.PathNotFoundException;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.DataWithResultCode;
import dortanor.common.system.types.mapsymbols.MapCategoryAttributeLocator;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.mapsymbols.SymbolNode;
import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.mapserver.compound.ICompound;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The abstract modifier here and on each method is implied for any interface, so dropping it
 * changes nothing.
 */
public abstract interface CacheManager
{
  public abstract MamCustomerID getCustomerID();

  public abstract MapCategoryAttributeLocator getAttributeLocation(String paramString);

  /**
   * The Vector argument is raw, so the signature leaves its element type open.
   */
  public abstract CmdbIdsVector getUserViewsIds(String paramString, Vector paramVector);

  public abstract void doViewEvent(CmdbObjectID paramCmdbObjectID);

  public abstract int getPqlMsgCount(TqlResultMap paramTqlResultMap);

  public abstract void addPqlMap(MapView paramMapView);

  public abstract MapView getKnoledgeBaseView();

  public abstract void setKnoledgeBaseMap(MapView paramMapView);

  public abstract void removePqlMap(CmdbObjectID paramCmdbObjectID);

  public abstract MapView getPqlMap(CmdbObjectID paramCmdbObjectID);

  public abstract MapView getPqlMapByPqlId(String paramString);

  public abstract void addViewToTable(String paramString, CmdbObjectID paramCmdbObjectID);

  /**
   * Only addViewerToView, getPath, getPqlEvent and isUserWantEventsForView declare exceptions;
   * callers of the other methods face no declared exceptions.
   */
  public abstract void addViewerToView(MapView paramMapView)
    throws DortanorException;

  public abstract void addPqlToPqlEventList(MapView paramMapView);

  public abstract void removePqlFromPqlEventList(MapView paramMapView);

  /**
   * Overloaded with the MapView form above, so a Pql can be taken off the event list either by
   * view object or by String.
   */
  public abstract void removePqlFromPqlEventList(String paramString);

  public abstract StringVector getViewNamesOfPql(String paramString);

  public abstract CmdbIdsVector getViewsOfPql(String paramString);

  /**
   * Both Pql listings come back as raw Enumeration, so they can be walked only once and their
   * elements must be cast.
   */
  public abstract Enumeration getAllPqlsInCach();

  public abstract Enumeration getAllPqlWithEvents();

  public abstract CmdbIdsVector getViewsOfOwner(String paramString);

  /**
   * Raw Hashtable results; neither key nor value types are declared, so callers depend on the
   * implementation for what to cast to.
   */
  public abstract Hashtable getAllViews();

  public abstract Hashtable getAllViewsByNames();

  public abstract boolean isMoreThenMaxViewAllowed();

  public abstract boolean isViewExist(String paramString);

  public abstract MapView getView(CmdbObjectID paramCmdbObjectID);

  public abstract MapView getViewByName(String paramString);

  /**
   * Second overload of getViewByName, selected at compile time when an ObjectStateHolder is passed
   * instead of a String.
   */
  public abstract MapView getViewByName(ObjectStateHolder paramObjectStateHolder);

  public abstract MapViewLight getViewLight(CmdbObjectID paramCmdbObjectID);

  public abstract MapViewLight getViewLightByName(String paramString);

  public abstract String getViewName(CmdbObjectID paramCmdbObjectID);

  public abstract SymbolNode getSymbol(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2);

  public abstract Vector getSymbols(CmdbObjectID paramCmdbObjectID, CmdbIdsVector paramCmdbIdsVector);

  /**
   * The symbol lookups come in a single-object form (two CmdbObjectIDs) and a list form (a
   * CmdbObjectID plus a raw List), each with an Ids variant of the same parameters, and all return
   * raw ArrayList.
   */
  public abstract ArrayList getSymbolsOfObject(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2);

  public abstract ArrayList getSymbolsOfObjects(CmdbObjectID paramCmdbObjectID, List paramList);

  public abstract ArrayList getSymbolsIdsOfObject(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2);

  public abstract ArrayList getSymbolsIdsOfObjects(CmdbObjectID paramCmdbObjectID, List paramList);

  /**
   * Takes three CmdbObjectIDs and is the only method here declaring PathNotFoundException.
   */
  public abstract ArrayList getPath(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2, CmdbObjectID paramCmdbObjectID3)
    throws PathNotFoundException;

  public abstract boolean isObjectExist(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2);

  public abstract boolean isLinkExist(CmdbObjectID paramCmdbObjectID, CmdbLinkID paramCmdbLinkID);

  /**
   * getSubTree is overloaded: this form takes three ints after the two ids, and the next takes a
   * raw List instead.
   */
  public abstract DataWithResultCode getSubTree(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2, int paramInt1, int paramInt2, int paramInt3);

  public abstract DataWithResultCode getSubTree(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2, List paramList);

  public abstract void removeViewFromCach(CmdbObjectID paramCmdbObjectID);

  public abstract void removePqlFromCachWithoutViews(String paramString);

  public abstract void activateView(CmdbObjectID paramCmdbObjectID);

  public abstract void passivateView(CmdbObjectID paramCmdbObjectID);

  public abstract void rebuildView(CmdbObjectID paramCmdbObjectID);

  public abstract void setSequenceViewID(int paramInt);

  public abstract void deleteViewFromUser(CmdbObjectID paramCmdbObjectID);

  public abstract void getPqlEvent(EventMessage paramEventMessage)
    throws Exception;

  public abstract void printStatistics();

  public abstract void userLogOut(Hashtable paramHashtable, String paramString);

  /**
   * Getter paired with setKBLastUpdate below; both exchange a java.util.Date.
   */
  public abstract Date getKBLastUpdate();

  public abstract void setKBLastUpdate(Date paramDate);

  public abstract String getPqlName(CmdbObjectID paramCmdbObjectID);

  /**
   * Compound functions are picked by int here, while getDefaultCompoundFunction needs no argument;
   * both return ICompound.
   */
  public abstract ICompound getCompoundFunction(int paramInt);

  public abstract ICompound getDefaultCompoundFunction();

  /**
   * Works on swing DefaultMutableTreeNode trees, taking a node and a String and returning a node.
   */
  public abstract DefaultMutableTreeNode findLabelInLayer(DefaultMutableTreeNode paramDefaultMutableTreeNode, String paramString);

  public abstract ViewDefinitionData getViewDefinitionData(String paramString);

  /**
   * Overload of getViewDefinitionData keyed by CmdbObjectID rather than String.
   */
  public abstract ViewDefinitionData getViewDefinitionData(CmdbObjectID paramCmdbObjectID);

  public abstract void updateView(ViewDefinitionData paramViewDefinitionData);

  public abstract CmdbObjectID getViewIdByName(String paramString);

  public abstract ArrayList getSymbolsOfObjectWithShortestPathToRoot(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2);

  /**
   * Returns a MapView as well as taking one, together with a boolean flag.
   */
  public abstract MapView addViewToCache(MapView paramMapView, boolean paramBoolean);

  public abstract void resetViewCache();

  public abstract void changeUserTree();

  /**
   * Despite the is prefix, this returns a raw Hashtable rather than a boolean, and it declares
   * DortanorException.
   */
  public abstract Hashtable isUserWantEventsForView(String paramString)
    throws DortanorException;
}
