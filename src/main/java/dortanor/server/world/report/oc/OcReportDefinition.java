/*
 * Holds a view name and a CmdbIdsVector of symbol ids as the ReportDefinition that
 * OcReportGenerator accepts; both fields are final and are returned exactly as stored.
 */
package dortanor.server.world.report.oc;

import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.server.world.report.scrollable.ReportDefinition;

public class OcReportDefinition implements ReportDefinition {

    private final String name;
    private final CmdbIdsVector sId;

    public OcReportDefinition(String name, CmdbIdsVector ids) {
        this.name = name;
        this.sId = ids;
    }

    public String getViewName() {
        return name;
    }

    public CmdbIdsVector getSymbolIds() {
        return sId;
    }
}
