package dortanor.server.mapserver;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.view.manager.CacheManager;
import dortanor.framework.shared.view.manager.WebCacheManager;
import dortanor.server.mapserver.view.MapView;
import dortanor.server.security.UserManagerDAO;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

/**
 * Per-user web cache keyed by user name. The three hashtables are filled independently, so a user
 * can have an access time without a tree or an events map.
 */
class WebCacheManagerImpl implements WebCacheManager {

  protected static Category cat = Category.getInstance(WebCacheManagerImpl.class.getName());

  private Hashtable usersTrees;

  private Hashtable userTressLastAccess;

  private Hashtable userViewGetEvents;

  private Date lastTreeUpdate;

  private CacheManager cacheManager;

  public WebCacheManagerImpl(CacheManager cacheManager) {
    this.cacheManager = cacheManager;
    // holds for each user his symbols tree
    usersTrees = new Hashtable();
    // this hash tell the view if user is intersted in the events
    // for the current symbol i.e: a user might select symbol
    // be interested in the events but not in the state ...
    // Without this info the view might not know that events
    // for this symbol were not brought from event manger
    // and event view with wrong status ...
    // in the struct of this hashtable:
    //  userViewGetEvents<userName,userTmpChachViews> 
    //          userTmpChachViews<view.getId(),isGetEvents> 
    userViewGetEvents = new Hashtable();
    // holds for each user the last access time
    // to any web cach function
    userTressLastAccess = new Hashtable();
    lastTreeUpdate = new Date();
  }

  public CacheManager getCacheManager() {
    return cacheManager;
  }

  /**
   * @return Returns the usersTrees.
   */
  private Hashtable getUsersTrees() {
    return usersTrees;
  }

  /**
   * @return Returns the timesStamps.
   */
  private Hashtable getUsersTreesAccessTimes() {
    return userTressLastAccess;
  }

  /**
   * Return the cached tree of the symbols with there actual states, creating it
   * if missing. Get userName:String (it will be unique so we can use it to
   * distinguish beetween users ) out: A tree with the symbols and the symbols
   * states
   */
  public DefaultMutableTreeNode getUserTree(String userName) throws DortanorException {
    // get the Symbols tree
    DefaultMutableTreeNode usertree;
    if (cat.isDebugEnabled())
      cat.debug("get user tree from cach .... for " + userName);
    // set the lest cas acess for user
    getUsersTreesAccessTimes().put(userName, new Date());

    Object userTreeObj = getUsersTrees().get(userName);

    if (userTreeObj == null) {
      usertree = createUserTree(userName);
    } else {
      usertree = (DefaultMutableTreeNode) userTreeObj;
    }
    return usertree;
  }

  /**
   * This function is used when passing data from cach to user. The cach might
   * hold data on symbol but the user is not intersted in it self and the
   * current value
   * 
   * @param userName
   * @throws DortanorException
   * @return Hashtable KEY:viewId,value=Boolean if user get events for this view
   */
  public Hashtable isUserWantEventsForView(String userName) throws DortanorException {
    if (cat.isDebugEnabled())
      cat.debug("isUserWantEventsForView from cach .... for " + userName);

    // set the time of acess for this user
    getUsersTreesAccessTimes().put(userName, new Date());

    // The events map is filled by getViewsVector when the tree is created; with no view in the
    // cache it gets no entry for the user and the result is null.
    if (!userViewGetEvents.containsKey(userName)) {
      createUserTree(userName);
    }

    return (Hashtable) userViewGetEvents.get(userName);

  }

  private DefaultMutableTreeNode createUserTree(String userName) throws DortanorException {
    long startTime = System.currentTimeMillis();

    // the user at the root, the symbols of the user's views under it; getViewsVector also keeps
    // whether the user wants events for each view
    DefaultMutableTreeNode usertree = new DefaultMutableTreeNode(userName);
    ObjectStateHolderVector views = getViewsVector(userName);
    for (int i = 0; i < views.size(); i++) {
      usertree.add(new DefaultMutableTreeNode(views.get(i)));
    }
    // Put the new tree in the hash
    getUsersTrees().put(userName, usertree);

    if (cat.isDebugEnabled())
      cat.debug("!! created user tree took " + (System.currentTimeMillis() - startTime));

    return usertree;
  }

  /**
   * remove all caches that didnt accessed for X miliSecs
   */
  public void cleanUnAccessedCach() {

    if (cat.isDebugEnabled())
      cat.debug("in cleanUnAccessedCach ...");

    String curUserName;
    Object time;
    Date access;
    Date now;
    long dif;
    // Removing from the same Hashtable while walking its keys Enumeration is tolerated by
    // Hashtable, unlike an Iterator, so entries can be dropped mid-loop.
    Enumeration ee = userTressLastAccess.keys();
    while (ee.hasMoreElements()) {
      curUserName = (String) ee.nextElement();
      try {

        time = getUsersTreesAccessTimes().get(curUserName);

        // A user key came from the access-time table, so a null time only appears if another
        // thread removed it between keys() and get().
        if (time == null) {
          getUsersTrees().remove(curUserName);
          if (cat.isDebugEnabled())
            cat.debug("remove web cach of user: " + curUserName + " cant find last access time");
          continue;
        } else {
          access = (Date) time;
          now = new Date();
          dif = now.getTime() - access.getTime();
          // Example: with a timeout of 600000, a user last seen 600001 ms ago is dropped; exactly
          // 600000 ms is kept.
          if (dif > SystemParameters.WEB_CACH_CLEAN_TIME_OUT) {
            getUsersTrees().remove(curUserName);
            // userViewGetEvents is left untouched, so a user's events map outlives their tree and
            // access time.
            getUsersTreesAccessTimes().remove(curUserName);
            if (cat.isDebugEnabled())
              cat.debug("remove web cach of user: " + curUserName + " didnt access for " + dif);

          }
        }
      } catch (Exception e) {
        cat.error("fail to clean cach for user: " + curUserName);
      }

    }

  }

  /**
   * 
   * @param userName
   * @throws DortanorException
   * @return return clone arry
   */
  private ObjectStateHolderVector getViewsVector(String userName) throws DortanorException {
    ObjectStateHolderVector result = new ObjectStateHolderVector();

    CacheManager myCach = getCacheManager();
    Hashtable allViews = myCach.getAllViews();
    // With no views in the cache, the user's events map is not replaced and keeps its previous
    // content.
    if ((allViews == null) || allViews.isEmpty())
      return result;

    ObjectStateHolderVector myViews = UserManagerDAO.getInstance().getUserViews(userName);
    ObjectStateHolder cur;
    MapView view;
    ObjectStateHolder osh;
    boolean isGetEvents;
    Hashtable userTmpChachViews = new Hashtable();
    for (int j = 0; j < myViews.size(); j++) {
      cur = (ObjectStateHolder) myViews.get(j);
      view = myCach.getViewByName(cur);
      // Views the user has but the cache does not know are skipped both in the result and in the
      // events map.
      if (view != null) {
        // clone the view profile
        osh = view.getSymbolView().toOSH();
        result.add(osh);
        // add the view to user cach , and check if user want events for this
        // view
        isGetEvents = cur.getAttribute("viewprofile_getevetns").getBooleanValue();
        userTmpChachViews.put(view.getId(), isGetEvents);
      }
    }
    // add this info to hash table
    userViewGetEvents.put(userName, userTmpChachViews);
    return result;

  }

  /**
   * set the whole data holder to null so new request for tree will create new
   * tree from scratch
   */
  public void changeUserTree() {
    if (cat.isDebugEnabled())
      cat.debug("changeUserTree...");
    // Only the trees are dropped; access times and events maps survive, so cleanup still sees
    // these users.
    usersTrees = new Hashtable();
    lastTreeUpdate = new Date();
  }

  public Date getLastTreeUpdateTime() {
    return lastTreeUpdate;
  }

}
