package syteto.webadmininterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;

public class HttpFilterTest {

  private static Vector<String> lines(String... lines) {
    Vector<String> v = new Vector<String>();
    for (String line : lines)
      v.addElement(line);
    return v;
  }

  private static ProxyDataRecord http(String url, int status, String contentType, byte[] content) {
    ProxyDataRecord record = new ProxyDataRecord(new HttpRequest(url, lines("GET " + url + " HTTP/1.1"), null, 0L, 0L, 0L));
    if (status > 0)
      record.setHttpResponse(new HttpResponse(lines("HTTP/1.1 " + status + " X", "Content-Type: " + contentType), content, 0L, 0L, 0L, 1L));
    return record;
  }

  @Test
  public void eachFilterHidesItsKindOnly() {
    ProxyDataRecord html = http("http://127.0.0.1/index.html", 200, "text/html", "<html>x</html>".getBytes());
    ProxyDataRecord css = http("http://127.0.0.1/a.css", 200, "text/css", "body { color: red; }".getBytes());
    ProxyDataRecord image = http("http://127.0.0.1/a.gif", 200, "image/gif", new byte[] { 'G', 'I', 'F', 0, 1, 2, (byte)200, (byte)255, 0, 0 });
    ProxyDataRecord cached = http("http://127.0.0.1/b.html", 304, "text/html", new byte[0]);
    ProxyDataRecord error = http("http://127.0.0.1/c.html", 500, "text/html", "<html>err</html>".getBytes());
    ProxyDataRecord redirect = http("http://127.0.0.1/d", 302, "text/html", new byte[0]);
    ProxyDataRecord otherHost = http("http://localhost/e.html", 200, "text/html", "<html>e</html>".getBytes());
    ProxyDataRecord noResponse = http("http://127.0.0.1/f", 0, null, null);
    ProxyDataRecord[] all = { html, css, image, cached, error, redirect, otherHost, noResponse };

    HttpFilter none = new HttpFilter(false, false, false, false, false, "");
    for (int i = 0; i < all.length; i++)
      assertFalse(none.isFiltered(all[i]));

    assertTrue(new HttpFilter(true, false, false, false, false, "").isFiltered(image));
    assertFalse(new HttpFilter(true, false, false, false, false, "").isFiltered(css));
    assertTrue(new HttpFilter(false, true, false, false, false, "").isFiltered(cached));
    assertFalse(new HttpFilter(false, true, false, false, false, "").isFiltered(html));
    assertTrue(new HttpFilter(false, false, true, false, false, "").isFiltered(error));
    assertFalse(new HttpFilter(false, false, true, false, false, "").isFiltered(redirect));
    assertTrue(new HttpFilter(false, false, false, true, false, "").isFiltered(redirect));
    assertTrue(new HttpFilter(false, false, false, false, true, "").isFiltered(css));
    assertFalse(new HttpFilter(false, false, false, false, true, "").isFiltered(html));
    assertFalse(new HttpFilter(false, false, false, false, true, "").isFiltered(image));

    HttpFilter host = new HttpFilter(false, false, false, false, false, "127.0.0");
    assertTrue(host.isFiltered(otherHost));
    assertFalse(host.isFiltered(html));
    assertFalse(host.isFiltered(noResponse));
  }

}
