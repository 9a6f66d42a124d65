/*
 * STAND-IN for the status publisher that watches the GoldenGate instances: sends one status
 * message to the console's topic at the broker's TCP address.
 *   mvn -q compile exec:java -Dexec.mainClass=standin.StatusPublisher -Dexec.args="east 3 2 1 now"
 * Arguments: commonName processCount runningCount eventCount timestamp [broker URL]
 */
package standin;

import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnectionFactory;

public class StatusPublisher {

  public static void main(String[] args) throws Exception {
    String url = args.length > 5 ? args[5] : "tcp://127.0.0.1:61616";
    TopicConnection conn = new ActiveMQConnectionFactory(url).createTopicConnection();
    try {
      TopicSession session = conn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      Message msg = session.createMessage();
      msg.setStringProperty("commonName", args[0]);
      msg.setIntProperty("processCount", Integer.parseInt(args[1]));
      msg.setIntProperty("runningCount", Integer.parseInt(args[2]));
      msg.setIntProperty("eventCount", Integer.parseInt(args[3]));
      msg.setStringProperty("timestamp", args[4]);
      session.createPublisher(session.createTopic("acon.status")).publish(msg);
    } finally {
      conn.close();
    }
  }
}
