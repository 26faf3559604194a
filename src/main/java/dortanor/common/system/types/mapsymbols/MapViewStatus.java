package dortanor.common.system.types.mapsymbols;

import java.io.Serializable;

/**
 * this is  the view status object
 * it contains the view status
 *
 */
public interface MapViewStatus extends Serializable {

	/**
	 * Status codes returned by getStatus.
	 */
	public final static int READY = 0;
	public final static int IN_REBUILD = 1;
	public final static int IN_DELETE = 2;

	/**
	* getting the status of the view
	* @see MapViewStatus
	*
	*/
	public int getStatus();

	/**
	* getting the name status of the view
	* @see MapViewStatus
	*
	*/
	public String getStatusName();

	/**
	 * if this view is ready returning true
	 */
	public boolean isReady();

};
