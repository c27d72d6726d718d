package syteto.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import syteto.femtowebserver.httpd.Httpd;
import syteto.utils.Base64Encoder;

public class LoadTestTemplateXmlDataTest {

  private static String post(int port, String path, String form) throws Exception {
    for (int i = 0; i < 50; i++) {
      try (Socket socket = new Socket("127.0.0.1", port)) {
        socket.setSoTimeout(10000);
        OutputStream out = socket.getOutputStream();
        out.write(("POST " + path + " HTTP/1.0\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length() + "\r\n\r\n" + form).getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        in.transferTo(response);
        return response.toString(StandardCharsets.ISO_8859_1);
      } catch (java.net.ConnectException e) {
        Thread.sleep(100);
      }
    }
    throw new Exception("server not reachable");
  }

  @Test
  public void templateOfTheStartFormIsSavedReadAndCollectedInASet() throws Exception {
    File dir = File.createTempFile("templates", "");
    dir.delete();
    dir.mkdir();
    File templateFile = new File(dir, "MyTest_25users.xml");
    File setFile = new File(dir, "nightly.xml");
    Httpd httpd = new Httpd();
    try {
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
      String form = "selectDirB64=" + Base64Encoder.encodeForCGI(dir.getPath())
          + "&filePathB64=" + Base64Encoder.encodeForCGI(new File(dir, "MyTest.class").getPath())
          + "&action=start&concurrentUsers=25&testDuration=600&loopsPerUser=0&requestTimeout=60"
          + "&USER_INPUT_FIELD_host=" + URLEncoder.encode("a & <b>", "UTF-8")
          + "&templateFile=" + URLEncoder.encode(templateFile.getPath(), "UTF-8");
      String response = post(port, "/syteto/xml/SaveLoadTestTemplateTestWeblet", form);
      assertTrue(response, response.endsWith("true"));

      LoadTestTemplateXmlData template = LoadTestTemplateXmlData.loadFromXml(templateFile);
      assertEquals(25, template.getConcurrentUsers());
      assertEquals(600, template.getTestDuration());
      assertEquals(0, template.getLoopsPerUser());
      String xml = new String(java.nio.file.Files.readAllBytes(templateFile.toPath()), StandardCharsets.UTF_8);
      assertTrue(xml, xml.contains("MyTest.class</loadTestProgram>"));
      assertTrue(xml, xml.contains("<parameter name=\"USER_INPUT_FIELD_host\">a &amp; &lt;b&gt;</parameter>"));
      assertTrue(xml, !xml.contains("templateFile") && !xml.contains("selectDirB64"));

      LoadTestTemplateSetXmlData set = new LoadTestTemplateSetXmlData("nightly \"run\"");
      set.addTemplate(template);
      set.addTemplate(LoadTestTemplateXmlData.loadFromXml(templateFile));
      assertTrue(set.saveToXml(setFile.getPath()));
      LoadTestTemplateSetXmlData readSet = LoadTestTemplateSetXmlData.loadFromXml(setFile);
      assertEquals("nightly \"run\"", readSet.getSetLabel());
      assertEquals(2, readSet.getTemplates().length);
      assertEquals(600, readSet.getTemplates()[1].getTestDuration());
      // a template is no set and a set is no template
      assertNull(LoadTestTemplateXmlData.loadFromXml(setFile));
      assertNull(LoadTestTemplateSetXmlData.loadFromXml(templateFile));
      assertTrue(!set.saveToXml(new File(dir, "missing/x.xml").getPath()));

      File pluginFile = new File(dir, "MyPlugin_LT_PluginTemplate.xml");
      try (FileOutputStream out = new FileOutputStream(pluginFile)) {
        out.write("<LoadTestPluginTemplate><className> MyPlugin </className></LoadTestPluginTemplate>".getBytes(StandardCharsets.UTF_8));
      }
      assertEquals("MyPlugin", LoadTestPluginTemplateXmlData.loadFromXml(pluginFile.getPath()).getClassName());
    } finally {
      httpd.interrupt();
      httpd.join(5000);
      Httpd.setLogStream(System.out);
      for (File f : dir.listFiles()) f.delete();
      dir.delete();
    }
  }
}
