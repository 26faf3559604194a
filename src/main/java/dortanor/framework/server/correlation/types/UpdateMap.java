/*
 * Serializable read-only contract over a named TQL query result. It gives the objects or links for
 * each pattern node and says which node numbers are links.
 */
package dortanor.framework.server.correlation.types;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumbers;

import java.io.Serializable;

public interface UpdateMap extends Serializable {

   public String getTqlName();

   public CmdbObjects getObjects(PatternElementNumber nodeNumber);

   public CmdbLinks getLinks(PatternElementNumber nodeNumber);

   public boolean isLink(PatternElementNumber nodeNumber);

   /**
    * These no-argument forms return node numbers, not the CMDB objects or links that the per-node
    * overloads return.
    */
   public PatternElementNumbers getLinks();

   public PatternElementNumbers getObjects();

   public PatternElementNumbers getNodes();

}
