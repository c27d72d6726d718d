/*
 * Serves the web admin page that lists cached load test results and lets the user load, drop,
 * expand and compare them, plus a plain-text command interface for scripts. execute first decides
 * whether to write the HTML head, which it skips for the three FromCommand actions because they
 * answer in plain text and return early. It then applies the requested action to the shared
 * AnalyseLoadtestResultCache and renders one table row per cached item inside a form whose script
 * opens the diagram weblet. Each loaded file is zlib-inflated, parsed by
 * PerformanceData.readObject and keyed by the MD5 of its raw bytes. The pre-checked boxes and the
 * diagram type radio buttons come from settings kept in WebAdminHashtable.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.MD5;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.InflaterInputStream;

/**
 * Has no instance fields, so everything that must survive between requests lives in
 * AnalyseLoadtestResultCache and WebAdminHashtable.
 */
public class AnalyseLoadtestResultWeblet implements HttpdWebletInterface
{
   //--- implements HttpdWebletInterface interface --------------------------------------------------
   public final static int DIAGRAM_TYPE_LOAD_CURVE = 1;
   /**
    * These two values are also written literally into the generated script's
    * suggestFinalDiagramType parameter and into the radio button values, so changing one needs the
    * matching string changed too.
    */
   public final static int DIAGRAM_TYPE_COMPARISION_BAR = 2;
   /**
    * Icon paths for the per-row detail, expand and drop links; the detail icon is also reused in
    * the hint text below the table.
    */
   private final static String IMG_SMALL_DETAIL = "/syteto/webadmininterface/htdocs/smallDetails.gif";
   private final static String IMG_SMALL_EXPAND = "/syteto/webadmininterface/htdocs/smallExpand.gif";
   private final static String IMG_SMALL_DELETE = "/syteto/webadmininterface/htdocs/smallDelete.gif";

   /**
    * Runs in three phases: it writes the HTML header unless the action is a FromCommand one, then
    * executes at most one action, then renders the result list. Command actions and error paths
    * return before the list is rendered.
    */
   public void execute(HttpRequest request, HttpResponse response, HttpdProperties webadminProperties) throws Exception
   {
      String action = request.getParameter("action");                // action (optional)
      String selectedKey = request.getParameterString("selectKey");  // currently selected item (optional)
      // A value of -1 means no diagram type has been stored yet, so the page falls back to the
      // comparison bar choice.
      int diagramType = WebAdminHashtable.getInt("suggestFinalDiagramType", -1);

      if (diagramType == -1)
      {
         diagramType = DIAGRAM_TYPE_COMPARISION_BAR;
      }

      // ---- HTML Header ------------------------------------------------------------------
      if (action==null)
      {
         // ---- regular HTML request -------------------------------------------------------
         htmlHeader(request, response);
      }
      else
      if ( (!action.equalsIgnoreCase("clearFromCommand")) && (!action.equalsIgnoreCase("loadFileFromCommand")) && (!action.equalsIgnoreCase("getAllKeysFromCommand")) )
      {
         // ---- regular HTML request -------------------------------------------------------
         htmlHeader(request, response);
      }

      // ---- Commands ---------------------------------------------------------------------
      if (action!=null)
      {
         // ---- clear cache  ---------------------------------------------------------------
         if (action.equalsIgnoreCase("clear"))
         {
            // Empties the cache and forgets the stored checkbox selection, so a key reloaded later
            // is not pre-checked. The method then falls through to render the now empty list.
            AnalyseLoadtestResultCache.clear();
            WebAdminHashtable.removeAttribute("selectedFinalPerformanceKeys");
         }

         // ---- clear cache ----------------------------------------------------------------
         if (action.equalsIgnoreCase("clearFromCommand"))
         {
            // Same effect as clear, but no HTML header was written for this action; the caller
            // gets the plain-text status 0 and the list is never rendered.
            AnalyseLoadtestResultCache.clear();
            WebAdminHashtable.removeAttribute("selectedFinalPerformanceKeys");
            response.setContentType("text/plain");
            response.println("0");  // return value 0 -> OK
            return;
         }

         // ---- drop result file  ----------------------------------------------------------
         if (action.equalsIgnoreCase("dropItem"))
         {
            // The key comes straight from the drop link of a row; the list rendered afterwards no
            // longer contains that item.
            String keyToDrop = request.getParameter("key");
            AnalyseLoadtestResultCache.remove(keyToDrop);
         }


         // ---- expand cluster mode job  ---------------------------------------------------
         if (action.equalsIgnoreCase("expandClusterJob"))
         {
            // Adds one cache entry per cluster member under the subkey parentKey + "_clm" + index;
            // for example, parent key abc and member 2 give abc_clm2. selectedKey is set to the
            // parent, so the parent row stays highlighted.
            String key = request.getParameter("key");
            AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
            PerformanceData pData = item.getPerformanceData();
            selectedKey = key;

            // load cluster member data
            String filenames[] = pData.getClusterMemberResultFilenames();
            // filenames and details are read as parallel arrays: entry idx of one must belong to
            // entry idx of the other, and filenames must be at least as long as details.
            PerformanceData details[] = pData.getClusterMemberPerformanceData();

            for (int idx=0; idx<details.length; idx++)
            {
               String subkey = key + "_clm" + (idx);
               pData = details[idx];

               AnalyseLoadtestResultCache.add(filenames[idx], pData, subkey);
            }
         }


         // ---- load file from formular ----------------------------------------------------
         if (action.equalsIgnoreCase("load"))
         {
            // Reads the multipart upload field named uploadFile from the form; the HTML header has
            // already been written, so error output here only needs the footer.
            HttpUploadFile uploadFile = request.getUploadFile("uploadFile");

            if (uploadFile == null)
            {
               response.println("<B><FONT COLOR=RED>[Error: no result file loaded]</FONT> - Press Refresh</B>");
               htmlFooter(response);
               return;
            }

            String filename = uploadFile.getUploadFilename();

            if (uploadFile == null)
            {
               response.println("<B><FONT COLOR=RED>[Error: no result file loaded]</FONT> - Press Refresh</B>");
               htmlFooter(response);
               return;
            }

            // The uploaded bytes are compressed; the InflaterInputStream unpacks them on the fly
            // while readObject pulls typed values through the DataInputStream.
            byte uploadData[] = uploadFile.getData();
            ByteArrayInputStream in = new ByteArrayInputStream(uploadData);
            InflaterInputStream inf = new InflaterInputStream(in);
            DataInputStream din = new DataInputStream( inf );

            // ---- read file as performance data ----------------------------------------------
            PerformanceData pData = new PerformanceData();

            // Catching Error as well as Exception turns any failure while parsing, including an
            // Error, into the error page instead of letting it escape execute.
            try
            {
               pData.readObject(din);
            }
            catch (Exception e)
            {
               response.println("<B><FONT COLOR=RED>[Error: invalid file format]</FONT> - Press Refresh</B>");

               // The version hint is printed only when the name looks like a performance data
               // file, that is when the file type fits but parsing failed. The version shown is
               // whatever pData had read before the failure.
               if (PopupDirectoryNavigatorMime.isPerformanceData(filename))
                   response.println("<P>Current Proxy Sniffer version V4.6-Z may be not compatible with data file version " + pData.getPrxVersion() + ".");

               htmlFooter(response);
               e.printStackTrace();
               return;
            }
            catch (java.lang.Error e)
            {
               response.println("<B><FONT COLOR=RED>[Error: invalid file format]</FONT> - Press Refresh</B>");

               if (PopupDirectoryNavigatorMime.isPerformanceData(filename))
                   response.println("<P>Current Proxy Sniffer version V4.6-Z may be not compatible with data file version " + pData.getPrxVersion() + ".");

               htmlFooter(response);
               e.printStackTrace();
               return;
            }
            finally
            {
               // The finally block closes the stream on the success path and on both error-return
               // paths alike.
               din.close();
            }

            // The key is the MD5 of the compressed bytes as uploaded, so loading the same file
            // again, by upload, navigator or command, always yields the same key.
            MD5 md5 = new MD5(uploadData);
            md5.calc();
            String key = md5.toString();

            AnalyseLoadtestResultCache.add(uploadFile.getUploadFilename(), pData, key);

            // Selecting the new key highlights its row in the list rendered below.
            selectedKey = key;
         }


         // ---- load file from navigator ---------------------------------------------------
         if (action.equalsIgnoreCase("loadFileFromNavigator"))
         {
            // The parameter carries a server-side path in Base64; after decoding, the same
            // variable holds the plain path, which is used both to open the file and for the
            // version hint.
            String filenameB64Encoded = request.getParameter("loadFileB64");
            Base64Decoder decoder = new Base64Decoder(filenameB64Encoded, true);
            filenameB64Encoded = decoder.processString();
            File f = new File(filenameB64Encoded);

            // ---- read content
            int len = (int)f.length();
            // The buffer is sized to the whole file, so the loop below can stop as soon as it is
            // full.
            byte buffer[] = new byte[len];
            int off = 0;
            FileInputStream fin = new FileInputStream(f);
            // A single read may return fewer bytes than asked, so the loop keeps reading until off
            // reaches len or the stream ends. For example, a 10,000-byte file might arrive as
            // 8,192 then 1,808 bytes, which stops with off == 10,000. An empty file asks for 0
            // bytes, gets 0, and breaks at once.
            int read = fin.read(buffer, off, len-off);

            while (read!=-1)
            {
               off += read;

               if (off==len)
                  break;

               read = fin.read(buffer, off, len-off);
            }
            fin.close();

            // ---- read file content as performance data object
            MD5 md5 = new MD5(buffer);
            md5.calc();
            String key = md5.toString();
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            InflaterInputStream inf = new InflaterInputStream(in);
            DataInputStream din = new DataInputStream( inf );

            // ---- read file as performance data ----------------------------------------------
            PerformanceData pData = new PerformanceData();

            try
            {
               pData.readObject(din);
            }
            catch (Exception e)
            {
               response.println("<B><FONT COLOR=RED>[Error: invalid file format]</FONT> - Press Refresh</B>");

               if (PopupDirectoryNavigatorMime.isPerformanceData(filenameB64Encoded))
                   response.println("<P>Current Proxy Sniffer version V4.6-Z may be not compatible with data file version " + pData.getPrxVersion() + ".");

               htmlFooter(response);
               e.printStackTrace();
               return;
            }
            catch (java.lang.Error e)
            {
               response.println("<B><FONT COLOR=RED>[Error: invalid file format]</FONT> - Press Refresh</B>");

               if (PopupDirectoryNavigatorMime.isPerformanceData(filenameB64Encoded))
                   response.println("<P>Current Proxy Sniffer version V4.6-Z may be not compatible with data file version " + pData.getPrxVersion() + ".");

               htmlFooter(response);
               e.printStackTrace();
               return;
            }
            finally
            {
               din.close();
            }

            // Cached under the bare file name without its directory, which is what the list and
            // the diagram weblet show for this item.
            AnalyseLoadtestResultCache.add(f.getName(), pData, key);

            selectedKey = key;
         }


         // ---- load file from command line ------------------------------------------------
         if (action.equalsIgnoreCase("loadFileFromCommand"))
         {
            // Same loading steps as the navigator action, but the reply is plain text for a
            // script: the new key on success, or -1 on a parse failure. A missing or unreadable
            // file makes FileInputStream throw, and the exception leaves execute.
            String filenameB64Encoded = request.getParameter("loadFileB64");
            Base64Decoder decoder = new Base64Decoder(filenameB64Encoded, true);
            filenameB64Encoded = decoder.processString();
            File f = new File(filenameB64Encoded);

            // ---- read content
            int len = (int)f.length();
            byte buffer[] = new byte[len];
            int off = 0;
            FileInputStream fin = new FileInputStream(f);
            int read = fin.read(buffer, off, len-off);

            while (read!=-1)
            {
               off += read;

               if (off==len)
                  break;

               read = fin.read(buffer, off, len-off);
            }
            fin.close();

            // ---- read file content as performance data object
            MD5 md5 = new MD5(buffer);
            md5.calc();
            String key = md5.toString();
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            InflaterInputStream inf = new InflaterInputStream(in);
            DataInputStream din = new DataInputStream( inf );

            // ---- read file as performance data ----------------------------------------------
            PerformanceData pData = new PerformanceData();

            try
            {
               pData.readObject(din);
            }
            catch (Exception e)
            {
               // No HTML header was written for this action, so the caller tells failure from
               // success only by the single line -1 versus a key.
               response.setContentType("text/plain");
               response.println("-1");  // return value -1 -> error
               return;
            }
            catch (java.lang.Error e)
            {
               response.setContentType("text/plain");
               response.println("-1");  // return value -1 -> error
               return;
            }
            finally
            {
               din.close();
            }

            AnalyseLoadtestResultCache.add(f.getName(), pData, key);

            // ---- return value: ------------------------------------------------------------
            response.setContentType("text/plain");
            // Returning the key lets the calling script refer to this item later, for example when
            // comparing results.
            response.println(key);
            return;
         }


         // ---- get all keys from command line ---------------------------------------------
         if (action.equalsIgnoreCase("getAllKeysFromCommand"))
         {
            // Prints one key per line, in cache order, with nothing else in the body; an empty
            // cache gives an empty reply.
            AnalyseLoadtestResultCacheItem cache[] = AnalyseLoadtestResultCache.getCache();

            // ---- return value: ------------------------------------------------------------
            response.setContentType("text/plain");

            for (int idx=0; idx<cache.length; idx++)
            {
               PerformanceData pData = cache[idx].getPerformanceData();
               response.println(cache[idx].getKey());
            }

            return;
         }
      }

      // ---- create result list ------------------------------------------------------------------
      AnalyseLoadtestResultCacheItem cache[] = AnalyseLoadtestResultCache.getCache();

      // ---- java script -------------------------------------------------------------------------
      response.println("<script type=\"text/javascript\">");
      // chkFormular collects the checked result keys and the chosen diagram type into a query
      // string and opens the diagram weblet itself.
      response.println("<!--");
      response.println("function chkFormular()");
      response.println("{");
      response.println("  var targetUrl = \"\";");
      // maxKey equals the number of rows, and the boxes are named key_0 to key_(n-1). For example,
      // with three rows where boxes 0 and 2 are checked and load curves is chosen, the URL gets
      // &key_0=..&key_2=..&suggestFinalDiagramType=1.
      response.println("  var maxKey = document.selectResults.maxKey.value;");
      response.println("  for (i=0; i<maxKey; i++)");
      response.println("  {");
      response.println("     var keySelected = eval(\"document.selectResults.key_\" + i + \".checked\");");
      response.println("     var keyValue = eval(\"document.selectResults.key_\" + i + \".value\");");
      response.println("     if (keySelected)");
      response.println("     {");
      response.println("       targetUrl = targetUrl + \"&key_\" + i + \"=\" + keyValue;");
      response.println("     }");
      response.println("  }");
      // Radio index 0 is the load curve button and index 1 the comparison button; this order must
      // match the order in which the two radio inputs are written further down.
      response.println("  if (document.selectResults.suggestFinalDiagramType[0].checked == true)");
      response.println("     targetUrl = targetUrl + \"&suggestFinalDiagramType=1\";"); // DIAGRAM_TYPE_LOAD_CURVE
      response.println("  if (document.selectResults.suggestFinalDiagramType[1].checked == true)");
      response.println("     targetUrl = targetUrl + \"&suggestFinalDiagramType=2\";"); // DIAGRAM_TYPE_COMPARISION_BAR
      // The named window is reused by later comparisons, and returning false stops the browser
      // from also submitting the form normally.
      response.println("  F = window.open(\"/syteto/webadmininterface/AnalyseLoadtestResultDiagramWeblet?action=display\" + targetUrl, \"AnalyseLoadtestResultDiagramWeblet\", \"width=1066,height=832,resizable=yes,scrollbars=yes\");");
      response.println("  return false;");
      response.println("}");
      response.println("// -->");
      response.println("</script>");

      // ---- HTML Body ---------------------------------------------------------------------------
      response.println("<FORM NAME=\"selectResults\" style=\"display: inline\" ACTION=\"/syteto/webadmininterface/AnalyseLoadtestResultDiagramWeblet\" TARGET=\"AnalyseLoadtestResultDiagramWeblet\" METHOD=\"GET\" onSubmit=\"return chkFormular()\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"display\">");
      // Tells the script how many key_ checkboxes it has to scan.
      response.println("<INPUT TYPE=HIDDEN NAME=\"maxKey\" VALUE=\"" + cache.length + "\">");
      response.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=1>");
      response.println("<TR>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
      // The table has 14 columns in total: the marker column, three icon columns under this header
      // cell, and then the data columns, with Sess. Failures spanning two. Every row and colspan
      // below must add up to 14.
      response.println("<TD BGCOLOR=\"#999999\" COLSPAN=3 HEIGHT=22>&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#999999\"><B>Load Test</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#999999\"><B>Start Date</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#999999\"><B>User</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#999999\"><B>Test Duration</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#999999\"><B>Web Trans.</B></TD>");
      response.println("<TD NOWRAP COLSPAN=2 BGCOLOR=\"#999999\"><B>Sess. Failures</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#999999\"><B>URL Error Rate</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#999999\"><B>Net. Throughput</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#999999\"><B>Annotation</B></TD>");
      response.println("</TR>");

      for (int idx=0; idx<cache.length; idx++)
      {
         PerformanceData pData = cache[idx].getPerformanceData();
         String key = cache[idx].getKey();
         String itemBackgroundColor = "#999999";
         int users = pData.getParallelUsers();

         response.println("<TR>");

         // Rows are grey by default; only the row whose key equals selectedKey turns blue and gets
         // the marker image instead of the spacer.
         itemBackgroundColor = "#CCCCCC";

         if (selectedKey.compareTo(key) == 0)
         {
            itemBackgroundColor = "#78B2E8";
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/loadtestResultSelect.gif\" WIDTH=6 HEIGHT=14 BORDER=0></TD>");
         }
         else
         {
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
         }

         // The checkbox name key_idx matches what chkFormular reads, and keyChecked pre-checks it
         // when the key is in the stored selection.
         response.println("<TD BGCOLOR=\"#F0C05E\" STYLE=\"margin:0px; padding:0px; border=0px\" ALIGN=CENTER><INPUT TYPE=\"CHECKBOX\" NAME=\"key_" + idx + "\" VALUE=\"" + cache[idx].getKey() + "\"" + keyChecked(cache[idx].getKey()) + "></TD>");
         // The drop link reloads this weblet with action dropItem and the row's key.
         response.println("<TD BGCOLOR=\"" + itemBackgroundColor + "\" ALIGN=CENTER><A HREF=\"" + request.getRequestFile() + "?action=dropItem&key=" + cache[idx].getKey() + "" + "\"" +
                          "><IMG SRC=\"" + IMG_SMALL_DELETE + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Drop\"></A></TD>");

         // Only cluster data collections get an expand link; other rows get a blank spacer cell so
         // the columns stay aligned.
         if (pData.isClusterDataCollection())
         {
            response.println("<TD BGCOLOR=\"" + itemBackgroundColor + "\" ALIGN=CENTER><A HREF=\"" + request.getRequestFile() + "?action=expandClusterJob&key=" + cache[idx].getKey() + "" + "\"" +
                             "><IMG SRC=\"" + IMG_SMALL_EXPAND + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Expand Cluster Job Result\"></A></TD>");
         }
         else
         {
            response.println("<TD BGCOLOR=\"" + itemBackgroundColor + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=11 BORDER=0></TD>");
         }

         // The info text is escaped with Lib.toHtmlText. Clicking it calls the header script,
         // which reloads this frame with selectKey and opens the detail popup.
         response.println("<TD NOWRAP BGCOLOR=\"" + itemBackgroundColor + "\"><A HREF=\"javascript:PopupWindowAnalyseLoadtestDetails(" + "\'" + cache[idx].getKey() + "\'" + ")\" style=\"text-decoration: none; color: #000000\" TITLE=\"Load Test Result Detail\"><IMG SRC=\"" + IMG_SMALL_DETAIL + "\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Load Test Result Detail\">&nbsp;&nbsp;" + Lib.toHtmlText(pData.getInfoText()) + "</A></TD>");
         // getStartDate is passed to new Date, so it is used as milliseconds since the epoch.
         response.println("<TD NOWRAP BGCOLOR=\"" + itemBackgroundColor + "\">" + ZoneTime.dateToShortString(new Date(pData.getStartDate()), false) + "</TD>");

         response.println("<TD NOWRAP BGCOLOR=\"" + itemBackgroundColor + "\" ALIGN=RIGHT>" + users + "</TD>");

         // Converts milliseconds to whole seconds with rounding: 90,499 ms becomes 90 and 90,500
         // ms becomes 91. A negative duration is shown as 0.
         int sec = Math.round(pData.getTestDurationMillis() / 1000f);
         if (sec<0)
         {
            sec = 0;
         }

         response.println("<TD NOWRAP BGCOLOR=\"" + itemBackgroundColor + "\" ALIGN=RIGHT>" + Lib.formatElapsedSeconds(sec) + "</TD>");

         // The float f is reused for each metric in turn: transaction rate, session error rate,
         // URL error rate and throughput.
         float f = pData.getWebTransactionRate();

         response.println("<TD NOWRAP BGCOLOR=\"" + itemBackgroundColor + "\" ALIGN=RIGHT>" + Lib.formatFloat(f, 1) + " calls/sec</TD>");

         // A rate of -1 means the data file has no value, so one cell spanning both session
         // columns shows --- instead of the colour box and the percentage.
         if (pData.getSessionErrorRate()!=-1)
         {
            f = pData.getSessionErrorRate();

            String color = "";

            // The colour box is green up to 0.5, yellow up to 2 and red above that; for example,
            // 1.3 gives yellow.
            if (f <= 0.5f)
            {
               color = "#00CC00";
            }
            else
            if (f <= 2)
            {
               color = "#CCCC00";
            }
            else
            {
               color = "#EC6A6A";
            }

            response.println("<TD NOWRAP WIDTH=14 ALIGN=CENTER BGCOLOR=\"" + itemBackgroundColor + "\">");
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD BGCOLOR=\"" + color + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=12></TD></TR></TABLE>");
            response.println("</TD>");

            // Values up to 0.0001 count as zero and are shown as plain text; larger values become
            // a red link to the error popup.
            if (f>0.0001f)
            {
               response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEA9A9\"><A HREF=\"javascript:PopupWindowAnalyseLoadtestErrorWeblet(" + "\'" + cache[idx].getKey() + "\'" + ")\">" + Lib.formatFloat(f, 1) + " %</A></TD>");
            }
            else
            {
               response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + itemBackgroundColor + "\">" + Lib.formatFloat(f, 1) + " %</TD>");
            }
         }
         else
         {
            response.println("<TD NOWRAP ALIGN=RIGHT COLSPAN=2 BGCOLOR=\"" + itemBackgroundColor + "\">--- %</TD>");
         }

         if (pData.getUrlErrorRate()!=-1)
         {
            f = pData.getUrlErrorRate();

            if (f>0.0001f)
            {
               String str = "#EEA9A9";

               // A unique failure action type of 1 switches the link background from red to
               // yellow.
               if (pData.getUniqueFailureActionType() == 1)
               {
                  str = "#FCF398";
               }

               response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + str + "\"><A HREF=\"javascript:PopupWindowAnalyseLoadtestErrorWeblet(" + "\'" + cache[idx].getKey() + "\'" + ")\">" + Lib.formatFloat(f, 1) + " %</A></TD>");
            }
            else
            {
               response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + itemBackgroundColor + "\">" + Lib.formatFloat(f, 1) + " %</TD>");
            }
         }
         else
         {
            response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + itemBackgroundColor + "\">--- %</TD>");
         }

         // The stored value is multiplied by 8 and divided by 1000 for display; for example, 1250
         // becomes 10.0 shown as MBit/sec. Values up to 0.0001 show ---.
         f = pData.getTotalNetworkThroughput() * 8f / 1000f;

         if (f>0.0001f)
         {
            response.println("<TD NOWRAP BGCOLOR=\"" + itemBackgroundColor + "\" ALIGN=RIGHT>" + Lib.formatFloat(f) + " MBit/sec</TD>");
         }
         else
         {
            response.println("<TD NOWRAP BGCOLOR=\"" + itemBackgroundColor + "\" ALIGN=RIGHT>--- MBit/sec</TD>");
         }

         // getExecutorsAnnotation must not be null, since length() is called on it. The text is
         // truncated to 35 characters with .. before escaping, so the limit counts visible
         // characters; an empty annotation gets a non-breaking space so the cell still renders.
         String annotation = pData.getExecutorsAnnotation();
         if (annotation.length()>0)
         {
            annotation = Lib.truncateString(annotation, 35, "..");
            response.println("<TD NOWRAP BGCOLOR=\"" + itemBackgroundColor + "\">" + Lib.toHtmlText(annotation) + "</TD>");
         }
         else
         {
            response.println("<TD NOWRAP BGCOLOR=\"" + itemBackgroundColor + "\">&nbsp;</TD>");
         }

         response.println("</TR>");
      }

      // Spacer row whose cells add up to 1 + 1 + 12 = 14 columns, keeping the checkbox column's
      // yellow band continuous.
      response.println("<TR>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
      response.println("<TD BGCOLOR=\"#F0C05E\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12></TD>");
      response.println("<TD COLSPAN=12><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12></TD>");
      response.println("</TR>");

      response.println("<TR>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
      response.println("<TD BGCOLOR=\"#F0C05E\" COLSPAN=13 STYLE=\"margin:0px; padding:2px; border=0px\">");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
      response.println("<TD NOWRAP HEIGHT=18>&nbsp;<B>Part of Final Load Test Result</B></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=360 HEIGHT=1></TD>");
      response.println("<TD NOWRAP><B>Diagram Type:&nbsp;&nbsp;</B></TD>");
      // checked marks the button that matches the stored type. A stored value other than 1 or 2
      // leaves both unchecked, and chkFormular then adds no diagram type to the URL.
      response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"suggestFinalDiagramType\" VALUE=\"1\"" + checked(diagramType == DIAGRAM_TYPE_LOAD_CURVE) + ">&nbsp;Load Curves&nbsp;&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"suggestFinalDiagramType\" VALUE=\"2\"" + checked(diagramType == DIAGRAM_TYPE_COMPARISION_BAR) + ">&nbsp;Test Result Comparison&nbsp;&nbsp;&nbsp;</TD>");
      response.print("<TD ALIGN=RIGHT VALIGN=TOP NOWRAP>");
      // This submit button fires the form's onSubmit, which runs chkFormular.
      response.print("&nbsp;&nbsp;<INPUT style=\"font-size: 10px; line-height:10pt; font-family: Arial, Helvetica\" TYPE=SUBMIT VALUE=\"Compare\">");
      response.println("</TD>");
      response.println("</TR></TABLE>");
      response.println("</TD>");
      response.println("</TR>");

      response.println("<TR><TD COLSPAN=14><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
      response.println("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD><TD COLSPAN=13 NOWRAP><FONT COLOR=\"#333333\"><I>Hint: execute the same load test program several times with a different number of concurrent users and compare the measured results. Click on the <IMG SRC=\"" + IMG_SMALL_DETAIL + "\" WIDTH=11 HEIGHT=11> icons to display details.</I></FONT></TD></TR>");
      response.println("</TABLE>");
      response.println("</FORM>");

      response.println("<P>&nbsp;");
   }
   //------------------------------------------------------------------------------------------------




   //------------------------------------------------------------------------------------------------
   private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException
   {
      // Writes everything from the opening HTML tag through the body tag and the two popup
      // scripts, so it has to run before any table output. htmlFooter writes the matching closing
      // tags.
      response.println("<HTML>");
      response.println("<HEAD>");
      response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
      // An EXPIRES of 0 tells the browser not to reuse a cached copy, since the list changes with
      // every action.
      response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
      response.println("<TITLE>PRX: Analyse Loadtest Results (Result Frame)</TITLE>");

      response.println("<STYLE TYPE=\"text/css\">");
      response.println("<!--");
      response.println("body,p,a,ul,li,table,tr,td,form,input,select,option { font-size: 9pt; font-family: Arial, Helvetica, sans-serif }");
      response.println("//-->");
      response.println("</STYLE>");
      response.println("</HEAD>");
      // The body tag and its link colours are produced by SssiGetHtmlBody from the request.
      response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));

      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("function PopupWindowAnalyseLoadtestDetails(itemKey) {");
      // Reloading this frame with selectKey first makes the clicked row the highlighted one, and
      // the popup then opens in a named window that later clicks reuse.
      response.println("  location.href = \"" + request.getRequest() + "?selectKey=\" + itemKey;");
      response.println("  F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey, \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
      response.println("}");
      response.println("function PopupWindowAnalyseLoadtestErrorWeblet(itemKey) {");
      response.println("  location.href = \"" + request.getRequest() + "?selectKey=\" + itemKey;");
      // The error popup is asked to select all entries and sort them by date through the selectAll
      // and sortByDate parameters.
      response.println("  F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestErrorWeblet?key=\" + itemKey + \"&selectAll=1&sortByDate=1\", \"AnalyseLoadtestError\", \"width=1010,height=760,resizable=yes\");");
      response.println("}");
      response.println("// -->");
      response.println("</script>");
   }
   //------------------------------------------------------------------------------------------------



   //------------------------------------------------------------------------------------------------
   private void htmlFooter(HttpResponse response)
   {
      // Called on the error paths after the header was written, to close the page before
      // returning.
      response.println("</BODY>");
      response.println("</HTML>");
   }
   //------------------------------------------------------------------------------------------------



   //------------------------------------------------------------------------------------------------
   public String checked(boolean setIt)
   {
      // The leading space in the returned text lets callers append it directly after the preceding
      // attribute inside a tag.
      if (!setIt)
         return("");

      return(" CHECKED");
   }
   //------------------------------------------------------------------------------------------------



   //------------------------------------------------------------------------------------------------
   public String keyChecked(String key)
   {
      // The stored selection is a comma-separated list of keys, matched exactly. For example, with
      // the list a1,b2 the key b2 gets CHECKED and the key b gets nothing. When no list is stored,
      // which is the case after a clear action, no box is checked.
      String selectedKeysStr = WebAdminHashtable.getString("selectedFinalPerformanceKeys", null);

      if (selectedKeysStr!=null)
      {
         StringTokenizer st = new StringTokenizer(selectedKeysStr, ",");

         while (st.hasMoreTokens())
         {
            String keyInList = st.nextToken();

            if (keyInList.compareTo(key)==0)
            {
               return(" CHECKED");
            }
         }
      }

      return("");
   }
   //------------------------------------------------------------------------------------------------

}
