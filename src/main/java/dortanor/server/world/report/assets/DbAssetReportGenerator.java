/*
 * Builds an asset report from stored data rather than from a view tree. The view name becomes a
 * map of class name to id vector. Each class's ids, minus those the shared ObjectCache holds as
 * nodes, go to CompoundObjectSelector with the asset visitor, and the merged results are filtered
 * through the same cache.
 */
package dortanor.server.world.report.assets;

import dortanor.common.system.exceptions.DortanorDataException;
import dortanor.common.system.exceptions.DortanorException;
import dortanor.common.system.types.vectors.CmdbIdsVector;
import dortanor.common.system.types.vectors.ObjectStateHolderVector;
import dortanor.server.world.manager.CompoundObjectSelector;
import dortanor.server.world.manager.WorldSelectorDAO;
import dortanor.server.world.report.util.ViewHelper;

import java.util.Iterator;
import java.util.Map;

public class DbAssetReportGenerator extends AssetReportGenerator
{
    private CompoundObjectSelector compoundObjectSelector = null;

    /**
     * class that implements visitor pattern for the assets.
     */
    private AssetVisitor assetVisitor;

    public DbAssetReportGenerator() throws DortanorDataException 
	{
        compoundObjectSelector = new CompoundObjectSelector(WorldSelectorDAO.getInstance());
        assetVisitor = new AssetVisitor();
    }

    /* (non-Javadoc)
     * @see dortanor.server.world.report.assets.AssetReportGenerator#generateAssetReport(dortanor.server.world.report.assets.AssetReportDefinition)
     */
    protected ObjectStateHolderVector generateAssetReport(AssetReportDefinition assetDef) throws DortanorDataException,DortanorException
	{

        // Keys are class names and values are CmdbIdsVector conditions, as the casts in the loop
        // expect.
        Map m = ViewHelper.getClassesMapCmdbIdsVector(assetDef.getViewName());

        //generate result
        ObjectStateHolderVector objects = new ObjectStateHolderVector();

		// One cache spans the whole call and is shared by the id filtering, each selector call and
		// the final filter.
		ObjectCache cache = new ObjectCache();
        //generate the next report for each of the classes, and merge the result to one report vector.
        Iterator iter = m.keySet().iterator();
        while(iter.hasNext()) 
		{
            String className = (String)iter.next();
            CmdbIdsVector condition = (CmdbIdsVector)m.get(className);
			if(condition!=null)
			{
				// Drops ids the cache already holds as nodes before the query runs.
				condition = cache.removeNodes(condition);
				objects.addAll(compoundObjectSelector.getCompoundObjects(className,condition,assetVisitor,cache));
			}
        }
		// Objects whose ids are recorded as nodes are removed from the merged list.
		ObjectStateHolderVector result =cache.removeDuplicateResults(objects);

        return result;
    }
}
