/*
 * Creates link collections; callers outside the package reach SimpleLinks and SimpleFatLinks only
 * through these methods.
 */
package dortanor.framework.server.correlation.runtime.actions.links;

public class LinksFactory {

    public static FatLinks createFatLinks() {
        return new SimpleFatLinks();
    }

    public static Links createLinks() {
        return new SimpleLinks();
    }

    public static Links createLinks(int size) {
        return new SimpleLinks(size);
    }
}
