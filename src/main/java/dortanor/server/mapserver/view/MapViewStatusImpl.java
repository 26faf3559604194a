package dortanor.server.mapserver.view;

import dortanor.common.system.types.mapsymbols.MapViewStatus;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * Status of one map view: READY, IN_REBUILD or IN_DELETE. Only one of name or id is set, depending
 * on the constructor, so logs show the other as null.
 */
public class MapViewStatusImpl implements MapViewStatus, Serializable {
	private static Category cat = Category.getInstance(MapViewStatusImpl.class.getName());

	public static final int READY = 0;
	public static final int IN_REBUILD = 1;
	public static final int IN_DELETE = 2;	
	
	private String _viewName;
	private CmdbObjectID _viewId;
	
	private int _status = READY;

	MapViewStatusImpl(String viewName){
		_viewName = viewName;
	}
	
	MapViewStatusImpl(CmdbObjectID viewId){
		_viewId = viewId;
	}
	
	/**
	 * Set Status of Map View 
	 * @param newStatus
	 */
	void setStatus(int newStatus){
		// Any value outside the three constants is logged and ignored, so _status always holds a
		// known constant.
		switch(newStatus){
			case READY:
			case IN_REBUILD:
			case IN_DELETE:
				// Logs only real transitions; setting the current status again is silent.
				if(_status != newStatus && cat.isInfoEnabled()){
					cat.info(new StringBuffer().append("viewName: ").append(_viewName).append(", viewId: ").append(_viewId).append(". changing status from ").append(getStatusName(_status)).append(" to ").append(getStatusName(newStatus)).toString());
				}
				_status = newStatus;
				break;
			default:
				// unknown status, don't change status
				cat.warn(new StringBuffer().append("view ").append(_viewName).append(". trying to set unknown status: ").append(getStatusName(newStatus)).append(". current status: ").append(getStatusName(_status)).toString());
		}
	} 
	
	/**
	 * Get Status of Map View
	 * @return status
	 */
	public int getStatus(){
		return _status;
	}
	
	/**
	 * Get String Of Status constant
	 * @return Status String
	 */
	public String getStatusName(){
		return getStatusName(_status);
	}
	
	/**
	 * Get boolean status, if view ready to show
	 * @return <code>true</code> if status equals to READY
	 */
	public boolean isReady(){
		return (_status == READY);
	}
	
	/**
	 * 
	 * @param status read status number
	 * @return String value of status constat
	 */
	public static String getStatusName(int status){
		// Unknown values map to "unknown" rather than throwing, so the warning above can still
		// print them.
		switch(status){
			case READY:
				return "READY";
			case IN_REBUILD:
				return "IN_REBUILD";
			case IN_DELETE:
				return "IN_DELETE";
			default :
				return "unknown";
		}
	}

}
