package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import syteto.femtowebserver.httpd.Httpd;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.MD5;

/**
 * The login accounts tool (its own JVM in a temporary working directory), and the login filter
 * with the account management page as a remote user (a client on 127.0.0.2) sees them.
 */
public class WebAdminLoginAccountsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private int runTool(File dir, String input, StringBuilder output, String... args) throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    String[] command = new String[args.length + 4];
    command[0] = java;
    command[1] = "-cp";
    command[2] = System.getProperty("java.class.path");
    command[3] = "syteto.webadmininterface.WebAdminLoginAccounts";
    System.arraycopy(args, 0, command, 4, args.length);
    ProcessBuilder builder = new ProcessBuilder(command);
    builder.directory(dir);
    builder.redirectErrorStream(true);
    Process process = builder.start();
    process.getOutputStream().write(input.getBytes(StandardCharsets.ISO_8859_1));
    process.getOutputStream().close();
    output.append(new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
    assertTrue(process.waitFor(30, TimeUnit.SECONDS));
    return process.exitValue();
  }

  private static String md5(String text) {
    MD5 md5 = new MD5(text);
    md5.calc();
    return md5.toString();
  }

  @Test
  public void toolAddsAccountsResetsPasswordsAndListsThem() throws Exception {
    File dir = folder.getRoot();
    StringBuilder out = new StringBuilder();
    assertEquals(0, runTool(dir, "", out, "add", "account", "alice", "first", "-superuser"));
    assertEquals(1, runTool(dir, "", out, "add", "account", "alice", "other"));
    assertEquals(0, runTool(dir, "", out, "reset", "password", "alice", "second"));
    assertEquals(1, runTool(dir, "", out, "reset", "password", "nobody", "second"));
    String file = new String(Files.readAllBytes(new File(dir, WebAdminLoginAccounts.WEB_LOGIN_ACCOUNTS_FILENAME).toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(file, file.contains("~alice~" + md5("second") + "~"));

    // the menu: add bob, disable him, list, exit
    out.setLength(0);
    assertEquals(0, runTool(dir, "7\nbob\nsecret\nn\n4\nbob\n1\n0\n", out));
    String menu = out.toString();
    assertTrue(menu, menu.contains("Web Admin GUI protected = true"));
    assertTrue(menu, menu.contains("ok: new account successfully added"));
    assertTrue(menu, menu.contains("ok: account successfully disabled"));
    assertTrue(menu, menu.contains("username = alice, [enabled], [superuser], last login at [never]"));
    assertTrue(menu, menu.contains("username = bob, [disabled], [no superuser], last login at [never]"));
  }

  private String sessionCookie;

  /** Sends a request from 127.0.0.2 (a remote user for the filter) with the session cookie set last. */
  private String send(int port, String method, String path, String body) throws Exception {
    String request = method + " " + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n";
    if (sessionCookie != null) request += "Cookie: " + sessionCookie + "\r\n";
    if (body != null) request += "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length() + "\r\n";
    request += "\r\n" + (body == null ? "" : body);
    try (Socket socket = new Socket()) {
      socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
      socket.connect(new InetSocketAddress("127.0.0.1", port), 5000);
      socket.setSoTimeout(20000);
      OutputStream o = socket.getOutputStream();
      o.write(request.getBytes(StandardCharsets.ISO_8859_1));
      o.flush();
      String response = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
      Matcher cookie = Pattern.compile("\r\nSet-Cookie: (HTTPDSESSIONID=[^;\r\n]*)").matcher(response);
      if (cookie.find()) sessionCookie = cookie.group(1);
      return response;
    }
  }

  @Test
  public void remoteUserLogsInAndSuperuserManagesAccounts() throws Exception {
    File accountsFile = new File(WebAdminLoginAccounts.WEB_LOGIN_ACCOUNTS_FILENAME);
    File failureFile = new File(WebAdminLoginFailureMap.WEB_LOGIN_FAILURE_IP_MAP_FILENAME);
    byte[] accountsBefore = accountsFile.exists() ? Files.readAllBytes(accountsFile.toPath()) : null;
    byte[] failuresBefore = failureFile.exists() ? Files.readAllBytes(failureFile.toPath()) : null;
    Key key = ProxySnifferSettings.key;
    Httpd httpd = null;
    try {
      accountsFile.delete();
      failureFile.delete();
      // behind the licence check: a key built in the test (professional)
      ProxySnifferSettings.key = new Key("PNAL-0000-4600-0000-0000");
      int port;
      try (ServerSocket free = new ServerSocket(0)) {
        port = free.getLocalPort();
      }
      Httpd.setLogStream(null);
      httpd = new Httpd();
      httpd.setServerName("127.0.0.1");
      httpd.setBindAddress("127.0.0.1");
      httpd.setServerPort(port);
      httpd.setRequestTimeout(20);
      httpd.addFilter("syteto.webadmininterface.WebAdminLoginFilter");
      httpd.setDaemon(true);
      httpd.start();
      for (int i = 0; i < 100; i++) {
        try (Socket s = new Socket("127.0.0.1", port)) {
          break;
        } catch (Exception e) {
          Thread.sleep(50);
        }
      }
      String page = "/syteto/webadmininterface/WebAdminManageLoginAccountWeblet";

      // no accounts file: no protection (the browser has its session cookie from the start page)
      send(port, "GET", "/", null);
      String open = send(port, "GET", page, null);
      assertTrue(open, open.contains("[Remote Access Protection NOT Activated]"));
      sessionCookie = null;

      assertTrue(new WebAdminLoginAccounts().addNewAccount("alice", "secret", true));
      String login = send(port, "GET", page + "?action=askAddAccount", null);
      assertTrue(login, login.contains("<TITLE>PRX: Web Admin Login</TITLE>"));
      assertTrue(login, login.contains("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askAddAccount\">"));
      String wrong = send(port, "POST", page, "action=askAddAccount&lgiUsr=alice&lgiPwd=wrong");
      assertTrue(wrong, wrong.contains("NAME=\"lgiPwd\""));
      String in = send(port, "POST", page, "action=askAddAccount&lgiUsr=alice&lgiPwd=secret");
      assertTrue(in, in.contains("<B>Add New Account</B>"));
      assertEquals("127.0.0.2", new WebAdminLoginAccounts().getAccount("alice").getLastLoginIpAddress());

      // the superuser adds bob and deletes him again, as the forms and links of the page do
      String added = send(port, "POST", page, "action=doAddAccount&username=bob&plainPassword=pw&isSuperuser=0");
      assertTrue(added, added.contains(">bob</TD>"));
      assertTrue(new WebAdminLoginAccounts().verifyPassword("bob", "pw"));
      String ask = send(port, "GET", page + "?action=askDeleteAccount&selectedUsername=bob", null);
      assertTrue(ask, ask.contains("doDeleteAccount"));
      send(port, "POST", page, "action=doDeleteAccount&selectedUsername=bob");
      assertNull(new WebAdminLoginAccounts().getAccount("bob"));

      // logout sends back to the root, which asks for the login again
      String out = send(port, "GET", page + "?lgiOut=1", null);
      assertTrue(out, out.startsWith("HTTP/1.0 302") || out.startsWith("HTTP/1.1 302"));
      assertTrue(out, out.contains("\r\nLocation: /\r\n"));
      String again = send(port, "GET", "/", null);
      assertTrue(again, again.contains("NAME=\"lgiUsr\""));

      // three failed logins block the address for a while, even for the right password
      sessionCookie = null;
      send(port, "GET", "/", null);
      for (int i = 0; i < 3; i++)
        send(port, "POST", "/", "lgiUsr=alice&lgiPwd=bad" + i);
      String blocked = send(port, "POST", "/", "lgiUsr=alice&lgiPwd=secret");
      assertTrue(blocked, blocked.contains("Access from remote IP address 127.0.0.2 temporarily blocked"));
    } finally {
      if (httpd != null) {
        httpd.interrupt();
        httpd.join(5000);
      }
      Httpd.setLogStream(System.out);
      ProxySnifferSettings.key = key;
      accountsFile.delete();
      failureFile.delete();
      if (accountsBefore != null) Files.write(accountsFile.toPath(), accountsBefore);
      if (failuresBefore != null) Files.write(failureFile.toPath(), failuresBefore);
    }
  }
}
