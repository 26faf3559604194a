/*
 * Exception raised when installing, removing or updating packages and their resources fails.
 */
package dortanor.framework.shared.packaging;

import dortanor.common.system.exceptions.DortanorException;

public class PackageException extends DortanorException {
	
	/**
	 * Only the four-argument constructor sets these three public fields; the other constructors
	 * leave them null and false.
	 */
	public String currPackage;
	public String currResource;
	public boolean isRemoveProblem;
	
	
	
	/**PackageException, This exception is thrown during installation, removal and update of packages and thier resources*/
	public PackageException(String message
			, String currPackage
			, String lastInstalledResource
			, boolean isRemoveProblem){
		super(message);
		this.currPackage = currPackage;
		// The constructor's lastInstalledResource argument is stored here as the current resource.
		this.currResource = lastInstalledResource;
		this.isRemoveProblem = isRemoveProblem;
	}
	
	/**
	 * The errorType value goes unchanged to DortanorException.
	 */
	public PackageException(Exception e, int errorType) {
		super(e, errorType);
	}

	public PackageException(String msg) {
		super(msg);
	}

	public PackageException(String msg, int errorType) {

		super(msg, errorType);
	}

	public PackageException(Exception e) {
		super(e);
	}

	public PackageException(String msg, Exception e) {
		super(msg, e);
	}
	
}
