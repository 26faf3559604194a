/*
 * Template for asset report generators. The public generateReport entry point accepts any
 * ReportDefinition, checks that it is an AssetReportDefinition and passes the cast value to the
 * subclass hook generateAssetReport. Subclasses decide where the view's objects come from.
 */
package dortanor.server.world.report.assets;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.exceptions.DortanorIllegalParameterException;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.report.scrollable.ReportDefinition;
import dortanor.server.world.report.scrollable.ReportGenerator;

public abstract class AssetReportGenerator implements ReportGenerator 
{
    /* (non-Javadoc)
     * @see dortanor.server.world.report.scrollable.ReportGenerator#generateReport(dortanor.server.world.report.scrollable.ReportDefinition)
     */
    public final ObjectStateHolderVector generateReport(ReportDefinition def) throws DortanorIllegalParameterException, DortanorDataException, DortanorException 
	{
        // Any other definition type ends in data exception 90154, which carries the definition's
        // class, so the cast below cannot fail.
        if (!(def instanceof AssetReportDefinition)) 
		{
            throw ErrorMsgUtil.getDataException(90154,def.getClass().toString());
        }
        AssetReportDefinition assetDef = (AssetReportDefinition)def;
        return generateAssetReport(assetDef);
    }

    /**
     * Subclasses implement this hook, and it is reached only through generateReport, which is
     * final.
     */
    protected abstract ObjectStateHolderVector generateAssetReport(AssetReportDefinition assetDef) throws DortanorDataException,DortanorException;
}
