package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.utils.Lib;
import java.io.IOException;

public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface  {

	/**
	 * Writes the page head and the script with the popup functions that links on this page call.
	 * It must be written before any such link can be used. Popups that share a window name, such
	 * as "Help", reuse one browser window.
	 */
	private void htmlHeader(HttpRequest requestInfo, HttpResponse response) throws IOException {
		response.println( "<HTML>" );
		response.println( "<HEAD>" );
		response.println( "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">" );
		// An EXPIRES of 0 asks the browser not to serve this page from its cache.
		response.println( "<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">" );
		response.println( "<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">" );
		response.println( "</HEAD>" );
		response.println( SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\" MARGINWIDTH=\"2\" MARGINHEIGHT=\"2\" TOPMARGIN=\"2\" LEFTMARGIN=\"3\" ", requestInfo));
		
		// Javascript
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("function PopupWindowManageItemDetail(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupManageItemWeblet\" + params, \"ManageItem\", \"width=640,height=800,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupWindowSearchInsideRecordedData() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\", \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupWindowSearchInsideRecordedDataWithValue(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\" + params, \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupWindowVarFinder() {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarFinderPopupWeblet\", \"VarFinder\", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
		response.println("}");
		
		response.println("function PopupWindowTextFileWeblet(params, windowName) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet\" + params, \"DirNavEditTextFile\", \"width=980,height=720,resizable=yes,scrollbars=yes\");");
		response.println("}");
				
		response.println("");	
		response.println("function AddInputFileNavigation() {");
		// Resets the existingFileName select of askInputFileForm to its first option.
		response.println("document.askInputFileForm.existingFileName.options[0].selected = true;");
		response.println("}");
		response.println("function PopupTestInputFile(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerTestInputFileWeblet\" + params, \"VarHandlerTestInputFile\", \"width=950,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupTextLineToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerTextLineTokenWeblet\" + params, \"VarHandlerTextLineToken\", \"width=450,height=250,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupRedirectToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerRedirectTokenWeblet\" + params, \"VarHandlerRedirectToken\", \"width=300,height=200,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupContentLineToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerContentLineTokenWeblet\" + params, \"VarHandlerContentLineToken\", \"width=300,height=200,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupHelpAddInputFile() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAddInputFile.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpEnhancedHTTPStatusCodes() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestError.html#enhancedHTTPStatusCodes\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpAddInputFileExtractVars() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAddInputFile.html#extractVars\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpPlugins() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpLoadtestPlugins.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpExtractVarFromResponseHeaderField() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExtractVarFromResponseHeaderField.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");		
		response.println("function PopupHelpAssignVarToRequestHeaderField(fieldname) {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAssignVarToRequestHeaderField.html#\" + fieldname, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");

		response.println("function PopupExtractVarErrorHandlingFailoverTextVars(fieldName,disabledVarName) {");
		// The field name and var name go into the query string unencoded. Callers pass them
		// already reduced to URL safe text, as jsStringContent does for the var name.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupExtractVarErrorHandlingFailoverTextDisplayVarWeblet?fieldName=\" + fieldName + \"&disabledVarName=\" + disabledVarName, \"ExtractVarErrorHandlingFailoverTextDisplayVarList\", \"width=500,height=400,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		
		response.println("function PopopVarHandlerTestStandAloneVarDateAndTime(dateAndTimeFormat, dateAndTimeDayOffset) {");
		// The date format is URL encoded because it can hold chars such as '%', '&' or spaces that
		// would otherwise break the query string.
		response.println("F = window.open(\"/syteto/webadmininterface/PopopVarHandlerTestStandAloneVarDateAndTimeWeblet?dateAndTimeFormat=\" + encodeURIComponent(dateAndTimeFormat) + \"&dateAndTimeDayOffset=\" + dateAndTimeDayOffset, \"VarHandlerTestStandAloneVarDateAndTime\", \"width=650,height=620,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		
		response.println("// -->");
		response.println("</script>");
		
		response.println( xxxImg(1, 4) + "<BR>" );
	}
	
	private void displayErrorNotEnoughVarsDefind(HttpRequest requestInfo, HttpResponse response, int numberOfVars, int index, int displayIndex) {
		String notEnoughLabel = "no";
		// A count of 0 or 1 both read "no", and 2 or more read "not enough". Example: numberOfVars
		// 3 gives "Currently there are not enough variables defined."
		if (numberOfVars > 1) notEnoughLabel = "not enough";
		
		String backUrl;
		backUrl = requestInfo.getRequest() + "?"
				+ "index=" + index 
				+ "&displayIndex=" + displayIndex;
		
		response.println( "<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>" );
		
		response.println( "<TR>" );
		response.println( "<TD NOWRAP WIDTH=100%><B><FONT COLOR=\"RED\">Input Error: unable to assign var</FONT></B></TD>" );		
		response.println( "<TD ALIGN=RIGHT><A HREF=\"" + backUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>" );
		response.println( "<TD>" + "&nbsp;" + "</TD>" );
		response.println( "</TR><TR>" );
		response.println( "<TD NOWRAP COLSPAN=3><B>" + "Currently there are " + notEnoughLabel + " variables<BR>defined." + "</B></TD>");
				
		response.println( "</TR>" );
		response.println( "</TABLE>" );
		
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>" );
		response.print( "<SPAN class=\"smallFormText\">" );
		
		response.print( "<B>Hint:</B> Variables <B>must first be extracted or defined</B>.<BR>" );
		
		response.print( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>" );
		response.print( "Variables can be extracted or defined:<BR>" );
		
		// These links carry only displayIndex and an action, not index, so they open the menu
		// without pointing at a URL call.
		String askInputFieldUrl = requestInfo.getRequest() + "?"
				+ "displayIndex=" + displayIndex
				+ "&action=askUserInputField";
		
		String setInputFileUrl = requestInfo.getRequest() + "?"
				+ "displayIndex=" + displayIndex
				+ "&action=setInputFile";
		
		String askCreateVarUrl = requestInfo.getRequest() + "?"
				+ "displayIndex=" + displayIndex
				+ "&action=askCreateNewVar";
		
		// These call functions defined in htmlHeader, so the names must match the script emitted
		// there.
		String varFinderUrl = "javascript:PopupWindowVarFinder()";
		String searchUrl = "javascript:PopupWindowSearchInsideRecordedData()";
		
		String pluginUrl = requestInfo.getRequest() + "?"
				+ "displayIndex=" + displayIndex
				+ "&action=askLoadtestPlugin";
		
		response.println( "<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by adding <A HREF=\"" + askInputFieldUrl + "\" class=\"smallFormText\">User Input Fields</A>." + "</TD>" + "</TR>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by adding <A HREF=\"" + setInputFileUrl + "\" class=\"smallFormText\">Input Files</A> and extracting variables from the data lines." + "</TD>" + "</TR>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by defining <A HREF=\"" + askCreateVarUrl + "\" class=\"smallFormText\">Stand Alone Variables</A> with an initial value." + "</TD>" + "</TR>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by extracting values from the response of a previous URL call - by clicking on a var extract icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12>. Note: to detect the first occurrence of a session-var - for example an order number - you can use the <A HREF=\"" + varFinderUrl + "\" class=\"smallFormText\">Var Finder</A> menu or the <A HREF=\"" + searchUrl + "\" class=\"smallFormText\">Search Overall</A> menu." + "</TD>" + "</TR>" );
		
		response.println( "<TR>" + "<TD NOWRAP VALIGN=TOP class=\"smallFormText\">" + "-&nbsp;" + "</TD>" + "<TD VALIGN=TOP class=\"smallFormText\">" + "by adding <A HREF=\"" + pluginUrl + "\" class=\"smallFormText\">Load Test Plug-Ins</A> which contain plug-in output parameter." + "</TD>" + "</TR>" );
		
		response.println( "</TABLE>" );
		
		response.println( "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>" );
		response.println( "<B>After that</B>, variables can be assigned to URL calls by clicking on a var assign icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12>." );
		
		response.print( "</SPAN>" );
	}
	
	// Var Extract Handling
	private void displayExtractVarErrorHandling(HttpRequest requestInfo, HttpResponse response, int index, int displayIndex, ProxySnifferVar var) {
		String backUrl;
		// jumpToVarHandlerVarName lets the back link return to this var. The var name can contain
		// any char, so the URL is HTML escaped where it is written.
		backUrl = requestInfo.getRequest() + "?"
				+ "index=" + index 
				+ "&displayIndex=" + displayIndex
				+ "&jumpToVarHandlerVarName=" + var.getName();
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><B>Set Error Handling Configuration for the Var</B></TD>");
		response.println("<TD WIDTH=100% ALIGN=RIGHT><A HREF=\"" + Lib.toHtmlText(backUrl) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
        response.println("<TD>" + "&nbsp;" + "</TD>");
		response.println("</TR></TABLE>");
		
		response.println( "<B><FONT COLOR=\"BLUE\">" + Lib.toHtmlText(var.getName()) + "</FONT></B><BR>" );
		response.println( xxxImg(1, 8) + "<BR>" );
		response.println("If the <b>Extraction of a Value</B> from a <B>HTTP Response <FONT COLOR=\"RED\">fails</FONT></B> for this Var, perform the following action:<BR>");
		response.println( xxxImg(1, 10) + "<BR>" );
		
		// The hidden fields send the page position and the var name back with the POST. The same
		// var is then changed, and the page can jump back to it.
		response.println("<FORM NAME=\"extractVarErrorHandlingForm\" style=\"display:inline\" ACTION=\"" + requestInfo.getRequest() + "\" METHOD=\"POST\">" );
		response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"" + index + "\">" );
		response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">" );
		response.println("<INPUT TYPE=HIDDEN NAME=\"javaVarName\"" + " VALUE=\"" + Lib.toHtmlText(var.getName()) + "\">" );
		response.println("<INPUT TYPE=HIDDEN NAME=\"jumpToVarHandlerVarName\"" + " VALUE=\"" + Lib.toHtmlText(var.getName()) + "\">" );
		// This action value is what routes the POST to the step that applies this form.
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"modifyExtractVarErrorHandling\">");
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:12px\">");
		
		response.println("<TR>");
		// Radio values 1 and 2 are stored as the action number. If the var holds any other value,
		// no radio is checked.
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorder2\"><INPUT TYPE=RADIO NAME=\"extractVarErrorHandlingAction\" VALUE=\"1\"" + checked(var.getExtractVarErrorHandlingAction() == 1) + "></TD>");
		response.println("<TD class=\"blackBorder2\" style=\"padding-top:3px;padding-bottom:3px\">" + "<B style=\"background-color:#EEA9A9\">Abort Loop &gt;&gt; Next Loop:</B> Recommended Configuration. Report an Error and Abort the Current Loop of the simulated user. After that start the Next Loop of the simulated user." + "</TD>");
		response.println("</TR>");
		
		response.println("<TR>");
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorder2\"><INPUT TYPE=RADIO NAME=\"extractVarErrorHandlingAction\" VALUE=\"2\"" + checked(var.getExtractVarErrorHandlingAction() == 2) + "></TD>");
		
		response.print("<TD class=\"blackBorder2\" style=\"padding-top:3px;padding-bottom:3px\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.print("<TR><TD COLSPAN=3 style=\"padding-bottom:6px\">" + "<B style=\"background-color:#FCF398\">Set a Substitute Value and Continue Loop:</B> Ignore such Errors and set a Substitute Value  for this Var. Continue the Current Loop of the simulated user." + "</TD></TR>");
		
		// The var name is escaped with jsStringContent rather than Lib.toHtmlText because it sits
		// inside a single quoted JS argument. The result holds no quote or '&', so it is written
		// into the HREF as is. The first argument must stay equal to the NAME of the substitute
		// value input below.
		String failoverUrl = "javascript:PopupExtractVarErrorHandlingFailoverTextVars('extractVarErrorHandlingFailoverText','" + jsStringContent(var.getName()) + "')";
		
		response.print("<TR>");
		response.print("<TD NOWRAP>Substitute Value:</TD>");
		// onFocus selects extractVarErrorHandlingAction[1], which is the second radio button
		// (VALUE 2). Reordering or adding radios above it would make focusing this field select
		// the wrong action.
		response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT NAME=\"extractVarErrorHandlingFailoverText\" SIZE=21 MAXLENGTH=16384" + " VALUE=\"" + Lib.toHtmlText(var.getExtractVarErrorHandlingFailoverText()) + "\" class=\"smallFormText\"" + " onFocus=\"document.extractVarErrorHandlingForm.extractVarErrorHandlingAction[1].checked=true\"" + "></TD>");
		response.print("<TD NOWRAP><A HREF=\"" + failoverUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Use Var\"></A></TD>");
		response.print("</TR>");
		
		response.println("</TABLE></TD>");
		
		response.println("</TR>");
		
		response.println("</TABLE>");
		
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Apply\" class=\"smallFormText\">");
		
		response.println("</FORM><BR>");
		
		response.println( xxxImg(1, 10) + "<BR>" );
		response.println( "<HR SIZE=1>" );
	}
	
	private static String jsStringContent(String text) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	private void modifyExtractVarErrorHandling(HttpRequest requestInfo, HttpResponse response, int index, int displayIndex, ProxyAdminNetCmd proxyNetCmd, ProxySnifferVarHandler varHandler, String varName) throws IOException {
		int extractVarErrorHandlingAction = requestInfo.getParameterAsInt("extractVarErrorHandlingAction");
		// Both the action and the text are stored as submitted. The form only ever offers 1 and 2.
		String extractVarErrorHandlingFailoverText= requestInfo.getParameterString("extractVarErrorHandlingFailoverText");
		
		ProxySnifferVar var = varHandler.getVar(varName);	
		// If no var with this name exists any more, nothing is changed and the handler is not
		// sent.
		if (var != null) {
			var.setExtractVarErrorHandlingAction(extractVarErrorHandlingAction);
			var.setExtractVarErrorHandlingFailoverText(extractVarErrorHandlingFailoverText);
			
			// The changed handler is passed back through proxyNetCmd. Changing the var alone only
			// updates this local copy.
			proxyNetCmd.setVarHandler(varHandler);
		}
	}
}
