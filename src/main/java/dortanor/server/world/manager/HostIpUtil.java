/*
 * Caches which hosts each IP belongs to, keyed by IP object id, for lookups by host key. Callers
 * first collect keys with addKey and then call loadCache. loadCache turns each convertible key
 * into an IP id and runs one ad-hoc TQL query for host nodes joined to those IPs by contained
 * links. Each returned link adds its host to the set stored for its IP. lookupByHostKey converts a
 * key the same way and reads the map. Pending keys are cleared only after a query runs, and the
 * map keeps growing across loads.
 */
package dortanor.server.world.manager;

import dortanor.common.utils.HostKeyUtil;
import dortanor.server.common.cmdb.CmdbConverter;
import dortanor.server.common.cmdb.CmdbFacade;

import com.mercury.topaz.cmdb.shared.common.qualifiedname.CmdbQualifiedNameFactory;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLink;
import com.mercury.topaz.cmdb.shared.model.link.CmdbLinks;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;
import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectIds;
import com.mercury.topaz.cmdb.shared.model.object.id.impl.CmdbObjectIdsFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.ModifiablePattern;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternGraph;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.ModifiablePatternNode;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.PatternLink;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ElementClassCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.LinkCardinality;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.ModifiableNodeLinksCondition;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.condition.impl.PatternConditionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.graph.impl.PatternGraphFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.group.PatternGroupId;
import com.mercury.topaz.cmdb.shared.tql.definition.id.PatternElementNumber;
import com.mercury.topaz.cmdb.shared.tql.definition.id.impl.PatternElementNumberFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.impl.PatternDefinitionFactory;
import com.mercury.topaz.cmdb.shared.tql.definition.layout.impl.PatternLayoutFactory;
import com.mercury.topaz.cmdb.shared.tql.operation.query.impl.TqlQueryGetAdHocMap;
import com.mercury.topaz.cmdb.shared.tql.result.TqlResultMap;
import com.mercury.topaz.cmdb.shared.util.iterator.ReadOnlyIterator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Category;

public class HostIpUtil {
  static Class hostIpUtilClass;

  /**
   * Logger created when the class is initialised; the class reference comes from classForName.
   */
  static Category cat = Category.getInstance(hostIpUtilClass == null ? (hostIpUtilClass = classForName("dortanor.server.world.manager.HostIpUtil"))
      : hostIpUtilClass);

  /**
   * Element numbers naming the IP node, host node and link in the pattern; LINK_NODE_NUMBER also
   * reads the links back from the result map.
   */
  private static final PatternElementNumber IP_NODE_NUMBER = PatternElementNumberFactory.createElementNumber(1);
  private static final PatternElementNumber HOST_NODE_NUMBER = PatternElementNumberFactory.createElementNumber(2);
  private static final PatternElementNumber LINK_NODE_NUMBER = PatternElementNumberFactory.createElementNumber(3);
  private static final ElementClassCondition IP_CLASS_CONDITION = PatternConditionFactory.createElementClassCondition(
      CmdbQualifiedNameFactory.createCmdbQualifiedName("", HostIpFinals.CLASS_IP), true);
  private static final ElementClassCondition HOST_CLASS_CONDITION = PatternConditionFactory.createElementClassCondition(
      CmdbQualifiedNameFactory.createCmdbQualifiedName("", HostIpFinals.CLASS_HOST), true);
  private static final ElementClassCondition LINK_CLASS_CONDITION = PatternConditionFactory.createElementClassCondition(
      CmdbQualifiedNameFactory.createCmdbQualifiedName("", HostIpFinals.CLASS_LINK), true);

  /**
   * Maps an IP CmdbObjectID to a HashSet of host ids; nothing here ever clears it.
   */
  private HashMap cache = new HashMap();
  /**
   * Host keys waiting for the next loadCache; a HashSet, so a repeated key is stored once.
   */
  private HashSet keys = new HashSet();

  public void addKey(String key) {
    keys.add(key);
  }

  public void loadCache() {
    // Without pending keys nothing happens, not even the debug log.
    if ((keys != null) && (!keys.isEmpty())) {
      ModifiablePattern pattern = createPattern();
      int hostCount = 0;
      int keysCount = keys.size();

      // A null pattern means no key produced an IP id; then no query runs and the keys stay
      // pending.
      if (pattern != null) {
        TqlQueryGetAdHocMap operation = new TqlQueryGetAdHocMap(pattern, PatternLayoutFactory.createLayout());
        CmdbFacade.getApi().executeCMDBOperation(operation, CmdbFacade.CONTEXT);
        TqlResultMap result = operation.getResultMap();

        // Without a link element in the result no host is added and the logged count stays 0.
        if (result.containsElementNumber(LINK_NODE_NUMBER)) {
          CmdbLinks links = result.getLinks(LINK_NODE_NUMBER);
          ReadOnlyIterator iter = links.getLinksIterator();

          while (iter.hasNext()) {
            CmdbLink link = (CmdbLink) iter.next();

            // add takes the IP first, so end two is used as the IP and end one as the host,
            // matching the pattern link built from host to IP.
            add(link.getEnd2(), link.getEnd1());
          }
          // Counts returned links, so a host linked to several IPs is counted once per link.
          hostCount = links.size();
        }
        keys.clear();
      }

      if (cat.isDebugEnabled()) {
        cat.debug("Host cache loaded " + hostCount + " host(s) by " + keysCount + " key(s)");
      }
    }
  }

  /**
   * Returns null when no IP id is available; otherwise a pattern with IP nodes limited to the
   * collected ids and any host node, joined by a contained link.
   */
  private ModifiablePattern createPattern() {
    ModifiablePattern pattern = null;
    CmdbObjectIds ipIds = getConditionIds();
    if ((ipIds == null) || (ipIds.isEmpty())) {
      return pattern;
    }

    ModifiablePatternNode ipNode = PatternGraphFactory.createModifiablePatternNode(IP_NODE_NUMBER,
    		PatternConditionFactory.createElementCondition(IP_CLASS_CONDITION, null, ipIds), 
    		false, null, "IPs");

    ModifiablePatternNode hostNode =
    		PatternGraphFactory.createModifiablePatternNode(HOST_NODE_NUMBER,
            									PatternConditionFactory.createElementCondition(HOST_CLASS_CONDITION),
            									false, null, "Hosts");

    // Host is passed as end one and IP as end two, which fixes the link direction relied on in
    // loadCache.
    PatternLink link = createPatternLink(hostNode, ipNode);

    ModifiablePatternGraph graph = PatternGraphFactory.createModifiableGraph();
    graph.addNode(ipNode);
    graph.addNode(hostNode);
    graph.addLink(link);

    pattern = PatternDefinitionFactory.createPattern("", "Host cache", PatternGroupId.PATTERN_GROUP_TOPOLOGY, graph);
    return pattern;
  }

  /**
   * Builds the contained link between the two nodes and gives both nodes the same link cardinality
   * condition.
   */
  private PatternLink createPatternLink(ModifiablePatternNode endOne, ModifiablePatternNode endTwo)
  {
    PatternLink link = PatternGraphFactory.createPatternLink(LINK_NODE_NUMBER, endOne.getElementNumber(), endTwo.getElementNumber(),
            							PatternConditionFactory.createElementCondition(LINK_CLASS_CONDITION), true, true);

    LinkCardinality cardinality = PatternConditionFactory.createLinkCardinality(3, 1, -1);

    setCardinality(endOne, cardinality);
    setCardinality(endTwo, cardinality);

    return link;
  }

  /**
   * Gives the node a new links condition holding only this cardinality, replacing any it had.
   */
  private void setCardinality(ModifiablePatternNode node, LinkCardinality cardinality)
  {
    ModifiableNodeLinksCondition nodeCondition = PatternConditionFactory.createNodeLinksCondition();
    nodeCondition.addLinkCardinality(cardinality);
    node.setLinksCondition(nodeCondition);
  }

  /**
   * Returns the stored set of host ids for the key's IP, or null when the key cannot be turned
   * into an IP id or no host was loaded for that IP; a failing key is only logged.
   */
  public Collection lookupByHostKey(String hostKey) {
    Object result;

    try {
      result = cache.get(getIpId(hostKey));
    } catch (Exception e) {
      result = null;
      cat.warn("Failed on host lookup by key: " + hostKey);
    }
    return (Collection) result;
  }

  /**
   * Hosts for one IP are held in a HashSet, so a host linked twice is stored once.
   */
  public void add(CmdbObjectID ip, CmdbObjectID host) {
    Object container = cache.get(ip);
    Collection hosts;
    if (container == null) {
      hosts = new HashSet();
      cache.put(ip, hosts);
    } else {
      hosts = (Collection) container;
    }
    hosts.add(host);
  }

  /**
   * Builds the ip object id from properties made from the value HostKeyUtil.getIp returns for the
   * key; any failure propagates to the caller.
   */
  private CmdbObjectID getIpId(String hostKey)
    throws Exception
  {
    return CmdbFacade.getDataFactory().createObjectID("ip", CmdbConverter.attributes2CmdbProperties(HostKeyUtil.getIp(hostKey)));
  }

  /**
   * Keys that cannot be converted are logged and skipped, so the result may be empty even when
   * keys are pending.
   */
  private CmdbObjectIds getConditionIds() {
    CmdbObjectIds condition = CmdbObjectIdsFactory.create();
    Iterator iter = keys.iterator();

    while (iter.hasNext()) {
      String nextKey = (String) iter.next();
      try {
        condition.add(getIpId(nextKey));
      } catch (Exception e) {
        cat.warn("Invalid host key: " + nextKey);
      }

    }

    return condition;
  }
	
  /**
   * Turns a missing class into NoClassDefFoundError, so the static logger initialiser needs no
   * checked exception handling.
   */
  static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
