package dortanor.common.system.types.vectors;

import dortanor.common.system.types.correlation.ImpactData;
import dortanor.common.system.types.events.EventContainerId;
import dortanor.common.system.types.events.EventContainerIdList;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;

/**
 *
 * <p>ImpactDataVector is a collection of ImpactData
 * The elements of the collection are instances of type <b>ImpactData</b>.
 */
public class ImpactDataVector extends BaseVector implements Serializable
{
	public ImpactDataVector(){}


	public final ImpactData get( int i )
	{
		return (ImpactData)getBase(i);
	}

	public final void add( ImpactData impactData )
	{
		super.add(impactData);
	}

	public final void set( int i, ImpactData impactData )
	{
		if( i <= size() ) {
			super.setBase(i,impactData);
		}
	}
	/**
	 * remove element at index i
	 */
	public final ImpactData remove( int i )
	{
		return (ImpactData)removeBase(i);
	}

	public final boolean remove( ImpactData impactData )
	{
		return removeBase(impactData);
	}

	public final EventContainerIdList getIds()
	{
		EventContainerIdList ids = new EventContainerIdList();
		for(int i=0;i<size();i++) {
			ImpactData impactData = get(i);
			ids.add(impactData.getId());
		}
		return ids;
	}

	public final ImpactData getImpactDataById(EventContainerId id)
	{
		ImpactData impactData = null;

		for(int i=0;i<this.size();i++){
			impactData = get(i);
			// Ids are compared with equals, so an equal but distinct EventContainerId instance is found.
			if(impactData.getId() == id || (id != null && id.equals(impactData.getId()))){
				return impactData;
			}
			impactData = null;
		}

		return impactData;
	}
	
	/**
	 * This returns -1 when nothing matches; an element matches when its id holds an equal object id.
	 */
	public final int getIndexById(CmdbObjectID id) {
        ImpactData impactData = null;
        int index = -1;
        
        for(int i=0;i<this.size();i++){
            impactData = get(i);
            if(EventContainerId.Factory.restoreFromObjectId(id).equals(impactData.getId())){
                index = i;
                break;
            }
            // Resetting index here keeps -1 unless the loop breaks on a match.
            index = -1;
        }
        
        return index;
    }
}
