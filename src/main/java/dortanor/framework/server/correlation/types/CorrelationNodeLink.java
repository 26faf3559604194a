/*
 * A correlation node whose id is a CMDB link, also exposed as a link id.
 */
package dortanor.framework.server.correlation.types;

import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;

public interface CorrelationNodeLink extends CorrelationNode {

   public CmdbLinkID getLinkId();
}
