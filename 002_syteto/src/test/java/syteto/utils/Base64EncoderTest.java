package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Base64EncoderTest {

  @Test
  public void plainRoundTripOfTextAndBinaryData() {
    assertEquals("dXNlcjpwYXNz", Base64Encoder.encode("user:pass"));
    assertEquals("user:pass", new Base64Decoder("dXNlcjpwYXNz").processString());
    byte[] all = new byte[256];
    for (int i = 0; i < all.length; i++) all[i] = (byte) i;
    assertArrayEquals(all, Base64Decoder.decodeToBytes(Base64Encoder.encode(all)));
    // line breaks inside the encoded text are skipped
    String encoded = Base64Encoder.encode(all);
    assertArrayEquals(all, new Base64Decoder(encoded.substring(0, 40) + "\r\n" + encoded.substring(40)).processBytes());
  }

  @Test
  public void cgiRoundTripNeedsNoUrlEncoding() {
    String text = "C:\\Tests\\M\u00fcller's test?a=1&b=2 >>> ~~~";
    String cgi = Base64Encoder.encodeForCGI(text);
    assertTrue(cgi, cgi.matches("[A-Za-z0-9_-]+"));
    assertEquals(text, Base64Decoder.decodeForCGI(cgi));
    assertEquals(text, new Base64Decoder(cgi, true).processString());
  }
}
