package syteto.proxysniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts ProxySniffer.main as the user does, in its own JVM (main ends the process), in an empty
 * working directory: there is no key file, so the licence check fails.
 */
public class ProxySnifferStartTest {

  private static Process start(File dir, String... args) throws Exception {
    String[] command = new String[args.length + 4];
    command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = ProxySniffer.class.getName();
    System.arraycopy(args, 0, command, 4, args.length);
    return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
  }

  private static String fetch(int port, String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    c.setConnectTimeout(5000);
    c.setReadTimeout(20000);
    assertEquals(200, c.getResponseCode());
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), "ISO-8859-1");
    }
  }

  @Test
  public void withoutKeyPrintsTheKeyLogAndEnds() throws Exception {
    File dir = Files.createTempDirectory("prxstart").toFile();
    Process process = start(dir);
    try {
      String out = new String(process.getInputStream().readAllBytes(), "ISO-8859-1");
      assertTrue(process.waitFor(30, TimeUnit.SECONDS));
      assertEquals(out, 0, process.exitValue());
      assertTrue(out, out.contains("error: no license key: file "));
      assertTrue(out, out.contains("license key not valid (error 1)"));
    } finally {
      process.destroyForcibly();
      dir.delete();
    }
  }

  @Test
  public void webAdminWithoutKeyServesTheKeyErrorPages() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    File dir = Files.createTempDirectory("prxstart").toFile();
    Process process = start(dir, "-webadmin", "-port", "" + port);
    try {
      String page = null;
      for (int i = 0; page == null; i++) { // until it listens
        try {
          page = fetch(port, "/");
        } catch (java.net.ConnectException notYet) {
          assertTrue("web admin does not listen", i < 300 && process.isAlive());
          Thread.sleep(100);
        }
      }
      // the main menu's recorder frame shows the key error instead of the recorded data
      assertTrue(page, page.contains("SRC=\"/syteto/webadmininterface/KeyNotValidWeblet?noHtmlPageHeader=1\""));
      page = fetch(port, "/syteto/webadmininterface/KeyNotValidWeblet?noHtmlPageHeader=1");
      assertTrue(page, page.contains("<TITLE>PRX: Invalid GUI License Key</TITLE>"));
      assertTrue(page, page.contains("error: no license key: file "));
      assertTrue(page, !page.contains("PopupWindowClose"));
      assertTrue(process.isAlive());
    } finally {
      process.destroyForcibly();
      process.waitFor(10, TimeUnit.SECONDS);
      dir.delete();
    }
  }
}
