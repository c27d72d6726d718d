package syteto.webadmininterface;

import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;

/**
* The filter of the recorder view: which recorded HTTP items it hides.
* - binary: responses whose content is no text (images ...)
* - cache: responses 304 Not Modified
* - error: responses with a status of 400 or more
* - no redirections: responses 301, 302, 303, 307 and 308
* - no html text: text responses other than HTML (CSS, JavaScript ...)
* - host: items whose host does not contain the text (no host filter when empty)
*/
public class HttpFilter {

  private boolean filterBinary;
  private boolean filterCache;
  private boolean filterError;
  private boolean filterNoRedirections;
  private boolean filterNoHtmlText;
  private String filterHost;


  public HttpFilter(boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoRedirections,
      boolean filterNoHtmlText, String filterHost) {
    this.filterBinary = filterBinary;
    this.filterCache = filterCache;
    this.filterError = filterError;
    this.filterNoRedirections = filterNoRedirections;
    this.filterNoHtmlText = filterNoHtmlText;
    this.filterHost = (filterHost == null) ? "" : filterHost.trim().toLowerCase();
  }

  /**
  * Whether the filter hides the recorded HTTP item.
  */
  public boolean isFiltered(ProxyDataRecord record) {
    if ((filterHost.length() > 0) && record.hasHttpRequest()) {
      String host = record.getHttpRequest().getHost();
      if ((host == null) || (host.toLowerCase().indexOf(filterHost) == -1))
        return true;
    }
    if (!record.hasHttpResponse())
      return false;
    HttpResponse response = record.getHttpResponse();
    int status = response.getStatus();
    if (filterCache && (status == 304))
      return true;
    if (filterError && (status >= 400))
      return true;
    if (filterNoRedirections && ((status == 301) || (status == 302) || (status == 303) || (status == 307) || (status == 308)))
      return true;
    if (response.hasContent()) {
      boolean text = response.isAsciiContent();
      if (filterBinary && !text)
        return true;
      if (filterNoHtmlText && text && !response.containsHtmlContent())
        return true;
    }
    return false;
  }

}
