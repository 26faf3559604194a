/*
 * Serializable group exposing a stats map, a time and collected exceptions, as raw untyped
 * collections.
 */
package dortanor.common.system.types;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface WorldTxStats extends Serializable {

    public Map        getStats();
    public Date       getTxTime();
    public Collection getExceptions();

}
