/*
 * Reads domains, and replaces the stored domain and protocol objects with a given set.
 * updateDomains converts each domain and its nested protocols into CMDB objects and queues them
 * with container_f links from domain to protocol. It then removes every stored domain or protocol
 * that is not in the new set. After commit and flush, if the session recorded object changes,
 * DomainScopeAdaptor.runUpdate reassigns networks and ips using the new scope lists.
 */
package dortanor.server.world.manager.util.impl;

import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.world.manager.CmdbSessionManager;
import dortanor.server.world.manager.util.DomainScopeUtil;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Iterator;

import org.apache.log4j.Category;

class DomainScopeUtilImpl implements DomainScopeUtil {
   static Class domainScopeUtilImplClass;
   static Category cat = Category.getInstance((domainScopeUtilImplClass == null?(domainScopeUtilImplClass = loadClass("dortanor.server.world.manager.util.impl.DomainScopeUtilImpl")):domainScopeUtilImplClass).getName());
   /**
    * One adaptor per instance, made through the overridable createDomainScopeAdaptor while fields
    * are initialised, before the constructor body runs.
    */
   private DomainScopeAdaptor _domainScopeAdaptor = this.createDomainScopeAdaptor();

   public DomainScopeUtilImpl() {
   }

   public ObjectStateHolderVector getDomains() {
      return CmdbPatternUtil.getDomainsWithFullLayout();
   }

   public void updateDomains(ObjectStateHolderVector domains) throws DortanorException {
      CmdbSessionManager session = new CmdbSessionManager();

      try {
         CmdbObjects newDomains = CmdbObjectFactory.createObjects();
         CmdbObjects newProtocols = CmdbObjectFactory.createObjects();
         // Each domain in the vector is stored, followed by its protocols. If one domain fails to
         // convert, it is logged and the whole update is aborted.
         Iterator domainsIter = domains.values().iterator();

         while(domainsIter.hasNext()) {
            ObjectStateHolder nextDomain = (ObjectStateHolder)domainsIter.next();

            try {
               CmdbObject domain = CmdbConverter.createCmdbObjectFromObjectSH(nextDomain);
               newDomains.add(domain);
               session.addSet(domain);
            } catch (DortanorException ex) {
               cat.error(new StringBuffer().append("Faield to update/create domain: ").append(nextDomain.toXmlString()).toString());
               throw ex;
            }

            // Protocols come nested in domain_protocollist, and each one is given the domain as
            // its container and linked to it. A protocol that fails to convert is logged and
            // skipped, while a failed domain aborts the whole update.
            AttributeStateHolder attrProtocols = nextDomain.getAttribute("domain_protocollist");
            if(attrProtocols != null && attrProtocols.getValue() != null) {
               Iterator protocolIter = ((ObjectStateHolderVector)attrProtocols.getValue()).values().iterator();

               while(protocolIter.hasNext()) {
                  ObjectStateHolder nextProtocol = (ObjectStateHolder)protocolIter.next();
                  nextProtocol.setContainer("domain_protocollist", nextDomain.getCmdbObjectId());

                  try {
                     CmdbObject protocol = CmdbConverter.createCmdbObjectFromObjectSH(nextProtocol);
                     newProtocols.add(protocol);
                     session.addSet(protocol);
                     session.addSet(this.createLink(nextDomain.getCmdbObjectId(), nextProtocol.getCmdbObjectId()));
                  } catch (DortanorException ex) {
                     cat.error(new StringBuffer().append("Faield to update/create protocol: ").append(nextProtocol.toXmlString()).toString());
                  }
               }
            }
         }

         // Stored objects not in the new set are removed: domains are compared with the converted
         // domains and protocols with the converted protocols. A stored protocol that failed to
         // convert is therefore removed too.
         CmdbObjects currDomains = CmdbPatternUtil.getObjectsByClass("domain", (String[])null);
         this.removeOldObjects(session, newDomains, currDomains);
         CmdbObjects currProtocols = CmdbPatternUtil.getObjectsByClass("protocol", (String[])null);
         this.removeOldObjects(session, newProtocols, currProtocols);
         session.commit();
         session.flush();
         // The recalculation runs only if the session reports changed objects, and the adaptor
         // opens its own session for it.
         if(session.getStats().getObjectsInfo().hasNext()) {
            this._domainScopeAdaptor.runUpdate();
         }

      } catch (Exception ex) {
         session.rollback();
         cat.error("Failed to update domains", ex);
         throw new DortanorException("Failed to update domains", ex);
      }
   }

   /**
    * Queues removal of every old object whose ID is not in newObjects; when newObjects is null or
    * empty, every old object is removed. For example, old {d1, d2} and new {d2} removes d1.
    */
   private void removeOldObjects(CmdbSessionManager session, CmdbObjects newObjects, CmdbObjects oldObjects) {
      if(newObjects != null && !newObjects.isEmpty()) {
         ReadOnlyIterator iter = oldObjects.getObjectsIterator();

         while(iter.hasNext()) {
            CmdbObjectID currId = ((CmdbObject)iter.next()).getID();
            if(!newObjects.contains(currId)) {
               session.addRemove(currId);
            }
         }
      } else {
         ReadOnlyIterator iter1 = oldObjects.getObjectsIterator();

         while(iter1.hasNext()) {
            session.addRemove(((CmdbObject)iter1.next()).getID());
         }
      }

   }

   /**
    * The link is of type container_f, with the domain as end one and the protocol as end two.
    */
   private CmdbLink createLink(CmdbObjectID domainId, CmdbObjectID protocolId) {
      return CmdbFacade.getDataFactory().createLink("container_f", domainId, protocolId);
   }

   /**
    * Protected so a subclass can supply a different adaptor; it is called from the field
    * initialiser, before any subclass constructor runs.
    */
   protected DomainScopeAdaptor createDomainScopeAdaptor() {
      return new DomainScopeAdaptor();
   }

   /**
    * Resolves a class by name for the logger field, turning a missing class into
    * NoClassDefFoundError.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
}
