package syteto.proxysniffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class HttpContentTestTest {

  private static HttpResponse response(String statusLine, String contentType, String content) {
    Vector<String> header = new Vector<String>(Arrays.asList(statusLine, "Content-Type: " + contentType, "Content-Length: " + content.length()));
    return new HttpResponse(header, content.getBytes(), 0, 0, 0, 0);
  }

  @Test
  public void heuristicTestFollowsTheDefaultsAndRoundTrips() throws Exception {
    HttpContentTest page = new HttpContentTest(response("HTTP/1.1 200 OK", "text/html", "<html>hello</html>"));
    assertEquals(Integer.valueOf(200), page.getTestHttpStatusCode());
    assertEquals("TEXT/HTML", page.getTestMimeType());
    assertEquals(HttpContentTest.TEST_METHOD_SIZE, page.getTestMethod());
    assertEquals(18, page.getTestSizeSize());
    assertEquals(5, page.getTestSizeDeviation());
    assertEquals(HttpContentTest.FAILURE_ACTION_ABORT_LOOP, page.getFailureAction());

    // a redirect is verified by its status alone; an image's failure does not abort the loop
    HttpContentTest redirect = new HttpContentTest(response("HTTP/1.1 302 Found", "text/html", "moved"));
    assertNull(redirect.getTestMimeType());
    assertEquals(HttpContentTest.TEST_METHOD_NONE, redirect.getTestMethod());
    HttpContentTest image = new HttpContentTest(response("HTTP/1.1 200 OK", "image/gif", "GIF89a"));
    assertEquals(HttpContentTest.FAILURE_ACTION_NONE, image.getFailureAction());

    page.applySizeTest(10, "pageSize");
    assertEquals("pageSize", page.getTestSizeVarName());
    page.applySizeTest(10, "1234");
    assertNull(page.getTestSizeVarName());
    assertEquals(1234, page.getTestSizeSize());
    page.applyStringTest("hello", HttpContentTest.TEST_STRING_OP_AND, null);
    page.setAlternateHttpStatusCode(304);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    page.writeObject(new DataOutputStream(bytes));
    HttpContentTest read = new HttpContentTest();
    read.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertEquals(HttpContentTest.TEST_METHOD_STRING, read.getTestMethod());
    assertEquals("hello", read.getTestString());
    assertEquals("", read.getTestString2());
    assertEquals(HttpContentTest.TEST_STRING_OP_AND, read.getTestStringOp1());
    assertEquals(Integer.valueOf(304), read.getAlternateHttpStatusCode());
    assertEquals("TEXT/HTML", read.getOriginalMimeType());
    assertEquals(-1, read.getMaxStoredResponseContentSize());
  }
}
