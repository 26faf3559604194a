/*
 * Callback contract for code that wants raw JMS messages from a subscribed topic.
 */
package dortanor.common.events.eventmanager;

import javax.jms.Message;

public interface DortanorListener
{
	public  void onEventMessage(Message message);
}
