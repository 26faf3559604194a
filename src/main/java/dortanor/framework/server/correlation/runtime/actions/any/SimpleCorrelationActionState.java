/*
 * Stores links in a map keyed by pattern id and applies each add, removal and filter to the links
 * of one key. An entry is created by the first putAll for its key. Each removal scans all links of
 * the key once per given id and returns what it removed. When a key has no entry, removals return
 * an empty collection and the filters leave the given sets unchanged.
 */
package dortanor.framework.server.correlation.runtime.actions.any;

import dortanor.framework.server.correlation.runtime.actions.links.Link;
import dortanor.framework.server.correlation.runtime.actions.links.Links;
import dortanor.framework.server.correlation.runtime.actions.links.LinksFactory;
import dortanor.framework.server.correlation.types.CmdbIdWrapper;
import dortanor.framework.server.correlation.types.CmdbIdWrappers;

import com.mercury.infra.utils.logger.Log;
import com.mercury.infra.utils.logger.LogFactory;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObject;
import com.mercury.topaz.cmdb.shared.model.object.CmdbObjects;
import com.mercury.topaz.cmdb.shared.tql.definition.id.CmdbPatternID;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimpleCorrelationActionState
  implements AnyCorrelationActionState
{
  static Log log = LogFactory.getEasyLog(SimpleCorrelationActionState.class);
  /**
   * Maps each pattern id to its Links. Entries are created only in putAll and dropped only in
   * removeAll.
   */
  private Map maps = new HashMap();

  /**
   * For each id the key's links are scanned, and every link containing that id as a trigger is
   * moved to the result, so the cost grows with ids times links. Half the id count is only the
   * starting size of the result.
   */
  public Links removeTriggers(CmdbIdWrappers objects, CmdbPatternID key)
  {
    Links links = LinksFactory.createLinks(objects.size() / 2);
    Links source = get(key);
    if (source == null) {
      return links;
    }
    Iterator oitr = objects.iterator();
    while (oitr.hasNext()) {
      CmdbIdWrapper id = (CmdbIdWrapper)oitr.next();

      Iterator itr = source.iterator();
      while (itr.hasNext()) {
        Link link = (Link)itr.next();
        if (link.containesTrigger(id)) {
          itr.remove();
          links.add(link);
        }
      }
    }
    return links;
  }

  /**
   * Works like the id version, but first turns each object's id into a wrapper before the scan.
   */
  public Links removeTriggers(CmdbObjects objects, CmdbPatternID key) {
    Links links = LinksFactory.createLinks(objects.size() / 2);
    Links source = get(key);
    if (source == null) {
      return links;
    }
    ReadOnlyIterator oitr = objects.getObjectsIterator();
    while (oitr.hasNext()) {
      CmdbObject obj = (CmdbObject)oitr.next();
      CmdbIdWrapper id = CmdbIdWrapper.Factory.getIdByObject(obj.getID());

      Iterator itr = source.iterator();
      while (itr.hasNext()) {
        Link link = (Link)itr.next();
        if (link.containesTrigger(id)) {
          itr.remove();
          links.add(link);
        }
      }
    }
    return links;
  }

  private Links get(CmdbPatternID key)
  {
    return (Links)this.maps.get(key);
  }

  /**
   * Both the node and the id must match, so a link to the same object under another node is kept.
   */
  public Links removeAffected(PatternElementNumber node, CmdbObjects objects, CmdbPatternID key)
  {
    Links links = LinksFactory.createLinks();
    Links source = get(key);
    if (source == null) {
      return links;
    }
    ReadOnlyIterator oitr = objects.getObjectsIterator();
    while (oitr.hasNext()) {
      CmdbObject obj = (CmdbObject)oitr.next();
      CmdbIdWrapper id = CmdbIdWrapper.Factory.getIdByObject(obj.getID());

      Iterator itr = source.iterator();
      while (itr.hasNext()) {
        Link link = (Link)itr.next();
        if ((link.getAffectedNode().equals(node)) && 
          (link.getAffected().equals(id))) {
          itr.remove();
          links.add(link);
        }
      }
    }
    return links;
  }

  /**
   * Drops the whole entry for the key and returns its links, or null when the key has no entry.
   */
  public Links removeAll(CmdbPatternID key) {
    Links set = remove(key);
    return set;
  }

  private Links remove(CmdbPatternID key) {
    return (Links)this.maps.remove(key);
  }

  /**
   * The first call for a key creates its collection, sized to the incoming links.
   */
  public void putAll(Links newLinks, CmdbPatternID key)
  {
    Links links = get(key);
    if (links == null) {
      links = LinksFactory.createLinks(newLinks.size());
      put(key, links);
    }
    links.addAll(newLinks);
  }

  private void put(CmdbPatternID key, Links links) {
    this.maps.put(key, links);
  }

  /**
   * Removes ids through the set's own iterator while walking it. If the key has no links, every id
   * stays.
   */
  public void filter4Add(CmdbIdWrappers currentAdd, CmdbPatternID key)
  {
    Iterator itr = currentAdd.iterator();
    Links links = get(key);
    if (links == null) {
      return;
    }
    while (itr.hasNext()) {
      CmdbIdWrapper id = (CmdbIdWrapper)itr.next();
      if (links.containesTrigger(id))
        itr.remove();
    }
  }

  /**
   * If the key has no links, every id stays, and a later removeTriggers for that key then returns
   * an empty result.
   */
  public void filter4Remove(CmdbIdWrappers currentRemove, CmdbPatternID key)
  {
    Iterator itr = currentRemove.iterator();
    Links links = get(key);
    if (links == null) {
      return;
    }
    while (itr.hasNext()) {
      CmdbIdWrapper id = (CmdbIdWrapper)itr.next();
      if (!links.containesTrigger(id))
        itr.remove();
    }
  }
}
