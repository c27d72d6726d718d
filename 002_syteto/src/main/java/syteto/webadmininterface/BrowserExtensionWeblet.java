/*
 * Answers browser-extension requests by passing a recording command, chosen by the
 * case-insensitive "action" parameter, to the proxy's admin port and printing the outcome as plain
 * text. Each branch opens its own ProxyAdminNetCmd on WebAdmin.adminHost and WebAdmin.adminPort,
 * runs its command, reads back state and returns. An action that matches no branch produces an
 * empty response. Replies are numbers separated by spaces, or "true"/"false" for a screenshot
 * upload.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.ScreenshotImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

public class BrowserExtensionWeblet implements HttpdWebletInterface {

   /**
    * Every branch prints one line without a trailing newline, so the caller can split the reply on
    * spaces; for example, getRecordState with state 1 and 42 recorded items prints "1 42".
    */
   public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
      String action = request.getParameterString("action");
      if (action.equalsIgnoreCase("getRecordState")) {
         ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
         int recordState = proxyAdminNetCmd.getRecordState();
         int itemCount = proxyAdminNetCmd.getRecordVectorSize();
         response.print("" + recordState + " " + itemCount);
         return;
      }
      if (action.equalsIgnoreCase("getPlainRecordState")) {
         ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
         int recordState = proxyAdminNetCmd.getRecordState();
         response.print("" + recordState);
         return;
      }
      if (action.equalsIgnoreCase("startRecording")) {
         ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
         proxyAdminNetCmd.startRecord();
         // Sets the shared varFinderNeverCalledWarningEnabled flag to true on every start, after
         // the record command and before the item count is read.
         WebAdminHashtable.putBoolean("varFinderNeverCalledWarningEnabled", true);
         int itemCount = proxyAdminNetCmd.getRecordVectorSize();
         response.print("" + itemCount);
         return;
      }
      if (action.equalsIgnoreCase("stopRecording")) {
         ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
         proxyAdminNetCmd.stopRecord();
         int itemCount = proxyAdminNetCmd.getRecordVectorSize();
         response.print("" + itemCount);
         return;
      }
      if (action.equalsIgnoreCase("resetRecording")) {
         ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
         proxyAdminNetCmd.clearRecord();
         int recordState = proxyAdminNetCmd.getRecordState();
         int itemCount = proxyAdminNetCmd.getRecordVectorSize();
         response.print("" + recordState + " " + itemCount);
         return;
      }
      if (action.equalsIgnoreCase("insertPageBreak")) {
         String text = request.getParameterString("text");
         ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
         // The page break's comment comes from the "text" parameter. State and count are read
         // after the insert so that the reply includes the new break.
         proxyAdminNetCmd.insertPageBreak(text, 3000, null, 0x23);  // 35
         int recordState = proxyAdminNetCmd.getRecordState();
         int itemCount = proxyAdminNetCmd.getRecordVectorSize();
         response.print("" + recordState + " " + itemCount);
         return;
      }
      if (action.equalsIgnoreCase("addScreenshot")) {
         // The raw request body is the image. ImageIO decodes it only to get width and height,
         // while the original bytes are what get stored, labelled IMAGE/PNG.
         byte[] screenshotImageData = request.getContent();
         InputStream in = new ByteArrayInputStream(screenshotImageData);
         BufferedImage screenshotBufferedImage = ImageIO.read(in);
         in.close();
         ScreenshotImage screenshotImage = new ScreenshotImage(screenshotImageData, "IMAGE/PNG", screenshotBufferedImage.getWidth(), screenshotBufferedImage.getHeight());
         // the screenshot is attached to the last page break, so create a first one if none exists yet
         boolean insertedFirstPageBreak = false;
         ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
         // The reply tells the extension whether a "Start Page" break had to be created, for
         // example "true" when the recording held no pages yet.
         Vector pageBreakList = proxyAdminNetCmd.getRecordVectorPages();
         if (pageBreakList.size() == 0) {
            proxyAdminNetCmd.insertPageBreak("Start Page", 0, null, 0);
            insertedFirstPageBreak = true;
         }
         proxyAdminNetCmd.setLastBreakScreenshot(screenshotImage);
         response.print("" + insertedFirstPageBreak);
         return;
      }
   }
} // end of class
