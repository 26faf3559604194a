/*
 * A map key that pairs a customer ID with a view ID. Two keys are equal when both parts are equal,
 * and the hash is computed once at construction.
 */
package dortanor.server.cache.viewcache;

import dortanor.framework.shared.manage.customer.id.MamCustomerID;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

class ViewCacheKey
{
    private MamCustomerID customerId;
    private CmdbObjectID viewId;
    private int hashCode;
    
    ViewCacheKey(MamCustomerID customerId, CmdbObjectID viewId)
    {
        this.customerId = customerId;
        this.viewId = viewId;
        // Summing the two part hashes agrees with equals, because equal keys have equal parts.
        // Null parts cause a NullPointerException here.
        this.hashCode = customerId.hashCode() + viewId.hashCode();
    }
    
    CmdbObjectID getViewId()
    {
        return this.viewId;
    }
    
    public boolean equals(Object obj)
    {
        if( obj instanceof ViewCacheKey )
        {
            ViewCacheKey other = (ViewCacheKey)obj;
            return this.customerId.equals(other.customerId) &&
                   this.viewId.equals(other.viewId);
        }
        return false;
    }
    
    public int hashCode()
    {
        return this.hashCode;
    }
}
