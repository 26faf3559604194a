package dortanor.server.mapserver.symbols;

import dortanor.common.system.types.AttributeStateHolder;
import dortanor.common.system.types.ObjectStateHolder;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * the class represents the special link between two meta-link
 * 
 * it contains 2 real end (CMDB-ID) according to the situation it get from the
 * real link
 * 
 */
public class MapSymbolLinkMeta extends MapSymbolLink {
    CmdbObjectID realEnd1;

    CmdbObjectID realEnd2;

    public MapSymbolLinkMeta(MapSymbolLink link) {
        super(link);
        this.setNodeClass("maplinkmeta");
    }

    public MapSymbolLinkMeta(MapSymbolLink link, CmdbObjectID realEnd1, CmdbObjectID realEnd2) {
        this(link);

        this.realEnd1 = realEnd1;
        this.realEnd2 = realEnd2;
        // Already set by this(link); set again here with the same value.
        this.setNodeClass("maplinkmeta");
    }

    /**
	 * @see MapSymbolLink#toOSH()
	 * @return the result of MapSymbolLink.toOSH with the 2 real end of the link
	 */
    public ObjectStateHolder toOSH() {
        ObjectStateHolder osh = super.toOSH();
        try {
            osh.setAttribute(new AttributeStateHolder("maplinkmeta_realend1", realEnd1));
            osh.setAttribute(new AttributeStateHolder("maplinkmeta_realend2", realEnd2));
        } catch (Exception e) {
            cat.error("MapSymbolLinkMeta.toOSH failed !", e);
        }
        return osh;
    }

    public CmdbObjectID getRealEnd1() {
        return realEnd1;
    }

    public void setRealEnd1(CmdbObjectID id) {
        realEnd1 = id;
    }

    public CmdbObjectID getRealEnd2() {
        return realEnd2;
    }

    public void setRealEnd2(CmdbObjectID id) {
        realEnd2 = id;
    }

    /**
	 * display for logging
	 * 
	 * @see dortanor.server.mapserver.symbols.MapSymbolLink#toString()
	 */
    public String toString() {
        return super.toString() + "real end 1 : " + this.realEnd1 + "real end 2 : " + this.realEnd2;
    }

}
