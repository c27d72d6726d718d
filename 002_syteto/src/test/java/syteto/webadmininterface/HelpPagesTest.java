package syteto.webadmininterface;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Every htdocs/*.html page that the code of src/main names (the help pages its weblets
 * open, also those named by concatenation) is served by the web admin, and each anchor that a
 * caller passes is a named anchor of its page.
 */
public class HelpPagesTest {

  /** anchors passed as a parameter, not written as page.html#anchor */
  private static final String[][] PASSED_ANCHORS = {
      // PopupCreateLoadtestWeblet: PopupHelpWithAnchor('...') of its sections and captionText(..., anchor)
      { "helpGenerateLoadtest.html", "protocolOptions", "authOptions", "helpJavaClassName", "helpLoadTestOverProxy",
          "helpNtlmAuthentication", "helpKerberosAuthentication", "helpClientCertificates" },
      // PopupPersonalSettingsWeblet: helpInfoIcon(anchor)
      { "helpPersonalSettings.html", "nextProxyConfig", "ntlmAuth", "kerberosAuth", "httpsSettings", "pkcs12Auth",
          "pkcs11Auth", "GUIsettings" },
      // DataRecordEditHttpRequestHeaderFieldsPopupWeblet: the lowercased header fields the load test program sets itself
      { "helpAssignVarToRequestHeaderField.html", "content-length", "transfer-encoding", "host", "connection",
          "proxy-connection", "keep-alive", "cookie" } };

  private final RecordingTestSetup web = new RecordingTestSetup();
  /** the exec agent list of the working directory, which the error explanation section writes when it is missing */
  private final File agents = new File("ExecAgentConnectData.txt");
  private boolean agentsExisted;

  @Before
  public void start() throws Exception {
    agentsExisted = agents.exists();
    web.start();
  }

  @After
  public void stop() throws Exception {
    web.stop();
    if (!agentsExisted)
      agents.delete();
  }

  @Test
  public void everyNamedPageIsServedWithItsAnchors() throws Exception {
    Map<String, TreeSet<String>> pages = new TreeMap<>();
    Pattern htdocsPage = Pattern.compile("(\\w+)/htdocs/(\\w+\\.html)(?:#([\\w-]+))?");
    Pattern helpPage = Pattern.compile("\\b(help\\w*\\.html)");
    try (Stream<Path> files = Files.walk(Paths.get("src/main"))) {
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        Matcher m = htdocsPage.matcher(text);
        while (m.find()) {
          TreeSet<String> anchors = pages.computeIfAbsent("/syteto/" + m.group(1) + "/htdocs/" + m.group(2), k -> new TreeSet<>());
          if (m.group(3) != null)
            anchors.add(m.group(3));
        }
        m = helpPage.matcher(text);
        while (m.find())
          pages.computeIfAbsent("/syteto/webadmininterface/htdocs/" + m.group(1), k -> new TreeSet<>());
      }
    }
    for (String[] passed : PASSED_ANCHORS)
      for (int i = 1; i < passed.length; i++)
        pages.computeIfAbsent("/syteto/webadmininterface/htdocs/" + passed[0], k -> new TreeSet<>()).add(passed[i]);

    assertTrue(pages.toString(), pages.size() > 60);
    List<String> faults = new ArrayList<>();
    for (Map.Entry<String, TreeSet<String>> page : pages.entrySet()) {
      String response = web.get(page.getKey());
      if (!response.startsWith("HTTP/1.") || !response.substring(0, response.indexOf("\r\n")).contains(" 200")) {
        faults.add(page.getKey() + ": " + response.substring(0, Math.max(0, response.indexOf("\r\n"))));
        continue;
      }
      for (String anchor : page.getValue())
        if (!response.contains("<A NAME=\"" + anchor + "\">"))
          faults.add(page.getKey() + "#" + anchor + ": no anchor");
    }
    assertTrue(String.join("\n", faults), faults.isEmpty());
  }
}
