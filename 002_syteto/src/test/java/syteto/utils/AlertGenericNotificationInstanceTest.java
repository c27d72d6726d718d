package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class AlertGenericNotificationInstanceTest {

  @Test
  public void notificationAndTranscriptTravelThroughAStream() throws Exception {
    AlertGenericNotificationInstance sent = new AlertGenericNotificationInstance(10, "[test-message]", "Test \u00fc {$timestamp}");
    sent.setMessageTextHTML("<html><body><img src=\"cid:123\"></body></html>");
    sent.addEmbeddedHtmlImage(new AlertConfigGenericNotificationEmbeddedHtmlImage(new byte[] {71, 73, 70, 0, -1}, "image/gif", "logo.gif", "123"));
    sent.setCreationTimeStamp(1234567890L);
    AlertGenericNotificationInstance headlineOnly = new AlertGenericNotificationInstance(1, "", "no text");
    AlertConfigGenericDeviceTransmissionTranscript transcript = new AlertConfigGenericDeviceTransmissionTranscript();
    transcript.log("< 250 OK");
    transcript.setTransmissionStatus(AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_OK);

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);
    sent.writeObject(out);
    headlineOnly.writeObject(out);
    transcript.writeObject(out);
    out.writeInt(42);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer.toByteArray()));

    AlertGenericNotificationInstance received = new AlertGenericNotificationInstance();
    received.readObject(in);
    assertEquals(10, received.getNotificationType());
    assertEquals("[test-message]", received.getMessagePrefix());
    assertEquals("Test \u00fc {$timestamp}", received.getMessageHeadline());
    assertEquals(sent.getMessageTextHTML(), received.getMessageTextHTML());
    assertEquals(1234567890L, received.getCreationTimeStamp());
    AlertConfigGenericNotificationEmbeddedHtmlImage image = received.getEmbeddedHtmlImages()[0];
    assertArrayEquals(new byte[] {71, 73, 70, 0, -1}, image.getImageData());
    assertEquals("123", image.getContentId());
    AlertGenericNotificationInstance second = new AlertGenericNotificationInstance();
    second.readObject(in);
    assertNull(second.getMessageTextHTML());
    AlertConfigGenericDeviceTransmissionTranscript receivedTranscript = new AlertConfigGenericDeviceTransmissionTranscript();
    receivedTranscript.readObject(in);
    assertEquals(AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_OK, receivedTranscript.getTransmissionStatus());
    assertArrayEquals(new String[] {"< 250 OK"}, receivedTranscript.getTranscriptLog());
    assertEquals(42, in.readInt());
  }
}
