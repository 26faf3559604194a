/*
 * Recomputes the domain of every network and ip object from the domains' scope lists and rewrites
 * the ones whose domain changed. runUpdate builds one DomainScopeManager from all domain objects,
 * then handles networks and then ips, committing and flushing the shared session after each class.
 * The domain is changed by creating a new object with the new domain value. Each link of the old
 * object is re-created against the new object's ID, and the old object and its links are removed.
 * For ips that moved, the host keyed by the old address and old domain is removed as well.
 */
package dortanor.server.world.manager.util.impl;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.common.utils.DomainScopeManager;
import dortanor.common.utils.HostKeyUtil;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;
import dortanor.server.world.manager.CmdbSessionManager;

import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperty;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.model.property.value.CmdbPropertyValues;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.HashMap;

import org.apache.log4j.Category;

class DomainScopeAdaptor {
   static Class domainScopeAdaptorClass;
   /**
    * Logger named after this class; the Class is resolved by name through loadClass on first use
    * and cached in the field above.
    */
   static Category cat = Category.getInstance((domainScopeAdaptorClass == null?(domainScopeAdaptorClass = loadClass("dortanor.server.world.manager.util.impl.DomainScopeAdaptor")):domainScopeAdaptorClass).getName());

   /**
    * Any exception from either pass rolls back the session and is rethrown wrapped in
    * DortanorDataException; the session is closed in every case.
    */
   public void runUpdate() throws DortanorDataException {
      if(cat.isInfoEnabled()) {
         cat.info("Begin domain scope updating");
      }

      CmdbSessionManager session = new CmdbSessionManager();

      try {
         // The lookup is built once and shared by both passes, so networks and ips are judged
         // against the same scope lists.
         DomainScopeManager domainScopeUtil = this.getDomainScopeUtil();
         this.updateNetworks(session, domainScopeUtil);
         // Networks are committed and flushed as their own batch before the ip pass queues its
         // changes.
         session.commit();
         session.flush();
         this.updateIps(session, domainScopeUtil);
         session.commit();
         session.flush();
         if(cat.isInfoEnabled()) {
            cat.info("End domain scope updating");
         }
      } catch (Exception ex) {
         session.rollback();
         cat.error("Failed to update domain scope", ex);
         throw new DortanorDataException(ex);
      } finally {
         session.close();
      }

   }

   /**
    * Copies each domain's data_name and, when present, its scope list into ObjectStateHolders,
    * because DomainScopeManager is built from a vector of these rather than from CMDB objects.
    */
   private DomainScopeManager getDomainScopeUtil() throws DortanorDataException, DortanorIllegalParameterException {
      CmdbObjects domains = CmdbPatternUtil.getObjectsByClass("domain", new String[]{"data_name", "domain_scopelist"});
      ObjectStateHolderVector domainVector = new ObjectStateHolderVector();
      ReadOnlyIterator iter = domains.getObjectsIterator();

      while(iter.hasNext()) {
         CmdbObject domain = (CmdbObject)iter.next();
         ObjectStateHolder osh = new ObjectStateHolder("domain", 0);
         osh.setAttribute(new AttributeStateHolder("data_name", (Object)domain.getProperty("data_name").getValue()));
         // An empty scope list is left off entirely instead of being set as an empty attribute.
         if(!domain.getProperty("domain_scopelist").isValueEmpty()) {
            osh.setAttribute(new AttributeStateHolder("domain_scopelist", CmdbConverter.convertCollection(CmdbSimpleTypes.CmdbStringList, (CmdbPropertyValues)domain.getProperty("domain_scopelist").getValue())));
         }

         domainVector.add(osh);
      }

      try {
         return new DomainScopeManager(domainVector);
      } catch (Exception ex) {
         cat.error("Failed to create DomainScope util", ex);
         throw new DortanorDataException(ex);
      }
   }

   /**
    * Returns the domain the object should move to, or null when nothing should change. A null mask
    * selects an ip lookup; otherwise a network lookup by address and mask is used, and both
    * lookups receive the current domain. For example, old "A" with lookup "A" gives null, and old
    * null with lookup "B" gives "B".
    */
   private String getNewDomain(DomainScopeManager domainScopeUtil, CmdbObject cmdbObj, String attrAddress, String attrDomain, String attrMask) {
      String address = (String)cmdbObj.getProperty(attrAddress).getValue();
      String oldDomain = (String)cmdbObj.getProperty(attrDomain).getValue();
      String newDomain = null;
      if(attrMask == null) {
         newDomain = domainScopeUtil.getDomainByIp(address, oldDomain);
      } else {
         String mask = (String)cmdbObj.getProperty(attrMask).getValue();
         newDomain = domainScopeUtil.getDomainByNetwork(address, mask, oldDomain);
      }

      // A null old domain never counts as equal, so any non-null lookup result is reported as a
      // change; a null lookup result also comes back as null.
      return oldDomain != null && oldDomain.equals(newDomain)?null:newDomain;
   }

   private void updateNetworks(CmdbSessionManager session, DomainScopeManager domainScopeUtil) {
      this.updateObjects(session, domainScopeUtil, "network", "network_netaddr", "network_domain", "network_netmask");
   }

   private void updateIps(CmdbSessionManager session, DomainScopeManager domainScopeUtil) {
      // A null mask makes getNewDomain use the ip lookup; the result is null when no ip changed
      // domain.
      CmdbObjects removedIps = this.updateObjects(session, domainScopeUtil, "ip", "ip_address", "ip_domain", (String)null);
      if(removedIps != null) {
         ReadOnlyIterator iter = removedIps.getObjectsIterator();

         // hosts keyed by the replaced ip's address and old domain are removed as well
         while(iter.hasNext()) {
            session.addRemove(this.getHostIdByIp((CmdbObject)iter.next()));
         }
      }

   }

   /**
    * Works in two passes. First, a light fetch of address, domain and mask finds the IDs whose
    * domain would change. Then only those objects are refetched with full layout and links and are
    * rewritten. Returns the refetched old objects, which updateIps uses to find the hosts to
    * remove, or null when nothing changed.
    */
   private CmdbObjects updateObjects(CmdbSessionManager session, DomainScopeManager domainScopeUtil, String className, String attrAddress, String attrDomain, String attrMask) {
      if(cat.isDebugEnabled()) {
         cat.debug(new StringBuffer().append("Update domain of ").append(className).append("s - BEGIN").toString());
      }

      CmdbObjectIds changedObjectIds = CmdbObjectIdsFactory.create();
      CmdbObjects objects = CmdbPatternUtil.getObjectsByClass(className, new String[]{attrAddress, attrDomain, attrMask});
      ReadOnlyIterator iter = objects.getObjectsIterator();

      while(iter.hasNext()) {
         CmdbObject object = (CmdbObject)iter.next();
         String newDomain = this.getNewDomain(domainScopeUtil, object, attrAddress, attrDomain, attrMask);
         if(newDomain != null) {
            if(cat.isDebugEnabled()) {
               cat.debug(new StringBuffer().append("Domain of ").append(object).append(" changed to ").append(newDomain).toString());
            }

            changedObjectIds.add(object.getID());
         }
      }

      if(cat.isDebugEnabled()) {
         cat.debug(new StringBuffer().append("Update domain of ").append(className).append("s - ").append(changedObjectIds.size()).append(" changed").toString());
      }

      if(!changedObjectIds.isEmpty()) {
         // These maps are filled by getFullLayoutWithLinks. They map object ID to the CmdbLinks
         // where that object is end one or end two, respectively.
         HashMap linksByEndOne = new HashMap();
         HashMap linksByEndTwo = new HashMap();
         objects = CmdbPatternUtil.getFullLayoutWithLinks(className, changedObjectIds, linksByEndOne, linksByEndTwo);
         ReadOnlyIterator iterNetworks = objects.getObjectsIterator();

         while(iterNetworks.hasNext()) {
            CmdbObject oldObject = (CmdbObject)iterNetworks.next();
            // The domain is recomputed from the full-layout object instead of being carried over
            // from the first pass.
            String newDomain = this.getNewDomain(domainScopeUtil, oldObject, attrAddress, attrDomain, attrMask);
            CmdbObject newObject = this.createNewObject(oldObject, attrDomain, newDomain);
            // The replacement is queued before the old object is removed, and each link below
            // follows the same set-then-remove order.
            session.addSet(newObject);
            session.addRemove(oldObject);
            CmdbLink oldLink;
            CmdbLink newLink;
            // Each link touching the old object is re-created with the new object's ID at the same
            // end, keeping its type, other end and properties.
            if(linksByEndOne.get(oldObject.getID()) != null) {
               ReadOnlyIterator iterLinks = ((CmdbLinks)linksByEndOne.get(oldObject.getID())).getLinksIterator();

               while(iterLinks.hasNext()) {
                  oldLink = (CmdbLink)iterLinks.next();
                  newLink = this.createNewLinkByEndOne(oldLink, newObject.getID());
                  session.addSet(newLink);
                  session.addRemove(oldLink);
               }
            }

            if(linksByEndTwo.get(oldObject.getID()) != null) {
               ReadOnlyIterator iterLinks = ((CmdbLinks)linksByEndTwo.get(oldObject.getID())).getLinksIterator();

               while(iterLinks.hasNext()) {
                  oldLink = (CmdbLink)iterLinks.next();
                  newLink = this.createNewLinkByEndTwo(oldLink, newObject.getID());
                  session.addSet(newLink);
                  session.addRemove(oldLink);
               }
            }
         }

         if(cat.isDebugEnabled()) {
            cat.debug(new StringBuffer().append("Update domain of ").append(className).append("s - done").toString());
         }
      } else {
         // Null, not an empty collection, tells the caller that nothing changed.
         objects = null;
      }

      return objects;
   }

   /**
    * Copies all the old object's properties, replaces the one named attrName with the new value,
    * and creates an object of the same type through the data factory.
    */
   private CmdbObject createNewObject(CmdbObject oldObject, String attrName, String newAttrValue) {
      CmdbProperties props = this.buildProperties(oldObject.getPropertiesIterator());
      props.remove(attrName);
      props.add(CmdbPropertyFactory.createProperty(attrName, newAttrValue));
      return CmdbFacade.getDataFactory().createObject(oldObject.getType(), props);
   }

   /**
    * The two link builders differ only in which end is replaced by the new ID; the type, the other
    * end and a copy of the properties are kept.
    */
   private CmdbLink createNewLinkByEndOne(CmdbLink oldLink, CmdbObjectID newEndOne) {
      return CmdbFacade.getDataFactory().createLink(oldLink.getType(), newEndOne, oldLink.getEnd2(), this.buildProperties(oldLink.getPropertiesIterator()));
   }

   private CmdbLink createNewLinkByEndTwo(CmdbLink oldLink, CmdbObjectID newEndTwo) {
      return CmdbFacade.getDataFactory().createLink(oldLink.getType(), oldLink.getEnd1(), newEndTwo, this.buildProperties(oldLink.getPropertiesIterator()));
   }

   /**
    * Gathers the iterated properties into a collection from CmdbPropertyFactory.createProperties,
    * which createNewObject then edits.
    */
   private CmdbProperties buildProperties(ReadOnlyIterator iter) {
      CmdbProperties props = CmdbPropertyFactory.createProperties();

      while(iter.hasNext()) {
         props.add((CmdbProperty)iter.next());
      }

      return props;
   }

   /**
    * Builds the ID of the host whose host_key is HostKeyUtil's concatenation of the ip's address
    * and domain. It is called with the old ip object, so the ID names the host under the old
    * domain.
    */
   private CmdbObjectID getHostIdByIp(CmdbObject ip) {
      CmdbProperties props = CmdbPropertyFactory.createProperties();
      props.add(CmdbPropertyFactory.createProperty("host_key", HostKeyUtil.concatenate((String)ip.getProperty("ip_address").getValue(), (String)ip.getProperty("ip_domain").getValue())));
      return CmdbFacade.getDataFactory().createObjectID("host", props);
   }

   /**
    * Resolves a class by name and turns a missing class into NoClassDefFoundError, so a failure
    * surfaces during static initialisation.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
}
