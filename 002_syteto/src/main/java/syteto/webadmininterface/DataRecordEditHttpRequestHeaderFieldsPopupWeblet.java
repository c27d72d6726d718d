/*
 * Renders and handles a popup page for viewing and editing the HTTP request header fields of one
 * recorded item picked by displayIndex from the session's display list cache. The execute method
 * first runs at most one submitted "do" action (add, delete, modify, or set special options)
 * through ProxyAdminNetCmd, reloading the cache when items changed. It then draws the page: a
 * header with script helpers, a navigation box, the header-field table, and one of the add,
 * confirm-delete, confirm-modify or special-options forms chosen by the action parameter. Each
 * form posts back to this same request path, so the page and its actions form a loop.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeader;
import syteto.utils.Lib;

import java.io.IOException;

/**
 * Weblet whose per-request work is all in execute and its helpers; the only fields are two static
 * image paths, so no request data is kept between calls.
 */
public class DataRecordEditHttpRequestHeaderFieldsPopupWeblet implements HttpdWebletInterface {
	//------------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------------
	private static String ARROW_BLACK_RIGHT_BIG = "/syteto/webadmininterface/htdocs/arrowBlackRightBig.gif";
	private static String ARROW_BLACK_LEFT_BIG = "/syteto/webadmininterface/htdocs/arrowBlackLeftBig.gif";

    /**
     * Reads displayIndex and action, applies any change action, then renders the page. Change
     * actions must run before htmlHeader, because the header's caution icon and the item box read
     * the record after the reload.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
        // actionErrinfo starts as a non-breaking space so the status cell keeps its height when
        // nothing happened. doRefreshUrlDetailsWindow becomes 1 only after a successful change.
        int displayIndex = request.getParameterAsInt("displayIndex");
        String action = request.getParameterString("action");
        String actionErrinfo = "&nbsp;";
        int doRefreshUrlDetailsWindow = 0;

        // Display List Cache
        DisplayListCache dlc = new DisplayListCache();
        // get from session
        dlc.getFromSession(request);
        // A display index that the session's cache no longer holds yields null; the page then
        // shows only a warning between header and footer and stops.
        DisplayListCacheItem dlcItem = dlc.get(displayIndex);

        if (dlcItem == null) {
	        // HTML head
	        htmlHeader(request, response, displayIndex, null);
	        response.println("<FONT COLOR=\"RED\"><B>Warning: This item is no longer valid.</B></FONT>");

        	// HTML footer
        	htmlFooter(response);
        	// finished
        	return;
        }
		// pdr and pHttpRequest are reassigned after each reload below, so the rest of the page
		// always reads the freshly loaded record.
		ProxyDataRecord pdr = dlcItem.getProxyDataRecord();
		syteto.proxysniffer.HttpRequest pHttpRequest = pdr.getHttpRequest();

        // The action handlers are separate if statements, not else-if. Each one ends by setting
        // action to "", so only one handler can run, and the add form is shown afterwards.
        if (action.equalsIgnoreCase("doAddHeaderField")) {
			long dataRecordId = request.getParameterAsLong("dataRecordId");
			// Name, value and option are trimmed, but the pattern is passed untrimmed, so spaces
			// around a pattern are kept.
			String newFieldName = request.getParameterString("newFieldName").trim();
			String newFieldValue = request.getParameterString("newFieldValue").trim();
			String addOption = request.getParameterString("addOption").trim();
			String addValuePattern = request.getParameterString("addValuePattern");

			// -1 is used below to mean "all items", so a posted -1 would silently widen the
			// change; it is rejected instead.
			if (dataRecordId == -1L) {
				throw new RuntimeException("*** invalid call: dataRecordId = -1");
			}

			// Both inputs are checked after trimming, so a name of only blanks counts as empty and
			// gives the input error.
			if (newFieldName.length() > 0 && newFieldValue.length() > 0) {
				// Only the plain space character is checked; other whitespace inside the name
				// passes this test.
				if (newFieldName.indexOf(" ") != -1) {
					actionErrinfo = "<FONT COLOR=\"RED\"><B>Input Error:</B> the Field Name "
							+ "cannot contain a space character.</FONT>";
				} else {
					// Uses the local blacklist wrapper, so Content-Type, Authorization and
					// Proxy-Authorization may be added even if the shared list blocks them.
					if (fieldNameInBlackList(newFieldName)) {
						actionErrinfo = "<FONT COLOR=\"RED\"><B>Input Error:</B> the header field "
							+ "&quot;<B>" + Lib.toHtmlText(newFieldName) + "</B>&quot;"
							+ "cannot be added or overwritten.</FONT>";
					} else {
						// For "thisItem", or any other value, the posted record id is kept; both
						// "all" options switch the id to -1.
						if (addOption.equalsIgnoreCase("allItems")
								|| addOption.equalsIgnoreCase("allItemsWithPattern")) {
							// all items
							dataRecordId = -1L;
						} 
						String pattern = null;
						// A pattern is sent only for "allItemsWithPattern" with non-empty text.
						// With an empty pattern the call gets id -1 and null, the same as
						// "allItems".
						if (addOption.equalsIgnoreCase("allItemsWithPattern")
								&& addValuePattern.length() > 0) {
							// use pattern
							pattern = new String(addValuePattern);
						}
						
						ProxyAdminNetCmd adminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
						// The returned array is taken as one entry per changed item. Its length is
						// the success test and is the count shown in the message, e.g. 3 entries
						// give "3 item(s)".
						long[] sniId = adminNetCmd.addRequestHeaderField(dataRecordId,
								newFieldName, newFieldValue, pattern);
						if (sniId.length > 0) {
							// refresh cache
							dlc.reloadCacheFromProxySniffer();
							dlcItem = dlc.get(displayIndex);
							pdr = dlcItem.getProxyDataRecord();
							pHttpRequest = pdr.getHttpRequest();
	
							actionErrinfo = "<FONT COLOR=\"BLUE\"><B>Ok:</B> The Header Field &quot;<B>"
								+ Lib.toHtmlText(newFieldName) + "</B>&quot; was successfully added to or overwritten in <B>"
								+ sniId.length + " item(s)</B></FONT>";
							// Makes the page emit a script, after the header, that reloads the
							// opener window's details view.
							doRefreshUrlDetailsWindow = 1;
						} else {
							actionErrinfo = "<FONT COLOR=\"RED\"><B>Warning:</B> No Header Field was added to or overwritten in any item.</FONT>";
						}
					}
				}
			} else {
				// Reached when either trimmed input is empty; no command is sent.
				actionErrinfo = "<FONT COLOR=\"RED\"><B>Input Error:</B>"
					+ " the Field Name as well as the Field Value must contain data.</FONT>";
			}
			
			// display normal page again
			action = "";
        }

        if (action.equalsIgnoreCase("doDelete")) {
			// The field name comes from the hidden input written by the askForDelete form, so an
			// empty name means the request did not come from that form.
			long dataRecordId = request.getParameterAsLong("dataRecordId");
			String fieldName = request.getParameterString("fieldName").trim();
			String deleteOption = request.getParameterString("deleteOption").trim();
			String deleteValuePattern = request.getParameterString("deleteValuePattern");

			if (dataRecordId == -1L) {
				throw new RuntimeException("*** invalid call: dataRecordId = -1");
			}
			if (fieldName.length() == 0) {
				throw new RuntimeException("*** invalid call: fieldName.length() = 0");
			}
			
			// Same scope rule as for adding: both "all" options replace the record id with -1, and
			// any other option value keeps it.
			if (deleteOption.equalsIgnoreCase("allItems")
					|| deleteOption.equalsIgnoreCase("allItemsWithPattern")) {
				// all items
				dataRecordId = -1L;
			} 
			String pattern = null;
			if (deleteOption.equalsIgnoreCase("allItemsWithPattern")
					&& deleteValuePattern.length() > 0) {
				// use pattern
				pattern = new String(deleteValuePattern);
			}
			
			ProxyAdminNetCmd adminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			// Deleting needs no input check beyond the one above; the blacklist is applied when
			// rendering, by hiding the delete link for blocked names.
			long[] sniId = adminNetCmd.deleteRequestHeaderField(dataRecordId, fieldName, pattern);
			// An empty result array means no item held the field, or none matched; the cache is
			// then left as it is.
			if (sniId.length > 0) {
				// refresh cache
				dlc.reloadCacheFromProxySniffer();
				dlcItem = dlc.get(displayIndex);
				pdr = dlcItem.getProxyDataRecord();
				pHttpRequest = pdr.getHttpRequest();

				actionErrinfo = "<FONT COLOR=\"BLUE\"><B>Ok:</B> The Header Field &quot;<B>"
					+ Lib.toHtmlText(fieldName) + "</B>&quot; was successfully deleted in <B>"
					+ sniId.length + " item(s)</B></FONT>";
				doRefreshUrlDetailsWindow = 1;
			} else {
				actionErrinfo = "<FONT COLOR=\"RED\"><B>Warning:</B> No Header Field was deleted in any item.</FONT>";
			}
			
			// display normal page again
			action = "";
        }

        // Modify changes only the value of an existing field, named by the hidden input from the
        // askForModify form.
        if (action.equalsIgnoreCase("doModify")) {
			long dataRecordId = request.getParameterAsLong("dataRecordId");
			String fieldName = request.getParameterString("fieldName").trim();
			String newFieldValue = request.getParameterString("newFieldValue").trim();
			String modifyOption = request.getParameterString("modifyOption").trim();
			String modifyValuePattern = request.getParameterString("modifyValuePattern");

			if (dataRecordId == -1L) {
				throw new RuntimeException("*** invalid call: dataRecordId = -1");
			}
			if (fieldName.length() == 0) {
				throw new RuntimeException("*** invalid call: fieldName.length() = 0");
			}
			
			// A value of only blanks trims to empty and is refused before any command is built.
			if (newFieldValue.length() == 0) {
				actionErrinfo = "<FONT COLOR=\"RED\"><B>Input Error:</B>"
					+ " the Field Value must contain data.</FONT>";
			} else {
				// Scope works as in add and delete: "allItems" and "allItemsWithPattern" send -1,
				// and a non-empty pattern is sent only with the latter.
				if (modifyOption.equalsIgnoreCase("allItems")
						|| modifyOption.equalsIgnoreCase("allItemsWithPattern")) {
					// all items
					dataRecordId = -1L;
				} 
				String pattern = null;
				if (modifyOption.equalsIgnoreCase("allItemsWithPattern")
						&& modifyValuePattern.length() > 0) {
					// use pattern
					pattern = new String(modifyValuePattern);
				}
				
				ProxyAdminNetCmd adminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
				long[] sniId = adminNetCmd.modifyRequestHeaderFieldValue(dataRecordId, fieldName, newFieldValue, pattern);
				// Success and the item count come from the returned array length, as in the other
				// handlers.
				if (sniId.length > 0) {
					// refresh cache
					dlc.reloadCacheFromProxySniffer();
					dlcItem = dlc.get(displayIndex);
					pdr = dlcItem.getProxyDataRecord();
					pHttpRequest = pdr.getHttpRequest();
	
					actionErrinfo = "<FONT COLOR=\"BLUE\"><B>Ok:</B> The Header Field &quot;<B>"
						+ Lib.toHtmlText(fieldName) + "</B>&quot; was successfully modified in <B>"
						+ sniId.length + " item(s)</B></FONT>";
					doRefreshUrlDetailsWindow = 1;
				} else {
					actionErrinfo = "<FONT COLOR=\"RED\"><B>Warning:</B> No Header Field was modified in any item.</FONT>";
				}
			}
			
			// display normal page again
			action = "";
        }

        // Applies the checkbox from the special options form to this record only. There is no
        // success check, and the cache is always reloaded.
        if (action.equalsIgnoreCase("setSpecialOptions")) {
			long dataRecordId = request.getParameterAsLong("dataRecordId");
			// An unchecked HTML checkbox is not submitted, so any value other than 1 counts as
			// false.
			boolean markAsNonexecutable = request.getParameterAsInt("markAsNonexecutable") == 1;

			ProxyAdminNetCmd adminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
			adminNetCmd.setDataRecordSpecialOptions(dataRecordId, markAsNonexecutable);
			// refresh cache
			dlc.reloadCacheFromProxySniffer();
			dlcItem = dlc.get(displayIndex);
			pdr = dlcItem.getProxyDataRecord();
			pHttpRequest = pdr.getHttpRequest();

        	// display normal page again
			action = "";
		}
		
        // HTML header
        htmlHeader(request, response, displayIndex, dlcItem);

		// Calls RefreshUrlDetailsWindow, which the script in htmlHeader defines, so this block
		// must follow htmlHeader. The focus call is delayed by 1500 ms, after the opener has
		// reloaded.
		if (doRefreshUrlDetailsWindow != 0) {
			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			response.println("RefreshUrlDetailsWindow('" + displayIndex + "');");
			response.println("window.setTimeout(\"window.focus()\", 1500);");
			response.println("// -->");
			response.println("</script>");
		}
		
		// The item box is drawn only when the record has a request object.
		if (pHttpRequest != null) {
			// display pagebreak / item box
			int currentPage = dlc.getItemPageNumber(displayIndex);
			// An item with no page (-1) is treated as page 0 for the selection in the page
			// combobox.
			if (currentPage == -1) currentPage = 0;
			String pageBreakComment = "[no page]";
			DisplayListCacheItem dlcItemPage = dlc.getItemPage(displayIndex);
			if (dlcItemPage != null) {
				// The comment of the page-break record that starts the item's page becomes the
				// page title. Without such a record the text stays "[no page]".
				pageBreakComment = dlcItemPage.getProxyDataRecord().getHttpPageBreak().getComment();
			}
			
			response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100% style=\"margin-bottom:6px\"><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD class=\"blackBorderBlack2\">");
			response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
			response.print("<TR>");
			// The item and page comboboxes are each an inline form; picking an entry navigates
			// with the chosen displayIndex.
			response.print("<TD NOWRAP>&nbsp;<B>Item</B>&nbsp;" + itemNav(request, 
				displayIndex, dlc)
				+ "&nbsp;<B>on Page</B>&nbsp;" + pageNav(request, currentPage, dlc)
				+ "<B>: " + Lib.toHtmlText(pageBreakComment) + "</B></TD>");
			response.print("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
			// HTTP request
			response.print("<TD NOWRAP><IMG SRC=\"" + ARROW_BLACK_RIGHT_BIG + "\" WIDTH=16 HEIGHT=15 TITLE=\"HTTP Request\"></TD>");
			// The URL is escaped for HTML. The method name is printed as it is.
			response.print("<TD NOWRAP>&nbsp;<B>" + pHttpRequest.getHttpMethod() + " " + Lib.toHtmlText(pHttpRequest.getUrl()) + "</B></TD>");
			response.print("</TR></TABLE></TD>");
			response.print("</TR>");
			response.print("<TR>");
			response.print("<TD NOWRAP>" + displayItemNaviagtion(request, dlc, displayIndex) + "</TD>");
			response.print("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
			// HTTP response
			response.print("<TD NOWRAP><IMG SRC=\"" + ARROW_BLACK_LEFT_BIG + "\" WIDTH=16 HEIGHT=15 TITLE=\"HTTP Response\"></TD>");
			// The response line shows the short summary that SssiGetDataRecordDetails builds from
			// the record.
			response.print("<TD NOWRAP>&nbsp;<B>" + SssiGetDataRecordDetails.getShortResponse(pdr) + "</B></TD>");
			response.print("</TR></TABLE></TD>");
			response.print("</TR>");
			response.print("</TABLE>");
			response.println("</TD></TR></TABLE>");
		}
        
		// output info
		response.println("<B><FONT COLOR=\"RED\">Hint:</FONT></B> in contrast to the most other menus of Proxy Sniffer, using"
			+ " this menu allows you to modify directly the recorded data.");
		response.println("Please note that only static modifications can be done here. If you require"
			+ " that some values of the request header fields are dynamically");
		response.println("modified during the execution of a load test you can use the corresponding ");
		response.println("Var Assigner Icons <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" "
			+ "WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"\"> in the &quot;URL Details / Var Handler&quot; ");
		response.println("menu.<BR>");
	    response.println("<HR SIZE=1>");

		// output action infos
	    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD HEIGHT=20>" + actionErrinfo + "</TD></TR></TABLE>");

	    // Each array element is one raw header line; the position of an element is the fieldIndex
	    // that the delete and modify links pass back.
	    String requestHeader[] = pHttpRequest.getRequestHeader();
	    
	    // List of all Request Header Fields
	    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");

		// bar
	    response.println("<TR BGCOLOR=\"#CCCCCC\">");
	    response.println("<TD NOWRAP COLSPAN=4 class=\"blackBorder2\">&nbsp;<B>Request Header Field</B></TD>");
	    response.println("<TD NOWRAP class=\"blackBorder2\" style=\"padding-left:5px\"><B>Value</B></TD>");
	    response.println("</TR>");
	    
	    // Builds one table row per header line, with a row number, delete and modify cells, the
	    // name and the value.
	    for (int i = 0; i < requestHeader.length; i++) {
	    	String fieldName = requestHeader[i];
	    	String fieldValue = null;
	    	// extract field name and value
	    	int ppt = requestHeader[i].indexOf(":");
	    	if (ppt > 0) {
	    		fieldName = requestHeader[i].substring(0, ppt).trim();
	    		fieldValue = requestHeader[i].substring(ppt + 1).trim();
		    }
			// table row
		    response.println("<TR BGCOLOR=\"#EEEEEE\">");
		    // Numbers are shown from 2 upward, so the first header line is labelled 2.
		    response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderStandard2\">" + (i+2) + "</TD>");
		    // delete
		    if (!fieldNameInBlackList(fieldName)) {
				// The link carries only displayIndex and fieldIndex. The name is looked up again
				// when the confirmation form is built, so that form uses the current header order.
				String hyperlinkUrl = request.getRequest() + "?displayIndex=" + displayIndex
					+ "&action=askForDelete"
					+ "&fieldIndex=" + i;
			    response.println("<TD NOWRAP class=\"blackBorderStandard2\"><A HREF=\""
			    	+ hyperlinkUrl
			    	+ "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Header Field\"></A></TD>");
		    } else {
			    response.println("<TD NOWRAP class=\"blackBorderStandard2\">&nbsp;</TD>");
		    }
		    // modify
		    if (!fieldNameInBlackList(fieldName)) {
				String hyperlinkUrl = request.getRequest() + "?displayIndex=" + displayIndex
					+ "&action=askForModify"
					+ "&fieldIndex=" + i;
			    response.println("<TD NOWRAP class=\"blackBorderStandard2\"><A HREF=\""
				    + hyperlinkUrl
				    + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Header Field\"></A></TD>");
		    } else {
			    // For blocked fields, the modify cell becomes a help link. The lowercased name is
			    // encoded with toJsStringLiteral because it lands inside a JavaScript string
			    // inside an HTML attribute.
			    response.println("<TD NOWRAP class=\"blackBorderStandard2\" ALIGN=CENTER><A HREF=\"javascript:PopupHelpAssignVarToRequestHeaderField('" + toJsStringLiteral(fieldName.toLowerCase()) + "')\"><B>?</B></A></TD>");
		    }
		    // name and value
		    response.println("<TD NOWRAP class=\"blackBorderStandard2\"><B>" + Lib.toHtmlText(fieldName) + "</B></TD>");
		    // The value is null only when the line had no usable colon; that row then gets an
		    // empty cell.
		    if (fieldValue != null) {
			    response.println("<TD NOWRAP class=\"blackBorderStandard2\">&nbsp;" + Lib.toHtmlText(fieldValue) + "</TD>");
		    } else {
			    response.println("<TD NOWRAP class=\"blackBorderStandard2\">&nbsp;</TD>");
		    }
		    response.println("</TR>");
	    }

	    // table end
	    response.println("</TABLE>");
	    
	    response.println("<HR SIZE=1 style=\"margin-top:10px\">");
	    
	    // The add form shows for an empty action, which includes every request just handled by a
	    // "do" action, since each handler resets action to "".
	    if (action.length() == 0) {
	    	// Add new field
			response.println("<B>Add or Overwrite Header Field:</B><BR>");
			response.println("<FORM style=\"display:inline\" NAME=\"addForm\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
			response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
			// The record id comes from the reloaded record, so a follow-up post targets the item
			// currently shown.
			response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordId\" VALUE=\"" + pdr.getId() + "\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doAddHeaderField\">");

			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:4px\">");

			response.println("<TR>");
			response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Field Name:</TD>");
			response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\""
				+ " class=\"smallFormText\" style=\"display:inline\" NAME=\"newFieldName\" SIZE=\"60\" MAXLENGTH=\"16384\"></TD>");
			response.println("</TR>");
			response.println("<TR>");
			response.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:2px\">&nbsp;Field Value:</TD>");
			response.println("<TD NOWRAP class=\"smallFormText\" style=\"padding-top:2px\"><INPUT TYPE=\"TEXT\""
				+ " class=\"smallFormText\" style=\"display:inline\" NAME=\"newFieldValue\" SIZE=\"134\" MAXLENGTH=\"16384\"></TD>");
			response.println("</TR>");
			response.println("<TR>");
			response.print("<TD NOWRAP class=\"smallFormText\" COLSPAN=2 style=\"padding-top:4px\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			// The three radio values match the strings the doAddHeaderField handler tests;
			// "thisItem" is checked by default so that only this request changes.
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=RADIO NAME=\"addOption\" VALUE=\"thisItem\" CHECKED></TD>");
			response.print("<TD NOWRAP class=\"smallFormText\">Add to This Request</TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");
			response.println("<TR>");
			response.print("<TD NOWRAP class=\"smallFormText\" COLSPAN=2 style=\"padding-top:2px\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=RADIO NAME=\"addOption\" VALUE=\"allItems\"></TD>");
			response.print("<TD NOWRAP class=\"smallFormText\">Add to All HTTP(S) Requests</TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");
			response.println("<TR>");
			response.print("<TD NOWRAP class=\"smallFormText\" COLSPAN=2><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=RADIO NAME=\"addOption\" VALUE=\"allItemsWithPattern\"></TD>");
			response.print("<TD NOWRAP class=\"smallFormText\">Add to All HTTP(S) Requests which contain in <U>Any Header Field</U> a <U>Value</U> that match to the <U>Text-Pattern</U> of:&nbsp;</TD>");
			// The onFocus handler selects radio index 2, the pattern option. It depends on that
			// radio staying third in the group.
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\""
				+ " class=\"smallFormText\" style=\"display:inline\" NAME=\"addValuePattern\" SIZE=\"60\" MAXLENGTH=\"16384\""
				+ " onFocus=\"document.addForm.addOption[2].checked=true;\""
				+ "></TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");

			response.println("<TR>");
			response.println("<TD NOWRAP class=\"smallFormText\" COLSPAN=2 style=\"padding-top:6px\"><INPUT TYPE=SUBMIT "
				+ "class=\"smallFormText\" style=\"display:inline\" VALUE=\"Add Header Field\"></TD>");
			response.println("</TR>");

			response.println("</TABLE>");
			response.println("</FORM>");
	    }
	    
	    // Delete Field
	    if (action.equalsIgnoreCase("askForDelete")) {
			int fieldIndex = request.getParameterAsInt("fieldIndex");
			// fieldIndex indexes the header array loaded on this request. The name is taken from
			// before the first colon, using the same rule as the table.
			String fieldName = requestHeader[fieldIndex];
	    	// extract field name
	    	int ppt = requestHeader[fieldIndex].indexOf(":");
	    	if (ppt > 0) {
	    		fieldName = requestHeader[fieldIndex].substring(0, ppt).trim();
		    }
			response.println("&nbsp;<B>Delete Header Field &quot;<FONT COLOR=\"BLUE\">"
				+ Lib.toHtmlText(fieldName) + "</FONT>&quot; ?</B><BR>");
			response.println("<FORM style=\"display:inline;margin:0px;padding:0px\" NAME=\"deleteForm\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
			response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordId\" VALUE=\"" + pdr.getId() + "\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doDelete\">");
			// The name is escaped for the attribute value; the browser decodes the entities back
			// when it posts, so doDelete receives the plain name.
			response.println("<INPUT TYPE=HIDDEN NAME=\"fieldName\" VALUE=\"" + Lib.toHtmlText(fieldName) + "\">");

			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:6px;margin-bottom:12px\">");

			response.println("<TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=RADIO NAME=\"deleteOption\" VALUE=\"thisItem\" CHECKED></TD>");
			response.print("<TD NOWRAP class=\"smallFormText\">&nbsp;Delete this header field for This Item No. "
				+ displayIndex + "</TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");
			response.println("<TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:2px\"><TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=RADIO NAME=\"deleteOption\" VALUE=\"allItems\"></TD>");
			response.print("<TD NOWRAP class=\"smallFormText\">&nbsp;Delete this header field for All HTTP(S) Requests</TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");
			response.println("<TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=RADIO NAME=\"deleteOption\" VALUE=\"allItemsWithPattern\"></TD>");
			response.print("<TD NOWRAP class=\"smallFormText\">&nbsp;Delete this header field for All HTTP(S) Requests"
				+ " which contain in <U>Any Header Field</U> a <U>Value</U> that match to the <U>Text-Pattern</U> of:&nbsp;</TD>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\""
				+ " class=\"smallFormText\" style=\"display:inline\" NAME=\"deleteValuePattern\" SIZE=\"55\" MAXLENGTH=\"16384\""
				+ " onFocus=\"document.deleteForm.deleteOption[2].checked=true;\""
				+ "></TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");


			response.println("</TABLE>");

			response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Yes / Delete\">");
			response.print("</FORM>");
			response.print("&nbsp;&nbsp;&nbsp;&nbsp;");
			// The abort form posts only displayIndex, so the next request has no action and shows
			// the normal page with the add form.
			response.print("<FORM style=\"display:inline;margin:0px;padding:0px\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
			response.print("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
			response.print("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"No / Abort\">");
			response.println("</FORM>");
		}
	    
	    // Modify Field
	    if (action.equalsIgnoreCase("askForModify")) {
			// Extracts the name and the current value with the same first-colon rule, so the value
			// keeps any later colons.
			int fieldIndex = request.getParameterAsInt("fieldIndex");
			String fieldName = requestHeader[fieldIndex];
	    	String fieldValue = null;
	    	// extract field name and value
	    	int ppt = requestHeader[fieldIndex].indexOf(":");
	    	if (ppt > 0) {
	    		fieldName = requestHeader[fieldIndex].substring(0, ppt).trim();
	    		fieldValue = requestHeader[fieldIndex].substring(ppt + 1).trim();
		    }
			response.println("&nbsp;<B>Modify Value of Header Field &quot;<FONT COLOR=\"BLUE\">"
				+ Lib.toHtmlText(fieldName) + "</FONT>&quot; ?</B><BR>");
			response.println("<FORM style=\"display:inline;margin:0px;padding:0px\" NAME=\"modifyForm\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
			response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordId\" VALUE=\"" + pdr.getId() + "\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doModify\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"fieldName\" VALUE=\"" + Lib.toHtmlText(fieldName) + "\">");

			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:6px;margin-bottom:12px\">");

			response.println("<TR BGCOLOR=\"#EEEEEE\">");
			response.println("<TD NOWRAP class=\"blackBorderStandard\">&nbsp;<B>Old Value</B>:</TD>");
			response.println("<TD NOWRAP class=\"blackBorderStandard\">&nbsp;" + Lib.toHtmlText(fieldValue) + "</TD>");
			response.println("</TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\">");
			response.println("<TD NOWRAP class=\"blackBorderStandard\">&nbsp;<B>New Value</B>:</TD>");
			// The input is pre-filled with the escaped old value so that the user edits it rather
			// than retyping it; the server trims the posted value.
			response.println("<TD NOWRAP class=\"blackBorderStandard\"><INPUT TYPE=\"TEXT\" class=\"smallFormText\" style=\"display:inline\" NAME=\"newFieldValue\" VALUE=\"" + Lib.toHtmlText(fieldValue) + "\" SIZE=\"144\" MAXLENGTH=\"16384\"></TD>");
			response.println("</TR>");

			response.println("<TR>");
			response.print("<TD NOWRAP class=\"smallFormText\" COLSPAN=2 style=\"padding-top:6px\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=RADIO NAME=\"modifyOption\" VALUE=\"thisItem\" CHECKED></TD>");
			response.print("<TD NOWRAP class=\"smallFormText\">&nbsp;Modify this header field for This Item No. "
				+ displayIndex + "</TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");
			response.println("<TR>");
			response.print("<TD NOWRAP class=\"smallFormText\" COLSPAN=2 style=\"padding-top:2px\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=RADIO NAME=\"modifyOption\" VALUE=\"allItems\"></TD>");
			response.print("<TD NOWRAP class=\"smallFormText\">&nbsp;Modify this header field for All HTTP(S) Requests</TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");
			response.println("<TR>");
			response.print("<TD NOWRAP class=\"smallFormText\" COLSPAN=2><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=RADIO NAME=\"modifyOption\" VALUE=\"allItemsWithPattern\"></TD>");
			response.print("<TD NOWRAP class=\"smallFormText\">&nbsp;Modify this header field for All HTTP(S) Requests"
				+ " which contain in <U>Any Header Field</U> a <U>Value</U> that match to the <U>Text-Pattern</U> of:&nbsp;</TD>");
			response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\""
				+ " class=\"smallFormText\" style=\"display:inline\" NAME=\"modifyValuePattern\" SIZE=\"52\" MAXLENGTH=\"16384\""
				+ " onFocus=\"document.modifyForm.modifyOption[2].checked=true;\""
				+ "></TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");

			response.println("</TABLE>");

			response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Yes / Modify\">");
			response.print("</FORM>");
			response.print("&nbsp;&nbsp;&nbsp;&nbsp;");
			// The abort form posts only displayIndex, which leads back to the default view.
			response.print("<FORM style=\"display:inline;margin:0px;padding:0px\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
			response.print("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
			response.print("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"No / Abort\">");
			response.println("</FORM>");
		}

		// Special Options
	    if (action.equalsIgnoreCase("displaySpecialOptions")) {
			response.println("<B><FONT COLOR=\"RED\">Special Options</FONT></B><BR>");

			response.println("<FORM style=\"display:inline;margin:0px;padding:0px\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
			response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordId\" VALUE=\"" + pdr.getId() + "\">");
			response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setSpecialOptions\">");

			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px;margin-bottom:10px\">");
			response.println("<TR>");
			response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"markAsNonexecutable\" VALUE=\"1\"" + checked(pdr.isMarkedAsNonexecutable()) + "></TD>");
			response.println("<TD NOWRAP style=\"padding-left:4px\">Disable the execution of this URL during Load Test&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<I>Caution: normally you should not enable this option.</I></TD>");
			response.println("</TR>");
			response.println("</TABLE>");

			response.println("<INPUT TYPE=SUBMIT VALUE=\"Apply Special Options\">");
			response.println("</FORM>");
		}
		
        // HTML footer
        htmlFooter(response);
    }
    
	//------------------------------------------------------------------------------
	// Internal functions
	//------------------------------------------------------------------------------
    private void htmlHeader(HttpRequest request, HttpResponse response, int displayIndex, DisplayListCacheItem dlcItem) throws IOException {
		// The grey caution icon is the default. It switches to the coloured one only when a record
		// is given and is marked non-executable, so the warning page with a null item gets the
		// grey icon.
		String cautionImage = "/syteto/webadmininterface/htdocs/caution20x20grey.gif";
		if (dlcItem != null) {
			if (dlcItem.getProxyDataRecord().isMarkedAsNonexecutable()) {
				cautionImage = "/syteto/webadmininterface/htdocs/caution20x20.gif";
			}
		}
		
        response.println("<HTML>");
        response.println("<HEAD>");
        response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
        response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<TITLE>PRX: Edit HTTP Request Header Fields</TITLE>");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
        response.println("</HEAD>");
        // The body tag comes from SssiGetHtmlBody, which gets the link colours and the request.
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// focus
		response.println("window.focus();");
		// popup window functions
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// help
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpEditRequestHeaderFields.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// not implemented
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		// search record
		response.println("");
		response.println("function PopupWindowSearchInsideRecordedData(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\" + params, \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// close window
		response.println("function PopupWindowClose() {");
		// Focuses the opener before closing, if the opener still exists, so the user returns to
		// the window that opened this popup.
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");
		// help var handler
		response.println("function PopupHelpAssignVarToRequestHeaderField(fieldname) {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAssignVarToRequestHeaderField.html#\" + fieldname, \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		// refresh URL details window
		response.println("function RefreshUrlDetailsWindow(displayIndex) {");
		// Points the opener at the details page for the same displayIndex. It is used after
		// changes so that the opener shows the edited headers.
		response.println("if (window.opener && !window.opener.closed) { window.opener.location.href = '/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex=' + displayIndex; }");
		response.println("}");
		response.println("// -->");
		response.println("</script>");

		// header
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");

        response.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Item " + displayIndex + ": Edit HTTP Request Header Fields</B></FONT></TD>");
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		// Links back to this weblet with action displaySpecialOptions. The icon chosen above shows
		// whether the record is currently marked non-executable.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?displayIndex=" + displayIndex + "&action=displaySpecialOptions\"><IMG SRC=\"" + cautionImage + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Special Options\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowSearchInsideRecordedData('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/recordSearchLight.gif\" WIDTH=18 HEIGHT=18 BORDER=0 TITLE=\"Search\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
		// Refresh reloads with only displayIndex, so no action runs again.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?displayIndex=" + displayIndex + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" WIDTH=20 HEIGHT=15 BORDER=0 TITLE=\"Refresh\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=10><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help<BR>&nbsp;</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Special Options<BR>&nbsp;</SPAN></TD>");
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
        response.println("<HR SIZE=1>");
    }
    
    /**
     * Closes the body and html tags opened by htmlHeader; both exit paths of execute call it last.
     */
    private void htmlFooter(HttpResponse response) {
        response.println("</BODY>");
        response.println("</HTML>");
    }
    
    /**
     * Starts from the shared request-header blacklist, then always allows Content-Type,
     * Authorization and Proxy-Authorization, compared ignoring case. The same answer decides what
     * may be added and which rows get delete and modify links.
     */
    private static boolean fieldNameInBlackList(String fieldName) {
    	boolean fieldInBlackList = ProxySnifferVarAssignerRequestHeader.fieldNameInBlackList(fieldName);
    	// allow this fields
    	if (fieldName.equalsIgnoreCase("Content-Type")) fieldInBlackList = false;
    	if (fieldName.equalsIgnoreCase("Authorization")) fieldInBlackList = false;
		if (fieldName.equalsIgnoreCase("Proxy-Authorization")) fieldInBlackList = false;

    	return fieldInBlackList;
    }

	/**
	 * Returns the attribute text that marks an option as chosen, or an empty string; itemNav and
	 * pageNav add it to each OPTION tag.
	 */
	private static String selected(boolean v) {
		if (v) return " SELECTED";
		return "";
	}

	// encode text as content of a javascript string literal inside an HTML attribute
	private static String toJsStringLiteral(String s) {
		// Capacity of twice the length is only a starting size; each escaped character takes six
		// characters, so the buffer may grow.
		StringBuffer result = new StringBuffer(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.') {
				result.append(c);
			} else {
				String hex = Integer.toHexString(c);
				result.append("\\u");
				for (int j = hex.length(); j < 4; j++) result.append('0');
				result.append(hex);
			}
		}
		return result.toString();
	}
	
    // create item combobox
    private String itemNav(HttpRequest request, int displayIndex, DisplayListCache dlc) {
    	// Each option's value and label are the item's display index, and the option matching the
    	// current displayIndex is marked selected. Items without both a request and a response are
    	// left out, so they cannot be picked.
    	StringBuffer result = new StringBuffer(1024);
    	// list
    	DisplayListCacheItem[] dlcItems = dlc.getItemList();
    	// navigation tool
		result.append("<FORM style=\"display: inline\" NAME=\"displayIndexForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		result.append("<SELECT class=\"smallFormText\" NAME=\"displayIndex\""
			+ " onChange=\"window.location.href = '" + request.getRequest() + "?displayIndex=' + displayIndexForm.displayIndex.value\">");
		// insert all allowed items
		for (int i = 0; i < dlcItems.length; i++) {
			// get data object
			ProxyDataRecord pdr = dlcItems[i].getProxyDataRecord();
			// display only HTTP items with request and response
			if (pdr != null && pdr.isDataTypeHttpData() && pdr.hasHttpRequest() && pdr.hasHttpResponse()) { 
				result.append("<OPTION class=\"smallFormText\" VALUE=\"" + dlcItems[i].getDisplayIndex() + "\"" + selected(displayIndex == dlcItems[i].getDisplayIndex()) + ">" + dlcItems[i].getDisplayIndex() + "</OPTION>");
			}
		}
		result.append("</SELECT>");
		result.append("</FORM>");
		return result.toString();
    }

    // create pagenumber combobox
    private String pageNav(HttpRequest request, int actualPage, DisplayListCache dlc) {
    	// Each page is reached through the item right after a page-break record. The option's
    	// value is that item's display index and its label is its page number; the entry is
    	// selected when that number equals actualPage.
    	StringBuffer result = new StringBuffer(1024);
    	// list
    	DisplayListCacheItem[] dlcItems = dlc.getItemList();
    	// navigation tool
		result.append("<FORM style=\"display: inline\" NAME=\"displayPageForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		result.append("<SELECT class=\"smallFormText\" NAME=\"displayIndex\""
			+ " onChange=\"window.location.href = '" + request.getRequest() + "?displayIndex=' + displayPageForm.displayIndex.value\">");
		// insert all available pages
		for (int i = 0; i < dlcItems.length; i++) {
			// get data object
			ProxyDataRecord pdr = dlcItems[i].getProxyDataRecord();
			// display page break (and only valid ones)
			if (pdr != null && pdr.isDataTypePageBreak()) { 
				// A page break as the last list entry has no following item, so it adds no option.
				if (i < dlcItems.length - 1) { // not at end
					int page = dlc.getItemPageNumber(dlcItems[i+1].getDisplayIndex());
					ProxyDataRecord pdrNext = dlcItems[i+1].getProxyDataRecord();
					// display only pages whose first item is an HTTP item with request and response
					if (pdrNext.isDataTypeHttpData() && pdrNext.hasHttpRequest() && pdrNext.hasHttpResponse()) { 
						result.append("<OPTION class=\"smallFormText\" VALUE=\"" + dlcItems[i+1].getDisplayIndex() + "\"" + selected(actualPage == page) + ">" + page + "</OPTION>");
					}
				}
			}
		}
		result.append("</SELECT>");
		result.append("</FORM>");
		return result.toString();
    }

    /**
     * Builds the four links: previous and next HTML page or non-200 status, and previous and next
     * URL call. Each lookup returns -1 when there is no such item.
     */
    private static String displayItemNaviagtion(HttpRequest request, DisplayListCache dascBlob, int displayIndex) {
        StringBuffer result = new StringBuffer(1024);
        String htmlPrev  = null;
        String httpPrev  = null;
        String httpNext  = null;
        String htmlNext  = null;
        int itemIndex;
        
        itemIndex = dascBlob.getPrevHtmlStatusDisplayIndex(displayIndex);
        if (itemIndex != -1) {
            htmlPrev = request.getRequest() + "?displayIndex=" + itemIndex;
        }
        itemIndex = dascBlob.getPrevUrlDisplayIndex(displayIndex);
        if (itemIndex != -1) {
            httpPrev = request.getRequest() + "?displayIndex=" + itemIndex;
        }
        itemIndex = dascBlob.getNextUrlDisplayIndex(displayIndex);
        if (itemIndex != -1) {
            httpNext = request.getRequest() + "?displayIndex=" + itemIndex;
        }
        itemIndex = dascBlob.getNextHtmlStatusDisplayIndex(displayIndex);
        if (itemIndex != -1) {
            htmlNext = request.getRequest() + "?displayIndex=" + itemIndex;
        }
        
        result.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        result.append("<TR>");
        result.append("<TD>&nbsp;</TD>");

        if (htmlPrev != null) {
            result.append("<TD NOWRAP><A HREF=\"" + htmlPrev + "\">"
                + "<IMG SRC=\"/syteto/webadmininterface/htdocs/prevHtml.gif\" WIDTH=12 HEIGHT=15 BORDER=0"
                + " TITLE=\"Previous HTML Page or Status != 200 ok\"></A></TD>");
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1></TD>");
        } else {
            // When a link is missing, cells of the same widths as the icons (12 for the HTML
            // arrow, 13 plus 26 for the URL arrow and its text) keep the other links in place.
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=15></TD>");
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1></TD>");
        }
        
        if (httpPrev == null) {
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=13 HEIGHT=1></TD>");
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        } else {
            result.append("<TD NOWRAP><A HREF=\"" + httpPrev + "\">"
                + "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Previous URL Call\"></A></TD>");
            result.append("<TD NOWRAP>&nbsp;<A HREF=\"" + httpPrev + "\">prev</A>&nbsp;</TD>");
        }

        if (httpNext == null) {
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=13 HEIGHT=1></TD>");
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        } else {
            result.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;<A HREF=\"" + httpNext + "\">next</A>&nbsp;</TD>");
            result.append("<TD NOWRAP><A HREF=\"" + httpNext + "\">"
                + "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueRight13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Next URL Call\"></A></TD>");
        }

        // The right side mirrors the left, with the spacer before the icon, so the row keeps the
        // same width whether or not the next-HTML link exists.
        if (htmlNext != null) {
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1></TD>");
            result.append("<TD NOWRAP><A HREF=\"" + htmlNext + "\">"
                + "<IMG SRC=\"/syteto/webadmininterface/htdocs/nextHtml.gif\" WIDTH=12 HEIGHT=15 BORDER=0"
                + " TITLE=\"Next HTML Page or Status != 200 ok\"></A></TD>");
        } else {
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1></TD>");
            result.append("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=15></TD>");
        }
        
        result.append("</TR>");
        result.append("</TABLE>");
        
        return result.toString();
    }

	/**
	 * Returns the attribute text that ticks a checkbox, or an empty string; used for the
	 * non-executable option in the special options form.
	 */
	private String checked(boolean v) {
		if (!v) return "";
		return " CHECKED";
	}

}
