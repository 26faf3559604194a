package dortanor.server.world.report.dependency;

import dortanor.server.common.cmdb.types.NodeDefinition;

import java.util.Map;

public class DbDependencyReportBuilder extends DependencyReportBuilder{
    public DbDependencyReportBuilder() {
        super();
    }

    /**
     * gets the end2 definition, without restricting it to ids.
     * @param nodeNumber
     * @param className
     * @param m
     * @return
     */
    protected NodeDefinition getEnd2Def(int nodeNumber, String className, Map m) {
        // A null id list leaves end2 open to any object of the class.
        return new NodeDefinition(nodeNumber, className, null);
    }
}
