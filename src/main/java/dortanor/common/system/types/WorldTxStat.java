/*
 * Serializable record of a class name with counts of created, updated and removed entries.
 */
package dortanor.common.system.types;

import java.io.Serializable;

public interface WorldTxStat extends Serializable {

    public String getClassName();
    public int    getCreatedCount();
    public int    getUpdatedCount();
    public int    getRemovedCount();

}
