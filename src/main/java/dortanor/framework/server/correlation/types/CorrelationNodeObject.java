/*
 * A correlation node whose id is a CMDB object, also exposed as an object id.
 */
package dortanor.framework.server.correlation.types;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public interface CorrelationNodeObject extends CorrelationNode {

   public CmdbObjectID getOid();

}
