// Stand-in for the outside service host: a machine that runs services, known by its host name.
package com.mercury.am.platform.controller;

public class Server {

	private final String name;

	public Server(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object obj) {
		return obj instanceof Server && name.equals(((Server) obj).name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
