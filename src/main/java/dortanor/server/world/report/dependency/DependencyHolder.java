package dortanor.server.world.report.dependency;

import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.link.impl.CmdbLinkFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.model.object.impl.CmdbObjectFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds links and links data on cmdb object.
 */
public class DependencyHolder
{
    /**
     * Separator between name and source in the grouping key, so that different pairs are less
     * likely to join into the same key.
     */
    private final static String IN_HASH = "*********";
    private final static String LINKS = "links";
    private final static String CLIENTS = "clients";
    private CmdbObject cmdbObject;

    private final Map links = new HashMap();

    private final CmdbLinks linksVec = CmdbLinkFactory.createLinks();

    /**
     * constructor
     */
    public DependencyHolder(CmdbObject object)
    {
        cmdbObject = object;
    }

    /**
     * adds a dependency link and its end1 object, grouped by dependency name and source.
     * @param link
     */
    public void addLink(CmdbLink link, CmdbObject end1)
    {
        // Both properties must be present on each link; a missing one fails with a
        // NullPointerException.
        String name = link.getProperty("dependency_name").getValue().toString();
        String source = link.getProperty("dependency_source").getValue().toString();
        String label = getHash(name, source);
        CmdbObjects objects = (CmdbObjects) links.get(label);
        if (objects == null)
        {
            objects = CmdbObjectFactory.createObjects();
            links.put(label, objects);
            // Only the first link of each name and source group is kept in linksVec; later links
            // add only their end1 object.
            linksVec.add(link);
        }
        objects.add(end1);
    }

    /**
     * builds a key from the name and source properties.
     */
    private String getHash(String name, String source)
    {
        return new StringBuffer().append(name).append(IN_HASH).append(source).toString();
    }

    /**
     * get an empty OSH object.
     * @return
     */
    public ObjectStateHolder getOsh()
    {
        // Always returns a new empty holder; none of the collected link data goes into it.
        return new ObjectStateHolder();
    }
}
