/*
 * Produces asset reports from a ReportDefinition: generateReport accepts only OcReportDefinition
 * instances and delegates them to generateAssetReport. A static attribute visitor that accepts
 * attributes qualified COMPARABLE is shared through a static tree node handler factory.
 */
package dortanor.server.world.report.oc;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.knowledgebase.AttributeInfoVisitor;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.report.scrollable.ReportDefinition;
import dortanor.server.world.report.util.DefaultTreeNodeHandlerFactory;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

/**
 * This class is responsible to generate various asset reports.
 */
public class  OcReportGenerator{

    /**
     * Rejects a null attribute or one without qualifiers, and otherwise accepts only attributes
     * whose qualifiers contain COMPARABLE.
     */
    private static AttributeInfoVisitor comparableVisitor = new AttributeInfoVisitor() {
        public boolean isAccepted(CmdbAttribute attrInfo) {
            if (attrInfo == null || attrInfo.getQualifiers()==null)
                return false;
            return attrInfo.getQualifiers().containsQualifier("COMPARABLE");
        }
    };

    private static DefaultTreeNodeHandlerFactory f = new DefaultTreeNodeHandlerFactory(comparableVisitor);

    public final ObjectStateHolderVector generateReport(ReportDefinition def) throws DortanorIllegalParameterException,DortanorDataException,DortanorException{

        // Only OcReportDefinition passes; any other type raises the data exception built by
        // ErrorMsgUtil with the offending class name. A null def throws NullPointerException from
        // getClass.
        if (!(def instanceof OcReportDefinition))
            throw ErrorMsgUtil.getDataException(90154, def.getClass().toString());
        OcReportDefinition ocDef = (OcReportDefinition) def;
        return generateAssetReport(ocDef);
    }

    protected ObjectStateHolderVector generateAssetReport(OcReportDefinition ocDef) throws DortanorDataException, DortanorException {
                ObjectStateHolderVector res = new ObjectStateHolderVector();
             return res;
    }

}
