/*
 * Serves a popup page that creates a new text file in a chosen directory, or shows an existing
 * file for editing and saving. execute decodes its Base64 request parameters and runs the
 * requested action on the file system. It then rewrites the action string so later steps see the
 * outcome, and renders the header, a form and the footer in that order. The action is the state
 * passed between steps: saveNewFile becomes editFile on success or newFile on error, and
 * updateFile becomes editFile after writing. The form posts saveNewFile or updateFile back to this
 * weblet. htmlFooter wires the text area to the key handler that htmlHeader defines.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PopupDirectoryNavigatorTextFileWeblet implements HttpdWebletInterface {


  public static final String NOTE_EXTENSION =".note";

  
  public PopupDirectoryNavigatorTextFileWeblet() {
  }


  /**
   * Each request runs the same fixed sequence: decode parameters, handle newFile defaults, try
   * saveNewFile, check the path for edit and update, read or write the file, then render. Because
   * earlier steps may change action, filePath and message, reordering these blocks changes which
   * later blocks run.
   */
  public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception {
    String action = req.getParameterString("action");
    String message = "";
    String selectDirB64 = req.getParameter("selectDirB64");
    // The directory is decoded on every request, because it is used both to build a new file's
    // path and to show the Directory cell.
    String selectDir = (new Base64Decoder(selectDirB64, true)).processString();
    String filePathB64 = req.getParameterString("filePathB64");
    String filePath = null;
    // filePath stays null when no filePathB64 is sent, which is the case for a plain newFile
    // request.
    if (filePathB64 != null)
      filePath = (new Base64Decoder(filePathB64, true)).processString();
    boolean returnToVarHandler = req.getParameterString("returnToVarHandler").equalsIgnoreCase("true");
    boolean returnToVarHandler2 = req.getParameterString("returnToVarHandler2").equalsIgnoreCase("true");
    int dataRecordDetailsDisplayIndex = req.getParameterAsInt("dataRecordDetailsDisplayIndex");
    String fileName = "";
    String fileText = "";
    
    // A new file starts with the name ".txt". A non-empty defaulFileNameB64 replaces it with its
    // decoded value, so the name field opens prefilled.
    if (action.equalsIgnoreCase("newFile")) {
      fileName = ".txt";
      String defaulFileNameB64 = req.getParameterString("defaulFileNameB64");
      if (defaulFileNameB64.length() > 0)
        fileName = Base64Decoder.decodeForCGI(defaulFileNameB64);
      }
    
    
    // Set to 1 only after saveNewFile has written a file. It gates the two branches that redirect
    // the opener and close the popup.
    int fileSaved = 0;

    // Checks run in order: name syntax, then whether the path lies inside the top or trash
    // directory, then whether the file already exists. Any failure switches back to newFile and
    // keeps the submitted name and text, so the form shows them again next to the error.
    if (action.equalsIgnoreCase("saveNewFile")) {
      fileName = req.getParameterString("fileName");
      fileText = req.getParameterString("fileText");
      if (!PopupDirectoryNavigatorWeblet.isValidFileName(fileName)) {
        action = "newFile";
        message = "Error: invalid file name";
        }
      else {
        // The file is only built after the name has passed isValidFileName, and the directory
        // check then runs on the combined path.
        File checkF  = new File(selectDir+WebAdmin.fileSeparator+fileName);
        if (!PopupDirectoryNavigatorWeblet.isInsideTopOrTrashDir(checkF)) {
          action = "newFile";
          message = "Error: directory not in the project directory";
          }
        else if (checkF.exists()) {
          action = "newFile";
          message = "Error: file alredy exists";
          }
        else {
          // Writing goes through FileWriter, so the text is encoded with the platform default
          // charset.
          BufferedWriter tfOut = new BufferedWriter(new FileWriter(checkF));
          tfOut.write(fileText);
          tfOut.close();
          fileSaved = 1;
          // Switching to editFile makes the read block below load the new file from disk, and the
          // form continues in update mode.
          action = "editFile";
          message = "File saved";
          filePath = checkF.getPath();
          // The hidden filePathB64 field must carry the new path, so the next Save posts
          // updateFile against this file rather than the original request value.
          filePathB64 = Base64Encoder.encodeForCGI(filePath);
          }
        }
      }

    // Both reading and writing pass this containment check first. On failure filePath is cleared
    // and the action set to editFile, so neither the read block nor the update block touches a
    // file, and only the error message is shown.
    if ((action.equalsIgnoreCase("editFile") || action.equalsIgnoreCase("updateFile")) && !PopupDirectoryNavigatorWeblet.isInsideTopOrTrashDir(new File(filePath))) {
      filePath = null;
      action = "editFile";
      message = "Error: file not in the project directory";
      }

    // Reads one char at a time through the buffered reader until read returns -1. An empty file
    // yields an empty text area.
    if (action.equalsIgnoreCase("editFile") && filePath != null) {
      File checkF  = new File(filePath);
      fileName = checkF.getName();
      StringBuffer sb = new StringBuffer();
      BufferedReader tfIn  = new BufferedReader(new FileReader(checkF));
      int c = tfIn.read();
      while (c != -1) {
        sb.append((char)c);
        c = tfIn.read();
        }
      tfIn.close();
      fileText = sb.toString();
      }

    // The whole file is overwritten with the submitted text. The text shown afterwards is the
    // request value, not a fresh read from disk.
    if (action.equalsIgnoreCase("updateFile")) {
      File checkF  = new File(filePath);
      fileName = checkF.getName();
      fileText = req.getParameterString("fileText");
      BufferedWriter tfOut = new BufferedWriter(new FileWriter(checkF));
      tfOut.write(fileText);
      tfOut.close();
      action = "editFile";
      message = "Update saved";
      }


    // The header comes after all file work, so its title reflects the final action: "New Text
    // File" only when a save failed back to newFile.
    htmlHeader(req, res, action);


    // After a successful save from the first var handler flow, the opener is sent to setInputFile
    // with the Base64 file name, not the full path. The popup then closes after 3000 ms through
    // PopupWindowClose from the header, and the form is never rendered.
    if (fileSaved != 0 && returnToVarHandler) {
      
      res.println( "<script type=\"text/javascript\">");
      res.println( "<!--");
      res.println( "opener.location.href = '/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?displayIndex="+dataRecordDetailsDisplayIndex+
                     "&action=setInputFile"+
                     "&preSelectedInputFileB64="+Base64Encoder.encodeForCGI(fileName)+"';");
      res.println( "window.setTimeout(\"PopupWindowClose()\", 3000);");
      res.println( "// -->");
      res.println( "</script>");
      res.println( "&nbsp;<BR>");
      res.println( "<FONT COLOR=\"RED\"><B>[window closes automatically]</B></FONT>");

      htmlFooter(res);
      return;
      }

    // If both return flags are true, only the branch above runs, because it returns first.
    if (fileSaved != 0 && returnToVarHandler2) {
      
      // Asks the admin service at WebAdmin.adminHost and adminPort for the text file var source
      // registered under this file name.
      ProxyAdminNetCmd adminHandle = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
      ProxySnifferVarSourceTextfile textfile = adminHandle.getVarSourceHandler().getVarSourceTextfile(fileName);
      String jumpParam = "";
      // When the service knows the file, the opener also jumps to it by its unique key. Otherwise
      // only the display index is passed.
      if (textfile != null)
        jumpParam = "&jumpToInputFileUniqueKeyB64="+Base64Encoder.encodeForCGI(textfile.getUniqueKey());
        
      res.println( "<script type=\"text/javascript\">");
      res.println( "<!--");
      res.println( "opener.location.href = '/syteto/webadmininterface/DataRecordVarHandlerIframeWeblet?displayIndex="+dataRecordDetailsDisplayIndex+jumpParam+"';");
      res.println( "window.setTimeout(\"PopupWindowClose()\", 3000);");
      res.println( "// -->");
      res.println( "</script>");
      res.println( "&nbsp;<BR>");
      res.println( "<FONT COLOR=\"RED\"><B>[window closes automatically]</B></FONT>");

      htmlFooter(res);
      return;
      }


    // The form posts back to this same request URL. selectDirB64 travels as a hidden field so the
    // directory survives each round trip.
    res.println( "<FORM ACTION=\""+req.getRequest()+"\" NAME=\"inputForm\" ID=\"inputFormId\" METHOD=POST>");
    res.println( "<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\""+escapeHtml(selectDirB64)+"\">");

    res.println( "<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
    res.println( "<TR BGCOLOR=\"#CCCCCC\">");
    res.println( "<TD NOWRAP HEIGHT=24>&nbsp;<B>File:</B>&nbsp;</TD>");
    // Only newFile shows an editable name field, limited to 50 characters. Other actions show the
    // name as fixed bold text.
    if (action.equalsIgnoreCase("newFile")) {
      res.println( "<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT NAME=\"fileName\" VALUE=\""+escapeHtml(fileName)+"\" SIZE=50 MAXLENGTH=50>&nbsp;</TD>");
      }
    else {
      String xmlTempLink = "";
      if (filePath != null) {
        // A help icon is added only when the file is detected as a load test XML template or
        // template set. The icon calls PopupHelpLoadTestXmlTemplate from the header script.
        boolean xmlTemp = (PopupDirectoryNavigatorMime.isLoadTestXmlTemplate(new File(filePath)) ||
                           PopupDirectoryNavigatorMime.isLoadTestXmlTemplateSet(new File(filePath))); 
        if (xmlTemp) xmlTempLink = "&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpLoadTestXmlTemplate()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help: Load Test XML Template\"></A>";
        }
      res.println( "<TD NOWRAP>&nbsp;<B>"+escapeHtml(fileName)+"</B>"+xmlTempLink+"&nbsp;</TD>");
      }
    res.println( "<TD NOWRAP WIDTH=100%>&nbsp;&nbsp;&nbsp;Directory: "+Lib.toHtmlText(selectDir)+"</TD>");
    res.println( "</TR>");
    res.println( "<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>");
    res.println( "<TR BGCOLOR=\"#EEEEEE\">");
    res.println( "<TD NOWRAP VALIGN=TOP>&nbsp;<B>Text:</B>&nbsp;</TD>");
    res.println( "<TD NOWRAP COLSPAN=2>&nbsp;<TEXTAREA NAME=\"fileText\" ID=\"fileTextId\" COLS=256 ROWS=31>"+escapeHtml(fileText)+"</TEXTAREA>&nbsp;</TD>");
    res.println( "</TR>");
    res.println( "<TR><TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14></TD></TR>");
    // The newFile form posts saveNewFile. It carries each return flag and the display index
    // forward so the branches above can act after the save.
    if (action.equalsIgnoreCase("newFile")) {
      res.println( "<TR>");
      String saveLabel = "Save";
      if (returnToVarHandler) 
        saveLabel = "Save &amp; Return to Var Handler";
      res.println( "<TD WIDTH=100><INPUT TYPE=SUBMIT VALUE=\""+saveLabel+"\"></TD>");
      // A non-empty message is shown in red with a short timestamp, so repeated saves are visibly
      // distinct.
      if (message.length() > 0)
        res.println( "<TD NOWRAP COLSPAN=2>&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\"><B>"+message+"</B>&nbsp;&nbsp;&nbsp;"+ZoneTime.dateToShortString(false)+"</FONT>&nbsp;</TD>");
      else
        res.println( "<TD NOWRAP COLSPAN=2>&nbsp;</TD>");
      res.println( "</TR>");
      res.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"saveNewFile\">");
      if (returnToVarHandler) {
        res.println( "<INPUT TYPE=HIDDEN NAME=\"returnToVarHandler\" VALUE=\"true\">");
        res.println( "<INPUT TYPE=HIDDEN NAME=\"dataRecordDetailsDisplayIndex\" VALUE=\""+dataRecordDetailsDisplayIndex+"\">");
        }
      if (returnToVarHandler2) {
        res.println( "<INPUT TYPE=HIDDEN NAME=\"returnToVarHandler2\" VALUE=\"true\">");
        res.println( "<INPUT TYPE=HIDDEN NAME=\"dataRecordDetailsDisplayIndex\" VALUE=\""+dataRecordDetailsDisplayIndex+"\">");
        }
      }
    // The edit form posts updateFile together with filePathB64, which identifies the file to
    // overwrite on the next submit.
    if (action.equalsIgnoreCase("editFile")) {
      res.println( "<TR>");
      res.println( "<TD WIDTH=100><INPUT TYPE=SUBMIT VALUE=\"Save\"></TD>");
      if (message.length() > 0)
        res.println( "<TD NOWRAP COLSPAN=2>&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=\"RED\"><B>"+message+"</B>&nbsp;&nbsp;&nbsp;"+ZoneTime.dateToShortString(false)+"</FONT>&nbsp;</TD>");
      else
        res.println( "<TD NOWRAP COLSPAN=2>&nbsp;</TD>");
      res.println( "</TR>");
      res.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"updateFile\">");
      res.println( "<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\""+escapeHtml(filePathB64)+"\">");
      }
    res.println( "</TABLE>");


    res.println( "</FORM>");

    htmlFooter(res);
    }


  /**
   * Emits the page head, body tag and shared script functions. PopupWindowClose and
   * handleKeyDownEvent must be defined here, because the redirect branches and the footer call
   * them.
   */
  private void htmlHeader(HttpRequest req, HttpResponse res, String action) throws IOException {
    String title = "Edit Text File";
    if (action.equalsIgnoreCase("newFile")) 
      title = "New Text File";
      
    res.println( "<HTML>");
    res.println( "<HEAD>");
    res.println( "<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    res.println( "<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    res.println( "<TITLE>PRX: "+title+"</TITLE>");
    res.println( "<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    res.println( "</HEAD>");

    // SssiGetHtmlBody builds the BODY tag from the given link colours and the request.
    res.println( SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", req));

    res.println( "<script type=\"text/javascript\">");
    res.println( "<!--");
    res.println( "window.focus();");
    res.println( "function PopupWindowAboutProxySniffer() {");
    res.println( "F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    res.println( "}");
    res.println( "function PopupHelp() {");
    res.println( "F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigator.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    res.println( "}");
    res.println( "function PopupHelpLoadTestXmlTemplate() {");
    res.println( "F = window.open(\"/syteto/webadmininterface/htdocs/helpLoadTestXmlTemplate.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    res.println( "}");
    res.println( "function PopupNotImplemented() {");
    res.println( "F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    res.println( "}");

    res.println( "");
    // Returns focus to the opener window only when it still exists and is open, then closes the
    // popup.
    res.println( "function PopupWindowClose() {");
    res.println( "if (window.opener && !window.opener.closed) window.opener.focus();");
    res.println( "window.close();");
    res.println( "return false;");
    res.println( "}");

    // Ctrl+S in the text area submits the form
    res.println( "function handleKeyDownEvent(evt) {");
    res.println( "if (evt) {");
    // Uses charCode when it is set and otherwise keyCode. 83 and 115 are the codes for 'S' and
    // 's', so Ctrl plus either case triggers a submit.
    res.println( "  var unicode = evt.charCode? evt.charCode : evt.keyCode;");
    res.println( "  if (evt.ctrlKey && ((unicode == 83) || (unicode == 115))) {");
    res.println( "    evt.preventDefault();");
    res.println( "    document.getElementById(\"inputFormId\").submit();");
    res.println( "    return false;");
    res.println( "    }");
    res.println( "  }");
    res.println( "else {");
    // With no event argument, the global event is used instead. Keycode 19 is the control
    // character produced by Ctrl+S.
    res.println( "  if (event.keyCode == 19) {");
    res.println( "    document.getElementById(\"inputFormId\").submit();");
    res.println( "    return false;");
    res.println( "    }");
    res.println( "  }");
    res.println( "}");
    res.println( "// -->");
    res.println( "</script>");

    res.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    res.println( "<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    res.println( "<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    res.println( "<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Project Navigator - "+title+"</SPAN></TD>");



    res.println( "<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    res.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    res.println( "<TR>");
    res.println( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    res.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    res.println( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    res.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println( "</TR>");
    res.println( "<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    res.println( "<TR>");
    res.println( "<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    res.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    res.println( "<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    res.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    res.println( "</TR>");
    res.println( "</TABLE>");
    res.println( "</TD>");

    res.println( "</TR></TABLE>");


    res.println( "<HR SIZE=1>");
    }


  /**
   * The ampersand is replaced first, so the entities added afterwards are not escaped twice. For
   * example, "a<b" becomes "a&lt;b", whereas replacing & last would give "a&amp;lt;b". A null
   * input returns null.
   */
  private static String escapeHtml(String s) {
    if (s == null)
      return null;
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }


  /**
   * Registers the key handler on the fileTextId text area, using addEventListener in the capture
   * phase where it exists and onkeypress otherwise. It then moves focus into the text area.
   */
  private void htmlFooter(HttpResponse res) {

    res.println( "<script type=\"text/javascript\">");
    res.println( "<!--");
    res.println( "");
    res.println( "if(document.addEventListener)");
    res.println( "\tdocument.getElementById(\"fileTextId\").addEventListener(\"keypress\", handleKeyDownEvent, true);");
    res.println( "else");
    res.println( "\tdocument.getElementById(\"fileTextId\").onkeypress = handleKeyDownEvent;");

    res.println( "");
    res.println( "document.getElementById(\"fileTextId\").focus();");
    res.println( "");
    res.println( "// -->");
    res.println( "</script>");

    res.println( "</BODY>");
    res.println( "</HTML>");
    }


}
