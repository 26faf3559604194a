/*
 * Converts a single CMDB link that has an empty string-list property into an ObjectStateHolder,
 * using both CmdbConverter and ViewCmdbConverter. The test checks that the link's second end is
 * kept and the empty list becomes a null value.
 */
package dortanor.server.common.cmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.framework.shared.base.MamConstants;
import dortanor.server.mapserver.mapServerUtils.ViewCmdbConverter;

import com.mercury.topaz.cmdb.shared.classmodel.type.simple.CmdbSimpleTypes;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.id.CmdbLinkID;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.property.CmdbProperties;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyFactory;
import com.mercury.topaz.cmdb.shared.model.property.impl.CmdbPropertyValuesFactory;

import org.junit.Test;

/** A CMDB link is converted alone, with all its properties, for the correlation and view listeners. */
public class CmdbConverterTest {

  @Test
  public void linkWithAnEmptyListPropertyIsConverted() throws Exception {
    CmdbObjectID host = CmdbObjectID.Factory.createObjectID();
    CmdbObjectID ip = CmdbObjectID.Factory.createObjectID();
    CmdbProperties properties = CmdbPropertyFactory.createProperties();
    // A string-list property with no values at all.
    properties.add(CmdbPropertyFactory.createProperty("tags", CmdbSimpleTypes.CmdbStringList, CmdbPropertyValuesFactory.createCmdbStringPropertyValues()));
    CmdbLink link = CmdbLinkFactory.createLink(CmdbLinkID.Factory.createLinkID("contained", host, ip), host, ip, "contained", properties);

    ObjectStateHolder osh = CmdbConverter.cmdbLinkOnly2ObjectStateHolder(link);
    assertNotNull(osh);
    // The link's second end is exposed as the link_end2 attribute.
    assertEquals(ip, osh.getAttribute("link_end2").getValue());
    // An empty list property converts to a null attribute value.
    assertNull(osh.getAttribute("tags").getValue());
    assertNotNull(new ViewCmdbConverter(MamConstants.Customer.Default.ID).cmdbLinkOnly2ObjectStateHolder(link));
  }
}
