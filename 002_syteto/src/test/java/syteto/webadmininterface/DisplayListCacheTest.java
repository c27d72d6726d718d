package syteto.webadmininterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;

public class DisplayListCacheTest {

  private DisplayListCache cache;
  private ProxyDataRecord beforeFirstPage, page1, a, b, page2, c, d;

  private static Vector<String> lines(String... lines) {
    Vector<String> v = new Vector<String>();
    for (String line : lines)
      v.addElement(line);
    return v;
  }

  private static ProxyDataRecord http(String url, String requestContent, String extraRequestHeader, int status, String contentType, String content) {
    Vector<String> requestHeader = lines("GET " + url + " HTTP/1.1", "Host: 127.0.0.1");
    if (extraRequestHeader != null)
      requestHeader.addElement(extraRequestHeader);
    ProxyDataRecord record = new ProxyDataRecord(new HttpRequest(url, requestHeader, (requestContent == null) ? null : requestContent.getBytes(), 0L, 0L, 0L));
    record.setHttpResponse(new HttpResponse(lines("HTTP/1.1 " + status + " X", "Content-Type: " + contentType), content.getBytes(), 0L, 0L, 0L, 1L));
    return record;
  }

  @Before
  public void setUp() throws Exception {
    beforeFirstPage = http("http://127.0.0.1/start", null, null, 200, "text/html", "<html>start</html>");
    page1 = new ProxyDataRecord((HttpPageBreak)null);
    a = http("http://127.0.0.1/a.html", null, null, 200, "text/html", "<html>a</html>");
    b = http("http://127.0.0.1/b.css", null, null, 304, "text/css", "body {}");
    page2 = new ProxyDataRecord((HttpPageBreak)null);
    c = http("http://127.0.0.1/c.html", "q=a+b", null, 404, "text/html", "<html>not found</html>");
    d = http("http://127.0.0.1/d.html", null, "Cookie: sid=Abc", 200, "text/html", "<html>\nHello abc\n</html>");
    cache = new DisplayListCache();
    // display index 3 stands for a record that the view's filter hid
    cache.add(beforeFirstPage, 0, 0);
    cache.add(page1, 1, 1);
    cache.add(a, 2, 2);
    cache.add(b, 4, 3);
    cache.add(page2, 5, 4);
    cache.add(c, 6, 5);
    cache.add(d, 7, 6);
  }

  @Test
  public void itemsAreFoundByDisplayIndexAndRecordId() {
    assertSame(b, cache.get(4).getProxyDataRecord());
    assertEquals(3, cache.get(4).getLoadTestIndex());
    assertNull(cache.get(3));
    assertFalse(cache.indexIsValid(3));
    assertTrue(cache.indexIsValid(7));
    assertSame(c, cache.getProxyDataRecord(c.getId()));
    assertNull(cache.getItem(-5L));
    assertEquals(7, cache.getItemListSize());
    assertEquals(2, cache.getItemListPageBreakCount());
    assertEquals(5, cache.getItemListHttpDataCount());
  }

  @Test
  public void pagesAreCountedFromTheFirstPageBreak() {
    assertEquals(-1, cache.getItemPageNumber(0));
    assertNull(cache.getItemPage(0));
    assertEquals(1, cache.getItemPageNumber(1));
    assertEquals(1, cache.getItemPageNumber(3));
    assertSame(page1, cache.getItemPage(4).getProxyDataRecord());
    assertEquals(2, cache.getItemPageNumber(7));
    assertSame(page2, cache.getItemPage(7).getProxyDataRecord());
    assertEquals(2, cache.getPageNrOfDataRecordId(page2.getId()));
    assertEquals(2, cache.getPageNrOfDataRecordId(c.getId()));
    assertEquals(0, cache.getPageNrOfDataRecordId(-5L));
    assertArrayEquals(new String[] { a.getHttpRequest().getUrl(), b.getHttpRequest().getUrl() }, cache.getUrlsOfPage(page1.getId()));
    assertEquals(0, cache.getUrlsOfPage(-5L).length);
  }

  @Test
  public void navigationSkipsPageBreaksHiddenItemsAndNonHtml() {
    assertEquals(4, cache.getNextUrlDisplayIndex(2));
    assertEquals(6, cache.getNextUrlDisplayIndex(4));
    assertEquals(-1, cache.getNextUrlDisplayIndex(7));
    assertEquals(4, cache.getPrevUrlDisplayIndex(6));
    assertEquals(-1, cache.getPrevUrlDisplayIndex(0));
    assertEquals(6, cache.getNextHtmlStatusDisplayIndex(2));
    assertEquals(2, cache.getPrevHtmlStatusDisplayIndex(6));
    assertSame(c, cache.getNextUrlCacheItem(4).getProxyDataRecord());
    // from a hidden record the navigation goes on from its place
    assertSame(b, cache.getNextUrlCacheItem(3).getProxyDataRecord());
  }

  @Test
  public void responseListsAreDistinctAndSorted() {
    assertArrayEquals(new int[] { 200, 304, 404 }, cache.getResposeStatusCodeList(false));
    assertArrayEquals(new String[] { b.getHttpResponse().getContentType(), a.getHttpResponse().getContentType() }, cache.getResposeContentTypeList());
    assertFalse(cache.containsAmfData());
    assertFalse(cache.containsWebDavLocks());
  }

  @Test
  public void searchHonoursPartsCaseCookiesAndUrlEncoding() {
    DisplayListCacheItem item = cache.get(7);
    DisplayListCacheSearchResultItem[] all = item.searchText("abc", true, false, true, true, true, true, false, false);
    assertEquals(2, all.length);
    assertEquals(DisplayListCacheSearchResultItem.FOUND_IN_REQUEST_HEADER, all[0].getFoundType());
    assertEquals(DisplayListCacheSearchResultItem.FOUND_IN_RESPONSE_CONTENT, all[1].getFoundType());
    assertEquals(1, all[1].getLineOffset());
    assertEquals(6, all[1].getCharOffset());
    assertTrue(all[1].getHtmlTextFragment(), all[1].getHtmlTextFragment().contains("<B>abc</B>"));

    assertEquals(1, item.searchText("abc", true, false, true, true, true, true, false, true).length);
    assertEquals(1, item.searchText("abc", false, false, true, true, true, true, false, false).length);
    assertEquals(0, cache.get(1).searchText("abc", true, true, true, true, true, true, false, false).length);

    DisplayListCacheSearchResultItem[] encoded = cache.get(6).searchText("a b", false, true, false, true, false, false, false, false);
    assertEquals(1, encoded.length);
    assertTrue(encoded[0].isUrlEncoded());
    assertEquals(DisplayListCacheSearchResultItem.FOUND_IN_REQUEST_CONTENT, encoded[0].getFoundType());
  }

}
