package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.report.ResultPagesTestServer;
import syteto.utils.AlertConfig;

/**
 * Alert notifications in the web admin: the local configuration is edited on its page, test
 * messages go out from an exec agent (own JVM on loopback) to a local SMTP listener and a local
 * SMS gateway, and the configuration is copied to, shown on and deleted from the exec agent.
 */
public class AlertConfigurationPagesTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Process execAgent;

  @After
  public void stopAgent() throws Exception {
    if (execAgent != null) {
      execAgent.destroy();
      execAgent.waitFor();
    }
  }

  private static int freePort() throws Exception {
    try (ServerSocket free = new ServerSocket(0)) {
      return free.getLocalPort();
    }
  }

  /** a one-session SMTP listener that keeps the message data */
  private static Thread smtpListener(ServerSocket server, StringBuilder data) {
    Thread thread = new Thread(() -> {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        OutputStream out = s.getOutputStream();
        out.write("220 test listener\r\n".getBytes());
        String line;
        while ((line = in.readLine()) != null) {
          String reply = "250 OK";
          if (line.equals("DATA")) {
            out.write("354 go ahead\r\n".getBytes());
            while (!(line = in.readLine()).equals(".")) data.append(line).append("\n");
          } else if (line.equals("QUIT")) reply = "221 bye";
          out.write((reply + "\r\n").getBytes());
          if (line.equals("QUIT")) break;
        }
      } catch (Exception e) {
        data.append("listener error: " + e);
      }
    });
    thread.start();
    return thread;
  }

  @Test
  public void alertsAreTestedThroughAnExecAgentAndItsConfigurationManaged() throws Exception {
    File configFile = new File(AlertConfig.LOCAL_CONFIG_FILE);
    byte[] configBefore = configFile.exists() ? Files.readAllBytes(configFile.toPath()) : null;
    Key key = ProxySnifferSettings.key;
    ResultPagesTestServer web = new ResultPagesTestServer();
    ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    smtp.setSoTimeout(20000);
    List<String> smsQueries = new ArrayList<String>();
    HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    gateway.createContext("/http/sendmsg", exchange -> {
      smsQueries.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
      byte[] answer = "ID: 4711".getBytes();
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
    });
    gateway.start();
    try {
      configFile.delete();
      // behind the licence check: a key built in the test
      ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");
      File dir = folder.newFolder("agent");
      int agentPort = freePort();
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "syteto.execagent.ExecAgent",
          "-nowelcome", "-bind", "127.0.0.1", "-jobdir", new File(dir, "jobs").getPath(), "-plain", "" + agentPort);
      builder.directory(dir);
      builder.redirectErrorStream(true);
      builder.redirectOutput(new File(dir, "execagent.log"));
      execAgent = builder.start();
      ExecAgentConnectDataList agents = new ExecAgentConnectDataList();
      ExecAgentConnectDataItem agent = new ExecAgentConnectDataItem("loopback agent", "127.0.0.1", agentPort, 1, null, null);
      agents.addDataItem(agent); // a list without a file: nothing is written to the working directory
      WebAdmin.setExecAgentConnectDataList(agents);
      long id = agent.getId();
      web.start();
      for (int i = 0; i < 300; i++) {
        try (Socket s = new Socket("127.0.0.1", agentPort)) {
          break;
        } catch (Exception e) {
          Thread.sleep(100);
        }
      }
      String form = "application/x-www-form-urlencoded";
      String page = "/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationWeblet";

      // the SMTP device, set up on the page and tested from the exec agent
      web.post(page, form, "action=updateSMTPServerDevice&deviceEnabled=1&smtpServerIPorDNSname=" + URLEncoder.encode("127.0.0.1:" + smtp.getLocalPort(), "UTF-8")
          + "&fromEmailAddress=agent%40example.test&toEmailAddresses=ops%40example.test");
      assertEquals("127.0.0.1:" + smtp.getLocalPort(), AlertConfig.readFromDisk().getNotificationDevices().getSMTPServerDevice().getSMTPServerIPorDNSname());
      StringBuilder mail = new StringBuilder();
      Thread listener = smtpListener(smtp, mail);
      String sent = web.get("/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationTestSMTPWeblet?testNotificationExecAgentId=" + id);
      listener.join(20000);
      assertTrue(sent, sent.contains("Sending SMTP Test Mail from Exec Agent \"loopback agent\""));
      assertTrue(sent, sent.contains("<B>TRANSMISSION STATUS = OK"));
      assertTrue(mail.toString(), mail.toString().contains("[test-message]"));

      // the SMS gateway: the page sets the account, the gateway URL is a setting of the configuration
      web.post(page, form, "action=updateClickatellServerDevice&deviceEnabled=1&clickatellUsername=user&clickatellPassword=pw"
          + "&clickatellApiId=123&mobileNumbers=41791234567&httpProxyHostAndPort=");
      AlertConfig config = AlertConfig.readFromDisk();
      config.getNotificationDevices().getClickatellHTTPSMSServerDevice().setSmsGatewayUrl("http://127.0.0.1:" + gateway.getAddress().getPort() + "/http/sendmsg");
      config.writeToDisk();
      String sms = web.get("/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationTestClickatellWeblet?testNotificationExecAgentId=" + id);
      assertTrue(sms, sms.contains("<B>TRANSMISSION STATUS = OK"));
      assertTrue(smsQueries.toString(), smsQueries.size() == 1 && smsQueries.get(0).contains("to=41791234567"));

      // copy to the exec agent, show it there, delete it there
      String copyPage = "/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationCopyConfToExecAgentWeblet";
      String ask = web.get(copyPage + "?execAgentId=" + id);
      assertTrue(ask, ask.contains("VALUE=\"doCopy\""));
      String copied = web.post(copyPage, form, "action=doCopy&execAgentId=" + id);
      assertTrue(copied, copied.contains("Copy Alert Configuration to Exec Agent \"loopback agent\""));
      String shown = web.get("/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationDisplayExecAgentConfWeblet?execAgentId=" + id);
      assertTrue(shown, shown.contains("127.0.0.1&#058;" + smtp.getLocalPort()));
      String deleted = web.post("/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationDeleteConfOnExecAgentWeblet", form, "action=doDelete&execAgentId=" + id);
      assertTrue(deleted, deleted.contains("Delete Alert Configuration on Exec Agent \"loopback agent\""));
      String after = web.get("/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationDisplayExecAgentConfWeblet?execAgentId=" + id);
      assertTrue(after, !after.contains("127.0.0.1&#058;" + smtp.getLocalPort()));
    } finally {
      web.stop();
      gateway.stop(0);
      smtp.close();
      WebAdmin.setExecAgentConnectDataList(null);
      ProxySnifferSettings.key = key;
      configFile.delete();
      if (configBefore != null) Files.write(configFile.toPath(), configBefore);
    }
  }

  @Test
  public void noSmsProxyStaysNoProxyThroughASave() throws Exception {
    File configFile = new File(AlertConfig.LOCAL_CONFIG_FILE);
    byte[] configBefore = configFile.exists() ? Files.readAllBytes(configFile.toPath()) : null;
    Key key = ProxySnifferSettings.key;
    ResultPagesTestServer web = new ResultPagesTestServer();
    try {
      configFile.delete();
      // behind the licence check: a key built in the test
      ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");
      WebAdmin.setExecAgentConnectDataList(new ExecAgentConnectDataList()); // a list without a file
      web.start();
      String page = "/syteto/webadmininterface/PopupPersonalSettingsAlertConfigurationWeblet";
      String form = "application/x-www-form-urlencoded";
      String sms = "action=updateClickatellServerDevice&deviceEnabled=1&clickatellUsername=user&clickatellPassword=pw&clickatellApiId=123"
          + "&mobileNumbers=41791234567&httpProxyHostAndPort=";
      // the form sent back as shown
      java.util.regex.Matcher shown = java.util.regex.Pattern.compile("NAME=\"httpProxyHostAndPort\" VALUE=\"([^\"]*)\"").matcher(web.get(page));
      assertTrue(shown.find());
      web.post(page, form, sms + URLEncoder.encode(shown.group(1), "UTF-8"));
      assertEquals("", AlertConfig.readFromDisk().getNotificationDevices().getClickatellHTTPSMSServerDevice().getHttpProxyHost());
      // a proxy, then the emptied field
      web.post(page, form, sms + "127.0.0.1%3A3128");
      assertEquals("127.0.0.1", AlertConfig.readFromDisk().getNotificationDevices().getClickatellHTTPSMSServerDevice().getHttpProxyHost());
      web.post(page, form, sms);
      assertEquals("", AlertConfig.readFromDisk().getNotificationDevices().getClickatellHTTPSMSServerDevice().getHttpProxyHost());
    } finally {
      web.stop();
      WebAdmin.setExecAgentConnectDataList(null);
      ProxySnifferSettings.key = key;
      configFile.delete();
      if (configBefore != null) Files.write(configFile.toPath(), configBefore);
    }
  }
}
