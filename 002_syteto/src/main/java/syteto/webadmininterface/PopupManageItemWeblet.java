/*
 * Serves the admin popup that manages one recorded item, chosen by the index request parameter.
 * With no usable action it renders a form, either for an HTTP request item (data type 10) or a
 * page break (data type 2). With an action it changes the recording through a ProxyAdminNetCmd and
 * writes a short result page that reloads the opener window. Every request first loads the
 * DisplayListCache from the session and lets the var handler drop records the cache no longer
 * holds. State shared across requests lives in WebAdminHashtable: the last used think time and
 * randomization, and the position the main frame should show after a reload. Each page is framed
 * by htmlHeader and then htmlFooter, and the header must come first because result pages call the
 * JavaScript functions it defines.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.BreakInnerLoopCondition;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.PageBreakActionHandler;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.PageBreakActionSortWithDisplayCache;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorUserInputField;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarHandlerDupScopeException;
import syteto.proxysniffer.ProxySnifferVarHandlerInvNameException;
import syteto.proxysniffer.ProxySnifferVarHandlerKeywordException;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.proxysniffer.ProxySnifferVarSourceUserInputField;
import syteto.utils.Lib;

import java.io.IOException;
import java.util.HashMap;

/**
 * Has no instance fields, so all per-request state (command client, handlers, cache) is created
 * inside execute and discarded when the request ends.
 */
public class PopupManageItemWeblet implements HttpdWebletInterface
{
    /**
     * Image written only as a spacer. Each use sets an explicit WIDTH and HEIGHT, such as 1x14, to
     * open a gap between table blocks. htmlHeader writes the same path as a literal rather than
     * through this field.
     */
    private static String IMG_TRANSP = "/syteto/webadmininterface/htdocs/XXXXXX.gif"; 
    
    /**
     * Chooses between two paths by the action parameter. A null action renders the management form
     * for the record at index. Any other value performs that action and returns a result page.
     * Each action block ends with its own return, so only the first matching action runs, and an
     * unknown action falls through to a diagnostic dump at the end.
     */
    public void execute(            HttpRequest   request, 
                                    HttpResponse  response,
                                    HttpdProperties props ) throws Exception {

        // Only isOnlyDemo is read from this key, and it picks which think time option list is
        // offered (3 to 30 seconds against the full 0 to 900 range).
        Key key = ProxySnifferSettings.key;
        // Position of the record in the record vector. The form, all action branches, the hidden
        // fields and the reload position are keyed by this value.
        int index = request.getParameterAsInt("index");
        
        String action = request.getParameter("action");
        // A deleteItem request is checked before any connection is made. Without this check the
        // delete range would reach cmd.deleteItem unvalidated.
        if ((action != null) && action.equalsIgnoreCase("deleteItem")) {
            // A range starting at item 0, or with from greater than to, is rejected. For example
            // from=4,to=2 fails the second test and from=0,to=5 fails the first. Item 0 can never
            // be removed through this action.
            if ((request.getParameterAsInt("deleteItemFrom") == 0) || (request.getParameterAsInt("deleteItemFrom") > request.getParameterAsInt("deleteItemTo"))) {
                // Clearing the action sends the request down the form path, so the user sees the
                // form again and no data is touched.
                action = null; // Invalid data entered. 
            }
        }
        
        // All reads and writes of the recording go through this command object, which targets the
        // admin host and port held statically by WebAdmin.
        ProxyAdminNetCmd       cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
        // The var source handler and var handler are worked on locally. Changes reach the
        // recording only when they are passed back through cmd.setVarSourceHandler and
        // cmd.setVarHandler, as done after the cleanup below, after inner loop deletion and after
        // var creation.
        ProxySnifferVarSourceHandler varSourceHandler = cmd.getVarSourceHandler();
        ProxySnifferVarHandler varHandler = cmd.getVarHandler();
       
        // The session cache maps display indexes to page numbers, lists the page breaks, and
        // resolves record ids to items. Page labels and the loop checks depend on it.
        DisplayListCache cache = new DisplayListCache();
        cache.getFromSession(request);
       
        // Returns true only if the cleanup changed something, and only then are both handlers sent
        // back. It runs before any branch, so var lists shown or edited below already exclude
        // references to records missing from the cache.
        boolean varCacheModified = varHandler.cleanupInvalidDataRecordId(cache, varSourceHandler);
        if (varCacheModified) {
            cmd.setVarSourceHandler(varSourceHandler);
            cmd.setVarHandler(varHandler);
        }
        
        // Form path: read the record and related numbers first, then write the header and the form
        // body.
        if (action == null) {
            // The record count bounds every item select list below (options 0 to
            // recordVectorSize-1).
            int recordVectorSize = cmd.getRecordVectorSize();
            ProxyDataRecord proxyDataRecord = cmd.getRecordVectorElement(index);            
            // pageEndIndex is only used as a hidden field in the page break form. It travels with
            // that form so a later request can know where the page ends without looking it up
            // again.
            int pageEndIndex = cmd.getPageEndIndex(index);
            // Page number of the item as the cache counts pages. It labels the title, the inner
            // loop start page and the inner loop table heading.
            int itemPageNumber = cache.getItemPageNumber(index);

            this.htmlHeader(index, request, response);
            
            // Only data types 2 and 10 get a title block. Any other type gets no title and none of
            // the typed sections below, leaving just the Apply button.
            switch (proxyDataRecord.getDataType()) {
                
                case 2: // page break
                {
                    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 style=\"margin-top:1px\" WIDTH=100%>");
                    response.println("<TR BGCOLOR=\"#A5BDEF\">");
                    response.println("<TD NOWRAP class=\"blackBorderBlack2\"><B>&nbsp;Item "+index+
                                    ",&nbsp;Page #"+itemPageNumber+":&nbsp;&nbsp;"+
                                    Lib.toHtmlText(proxyDataRecord.getHttpPageBreak().getComment())+"</B>&nbsp;</TD>");
                    response.println("</TR></TABLE>");
                    response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=12><BR>");
                    break;
                }
                    
                case 10: // normal http data record item
                {
                    // An HTTP item without a request gets no title line but still gets the delete
                    // and insert sections.
                    if (proxyDataRecord.hasHttpRequest()) {
                        syteto.proxysniffer.HttpRequest httpRequest = proxyDataRecord.getHttpRequest();
                        
                        String url = httpRequest.getUrl();
                        // Long URLs are shortened to exactly 50 characters while keeping the tail.
                        // An 80-character URL keeps substring(34), its last 46 characters, behind
                        // the 4-character prefix "... ", giving 50.
                        if (url.length() > 50) {
                            url = "... "+url.substring(url.length()-46);
                        }
                        
                        response.println("<B>Item "+index+":&nbsp;&nbsp;"+
                                        httpRequest.getHttpMethod()+" "+
                                        Lib.toHtmlText(url)+
                                        "</B><P>");
                    }
                    break;
                }
            }

            // The form submits by GET back to this weblet. The hidden index keeps the target
            // record, and the checked action radio chooses the branch that handles the submission.
            response.println("<FORM NAME=\"manageItemInput\" style=\"display:inline\" ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");

            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            
            // HTTP items offer two actions in this order: deleteItem is the first action radio and
            // addPageBreak the second. The onFocus handlers below refer to them as action[0] and
            // action[1], so reordering these radios breaks the auto-selection.
            if (proxyDataRecord.getDataType() == 10) {
                response.println("<TR><TD NOWRAP VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"deleteItem\">&nbsp;</TD><TD>");
                response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
                response.println("<TR BGCOLOR=#AAAAAA><TD NOWRAP HEIGHT=20>&nbsp;<B>Delete Items</B></TD></TR>");
                response.println("<TR BGCOLOR=#DDDDDD><TD>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4>"); // The inner <TABLE> for the <TD>'s
                response.println("<TR>");
                response.println("<TD>from Item:</TD>");
                // Focusing either range select checks the deleteItem radio, so choosing a range
                // without clicking the radio still submits the delete action.
                response.println("<TD><SELECT NAME=\"deleteItemFrom\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[0].checked=true\">");
                // One option per record, with the current item preselected through htmlSelected.
                // The same list is repeated for the to-select and for the page break insert
                // position.
                for (int i=0; i<recordVectorSize; i++) {
                    response.println("<OPTION VALUE=\""+i+"\""+this.htmlSelected(i,index)+">"+i);
                }
                response.println("</SELECT></TD>");
                response.println("</TR>");
                response.println("<TR>");
                response.println("<TD>to Item:</TD>");
                response.println("<TD><SELECT NAME=\"deleteItemTo\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[0].checked=true\">");
                for (int i=0; i<recordVectorSize; i++) {
                    response.println("<OPTION VALUE=\""+i+"\""+this.htmlSelected(i,index)+">"+i);
                }
                response.println("</SELECT></TD>");
                response.println("</TR>");
                response.println("</TABLE>"); // The inner <TABLE> for the <TD>'s
                response.println("</TD></TR>");
                response.println("</TABLE>");
                response.println("</TD></TR>");
                response.println("<TR><TD COLSPAN=2><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=14></TD></TR>");
                response.println("<TR><TD NOWRAP VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"addPageBreak\">&nbsp;</TD><TD>");
                response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
                response.println("<TR BGCOLOR=#AAAAAA><TD NOWRAP HEIGHT=20>&nbsp;<B>Insert Page Break</B></TD></TR>");
                response.println("<TR BGCOLOR=#DDDDDD><TD>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4>");
                response.println("<TR>");
                response.println("<TD NOWRAP>");
                // The before/after choice is read back in the addPageBreak branch, where it
                // decides both the insert position and the item the main frame jumps to.
                response.println("<SELECT NAME=\"addPageBreakAction\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[1].checked=true\">");
                response.println("<OPTION VALUE=\"before\" SELECTED>before");
                response.println("<OPTION VALUE=\"after\">after");
                response.println("</SELECT>");
                response.println("&nbsp;&nbsp;Item&nbsp;&nbsp;");
                response.println("<SELECT NAME=\"addPageBreakIndex\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[1].checked=true\">");
                for (int i=0; i<recordVectorSize; i++) {
                    response.println("<OPTION VALUE=\""+i+"\""+this.htmlSelected(i,index)+">"+i);
                }
                response.println("</SELECT></TD>");
                response.println("</TR>");
                response.println("<TR><TD NOWRAP VALIGN=BOTTOM>Page Description:</TD></TR>");
                response.println("<TR><TD NOWRAP><INPUT TYPE=TEXT NAME=\"comment\" SIZE=30 MAXLENGTH=80 onFocus=\"document.manageItemInput.action[1].checked=true\"></TD></TR>");
                response.print("<TR><TD NOWRAP>User's Think Time:&nbsp;&nbsp;");

                // The last think time used in this admin session, stored in milliseconds by the
                // addPageBreak and modifyPageBreak branches. It defaults to 0 ms when nothing has
                // been stored yet.
                long delayMillis = WebAdminHashtable.getLong("PageBreakDelayMillis", 0L);
                
                response.print("<SELECT NAME=\"delay\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[1].checked=true\">");
                // Demo keys offer only 3 to 30 seconds in steps of one. Otherwise the list is 0 to
                // 19 by 1, 20 to 55 by 5, 60 to 270 by 30 and 300 to 900 by 60. Integer division
                // decides the preselection: 45000 ms selects 45, 2500 ms selects 2, and 70000 ms
                // matches no option. In the demo list a stored 0 matches nothing either.
                if (key.isOnlyDemo()) {
                    for(int i=3; i<=30; i++){
                        response.print("<OPTION ");
                        if (i == (delayMillis/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                } else {
                    for(int i=0; i<20; i++){
                        response.print("<OPTION ");
                        if (i == (delayMillis/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                    for(int i=20; i<60; i+=5){
                        response.print("<OPTION ");
                        if (i == (delayMillis/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                    for(int i=60; i<300; i+=30){
                        response.print("<OPTION ");
                        if (i == (delayMillis/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                    for(int i=300; i<=900; i+=60){
                        response.print("<OPTION ");
                        if (i == (delayMillis/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                }
                response.print("</SELECT> seconds");
                response.println("</TD></TR>");
                
                // randomization
                int randomization = WebAdminHashtable.getInt("PageBreakRandomisation", 35);
                    
                response.print("<TR><TD NOWRAP>User's Think Time Randomness:&nbsp;&nbsp;");
                response.print("<SELECT NAME=\"randomization\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[1].checked=true\">");
                for(int i=0; i<=100; i+=5) {
                    response.print("<OPTION ");
                    if (i == randomization) { response.print("SELECTED "); }
                    // Each option is shown as a plus/minus percentage, but its submitted value is
                    // the bare number, such as 35.
                    response.print("VALUE=\""+i+"\">&plusmn;"+i+"%</OPTION>");
                }
                response.print("</SELECT>");
                response.println("</TD></TR>");
                
                response.println("</TABLE>");
                response.println("</TD></TR>");
                response.println("</TABLE>");
                response.println("</TD></TR>");
            }
            
            // Page breaks offer three actions in this radio order: modifyPageBreak,
            // deletePageBreak and insertInnerLoop. The onFocus handlers in the Modify and Insert
            // sections address them as action[0] and action[2].
            if (proxyDataRecord.getDataType() == 2) {
                HttpPageBreak httpPageBreak = proxyDataRecord.getHttpPageBreak();

                // The page end index travels as a hidden field so the posted form carries where
                // this page ends.
                response.println("<INPUT TYPE=HIDDEN NAME=\"pageEndIndex\" VALUE=\""+pageEndIndex+"\">");
                response.println("<TR><TD NOWRAP VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"modifyPageBreak\">&nbsp;</TD><TD>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-width: 1px; border-color:#000000; border-style: solid\" WIDTH=100%>");
                response.println("<TR BGCOLOR=#AAAAAA><TD NOWRAP HEIGHT=20>&nbsp;<B>Modify Page Break</B></TD></TR>");
                response.println("<TR BGCOLOR=#DDDDDD><TD>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4>");
                // The stored comment is HTML-escaped before it goes into the VALUE attribute, so
                // quotes or angle brackets in a comment cannot break the input tag.
                response.println("<TR><TD NOWRAP><B>Page Description:</B></TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"modifyComment\" VALUE=\""+Lib.toHtmlText(httpPageBreak.getComment())+"\" SIZE=46 MAXLENGTH=80 onFocus=\"document.manageItemInput.action[0].checked=true\"></TD></TR>");
                response.println("<TR><TD COLSPAN=2><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD></TR>");
               
                // Delay                
                response.print("<TR>");
                response.print("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><B>User's Think Time:</B></TD><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                // Two radios named delayTypeVar choose fixed (0) or variable (1) think time. A
                // null var name on the page break means a fixed delay, so that radio is checked
                // here and the variable radio below is checked otherwise.
                response.print("<TD><INPUT TYPE=\"RADIO\" NAME=\"delayTypeVar\" VALUE=\"0\""+htmlChecked(httpPageBreak.getDelaySecondsVarName() == null)+" onFocus=\"document.manageItemInput.action[0].checked=true\"></TD>");
                response.print("<TD NOWRAP>&nbsp;&nbsp;fixed to&nbsp;&nbsp;</TD>");
                response.print("<TD><SELECT NAME=\"modifyDelay\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[0].checked=true; document.manageItemInput.delayTypeVar[0].checked=true\">");
                if (key.isOnlyDemo()){
                    for(int i=3; i<=30; i++){
                        response.print("<OPTION ");
                        // Uses the same option ranges as the insert section, but preselects from
                        // this page break's own stored delay, again by integer seconds.
                        if (i == (httpPageBreak.getDelayMillis()/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                } else {
                    for(int i=0; i<20; i++){
                        response.print("<OPTION ");
                        if (i == (httpPageBreak.getDelayMillis()/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                    for(int i=20; i<60; i+=5){
                        response.print("<OPTION ");
                        if (i == (httpPageBreak.getDelayMillis()/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                    for(int i=60; i<300; i+=30){
                        response.print("<OPTION ");
                        if (i == (httpPageBreak.getDelayMillis()/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                    for(int i=300; i<=900; i+=60){
                        response.print("<OPTION ");
                        if (i == (httpPageBreak.getDelayMillis()/1000)) response.print("SELECTED ");
                        response.print("VALUE=\""+i+"\">"+i+"</OPTION>");
                    }
                }
                response.print("</SELECT></TD>");
                response.print("<TD NOWRAP>&nbsp;&nbsp;seconds</TD></TR></TABLE></TD>");
                response.println("</TR>");
                
                // Vars defined in the recording. When there are none, the variable radios and
                // selects below are written with DISABLED, and browsers do not submit disabled
                // controls.
                ProxySnifferVar[] vars = varHandler.getVars();

                // This link opens the var creation form without an inner loop key, so the Continue
                // button after creation leads back to the plain management form for this index.
                String createVarUrl = request.getRequest()+"?index="+index+"&action=createNewUserInputField";
                
                response.print("<TR><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                response.print("<TD><INPUT TYPE=\"RADIO\" NAME=\"delayTypeVar\" VALUE=\"1\""+htmlDisabled(vars.length == 0)+htmlChecked(httpPageBreak.getDelaySecondsVarName() != null)+" onFocus=\"document.manageItemInput.action[0].checked=true\"></TD>");
                response.print("<TD NOWRAP>&nbsp;&nbsp;variable&nbsp;&nbsp;{$&nbsp;</TD>");
                response.println("<TD><SELECT NAME=\"delaySecondsVarName\""+htmlDisabled(vars.length == 0)+" SIZE=\"1\" onFocus=\"document.manageItemInput.action[0].checked=true; document.manageItemInput.delayTypeVar[1].checked=true\">");
                for(int i=0; i<vars.length; i++) {
                    // Preselects the var whose name equals the page break's delay var. nullToBlank
                    // stops compareTo from receiving null when the delay is fixed.
                    response.println("<OPTION VALUE=\""+vars[i].getName()+"\""+htmlSelected(vars[i].getName().compareTo(nullToBlank(httpPageBreak.getDelaySecondsVarName())) == 0)+">"+vars[i].getName()+"</OPTION>");
                }
                response.println("</SELECT></TD>");
                response.print("<TD NOWRAP>&nbsp;&nbsp;}&nbsp;&nbsp;seconds&nbsp;&nbsp;&nbsp;<A HREF=\""+createVarUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Create Var - New User Input Field\"></A></TD>");
                response.println("</TR></TABLE></TD></TR>");

                // Randomization
                response.print("<TR>");
                response.print("<TD NOWRAP>User's Think Time Randomness:</TD>");
                response.print("<TD><SELECT NAME=\"modifyRandomization\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[0].checked=true\">");
                for(int i=0; i<=100; i+=5) {
                    response.print("<OPTION ");
                    if (i == httpPageBreak.getRandomization()) { response.print("SELECTED "); }
                    response.print("VALUE=\""+i+"\">&plusmn;"+i+"%</OPTION>");
                }
                response.print("</SELECT></TD>");
                response.println("</TR>");
                
                response.print("<TR><TD NOWRAP COLSPAN=2>"); 
                // A checkbox is sent only when ticked, with value 1. The modifyPageBreak branch
                // compares against 1, so an unticked box applies the new think time to this page
                // break alone.
                response.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"modifyDelayToAll\" VALUE=\"1\" onFocus=\"document.manageItemInput.action[0].checked=true\"> Apply new user's think time values for all page breaks [2..n]");
                response.println("</TD></TR>");
                
                // Max acceptable response time
                response.println("<TR><TD COLSPAN=2><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=3></TD></TR>");
                response.print("<TR>");
                response.print("<TD NOWRAP VALIGN=TOP style=\"padding-top:4px\"><B>Max. Acceptable Response Time:</B></TD>");
                response.print("<TD NOWRAP VALIGN=TOP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                // A negative stored maximum means no limit is configured. In that case the text
                // box is prefilled with 3000 and the second radio is checked. For example, a
                // stored -1 shows "3000" with "unconfigured" selected, and a stored 1500 shows
                // "1500" with the first radio checked.
                String maxResponseTimeText = "3000";
                if (proxyDataRecord.getMaxAcceptableResponseTime() >= 0) {
                    maxResponseTimeText = proxyDataRecord.getMaxAcceptableResponseTime()+"";
                }
                response.println("<TR>");
                response.println("<TD NOWRAP style=\"padding-right:5px\"><INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"1\""+
                                                                             htmlChecked(proxyDataRecord.getMaxAcceptableResponseTime() >= 0)+"></TD>"); 
                response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"maxAcceptableResponseTime\" VALUE=\""+maxResponseTimeText+"\" MAXLENGTH=9 onFocus=\"document.manageItemInput.action[0].checked=true; document.manageItemInput.enableAcceptableResponseTime[0].checked=true;\"></TD>");
                response.println("<TD NOWRAP>&nbsp;&nbsp;milliseconds</TD>");
                response.println("</TR>");
                response.println("<TR>");
                // Choosing "unconfigured" clears the text field. The modifyPageBreak branch sends
                // -1 whenever this radio (value 0) is submitted, whatever the field holds.
                response.println("<TD NOWRAP style=\"padding-top:3px\"><INPUT TYPE=\"RADIO\" NAME=\"enableAcceptableResponseTime\" VALUE=\"0\""+
                                                                                             htmlChecked(proxyDataRecord.getMaxAcceptableResponseTime() < 0)+
                                                                                             " onclick=\"document.manageItemInput.action[0].checked=true; document.manageItemInput.maxAcceptableResponseTime.value = ''\"></TD>");
                response.println("<TD NOWRAP style=\"padding-top:3px\" COLSPAN=2>unconfigured / [accept any]</TD>");
                response.println("</TR>");
                response.print("</TABLE></TD>");
                response.println("</TR>");
                
                response.print("<TR><TD NOWRAP COLSPAN=2>"); 
                response.print("<INPUT TYPE=\"CHECKBOX\" NAME=\"modifyAcceptableResponseTimeToAll\" VALUE=\"1\" onFocus=\"document.manageItemInput.action[0].checked=true\"> Apply max. acceptable response time for all page breaks");
                response.println("</TD></TR>");
                
                response.println("</TABLE>");
                response.println("</TD></TR>");
                response.println("</TABLE>");
                response.println("</TD></TR>");
                response.println("<TR><TD COLSPAN=2><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=14></TD></TR>");
                response.println("<TR><TD NOWRAP VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"deletePageBreak\">&nbsp;</TD><TD>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-width: 1px; border-color:#000000; border-style: solid\" WIDTH=100%>");
                response.println("<TR BGCOLOR=#AAAAAA><TD NOWRAP HEIGHT=20>&nbsp;<B>Delete Page Break</B></TD></TR>");
                response.println("</TABLE>");
                response.println("</TD></TR>");
                response.println("<TR><TD COLSPAN=2><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=14></TD></TR>");
            
                // The page breaks in display order. They supply the candidate end pages for a new
                // inner loop.
                DisplayListCacheItem[] itemListPageBreaks = cache.getItemListPageBreaks();
                
                response.println("<TR><TD NOWRAP VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"action\" VALUE=\"insertInnerLoop\">&nbsp;</TD><TD>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-width: 1px; border-color:#000000; border-style: solid\" WIDTH=100%>");
                response.println("<TR BGCOLOR=#AAAAAA><TD NOWRAP HEIGHT=20>&nbsp;<B>Insert Inner Loop</B></TD></TR>");
                response.println("<TR BGCOLOR=#DDDDDD><TD>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4>");
                response.println("<TR>");
                response.println("<TD NOWRAP>Inner Loop Description:&nbsp;<FONT COLOR=\"RED\">*</FONT>&nbsp;</TD>");
                // Prefills the description with the first unused "loop N" name, so a new loop gets
                // a distinct default name.
                response.println("<TD COLSPAN=6><INPUT TYPE=TEXT NAME=\"loopDescription\" VALUE=\""+getNewLoopDefaultName(cache)+"\" SIZE=42 MAXLENGTH=80 onFocus=\"document.manageItemInput.action[2].checked=true\"></TD>");
                response.println("</TR>");
                response.println("<TR>");
                response.println("<TD NOWRAP HEIGHT=20>Inner Loop Start Page:</TD>");
                response.println("<TD COLSPAN=6>&nbsp;Page #"+itemPageNumber+":&nbsp;"+Lib.toHtmlText(proxyDataRecord.getHttpPageBreak().getComment())+"</TD>");
                response.println("</TR>");
                response.println("<TR>");
                response.println("<TD NOWRAP>Inner Loop End Page:</TD>"); 
                response.println("<TD COLSPAN=6><SELECT NAME=\"loopEndPageId\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[2].checked=true\">");
                // only page breaks from the current page onwards can end the loop
                boolean started = false;
                for (int i=0; i<itemListPageBreaks.length; i++) {
                    if (index == itemListPageBreaks[i].getDisplayIndex()) { started = true; }
                    if (started) {
                        HttpPageBreak optionPageBreak = itemListPageBreaks[i].getProxyDataRecord().getHttpPageBreak(); 
                        response.println("<OPTION VALUE=\""+itemListPageBreaks[i].getProxyDataRecord().getId()+"\""+htmlSelected(index, itemListPageBreaks[i].getDisplayIndex())+">Page #"+(i+1)+": "+Lib.toHtmlText(optionPageBreak.getCommentOrBlank())+"</OPTION>");
                    }
                }
                response.println("</SELECT></TD>");
                response.println("</TR>");
                response.println("<TR><TD COLSPAN=7><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD></TR>");
               
                // Inner Loop Iterations:
                response.println("<TR>");
                response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=3><BR>Loop Iterations:</TD>");
                response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"loopType\" VALUE=\"1\" CHECKED onFocus=\"document.manageItemInput.action[2].checked=true\"></TD>");
                response.println("<TD NOWRAP COLSPAN=2>fixed to</TD>"); 
                response.println("<TD COLSPAN=2><SELECT NAME=\"fixedIterationsCount\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[2].checked=true; document.manageItemInput.loopType[0].checked=true\">");
                // Iteration counts default to 10, the only preselected value. Options run 0 to 20
                // by 1, 25 to 100 by 5, 110 to 200 by 10, 250 to 500 by 50, 600 to 1000 by 100,
                // 2000 to 10000 by 1000 and 20000 to 100000 by 10000.
                for (int i=0; i<=20; i++) {
                    response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, 10)+">"+i+"</OPTION>");
                }
                for (int i=25; i<=100; i+=5) {
                    response.println("<OPTION VALUE=\""+i+"\">"+i+"</OPTION>");
                }
                for (int i=110; i<=200; i+=10) {
                    response.println("<OPTION VALUE=\""+i+"\">"+i+"</OPTION>");
                }
                for (int i=250; i<=500; i+=50) {
                    response.println("<OPTION VALUE=\""+i+"\">"+i+"</OPTION>");
                }
                for (int i=600; i<=1000; i+=100) {
                    response.println("<OPTION VALUE=\""+i+"\">"+i+"</OPTION>");
                }
                for (int i=2000; i<=10000; i+=1000) {
                    response.println("<OPTION VALUE=\""+i+"\">"+i+"</OPTION>");
                }
                for (int i=20000; i<=100000; i+=10000) {
                    response.println("<OPTION VALUE=\""+i+"\">"+i+"</OPTION>");
                }
                response.println("</SELECT></TD>");
                response.println("<TD NOWRAP>loops</TD>");
                response.println("</TR>");
                
                response.println("<TR>");
                // loopType 1 means a fixed count and 2 means a count taken from a var. The
                // insertInnerLoop branch builds the loop with a different constructor for each.
                response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"loopType\""+htmlDisabled(vars.length == 0)+" VALUE=\"2\" onFocus=\"document.manageItemInput.action[2].checked=true\"></TD>");
                response.println("<TD NOWRAP>variable</TD>");
                response.println("<TD NOWRAP>{$</TD>");
                response.println("<TD><SELECT NAME=\"varIterationsVarName\""+htmlDisabled(vars.length == 0)+" SIZE=\"1\" onFocus=\"document.manageItemInput.action[2].checked=true; document.manageItemInput.loopType[1].checked=true\">");
                for(int i=0; i<vars.length; i++) {
                    response.println("<OPTION VALUE=\""+vars[i].getName()+"\">"+vars[i].getName()+"</OPTION>");
                }
                response.println("</SELECT></TD>");
                response.println("<TD NOWRAP>}</TD>");
                response.println("<TD NOWRAP>loops&nbsp;&nbsp;&nbsp;<A HREF=\""+createVarUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Create Var - New User Input Field\"></A></TD>");
                response.println("</TR>");
                response.println("<TR><TD COLSPAN=7><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD></TR>");
                
                response.println("<TR>");
                response.println("<TD>Action if planned duration<BR>of Load Test exceeded:</TD>");
                response.println("<TD COLSPAN=6 VALIGN=BOTTOM><SELECT NAME=\"onTestTimeExceededAction\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[2].checked=true\">");
                // Value 1 means abort and 2 means continue. The inner loop table further down maps
                // the same numbers back to "abort" and "continue".
                response.println("<OPTION VALUE=\"1\">Abort inner loop after current iteration</OPTION>");
                response.println("<OPTION VALUE=\"2\">Continue with iterations</OPTION>");
                response.println("</SELECT></TD>");
                response.println("</TR>");
                
                response.println("<TR><TD COLSPAN=7><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=5></TD></TR>");

                response.println("<TR>");
                // The pacing checkbox submits 1 only when ticked. Focusing any pacing control
                // ticks it via JavaScript, so choosing a pacing value implies enabling pacing.
                response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"enablePacing\" VALUE=\"1\"></TD><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=3><BR>Enable Pacing:<BR>(Min. loop duration<BR>per user)</TD></TR></TABLE></TD>");
                response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"pacingType\" VALUE=\"1\" CHECKED onFocus=\"document.manageItemInput.action[2].checked=true; document.manageItemInput.enablePacing.checked=true\"></TD>");
                response.println("<TD NOWRAP COLSPAN=2>fixed to</TD>"); 
                response.println("<TD COLSPAN=2><SELECT NAME=\"fixedPacingTime\" SIZE=\"1\" onFocus=\"document.manageItemInput.action[2].checked=true; document.manageItemInput.pacingType[0].checked=true; document.manageItemInput.enablePacing.checked=true\">");
                // Pacing time defaults to 60 seconds. Options run 0 to 60 by 1, 65 to 120 by 5,
                // 130 to 600 by 10 and 630 to 1800 by 30.
                for (int i=0; i<=60; i++) {
                    response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, 60)+">"+i+"</OPTION>");
                }
                for (int i=65; i<=120; i+=5) {
                    response.println("<OPTION VALUE=\""+i+"\">"+i+"</OPTION>");
                }
                for (int i=130; i<=600; i+=10) {
                    response.println("<OPTION VALUE=\""+i+"\">"+i+"</OPTION>");
                }
                for (int i=630; i<=1800; i+=30) {
                    response.println("<OPTION VALUE=\""+i+"\">"+i+"</OPTION>");
                }
                response.println("</SELECT></TD>");
                response.println("<TD NOWRAP>seconds</TD>");
                response.println("</TR>");
                
                response.println("<TR>");
                response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"pacingType\""+htmlDisabled(vars.length == 0)+" VALUE=\"2\" onFocus=\"document.manageItemInput.action[2].checked=true; document.manageItemInput.enablePacing.checked=true\"></TD>");
                response.println("<TD NOWRAP>variable</TD>");
                response.println("<TD NOWRAP>{$</TD>");
                response.println("<TD><SELECT NAME=\"varPacingTimeVarName\""+htmlDisabled(vars.length == 0)+" SIZE=\"1\" onFocus=\"document.manageItemInput.action[2].checked=true; document.manageItemInput.pacingType[1].checked=true; document.manageItemInput.enablePacing.checked=true\">");
                for(int i=0; i<vars.length; i++) {
                    response.println("<OPTION VALUE=\""+vars[i].getName()+"\">"+vars[i].getName()+"</OPTION>");
                }
                response.println("</SELECT></TD>");
                response.println("<TD NOWRAP>}</TD>");
                response.println("<TD NOWRAP>seconds&nbsp;&nbsp;&nbsp;<A HREF=\""+createVarUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Create Var - New User Input Field\"></A></TD>");
                response.println("</TR>");
                response.println("</TABLE>");
                response.println("</TD></TR>");
                response.println("</TABLE>");
                response.println("</TD></TR>");
            }

            response.println("<TR><TD COLSPAN=2><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=14></TD></TR>");
            // A single Apply button submits whichever action radio is checked. The hidden index
            // and every field of every section are sent together, and the chosen branch reads only
            // its own fields.
            response.println("<TR><TD COLSPAN=2><INPUT TYPE=SUBMIT VALUE=\"Apply\" style=\"margin-bottom:2px\"></TD></TR>");
            response.println("</TABLE>");
            response.println("</FORM>");
            
            // Below the form, page breaks also list the inner loops stored on this page break,
            // each with modify and delete links.
            if (proxyDataRecord.getDataType() == 2) {
                // Show sorted Inner Loops:
                HttpPageBreak httpPageBreak = proxyDataRecord.getHttpPageBreak();
                // Only loops held by this page break's action handler are listed, that is, loops
                // whose start page is this page.
                PageBreakActionInnerLoop[] innerLoops = httpPageBreak.getPageBreakActionHandler().getPageBreakActionsInnerLoops();
                // The cache lets the sorter map record ids to page numbers. Nothing is assigned
                // from the call, so the row order below is whatever order the call leaves in the
                // array.
                new PageBreakActionSortWithDisplayCache(cache).sortByStartPageEndPageNumberReverse(innerLoops);
                
                response.println("<HR SIZE=1>");
                response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 WIDTH=100% style=\"margin-bottom:3px\">");
                response.println("<TR BGCOLOR=\"#A5BDEF\">");
                response.println("<TD NOWRAP class=\"blackBorderBlack2\">&nbsp;<B>Inner Loops - Started from Page #"+itemPageNumber+":</B>&nbsp;</TD>");
                response.println("</TR></TABLE>");
                
                if (innerLoops.length > 0) {
                    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD VALIGN=TOP>");
                    
                    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
                    response.println("<TR BGCOLOR=\"#AAAAAA\">");
                    response.println("<TD NOWRAP>&nbsp;</TD>");
                    response.println("<TD NOWRAP>&nbsp;</TD>");
                    response.println("<TD NOWRAP>&nbsp;<B>Start Page</B>&nbsp;</TD>");
                    response.println("<TD NOWRAP>&nbsp;<B>End Page</B>&nbsp;</TD>");
                    response.println("<TD NOWRAP>&nbsp;<B>Iterations</B>&nbsp;</TD>");
                    response.println("<TD NOWRAP>&nbsp;<B>Conditions</B>&nbsp;</TD>");
                    response.println("<TD NOWRAP>&nbsp;<B>If Dur. Exc.</B>&nbsp;</TD>");
                    response.println("<TD NOWRAP>&nbsp;<B>Pacing</B>&nbsp;</TD>");
                    response.println("<TD NOWRAP>&nbsp;<B>Desciption</B>&nbsp;</TD>");
                    response.println("</TR>");
                    
                    for (int i=0; i<innerLoops.length; i++) {
                        response.println("<TR BGCOLOR=\"#DDDDDD\">");
                        // Both links re-enter this weblet with the loop's uniqueKey, which is how
                        // the modifyInnerLoop and deleteInnerLoop branches find the loop in the
                        // action handler.
                        String modifyUrl = request.getRequest()+"?index="+index+"&action=modifyInnerLoop"+"&uniqueKey="+innerLoops[i].getUniqueKey();
                        String deleteUrl = request.getRequest()+"?index="+index+"&action=deleteInnerLoop"+"&uniqueKey="+innerLoops[i].getUniqueKey();
                        response.println("<TD WIDTH=15 ALIGN=CENTER><A HREF=\""+modifyUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 TITLE=\"Modify\" BORDER=0></A></TD>");
                        response.println("<TD WIDTH=15 ALIGN=CENTER><A HREF=\""+deleteUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 TITLE=\"Delete\" BORDER=0></A></TD>");
                        
                        // "???" is shown when the cache has no item for the loop's start or end
                        // record id, so an unresolvable page does not stop the table from
                        // rendering.
                        String startPage = "???";
                        DisplayListCacheItem dlci = cache.getItem(innerLoops[i].getStartPageBreakId());
                        if (dlci != null) {
                            startPage = "#" + cache.getItemPageNumber(dlci.getDisplayIndex());
                        }
                        response.print("<TD ALIGN=RIGHT>&nbsp;"+startPage+"&nbsp;</TD>");

                        String endPage = "???";
                        dlci = cache.getItem(innerLoops[i].getEndPageBreakId());
                        if (dlci != null) {
                            endPage = "#" + cache.getItemPageNumber(dlci.getDisplayIndex());
                        }
                        response.print("<TD ALIGN=RIGHT>&nbsp;"+endPage+"&nbsp;</TD>");
                        
                        // The iterations cell shows either the fixed count or the var reference in
                        // {$name} form, depending on the loop type.
                        if (innerLoops[i].getLoopType() == 1) {
                            response.print("<TD ALIGN=RIGHT>&nbsp;"+innerLoops[i].getFixedIterationsCount()+"&nbsp;</TD>");
                        }
                        if (innerLoops[i].getLoopType() == 2) {
                            response.print("<TD ALIGN=RIGHT>&nbsp;{$"+innerLoops[i].getVarIterationsVarName()+"}&nbsp;</TD>");
                        }
                        
                        BreakInnerLoopCondition[] breakInnerLoopConditions = innerLoops[i].getBreakInnerLoopConditions();
                        // The last argument '0' tells the conditions popup it was opened from this
                        // list. The modify view passes '1' instead.
                        String conditionsUrl = "javascript:PopupWindowManageInnerLoopConditions('"+
                                                    proxyDataRecord.getId()+"','"+
                                                    innerLoops[i].getUniqueKey()+"','0')";
                        // The shown count adds one when the loop reports an error after all
                        // iterations finish. Two break conditions plus that flag display as 3.
                        int conditionsCount = breakInnerLoopConditions.length;
                        if (innerLoops[i].getReportErrorIfAllIterationsDone()) ++conditionsCount;
                        response.print("<TD ALIGN=RIGHT>&nbsp;<A HREF=\""+conditionsUrl+"\" TITLE=\"Add or Delete Inner Loop Condition\">"+conditionsCount+"</A>&nbsp;</TD>");
                                                                   
                        
                        if (innerLoops[i].getOnTestTimeExceededAction() == 1) {
                            response.print("<TD ALIGN=RIGHT>&nbsp;abort&nbsp;</TD>");
                        }
                        if (innerLoops[i].getOnTestTimeExceededAction() == 2) {
                            response.print("<TD ALIGN=RIGHT>&nbsp;continue&nbsp;</TD>");
                        }
                        
                        // Disabled pacing shows "---". Enabled pacing shows either the fixed
                        // seconds or the var reference, depending on the pacing type.
                        if (! innerLoops[i].isEnablePacing()) {
                            response.print("<TD ALIGN=RIGHT>&nbsp;---&nbsp;</TD>");
                        } else {
                            if (innerLoops[i].getPacingType() == 1) {
                                response.print("<TD ALIGN=RIGHT>&nbsp;"+innerLoops[i].getFixedPacingTime()+"&nbsp;sec.&nbsp;</TD>");
                            }
                            if (innerLoops[i].getPacingType() == 2) {
                                response.print("<TD ALIGN=RIGHT>&nbsp;{$"+innerLoops[i].getVarPacingTimeVarName()+"}&nbsp;sec.&nbsp;</TD>");
                            }
                        }

                        response.print("<TD>&nbsp;"+Lib.toHtmlText(innerLoops[i].getLoopDescription())+"&nbsp;</TD>");
                        
                        response.println("</TR>");
                    }
                    response.println("</TABLE>");
                    response.println("</TD></TR></TABLE>");
                    
                } else {
                    // The heading is always written, and "[none]" stands in for the table when
                    // this page break starts no loops.
                    response.println("&nbsp;[none]");
                }
            }
            
            this.htmlFooter(response);
        
        } else {
            // Action path: the header is written before any action runs, because result pages call
            // PopupWindowClose, which the header defines.
            this.htmlHeader(index, request, response);
            
            // The range was validated before the command was created, so reaching here means from
            // is at least 1 and from is not greater than to.
            if (action.equalsIgnoreCase("deleteItem")) {
                cmd.deleteItem(request.getParameterAsInt("deleteItemFrom"), request.getParameterAsInt("deleteItemTo"));
                // Reloads the opener so the main list reflects the deletion. The popup then offers
                // a Close button instead of returning to the form, since the index may no longer
                // name the same item.
                this.htmlReloadMainWindow(response);
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                response.println("<FORM onSubmit=\"return PopupWindowClose()\" ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                response.println("<TR><TD NOWRAP><B>Item(s) deleted</B></TD></TR>");
                response.println("<TR><TD>&nbsp;</TD></TR>");
                response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Close\"></TD></TR>");
                response.println("</FORM>");
                response.println("</TABLE>");
                response.println("</TD></TR></TABLE>");
                this.htmlFooter(response);
                return;
            }

            // Inserts a page break before or after the chosen item, with a fixed think time (null
            // var name) and the chosen randomness.
            if (action.equalsIgnoreCase("addPageBreak")) {
                int addPageBreakIndex = request.getParameterAsInt("addPageBreakIndex");
                boolean addPageBreakBefore = request.getParameter("addPageBreakAction").equalsIgnoreCase("before"); 
                String comment = request.getParameterString("comment").trim();
                // The delay is submitted in whole seconds and stored in milliseconds. A choice of
                // 45 becomes 45000, and the largest list value, 900, becomes 900000, which fits in
                // an int.
                long delayMillis = request.getParameterAsInt("delay")*1000;
                int randomization = request.getParameterAsInt("randomization");
                                
                cmd.addPageBreak(addPageBreakIndex, addPageBreakBefore, comment, delayMillis, null, randomization);

                // The values just used become the preselected defaults the next time the insert
                // section is drawn.
                WebAdminHashtable.putLong("PageBreakDelayMillis", delayMillis);
                WebAdminHashtable.putInt("PageBreakRandomisation", randomization);

                // The main frame should jump to the new page break. Inserting before item 7 puts
                // it at 7, and inserting after item 7 puts it at 8.
                int gotoIndex = addPageBreakIndex;
                if (!addPageBreakBefore) ++gotoIndex;
                
                this.htmlReloadMainFrame(response, gotoIndex);

                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                response.println("<FORM ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                // Continue reopens the management form on the new page break rather than on the
                // item it was inserted next to.
                response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+gotoIndex+"\">");
                response.println("<TR><TD NOWRAP><B>Page Break inserted</B></TD></TR>");
                response.println("<TR><TD>&nbsp;</TD></TR>");
                response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD></TR>");
                response.println("</FORM>");
                response.println("</TABLE>");
                response.println("</TD></TR></TABLE>");
                
                this.htmlFooter(response);
                return; 
            }

            if (action.equalsIgnoreCase("deletePageBreak")) {
                // The page break at index 0 is refused with an error message. Any other index is
                // deleted as the single item range index..index.
                if (index == 0) {
                    response.println("<B><FONT COLOR=\"RED\">Mandatory Page Break at start of session cannot be deleted</FONT></B><BR>");
                } else {
                    cmd.deleteItem(index, index);
                    response.println("<B>Page Break deleted</B><BR>");
                }

                response.println("&nbsp;<BR>");
                response.println("[Window closes automatically]");
                // Reloads the opener and then closes the popup after 3000 ms through
                // PopupWindowClose, which the header defined earlier on the page.
                this.htmlReloadMainWindowAndClose(response);
                this.htmlFooter(response);
                return;
            }

            if (action.equalsIgnoreCase("modifyPageBreak")) {
                String comment = request.getParameterString("modifyComment").trim();
                long delayMillis = request.getParameterAsInt("modifyDelay")*1000;
                // A delay var name is kept only when the variable radio (value 1) was chosen.
                // Setting it to null marks the delay as fixed, which is the same null test the
                // form uses to check the fixed radio.
                boolean delayTypeIsVar = (request.getParameterAsInt("delayTypeVar") == 1);
                String delaySecondsVarName = request.getParameterString("delaySecondsVarName");
                int randomization = request.getParameterAsInt("modifyRandomization");
                boolean modifyDelayToAll = (request.getParameterAsInt("modifyDelayToAll") == 1);
                if (! delayTypeIsVar){
                    delaySecondsVarName = null;
                }
                
                cmd.modifyPageBreak(index,
                                                comment,
                                                delayMillis,
                                                delaySecondsVarName,
                                                randomization);
                
                // With the "apply to all" box ticked, the same delay, var name and randomness are
                // also sent for all page breaks, after this one has been updated individually.
                if (modifyDelayToAll) {
                    cmd.modifyPageBreakDelayAll(delayMillis, delaySecondsVarName, randomization);
                }

                WebAdminHashtable.putLong("PageBreakDelayMillis", delayMillis);
                WebAdminHashtable.putInt("PageBreakRandomisation", randomization);

                int enableAcceptableResponseTime = request.getParameterAsInt("enableAcceptableResponseTime");
                long maxAcceptableResponseTime = request.getParameterAsLong("maxAcceptableResponseTime");
                boolean modifyAcceptableResponseTimeForAll = (request.getParameterAsInt("modifyAcceptableResponseTimeToAll") == 1);
            
                // Radio value 0 ("unconfigured") forces -1 whatever the text field holds. For
                // example, enable=0 with text 5000 sends -1, which the form later shows as
                // unconfigured with 3000 prefilled.
                if (enableAcceptableResponseTime == 0) {
                    maxAcceptableResponseTime = -1;
                }
                // The maximum is set by record id, fetched fresh from the command for this index.
                // The flag asks for it to apply to all page breaks as well.
                cmd.setMaxAcceptableResponseTimeForPage(cmd.getRecordVectorElement(index).getId(),
                                                                 maxAcceptableResponseTime, 
                                                                 modifyAcceptableResponseTimeForAll);

                response.println("<B>Page Break modified</B><BR>");
                response.println("&nbsp;<BR>");
                response.println("<FONT COLOR=\"RED\">[Window closes automatically]</FONT>");
                // Stores index as the main frame position, reloads the opener, and closes the
                // popup after 3000 ms.
                this.htmlReloadMainFrameAndClose(response, index);                
                this.htmlFooter(response);
                return;
            }

            if (action.equalsIgnoreCase("deletePage")) {
                // Deletes records from index through the submitted pageEndIndex. Since
                // deleteItem(index, index) removes one item, both ends of the range are included.
                cmd.deleteItem(index, request.getParameterAsInt("pageEndIndex"));
                this.htmlReloadMainWindow(response);
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                response.println("<FORM onSubmit=\"return PopupWindowClose()\" ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                response.println("<TR><TD NOWRAP><B>Whole Page deleted</B></TD></TR>");
                response.println("<TR><TD>&nbsp;</TD></TR>");
                response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Close\"></TD></TR>");
                response.println("</FORM>");
                response.println("</TABLE>");
                response.println("</TD></TR></TABLE>");
                this.htmlFooter(response);
                return;
            } 

            if (action.equalsIgnoreCase("insertInnerLoop")) {
                
                String loopDescription = request.getParameterString("loopDescription").trim();
                // The loop start is the record of the page containing index, as the cache resolves
                // it. The end is the record id chosen in the end page select, which is never a
                // page before the start.
                long dataRecordId = cache.getItemPage(index).getProxyDataRecord().getId();
                long endRecordId = request.getParameterAsLong("loopEndPageId");
                int loopType = request.getParameterAsInt("loopType");
                int fixedIterationsCount = request.getParameterAsInt("fixedIterationsCount");
                String varIterationsVarName = request.getParameterString("varIterationsVarName");
                int onTestTimeExceededAction = request.getParameterAsInt("onTestTimeExceededAction");
                boolean enablePacing = (request.getParameterAsInt("enablePacing") == 1);
                int pacingType = request.getParameterAsInt("pacingType");
                int fixedPacingTime = request.getParameterAsInt("fixedPacingTime");
                String varPacingTimeVarName = request.getParameterString("varPacingTimeVarName");
                                
                // An empty description after trimming stops the action before anything is built or
                // sent. Continue returns to the form for the same index.
                if (loopDescription.length() == 0) {
                    response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                    response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                    response.println("<FORM ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                    response.println("<TR><TD NOWRAP><B><FONT COLOR=\"RED\">No Inner Loop Description:</FONT> Inner Loop Not Created.</B></TD></TR>");
                    response.println("<TR><TD>&nbsp;</TD></TR>");
                    response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD></TR>");
                    response.println("</FORM>");
                    response.println("</TABLE>");
                    response.println("</TD></TR></TABLE>");
                    this.htmlFooter(response);
                    return;
                }

                // The page break's action handler is fetched from the command, changed locally,
                // and then sent back as a whole through updatePageBreakActionHandler.
                ProxyDataRecord pdr = cmd.getRecordVectorElement(index);
                PageBreakActionHandler pageBreakActionHandler = pdr.getHttpPageBreak().getPageBreakActionHandler();

                PopupManageItemCheckInnerLoopOverlapping checker = new PopupManageItemCheckInnerLoopOverlapping(cache);
                // The overlap checker uses the session cache to decide whether a loop from the
                // start record to the end record may be added. When it refuses, nothing is changed
                // and only an error page is shown.
                if (checker.canAdd(cache, dataRecordId, endRecordId)) {
                    PageBreakActionInnerLoop addedLoop = null;
                    // The two loop types use different constructors: type 1 takes the fixed
                    // iteration count and type 2 takes the var name that supplies the count.
                    if (loopType == 1) {
                        addedLoop = new PageBreakActionInnerLoop(loopDescription, dataRecordId, endRecordId, fixedIterationsCount, onTestTimeExceededAction);
                    }
                    if (loopType == 2) {
                        addedLoop = new PageBreakActionInnerLoop(loopDescription, dataRecordId, endRecordId, varIterationsVarName, onTestTimeExceededAction);
                    }

                    // Pacing is set on the new loop after construction and before it is added to
                    // the handler, so the handler that is sent back already holds the pacing
                    // settings.
                    addedLoop.setPacing(enablePacing, pacingType, fixedPacingTime, varPacingTimeVarName);
                    pageBreakActionHandler.addPageBreakAction(addedLoop);
                    cmd.updatePageBreakActionHandler(index, pageBreakActionHandler);
                    
                    // Both calls emit an opener reload. The second also stores index as the main
                    // frame position before reloading.
                    this.htmlReloadMainWindow(response);
                    this.htmlReloadMainFrame(response, index);
                    
                    response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                    response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                    response.println("<FORM ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                    response.println("<TR><TD NOWRAP><B>Inner Loop Created</B></TD></TR>");
                    response.println("<TR><TD>&nbsp;</TD></TR>");
                    response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD></TR>");
                    response.println("</FORM>");
                    response.println("</TABLE>");
                    response.println("</TD></TR></TABLE>");
                } else {
                    this.htmlReloadMainFrame(response, index);
                    response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                    response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                    response.println("<FORM ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                    response.println("<TR><TD NOWRAP><B><FONT COLOR=\"RED\">Inner Loop Overlapping Error:</FONT> Inner Loop Not Created.</B></TD></TR>");
                    response.println("<TR><TD>&nbsp;</TD></TR>");
                    response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD></TR>");
                    response.println("</FORM>");
                    response.println("</TABLE>");
                    response.println("</TD></TR></TABLE>");
                }
                this.htmlFooter(response);
                return;
            }
            
            if (action.equalsIgnoreCase("deleteInnerLoop")) {
                // The uniqueKey comes from the link or form that named the loop and is used both
                // to find it and to delete it.
                String uniqueKey = request.getParameterString("uniqueKey");

                ProxyDataRecord pdr = cmd.getRecordVectorElement(index);
                PageBreakActionHandler pageBreakActionHandler = pdr.getHttpPageBreak().getPageBreakActionHandler();

                PageBreakActionInnerLoop action1 = (PageBreakActionInnerLoop) pageBreakActionHandler.getPageBreakAction(uniqueKey);
                                
                // Delete Var Sources for current Inner Loop
                ProxySnifferVarSourceTextfile[] textfiles = varSourceHandler.getVarSourceTextfiles(action1.getUniqueKey());
                for (int i=0; i<textfiles.length; i++) {
                   varSourceHandler.removeVarSource(textfiles[i]);
                }

                // Delete dependent var extractors
                varHandler.cleanupVarExtractors(varSourceHandler);
               
                // Delete dependent vars:
                ProxySnifferVar[] vars = varHandler.getInnerLoopVars(action1);
                for (int i=0; i<vars.length; i++) {
                    varHandler.removeVar(vars[i].getName());
                }

                // Make persistent var handling changes:
                cmd.setVarSourceHandler(varSourceHandler);
                cmd.setVarHandler(varHandler);
                
                // The loop is removed from the local handler and the whole handler is written back
                // for this index, the same way it was written when the loop was inserted.
                pageBreakActionHandler.deletePageBreakAction(uniqueKey);
                cmd.updatePageBreakActionHandler(index, pageBreakActionHandler);

                this.htmlReloadMainWindow(response);
                this.htmlReloadMainFrame(response, index);
                
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                response.println("<FORM ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                response.println("<TR><TD NOWRAP><B>Inner Loop Deleted</B></TD></TR>");
                response.println("<TR><TD>&nbsp;</TD></TR>");
                response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD></TR>");
                response.println("</FORM>");
                response.println("</TABLE>");
                response.println("</TD></TR></TABLE>");
                this.htmlFooter(response);
                return;
            }

            if (action.equalsIgnoreCase("modifyInnerLoop")) {
                // Renders the edit form for one loop. htmlHeader has already seen this action
                // name, chosen the inner loop help file, and shown a Back link instead of Refresh.
                String uniqueKey = request.getParameterString("uniqueKey");

                ProxyDataRecord pdr = cmd.getRecordVectorElement(index);
                PageBreakActionInnerLoop action1 = (PageBreakActionInnerLoop) pdr.getHttpPageBreak().getPageBreakActionHandler().getPageBreakAction(uniqueKey);
           
                // Start and end items are looked up in the session cache by record id, and their
                // display indexes are turned into page numbers for the labels.
                DisplayListCacheItem startLoopItem = cache.getItem(action1.getStartPageBreakId());
                DisplayListCacheItem end_loopItem = cache.getItem(action1.getEndPageBreakId());

                int displayIndexStart = cache.getItemPageNumber(startLoopItem.getDisplayIndex());
                int displayIndexEnd = cache.getItemPageNumber(end_loopItem.getDisplayIndex());

                response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1><BR>");
                response.println("<FORM NAME=\"manageItemInput\" ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                // The form posts back as doModifyInnerLoop. The hidden uniqueKey is HTML-escaped
                // so it stays inside its attribute.
                response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doModifyInnerLoop\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"uniqueKey\" VALUE=\""+Lib.toHtmlText(uniqueKey)+"\">");
            
                BreakInnerLoopCondition[] breakInnerLoopConditions = action1.getBreakInnerLoopConditions();
                // Passes '1' so the conditions popup knows it was opened from this edit view.
                String conditionsUrl = "javascript:PopupWindowManageInnerLoopConditions('"+
                                            pdr.getId()+"','"+
                                            action1.getUniqueKey()+"','1')";
                
                int conditionsCount = breakInnerLoopConditions.length;
                if (action1.getReportErrorIfAllIterationsDone()) ++conditionsCount;
                
                response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>");
                response.println("<TR BGCOLOR=#AAAAAA><TD NOWRAP HEIGHT=20>&nbsp;<B>Modify Inner Loop</B>&nbsp;&nbsp;&nbsp;&nbsp;/&nbsp;&nbsp;<SPAN style=\"background-color:#DDDDDD\">&nbsp;Conditions&nbsp;=&nbsp;<A HREF=\""+conditionsUrl+"\" TITLE=\"Add or Delete Inner Loop Condition\">"+conditionsCount+"</A>&nbsp;</SPAN>&nbsp;</TD></TR>");
                
                response.println("<TR BGCOLOR=#DDDDDD><TD>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4>");
                    response.println("<TR>");
                    response.println("<TD NOWRAP>Inner Loop Description:&nbsp;<FONT COLOR=\"RED\">*</FONT>&nbsp;</TD>");
                    response.println("<TD COLSPAN=6><INPUT TYPE=TEXT NAME=\"loopDescription\" VALUE=\""+Lib.toHtmlText(action1.getLoopDescription())+"\" SIZE=42 MAXLENGTH=80></TD>");
                    response.println("</TR>");
                    response.println("<TR>");
                    response.println("<TD NOWRAP HEIGHT=20>Inner Loop Start Page:</TD>");
                    response.println("<TD COLSPAN=6>&nbsp;Page #"+displayIndexStart+":&nbsp;"+Lib.toHtmlText(startLoopItem.getProxyDataRecord().getHttpPageBreak().getComment())+"</TD>");
                    response.println("</TR>");
                    response.println("<TR>");
                    response.println("<TD NOWRAP HEIGHT=20>Inner Loop End Page:</TD>");
                    response.println("<TD COLSPAN=6>&nbsp;Page #"+displayIndexEnd+":&nbsp;"+Lib.toHtmlText(end_loopItem.getProxyDataRecord().getHttpPageBreak().getComment())+"</TD>");
                    response.println("</TR>");
                    response.println("<TR><TD COLSPAN=7><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD></TR>");

                    // -------------------- Inner Loop Iterations:
                    response.println("<TR>");
                    response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=3><BR>Loop Iterations:</TD>");
                    response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"loopType\" VALUE=\"1\""+htmlChecked(action1.getLoopType() == 1)+"></TD>");
                    response.println("<TD NOWRAP COLSPAN=2>fixed to</TD>");
                    response.println("<TD COLSPAN=2><SELECT NAME=\"fixedIterationsCount\" SIZE=\"1\" onFocus=\"document.manageItemInput.loopType[0].checked=true\">");
                    for (int i=0; i<=20; i++) {
                        // Preselects the loop's stored count. A count not in these ranges, such as
                        // 7000, leaves no option marked.
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedIterationsCount())+">"+i+"</OPTION>");
                    }
                    for (int i=25; i<=100; i+=5) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedIterationsCount())+">"+i+"</OPTION>");
                    }
                    for (int i=110; i<=200; i+=10) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedIterationsCount())+">"+i+"</OPTION>");
                    }
                    for (int i=250; i<=500; i+=50) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedIterationsCount())+">"+i+"</OPTION>");
                    }
                    for (int i=600; i<=1000; i+=100) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedIterationsCount())+">"+i+"</OPTION>");
                    }
                    for (int i=2000; i<=10000; i+=1000) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedIterationsCount())+">"+i+"</OPTION>");
                    }
                    for (int i=20000; i<=100000; i+=10000) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedIterationsCount())+">"+i+"</OPTION>");
                    }
                    response.println("</SELECT></TD>");
                    response.println("<TD NOWRAP>loops</TD>");
                    response.println("</TR>");

                    String varIterationsVarName = action1.getVarIterationsVarName();
                    // A fixed count loop has no var name. Replacing null with "" lets the
                    // compareTo calls below run, and no var option is then preselected.
                    if (varIterationsVarName == null) {
                        varIterationsVarName = "";
                    }
                    
                    ProxySnifferVar[] vars = varHandler.getVars();                
                    response.println("<TR>");
                    response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"loopType\""+htmlDisabled(vars.length == 0)+" VALUE=\"2\""+htmlChecked(action1.getLoopType() == 2)+"></TD>");
                    response.println("<TD NOWRAP>variable</TD>");
                    response.println("<TD NOWRAP>{$</TD>");
                    response.println("<TD><SELECT NAME=\"varIterationsVarName\""+htmlDisabled(vars.length == 0)+" SIZE=\"1\" onFocus=\"document.manageItemInput.loopType[1].checked=true\">");
                    for(int i=0; i<vars.length; i++) {
                        response.println("<OPTION VALUE=\""+vars[i].getName()+"\""+htmlSelected(vars[i].getName().compareTo(varIterationsVarName) == 0)+">"+vars[i].getName()+"</OPTION>");
                    }
                    response.println("</SELECT></TD>");
                    response.println("<TD NOWRAP>}</TD>");
                    // Unlike the page-level link, this one carries the loop's key, so after a var
                    // is created the Continue button returns to this edit form.
                    String createVarUrl = request.getRequest()+"?index="+index+"&action=createNewUserInputField&innerLoopUniqueKey="+Lib.toHtmlText(uniqueKey);
                    response.println("<TD NOWRAP>loops&nbsp;&nbsp;&nbsp;<A HREF=\""+createVarUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Create Var - New User Input Field\"></A></TD>");
                    response.println("</TR>");
                
                    response.println("<TR><TD COLSPAN=7><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=1></TD></TR>");

                    response.println("<TR>");
                    response.println("<TD>Action if planned duration<BR>of Load Test exceeded:</TD>");
                    response.println("<TD COLSPAN=6 VALIGN=BOTTOM><SELECT NAME=\"onTestTimeExceededAction\" SIZE=\"1\">");
                    // Preselects whichever of the two actions the loop currently has.
                    response.println("<OPTION VALUE=\"1\""+htmlSelected(action1.getOnTestTimeExceededAction(), 1)+">Abort inner loop after current iteration</OPTION>");
                    response.println("<OPTION VALUE=\"2\""+htmlSelected(action1.getOnTestTimeExceededAction(), 2)+">Continue with iterations</OPTION>");
                    response.println("</SELECT></TD>");
                    response.println("</TR>");
                    response.println("<TR><TD COLSPAN=7><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=5></TD></TR>");

                    // -------------------- Inner Loop Pacing:
                    response.println("<TR>");
                    // Checkbox, radios and selects are filled from the loop's stored pacing, and
                    // focusing a pacing control ticks the checkbox.
                    response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"enablePacing\" VALUE=\"1\""+htmlChecked(action1.isEnablePacing())+"></TD><TD><IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=3><BR>Enable Pacing:<BR>(Min. loop duration<BR>per user)</TD></TR></TABLE></TD>");
                    response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"pacingType\" VALUE=\"1\""+htmlChecked(action1.getPacingType() == 1)+" onFocus=\"document.manageItemInput.enablePacing.checked=true\"></TD>");
                    response.println("<TD NOWRAP COLSPAN=2>fixed to</TD>"); 
                    response.println("<TD COLSPAN=2><SELECT NAME=\"fixedPacingTime\" SIZE=\"1\" onFocus=\"document.manageItemInput.pacingType[0].checked=true; document.manageItemInput.enablePacing.checked=true\">");
                    for (int i=0; i<=60; i++) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedPacingTime())+">"+i+"</OPTION>");
                    }
                    for (int i=65; i<=120; i+=5) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedPacingTime())+">"+i+"</OPTION>");
                    }
                    for (int i=130; i<=600; i+=10) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedPacingTime())+">"+i+"</OPTION>");
                    }
                    for (int i=630; i<=1800; i+=30) {
                        response.println("<OPTION VALUE=\""+i+"\""+htmlSelected(i, action1.getFixedPacingTime())+">"+i+"</OPTION>");
                    }
                    response.println("</SELECT></TD>");
                    response.println("<TD NOWRAP>seconds</TD>");
                    response.println("</TR>");
                    String varPacingTimeVarName = action1.getVarPacingTimeVarName();
                    if (varPacingTimeVarName == null) {
                        varPacingTimeVarName = "";
                    }
                    response.println("<TR>");
                    response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"pacingType\""+htmlDisabled(vars.length == 0)+" VALUE=\"2\""+htmlChecked(action1.getPacingType() == 2)+" onFocus=\"document.manageItemInput.enablePacing.checked=true\"></TD>");
                    response.println("<TD NOWRAP>variable</TD>");
                    response.println("<TD NOWRAP>{$</TD>");
                    response.println("<TD><SELECT NAME=\"varPacingTimeVarName\""+htmlDisabled(vars.length == 0)+" SIZE=\"1\" onFocus=\"document.manageItemInput.pacingType[1].checked=true; document.manageItemInput.enablePacing.checked=true\">");
                    for(int i=0; i<vars.length; i++) {
                        response.println("<OPTION VALUE=\""+vars[i].getName()+"\""+htmlSelected(vars[i].getName().compareTo(varPacingTimeVarName) == 0)+">"+vars[i].getName()+"</OPTION>");
                    }
                    response.println("</SELECT></TD>");
                    response.println("<TD NOWRAP>}</TD>");
                    response.println("<TD NOWRAP>seconds&nbsp;&nbsp;&nbsp;<A HREF=\""+createVarUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Create Var - New User Input Field\"></A></TD>");
                    response.println("</TR>");
                    response.println("</TABLE>");
                response.println("</TD></TR>");
                response.println("</TABLE>");
                
                response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=14><BR>");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Modify\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\">* required</FONT>");

                response.println("</FORM>");
               
                response.println("<HR SIZE=1>");                
                // A separate form so Delete submits only action, index and uniqueKey, without the
                // edited fields above.
                response.println("<FORM ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"deleteInnerLoop\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"uniqueKey\" VALUE=\""+Lib.toHtmlText(uniqueKey)+"\">");
                response.println("<INPUT TYPE=SUBMIT VALUE=\"Delete Inner Loop\">");
                response.println("</FORM>");
                
                // These are the same lookups the deleteInnerLoop branch uses to remove sources and
                // vars. The list and warning appear only when at least one file or var depends on
                // this loop.
                ProxySnifferVarSourceTextfile[] textfiles = varSourceHandler.getVarSourceTextfiles(action1.getUniqueKey());
                vars = varHandler.getInnerLoopVars(action1);
                if ((textfiles.length > 0) || (vars.length > 0)) {
                    response.println("<P>");
                    response.println("<B>Dependent Input Files:</B><BR>");
                    if (textfiles.length == 0) {
                        response.println("[none]<BR>");
                    } else {
                        for (int i=0; i<textfiles.length; i++) {
                            response.println("- "+textfiles[i].getFilename()+"<BR>");
                        }
                    }
                    response.println("&nbsp;<BR>");
                    response.println("<B>Dependent Variables:</B><BR>");
                    if (vars.length == 0) {
                        response.println("[none]<BR>");
                    } else {
                        for (int i=0; i<vars.length; i++) {
                            response.println("- "+vars[i].getName()+"<BR>");
                        }
                    }
                    response.println("&nbsp;<BR>");
                    response.println("<FONT COLOR=\"RED\"><B>Warning:</B> dependent Input Files and Variables will also be deleted</FONT><BR>");
                }
                
                this.htmlFooter(response);
                return;
            }

            // Applies the edited form. It re-reads the loop by uniqueKey from the page break at
            // index, and rejects an empty description before changing anything.
            if (action.equalsIgnoreCase("doModifyInnerLoop")) {
                String uniqueKey = request.getParameterString("uniqueKey");

                ProxyDataRecord pdr = cmd.getRecordVectorElement(index);
                PageBreakActionInnerLoop action1 = (PageBreakActionInnerLoop) pdr.getHttpPageBreak().getPageBreakActionHandler().getPageBreakAction(uniqueKey);

                String loopDescription = request.getParameterString("loopDescription").trim();
                int loopType = request.getParameterAsInt("loopType");
                int fixedIterationsCount = request.getParameterAsInt("fixedIterationsCount");
                String varIterationsVarName = request.getParameterString("varIterationsVarName");
                int onTestTimeExceededAction = request.getParameterAsInt("onTestTimeExceededAction");

                if (loopDescription.length() == 0) {
                    this.htmlReloadMainFrame(response, index);
                    response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                    response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                    response.println("<FORM ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                    response.println("<TR><TD NOWRAP><B><FONT COLOR=\"RED\">No Inner Loop Description:</FONT> Inner Loop Not Modified.</B></TD></TR>");
                    response.println("<TR><TD>&nbsp;</TD></TR>");
                    response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD></TR>");
                    response.println("</FORM>");
                    response.println("</TABLE>");
                    response.println("</TD></TR></TABLE>");
                    this.htmlFooter(response);
                    return; 
                }
                
                // Iteration settings are updated first and pacing second. Both change the loop
                // object obtained above.
                action1.update(loopDescription, loopType, fixedIterationsCount, varIterationsVarName, onTestTimeExceededAction);

                boolean enablePacing = (request.getParameterAsInt("enablePacing") == 1);
                int pacingType = request.getParameterAsInt("pacingType");
                int fixedPacingTime = request.getParameterAsInt("fixedPacingTime");
                String varPacingTimeVarName = request.getParameterString("varPacingTimeVarName");
                action1.setPacing(enablePacing, pacingType, fixedPacingTime, varPacingTimeVarName);
                
                // Unlike the insert path, which rewrites the whole action handler by index, this
                // sends just the changed loop keyed by the page break's record id.
                cmd.updatePageBreakAction(pdr.getId(), action1);
                
                this.htmlReloadMainFrame(response, index);
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                response.println("<FORM ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                response.println("<TR><TD NOWRAP><B>Inner Loop Modified</B></TD></TR>");
                response.println("<TR><TD>&nbsp;</TD></TR>");
                response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD></TR>");
                response.println("</FORM>");
                response.println("</TABLE>");
                response.println("</TD></TR></TABLE>");
                this.htmlFooter(response);
                return;
            }
            
            if (action.equalsIgnoreCase("createNewUserInputField")) {
                // The inner loop key is passed through unchanged. It tells the result page whether
                // to return to the loop edit form or to the plain form.
                String innerLoopUniqueKey = request.getParameterString("innerLoopUniqueKey");
                
                response.println("<P>");
                // This form uses POST to the full request path, and the submission comes back to
                // this weblet as doCreateNewUserInputField.
                response.println("<FORM NAME=\"askUserInputFieldForm\" style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+index+"\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doCreateNewUserInputField\">");
                response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"innerLoopUniqueKey\" VALUE=\""+Lib.toHtmlText(innerLoopUniqueKey)+"\">");
                response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
                response.println("<TR BGCOLOR=\"#AAAAAA\"><TD COLSPAN=2 HEIGHT=22>&nbsp;<B>Create Var - New User Input Field</B>&nbsp;</TD></TR>");
                response.println("<TR BGCOLOR=\"#DDDDDD\">");
                response.println("<TD NOWRAP>&nbsp;Var Name:&nbsp;<SMALL><FONT COLOR=RED>*</FONT></SMALL>&nbsp;</B></TD>");
                response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT NAME=\"varName\" SIZE=\"20\" MAXLENGTH=\"128\">&nbsp;</TD>");
                response.println("</TR>");
                response.println("<TR BGCOLOR=\"#DDDDDD\">");
                response.println("<TD NOWRAP>&nbsp;Var Label Text:&nbsp;<SMALL><FONT COLOR=RED>*</FONT></SMALL>&nbsp;</B></TD>");
                response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT NAME=\"varLabelText\" SIZE=\"20\" MAXLENGTH=\"128\">&nbsp;</TD>");
                response.println("</TR>");
                response.println("<TR BGCOLOR=\"#DDDDDD\">");
                response.println("<TD NOWRAP>&nbsp;Default Value:&nbsp;</B></TD>");
                response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT NAME=\"defaultValue\" SIZE=\"20\" MAXLENGTH=\"128\">&nbsp;</TD>");
                response.println("</TR>");
                response.println("<TR BGCOLOR=\"#DDDDDD\">");
                response.println("<TD NOWRAP HEIGHT=22>&nbsp;Var Scope:&nbsp;</TD>");
                response.println("<TD>&nbsp;[global var]&nbsp;</TD>");
                response.println("</TR>");
                response.println("<TR>");
                response.println("<TD NOWRAP HEIGHT=22 COLSPAN=2>&nbsp;<B><SMALL><FONT COLOR=RED>* required</FONT></SMALL></B></TD>");
                response.println("</TR>");
                response.println("</TABLE>");
                response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=10><BR>");
                response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Create\">");
                response.println("</FORM>");
                response.println("<P>");
                
                response.println("<HR SIZE=1>");                
                response.print("<B><SMALL><FONT COLOR=\"RED\">Hint: User Input Fields are freely configurable load test program options,<BR>for which you are prompted when starting ");
                response.print("the load test:</FONT></SMALL></B><BR>");
                response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=4><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/userInputFieldExample.gif\" WIDTH=172 HEIGHT=138><BR>");
                response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=6><BR>");
                response.print("<B><SMALL><FONT COLOR=\"RED\">");
                response.print("That an User Input Field takes effect, you must assign its variable.<BR>All var assigners are supported like:");
                response.println("</FONT></SMALL></B><BR>");
                response.println("<IMG SRC=\""+IMG_TRANSP+"\" WIDTH=1 HEIGHT=2><BR>");
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                response.println("<TR><TD NOWRAP VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">-&nbsp;</FONT></SMALL></B></TD><TD VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">HTTP request parameter values</FONT></SMALL></B></TD></TR>");
                response.println("<TR><TD NOWRAP VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">-&nbsp;</FONT></SMALL></B></TD><TD VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">protocol, hostname or ip-port of HTTP requests</FONT></SMALL></B></TD></TR>");
                response.println("<TR><TD NOWRAP VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">-&nbsp;</FONT></SMALL></B></TD><TD VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">user's think time</FONT></SMALL></B></TD></TR>");
                response.println("<TR><TD NOWRAP VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">-&nbsp;</FONT></SMALL></B></TD><TD VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">inner loop counter and inner loop pacing delay</FONT></SMALL></B></TD></TR>");
                response.println("<TR><TD NOWRAP VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">-&nbsp;</FONT></SMALL></B></TD><TD VALIGN=TOP><B><SMALL><FONT COLOR=\"RED\">HTTP response content test-strings</FONT></SMALL></B></TD></TR>");
                response.println("</TABLE>");

                this.htmlFooter(response);
                return;
            }

            if (action.equalsIgnoreCase("doCreateNewUserInputField")) {
                String innerLoopUniqueKey = request.getParameterString("innerLoopUniqueKey");
                
                response.println("<P>");
                
                // Name and label are trimmed and both must be non-empty. Otherwise nothing is
                // created, but the page still continues normally with a reload and a Continue
                // button.
                String varName = request.getParameterString("varName").trim();
                String varLabelText = request.getParameterString("varLabelText").trim();
                String defaultValue = request.getParameterString("defaultValue").trim();
                
                if ((varName.length() > 0) && (varLabelText.length() > 0)) {
                    // The user input field source is registered first, and the extractor refers to
                    // it by the source's uniqueKey, so the var can be linked to the source.
                    ProxySnifferVarSourceUserInputField varSourceUserInputField = new ProxySnifferVarSourceUserInputField(varName, varLabelText, defaultValue);
                    varSourceHandler.addVarSource(varSourceUserInputField);
                    ProxySnifferVarExtractorUserInputField varExtractorUserInputField = new ProxySnifferVarExtractorUserInputField(varName, varSourceUserInputField.getUniqueKey());
                                        
                    // Create new global Var
                    ProxySnifferVar newVar = null;
                    try {
                        // Scope 3 is used for the var the form labels as a global var. Each
                        // handler exception writes its own error page and returns before the
                        // handlers are sent back, so the var source added just above is not sent
                        // either.
                        newVar = varHandler.addVar(new ProxySnifferVar(3, varName));
                    } catch (ProxySnifferVarHandlerDupScopeException e) {
                        displayVarHandlerDupScopeException(request, response);
                        return;
                    } catch (ProxySnifferVarHandlerInvNameException e) {
                        displayVarHandlerInvNameException(request, response);
                        return;
                    }  catch (ProxySnifferVarHandlerKeywordException e) {
                        displayVarHandlerKeywordException(request, response);
                        return;
                    }  
                    // The extractor is attached only after addVar succeeds, and then both handlers
                    // are sent back together.
                    newVar.addVarExtractor(varExtractorUserInputField);
                    
                    // Make persistent var handling changes:
                    cmd.setVarSourceHandler(varSourceHandler);
                    cmd.setVarHandler(varHandler);
                }

                this.htmlReloadMainFrame(response, index);

                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR><TD>");
                response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
                response.println("<FORM ACTION=\""+request.getRequestFile()+"\" METHOD=\"GET\">");
                // Without a loop key, Continue reopens the plain form for the index. With one, it
                // reopens modifyInnerLoop for that loop.
                if (innerLoopUniqueKey.length() == 0) {
                    response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                } else {
                    response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\""+index+"\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"modifyInnerLoop\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"uniqueKey\" VALUE=\""+Lib.toHtmlText(innerLoopUniqueKey)+"\">");
                }
                response.println("<TR><TD>&nbsp;</TD></TR>");
                response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\"Continue\"></TD></TR>");
                response.println("</FORM>");
                response.println("</TABLE>");
                response.println("</TD></TR></TABLE>");
                this.htmlFooter(response);
                return;
            }
            
            // Sorry, we cannot handle this action
            response.println("Internal Error: no such action: \""+Lib.toHtmlText(action)+"\" !!!<P>");
            
            String[] paramNames = request.getParameterNames();
            for (int i=0; i<paramNames.length; i++) {
                response.println(Lib.toHtmlText(paramNames[i])+" = "+Lib.toHtmlText(nullToBlank(request.getParameter(paramNames[i])))+"<BR>");
            }

            this.htmlFooter(response);       
        } 
    }

    /**
     * Writes everything up to and including the first rule: head, body tag, the JavaScript helpers
     * used by later links and scripts, and the logo and button bar. It must run before any body
     * content.
     */
    private void htmlHeader(int index, HttpRequest request, HttpResponse response) throws IOException {
        String action = request.getParameterString("action"); 
        // The Back target is built from the index parameter and drops the action, so Back from the
        // loop edit view returns to the plain management form.
        String returnToUrl = request.getRequest()+"?index="+request.getParameterAsInt("index");

        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        
        response.println("<TITLE>PRX: Manage Page</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        // SssiGetHtmlBody builds the body tag from these link colour attributes and the request.
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

        // The help popup opens the inner loop help only in the loop edit view. Every other view
        // uses the general manage item help.
        String helpFile = "helpManageItem.html";
        if (action.equalsIgnoreCase("modifyInnerLoop")) {
            helpFile = "helpModifyInnerLoop.html";
        }
        
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        
        // Pages are brought to the front unless the request sets disableGetFocus to 1.
        if (request.getParameterAsInt("disableGetFocus") != 1) {
            response.println("window.focus();");
        }
        
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open("+"\"/syteto/webadmininterface/PopupAboutProxySniffer\""+", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("function PopupHelp() {");
        response.println("F = window.open("+"\"/syteto/webadmininterface/htdocs/"+helpFile+"\""+", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("function PopupNotImplemented() {");
        response.println("F = window.open("+"\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\""+", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");

        // Focuses the opener if it is still open, then closes the popup. The Close links, the
        // delayed close and the deleted-item Close buttons all rely on this function.
        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("}");

        // Opens the conditions weblet with the record id, the loop key and the caller flag as
        // query parameters. The links built in execute fill in all three values.
        response.println("function PopupWindowManageInnerLoopConditions(dataRecordId,innerLoopKey,calledFromModifyInnerLoopMenu) {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupManageInnerLoopConditionsWeblet?dataRecordId=\" + dataRecordId + \"&innerLoopKey=\" + innerLoopKey + \"&calledFromModifyInnerLoopMenu=\" + calledFromModifyInnerLoopMenu, \"ManageInnerLoopConditions\", \"width=1260,height=520,resizable=yes,scrollbars=yes\");");
        response.println("}");

        response.println("// -->");
        response.println("</script>");
       
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

        // Logo
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
        
        // Title:
        response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Manage Page</B></FONT></TD>");
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

        // Button bar:
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");

        // The loop edit view gets Back, pointing at returnToUrl. Every other view gets Refresh,
        // which reloads the form for the current index.
        if (action.equalsIgnoreCase("modifyInnerLoop")) {
            response.println("<TD ALIGN=CENTER><A HREF=\""+returnToUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/back.gif\" WIDTH=20 HEIGHT=14 BORDER=0 TITLE=\"Back\"></A></TD>");
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        } else {
            response.println("<TD ALIGN=CENTER><A HREF=\""+request.getRequest()+"?index="+index+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" WIDTH=20 HEIGHT=15 BORDER=0 TITLE=\"Refresh\"></A></TD>");
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        }
        
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        
        if (action.equalsIgnoreCase("modifyInnerLoop")) {
            response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Back</FONT></TD>");
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        }
        else {
            response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Refresh</FONT></TD>");
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        }
        response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        
        
        // Finish button bar and header: 
        response.println("</TABLE>");
        response.println("</TD>");
        response.println("</TR></TABLE>");
        response.println("<HR SIZE=1>");
    }

    private void htmlFooter(HttpResponse response) {
        response.println("</BODY>");
        response.println("</HTML>");
    }

    /**
     * Returns the attribute with a leading space so it can be appended directly after a tag's
     * other attributes. When the values differ it returns an empty string, so 10 against 10 gives
     * " SELECTED" and 9 against 10 gives "".
     */
    private String htmlSelected(int value, int compare) {
        if (value  != compare) return "";
        return " SELECTED";
    }

    /**
     * Boolean form of the same helper, used where the comparison is a name match rather than an
     * int.
     */
    private String htmlSelected(boolean expression) {
        if (expression == false) return "";
        return " SELECTED";
    }

    /**
     * Returns " CHECKED" for true and "" for false, with the leading space so it can be appended
     * after other attributes.
     */
    private String htmlChecked(boolean expression) {
        if (expression == false) return "";
        return " CHECKED";
    }

    /**
     * Returns " DISABLED" for true and "" for false. Callers pass vars.length == 0 so variable
     * controls are disabled when no vars exist.
     */
    private String htmlDisabled(boolean expression) {
        if (expression) return " DISABLED";
        return "";
    }

    /**
     * Turns null into "" so values can be compared with compareTo or escaped without a null check
     * at each call.
     */
    private static String nullToBlank(String s) {
        if (s == null) return "";
        return s;
    }

    /**
     * Reloads the window that opened this popup, so the main list shows the change. The popup
     * itself stays open.
     */
    private void htmlReloadMainWindow(HttpResponse response) {
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("opener.location.reload();");
        response.println("// -->");
        response.println("</script>");
    }       

    /**
     * Reloads the opener and schedules PopupWindowClose after 3000 ms, which is why these pages
     * print that the window closes automatically.
     */
    private void htmlReloadMainWindowAndClose(HttpResponse response) {
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("opener.location.reload();");
        response.println("window.setTimeout(\"PopupWindowClose()\", 3000);");
        response.println("// -->");
        response.println("</script>");
    }       

    /**
     * Stores the position under MainRecorderIframePosition in the shared WebAdminHashtable before
     * reloading the opener. The value is kept on the server side, not in the emitted page.
     */
    private void htmlReloadMainFrame(HttpResponse response, int nextIframePosition) {
        WebAdminHashtable.putInt("MainRecorderIframePosition", nextIframePosition);
        this.htmlReloadMainWindow(response);
    }

    /**
     * Same as htmlReloadMainFrame, but the popup also closes after 3000 ms.
     */
    private void htmlReloadMainFrameAndClose(HttpResponse response, int nextIframePosition) {
        WebAdminHashtable.putInt("MainRecorderIframePosition", nextIframePosition);
        this.htmlReloadMainWindowAndClose(response);
    }

    /**
     * The Continue form carries only the index, so it leads back to the plain management form
     * rather than to the var creation form.
     */
    private static void displayVarHandlerDupScopeException(HttpRequest request, HttpResponse response) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> duplicate var declaration with different scope.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+request.getParameterAsInt("index")+"\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        response.println("</FORM>");
    }

    /**
     * Error page for an invalid var name. The text lists the accepted characters, and Continue
     * posts only the index, like the other var error pages.
     */
    private static void displayVarHandlerInvNameException(HttpRequest request, HttpResponse response) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> invalid var name.<BR>&nbsp;<BR>");
        response.println("Valid characters for a var name are only '0'..'9', 'A'..'Z', 'a'..'z' and '_'. The first character must be a letter.<BR>&nbsp;<BR>");
        response.println("Please choose another var name.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+request.getParameterAsInt("index")+"\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        response.println("</FORM>");
    }

    /**
     * Error page for a reserved keyword. Continue posts only the index, like the other var error
     * pages.
     */
    private static void displayVarHandlerKeywordException(HttpRequest request, HttpResponse response) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> reserved keyword.<BR>&nbsp;<BR>");
        response.println("Please choose another var name.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+request.getParameterAsInt("index")+"\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        response.println("</FORM>");
    }

    // Returns the first "loop N" name not yet used as description by any inner loop, or "" if none is free.
    private String getNewLoopDefaultName(DisplayListCache cache) {
        // Used as a set of taken descriptions. The stored 0 is never read, and duplicate
        // descriptions collapse into one key.
        HashMap<String, Integer> usedNames = new HashMap<>();
        DisplayListCacheItem[] itemListPageBreaks = cache.getItemListPageBreaks();
        // Descriptions are gathered from the loops of every page break in the cache, so the
        // default name is unique across the whole recording, not just this page.
        for (int i=0; i<itemListPageBreaks.length; i++) {
            PageBreakActionInnerLoop[] innerLoops = itemListPageBreaks[i].getProxyDataRecord().getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops();
            for (int j=0; j<innerLoops.length; j++) {
                usedNames.put(innerLoops[j].getLoopDescription(), 0);
            }
        }
        int loopNumber = 0;
        // Tries "loop 1", "loop 2" and so on. With "loop 1" and "loop 3" taken, the result is
        // "loop 2". The condition is tested after each lookup, so candidates run up to "loop 101".
        do {
            loopNumber++;
            String name = "loop " + loopNumber;
            if (usedNames.get(name) == null) return name;
        } while (loopNumber <= 100);
        return "";
    }
}
