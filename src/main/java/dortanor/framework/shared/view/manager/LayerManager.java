/*
 * Declares operations that take and return ObjectStateHolder and ObjectStateHolderVector values
 * keyed by CmdbObjectID or String. They cover listing views, finding objects in the database, in
 * views or for a user, computing an int object status, making temporary map nodes and links, and
 * preparing deletion of Pql entries, classes and attributes. getViewQueryEnvironment points back
 * to ViewQueryEnvironment, which exposes this interface through getLayerManager, so each can reach
 * the other. Many methods declare a bare Exception, which forces callers to catch Exception
 * broadly.
 */
package dortanor.framework.shared.view.manager;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectLayout;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.server.mapserver.view.MapView;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract interface LayerManager
{
  /**
   * ViewQueryEnvironment.getLayerManager returns a LayerManager, so the two types form a mutual
   * reference pair.
   */
  public abstract ViewQueryEnvironment getViewQueryEnvironment();

  /**
   * Takes a CmdbIdsVector and returns a raw Vector; the two listings below take no argument and
   * declare Exception instead of DortanorException.
   */
  public abstract Vector getMyViews(CmdbIdsVector paramCmdbIdsVector)
    throws DortanorException;

  public abstract Vector getAllViews()
    throws Exception;

  public abstract Vector getAllSymbolViews()
    throws Exception;

  public abstract boolean isAllSoftLinks(Vector paramVector);

  /**
   * Returns an int computed from an id and two ints; no named constants for the result are
   * declared here.
   */
  public abstract int calcObjectStatus(CmdbObjectID paramCmdbObjectID, int paramInt1, int paramInt2)
    throws Exception;

  public abstract void reBuildViewsAfterPqlRebuild(String paramString);

  public abstract ObjectStateHolderVector transformPqlRemoveOnjHash(Hashtable paramHashtable, String paramString)
    throws Exception;

  /**
   * RemoteException is a subclass of Exception, so the Exception clause already covers it and
   * callers must catch Exception regardless.
   */
  public abstract ObjectStateHolder getPqlDefenition(String paramString)
    throws DortanorException, RemoteException, Exception;

  public abstract void sendActiveEventsOfAddedObjects(ObjectStateHolderVector paramObjectStateHolderVector, MapView paramMapView, String paramString)
    throws Exception;

  public abstract ObjectStateHolderVector getUserEventsForUser(CmdbObjectID paramCmdbObjectID, String paramString);

  public abstract ObjectStateHolderVector getActiveEventsByView(CmdbObjectID paramCmdbObjectID)
    throws Exception;

  /**
   * createObject and removeAndUpdateFromUser report an int, while removeObject returns nothing and
   * declares Exception.
   */
  public abstract int createObject(ObjectStateHolder paramObjectStateHolder);

  public abstract void removeObject(CmdbObjectID paramCmdbObjectID)
    throws Exception;

  public abstract int removeAndUpdateFromUser(ObjectStateHolderVector paramObjectStateHolderVector);

  public abstract ObjectStateHolder makeTempMapNode(ObjectStateHolder paramObjectStateHolder);

  public abstract ObjectStateHolder makeTempMapLink(ObjectStateHolder paramObjectStateHolder);

  public abstract ObjectStateHolderVector findObjectInDataBase(ObjectStateHolder paramObjectStateHolder);

  public abstract ObjectStateHolderVector findObjectForUser(ObjectStateHolder paramObjectStateHolder);

  /**
   * findObjectInViews and findObjectInView share one shape: a scope (CmdbIdsVector or String), an
   * ObjectStateHolder, a String and three booleans in a row that are easy to swap at call sites,
   * so keep both argument orders aligned when changing either.
   */
  public abstract ObjectStateHolderVector findObjectInViews(CmdbIdsVector paramCmdbIdsVector, ObjectStateHolder paramObjectStateHolder, String paramString, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3);

  public abstract ObjectStateHolderVector findObjectInView(String paramString1, ObjectStateHolder paramObjectStateHolder, String paramString2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3);

  /**
   * Despite its is prefix, this returns an ObjectStateHolder, not a boolean.
   */
  public abstract ObjectStateHolder isSymboleShouldAddded(DefaultMutableTreeNode paramDefaultMutableTreeNode, boolean paramBoolean1, boolean paramBoolean2, String paramString, boolean paramBoolean3, MapView paramMapView);

  public abstract ObjectStateHolderVector getLayerDataFromDb(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2, String paramString, boolean paramBoolean);

  public abstract ObjectStateHolderVector findObjectAttributesWithLayout(ObjectStateHolder paramObjectStateHolder, ObjectLayout paramObjectLayout)
    throws Exception;

  public abstract ObjectStateHolder getLayerClasses(CmdbObjectID paramCmdbObjectID1, CmdbObjectID paramCmdbObjectID2);

  /**
   * The before-delete methods return a Hashtable for Pql entries and classes but an
   * ObjectStateHolder for attributes.
   */
  public abstract Hashtable beforeDeletePql(StringVector paramStringVector, String paramString);

  /**
   * Takes a raw Hashtable and returns an ObjectStateHolder.
   */
  public abstract ObjectStateHolder createOSHFromHash(Hashtable paramHashtable);

  public abstract Hashtable beforeDeleteClass(String paramString);

  public abstract ObjectStateHolder beforeDeleteAttribute(StringVector paramStringVector);
}
