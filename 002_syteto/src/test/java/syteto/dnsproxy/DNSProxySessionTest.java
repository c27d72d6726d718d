package syteto.dnsproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import syteto.femtowebserver.httpd.Httpd;

public class DNSProxySessionTest {

  private static Message[] queryAndAnswer(int id, String name, int type, Record answer) {
    Message query = new Message(id);
    query.getHeader().setFlag(Flags.RD);
    query.addRecord(Record.newRecord(Name.fromConstantString(name), type, DClass.IN), Section.QUESTION);
    Message response = new Message(id);
    response.getHeader().setFlag(Flags.QR);
    response.addRecord(Record.newRecord(Name.fromConstantString(name), type, DClass.IN), Section.QUESTION);
    response.addRecord(answer, Section.ANSWER);
    return new Message[] {query, response};
  }

  private static byte[] tcpFramed(byte[] message) {
    byte[] framed = new byte[message.length + 2];
    framed[0] = (byte) (message.length >> 8);
    framed[1] = (byte) message.length;
    System.arraycopy(message, 0, framed, 2, message.length);
    return framed;
  }

  @Test
  public void savedSessionOfTwoQueriesIsShownByTheWeblet() throws Exception {
    Message[] a = queryAndAnswer(4711, "www.example.com.", Type.A,
        new ARecord(Name.fromConstantString("www.example.com."), DClass.IN, 300, InetAddress.getByAddress(new byte[] {10, 1, 2, 3})));
    Message[] txt = queryAndAnswer(815, "info.example.com.", Type.TXT,
        new TXTRecord(Name.fromConstantString("info.example.com."), DClass.IN, 60, "recorded text"));
    DNSProxySession session = new DNSProxySession();
    session.addSessionElement(new DNSProxyExecutionStepLabel("resolve <hosts>"));
    session.addSessionElement(new DNSProxyRequest(1000000L, DNSProxySession.PROTOCOL_UDP, a[0].toWire()));
    session.addSessionElement(new DNSProxyResponse(1000025L, DNSProxySession.PROTOCOL_UDP, a[1].toWire()));
    session.addSessionElement(new DNSProxySleepDelay(1500, 20));
    session.addSessionElement(new DNSProxyRequest(1002000L, DNSProxySession.PROTOCOL_TCP, tcpFramed(txt[0].toWire())));
    session.addSessionElement(new DNSProxyResponse(1002010L, DNSProxySession.PROTOCOL_TCP, tcpFramed(txt[1].toWire())));
    // a request too short for its header is shown with an error, not dropped
    session.addSessionElement(new DNSProxyRequest(1003000L, DNSProxySession.PROTOCOL_UDP, new byte[] {1, 2, 3}));
    File file = File.createTempFile("dnsSession", ".dat");
    String oldFile = DNSProxyNetCmd.recordedSessionFile;
    Httpd httpd = new Httpd();
    try {
      session.writeToFile(file.getPath());
      DNSProxyNetCmd.recordedSessionFile = file.getPath();
      assertEquals(7, new DNSProxyNetCmd().getRecordedSession().getSessionElements().length);

      int port;
      try (ServerSocket free = new ServerSocket(0)) {
        port = free.getLocalPort();
      }
      Httpd.setLogStream(null);
      httpd.setServerName("127.0.0.1");
      httpd.setBindAddress("127.0.0.1");
      httpd.setServerPort(port);
      httpd.setRequestTimeout(10);
      httpd.setDaemon(true);
      httpd.start();
      String page = null;
      for (int i = 0; i < 50 && page == null; i++) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
          socket.setSoTimeout(10000);
          OutputStream out = socket.getOutputStream();
          out.write("GET /syteto/dnsproxywebadmin/DisplayRecordedSessionIframeWeblet HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
          out.flush();
          InputStream in = socket.getInputStream();
          ByteArrayOutputStream response = new ByteArrayOutputStream();
          in.transferTo(response);
          page = response.toString(StandardCharsets.ISO_8859_1);
        } catch (java.net.ConnectException e) {
          Thread.sleep(100);
        }
      }
      assertTrue(page, page.startsWith("HTTP/1.1 200"));
      assertTrue(page, page.contains("resolve &#060;hosts&#062;"));
      assertTrue(page, page.contains("500 ms&nbsp;&nbsp;&nbsp;&plusmn;20%"));
      assertTrue(page, page.contains("<A NAME=\"request_4711\"></A>ID = <A HREF=\"#response_4711\">4711</A>"));
      assertTrue(page, page.contains("<A NAME=\"response_815\"></A>ID = <A HREF=\"#request_815\">815</A>"));
      assertTrue(page, page.contains("A name = www.example.com."));
      assertTrue(page, page.contains("Address = &#047;10.1.2.3"));
      assertTrue(page, page.contains("TXT name = info.example.com."));
      assertTrue(page, page.contains("TXT [0] = recorded text"));
      assertTrue(page, page.contains(">TCP<"));
      assertTrue(page, page.contains("QDCOUNT = [missing]"));
    } finally {
      httpd.interrupt();
      httpd.join(5000);
      Httpd.setLogStream(System.out);
      DNSProxyNetCmd.recordedSessionFile = oldFile;
      file.delete();
    }
  }
}
