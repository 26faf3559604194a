/*
 * Fat link collection built on SimpleLinks, with each FatLink stored in the inherited list.
 * getFatLink casts entries back to FatLink, and asLinks returns this same object.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

public class SimpleFatLinks extends SimpleLinks implements FatLinks {

    SimpleFatLinks() {
        super();
    }

    SimpleFatLinks(int size) {
        super(size);
    }

    public void add(FatLink item) {
        super.add(item);
    }

    public boolean remove(FatLink item) {
        return super.remove(item);
    }

    public FatLink getFatLink(int index) {
        return (FatLink) super.get(index);
    }

    /**
     * Merges through the other collection's Links view, so its entries are appended to this list
     * in their order.
     */
    public void addAll(FatLinks items) {
        super.addAll(items.asLinks());
    }
    
    public Links asLinks() {
        return this;
    }
}
