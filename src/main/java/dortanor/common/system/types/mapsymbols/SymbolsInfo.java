package dortanor.common.system.types.mapsymbols;

import java.util.Collection;
import java.util.Vector;

/**
 * <p>Title: SymbolsInfo</p>
 * <p>Description: an object, which stores the symbols: links and nodes, and an optional symbol layer.</p>
 *
 */
public class SymbolsInfo
{

  /** contains all the nodes related to this  SymbolsInfo */
  protected Vector SymbolsNodes;

  /** contains all the links related to this  SymbolsInfo */
  protected Vector SymbolesLinks;

  /** symbol layer associated with  this  SymbolsInfo, default layer is <code>null</code>. */
  protected SymbolLayer symbolLayer = null;

  /** creates empty SymbolsInfo */
  public SymbolsInfo() {
    this.SymbolsNodes = new Vector();
    this.SymbolesLinks = new Vector();
  }

  public SymbolsInfo(SymbolsInfo symbolInfo) {
    // Shares the same vectors with the source, so nodes added to either object show up in both.
    SymbolsNodes = symbolInfo.SymbolsNodes;
    SymbolesLinks = symbolInfo.SymbolesLinks;
    symbolLayer = symbolInfo.symbolLayer;
  }

  public SymbolLayer getSymbolLayer() {
    return this.symbolLayer;
  }

  public void setSymbolLayer(SymbolLayer layer) {
    this.symbolLayer = layer;
  }

  public int getNodesSize() {
    return SymbolsNodes.size();
  }

  public SymbolNode getNodeAt(int index) throws ArrayIndexOutOfBoundsException {
    // Throws ClassCastException if the node vector holds something other than a SymbolNode.
    SymbolNode node = (SymbolNode) SymbolsNodes.elementAt(index);
    return node;
  }

  public SymbolNode[] getNodes() throws ArrayStoreException {
    // Throws ArrayStoreException if addNodes put in something other than a SymbolNode.
    SymbolNode[] nodes = (SymbolNode[]) SymbolsNodes.toArray(new SymbolNode [SymbolsNodes.size()]);
    return nodes;
  }

  public void addNode(SymbolNode node) {
    SymbolsNodes.add(node);
  }

  public void addNodes(Collection nodes) {
    SymbolsNodes.addAll(nodes);
  }

  public int getLinksSize() {
    return SymbolesLinks.size();
  }

  public SymbolLink getLinkAt(int index) throws ArrayIndexOutOfBoundsException {
    SymbolLink link = (SymbolLink) SymbolesLinks.elementAt(index);
    return link;
  }

  public SymbolLink[] getLinks() throws ArrayStoreException {
    SymbolLink[] links = (SymbolLink[]) SymbolesLinks.toArray(new SymbolLink [SymbolesLinks.size()]);
    return links;
  }

  public void addLink(SymbolLink link) {
    SymbolesLinks.add(link);
  }

  public void addLinks(Collection links) {
    SymbolesLinks.addAll(links);
  }

  public void addAutomatic(SymbolBase obj) {
    // Any object that is neither a node nor a link is ignored without error.
    if (obj instanceof SymbolNode) {
      addNode((SymbolNode)obj);
    }
    else if (obj instanceof SymbolLink) {
      addLink((SymbolLink)obj);
    }
  }

}
