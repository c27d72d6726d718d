package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.RecordingTestServer;

/** Editing a recorded request: its header fields and its content. */
public class DataRecordEditPagesTest {

  private static final String EDIT_HEADER = "/syteto/webadmininterface/DataRecordEditHttpRequestHeaderFieldsPopupWeblet";
  private static final String REPLACE_CONTENT = "/syteto/webadmininterface/DataRecordEditReplaceHttpRequestContentPopupWeblet";

  private RecordingTestServer server;

  @Before
  public void setUp() throws Exception {
    server = new RecordingTestServer();
    server.start();
    server.record();
    server.get("/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=recorder&filterCache=1");
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
  }

  @Test
  public void addsModifiesAndDeletesHeaderFields() throws Exception {
    String page = server.get(EDIT_HEADER + "?displayIndex=5");
    String id = hidden(page, "dataRecordId");
    String add = "displayIndex=5&dataRecordId=" + id + "&action=doAddHeaderField";

    page = server.post(EDIT_HEADER, add + "&newFieldName=X-Shop&newFieldValue=blue&addOption=thisItem");
    assertTrue(page, page.contains("successfully added to or overwritten in <B>1 item(s)</B>"));
    assertEquals("blue", request(5).getHeaderField("X-Shop"));
    assertNull(request(4).getHeaderField("X-Shop"));

    // to all requests whose header holds the pattern: only the one that sends the cookie
    page = server.post(EDIT_HEADER, add + "&newFieldName=X-Session&newFieldValue=yes&addOption=allItemsWithPattern&addValuePattern=sid%3D1");
    assertTrue(page, page.contains("<B>1 item(s)</B>"));
    assertEquals("yes", request(5).getHeaderField("X-Session"));
    assertNull(request(1).getHeaderField("X-Session"));

    // fields the load test sets itself are refused
    page = server.post(EDIT_HEADER, add + "&newFieldName=Host&newFieldValue=elsewhere&addOption=allItems");
    assertTrue(page, page.contains("cannot be added or overwritten"));
    assertEquals("127.0.0.1", request(5).getHeaderField("Host"));

    page = server.get(fieldLink(page, "askForModify", "X-Shop"));
    assertEquals("X-Shop", hidden(page, "fieldName"));
    page = server.post(EDIT_HEADER, "displayIndex=5&dataRecordId=" + id + "&action=doModify&fieldName=X-Shop&newFieldValue=green&modifyOption=thisItem");
    assertTrue(page, page.contains("was successfully modified in <B>1 item(s)</B>"));
    assertEquals("green", request(5).getHeaderField("X-Shop"));

    page = server.get(fieldLink(page, "askForDelete", "X-Shop"));
    page = server.post(EDIT_HEADER, "displayIndex=5&dataRecordId=" + hidden(page, "dataRecordId") + "&action=doDelete&fieldName=X-Shop&deleteOption=thisItem");
    assertTrue(page, page.contains("was successfully deleted in <B>1 item(s)</B>"));
    assertNull(request(5).getHeaderField("X-Shop"));
  }

  @Test
  public void replacesRequestContentFromFile() throws Exception {
    String page = server.get(REPLACE_CONTENT + "?displayIndex=5");
    String id = hidden(page, "dataRecordId");

    // a form's content must stay URL-encoded
    page = upload(id, "item=8 &qty=1\r\n");
    assertTrue(page, page.contains("Invalid Data Format:"));
    assertEquals(RecordingTestServer.CART_REQUEST, new String(request(5).getContent(), StandardCharsets.ISO_8859_1));

    page = upload(id, "item=8&qty=1");
    assertTrue(page, page.contains("The request content was successfully replaced"));
    assertEquals("item=8&qty=1", new String(request(5).getContent(), StandardCharsets.ISO_8859_1));
    assertEquals("12", request(5).getHeaderField("Content-Length"));
  }

  private String upload(String id, String content) throws Exception {
    String boundary = "----recorded";
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (String[] field : new String[][] {{"displayIndex", "5"}, {"dataRecordId", id}, {"action", "doUpload"}})
      body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"cart.txt\"\r\nContent-Type: text/plain\r\n\r\n"
        + content + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
    return server.post(REPLACE_CONTENT, "multipart/form-data; boundary=" + boundary, body.toByteArray());
  }

  private HttpRequest request(int index) {
    return server.item(index).getHttpRequest();
  }

  private static String hidden(String page, String name) {
    Matcher value = Pattern.compile("NAME=\"" + name + "\" VALUE=\"([^\"]*)\"").matcher(page);
    assertTrue(page, value.find());
    return value.group(1);
  }

  /** The link of the row of that header field (rows link their position in the header). */
  private static String fieldLink(String page, String action, String fieldName) {
    Matcher row = Pattern.compile("HREF=\"([^\"]*&action=" + action + "&fieldIndex=\\d+)\"(?:(?!<TR).)*<B>" + fieldName + "</B>", Pattern.DOTALL).matcher(page);
    assertTrue(page, row.find());
    return row.group(1);
  }
}
