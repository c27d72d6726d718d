package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlertConfigTest {

  @Test
  public void xmlRoundTrip() throws Exception {
    AlertConfig config = new AlertConfig();
    config.setAlertsEnabled(true);
    config.setGenericMessagePrefix("<Lab & \"Test\"> ");
    AlertConfigSMTPServerDevice smtp = config.getNotificationDevices().getSMTPServerDevice();
    smtp.setDeviceEnabled(true);
    smtp.setSMTPServerIPorDNSname("127.0.0.1:2525");
    smtp.setFromEmailAddress("agent@example.test");
    smtp.setToEmailAddresses("a@example.test, b@example.test");
    config.getNotificationDevices().getClickatellHTTPSMSServerDevice().setMobileNumbers(
        AlertConfigClickatellHTTPSMSServerDevice.parseAndAdjustMobileNumbersToString("+41 79 123 45 67; 0049-170-1234567,,"));
    config.getNotificationConditions().setPeriodicIntervalMinutes(30);
    AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded rate =
        config.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded();
    rate.setNotificationEnabled(true);
    rate.setSessionFailureRateLimit(7);
    rate.setNotificationType(AlertConfig.NOTIFICATION_TYPE_ERROR);
    rate.setCancelMessageHeadline("rate ok again: {$sessionFailureRate} %");

    AlertConfig read = AlertConfig.readFromXmlByteArray(config.writeToXmlByteArray());
    assertTrue(read.alertsEnabled());
    assertEquals("<Lab & \"Test\"> ", read.getGenericMessagePrefix());
    assertEquals("127.0.0.1:2525", read.getNotificationDevices().getSMTPServerDevice().getSMTPServerIPorDNSname());
    assertEquals("a@example.test, b@example.test", read.getNotificationDevices().getSMTPServerDevice().getToEmailAddresses());
    assertEquals("41791234567,491701234567", read.getNotificationDevices().getClickatellHTTPSMSServerDevice().getMobileNumbers());
    assertEquals(30, read.getNotificationConditions().getPeriodicIntervalMinutes());
    AlertConfigNotificationPeriodicIntervalSessionFailureRateExceeded readRate =
        read.getNotificationConditions().getAlertConfigPeriodicIntervalSessionFailureRateExceeded();
    assertEquals(7, readRate.getSessionFailureRateLimit());
    assertEquals(AlertConfig.NOTIFICATION_TYPE_ERROR, readRate.getNotificationType());
    assertEquals("rate ok again: {$sessionFailureRate} %", readRate.getCancelMessageHeadline());
    assertSame(read.getNotificationDevices().getSMTPServerDevice(),
        read.getNotificationDevices().getAlertDevice(read.getNotificationDevices().getSMTPServerDevice().getDeviceDescription()));

    // a notification is proposed only with alerts, the condition and a ready device enabled
    assertTrue(read.alertTransmissionProposed(readRate));
    assertFalse(read.alertTransmissionProposed(read.getNotificationConditions().getAlertConfigJobEndInfo()));
    read.getNotificationDevices().getSMTPServerDevice().setDeviceEnabled(false);
    assertFalse(read.alertTransmissionProposed(readRate));
  }
}
