package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NextProxyConfigTest {

  @Test
  public void noNextProxyListAndCredentialsOfGeneratedPrograms() {
    // the form the generated load test programs use: credentials as base 64 "user:password"
    NextProxyConfig config = new NextProxyConfig(true, false, "proxy.test", 8080, "proxy.test", 8443,
        Base64Encoder.encode("user:pa:ss"), "localhost, *.intra.test; .corp.test 127.0.0.1");
    assertEquals("user", config.getAuthUsername());
    assertEquals("pa:ss", config.getAuthPassword());
    assertTrue(config.isNoNextProxy("LOCALHOST"));
    assertTrue(config.isNoNextProxy("www.intra.test"));
    assertTrue(config.isNoNextProxy("intra.test"));
    assertTrue(config.isNoNextProxy("a.b.corp.test"));
    assertTrue(config.isNoNextProxy("127.0.0.1"));
    assertFalse(config.isNoNextProxy("www.example.com"));
    assertFalse(config.isNoNextProxy("notintra.test"));
    NextProxyConfig copy = new NextProxyConfig(config);
    assertEquals(8443, copy.getHttpsPort());
    assertTrue(copy.isActive());
  }
}
