package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;

/**
 * Lists the defined vars for the substitute value of a var's extraction error handling; clicking
 * a var puts its placeholder into the field fieldName of the opener's extractVarErrorHandlingForm.
 * The var itself (disabledVarName) cannot be its own substitute.
 */
public class PopupExtractVarErrorHandlingFailoverTextDisplayVarWeblet implements HttpdWebletInterface {

    public void execute(HttpRequest req, HttpResponse resp, HttpdProperties prop) throws Exception {

        // the field name is written into JavaScript code: allow identifier characters only
        String fieldName = req.getParameterString("fieldName").replaceAll("[^A-Za-z0-9_$]", "");

        resp.println("<HTML>");
        resp.println("<HEAD>");
        resp.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        resp.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        resp.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        resp.println("<TITLE>PRX: List of Variables</TITLE>");
        resp.println("</HEAD>");
        resp.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));

        resp.println("<script type=\"text/javascript\">");
        resp.println("<!--");
        resp.println("window.focus();");
        resp.println("function SetVarInFieldName(varName) {");
        resp.println("window.opener.document.extractVarErrorHandlingForm." + fieldName + ".value=\"{$\" + varName + \"}\";");
        resp.println("window.opener.document.extractVarErrorHandlingForm.extractVarErrorHandlingAction[1].checked=true;");
        resp.println("window.close();");
        resp.println("}");
        resp.println("// -->");
        resp.println("</script>");

        ProxySnifferVar[] vars = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getVarHandler().getVars();
        ProxySnifferVarHandler.sortByName(vars);
        PopupModifyContentTestDisplayVarWeblet.printVarList(resp, vars, req.getParameterString("disabledVarName"));

        resp.println("</BODY>");
        resp.println("</HTML>");
    }
}
