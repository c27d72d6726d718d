package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;

/**
 * Lists the defined vars for the response content test form; clicking a var puts its placeholder
 * into the opener's field parentTargetField (form.field, e.g. mainForm.testString).
 */
public class PopupModifyContentTestDisplayVarWeblet implements HttpdWebletInterface {

    public void execute(HttpRequest req, HttpResponse resp, HttpdProperties prop) throws Exception {

        // the field is written into JavaScript code: allow identifier characters and the dot only
        String parentTargetField = req.getParameterString("parentTargetField").replaceAll("[^A-Za-z0-9_$.]", "");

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
        resp.println("window.opener.document." + parentTargetField + ".value=\"{$\" + varName + \"}\";");
        resp.println("window.close();");
        resp.println("}");
        resp.println("// -->");
        resp.println("</script>");

        ProxySnifferVar[] vars = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getVarHandler().getVars();
        ProxySnifferVarHandler.sortByName(vars);
        printVarList(resp, vars, null);

        resp.println("</BODY>");
        resp.println("</HTML>");
    }

    /**
     * The table of the vars; a click on a placeholder calls SetVarInFieldName of the page. The
     * var named disabledVarName is shown without a link.
     */
    static void printVarList(HttpResponse resp, ProxySnifferVar[] vars, String disabledVarName) {
        resp.println("&nbsp;<B>Var Handler - List of all currently defined variables:</B><BR>");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
        if (vars.length == 0) {
            resp.println("&nbsp;<FONT COLOR=\"RED\"><B>[no variables defined]</B></FONT><BR>");
            return;
        }
        resp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
        resp.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP>&nbsp;<B>Var Name</B>&nbsp;</TD><TD NOWRAP>&nbsp;<B>Var Placeholder</B>&nbsp;</TD><TD NOWRAP>&nbsp;<B>Var Scope</B>&nbsp;</TD></TR>");
        for (int i = 0; i < vars.length; i++) {
            String name = vars[i].getName();
            String placeholder = "{$" + name + "}";
            if (!name.equals(disabledVarName))
                placeholder = "<A HREF=\"javascript:SetVarInFieldName('" + name + "')\" TITLE=\"Use Var Placeholder\"><B>" + placeholder + "</B></A>";
            resp.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;" + name + "&nbsp;</TD><TD NOWRAP>&nbsp;" + placeholder
                + "&nbsp;</TD><TD NOWRAP>&nbsp;[" + ProxySnifferVar.scopeToString(vars[i].getScope()) + " var]&nbsp;</TD></TR>");
        }
        resp.println("</TABLE>");
    }
}
