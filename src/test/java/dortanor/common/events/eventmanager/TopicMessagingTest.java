package dortanor.common.events.eventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import dortanor.common.system.defines.DortanorSubsystem;
import dortanor.common.system.types.EventMessage;
import dortanor.common.system.types.vectors.StringVector;
import dortanor.framework.server.manage.TestServer;
import dortanor.server.events.activeevent.UpdateRules;

import org.junit.Test;

/**
 * JMS: the start runs the broker and binds the jms names; a rule change sent by the program's
 * topic sender reaches its durable receiver of that subsystem's topic.
 */
public class TopicMessagingTest {

  @Test
  public void rulesUpdateReachesReceiver() throws Exception {
    TestServer.start();
    MessageReceiverOnDemand receiver = new MessageReceiverOnDemand();
    try {
      receiver.initJMSObjects(DortanorSubsystem.EVENT_MANAGER, null, "TopicMessagingTest");
      StringVector names = new StringVector();
      names.add("rule 1");
      UpdateRules.sendEvent(names, "event time rules");

      EventMessage received = receiver.receive(10000);
      assertNotNull(received);
      assertEquals("event_manager_update_rules", received.getEventId());
      assertEquals("event time rules", received.getMessage());
      assertEquals(names, received.getData());
    } finally {
      receiver.close(true);
      TestServer.stop();
    }
  }
}
