/*
 * Names the view an asset report is built from, and the generators read it back through
 * getViewName.
 */
package dortanor.server.world.report.assets;

import dortanor.server.world.report.scrollable.ReportDefinition;

public class AssetReportDefinition implements ReportDefinition 
{

    private String name;

    public AssetReportDefinition(String name) 
	{
        this.name = name;
    }

    public String getViewName() 
	{
        return this.name;
    }
	
}
