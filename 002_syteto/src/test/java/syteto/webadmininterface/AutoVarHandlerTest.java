package syteto.webadmininterface;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;

public class AutoVarHandlerTest {

  private static Vector<String> lines(String... lines) {
    Vector<String> v = new Vector<String>();
    for (String line : lines)
      v.addElement(line);
    return v;
  }

  private static ProxyDataRecord http(String url, String postContent, String responseContent) {
    Vector<String> header = lines(((postContent == null) ? "GET " : "POST ") + url + " HTTP/1.1", "Host: 127.0.0.1");
    if (postContent != null) {
      header.addElement("Content-Type: application/x-www-form-urlencoded");
      header.addElement("Content-Length: " + postContent.length());
    }
    ProxyDataRecord record = new ProxyDataRecord(new HttpRequest(url, header, (postContent == null) ? null : postContent.getBytes(), 0L, 0L, 0L));
    record.setHttpResponse(new HttpResponse(lines("HTTP/1.1 200 OK", "Content-Type: text/html"), responseContent.getBytes(), 0L, 0L, 0L, 1L));
    return record;
  }

  @Test
  public void onlyRequestsWhoseValueAnEarlierLinkCarriesAreMatched() {
    DisplayListCache cache = new DisplayListCache();
    cache.add(new ProxyDataRecord((HttpPageBreak)null), 0, 0);
    cache.add(http("http://127.0.0.1/login", null, "<a href=\"/shop/list.jsp?sid=S1&amp;page=2\">list</a>"), 1, 1);
    cache.add(http("http://127.0.0.1/shop/list.jsp?sid=S1&page=2", null, "<form>no link</form>"), 2, 2);
    cache.add(http("http://127.0.0.1/shop/buy", "item=7&sid=S1", "<a href='/next?xsid=S9'>x</a>"), 3, 3);
    // nothing before carries S2; the link after it does not count
    cache.add(http("http://127.0.0.1/shop/list.jsp?sid=S2", null, "<a href=\"/a?sid=S2\">a</a>"), 4, 4);
    cache.add(http("http://127.0.0.1/other?session=S1", null, "<html></html>"), 5, 5);

    AutoVarHandler handler = new AutoVarHandler(cache, "sid", null, null);
    handler.findAllExtractors();
    handler.findAllAssigners();
    AutoVarHandlerMatchRequestsInfo info = handler.matchRequests();

    assertEquals(3, handler.getMaxAssigners());
    Vector ok = info.getSuccessfulAssignItemVector();
    assertEquals(2, ok.size());
    assertEquals(2, ((AutoVarHandlerAssignItem)ok.elementAt(0)).getDisplayIndex());
    assertEquals(AutoVarHandlerAssignItem.LOCATION_URL_QUERY, ((AutoVarHandlerAssignItem)ok.elementAt(0)).getLocation());
    assertEquals(3, ((AutoVarHandlerAssignItem)ok.elementAt(1)).getDisplayIndex());
    assertEquals(AutoVarHandlerAssignItem.LOCATION_POST_PARAMETER, ((AutoVarHandlerAssignItem)ok.elementAt(1)).getLocation());
    Vector failed = info.getFailedAssignItemVector();
    assertEquals(1, failed.size());
    assertEquals("S2", ((AutoVarHandlerAssignItem)failed.elementAt(0)).getRecordedValue());
  }

}
