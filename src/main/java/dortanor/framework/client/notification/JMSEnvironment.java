package dortanor.framework.client.notification;

import java.util.Hashtable;

/**
 * Environment of the JMS notification adapters: it is both the JNDI environment of their initial
 * context and the holder of the notification settings (retry number as Integer, retry interval in
 * msec as Long, connection factory and topic JNDI names as String). A new instance is empty.
 */
public class JMSEnvironment extends Hashtable {

	/**
	 * Nothing is preset, unlike RmiEnvironment, which fills its context factory and provider url.
	 */
	public JMSEnvironment() {
		super();
	}
}
