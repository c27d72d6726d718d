package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;

/**
* Writes the BODY tag of a web admin page, in the background colour that the user chose in the
* personal settings (ServerCookie) and with the given further properties of the tag.
*/
public class SssiGetHtmlBody implements HttpdSssiInterface {

  public static String htmlBody(String bodyProperties, HttpRequest request) {
    StringBuffer body = new StringBuffer("<BODY BGCOLOR=\"#" + ServerCookie.getBgColor(request) + "\"");
    if ((bodyProperties != null) && (bodyProperties.trim().length() > 0))
      body.append(" " + bodyProperties.trim());
    body.append(">");
    return body.toString();
  }


  /**
  * As an SSSI tag in a page: the arguments are the further properties of the BODY tag.
  */
  public String execute(String[] args, HttpRequest request, HttpdProperties properties) throws Exception {
    StringBuffer bodyProperties = new StringBuffer();
    for (int i = 0; (args != null) && (i < args.length); i++) {
      if (i > 0)
        bodyProperties.append(" ");
      bodyProperties.append(args[i]);
    }
    return htmlBody(bodyProperties.toString(), request);
  }

}
