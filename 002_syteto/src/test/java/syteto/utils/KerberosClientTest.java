package syteto.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class KerberosClientTest {

  /** No KDC here: the login goes to a closed loopback port and the error lands in the log. */
  @Test
  public void loginToAnUnreachableKdcReportsTheError() throws Exception {
    int closedPort;
    try (ServerSocket free = new ServerSocket(0)) {
      closedPort = free.getLocalPort();
    }
    File dir = Files.createTempDirectory("krb").toFile();
    File krb5Conf = new File(dir, "krb5.conf");
    File loginConf = new File(dir, "krb5LoginModule.conf");
    List<String> krb5 = new ArrayList<>();
    for (String line : KerberosConfig.KRB5_TEMPLATE) {
      krb5.add(line.replace("kdc.example.com", "127.0.0.1:" + closedPort));
      if (line.equals("[libdefaults]")) { // TCP only (refused at once), one try
        krb5.addAll(Arrays.asList("\tudp_preference_limit = 1", "\tkdc_timeout = 2000", "\tmax_retries = 1"));
      }
    }
    Files.write(krb5Conf.toPath(), krb5);
    Files.write(loginConf.toPath(), Arrays.asList(KerberosConfig.KRB5_LOGIN_MODULE_TEMPLATE));
    String krb5Property = System.getProperty("java.security.krb5.conf");
    try {
      KerberosClient client = new KerberosClient();
      client.createTicket(krb5Conf.getPath(), loginConf.getPath(), "tester", "secret", "HTTP/127.0.0.1");
      assertNull(client.getTktB64());
      String log = client.getLogVector().getLog().toString();
      assertTrue(log, log.contains("*** error: unable to acquire Kerberos ticket, SPN = HTTP/127.0.0.1, username = tester ***"));
      assertTrue(log, log.contains("java.net.ConnectException: Connection refused"));
    } finally {
      if (krb5Property == null) {
        System.clearProperty("java.security.krb5.conf");
      } else {
        System.setProperty("java.security.krb5.conf", krb5Property);
      }
      krb5Conf.delete();
      loginConf.delete();
      dir.delete();
    }
  }
}
