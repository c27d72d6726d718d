/*
 * Renders a popup that lists the variables defined in the proxy's var handler, sorted by name,
 * where clicking a variable writes its placeholder into a field of the opener window's
 * addConditionForm. The target field comes from the fieldName request parameter and is built into
 * the generated SetVarInFieldName function, so each link only has to pass the variable name. The
 * page is written in one pass, from head and script through the variable table to the closing
 * tags.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;

public class PopupManageInnerLoopConditionsDisplayVarWeblet implements HttpdWebletInterface {

    public PopupManageInnerLoopConditionsDisplayVarWeblet() {}

    public void execute(HttpRequest req, HttpResponse resp, HttpdProperties prop) throws Exception {

        String fieldName = req.getParameterString("fieldName");
        // the field name is written into JavaScript code: allow identifier characters only
        if (fieldName != null) fieldName = fieldName.replaceAll("[^A-Za-z0-9_$]", "");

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
        resp.println("function PopupWindowClose() {");
        resp.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        resp.println("window.close();");
        resp.println("}");

        resp.println("function SetVarInFieldName(varName) {");
        // Example: with fieldName "cond1" and varName "userId", the opener's
        // addConditionForm.cond1.value becomes "{$userId}", and then the popup closes.
        resp.println("window.opener.document.addConditionForm." + fieldName + ".value=\"{$\" + varName + \"}\";");
        resp.println("window.close();");
        resp.println("}");

        resp.println("// -->");
        resp.println("</script>");

        ProxyAdminNetCmd admin = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);

        // Each request asks the admin for the current var handler and its variables. The sort
        // result is not reassigned, so vars is sorted in place before the rows are written.
        ProxySnifferVar[] vars = admin.getVarHandler().getVars();

        // sort by name
        ProxySnifferVarHandler.sortByName(vars);

        resp.println("&nbsp;<B>Var Handler - List of all currently defined variables:</B><BR>");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

        // non-empty var list:
        if (vars.length > 0) {

            resp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
            resp.println("<TR BGCOLOR=\"#CCCCCC\">");
            resp.println("<TD NOWRAP>&nbsp;<B>Var Name</B>&nbsp;</TD>");
            resp.println("<TD NOWRAP>&nbsp;<B>Var Placeholder</B>&nbsp;</TD>");
            resp.println("<TD NOWRAP>&nbsp;<B>Var Scope</B>&nbsp;</TD>");
            resp.println("</TR>");

            for (int i=0; i<vars.length; i++) {
                resp.println("<TR BGCOLOR=\"#EEEEEE\">");

                resp.println("<TD NOWRAP>&nbsp;" + vars[i].getName() + "&nbsp;</TD>");
                // Each link passes the bare name to SetVarInFieldName. The bold label shows the
                // same {$name} text that the click writes into the opener's field.
                resp.println("<TD NOWRAP>&nbsp;<A HREF=\"javascript:SetVarInFieldName('" + vars[i].getName() + "')\" TITLE=\"Use Var Placeholder\"><B>{$" + vars[i].getName() + "}</B></A>&nbsp;</TD>");
                // scopeToString turns the stored scope value into a label, which is shown as
                // "[label var]".
                resp.println("<TD NOWRAP>&nbsp;[" + ProxySnifferVar.scopeToString(vars[i].getScope()) + " var]&nbsp;</TD>");

                resp.println("</TR>");
            }
            resp.println("</TABLE>");
        }
        // empty var list:
        else {
            // With no variables defined, only this notice is shown and no table is written.
            resp.println("&nbsp;<FONT COLOR=\"RED\"><B>[no variables defined]</B></FONT><BR>");
        }


        resp.println("</BODY>");
        resp.println("</HTML>");
    }
}
