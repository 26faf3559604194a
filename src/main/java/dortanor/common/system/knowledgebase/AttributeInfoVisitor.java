package dortanor.common.system.knowledgebase;

import com.mercury.topaz.cmdb.shared.classmodel.cmdbclass.attribute.CmdbAttribute;

/**
 * Describes interface for visitors that may be used with AttributeInfo containers.
 */

public interface AttributeInfoVisitor {

    /**
     * Analyse the attribute and returns false if not accepted.
     */
    public boolean isAccepted(CmdbAttribute attribute);
}
