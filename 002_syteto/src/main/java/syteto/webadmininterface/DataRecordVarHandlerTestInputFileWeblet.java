/*
 * Renders an HTML page that previews how a text input file, defined as a variable source in the
 * proxy sniffer, will be split into variables. execute takes the var handler and var source
 * handler from an AdminNet connection and decodes the Base64 key from the request. It uses the key
 * to look up the textfile source, resolves the file name against the user's current project
 * directory, and builds a sequential or random reader according to the source's line order. It
 * then prints a grid of 100 columns and at most 20 lines, with the variable names assigned to each
 * column above it. htmlHeader and htmlFooter wrap each page execute returns normally, and
 * countTotalValidLines rereads the file separately when more lines remain after the preview.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.AbstractInputFileReader;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.VarInputFileReader;
import syteto.utils.VarRandomInputFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DataRecordVarHandlerTestInputFileWeblet implements HttpdWebletInterface {

  /**
   * Evaluated once when the class loads. It is used only as the fallback directory when the user's
   * web context has no current project directory.
   */
  private final static String TOP_DIR = WebAdmin.getMyTestsPath();

// execute 
public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {

  // Connect to sniffer AdminNet and get its VarHandler
  ProxyAdminNetCmd sniffer = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
  // The var handler is used later to select the extractors bound to this source, and the var
  // source handler is used to find the source itself.
  ProxySnifferVarHandler varHandler = sniffer.getVarHandler();
  ProxySnifferVarSourceHandler varSourceHandler = sniffer.getVarSourceHandler();

  // Get textfile instance to verify
  String uniqueKeyB64 = null;
  String uniqueKeyS = null;
  ProxySnifferVarSourceTextfile varSourceTextfile = null;
  // Without this parameter, uniqueKeyS and varSourceTextfile stay null, so the page ends with the
  // invalid-definition error, and htmlHeader omits the refresh query string.
  uniqueKeyB64 = request.getParameter("uniqueKeyB64");
  if (uniqueKeyB64 != null) {
    Base64Decoder decoder = new Base64Decoder(uniqueKeyB64, true);
    uniqueKeyS = decoder.processString();
    // The decoded string is the lookup key, and the result is cast straight to a textfile source.
    varSourceTextfile = (ProxySnifferVarSourceTextfile)varSourceHandler.getVarSource(uniqueKeyS);
  }

  // output html header, write JavaScript and StyleSheet
  htmlHeader(request, response, uniqueKeyB64);

  // spacer
  response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");

  // check that we found the instance to verify
  if (varSourceTextfile == null) {
    // Reached whenever varSourceTextfile is null, either because the parameter was absent or
    // because the handler returned nothing for the key.
    response.println("<FONT COLOR=RED><B>Error: input file definition not longer valid.</B></FONT>");
    htmlFooter(response);
    return;
  }

  // get filename
  String filename = varSourceTextfile.getFilename();
  // has filename an "absolute" path ?
  boolean isAbsolute = (filename.indexOf(File.pathSeparator) != -1 || filename.indexOf(File.separator) != -1);
  // A name counts as absolute if it contains File.pathSeparator or File.separator anywhere. On
  // Unix, "data.txt" is relative while "sub/data.txt" is treated as absolute and ends in the error
  // block after this branch.
  if (isAbsolute == false) {

    // get default path for test input files
    String defaultTestsPath = TOP_DIR;

    // get current project navigator directory, if path does not include a "/" | "\"
    String currentProjectDir = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
    // Relative names are resolved against the user's project directory, falling back to TOP_DIR.
    if (currentProjectDir == null) currentProjectDir = defaultTestsPath;

    // check that we can read the input file
    String inputFileFilename = currentProjectDir + File.separator + filename;
    File inputFile = new File(inputFileFilename);
    // canRead is false both for a missing file and for an unreadable one. Either way, the page
    // offers the Project Navigator and stops before any reader is created.
    if (inputFile.canRead() == false) {
      response.println("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3>");
      response.println("<TR BGCOLOR=\"#CCCCCC\">");
        response.println("<TD NOWRAP ALIGN=CENTER>");
        response.println("<A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Project Navigator\"></A>"); // 20x20
        response.println("<SPAN CLASS=\"icontext\"><BR>Project<BR>Navigator</SPAN>");
        response.println("</TD>");
      response.println("<TD NOWRAP>");
        // The short path form of the project directory is shown here, while the full file path
        // appears in the error text.
        response.println("&nbsp;&nbsp;<B>Current Project Navigator Directory</B>: " + WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectoryShortPath() + "<BR>&nbsp;&nbsp;<FONT COLOR=RED><B>Error: unable to open file " + inputFileFilename + " in current Project Navigator directory</B></FONT><BR>");
        response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP>&nbsp;&nbsp;You may copy an existing file to the current Project Navigator directory - or you may use a text editor or the Project Navigator to create a new input file: </TD><TD NOWRAP><A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileNew.gif\" WIDTH=20 HEIGT=20 BORDER=0 ALT=\"\"></A></TD></TR></TABLE>");
        response.println("</TD>");
      response.println("</TR>");
      response.println("</TABLE><P>&nbsp;<BR>");
      htmlFooter(response);
      return;
    }

    // create instance of input file reader based on varSourceTextfile
    AbstractInputFileReader inputFileReader = null;
    // Line order 1 selects the sequential reader and 2 the random one. Both receive the same
    // comment tag, delimiter, EOF action and trim flag from the source definition.
    if (varSourceTextfile.getLineOrder() == 1) {
      // sequential line order
      VarInputFileReader sequentialReader = new VarInputFileReader(inputFileFilename, varSourceTextfile.getCommentTag(), varSourceTextfile.getVarDelimiter(), varSourceTextfile.getEofAction());
      sequentialReader.setTrimValues(varSourceTextfile.trimExtractedVars());
      inputFileReader = sequentialReader;
    }
    if (varSourceTextfile.getLineOrder() == 2) {
      // random line order
      VarRandomInputFileReader randomReader = new VarRandomInputFileReader(inputFileFilename, varSourceTextfile.getCommentTag(), varSourceTextfile.getVarDelimiter(), varSourceTextfile.getEofAction());
      randomReader.setTrimValues(varSourceTextfile.trimExtractedVars());
      inputFileReader = randomReader;
    }

    // Select active VarExtractors for varSourceTextfile
    varHandler.selectVarsAndExtractors(varSourceTextfile.getUniqueKey());
    // This runs directly after selecting by this source's unique key, so vars holds the extractors
    // chosen for this source. Only those of type 30 are used below to label columns.
    ProxySnifferVarExtractorDataInstance[] vars = varHandler.getSelectedVarExtractors();


    // read first line, to figure out, if the file is empty
    boolean nextLineFound = false;
    try {
      // One line is read ahead to detect an empty file, and that same line becomes the first data
      // row in the loop below. An IOException is swallowed and leaves nextLineFound false, so a
      // read failure is reported as an empty file.
      nextLineFound = inputFileReader.getNextLine();
    } catch (IOException e) {
    }
    // empty file ?
    if (nextLineFound == false) {
      response.println("<B><FONT COLOR=\"RED\">No valid lines in input file - file empty ?</FONT></B>");
      htmlFooter(response);
      return;
    }

    // Counts printed data rows. Because the while condition pre-increments, rows 1 through 20 are
    // printed, and on the 21st test the condition fails.
    int lineNum = 0;
    response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0>");

    // file name, ...
    response.println("<TR BGCOLOR=\"#7CC7F0\" " + "style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\"" + "><TD COLSPAN=100 NOWRAP><B>Input File: " + varSourceTextfile.getFilename() + "</B>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Project Navigator Path = " + inputFileFilename + "</TD></TR>");

    // Include table header with var names
    response.print("<TR BGCOLOR=\"#CCCCCC\">");
    // Each of the fixed 100 columns gets one header cell per type-30 extractor whose line column
    // equals col. Two variables mapped to column 3 therefore give two cells for column 3, and a
    // column with no mapping gets a single "---" cell.
    for (int col = 1; col <= 100; col++) {
      boolean hasData = false;
      for (int v = 0; v < vars.length; v++) {
        // extractor type 30: input file extractor
        if (vars[v].getExtractorType() == 30) {
          ProxySnifferVarExtractorInputFile varExtractor = (ProxySnifferVarExtractorInputFile)vars[v];
          if (varExtractor.getLineColumn() == col) {
            hasData = true;
            // Variable names are escaped with Lib.toHtmlText before being written into the page.
            response.print("<TD NOWRAP>" + col + ": <B>" + Lib.toHtmlText(varExtractor.getVarName()) + "</B></TD>");
          }
        }
      }
      if (hasData == false) response.print("<TD NOWRAP>" + col + ": ---</TD>");
    }
    response.println("</TR>");
    // output data lines, including the first line that has been read before by getNextLine()
    while (nextLineFound && ++lineNum <= 20) {
      response.print("<TR BGCOLOR=\"#EEEEEE\">");
      for (int col = 1; col <= 100; col++) {
        response.print("<TD NOWRAP>");
        String lineVar = null;
        try {
          // A RuntimeException from getLineVar is treated the same as a null value and shown as
          // [null]. Real values are wrapped in blue quotes so that leading or trailing spaces,
          // which the trim setting affects, stay visible.
          lineVar = inputFileReader.getLineVar(col);
        } catch (RuntimeException e) {
        }
        if (lineVar != null) 
          response.println("<FONT COLOR=\"BLUE\">'</FONT>" + Lib.toHtmlText(lineVar) + "<FONT COLOR=\"BLUE\">'</FONT>");
        else
          response.println("[null]");
        response.print("</TD>");
      }
      response.println("</TR>");
      // file scope 3: global input file
      if (varSourceTextfile.getFileScope() == 3) break;
      // This read is outside any try block, so an IOException here propagates out of execute.
      nextLineFound = inputFileReader.getNextLine();
    }

    response.println("</TABLE>");

    // bottom line
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
    // The scope 3 check comes first because nextLineFound is still true in that case and would
    // otherwise trigger the line count.
    if (varSourceTextfile.getFileScope() == 3)
      response.println("[only one input line supported for global input files]<BR>");
    else {
      // If nextLineFound is false, the reader ran out within 20 rows. Otherwise the preview
      // stopped at 20 rows with more lines left, and countTotalValidLines rereads the whole file
      // to report the total.
      if (nextLineFound == false) 
        response.print("[EOF]&nbsp;&nbsp;&nbsp;");
      else
        response.print("<B>[reading of first 20 input lines tested / total valid lines in file = <FONT COLOR=\"BLUE\">" + countTotalValidLines(inputFileFilename, varSourceTextfile.getCommentTag()) + "</FONT>]</B>&nbsp;&nbsp;&nbsp;&nbsp;");
      response.print("<FONT COLOR=\"RED\">");
        // The source's parsing settings are echoed so that the preview can be matched to its
        // configuration.
        response.print("line order = " + varSourceTextfile.getLineOrderText() + "&nbsp;&nbsp;&nbsp;");
        response.print("trim values = " + (varSourceTextfile.trimExtractedVars()) + "&nbsp;&nbsp;&nbsp;");
        response.print("EOF action = " + varSourceTextfile.getEofActionText());
      response.print("</FONT>");
      response.println("<BR>");
    }

    // HTML footer
    htmlFooter(response);
    // This return keeps the relative-path branch from falling through into the absolute-path error
    // below.
    return;
  }

  // complain about absolut input file path
  response.println("<FONT COLOR=RED><B>Error: absolute file paths for input files are not supported:</B></FONT> <B>" + filename + "</B><P>");
  response.println("<TABLE BORDER=1 CELLSPACING=0 CELLPADDING=3>");
  response.println("<TR BGCOLOR=\"#CCCCCC\">");
    response.println("<TD NOWRAP ALIGN=CENTER>");
    response.println("<A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Project Navigator\"></A>"); // 20x20
    response.println("<SPAN CLASS=\"icontext\"><BR>Project<BR>Navigator</SPAN>");
    response.println("</TD>");
  response.println("<TD NOWRAP>");
    response.println("&nbsp;&nbsp;<B>Current Project Navigator Directory</B>: " + WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory() + "<BR>&nbsp;&nbsp;<FONT COLOR=RED><B>Error: absolute file paths for input files are not supported</B></FONT><BR>");
    response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR><TD NOWRAP>&nbsp;&nbsp;You may copy an existing file to the current Project Navigator directory or you may create a new file inside Project Navigator by using this icon:&nbsp;</TD><TD NOWRAP><A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileNew.gif\" WIDTH=20 HEIGT=20 BORDER=0 ALT=\"\"></A></TD></TR></TABLE>");
    response.println("</TD>");
  response.println("</TR>");
  response.println("</TABLE><P>&nbsp;<BR>");

  // HTML footer
  htmlFooter(response);
}



// create HTML header
private void htmlHeader(HttpRequest request, HttpResponse response, String uniqueKeyB64) throws IOException {   
  // create page refresh query string
  String requestRefresh = "";
  // The key is escaped because it goes inside a double-quoted href. Base64 characters such as '+',
  // '/' and '=' pass through unchanged.
  if (uniqueKeyB64 != null) requestRefresh = "?uniqueKeyB64=" + htmlAttributeText(uniqueKeyB64);
  // header
  response.println("<HTML>");
  response.println("<HEAD>");
  response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
  response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
  response.println("<TITLE>PRX: Input File Parsing</TITLE>");
  response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
  response.println("</HEAD>");
  // The BODY tag comes from SssiGetHtmlBody with the link colours passed in. htmlFooter later
  // closes it.
  response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
  // JavaScript functions
  response.println("<script type=\"text/javascript\">");
  response.println("<!--");
  response.println("window.focus();");
  response.println("function PopupWindowAboutProxySniffer() {");
  response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
  response.println("}");
  response.println("function PopupHelp() {");
  response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpVarHandlerTestInputFile.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
  response.println("}");
  response.println("function PopupNotImplemented() {");
  response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
  response.println("}");
  response.println("");
  response.println("function PopupWindowClose() {");
  response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
  response.println("window.close();");
  response.println("return false;");
  response.println("}");
  // The navigator popup appends params to its URL. Every link on this page passes an empty string.
  response.println("function PopupWindowDirectoryNavigator(params) {");
  response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\" + params, \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
  response.println("}");
  response.println("// -->");
  response.println("</script>");
  // icon bar
  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">Var Handler - Verify Input File Parsing</SPAN></TD>");
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>"); // size: 31x19            
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");            
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDirectoryNavigator('')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Project Navigator\"></A></TD>"); // 20x20
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>"); 
        // Refresh reloads the same request path with the same source key, so the preview is
        // rebuilt from the file's current contents.
        response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + requestRefresh + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 
      response.println("</TR>");
      response.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
      response.println("<TR>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help<BR>&nbsp;</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Project<BR>Navigator</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh<BR>&nbsp;</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close<BR>&nbsp;</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");        
      response.println("</TR>");
      response.println("</TABLE>");
    response.println("</TD>");
  response.println("</TR></TABLE>");

  // horizontal line
  response.println("<HR SIZE=1>");
}



// convert text for use inside a double-quoted HTML attribute value
private static String htmlAttributeText(String text) {
  // Leaves 16 characters of headroom for entity expansion. For example, a"b becomes a&quot;b,
  // growing by five characters. Its only caller ensures text is non-null.
  StringBuffer sb = new StringBuffer(text.length() + 16);
  for (int i = 0; i < text.length(); i++) {
    char c = text.charAt(i);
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



// create HTML footer
private void htmlFooter(HttpResponse response) {
  // Closes the BODY and HTML opened by htmlHeader. Every return in execute calls this first.
  response.println("</BODY>");
  response.println("</HTML>");
}



// count total valid lines in input file
private int countTotalValidLines(String fullPathFilename, String commentTag) {    
  // Counting ignores everything from the first occurrence of commentTag onward and then skips
  // lines that are blank after trimming. With "#" as the tag, "a;b # x" counts but "   # note"
  // does not.
  int numLines = 0;
  BufferedReader inbr = null;
  try {
    // Opens its own reader, independent of inputFileReader, so the count covers the whole file no
    // matter how far the preview has read.
    inbr = new BufferedReader(new FileReader(fullPathFilename));
    String line = inbr.readLine();
    while (line != null) {
      // remove comment from line
      if (commentTag != null && commentTag.length() > 0) {
        int pos = line.indexOf(commentTag);
        if (pos >= 0) line = line.substring(0, pos);
      }
      if (line.trim().length() == 0) { // empty lines are ignored !!!
        line = inbr.readLine();
        continue;
      }
      numLines++;
      line = inbr.readLine();
    }
    inbr.close();
  } catch (Exception e) {
    if (inbr != null) {
      try { inbr.close(); } catch (Exception ec) { }
      e.printStackTrace();
    }
  }    
  // finished 
  return numLines;
}

}
