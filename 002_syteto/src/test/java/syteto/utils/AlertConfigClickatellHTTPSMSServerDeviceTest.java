package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AlertConfigClickatellHTTPSMSServerDeviceTest {

  @Test
  public void smsIsSentToTheConfiguredGateway() throws Exception {
    final List<String> queries = new ArrayList<String>();
    HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    gateway.createContext("/http/sendmsg", exchange -> {
      String query = exchange.getRequestURI().getRawQuery();
      queries.add(URLDecoder.decode(query, "UTF-8"));
      byte[] answer = (query.contains("password=right") ? "ID: 4711" : "ERR: 001, Authentication failed").getBytes();
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
    });
    gateway.start();
    try {
      AlertConfig config = new AlertConfig();
      AlertConfigClickatellHTTPSMSServerDevice sms = config.getNotificationDevices().getClickatellHTTPSMSServerDevice();
      sms.setSmsGatewayUrl("http://127.0.0.1:" + gateway.getAddress().getPort() + "/http/sendmsg");
      sms.setClickatellUsername("user");
      sms.setClickatellPassword("right");
      sms.setClickatellApiId("123");
      sms.setMobileNumbers("41791234567");
      assertTrue(sms.deviceIsReady());
      AlertGenericNotificationInstance alert = new AlertGenericNotificationInstance(AlertConfig.NOTIFICATION_TYPE_INFO, "[test] ", "Hello & bye");

      AlertConfigGenericDeviceTransmissionTranscript ok = sms.sendNotification(config, alert);
      assertEquals(AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_OK, ok.getTransmissionStatus());
      assertTrue(queries.get(0), queries.get(0).contains("to=41791234567&text=[Load Test] INFO: [test] Hello & bye"));

      sms.setClickatellPassword("wrong");
      AlertConfigGenericDeviceTransmissionTranscript failed = sms.sendNotification(config, alert);
      assertEquals(AlertConfigGenericDeviceTransmissionTranscript.TRANSMISSION_STATUS_FAILED, failed.getTransmissionStatus());
    } finally {
      gateway.stop(0);
    }
  }
}
