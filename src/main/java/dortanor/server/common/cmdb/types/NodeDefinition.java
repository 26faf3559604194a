/*
 * Holds one end of a query: its pattern element number, its class name and optional object IDs.
 * The two-argument constructor leaves the IDs null, which CmdbUtils.getNode treats as matching by
 * class alone.
 */
package dortanor.server.common.cmdb.types;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;

public class NodeDefinition 
{
    private int nodeNumber;
    private String nodeClass;
    private CmdbObjectIds ids;

    public NodeDefinition(int nodeNumber, String nodeClass, CmdbObjectIds ids)
    {
        this.nodeNumber = nodeNumber;
        this.nodeClass = nodeClass;
        this.ids = ids;
    }
    
    public NodeDefinition(int nodeNumber, String nodeClass) {
        this(nodeNumber, nodeClass, null);
    }
    
    public CmdbObjectIds getIds()
    {
        return ids;
    }
    
    public String getNodeClass()
    {
        return nodeClass;
    }
    
    /**
     * CmdbUtils uses this as the pattern element number that the link refers to.
     */
    public int getNodeNumber()
    {
        return nodeNumber;
    }
    
}
