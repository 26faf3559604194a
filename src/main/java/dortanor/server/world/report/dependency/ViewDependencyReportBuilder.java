package dortanor.server.world.report.dependency;

import dortanor.server.common.cmdb.types.NodeDefinition;

import java.util.Map;

public class ViewDependencyReportBuilder extends DependencyReportBuilder{
    public ViewDependencyReportBuilder() {
        super();
    }

    /**
     * gets the end2 definition, restricted to the objects of the view.
     * @param nodeNumber
     * @param className
     * @param m
     * @return
     */
    protected NodeDefinition getEnd2Def(int nodeNumber, String className, Map m) {
        // End2 is limited to the view's objects just as end1 is.
        return getEndDef(nodeNumber, className, m);
    }
}
