/*
 * Serves a popup page for attaching, replacing, re-describing or deleting the screenshot of one
 * recorded page break. Each request loads the page's proxy data record through an admin network
 * command, then reads the clipboard image with a capture thread. It applies the requested action
 * to the proxy, to the loaded record and to the session's display list cache, then renders HTML
 * according to whether a screenshot is stored after the action and whether a new capture exists.
 * Images are put into WebAdminHashtable under keys that match the query parameters of the image
 * URLs the page emits.
 */
package syteto.webadmininterface;

import syteto.appserver.ScreenshotImageCaptureThread;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;
import syteto.utils.ScreenshotImage;

import java.io.IOException;

/**
 * Weblet whose whole work happens in execute; the helpers only write the fixed page head and the
 * closing tags.
 */
public class PopupPageBreakScreenshotWeblet implements HttpdWebletInterface {
  /**
   * Thumbnail width in pixels; every thumbnail height is scaled from it to keep the aspect ratio,
   * e.g. a 1280x1024 image gives 180*1024/1280 = 144.
   */
  private static int DISP_SCREENSHOT_WIDTH = 180;

  public PopupPageBreakScreenshotWeblet() {
  }

  /**
   * Runs in a fixed order: fetch record, capture clipboard, apply at most one action, write
   * header, write body, write message and auto-close script, write footer. Exceptions from the
   * admin commands or the capture thread propagate to the caller.
   */
  public void execute(HttpRequest httpRequest, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
    // pageId selects the record on the proxy side; pageNr is only shown in titles and carried
    // along in hidden fields so follow-up posts keep it.
    long pageId = httpRequest.getParameterAsLong("pageId");
    int pageNr = httpRequest.getParameterAsInt("pageNr");
    ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
    ProxyDataRecord proxyDataRecord = proxyAdminNetCmd.getRecordVectorElementById(pageId);
    HttpPageBreak httpPageBreak = proxyDataRecord.getHttpPageBreak();
    // Reflects the state before any action; the add and remove branches update it so that the
    // header and body render the state after the action.
    boolean screenshotImageStored = httpPageBreak.getScreenshotImage()!=null;
    
    // The rendered forms send addScreenshot or setScreenshotText, and the delete link sends
    // removeScreenshot; the Retry Capture forms send no action field at all.
    String action = httpRequest.getParameterString("action");
    String userMessage = "";
    // Used as a flag; any nonzero value makes the page emit the script that closes the popup after
    // three seconds.
    int screenshotStored = 0;

    // take the screenshot that the user put on the clipboard
    ScreenshotImageCaptureThread screenshotImageCaptureThread = new ScreenshotImageCaptureThread();
    // The capture runs on its own thread so the wait for it can be bounded.
    screenshotImageCaptureThread.start();
    // join returns after ten seconds at most, whether or not the thread has finished, and the
    // image is read right after.
    screenshotImageCaptureThread.join(10000); // max 10 sec
    ScreenshotImage screenshotImage = screenshotImageCaptureThread.getScreenshotImage();
    // The thumbnail URLs without an md5 or imageIndex parameter read this key; removing it when
    // nothing was captured keeps an earlier request's capture from showing.
    if (screenshotImage!=null) WebAdminHashtable.setAttribute("screenshotImage",screenshotImage);
    else WebAdminHashtable.removeAttribute("screenshotImage");
    
    // An add request without a captured image changes nothing: there is no message, no auto-close,
    // and the page simply shows the capture prompt again.
    if (action.equalsIgnoreCase("addScreenshot") && screenshotImage!=null) {
      // Kept before screenshotImageStored is overwritten below, so the message can tell a
      // replacement from a first add.
      boolean alreadyStored = screenshotImageStored;
      // store screenshot image for page break
      String screenshotText = httpRequest.getParameterString("screenshotText").trim();
      screenshotImage.setTextDescription(screenshotText);
      // The proxy copy is updated first, then the record loaded above and the cached record, so
      // this page and the display list show the same image.
      proxyAdminNetCmd.setPageBreakScreenshot(pageId,screenshotImage);
      // set screenshot in display list cache
      httpPageBreak.setScreenshotImage(screenshotImage);
      screenshotImageStored = true;
      DisplayListCache displayListCache = new DisplayListCache();
      // The cache is rebuilt from the session and looked up by record id; a record missing from it
      // is skipped rather than added back.
      displayListCache.getFromSession(httpRequest);
      DisplayListCacheItem displayListCacheItem = displayListCache.getItem(proxyDataRecord.getId());
      if (displayListCacheItem!=null) { // might happen that already purged from cache, in this case do not add to cache, as will be purged anyhow
        displayListCacheItem.getProxyDataRecord().getHttpPageBreak().setScreenshotImage(screenshotImage);
      }
      if (alreadyStored) userMessage = "Screenshot replaced";
      else userMessage = "Screenshot added";
      screenshotStored = 1;
    }

    // Requires a stored screenshot, because getScreenshotImage() is dereferenced below without a
    // null check; the form that posts this action is rendered only in the stored-screenshot view.
    if (action.equalsIgnoreCase("setScreenshotText")) {
      String screenshotText = httpRequest.getParameterString("screenshotText").trim();
      // Only the description changes on the proxy side; the image itself stays as it is.
      proxyAdminNetCmd.setPageBreakScreenshotText(pageId,screenshotText);
      httpPageBreak.getScreenshotImage().setTextDescription(screenshotText);
      // set screenshot text in display list cache
      DisplayListCache displayListCache = new DisplayListCache();
      displayListCache.getFromSession(httpRequest);
      DisplayListCacheItem displayListCacheItem = displayListCache.getItem(proxyDataRecord.getId());
      if (displayListCacheItem!=null) { // might happen that already purged from cache, in this case do not add to cache, as will be purged anyhow
        // The cached record is assumed to carry an image too, since it is reached through the same
        // getScreenshotImage() chain.
        displayListCacheItem.getProxyDataRecord().getHttpPageBreak().getScreenshotImage().setTextDescription(screenshotText);
      }
      userMessage = "Screenshot comment updated";
      screenshotStored = 1;
    }

    // Reached through the delete link built in the stored view, so it arrives as query parameters
    // rather than a form post.
    if (action.equalsIgnoreCase("removeScreenshot")) {
      proxyAdminNetCmd.removePageBreakScreenshot(pageId);
      // set screenshot in display list cache
      httpPageBreak.setScreenshotImage(null);
      // Cleared so the header says Add instead of Modify and the new-screenshot view is rendered
      // in place of the stored one.
      screenshotImageStored = false;
      DisplayListCache displayListCache = new DisplayListCache();
      displayListCache.getFromSession(httpRequest);
      DisplayListCacheItem displayListCacheItem = displayListCache.getItem(proxyDataRecord.getId());
      if (displayListCacheItem!=null) { // might happen that already purged from cache, in this case do not add to cache, as will be purged anyhow
        displayListCacheItem.getProxyDataRecord().getHttpPageBreak().setScreenshotImage(null);
      }
      userMessage = "Screenshot deleted";
      screenshotStored = 1;
    }

    // Must come after the actions, since the title depends on the updated stored flag and the
    // header opens the HTML body that the rest of execute writes into.
    htmlHeader(httpRequest,response,pageNr,screenshotImageStored);

    response.println(
      "<I>Note: adding screenshots is optional and not required for test execution. The captured screenshots are "+
      "displayed in the load test result detail report as additional mnemonic.</I>"+
      "<BR>&nbsp;<BR>");

    // ======================================================================= new screenshot

    if (!screenshotImageStored) {
      // With nothing stored, the page either offers the captured image for adding or asks the user
      // to capture one.
      if (screenshotImage!=null) {
        // ask for comment
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // Integer arithmetic truncates, e.g. 800x600 gives 180*600/800 = 135; an image of width 0
        // would throw ArithmeticException here.
        int screenshotHeight = DISP_SCREENSHOT_WIDTH * screenshotImage.getHeight() / screenshotImage.getWidth();
        response.println("<TD NOWRAP VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?width="+DISP_SCREENSHOT_WIDTH+"\" WIDTH="+DISP_SCREENSHOT_WIDTH+" HEIGHT="+screenshotHeight+"></TD>");
        // care for minimum popup width (not exact)
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
        response.println("<TD NOWRAP VALIGN=TOP>");
        // This first form carries no action field, so submitting it only repeats the capture and
        // redraws the page.
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP class=\"smallFormText\">"+
          "<FORM style=\"display: inline\" ACTION=\""+httpRequest.getRequest()+"\" METHOD=POST>"+
          "");
        response.println("<INPUT TYPE=HIDDEN NAME=\"pageId\" VALUE=\""+pageId+"\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"pageNr\" VALUE=\""+pageNr+"\">");
        response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Retry Capture\">");
        response.println("</FORM></TD><TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Select other window and press &lt;Alt&gt; &lt;Print Screen&gt;</TD></TR></TABLE>");
        response.println("<HR SIZE=1>");
        response.println("<B><DIV class=\"smallFormText\">&nbsp;Add Screenshot:</DIV></B><BR>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        // Add form: the comment typed here reaches the addScreenshot branch as screenshotText and
        // is trimmed there.
        response.println(
          "<FORM style=\"display: inline\" ACTION=\""+httpRequest.getRequest()+"\" METHOD=POST>"+
          "");
        response.println("<INPUT TYPE=HIDDEN NAME=\"pageId\" VALUE=\""+pageId+"\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"pageNr\" VALUE=\""+pageNr+"\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addScreenshot\">");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Screenshot Comment (optional):</TD>");
        response.println("</TR>");
        response.println("<TR>");
        response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"screenshotText\" SIZE=60 MAXLENGTH=80></TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
        String title = "Add Screenshot to Page Break #"+pageNr;
        response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\""+title+"\">");
        response.println("</FORM>");
        response.println("</TD>");
        response.println("</TR></TABLE>");
      } else {
        // Shown when the capture thread returned no image; the user is told to copy a window to
        // the clipboard and retry.
        response.println("<B><FONT COLOR=\"RED\">No Screenshot available:</FONT></B></BR>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        response.println("1. Select other window and press &lt;Alt&gt; &lt;Print Screen&gt; to capture the screenshot.<BR>");
        response.println("2. Click in this window to Retry Capture.<BR>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
        response.println(
          "<FORM style=\"display: inline\" ACTION=\""+httpRequest.getRequest()+"\" METHOD=POST>"+
          "");
        response.println("<INPUT TYPE=HIDDEN NAME=\"pageId\" VALUE=\""+pageId+"\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"pageNr\" VALUE=\""+pageNr+"\">");
        response.println("<INPUT TYPE=SUBMIT VALUE=\"Retry Capture\">");
        response.println("</FORM>");
        response.println("&nbsp;<BR>");
      }
    }

    // ======================================================================= stored screenshot

    if (screenshotImageStored) {
      // The stored image is registered under its md5 so the full-size popup can fetch it by that
      // key.
      String screenshotImageStoredMD5 = httpPageBreak.getScreenshotImage().calcMD5();
      WebAdminHashtable.setAttribute("md5ScreenshotImage"+screenshotImageStoredMD5,httpPageBreak.getScreenshotImage());
      // PopupFullTempScreenshotImageWeblet, defined in the header script, opens the full-size
      // window from the md5 and the image dimensions.
      String storedScreenshotURL = "javascript:PopupFullTempScreenshotImageWeblet('"+screenshotImageStoredMD5+"',"+httpPageBreak.getScreenshotImage().getWidth()+","+httpPageBreak.getScreenshotImage().getHeight()+")";
      // Matches imageIndex=2 in the stored thumbnail URL below, keeping it apart from the fresh
      // capture under screenshotImage.
      WebAdminHashtable.setAttribute("screenshotImage2",httpPageBreak.getScreenshotImage());

      // Removal is a plain GET link carrying pageId, pageNr and the action in the query string.
      String deleteUrl = httpRequest.getRequest()+"?pageId="+pageId+"&pageNr="+pageNr+"&action=removeScreenshot";
      // Three columns (stored, a spacer spanning all rows, new) and three rows: headings,
      // thumbnails and forms.
      response.println("<TABLE BORDER=0 CELLPADDING=4 CELLSPACING=1>");
      response.println("<TR>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP><A HREF=\""+deleteUrl+"\" TITLE=\"Delete Screenshot\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD><TD NOWRAP>&nbsp;&nbsp;<B>Stored Screenshot</B></TD></TR></TABLE></TD>");
      response.println("<TD NOWRAP ROWSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=22 HEIGHT=1></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><B>New Screenshot</B></TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" VALIGN=TOP>");
      // Same scaling as the other thumbnails, applied to the stored image's own dimensions.
      int storedScreenshotHeight = DISP_SCREENSHOT_WIDTH * httpPageBreak.getScreenshotImage().getHeight()/httpPageBreak.getScreenshotImage().getWidth();
      response.println("<A HREF=\""+storedScreenshotURL+"\" TITLE=\"Show Image in Full Size\"><IMG SRC=\"/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?imageIndex=2&width="+DISP_SCREENSHOT_WIDTH+"\" WIDTH="+DISP_SCREENSHOT_WIDTH+" HEIGHT="+storedScreenshotHeight+" BORDER=0></A>");
      response.println("</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" VALIGN=TOP>");
      if (screenshotImage!=null) {
        // The new capture gets its own md5 key, so its full-size link works beside the stored one.
        String md5ScreenshotImage = screenshotImage.calcMD5();
        WebAdminHashtable.setAttribute("md5ScreenshotImage"+md5ScreenshotImage,screenshotImage);
        String newScreenshotURL = "javascript:PopupFullTempScreenshotImageWeblet('"+md5ScreenshotImage+"',"+screenshotImage.getWidth()+","+screenshotImage.getHeight()+")";
        int screenshotHeight = DISP_SCREENSHOT_WIDTH * screenshotImage.getHeight()/screenshotImage.getWidth();
        response.println("<A HREF=\""+newScreenshotURL+"\" TITLE=\"Show Image in Full Size\"><IMG SRC=\"/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?width="+DISP_SCREENSHOT_WIDTH+"\" WIDTH="+DISP_SCREENSHOT_WIDTH+" HEIGHT="+screenshotHeight+" BORDER=0></A><BR>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
      } else {
        response.print("<DIV class=\"smallFormText\">");
        response.print("<FONT COLOR=\"RED\">[no screenshot available]</FONT><BR>");
        response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        response.print("1. Select other window and press &lt;Alt&gt; &lt;Print Screen&gt;<BR>");
        response.print("2. Click in this window to Retry Capture.<BR>");
        response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");
        response.println("</DIV>");
      }
      // Retry Capture is offered in this column whether or not a capture exists.
      response.println("<FORM style=\"display: inline\" ACTION=\""+httpRequest.getRequest()+"\" METHOD=POST>");
      response.println("<INPUT TYPE=HIDDEN NAME=\"pageId\" VALUE=\""+pageId+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"pageNr\" VALUE=\""+pageNr+"\">");
      response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Retry Capture\">");
      response.println("</FORM>");
      response.println("</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" VALIGN=TOP>");
      // Comment form for the stored image; it posts setScreenshotText, whose precondition holds in
      // this view.
      response.println(
        "<FORM style=\"display: inline\" ACTION=\""+httpRequest.getRequest()+"\" METHOD=POST>"+
        "");
      response.println("<INPUT TYPE=HIDDEN NAME=\"pageId\" VALUE=\""+pageId+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"pageNr\" VALUE=\""+pageNr+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setScreenshotText\">");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Screenshot Comment (optional):</TD>");
      response.println("</TR>");
      response.println("<TR>");
      // The current description passes through Lib.toHtmlText before going into the VALUE
      // attribute.
      response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"screenshotText\" VALUE=\""+Lib.toHtmlText(httpPageBreak.getScreenshotImage().getTextDescription())+"\" SIZE=50 MAXLENGTH=80></TD>");
      response.println("</TR>");
      response.println("</TABLE>");
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
      response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Update Comment\">");
      response.println("</FORM>");
      response.println("</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\" VALIGN=TOP>");
      // A replace form makes sense only with a fresh capture, so the cell stays empty otherwise.
      if (screenshotImage==null) {
        response.println("&nbsp;");
      } else {
        response.println(
          "<FORM style=\"display: inline\" ACTION=\""+httpRequest.getRequest()+"\" METHOD=POST>"+
          "");
        response.println("<INPUT TYPE=HIDDEN NAME=\"pageId\" VALUE=\""+pageId+"\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"pageNr\" VALUE=\""+pageNr+"\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addScreenshot\">");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Screenshot Comment (optional):</TD>");
        response.println("</TR>");
        response.println("<TR>");
        // Prefilled with the stored comment, so a replacement keeps the current text unless the
        // user edits it, since the add branch reads screenshotText.
        response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"screenshotText\" VALUE=\""+Lib.toHtmlText(httpPageBreak.getScreenshotImage().getTextDescription())+"\" SIZE=50 MAXLENGTH=80></TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        String title = "Replace Screenshot";
        response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\""+title+"\">");
        response.println("</FORM>");
      } 
      response.println("</TD>");
      response.println("</TR>");
      response.println("</TABLE>");
    }

    // Only the three action branches set a message; a plain capture or retry leaves it empty.
    if (userMessage.length()>0) {
      response.println("&nbsp;<BR>");
      response.println("<B><FONT COLOR=\"RED\">"+Lib.toHtmlText(userMessage)+"</FONT></B>");
    }
    // Set by every completed action; the timeout calls PopupWindowClose from the header script
    // after 3000 ms.
    if (screenshotStored!=0) {
      response.println("&nbsp;<BR>");
      response.println("<B><FONT COLOR=\"RED\">[Window closes automatically]</FONT></B>");
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("window.setTimeout(\"PopupWindowClose()\", 3000);");
      response.println("// -->");
      response.println("</script>");
    }
    
    // Closes the BODY and HTML that the header opened.
    htmlFooter(response);
  }
  
  /**
   * Writes the head, the popup script functions the body relies on, and the title bar; the title
   * switches from Add to Modify when a screenshot is stored.
   */
  private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, int pageNr, boolean screenshotImageStored) throws IOException {
    httpResponse.println("<HTML>");
    httpResponse.println("<HEAD>");
    httpResponse.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
    httpResponse.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
    httpResponse.println("<TITLE>PRX: Screenshot</TITLE>");
    httpResponse.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");
    httpResponse.println("</HEAD>");
    // The BODY tag comes from SssiGetHtmlBody.htmlBody with the link colours passed in.
    httpResponse.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", httpRequest));
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");
    httpResponse.println("window.focus();");
    httpResponse.println("function PopupWindowAboutProxySniffer() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupHelp() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPageBreakScreenshot.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupNotImplemented() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    httpResponse.println("}");
    httpResponse.println("function PopupWindowClose() {");
    // Focus goes back to the opener, when it is still open, before this popup closes.
    httpResponse.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    httpResponse.println("window.close();");
    httpResponse.println("return false;");
    httpResponse.println("}");
    httpResponse.println("function PopupFullTempScreenshotImageWeblet(md5,imageWidth,imageHeight) {");
    // The window is sized to the image plus margins, e.g. 1024x768 opens at 1054x888; using the
    // md5 as the window name makes the same image reuse its window.
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?md5=\" + md5,md5,\"width=\" + (imageWidth + 30) + \",height=\" + (imageHeight + 120) + \",resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    httpResponse.println("");
    httpResponse.println("// -->");
    httpResponse.println("</script>");
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
    httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
    String title = "Add Screenshot to Page Break #"+pageNr;
    // stored here is the post-action state that execute passes in, so after a delete the title
    // already reads Add.
    if (screenshotImageStored) title = "Modify Screenshot of Page Break #"+pageNr;
    httpResponse.println("<TD NOWRAP VALIGN=BOTTOM><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>"+title+"</B></FONT></TD>");
    httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    httpResponse.println("<TR>");
    httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    httpResponse.println("</TR>");
    httpResponse.println("</TABLE>");
    httpResponse.println("</TD>");
    httpResponse.println("</TR></TABLE>");
    httpResponse.println("<HR SIZE=1>");
    httpResponse.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
  }
  
  /**
   * Must be called last, after all body output.
   */
  private void htmlFooter(HttpResponse httpResponse) {
    httpResponse.println("</BODY>");
    httpResponse.println("</HTML>");
  }

}
