/*
 * Attribute filter for the knowledge base visitor interface: an attribute passes only when its
 * qualifiers include ASSET.
 */
package dortanor.server.world.report.assets;

import dortanor.common.system.knowledgebase.AttributeInfoVisitor;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

/**
 * Accepts attributes that carry the asset qualifier.
 */
public class AssetVisitor implements AttributeInfoVisitor
{

    /* (non-Javadoc)
     * @see dortanor.common.system.knowledgebase.AttributeInfoVisitor#isAccepted(com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute)
     */
    public boolean isAccepted(CmdbAttribute attrInfo) 
	{
        // A missing attribute or a missing qualifier set counts as not accepted rather than
        // raising an exception.
        if( (attrInfo == null) || (attrInfo.getQualifiers() == null) ) 
		{
            return false;
        }
        return attrInfo.getQualifiers().containsQualifier("ASSET");
    }

}
