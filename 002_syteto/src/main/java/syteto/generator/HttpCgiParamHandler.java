package syteto.generator;

import java.util.Vector;

/**
 * Splits CGI parameters ("a=1&b&c=x%20y", the part of a URL after '?' or a form-urlencoded body)
 * into three parallel vectors of Strings: the names, "=" or "" (whether the parameter had an equal
 * sign), and the values. Nothing is decoded, so name + equal sign + value gives back the recorded
 * text of each parameter. Empty parameters ("a=1&&b=2") are dropped.
 */
public class HttpCgiParamHandler {

  private Vector paramNameVector = new Vector();
  private Vector paramEqualVector = new Vector();
  private Vector paramValueVector = new Vector();

  public HttpCgiParamHandler(String cgiParams) {
    int start = 0;
    while (start <= cgiParams.length()) {
      int end = cgiParams.indexOf('&', start);
      if (end == -1)
        end = cgiParams.length();
      String param = cgiParams.substring(start, end);
      if (param.length() > 0) {
        int equalPos = param.indexOf('=');
        if (equalPos == -1) {
          paramNameVector.addElement(param);
          paramEqualVector.addElement("");
          paramValueVector.addElement("");
        } else {
          paramNameVector.addElement(param.substring(0, equalPos));
          paramEqualVector.addElement("=");
          paramValueVector.addElement(param.substring(equalPos + 1));
        }
      }
      start = end + 1;
    }
  }

  public Vector getParamNameVector() {
    return paramNameVector;
  }

  public Vector getParamEqualVector() {
    return paramEqualVector;
  }

  public Vector getParamValueVector() {
    return paramValueVector;
  }
}
