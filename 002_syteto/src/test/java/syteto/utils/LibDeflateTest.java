package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LibDeflateTest {

  @Test
  public void deflatedBytesInflateToTheOriginal() throws Exception {
    byte[] data = "a recorded response body, a recorded response body, a recorded response body".getBytes();
    byte[] deflated = Lib.deflate(data);
    assertTrue(deflated.length < data.length);
    assertArrayEquals(data, Lib.inflate(deflated));
  }
}
