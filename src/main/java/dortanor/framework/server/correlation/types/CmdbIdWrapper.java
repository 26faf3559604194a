/*
 * Wraps either a CMDB link id or a CMDB object id in one type, with a flag recording which kind it
 * holds. Equality needs the same kind and equal ids, while the hash and text come from the id
 * alone. Wrappers are built only through the static Factory: each factory method creates a new
 * wrapper and returns whatever the inherited obtainObject gives back for it, cast to
 * CmdbIdWrapper.
 */
package dortanor.framework.server.correlation.types;

import dortanor.framework.server.utils.cache.Cacheble;
import dortanor.framework.server.utils.cache.SynchronizedCache;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Wrap CmdbLinkID and CmdbObjectID
 * 
 */
public class CmdbIdWrapper implements Cacheble {

   /**
    * The factory's constructor is private, so code outside this class reaches it only through this
    * shared field.
    */
   public static CmdbIdWrapperFactory Factory = new CmdbIdWrapperFactory();

   private boolean isLink;

   private Object id;

   public boolean isLink() {
      return isLink;
   }

   private CmdbIdWrapper(CmdbLinkID id) {
      this(true, id);
   }

   private CmdbIdWrapper(CmdbObjectID id) {
      this(false, id);
   }

   public CmdbLinkID getLinkId() {
      // Callers must check isLink first, because asking a wrapper for the wrong kind of id throws
      // RuntimeException.
      if (!isLink) {
         throw new RuntimeException("this is not a link");
      }
      return (CmdbLinkID) id;
   }

   public CmdbObjectID getObjectId() {
      if (isLink) {
         throw new RuntimeException("this is not an object");
      }
      return (CmdbObjectID) id;
   }

   public boolean equals(Object obj) {
      if (obj instanceof CmdbIdWrapper) {
         CmdbIdWrapper other = (CmdbIdWrapper) obj;
         // A link wrapper and an object wrapper are never equal, even when their underlying ids
         // are equal.
         if (isLink() != other.isLink()) {
            return false;
         } else {
            return id.equals(other.id);
         }
      }
      return false;
   }

   public int hashCode() {
      // The hash ignores isLink, which still agrees with equals because equal wrappers always have
      // equal ids.
      return id.hashCode();
   }

   public String toString() {
      return id.toString();
   }

   private CmdbIdWrapper(boolean isLink, Object id) {
      // Rejecting null here lets equals, hashCode and toString use id without null checks.
      if (id == null) {
         throw new NullPointerException("id could not be null");
      }
      this.isLink = isLink;
      this.id = id;
   }

   public static class CmdbIdWrapperFactory extends SynchronizedCache {

      private CmdbIdWrapperFactory() {
      }

      public CmdbIdWrapper getIdByObject(CmdbObjectID id) {
         CmdbIdWrapper idw = new CmdbIdWrapper(id);
         return (CmdbIdWrapper) obtainObject(idw);
      }

      public CmdbIdWrapper getIdByLink(CmdbLinkID id) {
         CmdbIdWrapper idw = new CmdbIdWrapper(id);
         return (CmdbIdWrapper) obtainObject(idw);
      }
   }//end-class-CmdbIdWrapperFactory
   
   public void doInternalCache() {
   }
}
