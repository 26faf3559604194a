/*
 * A singleton cache of recent changes for each customer-and-view pair. Each pair maps to a TreeMap
 * of ViewChange objects keyed by their GMT change time, so readers can fetch every change at or
 * after a given timestamp. A running count of data items across all views bounds the cache. When
 * the bound is reached, an add waits one second and purges expired changes. A Quartz job scheduled
 * in the constructor calls removeExpiredCache on a fixed period. The map operations run while
 * holding the manager's lock, and each view's map is also locked while it is read or changed.
 */
package dortanor.server.cache.viewcache;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.types.cache.viewcache.ViewChange;
import dortanor.common.system.types.cache.viewcache.ViewChangeImpl;
import dortanor.common.system.types.vectors.SymbolBaseVector;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.cr.quartz.QuartzHelper;
import com.mercury.infra.config.mtime.MTimeFactory;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Category;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

public class ViewCacheManager
{
    private static Category cat = Category.getInstance(ViewCacheManager.class.getName());
    private static final ViewCacheManager instance = new ViewCacheManager();
    /**
     * The sum of getChangedData().size() over every stored change. It is compared with
     * VIEWCACHE_MAX_CACHED_ITEMS before each add.
     */
    private int numCachedItems;
    /**
     * Maps each ViewCacheKey to a SortedMap from a Double change time to a ViewChange.
     */
    private Map allViewsChanges = new HashMap();
    
    private ViewCacheManager(){
    	// Configuration is loaded first, because the schedule below reads
    	// VIEWCACHE_MAX_CACHED_TIME.
    	SystemParameters.loadConfigurations();
    	
        try
        {
            // periodic job that drops expired cache entries
            Scheduler scheduler = new QuartzHelper().getDefaultScheduler(1);
            // The setting is multiplied by 1000 to get milliseconds. The first run comes one
            // period after startup and then repeats every period; for example, a setting of 300
            // runs the job every 300000 ms.
            long startTime = System.currentTimeMillis() + (SystemParameters.VIEWCACHE_MAX_CACHED_TIME * 1000);
            JobDetail jobDetail = new JobDetail("ViewCacheManagerExpiredCacheJob", "ViewCacheManagerGroup", ViewCacheManagerExpiredCacheJob.class);
            SimpleTrigger trigger = new SimpleTrigger("ViewCacheManagerTrigger", "DEFAULT",new Date(startTime),null,SimpleTrigger.REPEAT_INDEFINITELY,SystemParameters.VIEWCACHE_MAX_CACHED_TIME * 1000);
            scheduler.scheduleJob(jobDetail, trigger);
        }
        catch(SchedulerException e)
        {
            // If scheduling fails, the error is only logged. Expiry then happens only through the
            // full-cache path in addToCache.
            cat.error("Initialization ViewCacheManager scheduler failed.",e);
        }
        
    }    
    
    public static ViewCacheManager getInstance(){
    	return instance;
    }
    
    
    /**
     * Stamps the change with the current GMT time. Exceptions are logged, not thrown, so a failed
     * add is invisible to the caller.
     */
    public void addToCache(MamCustomerID customerId, CmdbObjectID viewId, SymbolBaseVector changedData)
    {
        try
        {
            ViewCacheKey key = new ViewCacheKey(customerId, viewId);
            double timestamp = MTimeFactory.create().getGMTTime();
            ViewChange value = new ViewChangeImpl(changedData, timestamp);
            addToCache(key, value);
        }
        catch(Exception e)
        {
            cat.error("addToCache failed: " + e.getMessage());
            if( cat.isDebugEnabled() )
            {
                cat.debug("addToCache failed.",e);
            }
        }
    }
    
    /**
     * Clears the view's stored changes and their count first, then stores one marker change
     * flagged true with an empty vector. Because the marker holds no items, the count does not
     * grow.
     */
    public synchronized void resetCacheAfterRebuildView(MamCustomerID customerId, CmdbObjectID viewId)
    {
        resetCache(customerId,viewId);

        try
        {
        	ViewCacheKey key = new ViewCacheKey(customerId, viewId);
        	double timestamp = MTimeFactory.create().getGMTTime();
        	ViewChange value = new ViewChangeImpl(new SymbolBaseVector(), timestamp,true);
        	addToCache(key, value);
        }
        catch(Exception e)
        {
           cat.error("addToCache failed: " + e.getMessage());
           if( cat.isDebugEnabled() )
           {
        	   cat.debug("addToCache failed.",e);
           }
        }
        
    }
    
    /**
     * Does nothing for a view that has no map yet. Otherwise it subtracts the old items from the
     * count and replaces the map with a new empty TreeMap.
     */
    private void resetCache(MamCustomerID customerId, CmdbObjectID viewId)
    {
    	ViewCacheKey viewCacheKey = new ViewCacheKey(customerId, viewId);
        SortedMap viewCache = (SortedMap)this.allViewsChanges.get(viewCacheKey);
        if ( viewCache != null )
        {
        	if (cat.isInfoEnabled())
        	{
        		cat.info("reset cache");
        	}
            
            synchronized (viewCache)
            {
            	int numDeletedItems = 0;
            	// This loop only counts items; the old map is dropped afterwards rather than
            	// emptied entry by entry.
            	Iterator oldCache = viewCache.values().iterator();
                while (oldCache.hasNext()) 
                {
                    ViewChange viewChange = (ViewChange)oldCache.next();
                    numDeletedItems += viewChange.getChangedData().size();
                }
                this.numCachedItems -= numDeletedItems;
                if(cat.isInfoEnabled())
                    cat.info("removed " + numDeletedItems + " items from reseted cache" );
            }
            viewCache = new TreeMap();
            this.allViewsChanges.put(viewCacheKey,viewCache);
            
        }
    }
    
    /**
     * A change whose time is already taken for one key is stored under the next larger free time,
     * so both changes are kept and counted.
     */
    private synchronized void addToCache(ViewCacheKey viewCacheKey, ViewChange viewChange){
        if( cat.isDebugEnabled() )
            cat.debug("ViewCacheManager.addToCache: current numCachedItems: " + this.numCachedItems);
        // After the purge, the add goes ahead whether or not space was freed.
        if( this.numCachedItems >= SystemParameters.VIEWCACHE_MAX_CACHED_ITEMS )
        {
            cat.warn("exceed maxCachedItems: " + SystemParameters.VIEWCACHE_MAX_CACHED_ITEMS + ", numCachedItems: " + this.numCachedItems);
            try
            {
                Thread.sleep(1000);
            }
            catch(InterruptedException e)
            {
                cat.warn("Interrupted sleep.", e);
            }
            // The public removeExpiredCache locks the manager again. This succeeds because the
            // current thread already holds that lock.
            removeExpiredCache();
        }
        SortedMap viewCache = (SortedMap)this.allViewsChanges.get(viewCacheKey);
        if( viewCache == null )
        {
            if( cat.isDebugEnabled() )
                cat.debug("create new cache");
            
            viewCache = new TreeMap();
            this.allViewsChanges.put(viewCacheKey, viewCache);
            // A brand-new map has no entries, so the change time can be used as the key directly.
            viewCache.put(new Double(viewChange.getChangeTime()), viewChange);
        }
        else
        {
            synchronized(viewCache)
            {
                viewCache.put(freeKey(viewCache, viewChange.getChangeTime()), viewChange);
            }
        }
        this.numCachedItems += viewChange.getChangedData().size();
        if( cat.isDebugEnabled() )
            cat.debug("ViewCacheManager.addToCache: numCachedItems after adding new items: " + this.numCachedItems);
    }
    
    /**
     * Adding 1 to the bit pattern of a positive double gives the next representable larger value.
     * For example, if 1000.0 is taken, the next candidate is about 1.1e-13 higher, and the loop
     * repeats until it finds a time that is not used.
     */
    private static Double freeKey(SortedMap viewCache, double time)
    {
        double key = time;
        while( viewCache.containsKey(new Double(key)) )
            key = Double.longBitsToDouble(Double.doubleToLongBits(key) + 1);
        return new Double(key);
    }
    
    public synchronized ArrayList getViewChanges(MamCustomerID customerId,CmdbObjectID viewId,double timestamp)
    {
        return getViewChanges(new ViewCacheKey(customerId, viewId),timestamp);
    }
    
    
    
    private synchronized ArrayList getViewChanges(ViewCacheKey viewCacheKey,double timestamp)
    {
        SortedMap viewCache = (SortedMap)this.allViewsChanges.get(viewCacheKey);
        if( viewCache != null )
        {
            ArrayList list;
            synchronized(viewCache)
            {
                // tailMap includes entries equal to timestamp. The values are copied under the
                // view's lock, so the returned list is in ascending time order and is not changed
                // by later adds or purges. An unknown view gives an empty list.
                list = new ArrayList(viewCache.tailMap(new Double(timestamp)).values());
            }            
            return list;
        }
        else
        {
            return new ArrayList(0);
        }
    }
    
    public synchronized void removeExpiredCache()
    {
        try
        {
            double timestamp = MTimeFactory.create().getGMTTime();
            // The cutoff is the current time minus VIEWCACHE_MAX_CACHED_TIME. For example, at time
            // 5000 with a setting of 300, changes before 4700 are removed.
            removeExpiredCache(timestamp - SystemParameters.VIEWCACHE_MAX_CACHED_TIME);
        }
        catch(Exception e)
        {
            cat.error("removeExpiredCache failed: " + e.getMessage());
            if( cat.isDebugEnabled() )
            {
                cat.debug("removeExpiredCache failed.",e);
            }
        }
    }
    
    private synchronized void removeExpiredCache(double timestamp)
    {
        Iterator keys = this.allViewsChanges.keySet().iterator();
        while( keys.hasNext() )
        {
            ViewCacheKey viewCacheKey = (ViewCacheKey)keys.next();
            SortedMap viewCache = (SortedMap)this.allViewsChanges.get(viewCacheKey);
            synchronized(viewCache)
            {
                int numDeletedItems = 0;
                // headMap excludes the cutoff itself, so only strictly older changes are removed.
                // Removing through the view's iterator deletes entries from the backing map. A
                // view's map stays in allViewsChanges even when it becomes empty.
                Iterator oldCache = viewCache.headMap(new Double(timestamp)).values().iterator();
                while(oldCache.hasNext())
                {
                    ViewChange viewChange = (ViewChange)oldCache.next();
                    numDeletedItems += viewChange.getChangedData().size();
                    oldCache.remove();
                }
                if((numDeletedItems > 0) && (cat.isInfoEnabled()) )
                    cat.info("removed " + numDeletedItems + " items from expired cache of view: " + viewCacheKey.getViewId());
                this.numCachedItems -= numDeletedItems;
            }
        }
        if(cat.isInfoEnabled())
            cat.info("numCachedItems after removing expired cache: " + this.numCachedItems);
    }

}
