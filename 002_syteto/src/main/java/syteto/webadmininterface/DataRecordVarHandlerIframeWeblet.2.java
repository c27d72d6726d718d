package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;

public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface
    {
    // -- VAR HANDLER ERROR HANDLING (BEGIN) ----------------------------------------------

    private boolean showExtractVarErrorHandlingIcon(ProxySnifferVar pxVar, ProxySnifferVarExtractorDataInstance[] dataInstances, ProxySnifferVarSourceHandler varSourceHandler)
        {
        if (pxVar.getExtractVarErrorHandlingAction()!=1) return true;

        for(int i=0; i<dataInstances.length; i++)
            {
            ProxySnifferVarSourceDataInstance varSource = dataInstances[i].getVarSource(varSourceHandler);
            if (varSource == null) continue;
            if (varSource.getSourceType()==1)
                return true;
            }

        return false;
        }


    // -- VAR HANDLER ERROR HANDLING (END) ------------------------------------------------




    // -- CGI STRING (BEGIN) -----------------------------------------------------------------

    private static String allParamsToCGI(HttpRequest request)
        {
        StringBuffer paramBuf = new StringBuffer();
        String[] paramNames = request.getParameterNames();
        for(int i=0; i<paramNames.length; i++)
            {
            if (paramBuf.length()==0)
                paramBuf.append("?");
            else
                paramBuf.append("&");
            paramBuf.append(paramNames[i]);
            paramBuf.append("=");
            paramBuf.append(java.net.URLEncoder.encode(request.getParameterString(paramNames[i])));
            }

        return paramBuf.toString();
        }

    // -- CGI STRING (END) -------------------------------------------------------------------


    // -- HELPERS (BEGIN) -----------------------------------------------------------------

    private static String nullToBlank(String ns)
        {
        if (ns==null) return "";
        return ns;
        }

    private static String htmlEncode(String s)
        {
        if (s==null) return null;
        StringBuffer buf = new StringBuffer(s.length());
        for(int i=0; i<s.length(); i++)
            {
            char c = s.charAt(i);
            switch (c)
                {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
                }
            }
        return buf.toString();
        }

    private static String checked(boolean checked)
        {
        if (checked==true)
            return " CHECKED";
        else
            return "";
        }

    private static String selected(boolean selected)
        {
        if (selected==true)
            return " SELECTED";
        else
            return "";
        }

    private static String xxxImg(int w, int h)
        {
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH="+w+" HEIGHT="+h+" BORDER=0 ALT=\"\">";
        }

    // -- HELPERS (END) -----------------------------------------------------------------


    // -- IMAGE HELPERS (BEGIN) -----------------------------------------------------------------

    private static String arrowBlackLeftImg(String title)
        {
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
        }

    private static String arrowBlueLeftImg(String title)
        {
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
        }

    private static String arrowBlueLeftImg(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    private static String arrowBlackRightImg(String title)
        {
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
        }

    private static String arrowRedRightImg(String title)
        {
        return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
        }

    private static String arrowRedRightImg(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    private static String deleteVarImg(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Var\"></A>";
        }

    private static String deleteFileImg(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Input File Declaration\"></A>";
        }

    private static String deleteUserInputImg(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete User Input Field\"></A>";
        }

    private static String deleteLoadtestPluginImg(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Load Test Plug-in\"></A>";
        }

    private static String varExtractDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Extract Details\"></A>";
        }

    private static String varAssignDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Assign Details\"></A>";
        }

    private static String fileDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Input File Properties\"></A>";
        }

    private static String userInputDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify User Input Field\"></A>";
        }

    private static String loadtestPluginDetails(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"View Load Test Plugin\"></A>";
        }

    private static String fileTestIcon(String url)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Verify Input File Parsing\"></A>";
        }

    private static String smallDelete(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    private static String varIcon(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    private static String varIconExtract(String url, String title)
        {
        return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>";
        }

    // -- IMAGE HELPERS (END) -----------------------------------------------------------------

    // -- VAR HANDLER ERROR MESSAGES (BEGIN) -----------------------------------------------------------------

    private static void displayVarHandlerInputError(HttpRequest req, HttpResponse resp, String errorMsg, String formAction)
        {
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> "+errorMsg+"<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }


    private static void displayVarHandlerUnusedVar(HttpRequest req, HttpResponse resp)
        {
        String varName = htmlEncode(req.getParameterString("javaVarName"));
        resp.println("<B><FONT COLOR=\"RED\">Var Handler Warning - Unused Var:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>"+varName+"</B></FONT> never extracted and never assigned!<BR>");
        resp.println("&nbsp;<BR>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\""+varName+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerWrongAssignerOrder(HttpRequest req, HttpResponse resp)
        {
        String varName = htmlEncode(req.getParameterString("javaVarName"));
        resp.println("<B><FONT COLOR=\"RED\">Warning - Invalid Var Handler Usage:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>"+varName+"</B></FONT> assigned before extracted! Load Test execution will fail. Please correct this situation.<BR>");
        resp.println("&nbsp;<BR>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\""+varName+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerHasOnlyAssigner(HttpRequest req, HttpResponse resp)
        {
        String varName = htmlEncode(req.getParameterString("javaVarName"));
        resp.println("<B><FONT COLOR=\"RED\">Warning - Invalid Var Handler Usage:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>"+varName+"</B></FONT> assigned but never extracted! Load Test execution will fail. Please correct this situation.<BR>");
        resp.println("&nbsp;<BR>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\""+varName+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerDupScopeException(HttpRequest req, HttpResponse resp, String formAction)
        {
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> duplicate var declaration with different scope.<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerNoVarNameError(HttpRequest req, HttpResponse resp, String formAction)
        {
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> var name required.<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerInvNameException(HttpRequest req, HttpResponse resp, String formAction)
        {
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> invalid var name.<BR>&nbsp;<BR>");
        resp.println("Valid characters for a var name are only '0'..'9', 'A'..'Z', 'a'..'z' and '_'. The first character must be a letter.<BR>&nbsp;<BR>");
        resp.println("Please choose another var name.<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }

    private static void displayVarHandlerKeywordException(HttpRequest req, HttpResponse resp, String javaKW, String formAction)
        {
        resp.println("<B><FONT COLOR=RED>Input Error:</B></FONT> \"<FONT COLOR=\"blue\"><B>"+htmlEncode(javaKW)+"</B></FONT>\" is a reserved keyword.<BR>&nbsp;<BR>");
        resp.println("Please choose another var name.<P>");
        resp.println("<FORM style=\"display: inline\" ACTION=\""+formAction+"\" METHOD=\"POST\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+req.getParameterAsInt("index")+"\">");
        resp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+req.getParameterAsInt("displayIndex")+"\">");
        resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        resp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        resp.println("</FORM>");
        }


    // -- VAR HANDLER ERROR MESSAGES (END) -----------------------------------------------------------------

    }
