package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class AlertConfigSMTPServerDeviceTest {

  @Test
  public void unreachableServerGivesFailedTranscript() throws Exception {
    int closedPort;
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      closedPort = s.getLocalPort();
    }
    AlertConfig config = new AlertConfig();
    AlertConfigSMTPServerDevice smtp = config.getNotificationDevices().getSMTPServerDevice();
    smtp.setSMTPServerIPorDNSname("127.0.0.1:" + closedPort);
    smtp.setFromEmailAddress("agent@example.test");
    assertFalse(smtp.deviceIsReady());                  // no recipient yet
    smtp.setToEmailAddresses("ops@example.test");
    assertTrue(smtp.deviceIsReady());
    AlertConfigGenericDeviceTransmissionTranscript transcript =
        smtp.sendNotification(config, new AlertGenericNotificationInstance(AlertConfig.NOTIFICATION_TYPE_ERROR, "", "x"));
    assertEquals(AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_FAILED, transcript.getTransmissionStatus());
    String[] log = transcript.getTranscriptLog();
    assertTrue(log[log.length - 1], log[log.length - 1].startsWith("*** error: "));
    assertEquals("FAILED", AlertConfigGenericDeviceTransmissionTranscript.transmissionStatusToString(transcript.getTransmissionStatus()));
  }
}
