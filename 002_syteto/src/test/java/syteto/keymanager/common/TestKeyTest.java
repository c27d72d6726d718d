package syteto.keymanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Assume;
import org.junit.Test;

public class TestKeyTest {

  @Test
  public void keyTextClaimsItsFlagsAndMalformedTextClaimsNothing() {
    Key key = new Key("psht-0abc-4700-0000-0000");
    assertTrue(key.isFormalValid());
    assertFalse(key.isOnlyDemo());
    assertTrue(key.isSslEnabled());
    assertTrue(key.isBoundToHost());
    assertFalse(key.neverExpires());
    assertEquals(47, key.getMaxProductVersion());
    assertEquals("psht-0abc-4700-0000-0000", key.toString());

    for (String text : new String[] {"PSAL-0000-4600-0000", "XSAL-0000-4600-0000-0000", "PSAL-0000-4X00-0000-0000", "PSAL-0000-4600-0000-00_0"}) {
      Key malformed = new Key(text);
      assertFalse(text, malformed.isFormalValid());
      assertTrue(text, malformed.isOnlyDemo());
      assertFalse(text, malformed.isSslEnabled());
    }
  }

  @Test
  public void refusesEveryKeyAndSaysWhy() throws IOException {
    File keyFile = new File(TestKey.KEY_FILE_NAME);
    Assume.assumeFalse("a key file is in the working directory", keyFile.exists());
    try {
      assertRefused(TestKey.KEY_ERR_NO_KEY);

      writeKey(keyFile, "not a key");
      assertRefused(TestKey.KEY_ERR_FORMAT);

      writeKey(keyFile, "PSAL-0000-4500-0000-0000");
      assertRefused(TestKey.KEY_ERR_VERSION_NOT_COVERED);

      writeKey(keyFile, "PSAT-0001-4600-0000-0000");
      assertRefused(TestKey.KEY_ERR_EXPIRED);

      // the best key that can be written here: only its signature is missing
      writeKey(keyFile, "PSAL-0000-9900-0000-0000");
      TestKey testKey = assertRefused(TestKey.KEY_ERR_SIGNATURE);
      assertEquals("PSAL-0000-9900-0000-0000", testKey.getKeyString());
      assertTrue(testKey.getLog().toString(), testKey.getLog().lastElement().toString().contains("error 4"));
    } finally {
      keyFile.delete();
    }
  }

  private static TestKey assertRefused(int keyErr) {
    TestKey testKey = new TestKey();
    assertFalse(testKey.validate(false, true));
    assertEquals(testKey.getLog().toString(), keyErr, testKey.getKeyErr());
    assertNull(testKey.getKey());
    return testKey;
  }

  private static void writeKey(File keyFile, String text) throws IOException {
    FileWriter out = new FileWriter(keyFile);
    out.write(text + "\n");
    out.close();
  }
}
