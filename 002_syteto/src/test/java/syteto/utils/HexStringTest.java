package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexStringTest {

  @Test
  public void hexDumpRoundTripAndHtmlCharacters() {
    byte[] data = {0, 10, (byte) 0xFF, 'A', '<', ' ', 0x7F};
    HexString hex = new HexString(data);
    String dump = hex.getBytesAsHex();
    assertEquals("00 0A FF 41 3C 20 7F", dump);
    String[] pairs = dump.split(" ");
    byte[] back = new byte[pairs.length];
    for (int i = 0; i < pairs.length; i++) back[i] = (byte) Integer.parseInt(pairs[i], 16);
    assertArrayEquals(data, back);
    assertEquals("FF", hex.getByteAsHex(2));
    assertEquals(".", hex.getByteAsHtmlChar(0));
    assertEquals("A", hex.getByteAsHtmlChar(3));
    assertEquals("&lt;", hex.getByteAsHtmlChar(4));
    assertEquals("&nbsp;", hex.getByteAsHtmlChar(5));
    assertEquals(".", hex.getByteAsHtmlChar(6));
  }
}
