/*
 * Contract for a map symbol with a temporary type, a remembered previous parent id, a settable
 * parent id and a label.
 */
package dortanor.server.mapserver.symbols;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

public interface IMapSymbol {
	
	public abstract int getTempType();   
	public abstract void setTempType(int value);   
	
	public abstract CmdbObjectID getOldParentId();
	public abstract void setOldParentId(CmdbObjectID id);
	
	public abstract void setParentId(CmdbObjectID parentId);
	
	public abstract String getLabel();   
	
}
