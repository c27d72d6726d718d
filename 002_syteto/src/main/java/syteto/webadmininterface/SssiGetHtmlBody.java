package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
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
  * Head and BODY tag of a popup page with the given title, and the script that focuses the popup
  * and closes it (PopupWindowClose).
  */
  static void popupHead(HttpRequest request, HttpResponse response, String title) {
    response.println("<HTML>");
    response.println("<HEAD>");
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: " + title + "</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    response.println("</HEAD>");
    response.println(htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("window.focus();");
    response.println("function PopupWindowClose() {");
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");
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
