/*
 * Extends a link with access to the CMDB data object behind a trigger, fetched by index.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

import com.mercury.topaz.cmdb.shared.model.data.CmdbData;

public interface FatLink extends Link {
    CmdbData getTriggerObject(int idx);
}
