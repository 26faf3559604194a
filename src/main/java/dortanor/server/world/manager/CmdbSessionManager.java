package dortanor.server.world.manager;

import dortanor.common.system.defines.SystemParameters;
import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.customer.id.MamCustomerID;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.manage.CmdbContext;
import com.mercury.topaz.cmdb.shared.manage.impl.CmdbContextFactory;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.ModelUpdateBulksOptimistic;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.bulk.info.CmdbModelUpdateBulkInfo;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.add.ModelUpdateAddUpdateOrIgnoreLinks;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.link.remove.ModelUpdateRemoveLinksIfExist;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.add.ModelUpdateAddOrUpdateObjects;
import com.mercury.topaz.cmdb.shared.model.operation.update.impl.object.remove.ModelUpdateRemoveObjectsIfExist;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import org.apache.log4j.Category;

/**
 * The <code>CmdbSessionManager</code> accumulates objects/links to be set or removed in CMDB.
 * Commit moves the accumulated changes to the main holder, rollback reverts all changes
 * since the last commit, flush sends the committed changes to CMDB, and close flushes
 * the session. Before commit it is ready to rollback.
 */
public class CmdbSessionManager {

    static Category cat = Category.getInstance(CmdbSessionManager.class.getName());
    /**
     * Stays null outside the server, so every use of it is guarded by a null check.
     */
    private ManagerMessageSender messageSender = null;
    /**
     * Holds committed changes that wait for flush; rbTrans holds changes since the last commit
     * that rollback can still discard.
     */
    Transaction mainTrans;
    Transaction rbTrans;
    HostIpUtil hostCache;
    private CmdbModelUpdateBulkInfo stats = null;
    private long time;

    public CmdbSessionManager() {
        mainTrans = new Transaction();
        rbTrans = new Transaction();

        // The message sender exists only when running in the server; elsewhere raw events are
        // dropped and commit, rollback and flush do nothing for it.
        if (SystemParameters.IS_IN_SERVER) {
            messageSender = new ManagerMessageSender();
        }

        hostCache = new HostIpUtil();
        // Session start time; close() reports total session time from this value.
        time = System.currentTimeMillis();
    }

    /**
     * commit accumulated changes to /main holder/ when message sender has been used
     * it will be commited also.
     */
    public void commit() {
        if (!rbTrans.isEmpty()) {
            // Rollback changes are appended to the main transaction in order; duplicates are not
            // merged here, so the same object set twice appears twice.
            mainTrans.addTransaction(rbTrans);
            rbTrans.clear();
        }

        if (messageSender != null) {
            messageSender.commit();
        }
    }

    public void rollback() {
        if (cat.isDebugEnabled()) {
            cat.debug("ROLLBACK");
        }

        // Only changes since the last commit are dropped; changes already moved into mainTrans
        // stay and go out on the next flush.
        rbTrans.clear();

        if (messageSender != null) {
            messageSender.rollback();
        }
    }

    /**
     * flush changes accumulated changes up-to the point when rollback is no more 
     * possible - flush added and remove objects and links
     * @throws DortanorDataException
     */
    public void flush() throws DortanorDataException {
        DortanorDataException failure = null;
        // When the committed transaction is empty, nothing is sent to CMDB and stats keep the
        // value of the last non-empty flush; the message sender is still flushed.
        if (!mainTrans.isEmpty()) {

            // Removals are queued before add/update, so an item both removed and set within the
            // same flush is handled removal first and then written again.
            ModelUpdateBulksOptimistic bulkOper = new ModelUpdateBulksOptimistic();
            
            // remove objects
            if (!mainTrans.getRemoveObjectList().isEmpty()) {
                if (cat.isDebugEnabled()) {
                    cat.debug(
                        new StringBuffer().append("Execute remove ").append(
                            mainTrans.getRemoveObjectList().size()).append(" object(s)").toString());
                }

                bulkOper.addOptimisticModelUpdateOperation(
                    new ModelUpdateRemoveObjectsIfExist(mainTrans.getRemoveObjectList()));
            }

            // remove links
            if (!mainTrans.getRemoveLinkList().isEmpty()) {
                if (cat.isDebugEnabled()) {
                    cat.debug(
                        new StringBuffer().append("Execute remove ").append(
                            mainTrans.getRemoveLinkList().size()).append(" link(s)").toString());
                }

                bulkOper.addOptimisticModelUpdateOperation(
                    new ModelUpdateRemoveLinksIfExist(mainTrans.getRemoveLinkList()));
            }

            // add/update objects
            if (!mainTrans.getSetObjectList().isEmpty()) {
                if (cat.isDebugEnabled()) {
                    cat.debug(
                        new StringBuffer().append("Execute add/update ").append(
                            mainTrans.getSetObjectList().size()).append(" object(s)").toString());
                }

                bulkOper.addOptimisticModelUpdateOperation(
                		new ModelUpdateAddOrUpdateObjects(mainTrans.getSetObjectList()));
            }

            // add/update links
            if (!mainTrans.getSetLinkList().isEmpty()) {
                if (cat.isDebugEnabled()) {
                    cat.debug(
                        new StringBuffer().append("Execute add/update ").append(
                            mainTrans.getSetLinkList().size()).append(" link(s)").toString());
                }

                bulkOper.addOptimisticModelUpdateOperation(
                		new ModelUpdateAddUpdateOrIgnoreLinks(mainTrans.getSetLinkList()));
            }

            // Shadows the session start field; it measures only this CMDB call.
            long time = System.currentTimeMillis();

            try {
            	
            	// All changes are written under the default customer ID with the fixed values 911
            	// and "world" in the context.
            	CmdbContext context = CmdbContextFactory
						.createCmdbContext(MamCustomerID.Factory
								.convert(MamConstants.Customer.Default.ID), 911, "world");
            	
                CmdbFacade.getApi().executeCMDBOperation(bulkOper, context);

                if (cat.isDebugEnabled()) {
                    cat.debug(
                        new StringBuffer().append("Execute time of ").append(
                            mainTrans.size()).append(" changes: ").append(
                            System.currentTimeMillis() - time).append(" ms").toString());
                }
            } catch (Exception e) {
                cat.error("Error flushing CMDB changes", e);
                failure = new DortanorDataException(e);
            }
            
            // Stats are read after the call returns or fails, so they describe this bulk operation
            // even when the call threw; a failed call is thrown once the message sender is flushed.
            this.stats = bulkOper.getModelUpdateBulkInfo();

            mainTrans.clear();
        }

        if (messageSender != null) {
            messageSender.flush();
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * close session: flush changes and the sender manager if used
     */
    public void close() {
        try {
            // flush also flushes the message sender
            flush();
        } catch (DortanorDataException e) {
            cat.error("Failed to execute operations", e);
        }

        if (cat.isDebugEnabled()) {
            cat.debug(
                new StringBuffer().append("Session closed => total time: ").append(
                    System.currentTimeMillis() - time).append(" ms").toString());
        }
    }

    /**
    *
    * Add specified RawEvent to message sender queue
    * @param        rawEvent - RawEvent that have to be added
    */
    public void addRawEvent(ObjectStateHolder rawEvent) {
        if (messageSender != null) {
            messageSender.addRawEvent(rawEvent);
        }
    }

    /**
     * Add object to the list of objects which should be added to CMDB.
     * There is a number of rollback lists from the last commit and main list
     * which is used to perform operations.
     * @param obj is the object which should be added to CMDB
     */
    public void addSet(CmdbObject obj) {
        // Every add or remove goes into rbTrans first; it reaches CMDB only after commit followed
        // by flush.
        rbTrans.addSet(obj);
    }

    /**
     * Add link which should be saved in CMDB.
     * @param link link which should be saved in CMDB
     */
    public void addSet(CmdbLink link) {
        rbTrans.addSet(link);
    }

    /**
     * Remove object from CMDB.
     * @param obj is the object which should be removed from CMDB.
     */
    public void addRemove(CmdbObject obj) {
        rbTrans.addRemove(obj);
    }

    /**
     * Remove object defined by specified <code>objectID</code>
     * @param objectID the ID of the object that should be removed
     */
    public void addRemove(CmdbObjectID objectID) {
        rbTrans.addRemove(objectID);
    }

    /**
     * Remove link from CMDB.
     * @param link link that have to be removen from CMDB.
     */
    public void addRemove(CmdbLink link) {
        rbTrans.addRemove(link);
    }

    /**
     * Remember link without end class
     */
    public void addLinkWithoutEndClass(ObjectStateHolder osh) {
        rbTrans.addLinkWithoutEndClass(osh);
    }

    /**
     * @see #addLinkWithoutEndClass(ObjectStateHolder osh)
     */
    public ObjectStateHolderVector getLinksWithoutEndClass() {
        // Reads the committed transaction, so links added after the last commit are not returned
        // until commit is called.
        return mainTrans.getLinksWithoutEndClass();
    }

    /**
     * @return HostIpUtil
     */
    public HostIpUtil getHostCache() {
        return hostCache;
    }

    public CmdbModelUpdateBulkInfo getStats() {
		return stats;
	}

    /**
     * Buffers pending CMDB changes; linksWithoutEndClass is counted in size() but never sent to
     * CMDB.
     */
    class Transaction {
        private CmdbObjects setObjectList;
        private CmdbLinks setLinkList;
        private CmdbObjectIds removeObjectList;
        private CmdbLinks removeLinkList;
        private ObjectStateHolderVector linksWithoutEndClass;

        Transaction() {
            init();
        }

        /* getters */
        public CmdbObjects getSetObjectList() {
            return setObjectList;
        }

        public CmdbLinks getSetLinkList() {
            return setLinkList;
        }

        public CmdbObjectIds getRemoveObjectList() {
            return removeObjectList;
        }

        public CmdbLinks getRemoveLinkList() {
            return removeLinkList;
        }

        public ObjectStateHolderVector getLinksWithoutEndClass() {
            return linksWithoutEndClass;
        }

        /**
         * Replaces the lists with new empty ones instead of emptying them, so references taken
         * earlier from the getters keep their old contents.
         */
        void init() {
            setObjectList = CmdbObjectFactory.createObjects();
            setLinkList = CmdbLinkFactory.createLinks();
            removeObjectList = CmdbObjectIdsFactory.create();
            removeLinkList = CmdbLinkFactory.createLinks();
            // does not affect on CMDB
            linksWithoutEndClass = new ObjectStateHolderVector();
        }

        void clear() {
            init();
        }

        /**
         * Add object to the list of objects which should be added to CMDB.
         * There is a number of rollback lists from the last commit and main list
         * which is used to perform operations.
         * @param obj is the object which should be added to CMDB
         */
        public void addSet(CmdbObject obj) {
            setObjectList.add(obj);
        }

        /**
         * Add link which should be saved in CMDB.
         * @param link link which should be saved in CMDB
         */
        public void addSet(CmdbLink link) {
            setLinkList.add(link);
        }

        /**
         * Remove object from CMDB.
         * @param obj is the object which should be removed from CMDB.
         */
        public void addRemove(CmdbObject obj) {
            // Only the ID is kept, so obj must not be null and must already carry its ID.
            removeObjectList.add(obj.getID());
        }

        /**
         * Remove object defined by specified <code>objectID</code>
         * @param objectID the ID of the object that should be removed
         */
        public void addRemove(CmdbObjectID objectID) {
            removeObjectList.add(objectID);
        }

        /**
         * Remove link from CMDB.
         * @param link link that have to be removen from CMDB.
         */
        public void addRemove(CmdbLink link) {
            removeLinkList.add(link);
        }

        /**
         * Remember link without end class
         */
        public void addLinkWithoutEndClass(ObjectStateHolder osh) {
            linksWithoutEndClass.add(osh);
        }

        /**
         * Copies tranc's entries into this transaction and leaves tranc unchanged; the caller
         * clears it.
         */
        public void addTransaction(Transaction tranc) {
            // objects
            addObjects(tranc.setObjectList, setObjectList);

            // links
            addLinks(tranc.setLinkList, setLinkList);

            // removed objects
            addObjectIds(tranc.removeObjectList, removeObjectList);

            // removed links
            addLinks(tranc.removeLinkList, removeLinkList);

            // does not affect on CMDB
            linksWithoutEndClass.addAll(tranc.linksWithoutEndClass);
        }

        private void addObjects(CmdbObjects source, CmdbObjects target) {
            ReadOnlyIterator iter = source.getObjectsIterator();
            while (iter.hasNext()) {
                final CmdbObject cmdbObject = (CmdbObject) iter.next();
                target.add(cmdbObject);
            }
        }

        private void addLinks(CmdbLinks source, CmdbLinks target) {
            ReadOnlyIterator iter = source.getLinksIterator();
            while (iter.hasNext()) {
                final CmdbLink cmdbLink = (CmdbLink) iter.next();
                target.add(cmdbLink);
            }
        }

        private void addObjectIds(CmdbObjectIds source, CmdbObjectIds target) {
            ReadOnlyIterator iter = source.getIdsIterator();
            while (iter.hasNext()) {
                final CmdbObjectID id = (CmdbObjectID) iter.next();
                target.add(id);
            }
        }

        public int size() {
            // Counts linksWithoutEndClass too, so a transaction holding only those is not empty
            // and flush builds and sends an empty bulk operation.
            return setObjectList.size() + setLinkList.size() + removeObjectList.size() + removeLinkList.size() + linksWithoutEndClass.size();
        }

        public boolean isEmpty() {
            return size() == 0;
        }
    }
}
