// Stand-in for the outside web framework: what a web session knows of its user, here the customer the user works in.
package com.mercury.topaz.webinfra.session;

public class SessionUserData {

	private final int activeCustomerID;

	public SessionUserData(int activeCustomerID) {
		this.activeCustomerID = activeCustomerID;
	}

	public int getActiveCustomerID() {
		return activeCustomerID;
	}
}
