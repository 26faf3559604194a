// Stand-in for the outside service host: a named service type, one instance per name.
package com.mercury.am.platform.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Service {

	private static final Map<String, Service> SERVICES = new ConcurrentHashMap<String, Service>();

	private final String name;

	private Service(String name) {
		this.name = name;
	}

	public static Service getService(String name) {
		return SERVICES.computeIfAbsent(name, Service::new);
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
