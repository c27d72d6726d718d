package syteto.webadmininterface;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Vector;

import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentItemEncDec;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestUriEncDec;
import syteto.proxysniffer.ProxySnifferVarExtractorUniqueHyperlink;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarHandlerDupScopeException;
import syteto.proxysniffer.ProxySnifferVarHandlerInvNameException;
import syteto.proxysniffer.ProxySnifferVarHandlerKeywordException;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;

/**
* Automatic handling of a session parameter that the server exchanges dynamically (the var finder's
* "auto" action): the requests that send the parameter are found (assign items), as are the
* hyperlinks of earlier responses that carry it (extract candidates). Each request whose value
* an earlier response provides gets a var: extracted from the hyperlink of the last response
* before the first request with that value, assigned to every request that sends the value.
*/
public class AutoVarHandler {

  /** a hyperlink of a response that carries the parameter */
  private static class ExtractCandidate {
    int displayIndex;
    ProxyDataRecord dataRecord;
    String value;
    String fileAndParameterNameKey;
  }

  private DisplayListCache displayListCache;
  private String paramName;
  private ProxySnifferVarHandler varHandler;
  private ProxySnifferVarSourceHandler varSourceHandler;

  private Vector<ExtractCandidate> extractCandidates = new Vector<ExtractCandidate>();
  private Vector<AutoVarHandlerAssignItem> assignItems = new Vector<AutoVarHandlerAssignItem>();
  private AutoVarHandlerMatchRequestsInfo matchInfo = null;


  public AutoVarHandler(DisplayListCache displayListCache, String paramName, ProxySnifferVarHandler varHandler,
      ProxySnifferVarSourceHandler varSourceHandler) {
    this.displayListCache = displayListCache;
    this.paramName = paramName;
    this.varHandler = varHandler;
    this.varSourceHandler = varSourceHandler;
  }


  /**
  * Finds the hyperlinks of the text responses that carry the parameter (NAME=VALUE after '?'
  * or '&' of a link).
  */
  public void findAllExtractors() {
    extractCandidates.removeAllElements();
    DisplayListCacheItem[] items = displayListCache.getItemList();
    for (int i = 0; i < items.length; i++) {
      ProxyDataRecord record = items[i].getProxyDataRecord();
      if (!record.isDataTypeHttpData() || !record.hasHttpResponse() || !record.getHttpResponse().isAsciiContent())
        continue;
      String content = record.getHttpResponse().getContentString();
      String pattern = paramName + "=";
      for (int pos = content.indexOf(pattern); pos != -1; pos = content.indexOf(pattern, pos + pattern.length())) {
        boolean afterQuery = (pos > 0) && ((content.charAt(pos - 1) == '?') || (content.charAt(pos - 1) == '&') || content.startsWith("&amp;", pos - 5));
        if (!afterQuery)
          continue;
        int start = pos + pattern.length();
        int end = start;
        while ((end < content.length()) && ("&\"'#<> \t\r\n;".indexOf(content.charAt(end)) == -1))
          end++;
        if (end == start)
          continue;
        ExtractCandidate candidate = new ExtractCandidate();
        candidate.displayIndex = items[i].getDisplayIndex();
        candidate.dataRecord = record;
        candidate.value = content.substring(start, end);
        candidate.fileAndParameterNameKey = getFileAndParameterNameKey(content, pos);
        extractCandidates.addElement(candidate);
      }
    }
  }

  /**
  * The key of the hyperlink around the position: its file path and, after '?', the names of
  * its parameters separated by '&' (as "/shop/list.jsp?sid&page").
  */
  private static String getFileAndParameterNameKey(String content, int paramPos) {
    int query = content.lastIndexOf('?', paramPos);
    int urlStart = (query == -1) ? paramPos : query;
    while ((urlStart > 0) && ("\"'=( \t\r\n".indexOf(content.charAt(urlStart - 1)) == -1))
      urlStart--;
    String file = (query == -1) ? "" : content.substring(urlStart, query);
    int urlEnd = paramPos;
    while ((urlEnd < content.length()) && ("\"'#<> \t\r\n".indexOf(content.charAt(urlEnd)) == -1))
      urlEnd++;
    StringBuffer key = new StringBuffer(file + "?");
    String[] params = content.substring((query == -1) ? urlStart : query + 1, urlEnd).replace("&amp;", "&").split("&");
    for (int i = 0; i < params.length; i++) {
      int eq = params[i].indexOf('=');
      if (i > 0)
        key.append('&');
      key.append((eq == -1) ? params[i] : params[i].substring(0, eq));
    }
    return key.toString();
  }

  /**
  * Finds the recorded requests that send the parameter in their URL query or as POST form parameter.
  */
  public void findAllAssigners() {
    assignItems.removeAllElements();
    DisplayListCacheItem[] items = displayListCache.getItemList();
    for (int i = 0; i < items.length; i++) {
      ProxyDataRecord record = items[i].getProxyDataRecord();
      if (!record.isDataTypeHttpData() || !record.hasHttpRequest())
        continue;
      syteto.proxysniffer.HttpRequest request = record.getHttpRequest();
      String uri = request.getUri();
      int query = (uri == null) ? -1 : uri.indexOf('?');
      if (query != -1) {
        String value = getParameterValue(uri.substring(query + 1));
        if (value != null)
          assignItems.addElement(new AutoVarHandlerAssignItem(items[i].getDisplayIndex(), record, AutoVarHandlerAssignItem.LOCATION_URL_QUERY, value));
      }
      String contentType = request.getContentType();
      if ((contentType != null) && (contentType.indexOf("x-www-form-urlencoded") != -1) && (request.getContentLength() > 0)) {
        String value = getParameterValue(request.getContentString().trim());
        if (value != null)
          assignItems.addElement(new AutoVarHandlerAssignItem(items[i].getDisplayIndex(), record, AutoVarHandlerAssignItem.LOCATION_POST_PARAMETER, value));
      }
    }
  }

  /**
  * The recorded (not decoded) value of the parameter in a query or form text, or null.
  */
  private String getParameterValue(String parameters) {
    String[] pairs = parameters.split("&");
    for (int i = 0; i < pairs.length; i++) {
      int eq = pairs[i].indexOf('=');
      if (eq <= 0)
        continue;
      String name = pairs[i].substring(0, eq);
      try {
        name = URLDecoder.decode(name, "ISO-8859-1");
      }
      catch (Exception e) {
        // keep the name as recorded
      }
      if (name.equals(paramName))
        return pairs[i].substring(eq + 1);
    }
    return null;
  }

  /**
  * Sorts the requests that send the parameter into those whose value a response before them
  * carries and those whose value none does.
  */
  public AutoVarHandlerMatchRequestsInfo matchRequests() {
    matchInfo = new AutoVarHandlerMatchRequestsInfo();
    for (int i = 0; i < assignItems.size(); i++) {
      AutoVarHandlerAssignItem item = assignItems.elementAt(i);
      if (findExtractCandidate(item) != null)
        matchInfo.getSuccessfulAssignItemVector().addElement(item);
      else
        matchInfo.getFailedAssignItemVector().addElement(item);
    }
    return matchInfo;
  }

  /**
  * The last hyperlink before the request that carries its value, or null.
  */
  private ExtractCandidate findExtractCandidate(AutoVarHandlerAssignItem item) {
    ExtractCandidate found = null;
    for (int i = 0; i < extractCandidates.size(); i++) {
      ExtractCandidate candidate = extractCandidates.elementAt(i);
      if ((candidate.displayIndex < item.getDisplayIndex()) && candidate.value.equals(item.getRecordedValue()))
        found = candidate;
    }
    return found;
  }

  /**
  * Creates in the handlers, for each value of the successful requests, a var extracted from
  * the hyperlink that provides it to the first request sending it, and assigned to every
  * successful request with that value. Returns the number of assigners made.
  */
  public int createVarsAndExtractorsAndAssigners()
      throws ProxySnifferVarHandlerDupScopeException, ProxySnifferVarHandlerInvNameException, ProxySnifferVarHandlerKeywordException {
    if (matchInfo == null)
      matchRequests();
    HashMap<String,ProxySnifferVar> varsByValue = new HashMap<String,ProxySnifferVar>();
    int assigned = 0;
    Vector successful = matchInfo.getSuccessfulAssignItemVector();
    for (int i = 0; i < successful.size(); i++) {
      AutoVarHandlerAssignItem item = (AutoVarHandlerAssignItem)successful.elementAt(i);
      ProxySnifferVar var = varsByValue.get(item.getRecordedValue());
      if (var == null) {
        ExtractCandidate candidate = findExtractCandidate(item);
        String varName = DataRecordVarHandlerIframeWeblet.proposeUniqueVarName(paramName, varHandler);
        var = varHandler.addVar(new ProxySnifferVar(1, varName));
        ProxySnifferVarSourceRecordedUrl source = (ProxySnifferVarSourceRecordedUrl)varSourceHandler.addVarSource(new ProxySnifferVarSourceRecordedUrl(candidate.dataRecord.getId()));
        var.addVarExtractor(new ProxySnifferVarExtractorUniqueHyperlink(varName, source.getUniqueKey(), candidate.value,
          candidate.fileAndParameterNameKey, paramName));
        varsByValue.put(item.getRecordedValue(), var);
      }
      if (item.getLocation() == AutoVarHandlerAssignItem.LOCATION_URL_QUERY)
        var.addVarAssigner(new ProxySnifferVarAssignerRequestUriEncDec(var.getName(), item.getDataRecord().getId(), item.getRecordedValue(), paramName, 0, null));
      else
        var.addVarAssigner(new ProxySnifferVarAssignerRequestContentItemEncDec(var.getName(), item.getDataRecord().getId(), item.getRecordedValue(), paramName, 0, null));
      assigned++;
    }
    return assigned;
  }

  /**
  * The number of recorded requests that send the parameter.
  */
  public int getMaxAssigners() {
    return assignItems.size();
  }

}
