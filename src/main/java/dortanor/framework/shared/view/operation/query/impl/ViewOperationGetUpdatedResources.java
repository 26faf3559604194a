/*
 * Fetches the resources of a named subsystem that changed since a given date and returns them as a
 * byte array. executeQuery parses the date string, asks a new PackageManager built for the default
 * customer for the changed resources, and stores them both in the field and in the response under
 * RESULT_KEY. updateQueryWithResponse reads the same key back, so getResult works on either side
 * of the exchange.
 */
package dortanor.framework.shared.view.operation.query.impl;

import dortanor.common.utils.parser.DateParser;
import dortanor.framework.server.view.manager.ViewQuerySubsystemManager;
import dortanor.framework.shared.base.MamConstants;
import dortanor.framework.shared.manage.MamResponse;
import dortanor.framework.shared.manage.impl.MamResponseException;
import dortanor.server.packaging.PackageManager;

import java.util.Date;

import org.apache.log4j.Category;

public class ViewOperationGetUpdatedResources extends AbstractViewQuery {

	static Category cat = Category.getInstance(ViewOperationGetUpdatedResources.class.getName());

	private static final String RESULT_KEY = "GET_UPDATED_RESOURCES_KEY";

	private String subsystem;
	private String lastUpdateDate;
	private byte[] result;

	/**
	 * Constructor
	 * @param subsystem 
	 * @param lastUpdateDate
	 */
	public ViewOperationGetUpdatedResources(String subsystem, String lastUpdateDate) {
		this.subsystem = subsystem;
		this.lastUpdateDate = lastUpdateDate;
	}

	public void executeQuery(ViewQuerySubsystemManager manager, MamResponse response) throws MamResponseException {

		try {
			// Parse the received date string
			Date lastUpdate = null;
			// A null date string leaves lastUpdate null, and that null is passed as is to
			// getChangedResources.
			if (lastUpdateDate != null) {
				lastUpdate = DateParser.parse(lastUpdateDate);
			}
			
			if (cat.isDebugEnabled()) {
			    cat.debug("got from gui last update date " + lastUpdate + " subsystem " + subsystem);
			}
			
			// Make an instance of the PackageManager
			PackageManager packageManager = new PackageManager(MamConstants.Customer.Default.ID.getID(), null, true);
			result = packageManager.getChangedResources(subsystem,  lastUpdate);

			// Any failure in parsing or fetching is wrapped below with the response id.
			response.addResult(RESULT_KEY, result);

		} catch (Exception e) {
			throw new MamResponseException(e, response.getID());
		}
	}

	public void updateQueryWithResponse(MamResponse response) {
		result = (byte[]) response.getResult(RESULT_KEY);
	}

	public byte[] getResult() {
		return result;
	}
}
