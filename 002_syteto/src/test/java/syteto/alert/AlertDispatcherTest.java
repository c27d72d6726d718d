package syteto.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

import syteto.execagent.ExecAgentJob;
import syteto.utils.AlertConfig;
import syteto.utils.AlertConfigNotificationJobStartInfo;
import syteto.utils.AlertConfigSMTPServerDevice;

public class AlertDispatcherTest {

  /** a local SMTP listener for one session: records the commands and the message data */
  private static class SmtpListener extends Thread {
    final ServerSocket server;
    final List<String> commands = new ArrayList<String>();
    final StringBuilder data = new StringBuilder();

    SmtpListener() throws Exception {
      server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
      server.setSoTimeout(10000);
    }

    public void run() {
      try (Socket s = server.accept()) {
        s.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        OutputStream out = s.getOutputStream();
        out.write("220 test listener\r\n".getBytes());
        String line;
        while ((line = in.readLine()) != null) {
          commands.add(line);
          String reply = "250 OK";
          if (line.startsWith("EHLO")) reply = "250-test listener\r\n250 SIZE 100000";
          else if (line.equals("DATA")) {
            out.write("354 go ahead\r\n".getBytes());
            while (!(line = in.readLine()).equals(".")) data.append(line).append("\n");
          } else if (line.equals("QUIT")) reply = "221 bye";
          out.write((reply + "\r\n").getBytes());
          if (line.equals("QUIT")) break;
        }
      } catch (Exception e) {
        commands.add("listener error: " + e);
      } finally {
        try { server.close(); } catch (Exception e) { }
      }
    }
  }

  @Test
  public void jobStartAlertIsMailedToTheSmtpServer() throws Exception {
    SmtpListener listener = new SmtpListener();
    listener.start();

    AlertConfig config = new AlertConfig();
    config.setAlertsEnabled(true);
    AlertConfigSMTPServerDevice smtp = config.getNotificationDevices().getSMTPServerDevice();
    smtp.setDeviceEnabled(true);
    smtp.setSMTPServerIPorDNSname("127.0.0.1:" + listener.server.getLocalPort());
    smtp.setFromEmailAddress("agent@example.test");
    smtp.setToEmailAddresses("ops@example.test");
    smtp.setBccEmailAddresses("audit@example.test");
    AlertConfigNotificationJobStartInfo startInfo = config.getNotificationConditions().getAlertConfigJobStartInfo();
    startInfo.setNotificationEnabled(true);
    startInfo.setMessagePrefix("[start] ");

    AlertDispatcher dispatcher = new AlertDispatcher(config);
    ExecAgentJob job = new ExecAgentJob("/tests", "ShopTest", "-u 10 -d 60", new byte[0], "Agent <1>");
    // the job end condition is not enabled: no notification
    assertNull(dispatcher.getInstanceExecAgentJobEndInfo(job, null));
    dispatcher.sendNotification(dispatcher.getInstanceExecAgentJobStartInfo(job));
    dispatcher.stopAlertTransmitQueues();
    listener.join(10000);
    assertFalse(listener.isAlive());

    assertTrue(listener.commands.toString(), listener.commands.contains("MAIL FROM:<agent@example.test>"));
    assertTrue(listener.commands.contains("RCPT TO:<ops@example.test>"));
    assertTrue(listener.commands.contains("RCPT TO:<audit@example.test>"));
    String message = listener.data.toString();
    assertFalse(message, message.contains("audit@example.test"));      // bcc is not in the header
    String subject = message.substring(message.indexOf("Subject: ") + 9, message.indexOf('\n', message.indexOf("Subject: ")));
    assertTrue(subject, subject.startsWith("[Load Test] INFO: [start] Job " + job.getJobId() + " of ShopTest on Agent <1> started at "));
    assertFalse(subject, subject.contains("{$"));
    // the HTML text is the base 64 body of the text/html part
    int html = message.indexOf("Content-Type: text/html");
    int bodyStart = message.indexOf("\n\n", html) + 2;
    String body = new String(Base64.getMimeDecoder().decode(message.substring(bodyStart, message.indexOf("--", bodyStart)).trim()), StandardCharsets.UTF_8);
    assertTrue(body, body.contains("Agent &lt;1&gt;"));
    assertTrue(body, body.contains("-u 10 -d 60"));
    assertEquals("QUIT", listener.commands.get(listener.commands.size() - 1));
  }
}
