/*
 * Takes task results from collectors and writes their new, updated and deleted objects to the
 * world store through a WorldAdapter. It turns each CMDB bulk summary into per-pattern statistics.
 * Statistics are cached per discovery pattern id and written to CMDB as "patternstats" links from
 * the pattern object to a class object. Each link carries created, updated and removed counts. The
 * class is a lazily created singleton. storeStats is synchronized because the stats cache, the set
 * of created class objects and the retry flag are shared by every caller.
 */
package dortanor.server.collectors.beans.results;

import dortanor.common.collectors.CollectorsException;
import dortanor.common.collectors.TaskResultInfo;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.collectors.DiscoveryPatternClassStats;
import dortanor.common.system.types.collectors.DiscoveryPatternStats;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.zip.Zipper;
import dortanor.server.collectors.adapters.WorldAdapter;
import dortanor.server.collectors.utils.DiscoveryUtils;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.ModelUpdateBulksStrict;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info.CmdbModelUpdateBulkInfo;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info.CmdbUpdatedModelDataInfo;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add.ModelUpdateAddLinksStrict;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.update.ModelUpdateLinksStrict;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add.ModelUpdateAddOrIgnoreObjects;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Category;

public class ResultsProcessor {

    static Category cat = Category.getInstance((ResultsProcessor.cachedResultsProcessorClass == null ? (ResultsProcessor.cachedResultsProcessorClass = loadClass("dortanor.server.collectors.beans.results.ResultsProcessor")) : ResultsProcessor.cachedResultsProcessorClass).getName());
    /**
     * Separate log category used only for the per-bulk timing lines written at debug level.
     */
    static Category catStats = Category.getInstance("ResultsStatistics");
    private static ResultsProcessor theInstance;
    private WorldAdapter worldAdapter;

    /**
     * keys = discovery pattern id (String), values = stats object
     * {DiscoveryPatternStats}
     */
    private TreeMap patternToResultCountMap = new TreeMap();
    
    /**
     * Names of classes whose class object has already been queued for creation by this processor,
     * so each is queued at most once, across all patterns.
     */
    private TreeSet createdClassObjects = new TreeSet();

    /**
     * True while storeStats is retrying after a reload of the cached stats.
     */
    private boolean retryingStats = false;

    static Class cachedResultsProcessorClass;

    private ResultsProcessor() {
        super();
        worldAdapter = new WorldAdapter();
       }

    /**
     * Processes the entries in list order. Errors raised while storing a result are logged inside
     * processResults(TaskResultInfo) instead of thrown, so a failure in one result does not stop
     * the rest.
     */
    public void processResults(List results) throws CollectorsException {
        for (int i = 0; i < results.size(); i++) {
            TaskResultInfo result = (TaskResultInfo) results.get(i);
            processResults(result);
        }

    }

    public void processResults(TaskResultInfo result) throws CollectorsException {
        String taskId = result.getTaskId();
        if (cat.isInfoEnabled()) {
            cat.info("received result of " + taskId + ", containing " + result.getSize() + " new/updated objects.");
        }
        // The thread takes the task id as its name while the result is processed; the finally
        // block puts the old name back on every exit path, including the early return.
        String threadName = Thread.currentThread().getName();
        Thread.currentThread().setName(taskId);

        CmdbModelUpdateBulkInfo updateTxStats = null;

        DiscoveryUtils discoveryUtils = new DiscoveryUtils();
        try {
            // store the results
            if (result.areResultsZipped()) {
                // Each byte array unzips to one ObjectStateHolderVector that is written and
                // counted as its own bulk. For example, three zipped chunks give three update
                // calls and three storeStats calls for the same pattern id.
                List objectsZipList = result.getZippedObjects();
                for (int i = 0; i < objectsZipList.size(); i++) {
                    ObjectStateHolderVector objects = (ObjectStateHolderVector) Zipper.unZipToObject((byte[]) objectsZipList.get(i));

                    updateTxStats = updateObjects(objects);
                    storeStats(discoveryUtils, result.getPatternId(), updateTxStats);
                }

            } else {
                updateTxStats = updateObjects(result.getObjects());
                storeStats(discoveryUtils, result.getPatternId(), updateTxStats);
            }

            // Deletions run only after all updates succeeded. A failure here is logged with the
            // deleted objects as XML and does not abort the method.
            if (result.getDeletedObjects() != null && result.getDeletedObjects().size() > 0) {

    			try{
    				// remove the deleted objects
    				updateTxStats = deleteObjects(result.getDeletedObjects());
                    storeStats(discoveryUtils, result.getPatternId(), updateTxStats);
                }catch (Exception e){
                    cat.error("Failed to delete objects: " + result.getDeletedObjects().toXmlString(), e);
                }
                        
            }

        } catch (Exception e) {

            // Reached when updateObjects throws after logging the lost bulk. Processing of this
            // result stops here, so its deletions and any remaining zipped chunks are skipped.
            cat.error("Error processing results from task: " + taskId, e);

            return;
        } finally {
            Thread.currentThread().setName(threadName);
        }

    }

    /**
     * Adds one bulk summary's per-class counts to the cached totals of the pattern and writes them
     * to CMDB. A blank pattern id or a null summary leaves the cache and CMDB untouched.
     */
    private synchronized void storeStats(DiscoveryUtils discoveryUtils, String discoveryPatternId, CmdbModelUpdateBulkInfo stats) {
        if (discoveryPatternId.trim().length() == 0) {
            return;
        }
        
        if(stats == null) {
            //could happen when CMDB fails to update
            cat.warn("Received NULL CMDB statistics object, probably error processing the bulk of discovery pattern " + discoveryPatternId);
            return;
        }

        // The first bulk seen for a pattern id loads its current stats through DiscoveryUtils and
        // caches them. Later bulks add to the cached copy instead of reading CMDB again.
        DiscoveryPatternStats currentStats = (DiscoveryPatternStats) this.patternToResultCountMap.get(discoveryPatternId);
        if (currentStats == null) {
            currentStats = discoveryUtils.getDiscoveryPatternStats(discoveryPatternId);
            patternToResultCountMap.put(discoveryPatternId, currentStats);

        }

        CmdbObjectID patternObjID = DiscoveryUtils.getPatternId(discoveryPatternId);
        CmdbObjects objectsToCreate = CmdbObjectFactory.createObjects();
        CmdbLinks linksToCreate = CmdbLinkFactory.createLinks();
        CmdbLinks linksToUpdate = CmdbLinkFactory.createLinks();

        // Object infos and link infos are folded into the same three collections, so one set of
        // CMDB operations covers classes of both kinds.
        generateStatsUpdates( patternObjID, stats.getObjectsInfo(), currentStats, 
        		objectsToCreate, linksToCreate, linksToUpdate);
        generateStatsUpdates( patternObjID, stats.getLinksInfo(), currentStats, 
        		objectsToCreate, linksToCreate, linksToUpdate);

        // Link updates and link creations share one strict bulk. They are sent after the class
        // objects, so the class objects that new links point to exist before the links are added.
        ModelUpdateBulksStrict updateOperation = new ModelUpdateBulksStrict();

        if (linksToUpdate.size() > 0) {
            updateOperation.addStrictModelUpdateOperation(new ModelUpdateLinksStrict(linksToUpdate));
        }

        if (linksToCreate.size() > 0) {
            updateOperation.addStrictModelUpdateOperation(new ModelUpdateAddLinksStrict(linksToCreate));
        }

        try {
            if( !objectsToCreate.isEmpty() ) {
                // Skipped when every class in this bulk already had a class object queued earlier
                // or had cached stats.
                CmdbFacade.getApi().executeCMDBOperation(new ModelUpdateAddOrIgnoreObjects(objectsToCreate), CmdbFacade.CONTEXT);
            }
            CmdbFacade.getApi().executeCMDBOperation(updateOperation, CmdbFacade.CONTEXT);
        } catch (Exception e) {
            // The cached statistics may no longer match CMDB.
            // Clear the cached statistics and call this method again
            if (linksToUpdate.size() > 0 && !retryingStats) {
                // The cache entry is dropped so the nested call reloads the totals from CMDB and
                // reapplies this same bulk summary to them.
                cat.info("Cleared statistics for pattern " + discoveryPatternId + " because statistics update failed.");
                // The retry happens only if existing links were being updated. It reloads the
                // stats and recurses. The retry is made once; a failure during it is only
                // logged.
                patternToResultCountMap.remove(discoveryPatternId);
                // The flag stops the nested call from retrying again. The finally block resets it
                // even if the nested call throws, so a later failure can again get one retry.
                retryingStats = true;
                try {
                    storeStats(discoveryUtils, discoveryPatternId, stats);
                } finally {
                    retryingStats = false;
                }
            } else {
                // Unknown exception
                cat.warn("Failed inserting stats objects for discovery pattern " + discoveryPatternId, e);
            }
        }
    }

    /**
     * Collects the statistics links to create or update, and the class objects to create,
     * for the given per-class update info.
     */
	private void generateStatsUpdates(CmdbObjectID patternObjID, ReadOnlyIterator stats, DiscoveryPatternStats currentStats, 
			CmdbObjects objectsToCreate, CmdbLinks linksToCreate, CmdbLinks linksToUpdate) {
		// A class with no cached stats gets a new stats entry seeded from this bulk and a new
		// link. A class already seen has the bulk added to its totals and its existing link
		// rewritten. Example: cached created count 5 plus a bulk with 2 added gives a link update
		// with created count 7.
		while(stats.hasNext()) {
			CmdbUpdatedModelDataInfo stat = (CmdbUpdatedModelDataInfo) stats.next();
            String className = stat.getClassName();
            // The class object id is resolved from the name for both branches, since the link id
            // is built from the pattern and class ids.
            CmdbObjectID classOID = DiscoveryUtils.getCmdbClassOID(className);
			DiscoveryPatternClassStats classStats = currentStats.getClassStats(className);
			if( classStats == null ) {
				classStats = new DiscoveryPatternClassStats( className, stat.getAddedCount(), stat.getUpdatedCount(), stat.getRemovedCount() );
				
                CmdbProperties statLinkProps = getStatProps(classStats);
                linksToCreate.add(CmdbFacade.getDataFactory().createLink(
                		"patternstats", patternObjID, classOID, statLinkProps));
                
                if(createdClassObjects.contains(className) == false){
					createdClassObjects.add(className);
	                CmdbObject newCmdbClass = DiscoveryUtils.createCmdbClassObject(className);
	                objectsToCreate.add(newCmdbClass);
				}
                // Once cached, the next bulk for this class and pattern takes the update branch
                // and rewrites the link instead of creating it.
                currentStats.addClassStats(classStats);
			} else {
				classStats.addStats( stat.getAddedCount(), stat.getUpdatedCount(), stat.getRemovedCount() );
				// The link already exists, just update its properties
                linksToUpdate.add(CmdbFacade.getDataFactory().restoreLink(
                		CmdbFacade.getDataFactory().createLinkID("patternstats", patternObjID, classOID),
                		"patternstats", patternObjID, classOID, getStatProps(classStats)));
			}
		}
	}

	/**
	 * Builds the three count properties of a patternstats link from the running totals, not from
	 * the single bulk, so the link always holds the cumulative counts.
	 */
	private CmdbProperties getStatProps(DiscoveryPatternClassStats classStats) {
		CmdbProperties statLinkProps = CmdbPropertyFactory.createProperties();
		statLinkProps.add( CmdbPropertyFactory.createProperty( 
				"patternstats_createdcount", new Integer(classStats.getCreatedCount())));
		statLinkProps.add( CmdbPropertyFactory.createProperty( 
				"patternstats_updatedcount", new Integer(classStats.getUpdatedCount())));
		statLinkProps.add( CmdbPropertyFactory.createProperty( 
				"patternstats_removedcount", new Integer(classStats.getDeletedCount())));
		return statLinkProps;
	}

    private CmdbModelUpdateBulkInfo deleteObjects(ObjectStateHolderVector objects) throws DortanorException {
        if (cat.isDebugEnabled()) {
            cat.debug("Deleting " + objects.size() + " objects");
        }
        // Exceptions propagate to the deletion try block in processResults, which logs them.
        return worldAdapter.removeObjectsBulk(objects);
    }

    /**
     * Writes the bulk, and when the statistics category has debug enabled, logs the elapsed
     * milliseconds with the object count. Any failure is logged as fatal, together with the lost
     * objects as XML if they can be serialized. It is then rethrown as CollectorsException.
     */
    private CmdbModelUpdateBulkInfo updateObjects(ObjectStateHolderVector objects) throws DortanorException {
        try {
            int size = objects.size();
            if (cat.isDebugEnabled()) {
                cat.debug("Recieved bulk of " + size + " objects: " + objects.toXmlString());
            }
            long currentTime = System.currentTimeMillis();
            CmdbModelUpdateBulkInfo txStats = worldAdapter.updateObjectsBulk(objects);
            if (catStats.isDebugEnabled()) {
                catStats.debug("Time: " + (System.currentTimeMillis() - currentTime) + " objects: " + size);
            }
            return txStats;
        } catch (Exception e) {
            cat.fatal("!!!! We lost a bulk of updatedObjects/events", e);
            try {
                cat.fatal("lost updatedObjects are: " + objects.toXmlString());
            } catch (Exception x) {
                //not a priority to fill up the log if we have xml exceptions here
            	//and the error was already logged
            }

            throw new CollectorsException("Object bulk was lost!");
        }
    }

    /**
     * Creates the single instance on first call. The method is synchronized so concurrent first
     * calls cannot build two processors with separate stats caches.
     */
    public static synchronized ResultsProcessor getInstance() {
        if (theInstance == null) {
            theInstance = new ResultsProcessor();
        }

        return theInstance;
    }
    
    /**
     * Same by-name class loading as in WorldAdapter, turning ClassNotFoundException into
     * NoClassDefFoundError for use in the static logger initializer.
     */
    static Class loadClass(String className)
	{
    	try{
    		return Class.forName(className);
    	}catch (ClassNotFoundException _ex){
    		throw new NoClassDefFoundError(_ex.getMessage());
    	}
	}

}
