package syteto.appserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HttpMultipartUploadTest {

  @Test
  public void bodyIsSplitIntoItsPartsWithTheirAttributes() {
    String body = "--XyZ\r\n"
        + "Content-Disposition: form-data; name=\"user\"\r\n"
        + "\r\n"
        + "alice\r\n"
        + "--XyZ\r\n"
        + "Content-Disposition: form-data; name=\"file\"; filename=\"a;b.txt\"\r\n"
        + "Content-Type: text/plain\r\n"
        + "\r\n"
        + "line 1\r\nline 2\r\n"
        + "--XyZ--\r\n";
    HttpDisposition[] parts = new HttpMultipartUpload(body.getBytes(StandardCharsets.ISO_8859_1), "XyZ").getHttpDispositions();
    assertEquals(2, parts.length);
    assertArrayEquals(new String[] {"name"}, parts[0].getAttributeNames());
    assertEquals("user", parts[0].getAttributeValue("name"));
    assertEquals("alice", new String(parts[0].getData(), StandardCharsets.ISO_8859_1));
    assertArrayEquals(new String[] {"name", "filename"}, parts[1].getAttributeNames());
    assertEquals("a;b.txt", parts[1].getAttributeValue("FILENAME"));
    assertEquals("line 1\r\nline 2", new String(parts[1].getData(), StandardCharsets.ISO_8859_1));
  }
}
