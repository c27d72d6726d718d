package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KerberosConfigTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writtenToFileAndReadBack() throws Exception {
    KerberosConfig config = new KerberosConfig();
    config.setActive(true);
    config.setUsernameAndPassword("tester@EXAMPLE.COM", "s\u00e9cret");
    config.addDnsHostname("www.example.com");
    config.addDnsHostname("intranet.example.com");
    config.addDnsHostname("WWW.example.com");              // already there
    config.setIpAddressesToDnsHostname("www.example.com", "192.0.2.10, www");
    File file = new File(tmp.getRoot(), "sub/kerberos.conf");
    config.writeObjectToFile(file, true);

    KerberosConfig read = new KerberosConfig();
    read.readObjectFromFile(file);
    assertTrue(read.isActive());
    assertEquals("tester@EXAMPLE.COM", read.getUsername());
    assertEquals("s\u00e9cret", read.getPassword());
    assertArrayEquals(new String[] {"www.example.com", "intranet.example.com"}, read.getDnsHostnames());
    assertEquals("192.0.2.10, www", read.getIpAddressesForDnsHostname("www.example.com"));

    // Kerberos applies to a configured host by its name, alias or address, and gives its DNS name
    assertEquals("www.example.com", read.applyKerberosForHostnameOrIp("WWW.EXAMPLE.COM"));
    assertEquals("www.example.com", read.applyKerberosForHostnameOrIp("192.0.2.10"));
    assertEquals("www.example.com", read.applyKerberosForHostnameOrIp("www"));
    assertNull(read.applyKerberosForHostnameOrIp("other.example.com"));
    read.removeDnsHostname("www.example.com");
    assertNull(read.applyKerberosForHostnameOrIp("192.0.2.10"));
  }
}
