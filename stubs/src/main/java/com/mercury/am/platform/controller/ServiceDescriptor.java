// Stand-in for the outside service host: one service run for one customer.
package com.mercury.am.platform.controller;

public class ServiceDescriptor {

	private final Service service;

	private final int customerID;

	private ServiceDescriptor(Service service, int customerID) {
		this.service = service;
		this.customerID = customerID;
	}

	public static ServiceDescriptor getDescriptor(Service service, int customerID) {
		return new ServiceDescriptor(service, customerID);
	}

	public Service getService() {
		return service;
	}

	public int getCustomerID() {
		return customerID;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ServiceDescriptor)) {
			return false;
		}
		ServiceDescriptor other = (ServiceDescriptor) obj;
		return service == other.service && customerID == other.customerID;
	}

	public int hashCode() {
		return service.hashCode() * 31 + customerID;
	}

	public String toString() {
		return service + " for customer " + customerID;
	}
}
