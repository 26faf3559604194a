package dortanor.server.mapserver.symbols;

import dortanor.common.system.types.ObjectStateHolder;
import dortanor.common.system.types.mapsymbols.SymbolLayer;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

/**
 * Map layer that records a type string next to the symbol layer state.
 */
public class MapLayer extends SymbolLayer {
String type = null;
	

public ObjectStateHolder toOSH() {        
	return super.toOSH();
}

public MapLayer(String type) {
	super();
	this.type = type;
}
public MapLayer(
		CmdbObjectID fatherId,
		String type)
{
	super();    
	parentId = fatherId;    
	this.type = type;
}

}
