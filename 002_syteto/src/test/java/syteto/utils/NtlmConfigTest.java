package syteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NtlmConfigTest {

  @Test
  public void objectStringRoundTripAndValidity() {
    NtlmConfig config = new NtlmConfig(2, "CORP", "jane doe", "p a:ss;\"x\"", true);
    String line = config.getObjectString();
    assertFalse(line.contains("\n"));
    NtlmConfig read = new NtlmConfig();
    assertFalse(read.isValid());
    read.setObjectString(line);
    assertEquals(2, read.getProtocol());
    assertEquals("CORP", read.getDomain());
    assertEquals("jane doe", read.getUsername());
    assertEquals("p a:ss;\"x\"", read.getPassword());
    assertTrue(read.isActive());
    assertTrue(read.isValid());
    read.setProtocol(3);
    assertFalse(read.isValid());
    try {
      read.setObjectString("1 true domain user password");
      fail("an old data format must be refused");
    } catch (IllegalArgumentException expected) {
      assertEquals(3, read.getProtocol());
    }
  }
}
