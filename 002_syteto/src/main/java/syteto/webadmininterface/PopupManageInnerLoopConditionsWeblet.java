/*
 * Serves the popup page that lists, adds and deletes the break conditions of one inner loop that
 * belongs to a recorded page break. execute reads the request parameters and loads the variable
 * list from the admin server through ProxyAdminNetCmd. It restores the display list from the
 * session and finds the page break record whose id equals dataRecordId, then applies at most one
 * requested action, first on the server and then on the local inner loop object. The condition
 * table is drawn from that updated object, followed by an add form whose controls come from the
 * private select and input helpers, and a script that reloads the opener window when an action
 * ran.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.BreakInnerLoopCondition;
import syteto.proxysniffer.BreakInnerLoopConditionSortWithDisplayCache;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The class declares no fields, so each request works only on the locals of execute, the
 * session-held display list and whatever the admin server returns.
 */
public class PopupManageInnerLoopConditionsWeblet implements HttpdWebletInterface {

  /**
   * WebLet execute method.
   */
  public void execute (HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception {
    // dataRecordId identifies the page break record that owns the inner loop. It is reused in
    // every server call, in every link and in the hidden form field, so all follow-up requests
    // address the same record.
    long dataRecordId = request.getParameterAsLong("dataRecordId");
    // innerLoopKey selects one inner loop inside the page break's action handler. It is
    // URL-encoded in links and attribute-escaped in the hidden field, so keys containing spaces,
    // ampersands or quotes survive the round trip.
    String innerLoopKey = request.getParameterString("innerLoopKey");
    String action = request.getParameterString("action");
    // The flag chooses which opener refresh script runs at the end. A value of -1 is stored as 0,
    // so the hidden field and the delete links never carry -1; any other value passes through
    // unchanged.
    int calledFromModifyInnerLoopMenu = request.getParameterAsInt("calledFromModifyInnerLoopMenu");
    if (calledFromModifyInnerLoopMenu == -1)
      calledFromModifyInnerLoopMenu = 0;

    // A new admin command object is built per request from WebAdmin's host and port. Every
    // server-side read and change on this page goes through this one object.
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);

    // Handle variables:
    ProxySnifferVarHandler varHandler = proxyAdminNetCmd.getVarHandler();
    // Variables are fetched from the server on each request. An empty array later disables both
    // variable-check rows of the add form.
    ProxySnifferVar[] vars = varHandler.getVars();
    // Sorting happens before the drop-downs are built, so selectVar lists the variables in the
    // order sortByName leaves them.
    ProxySnifferVarHandler.sortByName(vars);
    
    // Msg for user and popup refresh:
    String msg = "&nbsp;";
    // Every action branch sets this to true, even when the action ends in an error message. The
    // script at the end of the page then reloads the opener so it shows the server's current
    // state.
    boolean refreshOpener = false;
    
    // Restore the display list from the session to provide links to the items:
    DisplayListCache displayListCache = new DisplayListCache();
    // The cached display list is the only source of records on this page. It supplies the page
    // break lookup below, the display indexes used for item links and the item list shown in the
    // drop-downs.
    displayListCache.getFromSession(request);

    HttpPageBreak httpPageBreak = null;
    DisplayListCacheItem[] itemList = displayListCache.getItemListPageBreaks();
    // This is a linear search over the page-break items only; the first item whose record id
    // equals dataRecordId wins. If no item matches, httpPageBreak stays null.
    for (int i = 0; i < itemList.length; i++) {
      if (itemList[i].getProxyDataRecord().getId() == dataRecordId) {
        httpPageBreak = itemList[i].getProxyDataRecord().getHttpPageBreak();
        break;
      }
    }

    // Get inner loop data:
    PageBreakActionInnerLoop pageBreakActionInnerLoop = httpPageBreak.getPageBreakActionHandler().getPageBreakActionInnerLoop(innerLoopKey);

    // Html Header:
    htmlHeader(request, response, dataRecordId, innerLoopKey, pageBreakActionInnerLoop.getLoopDescription());

    // -----------------
    // Handle actions:
    // -----------------
    if (action.equalsIgnoreCase("deleteInnerLoopCondition")) {
      // The condition id comes from the delete link built in the listing loop, which embeds
      // getConditionId of each row.
      long conditionId = request.getParameterAsLong("conditionId");
      // The server is changed first, and the local object only on success. This keeps the table
      // rendered below equal to what the server holds.
      boolean isOk = proxyAdminNetCmd.deleteBreakInnerLoopCondition(dataRecordId, pageBreakActionInnerLoop.getUniqueKey(), conditionId);
      if (isOk) {
        pageBreakActionInnerLoop.deleteBreakInnerLoopCondition(conditionId);
        msg = "<FONT COLOR=\"BLUE\"><B>Ok:</B> Condition deleted.</FONT>";
      }
      else {
        msg = "<FONT COLOR=\"RED\"><B>Error:</B> unable to delete condition.</FONT>";
      }
      // Set regardless of success, so even a failed delete reloads the opener.
      refreshOpener = true;
    }
    // The report-error setting is not an entry in the conditions array. It is a flag plus a
    // message on the loop action itself, so deleting it means clearing both and pushing the whole
    // action with updatePageBreakAction.
    if (action.equalsIgnoreCase("deleteConditionReportErrorIfAllIterationsDone")) {
      pageBreakActionInnerLoop.setReportErrorIfAllIterationsDone(false);
      pageBreakActionInnerLoop.setAllIterationsDoneErrorMessage(null);
      proxyAdminNetCmd.updatePageBreakAction(dataRecordId, pageBreakActionInnerLoop);
      msg = "<FONT COLOR=\"BLUE\"><B>Ok:</B> Condition deleted.</FONT>";
      refreshOpener = true;
    }
    // One add request carries exactly one addConditionType value, taken from the radio group in
    // the form. Each branch reads its own fields, whose names end in _C0 to _C3 and match the
    // checkTypeIndex of the form row that produced them.
    if (action.equalsIgnoreCase("addInnerLoopCondition")) {
      String addConditionType = request.getParameter("addConditionType");

      if (addConditionType.equalsIgnoreCase("checkHttpStatus")) {
        int conditionAction = request.getParameterAsInt("conditionAction_C0");
        int execType = request.getParameterAsInt("execType_C0");
        long testDataRecordId = request.getParameterAsLong("testDataRecordId_C0");
        int httpStatus1 = request.getParameterAsInt("httpStatus1");
        int httpStatus2 = request.getParameterAsInt("httpStatus2");
        Integer httpStatus1Int = new Integer(httpStatus1);
        Integer httpStatus2Int = null;
        // -9999 is the value of the blank option that selectHttpStatusCode adds for the second
        // code. It leaves httpStatus2Int null; for example, choosing 200 and the blank entry
        // stores 200 with no alternative, and the listing then prints a single code.
        if (httpStatus2 != -9999)
          httpStatus2Int = new Integer(httpStatus2);
        BreakInnerLoopCondition breakInnerLoopCondition = new BreakInnerLoopCondition(System.currentTimeMillis(), conditionAction, execType, dataRecordId, testDataRecordId, httpStatus1Int, httpStatus2Int);
        long conditionId = proxyAdminNetCmd.addBreakInnerLoopCondition(dataRecordId, pageBreakActionInnerLoop.getUniqueKey(), breakInnerLoopCondition);
        // A returned id of -1 signals that the server refused the condition. On success, the
        // locally built object is appended to the loop so that the list below shows it
        // immediately.
        if (conditionId != -1) {
          pageBreakActionInnerLoop.addBreakInnerLoopCondition(breakInnerLoopCondition);
          msg = "<FONT COLOR=\"BLUE\"><B>Ok:</B> New Condition added.</FONT>";
        } else {
          msg = "<FONT COLOR=\"RED\"><B>Error:</B> unable to add condition.</FONT>";
        }
      }
      if (addConditionType.equalsIgnoreCase("checkTextInResponseContent")) {
        int conditionAction = request.getParameterAsInt("conditionAction_C1");
        int execType = request.getParameterAsInt("execType_C1");
        long testDataRecordId = request.getParameterAsLong("testDataRecordId_C1");
        int responseTextOp = request.getParameterAsInt("responseTextOp");
        String responseText1 = request.getParameterString("responseText1");
        String responseText2 = request.getParameterString("responseText2");
  
        // The first fragment must contain at least one non-whitespace character. Input such as "
        // " produces the input error, and nothing is sent to the server.
        if (responseText1.trim().length() == 0) {
          msg = "<FONT COLOR=\"RED\"><B>Input Error - New Condition Not Added:</B> the first text fragment must not contain an empty text.</FONT>";          
        } else {
          if (responseText1.length() == 0)
            responseText1 = null;
          // An empty second fragment becomes null. The listing's case 2 tests for null and then
          // omits the operator and the second text, showing only the first fragment.
          if (responseText2.length() == 0)
            responseText2 = null;
          BreakInnerLoopCondition breakInnerLoopCondition = new BreakInnerLoopCondition(System.currentTimeMillis(), conditionAction, execType, dataRecordId, testDataRecordId, responseTextOp, responseText1, responseText2);
          long conditionId = proxyAdminNetCmd.addBreakInnerLoopCondition(dataRecordId, pageBreakActionInnerLoop.getUniqueKey(), breakInnerLoopCondition);
          if (conditionId != -1) {
            pageBreakActionInnerLoop.addBreakInnerLoopCondition(breakInnerLoopCondition);
            msg = "<FONT COLOR=\"BLUE\"><B>Ok:</B> New Condition added.</FONT>";
          } else {
            msg = "<FONT COLOR=\"RED\"><B>Error:</B> unable to add condition.</FONT>";
          }
        }
      }
      if (addConditionType.equalsIgnoreCase("checkVarBeforeUrlCall")) {
        int conditionAction = request.getParameterAsInt("conditionAction_C2");
        int execType = request.getParameterAsInt("execType_C2");
        long testDataRecordId = request.getParameterAsLong("testDataRecordId_C2");
        String checkVarName = request.getParameterString("checkVarNameBeforeUrlCall");
        int checkVarValueCondition = request.getParameterAsInt("checkVarValueConditionBeforeUrlCall");
        String checkVarValueText = request.getParameterString("checkVarValueTextBeforeUrlCall");
        // After trimming, a value written as ![...] is accepted only together with condition 10.
        // For example, "![abc]" with condition 1 yields the input error, while with condition 10
        // the untrimmed text is passed on to the new condition.
        if ((checkVarValueText.trim().startsWith("![")) && (checkVarValueText.trim().endsWith("]")) && (checkVarValueCondition != 10))
          msg = "<FONT COLOR=\"RED\"><B>Input Error:</B> the text-pattern NOT-operator is only supported for 'contains the text fragement'.</FONT>";
        else {
          // The literal 3 here and the 4 in the after-call branch are the only arguments that
          // separate the before-call variable check from the after-call one. The listing renders
          // them under case 3 and case 4.
          BreakInnerLoopCondition breakInnerLoopCondition = new BreakInnerLoopCondition(System.currentTimeMillis(), conditionAction, 3, execType, dataRecordId, testDataRecordId, checkVarValueCondition, checkVarName, checkVarValueText);
          long conditionId = proxyAdminNetCmd.addBreakInnerLoopCondition(dataRecordId, pageBreakActionInnerLoop.getUniqueKey(), breakInnerLoopCondition);
          if (conditionId != -1) {
            pageBreakActionInnerLoop.addBreakInnerLoopCondition(breakInnerLoopCondition);
            msg = "<FONT COLOR=\"BLUE\"><B>Ok:</B> New Condition added.</FONT>";
          } else {
            msg = "<FONT COLOR=\"RED\"><B>Error:</B> unable to add condition.</FONT>";
          }
        }
      }
      if (addConditionType.equalsIgnoreCase("checkVarAfterUrlCall")) {
        int conditionAction = request.getParameterAsInt("conditionAction_C3");
        int execType = request.getParameterAsInt("execType_C3");
        long testDataRecordId = request.getParameterAsLong("testDataRecordId_C3");
        String checkVarName = request.getParameterString("checkVarNameAfterUrlCall");
        int checkVarValueCondition = request.getParameterAsInt("checkVarValueConditionAfterUrlCall");
        String checkVarValueText = request.getParameterString("checkVarValueTextAfterUrlCall");
        // Same pattern rule as in the before-call branch, applied to the after-call fields.
        if ((checkVarValueText.trim().startsWith("![")) && (checkVarValueText.trim().endsWith("]")) && (checkVarValueCondition != 10))
          msg = "<FONT COLOR=\"RED\"><B>Input Error:</B> the text-pattern NOT-operator is only supported for 'contains the text fragement'.</FONT>";
        else {
          BreakInnerLoopCondition breakInnerLoopCondition = new BreakInnerLoopCondition(System.currentTimeMillis(), conditionAction, 4, execType, dataRecordId, testDataRecordId, checkVarValueCondition, checkVarName, checkVarValueText);
          long conditionId = proxyAdminNetCmd.addBreakInnerLoopCondition(dataRecordId, pageBreakActionInnerLoop.getUniqueKey(), breakInnerLoopCondition);
          if (conditionId != -1) {
            pageBreakActionInnerLoop.addBreakInnerLoopCondition(breakInnerLoopCondition);
            msg = "<FONT COLOR=\"BLUE\"><B>Ok:</B> New Condition added.</FONT>";
          } else {
            msg = "<FONT COLOR=\"RED\"><B>Error:</B> unable to add condition.</FONT>";
          }
        }
      }
      if (addConditionType.equalsIgnoreCase("reportErrorIfAllIterationsDone")) {
        // The message is trimmed before it is stored. Like the delete action above, this variant
        // changes the loop action through updatePageBreakAction and not through
        // addBreakInnerLoopCondition.
        String allIterationsDoneErrorMessage = request.getParameterString("allIterationsDoneErrorMessage").trim();
        pageBreakActionInnerLoop.setReportErrorIfAllIterationsDone(true);
        pageBreakActionInnerLoop.setAllIterationsDoneErrorMessage(allIterationsDoneErrorMessage);
        proxyAdminNetCmd.updatePageBreakAction(dataRecordId, pageBreakActionInnerLoop);
        msg = "<FONT COLOR=\"BLUE\"><B>Ok:</B> New Condition added.</FONT>";
      }

      // Set after every add type, including input errors, so posting the add form always reloads
      // the opener.
      refreshOpener = true;
    }

    // -----------------
    // Display List:
    // -----------------
    response.println("<B>List of All Conditions for Inner Loop &quot;<FONT COLOR=\"BLUE\">" + Lib.toHtmlText(pageBreakActionInnerLoop.getLoopDescription()) + "</FONT>&quot;</B></BR>");
    // The conditions are read only after the action handling, so the table reflects any add or
    // delete made by this same request.
    BreakInnerLoopCondition[] breakInnerLoopConditions = pageBreakActionInnerLoop.getBreakInnerLoopConditions();
    // The sorter uses the display cache and reorders the array in place. The row numbers i + 1
    // printed below follow that order, and the report-error row takes the next number after them.
    new BreakInnerLoopConditionSortWithDisplayCache(displayListCache).sortByDisplayIndexOfTestDataRecord(breakInnerLoopConditions);
    if (breakInnerLoopConditions.length > 0) {
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:6px\">");
      response.println("<TR>");
      response.print("<TD NOWRAP COLSPAN=2 class=\"blackBorderBgBlue\"><B>No.</B></TD>");
      response.print("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Condition</B></TD>");
      response.println("</TR>");
      for (int i = 0; i < breakInnerLoopConditions.length; i++) {
        response.println("<TR>");
        response.print("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgOrange\">" + (i + 1) + "</TD>");
        
        // The delete link is a GET back to this same weblet path with
        // action=deleteInnerLoopCondition. It carries the record id, the encoded loop key, the
        // condition id and the caller flag, so the reloaded page runs the delete branch above.
        String deleteStatement = request.getRequest() + "?action=deleteInnerLoopCondition&dataRecordId=" + dataRecordId + "&innerLoopKey=" + urlEncode(innerLoopKey) + "&conditionId=" + breakInnerLoopConditions[i].getConditionId() + "&calledFromModifyInnerLoopMenu=" + calledFromModifyInnerLoopMenu;
        response.print("<TD NOWRAP class=\"blackBorderBgOrange\"><A HREF=\"" + deleteStatement + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Condition\"></A></TD>");

        response.print("<TD NOWRAP class=\"blackBorderBgOrange\">");
        // Condition types 1 to 4 each render one sentence, matching the four add-form rows that
        // create them. Any other type code shows ??? in the condition cell.
        switch (breakInnerLoopConditions[i].getConditionType()) {
          case 1:
            long displayIndex = -1;
            // The test record id is mapped to its display index through the cache. When the record
            // is not in the cache, the index stays -1 and ??? is printed instead of a details
            // link.
            DisplayListCacheItem item1 = displayListCache.getItem(breakInnerLoopConditions[i].getTestDataRecordId());
            if (item1 != null)
              displayIndex = item1.getDisplayIndex();
            response.print("<B>" + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()) + " Inner Loop</B>");
            response.print(" if the <B>HTTP Response Code</B> of <B>Item</B> ");
            if (displayIndex == -1)
              response.print("???");
            else
              response.print("<A HREF=\"javascript:PopupWindowItemDetails('" + displayIndex + "')\" TITLE=\"Display URL Details\">" + displayIndex + "</A>");
            // The numeric code is printed next to its text from HttpTestURL.httpStatusToString.
            // The optional second code follows with OR only when it is not null.
            response.print(" is <FONT COLOR=\"BLUE\"><B>" +breakInnerLoopConditions[i].getHttpStatus1().intValue() + "&nbsp;");
            response.print(HttpTestURL.httpStatusToString(breakInnerLoopConditions[i].getHttpStatus1().intValue()) + "</B></FONT>");
            if (breakInnerLoopConditions[i].getHttpStatus2() != null) {
              response.print(" OR <FONT COLOR=\"BLUE\"><B>" + breakInnerLoopConditions[i].getHttpStatus2().intValue() + "&nbsp;");
              response.print(HttpTestURL.httpStatusToString(breakInnerLoopConditions[i].getHttpStatus2().intValue()) + "</B></FONT>");
            }
            response.print(" | Check Condition: <B>" + Lib.toHtmlText(BreakInnerLoopCondition.execTypeToString(breakInnerLoopConditions[i].getExecType())) + "</B>");
            break;
            
          case 2:
            long displayIndex2 = -1;
            DisplayListCacheItem item2 = displayListCache.getItem(breakInnerLoopConditions[i].getTestDataRecordId());
            if (item2 != null)
              displayIndex2 = item2.getDisplayIndex();
            response.print("<B>" + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()) + " Inner Loop</B>");
            response.print(" if the <B>Response Content</B> of <B>Item</B> ");
            if (displayIndex2 == -1)
              response.print("???");
            else
              response.print("<A HREF=\"javascript:PopupWindowItemDetails('" + displayIndex2 + "')\" TITLE=\"Display URL Details\">" + displayIndex2 + "</A>");
            // Fragments are HTML-escaped with Lib.toHtmlText, so markup typed into a fragment is
            // shown as text in the listing.
            response.print(" contains the <B>Text Fragment</B> &quot;<FONT COLOR=\"BLUE\"><B>" + Lib.toHtmlText(breakInnerLoopConditions[i].getResponseText1()) + "</B></FONT>&quot;");
            if (breakInnerLoopConditions[i].getResponseText2() != null) {
              // The operator label is upper-cased; for example, a value that converts to "or" is
              // printed as OR between the two fragments.
              response.print(" <B>" + BreakInnerLoopCondition.responseTextOpToString(breakInnerLoopConditions[i].getResponseTextOp()).toUpperCase()  + "</B> ");
              response.print("&quot;<FONT COLOR=\"BLUE\"><B>" + Lib.toHtmlText(breakInnerLoopConditions[i].getResponseText2()) + "</B></FONT>&quot;");
            }
            response.print(" | Check Condition: <B>" + Lib.toHtmlText(BreakInnerLoopCondition.execTypeToString(breakInnerLoopConditions[i].getExecType())) + "</B>");
            break;

          case 3:
            long displayIndex3 = -1;
            DisplayListCacheItem item3 = displayListCache.getItem(breakInnerLoopConditions[i].getTestDataRecordId());
            if (item3 != null)
              displayIndex3 = item3.getDisplayIndex();
            // Cases 3 and 4 differ only in the underlined before or after wording. Both print the
            // variable name, the condition text and the compared value.
            response.print("<B>" + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()) + " Inner Loop</B> <U>before</U> execution of <B>Item</B> ");
            if (displayIndex3 == -1)
              response.print("???");
            else
              response.print("<A HREF=\"javascript:PopupWindowItemDetails('" + displayIndex3 + "')\" TITLE=\"Display URL Details\">" + displayIndex3 + "</A>");
            // The variable name and compared text are escaped, while the condition wording
            // returned by checkVarValueConditionToString is inserted as it is.
            response.print(" if the <B>Value of the Variable</B> <FONT COLOR=\"BLUE\"><B>" + Lib.toHtmlText(breakInnerLoopConditions[i].getCheckVarName()) + "</B></FONT> " + BreakInnerLoopCondition.checkVarValueConditionToString(breakInnerLoopConditions[i].getCheckVarValueCondition()));
            response.print(" &quot;<FONT COLOR=\"BLUE\"><B>" + Lib.toHtmlText(breakInnerLoopConditions[i].getCheckVarValueText()) + "</B></FONT>&quot;");
            response.print(" | Check Condition: <B>" + Lib.toHtmlText(BreakInnerLoopCondition.execTypeToString(breakInnerLoopConditions[i].getExecType())) + "</B>");
            break;
            
          case 4:
            long displayIndex4 = -1;
            DisplayListCacheItem item4 = displayListCache.getItem(breakInnerLoopConditions[i].getTestDataRecordId());
            if (item4 != null)
              displayIndex4 = item4.getDisplayIndex();
            response.print("<B>" + BreakInnerLoopCondition.conditionActionToString(breakInnerLoopConditions[i].getConditionAction()) + " Inner Loop</B> <U>after</U> execution of <B>Item</B> ");
            if (displayIndex4 == -1)
              response.print("???");
            else
              response.print("<A HREF=\"javascript:PopupWindowItemDetails('" + displayIndex4 + "')\" TITLE=\"Display URL Details\">" + displayIndex4 + "</A>");
            response.print(" if the <B>Value of the Variable</B> <FONT COLOR=\"BLUE\"><B>" + Lib.toHtmlText(breakInnerLoopConditions[i].getCheckVarName()) + "</B></FONT> " + BreakInnerLoopCondition.checkVarValueConditionToString(breakInnerLoopConditions[i].getCheckVarValueCondition()));
            response.print(" &quot;<FONT COLOR=\"BLUE\"><B>" + Lib.toHtmlText(breakInnerLoopConditions[i].getCheckVarValueText()) + "</B></FONT>&quot;");
            response.print(" | Check Condition: <B>" + Lib.toHtmlText(BreakInnerLoopCondition.execTypeToString(breakInnerLoopConditions[i].getExecType())) + "</B>");
            break;
            
            default:
             response.print("???");
        }
        response.println("</TD>");
        
        response.println("</TR>");
      }
      
      // Display Report Error Condition:
      if (pageBreakActionInnerLoop.getReportErrorIfAllIterationsDone()) {
        // The report-error row is numbered after the regular conditions; for example, with three
        // conditions it appears as row 4 inside the same table.
        response.println(displayConditionReportErrorIfAllIterationsDone(request, dataRecordId, innerLoopKey, pageBreakActionInnerLoop, breakInnerLoopConditions.length+1));
      }
      
      
      response.println("</TABLE>");
    }
    else {
      // Without regular conditions, the table is still drawn when the report-error flag is set,
      // and that row is numbered 1. [none] appears only when neither kind exists.
      if (pageBreakActionInnerLoop.getReportErrorIfAllIterationsDone()) {
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:6px\">");
        response.println("<TR>");
        response.print("<TD NOWRAP COLSPAN=2 class=\"blackBorderBgBlue\"><B>No.</B></TD>");
        response.print("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Condition</B></TD>");
        response.println("</TR>");
        response.println(displayConditionReportErrorIfAllIterationsDone(request, dataRecordId, innerLoopKey, pageBreakActionInnerLoop, 1));
        response.println("</TABLE>");
      }
      else {
        // If nothing found:
        response.println("[none]<BR>");
      }
    }

    // Display Msg to user:
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD HEIGHT=20>" + msg + "</TD></TR></TABLE>");
    
    
    // -----------------
    // Add new condition:
    // -----------------
    response.println("<HR SIZE=1>");
    response.println("<B>Add New Condition:</B></BR>");
    // The form posts back to the same path. Its hidden fields carry the record id, the
    // attribute-escaped loop key, the caller flag and action=addInnerLoopCondition, so submitting
    // runs the add branch in execute.
    response.println("<FORM ACTION=\"" + request.getRequest() + "\" NAME=\"addConditionForm\" style=\"display:inline\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordId\" VALUE=\"" + dataRecordId + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"innerLoopKey\" VALUE=\"" + htmlAttribute(innerLoopKey) + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromModifyInnerLoopMenu\" VALUE=\"" + calledFromModifyInnerLoopMenu + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addInnerLoopCondition\">");
    
    // --- --- --- --- --- --- --- --- --- ---
    // Check HTTP Status Code:
    // --- --- --- --- --- --- --- --- --- ---
    if (true) {
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"margin-top:9px\">");
      response.println("<TR>");
  
      // Field "Break/Continue":
      int checkTypeIndex = 0;
      // This radio is pre-checked, so checkHttpStatus is the type submitted by default. Each row's
      // position in the addConditionType group must equal its checkTypeIndex, because the onFocus
      // handlers check addConditionType[index].
      response.println("<TD NOWRAP style=\"padding-right:4px\"><INPUT TYPE=\"RADIO\" NAME=\"addConditionType\" VALUE=\"checkHttpStatus\" CHECKED></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px;padding-right:4px\">" + selectConditionAction(checkTypeIndex, false) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><B>Inner Loop</B> if the <B>HTTP Response Code</B> of <B>Item</B>&nbsp;</TD>");
      // The item drop-down lists only HTTP items that belong to this loop's range; see
      // selectItemByDisplayIndex.
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">" + selectItemByDisplayIndex(displayListCache, pageBreakActionInnerLoop, checkTypeIndex, false) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;is&nbsp;</TD>");
      // The first code starts on 200. The second code starts on the blank -9999 entry, which
      // execute turns into no second code.
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">" + selectHttpStatusCode("httpStatus1", 200, false, checkTypeIndex) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;<B>OR</B>&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-right:4px\">" + selectHttpStatusCode("httpStatus2", -9999, true, checkTypeIndex) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px;padding-right:2px\"> | <B>Check Condition</B> </TD>");
      // The exec type defaults to option 2 in this row. The before-call variable row defaults to
      // option 1.
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-right:4px\">" + selectExecType(2, false, checkTypeIndex) + "</TD>");
      
      response.println("</TR>");
      response.println("</TABLE>");
    }
    
    // --- --- --- --- --- --- --- --- --- ---
    // Check text in response content:
    // --- --- --- --- --- --- --- --- --- ---
    if (true) {
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"margin-top:11px\">");
      response.println("<TR>");
  
      // Field "Break/Continue":
      int checkTypeIndex = 1;
      response.println("<TD NOWRAP style=\"padding-right:4px\"><INPUT TYPE=\"RADIO\" NAME=\"addConditionType\" VALUE=\"checkTextInResponseContent\"></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px;padding-right:4px\">" + selectConditionAction(checkTypeIndex, false) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><B>Inner Loop</B> if the <B>Response Content</B> of <B>Item</B>&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">" + selectItemByDisplayIndex(displayListCache, pageBreakActionInnerLoop, checkTypeIndex, false) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;contains the <B>Text Fragment</B>:&nbsp;</TD>");
      // Both fragment fields start empty. execute rejects a blank first fragment and treats an
      // empty second fragment as absent.
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">" + getTextFragentInput("responseText1", false, checkTypeIndex) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px;padding-right:4px\">" + selectResponseTextOp(checkTypeIndex) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-right:4px\">" + getTextFragentInput("responseText2", false, checkTypeIndex) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px;padding-right:2px\"> | <B>Check Condition</B> </TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-right:4px\">" + selectExecType(2, false, checkTypeIndex) + "</TD>");

      response.println("</TR>");
      response.println("</TABLE>");
    }

    // --- --- --- --- --- --- --- --- --- ---
    // Check test variable before request:
    // --- --- --- --- --- --- --- --- --- ---
    if (true) {
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"margin-top:11px\">");
      response.println("<TR>");
  
      // Field "Break/Continue":
      int checkTypeIndex = 2;
      // When there are no variables, the radio and every control in the row are disabled. Browsers
      // do not submit disabled controls, so this row cannot be posted without a variable.
      response.println("<TD NOWRAP style=\"padding-right:4px\"><INPUT TYPE=\"RADIO\" NAME=\"addConditionType\" VALUE=\"checkVarBeforeUrlCall\"" + disabled(vars.length==0) + "></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px;padding-right:4px\">" + selectConditionAction(checkTypeIndex, (vars.length==0)) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><B>Inner Loop</B> <U>before</U> execution of <B>Item</B>&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">" + selectItemByDisplayIndex(displayListCache, pageBreakActionInnerLoop, checkTypeIndex, (vars.length==0)) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;if the <B>Value of the Variable</B>&nbsp;</TD>");
      // The select field names end in BeforeUrlCall, which is what the checkVarBeforeUrlCall
      // branch of execute reads.
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">" + selectVar(vars, "checkVarNameBeforeUrlCall", checkTypeIndex) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:2px;padding-right:3px\">" + getCheckVarValueCondition("checkVarValueConditionBeforeUrlCall", checkTypeIndex, (vars.length==0)) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-right:4px\">" + getTextFragentInput("checkVarValueTextBeforeUrlCall", (vars.length==0), checkTypeIndex) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px;padding-right:2px\"> | <B>Check Condition</B> </TD>");
      // Exec type option 1 is preselected here, unlike the other rows, which preselect option 2.
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-right:4px\">" + selectExecType(1, (vars.length==0), checkTypeIndex) + "</TD>");

      response.println("</TR>");
      response.println("</TABLE>");
    }
        
    // --- --- --- --- --- --- --- --- --- ---
    // Check test variable after request:
    // --- --- --- --- --- --- --- --- --- ---
    if (true) {
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"margin-top:11px\">");
      response.println("<TR>");
  
      // Field "Break/Continue":
      int checkTypeIndex = 3;
      // Same rules as the before-call row: disabled when the variable array is empty, and fields
      // suffixed AfterUrlCall for the matching branch in execute.
      response.println("<TD NOWRAP style=\"padding-right:4px\"><INPUT TYPE=\"RADIO\" NAME=\"addConditionType\" VALUE=\"checkVarAfterUrlCall\"" + disabled(vars.length==0) + "></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px;padding-right:4px\">" + selectConditionAction(checkTypeIndex, (vars.length==0)) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><B>Inner Loop</B> <U>after</U> execution of <B>Item</B>&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">" + selectItemByDisplayIndex(displayListCache, pageBreakActionInnerLoop, checkTypeIndex, (vars.length==0)) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;if the <B>Value of the Variable</B>&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">" + selectVar(vars, "checkVarNameAfterUrlCall", checkTypeIndex) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:2px;padding-right:3px\">" + getCheckVarValueCondition("checkVarValueConditionAfterUrlCall", checkTypeIndex, (vars.length==0)) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-right:4px\">" + getTextFragentInput("checkVarValueTextAfterUrlCall", (vars.length==0), checkTypeIndex) + "</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px;padding-right:2px\"> | <B>Check Condition</B> </TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-right:4px\">" + selectExecType(2, (vars.length==0), checkTypeIndex) + "</TD>");
      
      response.println("</TR>");
      response.println("</TABLE>");
    }
    
    // --- --- --- --- --- --- --- --- --- ---
    // Report Error if all desired Inner Loop Iterations are executed:
    // --- --- --- --- --- --- --- --- --- ---
    if (true) {
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"margin-top:11px\">");
      response.println("<TR>");
  
      // Index 4 is the position of the fifth radio in the group. The focus handler of the message
      // field uses it to select this row.
      int checkTypeIndex = 4;
      // Once the report-error flag is set, both the radio and the message field are disabled. The
      // setting therefore has to be deleted from the list before it can be added again.
      response.println("<TD NOWRAP style=\"padding-right:4px\"><INPUT TYPE=\"RADIO\" NAME=\"addConditionType\" VALUE=\"reportErrorIfAllIterationsDone\"" + disabled(pageBreakActionInnerLoop.getReportErrorIfAllIterationsDone()) + "></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-left:4px\"><B>Break Outer Loop of Simulated User</B> and report an <SPAN style=\"background-color:#EEA9A9\">&nbsp;Error&nbsp;</SPAN> if <B><U>All</U> Inner Loop Iterations are Completely Executed</B>.</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;Error Message:</TD>");
      // The suggested message embeds the loop description, escaped with Lib.toHtmlText.
      // getTextInput places it inside the VALUE attribute unchanged.
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\" style=\"padding-right:5px\">" + getTextInput("allIterationsDoneErrorMessage", checkTypeIndex, "Error: All iterations of inner loop &quot;" + Lib.toHtmlText(pageBreakActionInnerLoop.getLoopDescription()) + "&quot; executed", pageBreakActionInnerLoop.getReportErrorIfAllIterationsDone()) + "</TD>");
      
      response.println("</TR>");
      response.println("</TABLE>");
    }

    // Add Button:
    response.println("<INPUT TYPE=SUBMIT VALUE=\"Add New Condition\" class=\"smallFormText\" style=\"margin-top:12px\">");

    // End form:
    response.println("</FORM>");

    // Refresh opener:
    if (refreshOpener) {
      // The display index of the page break record itself is handed to the opener script so
      // PopupManageItemWeblet reloads that item. With caller flag 1, the opener also reopens its
      // modify-inner-loop view for the encoded loop key.
      int displayIndex = displayListCache.getItem(dataRecordId).getDisplayIndex();
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      if (calledFromModifyInnerLoopMenu == 1)
        response.println("RefreshOpenerModifyInnerLoopWindowWithoutFocus('" + displayIndex + "','" + urlEncode(innerLoopKey) + "');");
      else
        response.println("RefreshOpenerWindowWithoutFocus('" + displayIndex + "');");
      response.println("// -->");
      response.println("</script>");
    }
    
    // Html Footer:
    htmlFooter(response);
  }
  
  
  /**
   * Builds the table row for the report-error setting, which is stored on the loop action and not
   * in the conditions array. Its delete link uses the separate
   * deleteConditionReportErrorIfAllIterationsDone action, and the caller flag is recomputed from
   * the request so that 1 stays 1 and any other value becomes 0.
   */
  private String displayConditionReportErrorIfAllIterationsDone(HttpRequest request, long dataRecordId, String innerLoopKey, PageBreakActionInnerLoop pageBreakActionInnerLoop, int conditionNumber) {
    StringBuffer sb = new StringBuffer();
    sb.append("<TR>");
    sb.append("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgOrange\">" + conditionNumber + "</TD>");
    // The link has no conditionId, because the execute branch it triggers clears the flag and the
    // message instead of removing an array entry.
    String deleteStatement = request.getRequest() + "?action=deleteConditionReportErrorIfAllIterationsDone&dataRecordId=" + dataRecordId + "&innerLoopKey=" + urlEncode(innerLoopKey) + "&calledFromModifyInnerLoopMenu=" + (request.getParameterAsInt("calledFromModifyInnerLoopMenu") == 1 ? 1 : 0);
    sb.append("<TD NOWRAP class=\"blackBorderBgOrange\"><A HREF=\"" + deleteStatement + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Condition\"></A></TD>");
    // The stored message is escaped for display, so text typed into the add form is shown
    // literally.
    sb.append("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Break Outer Loop of Simulated User</B> and report an <SPAN style=\"background-color:#EEA9A9\">&nbsp;Error&nbsp;</SPAN> if <B><U>All</U> Inner Loop Iterations are Completely Executed</B>. Error Message: &quot;<FONT COLOR=\"BLUE\">" + Lib.toHtmlText(pageBreakActionInnerLoop.getAllIterationsDoneErrorMessage()) + "</FONT>&quot;</TD>");
    sb.append("</TR>");
    return sb.toString();
  }


  /** 
   * Displays the HTML header of the page.
   */
  private void htmlHeader(HttpRequest request, HttpResponse response, long dataRecordId, String innerLoopKey, String loopDescription) throws IOException {
    response.println("<HTML>");
    response.println("<HEAD>");
    // The page declares ISO-8859-1, while urlEncode below always encodes in UTF-8. Keep both in
    // mind when a loop key contains non-ASCII characters.
    response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    response.println("<TITLE>PRX: Inner Loop Conditions</TITLE>");
    response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");

    response.println("</HEAD>");
    // The BODY tag comes from SssiGetHtmlBody with the link colours and the request. htmlFooter
    // later closes it, so the two must always be paired.
    response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

    // Java Script to refresh page and set focus:
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // The popup takes focus whenever it is loaded, including reloads caused by its own links.
    response.println("window.focus();");

    // Popup windows:
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpInnerLoopConditions.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    


    response.println("function PopupWindowClose() {");
    // Focus returns to the opener only when it still exists and is open, and then the popup closes
    // itself.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("}");
    response.println("");
    response.println("function PopupWindowSearchInsideRecordedData(params) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\" + params, \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
    response.println("}");
    // The listing links call this function with a display index, so it must stay defined for the
    // item links to work.
    response.println("function PopupWindowItemDetails(displayIndex) {");
     response.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex=\" + displayIndex, \"ItemDetails\", \"width=1160,height=830,resizable=yes,scrollbars=yes\");");
    response.println("}");
    // The variable icons next to the text fields call this function, passing the name of the field
    // they belong to.
    response.println("function PopupDisplayVars(fieldName) {");
     response.println("F = window.open(\"/syteto/webadmininterface/PopupManageInnerLoopConditionsDisplayVarWeblet?fieldName=\" + fieldName, \"InnerLoopConditionsDisplayVarList\", \"width=500,height=400,resizable=yes,scrollbars=yes,status=no\");");
    response.println("}");
    
    // Refresh the opener:
    response.println("function RefreshOpenerWindowWithoutFocus(index) {");
    // The two refresh functions are called only by the script emitted at the end of execute. They
    // replace the opener's location and pass disableGetFocus=1 so the popup keeps the focus.
    response.println("window.opener.location.href = '/syteto/webadmininterface/PopupManageItemWeblet?index=' + index + '&disableGetFocus=1';");
    response.println("}");
    response.println("function RefreshOpenerModifyInnerLoopWindowWithoutFocus(index,innerLoopKey) {");
    response.println("window.opener.location.href = '/syteto/webadmininterface/PopupManageItemWeblet?index=' + index + '&disableGetFocus=1&action=modifyInnerLoop&uniqueKey=' + innerLoopKey;");
    response.println("}");


    response.println("// -->");
    response.println("</script>");

    // Page Title and Help-Button:
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Conditions for Inner Loop \"" + Lib.toHtmlText(loopDescription) + "\"</B></FONT></TD>");
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

    // Top menu bar:
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowSearchInsideRecordedData('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/recordSearchLight.gif\" WIDTH=18 HEIGHT=18 BORDER=0 TITLE=\"Search\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    // The Refresh link rebuilds this page's URL without any action parameter, so reloading never
    // repeats a delete or add. The caller flag is normalised to 1 or 0.
    response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?dataRecordId=" + dataRecordId + "&innerLoopKey=" + urlEncode(innerLoopKey) + "&calledFromModifyInnerLoopMenu=" + (request.getParameterAsInt("calledFromModifyInnerLoopMenu") == 1 ? 1 : 0) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" WIDTH=20 HEIGHT=15 BORDER=0 TITLE=\"Refresh\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help<BR>&nbsp;</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Search<BR>&nbsp;</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh<BR>&nbsp;</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close<BR>&nbsp;</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR></TABLE>");

    // Separator:
    response.println("<HR SIZE=1>");
  }

  
  /** 
   * Displays the HTML footer of the page.
   */
  private void htmlFooter(HttpResponse response) {
    // Closes the BODY opened through SssiGetHtmlBody in htmlHeader.
    response.println("</BODY>");
    response.println("</HTML>"); 
  }
  
  
  /**
   * Generates the HTML check box as string.
   */
  private static String checked(boolean tChecked) {
    // Returns an attribute fragment with a leading space, ready to append inside a tag, or an
    // empty string when unchecked.
    if (! tChecked)
      return "";
    return " CHECKED";
  }
  
  
  /**
   * Generates the option- or select selected statement as string.
   */
  private static String selected(boolean tSelected) {
    // Returns " SELECTED" for the option to preselect, or an empty string; selectHttpStatusCode
    // and selectExecType use it.
    if (! tSelected)
      return "";
    return " SELECTED";
  }
  
  
  /**
   * The returned fragment starts with a space so it can be appended directly after other
   * attributes. Disabled controls are left out of the form submission by browsers.
   */
  private static String disabled(boolean tDisabled) {
    if (! tDisabled)
      return "";
    return " disabled=\"disabled\"";
  }
  
  
  /**
   * Null becomes an empty string. Java always supports UTF-8, so the checked exception cannot
   * occur in practice and is rethrown unchecked; for example, "a b&c" becomes "a+b%26c".
   */
  private static String urlEncode(String value) {
    if (value == null)
      return "";
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.toString());
    }
  }
  
  
  /**
   * Escapes the five characters that could end or break a quoted attribute value; for example,
   * a"b<c becomes a&quot;b&lt;c. Null yields an empty string.
   */
  private static String htmlAttribute(String value) {
    if (value == null)
      return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  
  /**
   * Continue posts 1 and the preselected Break posts 2. The name suffix _C plus radioIndex must
   * match the conditionAction_C field that the corresponding execute branch reads.
   */
  private String selectConditionAction(int radioIndex, boolean disabled) {
    StringBuffer sb = new StringBuffer();
    sb.append("<SELECT NAME=\"conditionAction_C" + radioIndex + "\" SIZE=\"1\" onFocus=\"document.addConditionForm.addConditionType[" + radioIndex + "].checked=true;\"" + disabled(disabled) + ">");
    sb.append("<OPTION VALUE=\"1\">Continue</OPTION>");
    sb.append("<OPTION VALUE=\"2\" SELECTED>Break</OPTION>");
    sb.append("</SELECT>");
    return sb.toString();
  }

  
  /**
   * Lists the HTTP data items after the loop's start page break, continuing past its end page
   * break until the next page break. For example, with items start(5), http(6), http(7), end(8),
   * http(9), break(10), the options are 6, 7 and 9. When start and end are the same record, the
   * list stops at the next page break after it.
   */
  private String selectItemByDisplayIndex(DisplayListCache displayListCache, PageBreakActionInnerLoop pageBreakActionInnerLoop, int radioIndex, boolean disabled) {
    StringBuffer sb = new StringBuffer();
    sb.append("<SELECT NAME=\"testDataRecordId_C" + radioIndex + "\" SIZE=\"1\" onFocus=\"document.addConditionForm.addConditionType[" + radioIndex + "].checked=true;\"" + disabled(disabled) + ">");
    DisplayListCacheItem[] itemList = displayListCache.getItemList();
    boolean isFoundStart = false;
    boolean isFoundEnd = false;
    for (int i = 0; i < itemList.length; i++) {
      // The start and end records themselves are skipped with continue, so they never become
      // options.
      if (itemList[i].getProxyDataRecord().getId() == pageBreakActionInnerLoop.getStartPageBreakId()) {
        isFoundStart = true;
        if (itemList[i].getProxyDataRecord().getId() == pageBreakActionInnerLoop.getEndPageBreakId())
          isFoundEnd = true;
        continue;
      }
      if (itemList[i].getProxyDataRecord().getId() == pageBreakActionInnerLoop.getEndPageBreakId()) {
        isFoundEnd = true;
        continue;
      }
      // Leaving the range requires both a seen end record and a later page break; until then, HTTP
      // items continue to be listed.
      if ((isFoundEnd) &&
          (itemList[i].getProxyDataRecord().isDataTypePageBreak()))
        break;
      if ((itemList[i].getProxyDataRecord().isDataTypeHttpData()) &&
          (isFoundStart))
        sb.append("<OPTION VALUE=\"" + itemList[i].getProxyDataRecord().getId() + "\">" + itemList[i].getDisplayIndex() + "</OPTION>");
    }
    sb.append("</SELECT>");
    return sb.toString();
  }
  
  
  /**
   * Offers every code from -100 to 599 whose text from HttpTestURL does not start with ***. When
   * enableNotUsedValue is true, a blank -9999 entry is added first, and it is preselected when
   * selectedVal is -9999.
   */
  private String selectHttpStatusCode(String name, int selectedVal, boolean enableNotUsedValue, int radioIndex) {
    StringBuffer sb = new StringBuffer();
    sb.append("<SELECT NAME=\"" + name + "\" SIZE=\"1\" onFocus=\"document.addConditionForm.addConditionType[" + radioIndex + "].checked=true;\">");
    if (enableNotUsedValue) {
      sb.append("<OPTION VALUE=\"-9999\"" + selected(-9999 == selectedVal) + ">&nbsp;</OPTION>");
    }
    for (int i = -100; i <= 599; i++) {
      String httpStatusCodeKey = HttpTestURL.httpStatusToString(i);
      if (! httpStatusCodeKey.startsWith("***"))
        sb.append("<OPTION VALUE=\"" + i + "\"" + selected(i == selectedVal) + ">" + i + "&nbsp;" + httpStatusCodeKey + "</OPTION>");
    }
    sb.append("</SELECT>");
    return sb.toString();
  }
  
  
  /**
   * A null value gives an empty VALUE attribute. Any other value is inserted between the quotes as
   * given, so callers pass text that is already HTML-escaped.
   */
  private String getTextInput(String name, int radioIndex, String value, boolean disabled) {
    StringBuffer sb = new StringBuffer();

    String strValue = " VALUE=\"\"";
    if (value != null)
      strValue = " VALUE=\"" + value + "\"";

    // Add input field:
    sb.append("<INPUT TYPE=TEXT SIZE=61 MAXLENGTH=2048 NAME=\"" + name + "\"" + strValue  + " onFocus=\"document.addConditionForm.addConditionType[" + radioIndex + "].checked=true;\"" + disabled(disabled) + ">");

    return sb.toString();
  }
  
  
  /**
   * Always starts empty. The icon link beside it opens the variable list popup with this field's
   * name.
   */
  private String getTextFragentInput(String name, boolean disabled, int radioIndex) {
    StringBuffer sb = new StringBuffer();

    // Add input field:
    sb.append("<INPUT TYPE=TEXT SIZE=20 MAXLENGTH=2048 NAME=\"" + name + "\"" + " VALUE=\"\"" + " onFocus=\"document.addConditionForm.addConditionType[" + radioIndex + "].checked=true;\"" + disabled(disabled) + ">");

    sb.append("<A HREF=\"javascript:PopupDisplayVars('" + name + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Use Variable\" style=\"margin-left:2px;margin-right:2px\"></A>");

    
    return sb.toString();
  }
  
  
  /**
   * The field name is fixed because only the response-content row uses it. OR posts 1 and is
   * preselected; AND posts 2.
   */
  private String selectResponseTextOp(int radioIndex) {
    StringBuffer sb = new StringBuffer();
    sb.append("<SELECT NAME=\"responseTextOp\" SIZE=\"1\" onFocus=\"document.addConditionForm.addConditionType[" + radioIndex + "].checked=true;\">");
    sb.append("<OPTION VALUE=\"1\" SELECTED>OR</OPTION>");
    sb.append("<OPTION VALUE=\"2\">AND</OPTION>");
    sb.append("</SELECT>");
    return sb.toString();
  }
  
  
  /**
   * Each option's value and label are both the variable name, which execute reads back as
   * checkVarName. With an empty array, the select has no options and is disabled.
   */
  private String selectVar(ProxySnifferVar[] vars, String fieldName, int radioIndex) {
    StringBuffer sb = new StringBuffer();
    sb.append("<SELECT NAME=\"" + fieldName + "\" SIZE=\"1\" onFocus=\"document.addConditionForm.addConditionType[" + radioIndex + "].checked=true;\"" + disabled(vars.length==0) + ">");
    for (int i = 0; i < vars.length; i++) {
      sb.append("<OPTION VALUE=\"" + vars[i].getName() + "\">" + vars[i].getName() + "</OPTION>");
    }
    sb.append("</SELECT>");
    return sb.toString();
  }
  
  
  /**
   * Offers the codes 1 to 6 and 10, labelled by checkVarValueConditionToString. Code 10 is the
   * only one that execute accepts together with a ![...] text pattern.
   */
  private String getCheckVarValueCondition( String fieldName, int radioIndex, boolean disabled) {
    StringBuffer sb = new StringBuffer();
    sb.append("<SELECT NAME=\"" + fieldName + "\" SIZE=\"1\" onFocus=\"document.addConditionForm.addConditionType[" + radioIndex + "].checked=true;\"" + disabled(disabled) + ">");
    sb.append("<OPTION VALUE=\"1\">" + BreakInnerLoopCondition.checkVarValueConditionToString(1) + "</OPTION>");
    sb.append("<OPTION VALUE=\"2\">" + BreakInnerLoopCondition.checkVarValueConditionToString(2) + "</OPTION>");
    sb.append("<OPTION VALUE=\"3\">" + BreakInnerLoopCondition.checkVarValueConditionToString(3) + "</OPTION>");
    sb.append("<OPTION VALUE=\"4\">" + BreakInnerLoopCondition.checkVarValueConditionToString(4) + "</OPTION>");
    sb.append("<OPTION VALUE=\"5\">" + BreakInnerLoopCondition.checkVarValueConditionToString(5) + "</OPTION>");
    sb.append("<OPTION VALUE=\"6\">" + BreakInnerLoopCondition.checkVarValueConditionToString(6) + "</OPTION>");
    sb.append("<OPTION VALUE=\"10\">" + BreakInnerLoopCondition.checkVarValueConditionToString(10) + "</OPTION>");
    sb.append("</SELECT>");
    return sb.toString();
  }
  
  
  /**
   * Offers exec types 1 and 2 with escaped labels and preselects the one equal to
   * defaultSelection. A value other than 1 or 2 leaves the browser's default first option
   * selected.
   */
  private String selectExecType(int defaultSelection, boolean disabled, int radioIndex) {
    StringBuffer sb = new StringBuffer();
    sb.append("<SELECT NAME=\"execType_C" + radioIndex + "\" SIZE=\"1\" onFocus=\"document.addConditionForm.addConditionType[" + radioIndex + "].checked=true;\"" + disabled(disabled) + ">");
    sb.append("<OPTION VALUE=\"1\"" + 
      selected(defaultSelection == 1) + 
      ">" + Lib.toHtmlText(BreakInnerLoopCondition.execTypeToString(1)) + "</OPTION>");
    sb.append("<OPTION VALUE=\"2\"" +
      selected(defaultSelection == 2) + 
      ">" + Lib.toHtmlText(BreakInnerLoopCondition.execTypeToString(2)) + "</OPTION>");
    sb.append("</SELECT>");
    return sb.toString();
  }
  


}
