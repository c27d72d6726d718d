package syteto.webadmininterface;

import java.net.URLEncoder;
import java.util.Vector;

import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
* One item of the recorder's list as the main view shows it (DisplayListCache): the recorded
* record, its display index (its index in the whole recording, as the view links it) and its
* load-test index (its running number among the items shown, as the view prints it in brackets).
*/
public class DisplayListCacheItem {

  /**
  * Characters of text shown before and after a match.
  */
  private static final int FRAGMENT_CONTEXT = 40;

  private ProxyDataRecord proxyDataRecord;
  private int displayIndex;
  private int loadTestIndex;


  public DisplayListCacheItem(ProxyDataRecord proxyDataRecord, int displayIndex, int loadTestIndex) {
    this.proxyDataRecord = proxyDataRecord;
    this.displayIndex = displayIndex;
    this.loadTestIndex = loadTestIndex;
  }

  public ProxyDataRecord getProxyDataRecord() {
    return proxyDataRecord;
  }

  void setProxyDataRecord(ProxyDataRecord proxyDataRecord) {
    this.proxyDataRecord = proxyDataRecord;
  }

  public int getDisplayIndex() {
    return displayIndex;
  }

  public int getLoadTestIndex() {
    return loadTestIndex;
  }


  /**
  * Searches the text in the chosen parts of the recorded request and response. Only HTTP items
  * are searched, and of the contents only text.
  * @param ignoreCase        match regardless of case
  * @param includeUrlEncoded also search the URL-encoded form of the text (when it differs)
  * @param notInReferer      skip matches in a Referer header field
  * @param notInCookie       skip matches in Cookie and Set-Cookie header fields
  */
  public DisplayListCacheSearchResultItem[] searchText(String text, boolean ignoreCase, boolean includeUrlEncoded,
      boolean searchRequestHeader, boolean searchRequestContent, boolean searchResponseHeader, boolean searchResponseContent,
      boolean notInReferer, boolean notInCookie) {
    Vector<DisplayListCacheSearchResultItem> results = new Vector<DisplayListCacheSearchResultItem>();
    if ((text == null) || (text.length() == 0) || !proxyDataRecord.isDataTypeHttpData() || !proxyDataRecord.hasHttpRequest())
      return new DisplayListCacheSearchResultItem[0];

    String[] searchTexts = { text };
    String encoded = URLEncoder.encode(text);
    if (includeUrlEncoded && !encoded.equals(text))
      searchTexts = new String[] { text, encoded };

    HttpRequest request = proxyDataRecord.getHttpRequest();
    HttpResponse response = proxyDataRecord.hasHttpResponse() ? proxyDataRecord.getHttpResponse() : null;
    // the request header as sent: its request line (with the URL) and then its fields
    String[] fields = request.getRequestHeader();
    String[] requestHeader = new String[fields.length + 1];
    requestHeader[0] = request.getHttpMethod() + " " + request.getUrl() + " HTTP/" + request.getHttpProtocolVersion();
    System.arraycopy(fields, 0, requestHeader, 1, fields.length);
    for (int s = 0; s < searchTexts.length; s++) {
      boolean urlEncoded = (s == 1);
      if (searchRequestHeader)
        searchHeader(requestHeader, searchTexts[s], ignoreCase, urlEncoded, notInReferer, notInCookie,
          DisplayListCacheSearchResultItem.FOUND_IN_REQUEST_HEADER, results);
      if (searchRequestContent && request.isAsciiContent())
        searchLines(splitLines(request.getContentString()), searchTexts[s], ignoreCase, urlEncoded,
          DisplayListCacheSearchResultItem.FOUND_IN_REQUEST_CONTENT, results);
      if (response != null) {
        if (searchResponseHeader)
          searchHeader(response.getResponseHeader(), searchTexts[s], ignoreCase, urlEncoded, notInReferer, notInCookie,
            DisplayListCacheSearchResultItem.FOUND_IN_RESPONSE_HEADER, results);
        if (searchResponseContent && response.isAsciiContent())
          searchLines(splitLines(response.getContentString()), searchTexts[s], ignoreCase, urlEncoded,
            DisplayListCacheSearchResultItem.FOUND_IN_RESPONSE_CONTENT, results);
      }
    }
    return results.toArray(new DisplayListCacheSearchResultItem[results.size()]);
  }

  private static String[] splitLines(String content) {
    if (content == null)
      return new String[0];
    String[] lines = content.split("\n", -1);
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].endsWith("\r"))
        lines[i] = lines[i].substring(0, lines[i].length() - 1);
    }
    return lines;
  }

  private static void searchHeader(String[] header, String text, boolean ignoreCase, boolean urlEncoded,
      boolean notInReferer, boolean notInCookie, int foundType, Vector<DisplayListCacheSearchResultItem> results) {
    if (header == null)
      return;
    String[] lines = new String[header.length];
    for (int i = 0; i < header.length; i++) {
      String name = header[i].toLowerCase();
      boolean skip = (notInReferer && name.startsWith("referer:"))
                  || (notInCookie && (name.startsWith("cookie:") || name.startsWith("set-cookie:")));
      lines[i] = skip ? "" : header[i];
    }
    searchLines(lines, text, ignoreCase, urlEncoded, foundType, results);
  }

  private static void searchLines(String[] lines, String text, boolean ignoreCase, boolean urlEncoded,
      int foundType, Vector<DisplayListCacheSearchResultItem> results) {
    String pattern = ignoreCase ? text.toLowerCase() : text;
    for (int line = 0; line < lines.length; line++) {
      String searched = ignoreCase ? lines[line].toLowerCase() : lines[line];
      for (int pos = searched.indexOf(pattern); pos != -1; pos = searched.indexOf(pattern, pos + pattern.length()))
        results.addElement(new DisplayListCacheSearchResultItem(foundType, line, pos,
          htmlFragment(lines[line], pos, pattern.length()), urlEncoded));
    }
  }

  /**
  * The match in bold with up to FRAGMENT_CONTEXT characters around it, as HTML.
  */
  private static String htmlFragment(String line, int pos, int length) {
    int start = Math.max(0, pos - FRAGMENT_CONTEXT);
    int end = Math.min(line.length(), pos + length + FRAGMENT_CONTEXT);
    return (start > 0 ? "..." : "")
      + Lib.toHtmlText(line.substring(start, pos))
      + "<B>" + Lib.toHtmlText(line.substring(pos, pos + length)) + "</B>"
      + Lib.toHtmlText(line.substring(pos + length, end))
      + (end < line.length() ? "..." : "");
  }

}
