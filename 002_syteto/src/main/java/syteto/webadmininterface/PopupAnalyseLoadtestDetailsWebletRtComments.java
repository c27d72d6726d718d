package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.Vector;

/**
  * Zeigt die Detailinformationen zu einem Lasttest an.
  *
  * Defined URL parameters:
  * -----------------------
  * key                      Unique identifier to select the corresponding loadtest.
  * action                   "modifyAnnotation"    : Save the annotation parameter of the executing test object.
  *                          "add"                 : Add a new real-time comment.
  *                          "delete"              : Delete a existing real-time comment.
  *                          "modify"              : Modify a existing comment.
  * annotation               (String) The new annotation.
  * elapsedTimeSeconds                 (int) The relative time of the test, selected in seconds.
  * realTimeComment          (String) The real-time comment itself.
  * elapsedTimeSecondsDefault           (int) The relative time of the test, selected in seconds. Default value pre-set for
  *                          the "elapsedTimeSeconds" edit field.
  * realTimeCommentDefault   (String) The real-time comment itself. Default value pre-set for
  *                          the "realTimeComment" edit field.
  * reloadParentAfterAdd     0 ... no reload of the parent opener frame.
  *                          1 ... after an "add", executes "opener.location.reload()" on the parent
  *                          opener frame and closes the popup. Default is 0.
  * 
  * oldElapsedTimeMillis_n             (long) The old relative test time.
  * oldRealTimeCommentB64_n  (String) The old real-time comment itself.
  * newElapsedTimeSeconds_n            (int) The new relative test time.
  * newRealTimeComment_n     (String) The new real-time comment itself.
  *
  */
public class PopupAnalyseLoadtestDetailsWebletRtComments
implements HttpdWebletInterface
 {
   public PopupAnalyseLoadtestDetailsWebletRtComments()
   {
   }


   /**
    * Handles one request. The requested action is applied to the cached performance data first,
    * then the page is rendered, so the list shown already reflects the change.
    */
   public void execute(HttpRequest request, HttpResponse response,
     HttpdProperties props)
   throws Exception
   {
     String keyVal;


     // To select the corresponding load test I need the unique identifier:
     keyVal = request.getParameter("key");
     AnalyseLoadtestResultCacheItem alrci;
     alrci = AnalyseLoadtestResultCache.getItem(keyVal);
     // An unknown key writes only a message and the closing tags, with no page header.
     if (alrci == null)
     {
       response.println("[no load test result details]");
       htmlFooter(response);
       return;
     }
     



     // Work with the performance data object:
     PerformanceData pd;
     PerformanceDataRealTimeComment[] pdrtc;
     pd = alrci.getPerformanceData();
     // pdrtc is a local snapshot. Each branch that changes pd re-reads it so that the table below
     // shows the current list.
     pdrtc = pd.getRealTimeComments();


     // Get user action:
     String userAction;
     userAction = request.getParameterString("action");


     // Modify the annotation:
     if (userAction.equalsIgnoreCase("modifyAnnotation")) {
       String s;
       s = request.getParameter("annotation");
       pd.setExecutorsAnnotation(s.trim());
     }


     // Get the default values pre-set for the "add" edit fields:
     int elapsedTimeSecondsDefault;
     elapsedTimeSecondsDefault = request.getParameterAsInt("elapsedTimeSecondsDefault");
     // A negative default is shown as 0.
     if (elapsedTimeSecondsDefault < 0) elapsedTimeSecondsDefault = 0;
     String realTimeCommentDefault;
     realTimeCommentDefault = request.getParameterString("realTimeCommentDefault");
     realTimeCommentDefault = realTimeCommentDefault.trim();
     
     boolean reloadParentAfterAdd;
     // Only the exact value 1 enables the reload. Any other value, or a missing one, disables it.
     reloadParentAfterAdd = (request.getParameterAsInt("reloadParentAfterAdd")==1) ? true : false;


     // Add a new comment:
     if (userAction.equalsIgnoreCase("add")) {
       int elapsedTimeSeconds;
       elapsedTimeSeconds = request.getParameterAsInt("elapsedTimeSeconds");
       String realTimeComment;
       realTimeComment = request.getParameterString("realTimeComment");
       realTimeComment = realTimeComment.trim();
       // The upper bound is the test duration rounded to whole seconds. For a 90,600 ms test the
       // bound is 91, so 91 is accepted, and line 118 then clamps 91,000 ms down to 90,600 ms. For
       // a 90,400 ms test the bound is 90. An input that is out of range or blank adds nothing,
       // and no message is shown.
       if ( elapsedTimeSeconds >= 0 && elapsedTimeSeconds <=
         Math.round(pd.getTestDurationMillis()/1000.0f) && realTimeComment.length() > 0) 
       {
         long elapsedTimeMillis;
         // The cast to long comes before the multiply, so a large seconds value cannot overflow
         // int arithmetic.
         elapsedTimeMillis = (long) elapsedTimeSeconds * 1000L;
         if (elapsedTimeMillis > pd.getTestDurationMillis()) elapsedTimeMillis = pd.getTestDurationMillis();
         // Add:
         pd.addRealTimeComment(new PerformanceDataRealTimeComment(elapsedTimeMillis, realTimeComment));
         // Update local array of real-time comments:
         pdrtc = pd.getRealTimeComments();
       }
     }


     // Delete a comment:
     if (userAction.equalsIgnoreCase("delete")) {
       // Get all data to identify the record:
       long elapsedTimeMillis;
       elapsedTimeMillis = request.getParameterAsLong("elapsedTimeMillis");
       String realTimeComment;
       realTimeComment = request.getParameterString("realTimeCommentB64");
       realTimeComment = Base64Decoder.decodeForCGI(realTimeComment);
       // Copy all members from pdrtc into a new vector, except the ones with the
       // corresponding comment identifier data:
       Vector tmpV;
       tmpV = new Vector();
       for (int i=0; i < pdrtc.length; i++) {
         // A record is dropped only when both its time and its comment text match. Several
         // identical entries are all removed by one delete.
         if (!(pdrtc[i].getElapsedTimeMillis() == elapsedTimeMillis &&
           pdrtc[i].getRealTimeComment().compareTo(realTimeComment) == 0)) 
         {
           tmpV.addElement(pdrtc[i]);
         }
       }
       // Copy all members of the vector into the pd's comment vector:
       pd.removeRealTimeComments();
       for (int i=0; i < tmpV.size(); i++) {
         pd.addRealTimeComment((PerformanceDataRealTimeComment) tmpV.elementAt(i));
       }
       // Update local array of real-time comments:
       pdrtc = pd.getRealTimeComments();
     }


     // Modify a comment:
     if (userAction.equalsIgnoreCase("modify")) {
       // Get all data to identify the record:
       String[] parNames;
       parNames = request.getParameterNames();
       // The modify form sends one group of fields per row. Each group is found by its
       // oldElapsedTimeMillis_ name.
       for (int i=0; i < parNames.length; i++) {
         // Watch out for 'old' parameter names:
         if (!parNames[i].startsWith("oldElapsedTimeMillis_")) continue;
         // Ok. The parameter name starts with 'oldElapsedTimeMillis_'. Now get
         // the corresponding number:
         String number;
         number = parNames[i].substring("oldElapsedTimeMillis_".length());
         // Get all parameters belonging to this "number":
         long oldElapsedTimeMillis;
         oldElapsedTimeMillis = request.getParameterAsLong("oldElapsedTimeMillis_"+number);
         String oldRealTimeComment;
         oldRealTimeComment = request.getParameterString("oldRealTimeCommentB64_"+number);
         oldRealTimeComment = Base64Decoder.decodeForCGI(oldRealTimeComment);
         // The variable is a long but is read with getParameterAsInt, so it holds the same int
         // range as the add path.
         long newElapsedTimeSeconds;
         newElapsedTimeSeconds = request.getParameterAsInt("newElapsedTimeSeconds_"+number);
         String newRealTimeComment;
         newRealTimeComment = request.getParameterString("newRealTimeComment_"+number);
         newRealTimeComment = newRealTimeComment.trim();
         // Check values:
         if (newElapsedTimeSeconds < 0 || newElapsedTimeSeconds >
           Math.round(pd.getTestDurationMillis()/1000.0f) || newRealTimeComment.length() <= 0) continue;
         long newElapsedTimeMillis;
         newElapsedTimeMillis = newElapsedTimeSeconds * 1000L;
         if (newElapsedTimeMillis > pd.getTestDurationMillis()) newElapsedTimeMillis = pd.getTestDurationMillis();
         // Skip the row if the entry at this index no longer matches the old values:
         int index = Integer.valueOf(number).intValue();
         if (index < 0 || index >= pdrtc.length ||
           pdrtc[index].getElapsedTimeMillis() != oldElapsedTimeMillis ||
           pdrtc[index].getRealTimeComment().compareTo(oldRealTimeComment) != 0) continue;
         // Modify data fields:
         pdrtc[index].setElapsedTimeMillis(newElapsedTimeMillis);
         pdrtc[index].setRealTimeComment(newRealTimeComment);
       }
       // Copy the array entries back into pd's comments:
       pd.removeRealTimeComments();
       // The setters changed the entries in pdrtc. Clearing pd and re-adding the whole array keeps
       // pd's comment list equal to pdrtc, whether or not getRealTimeComments returned a copy.
       for (int i=0; i < pdrtc.length; i++) {
         pd.addRealTimeComment(pdrtc[i]);
       }
       // Update local array of real-time comments:
       pdrtc = pd.getRealTimeComments();
     }


     // Print header:
     htmlHeader(request, response);

     // 1. Print some pd information in a single line.

     // Handle empty annotation:
     String as;
     as = pd.getExecutorsAnnotation();
     // Only the summary line shows "---" in place of an empty annotation. The edit field further
     // down shows the real value.
     if (as.length()==0) as="---";

     // Print information data in single row:
     response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD>");
     response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR>");
     response.println("<TD NOWRAP>&nbsp;<B>Load Test:</B> " + Lib.toHtmlText(pd.getInfoText()) + "</TD>");
     response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Start Date:</B> "+
       ZoneTime.dateToShortString(new java.util.Date(pd.getStartDate()), false) + "</TD>");
     response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>User:</B> "
       + pd.getParallelUsers() + "</TD>");
     response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Test Duration:</B> "
       + Lib.formatElapsedSeconds(Math.round(pd.getTestDurationMillis()/1000.0f)) + " </TD>");
     response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Annotation:</B> "
       + Lib.toHtmlText(as) + "&nbsp;</TD>");
     response.println("</TR></TABLE>");
     response.println("</TD></TR></TABLE>");

     response
       .println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

     // Changes are made only to the performance data held in the result cache.
     response.println("<FONT COLOR=\"RED\"><B>Note:</B> All modifications are "+
       "only temporarily applied - the corresponding *.prxres file will not be updated.</FONT>"+
       "<BR>");

     response
       .println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

     // 2. Provide a way to modify the "executorsAnnotation"

     response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
     // The key is HTML-escaped because it is echoed back from the request into an attribute value.
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key\" VALUE=\"" + Lib.toHtmlText(keyVal) + "\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"modifyAnnotation\">");

     response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");

     response.println("<TR BGCOLOR=\"#CCCCCC\">");
     response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Annotation:</TD>");
     response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"annotation\" VALUE=\"" +
       Lib.toHtmlText(pd.getExecutorsAnnotation()) + "\" SIZE=72 MAXLENGTH=78></TD>");
     response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
     response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Modify\"></TD>");
     response.println("</TR>");

     response.println("</TABLE>");
     response.println("</FORM>");

     response.println("<HR SIZE=1>");

     // 3. Present a table with all real-time comments and edit fields to
     //    modify existing records and to add a new record.

     response.println("<DIV class=\"smallFormText\"><B>Real-Time Comments:</B></DIV><BR>");

     response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key\" VALUE=\"" + Lib.toHtmlText(keyVal) + "\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"add\">");
     // The reload flag is carried in the add form so that it is still present on the request that
     // performs the add.
     if (reloadParentAfterAdd) response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"reloadParentAfterAdd\" VALUE=\"1\">");

     response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");

     String bgColor;
     bgColor = "#CCCCCC";
     // A non-zero default time or a non-empty default comment highlights the add row in green.
     if (elapsedTimeSecondsDefault > 0 || realTimeCommentDefault.length() > 0) 
       bgColor = "#66CC00";

     response
       .println("<TR BGCOLOR=\"" + bgColor + "\">");
     response
       .println("<TD NOWRAP class=\"smallFormText\">&nbsp;Elapsed Time (0.." +
       Math.round(pd.getTestDurationMillis()/1000.0f)+" Seconds):</TD>");
     response
       .println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"elapsedTimeSeconds\" VALUE=\"" +
       elapsedTimeSecondsDefault + "\" SIZE=6 MAXLENGTH=6></TD>");
     response
       .println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;<B>New Real-Time Comment:</B></TD>");
     response
       .println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"realTimeComment\" VALUE=\"" +
       Lib.toHtmlText(realTimeCommentDefault) + "\" SIZE=72 MAXLENGTH=80></TD>");
     response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
     response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Add\"></TD>");
 

     response.println("</TR>");

     response.println("</TABLE>");

     response.println("</FORM>");

     response
       .println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");



     if (pdrtc.length > 0) {

       response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
       response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"key\" VALUE=\"" + Lib.toHtmlText(keyVal) + "\">");
       response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"modify\">");

       // Re-send all data to identify each record:
       for (int i=0; i < pdrtc.length; i++) {
         // The hidden old values and the visible edit fields share the suffix i. That suffix is
         // what the modify branch uses to locate the entry.
         response
           .println("<INPUT TYPE=\"HIDDEN\" NAME=\"oldElapsedTimeMillis_" + i + "\" VALUE=\"" +
           pdrtc[i].getElapsedTimeMillis() + "\">");
         String b64;
         b64 = Base64Encoder.encodeForCGI(pdrtc[i].getRealTimeComment());
         response
           .println("<INPUT TYPE=\"HIDDEN\" NAME=\"oldRealTimeCommentB64_" + i + "\" VALUE=\"" +
           b64 + "\">");
       }

       response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");

       response.println("<TR>");
       response
         .println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" class=\"smallFormText\" WIDTH=17>&nbsp;</TD>");
       response
         .println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" class=\"smallFormText\">&nbsp;<B>Elapsed Time (Seconds)</B>&nbsp;</TD>");
       response
         .println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" class=\"smallFormText\">&nbsp;<B>Real-Time Comment</B>&nbsp;</TD>");
       response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
       response.println("</TR>");

       for (int i=0; i < pdrtc.length; i++) {
         // Generate URL to delete a record:
         String url;
         // The delete link identifies the record by its time and its comment, not by its index.
         // The comment is Base64-encoded for CGI so that characters such as '&' or '=' in the text
         // cannot break the query string.
         url = request.getRequest()
           + "?key=" + Lib.toHtmlText(keyVal) 
           + "&action=delete" 
           + "&elapsedTimeMillis=" + pdrtc[i].getElapsedTimeMillis()
           + "&realTimeCommentB64=" + Base64Encoder.encodeForCGI(pdrtc[i].getRealTimeComment());
         // Print a table row:
         response.println("<TR>");
         response
           .println("<TD NOWRAP BGCOLOR=\"#DDDDDD\" class=\"smallFormText\" ALIGN=CENTER><A HREF=\""
           + url
           + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
         response
           .println("<TD NOWRAP BGCOLOR=\"#DDDDDD\" class=\"smallFormText\">&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"newElapsedTimeSeconds_"
           + i
           + "\" VALUE=\""
           + Math.round(pdrtc[i].getElapsedTimeMillis()/1000.0f)
           + "\" SIZE=6 MAXLENGTH=6></TD>");
         response
           .println("<TD NOWRAP BGCOLOR=\"#DDDDDD\" class=\"smallFormText\">&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"newRealTimeComment_"
           + i
           + "\" VALUE=\""
           + Lib.toHtmlText(pdrtc[i].getRealTimeComment())
           + "\" SIZE=80 MAXLENGTH=80>&nbsp;</TD>");
         // The Modify button is placed only in the last row, so one submit sends every row of the
         // form.
         if (i < pdrtc.length -1) {
         response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
         } else {
           response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Modify\"></TD>");
         }
         response.println("</TR>");
       }

       response.println("</TABLE>");

       response.println("</FORM>");

     }

     // Close popup automatically after the real-time comment has been
     // added:
     if ((userAction.equalsIgnoreCase("add")) && reloadParentAfterAdd) {
       // This script is written whenever the action is "add" and the reload flag is set, even if
       // the add was rejected by the checks above. It reloads the opener and closes the popup
       // after 2,000 ms.
       response.println("<script type=\"text/javascript\">");
       response.println("<!--");
       // Reload the parents frame ..
       response.println("opener.location.reload();");
       // .. and afterwards close the popup window:
       response.println("window.setTimeout(\"window.close()\", 2000);");
       response.println("// -->");
       response.println("</script>");

     }


     // Print footer:
     htmlFooter(response);
   }


   // Creates a HTML page header
   private void htmlHeader(HttpRequest request, HttpResponse response)
     throws IOException
   {
     response
       .println("<HTML>");
     response
       .println("<HEAD>");
     response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
     // An expiry of 0 keeps the browser from showing a cached copy, which would display stale
     // comments after a change.
     response
       .println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
     response
       .println("<TITLE>PRX: Real-Time Comments</TITLE>");
     response
       .println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
     response
       .println("</HEAD>");
     response
       .println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
     response.println("<script type=\"text/javascript\">");
     response.println("<!--");
     response.println("window.focus();");
     response.println("function PopupWindowAboutProxySniffer() {");
     response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
     response.println("}");
     response.println("function PopupHelp() {");
     response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetailsModifyComments.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
     response.println("}");
     response.println("function PopupNotImplemented() {");
     response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
     response.println("}");
     response.println("function PopupWindowClose() {");
     // Focus is returned to the opener, if it is still open, before the popup closes itself.
     response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
     response.println("window.close();");
     response.println("}");
     response.println("");
     response.println("// -->");
     response.println("</script>");
     // Static header table:
     response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
     // Cell 1a:
     response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
     response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
     response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Load Test Result Detail - Modify Real-Time Comments</B></FONT></TD>");
     response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
     // Embedded right side table:
     response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
     // Embedded row 1:
     response.println("<TR>");
     response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
     response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
     response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
     response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
     response.println("</TR>");
     // Embedded row 2:
     response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
     // Embedded row 3:
     response.println("<TR>");
     response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
     response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
     response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
     response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
     response.println("</TR>");
     response.println("</TABLE>");
     // . end Embedded right side table:
     response.println("</TD>");
     response.println("</TR></TABLE>");
     // . end static header table.
     response
       .println("<HR SIZE=1>");
     response
       .println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
   }

   // Creates a HTML page footer
   private void htmlFooter(HttpResponse response)
   {
     // This only closes the page. It is also used on the early return, when no header was written.
     response.println("</BODY>");
     response.println("</HTML>");
   }

 }
