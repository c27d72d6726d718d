package syteto.webadmininterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdSession;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;

/**
* The list of recorded items as the main recorder view last showed them (without the items its
* filter hid), kept in the user's session so that the popups opened from the view find the
* items by the display index the view links them with. The items are in recording order:
* page breaks (data type 2), each followed by the HTTP items (data type 10) of its page.
* Page numbers count the page breaks from 1.
*/
public class DisplayListCache {

  public static final String SESSION_ATTRIBUTE_NAME = "DisplayListCache";

  private Vector<DisplayListCacheItem> items = new Vector<DisplayListCacheItem>();


  public void add(ProxyDataRecord proxyDataRecord, int displayIndex, int loadTestIndex) {
    items.addElement(new DisplayListCacheItem(proxyDataRecord, displayIndex, loadTestIndex));
  }


  /**
  * Keeps this cache in the session of the request (in the web admin's attribute store for a
  * request without session); items added later are kept too.
  */
  public void putToSession(HttpRequest request) {
    HttpdSession session = request.getSession();
    if (session != null)
      session.setAttribute(SESSION_ATTRIBUTE_NAME, this);
    else
      WebAdminHashtable.setAttribute(SESSION_ATTRIBUTE_NAME, this);
  }

  /**
  * Takes the items of the cache kept for the request's session, or else of the one kept without
  * session (a browser's first request has no session yet); none when there is none.
  */
  public void getFromSession(HttpRequest request) {
    HttpdSession session = request.getSession();
    Object stored = (session != null) ? session.getAttribute(SESSION_ATTRIBUTE_NAME) : null;
    if (stored == null)
      stored = WebAdminHashtable.getAttribute(SESSION_ATTRIBUTE_NAME);
    if (stored instanceof DisplayListCache)
      items = ((DisplayListCache)stored).items;
    else
      items = new Vector<DisplayListCacheItem>();
  }

  /**
  * Replaces the records of the items by their current state in the proxy recorder; items whose
  * record was deleted there are dropped.
  */
  public void reloadCacheFromProxySniffer() throws IOException {
    Vector recordVector = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getRecordVector();
    HashMap<Long,ProxyDataRecord> byId = new HashMap<Long,ProxyDataRecord>();
    for (int i = 0; i < recordVector.size(); i++) {
      ProxyDataRecord record = (ProxyDataRecord)recordVector.elementAt(i);
      byId.put(Long.valueOf(record.getId()), record);
    }
    synchronized (items) {
      for (int i = items.size() - 1; i >= 0; i--) {
        DisplayListCacheItem item = items.elementAt(i);
        ProxyDataRecord current = byId.get(Long.valueOf(item.getProxyDataRecord().getId()));
        if (current == null)
          items.removeElementAt(i);
        else
          item.setProxyDataRecord(current);
      }
    }
  }


  public DisplayListCacheItem[] getItemList() {
    return items.toArray(new DisplayListCacheItem[0]);
  }

  public int getItemListSize() {
    return items.size();
  }

  public int getItemListPageBreakCount() {
    return getItemListPageBreaks().length;
  }

  public int getItemListHttpDataCount() {
    int count = 0;
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; i < list.length; i++) {
      if (list[i].getProxyDataRecord().isDataTypeHttpData())
        count++;
    }
    return count;
  }

  public DisplayListCacheItem[] getItemListPageBreaks() {
    Vector<DisplayListCacheItem> pages = new Vector<DisplayListCacheItem>();
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; i < list.length; i++) {
      if (list[i].getProxyDataRecord().isDataTypePageBreak())
        pages.addElement(list[i]);
    }
    return pages.toArray(new DisplayListCacheItem[pages.size()]);
  }


  /**
  * The item of a display index, or null when the view did not show that record.
  */
  public DisplayListCacheItem get(int displayIndex) {
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; i < list.length; i++) {
      if (list[i].getDisplayIndex() == displayIndex)
        return list[i];
    }
    return null;
  }

  public boolean indexIsValid(int displayIndex) {
    return get(displayIndex) != null;
  }

  /**
  * The item of a recorded record, by the record's id; null when not in the list.
  */
  public DisplayListCacheItem getItem(long dataRecordId) {
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; i < list.length; i++) {
      if (list[i].getProxyDataRecord().getId() == dataRecordId)
        return list[i];
    }
    return null;
  }

  public ProxyDataRecord getProxyDataRecord(long dataRecordId) {
    DisplayListCacheItem item = getItem(dataRecordId);
    return (item == null) ? null : item.getProxyDataRecord();
  }


  /**
  * The page break of the page that holds the display index: the last page break at or before
  * it; null when there is none.
  */
  public DisplayListCacheItem getItemPage(int displayIndex) {
    DisplayListCacheItem page = null;
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; (i < list.length) && (list[i].getDisplayIndex() <= displayIndex); i++) {
      if (list[i].getProxyDataRecord().isDataTypePageBreak())
        page = list[i];
    }
    return page;
  }

  /**
  * The number (from 1) of the page that holds the display index; -1 before the first page break.
  */
  public int getItemPageNumber(int displayIndex) {
    int pageNumber = 0;
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; (i < list.length) && (list[i].getDisplayIndex() <= displayIndex); i++) {
      if (list[i].getProxyDataRecord().isDataTypePageBreak())
        pageNumber++;
    }
    return (pageNumber == 0) ? -1 : pageNumber;
  }

  /**
  * The number (from 1) of the page that holds the record of the id; 0 when it is not in the list.
  */
  public int getPageNrOfDataRecordId(long dataRecordId) {
    DisplayListCacheItem item = getItem(dataRecordId);
    if (item == null)
      return 0;
    int pageNumber = getItemPageNumber(item.getDisplayIndex());
    return (pageNumber == -1) ? 0 : pageNumber;
  }

  /**
  * The URLs of the HTTP items of the page whose page break has the id.
  */
  public String[] getUrlsOfPage(long pageBreakId) {
    Vector<String> urls = new Vector<String>();
    DisplayListCacheItem[] list = getItemList();
    boolean inPage = false;
    for (int i = 0; i < list.length; i++) {
      ProxyDataRecord record = list[i].getProxyDataRecord();
      if (record.isDataTypePageBreak())
        inPage = (record.getId() == pageBreakId);
      else if (inPage && record.isDataTypeHttpData() && record.hasHttpRequest())
        urls.addElement(record.getHttpRequest().getUrl());
    }
    return urls.toArray(new String[urls.size()]);
  }


  private static boolean isUrl(DisplayListCacheItem item) {
    return item.getProxyDataRecord().isDataTypeHttpData();
  }

  private static boolean isHtml(DisplayListCacheItem item) {
    ProxyDataRecord record = item.getProxyDataRecord();
    return record.isDataTypeHttpData() && record.hasHttpResponse() && record.getHttpResponse().containsHtmlContent();
  }

  /**
  * The first item after (next) or before (previous) the display index that is an HTTP item,
  * or with html only one whose response is an HTML page; null when there is none.
  */
  private DisplayListCacheItem find(int displayIndex, boolean next, boolean htmlOnly) {
    DisplayListCacheItem[] list = getItemList();
    for (int n = 0; n < list.length; n++) {
      DisplayListCacheItem item = list[next ? n : list.length - 1 - n];
      boolean beyond = next ? (item.getDisplayIndex() > displayIndex) : (item.getDisplayIndex() < displayIndex);
      if (beyond && (htmlOnly ? isHtml(item) : isUrl(item)))
        return item;
    }
    return null;
  }

  private static int displayIndexOf(DisplayListCacheItem item) {
    return (item == null) ? -1 : item.getDisplayIndex();
  }

  public DisplayListCacheItem getNextUrlCacheItem(int displayIndex) {
    return find(displayIndex, true, false);
  }

  public DisplayListCacheItem getPrevUrlCacheItem(int displayIndex) {
    return find(displayIndex, false, false);
  }

  public DisplayListCacheItem getNextHtmlStatusCacheItem(int displayIndex) {
    return find(displayIndex, true, true);
  }

  public DisplayListCacheItem getPrevHtmlStatusCacheItem(int displayIndex) {
    return find(displayIndex, false, true);
  }

  public int getNextUrlDisplayIndex(int displayIndex) {
    return displayIndexOf(getNextUrlCacheItem(displayIndex));
  }

  public int getPrevUrlDisplayIndex(int displayIndex) {
    return displayIndexOf(getPrevUrlCacheItem(displayIndex));
  }

  public int getNextHtmlStatusDisplayIndex(int displayIndex) {
    return displayIndexOf(getNextHtmlStatusCacheItem(displayIndex));
  }

  public int getPrevHtmlStatusDisplayIndex(int displayIndex) {
    return displayIndexOf(getPrevHtmlStatusCacheItem(displayIndex));
  }


  /**
  * The distinct HTTP status codes of the recorded responses, in ascending order.
  * @param includeNonexecutable also those of items marked as not to be executed by the load test
  */
  public int[] getResposeStatusCodeList(boolean includeNonexecutable) {
    TreeSet<Integer> codes = new TreeSet<Integer>();
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; i < list.length; i++) {
      ProxyDataRecord record = list[i].getProxyDataRecord();
      if (record.isDataTypeHttpData() && record.hasHttpResponse() && (includeNonexecutable || !record.isMarkedAsNonexecutable()))
        codes.add(Integer.valueOf(record.getHttpResponse().getStatus()));
    }
    int[] result = new int[codes.size()];
    int i = 0;
    for (Integer code : codes)
      result[i++] = code.intValue();
    return result;
  }

  /**
  * The distinct content types of the recorded responses, in ascending order.
  */
  public String[] getResposeContentTypeList() {
    TreeSet<String> types = new TreeSet<String>();
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; i < list.length; i++) {
      ProxyDataRecord record = list[i].getProxyDataRecord();
      if (record.isDataTypeHttpData() && record.hasHttpResponse() && (record.getHttpResponse().getContentType() != null))
        types.add(record.getHttpResponse().getContentType());
    }
    return types.toArray(new String[types.size()]);
  }


  /**
  * Whether a recorded request or response carries Flash AMF data.
  */
  public boolean containsAmfData() {
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; i < list.length; i++) {
      ProxyDataRecord record = list[i].getProxyDataRecord();
      if (!record.isDataTypeHttpData())
        continue;
      if (record.hasHttpRequest() && isAmfContentType(record.getHttpRequest().getContentType()))
        return true;
      if (record.hasHttpResponse() && isAmfContentType(record.getHttpResponse().getContentType()))
        return true;
    }
    return false;
  }

  private static boolean isAmfContentType(String contentType) {
    return (contentType != null) && contentType.toLowerCase().startsWith("application/x-amf");
  }

  /**
  * Whether the recording holds WebDAV LOCK or UNLOCK requests.
  */
  public boolean containsWebDavLocks() {
    DisplayListCacheItem[] list = getItemList();
    for (int i = 0; i < list.length; i++) {
      ProxyDataRecord record = list[i].getProxyDataRecord();
      if (record.isDataTypeHttpData() && record.hasHttpRequest()) {
        String method = record.getHttpRequest().getHttpMethod();
        if (method.equalsIgnoreCase("LOCK") || method.equalsIgnoreCase("UNLOCK"))
          return true;
      }
    }
    return false;
  }

}
