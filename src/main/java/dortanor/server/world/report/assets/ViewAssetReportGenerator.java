/*
 * Builds an asset report from a stored view. It looks the view up by name through the local
 * management API and fails with data exception 90151 when no view comes back. It then walks the
 * view's tree with a shared handler factory built around the asset visitor.
 */
package dortanor.server.world.report.assets;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.mapsymbols.MapViewLight;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.framework.client.manage.api.MamApi;
import dortanor.framework.client.manage.api.impl.MamApiFactory;
import dortanor.framework.shared.manage.MamContext;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamContextFactory;
import dortanor.framework.shared.manage.operation.MamOperation;
import dortanor.framework.shared.view.operation.query.impl.ViewOperationGetViewLightByName;
import dortanor.server.utils.errors.ErrorMsgUtil;
import dortanor.server.world.report.util.DefaultTreeNodeHandlerFactory;

public class ViewAssetReportGenerator extends AssetReportGenerator 
{

    /**
     * Static, so one factory and one visitor serve every instance.
     */
    private static DefaultTreeNodeHandlerFactory treeNodeHandlerFactory = new DefaultTreeNodeHandlerFactory(new AssetVisitor());

    /**
     * Constructor
     */
    public ViewAssetReportGenerator() 
	{
    }

    /* (non-Javadoc)
     * @see dortanor.server.world.report.assets.AssetReportGenerator#generateAssetReport(dortanor.server.world.report.assets.AssetReportDefinition)
     */
    protected ObjectStateHolderVector generateAssetReport(AssetReportDefinition assetDef) throws DortanorDataException,DortanorException 
	{
        ViewOperationGetViewLightByName operation= new ViewOperationGetViewLightByName(assetDef.getViewName());
        // The returned response is not used, and the view is read from the operation itself once
        // it has run.
        executeLocal(operation);

        MapViewLight view = (MapViewLight)operation.getResult();
        // An unknown view name ends here instead of reaching the tree walk.
        if (view == null) {
            throw ErrorMsgUtil.getDataException(90151, assetDef.getViewName());
        }

        return treeNodeHandlerFactory.getViewObjects(view.getViewTreeRoot(),false);
    }

    
    /**
     * Executes the operation locally
     * @return the result of the operation
     */
    private static MamResponse executeLocal(MamOperation operation)
    {
        // A new local API is created on every call.
        MamApi localApi = MamApiFactory.createAPI ( MamApi.LOCAL_TYPE );
        return localApi.executeOperation ( operation, getMamContext() );
    }
	
	/**
     * Creates a MamContext without credentials.
     *
     * @return MamContext
     */
    private static MamContext getMamContext()
    {
		// Every lookup gets the same fixed context.
		return MamContextFactory.create ( null, "user" );
    }

	
}
