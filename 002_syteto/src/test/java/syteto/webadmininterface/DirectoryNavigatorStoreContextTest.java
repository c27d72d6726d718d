package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DirectoryNavigatorStoreContextTest {

  @Test
  public void contextTravelsAsUrlSafeText() {
    DirectoryNavigatorStoreContext sent = new DirectoryNavigatorStoreContext("Test Ä&1.java",
      "/syteto/webadmininterface/GeneratePluginCodeWeblet?pluginClassName=a%2Bb&x=1");
    sent.setCreateLoadtestPluginClasses();
    sent.setSpecialCompileMessage("load test plug-in");
    String text = sent.getObjectString();
    assertTrue(text, text.matches("[A-Za-z0-9_-]+"));

    DirectoryNavigatorStoreContext received = new DirectoryNavigatorStoreContext();
    received.setObjectString(text);
    assertEquals(DirectoryNavigatorStoreContext.CONTEXT_TYPE_STORE_URL_CONTENT, received.getContextType());
    assertEquals("Test Ä&1.java", received.getProposedFilename());
    assertEquals("/syteto/webadmininterface/GeneratePluginCodeWeblet?pluginClassName=a%2Bb&x=1", received.getHyperlink());
    assertTrue(received.createLoadtestPluginClasses());
    assertFalse(received.createKerberosFiles());
    assertFalse(received.loadProxyDataDump());
    assertEquals("load test plug-in", received.getSpecialCompileMessage());

    DirectoryNavigatorStoreContext plain = new DirectoryNavigatorStoreContext();
    plain.setObjectString(new DirectoryNavigatorStoreContext("a.csv", "/x").getObjectString());
    assertNull(plain.getSpecialCompileMessage());
  }

}
