/*
 * Renders a full-size GIF pie chart of cumulated response time per media type, either over all
 * recorded pages or for one page chosen by the selectPageDataRecordId parameter. Records are
 * scanned in display-list order, and a flag toggled at page-break records decides which HTTP
 * records count. Totals per lower-cased type are kept in pieChartItemMap, ordered by
 * sortByCumulatedResponseTime, and capped at nine named types plus "other". They are then fed to
 * the inherited pie chart methods. Each legend row looks up its totals in pieChartItemMap by the
 * slice's text description, so the map keys must match the names passed to addPieChartValue.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.appserver.ServerImagePieChartItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

import java.util.HashMap;

public class WebAdminResponseTimePerMimeTypeImageWeblet extends GenericPieChartDiagram
implements HttpdWebletInterface
  {
    /**
     * With 10 types all are named; with 11, the first 9 are kept and the last 2 are merged into
     * "other".
     */
    private static final int MAX_MEDIA_TYPES_IN_PIE_CHART = 9;
    /**
     * Keys are the lower-cased, trimmed content types, unlike the preview chart, which strips
     * "application/"; the legend below also reads the size and URL totals from this map.
     */
    HashMap<String, AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem> pieChartItemMap = new HashMap<String, AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem>();

    public void execute (HttpRequest request, HttpResponse response, HttpdProperties properties)
    throws Exception
      {

        // The value -1 selects the summary over all pages; any other value is treated as the id of
        // a page-break record.
        long selectPageDataRecordId = request.getParameterAsLong ("selectPageDataRecordId"); // -1 overall pages selected

        // access display list cache
        DisplayListCache displayListCache = new DisplayListCache ();
        displayListCache.getFromSession (request);
        DisplayListCacheItem [] displayList = displayListCache.getItemList ();

        //
        // generate image
        //
        resize (request);
        ServerImage image = new ServerImage ("ResponseTimePerMediaType", getWidth (), getHeight (), ServerImageColor.transparent ());

        // add border to image
        image.drawImageBorder (ServerImageColor.lightgrey ());

        // image title
        drawTitle (image, "Cumulated Response Time per Media Type");

        // add selected page nr
        if (selectPageDataRecordId == -1) // -1 means summary over all pages
          {
            drawSubTitle (image, "Summary Over All Recorded Pages", ServerImageColor.black ());
          }
        else // page specific summary
          {
            // The page subtitle is drawn only when the selected id belongs to a page-break record;
            // otherwise the chart has no subtitle.
            ProxyDataRecord selectedProxyDataRecord = displayListCache.getProxyDataRecord (selectPageDataRecordId);
            if (selectedProxyDataRecord.isDataTypePageBreak ())
              {
                drawSubTitle (image, "Page #" + displayListCache.getPageNrOfDataRecordId (selectPageDataRecordId), ServerImageColor.black ());
              }
          }

        // initialize the pie chart
        initPieChart (image, ServerImageColor.black ());

        // traverse over display list to sum up response times and sizes per media type
        boolean currentPageSelected = false;
        // For a page selection, counting starts off, so records before the first page break never
        // count.
        if (selectPageDataRecordId == -1L)
          {
            currentPageSelected = true; // summary over all pages
          }
        for (int i = 0; i < displayList.length; i ++)
          {
            ProxyDataRecord pdr = displayList [i].getProxyDataRecord ();

            // check page
            if (pdr.isDataTypePageBreak ())
              {
                // Together with the next check, a page break whose id matches switches counting
                // on, and any other page break switches it off. For example, with breaks 5 and 9
                // and page 5 selected, only records between them are counted.
                if (selectPageDataRecordId != -1L)
                  {
                    if (pdr.getId () == selectPageDataRecordId)
                      {
                        currentPageSelected = true;
                      }
                  }
              }
            if (pdr.isDataTypePageBreak ())
              {
                if (selectPageDataRecordId != -1L)
                  {
                    if (pdr.getId () != selectPageDataRecordId)
                      {
                        currentPageSelected = false;
                      }
                  }
              }

            if (currentPageSelected)
              {

                // ignore everything but HTTP content data
                if (pdr.isDataTypeHttpData () && pdr.hasHttpRequest () && pdr.hasHttpResponse ()) // both request and response data have been saved
                  {
                    syteto.proxysniffer.HttpRequest httpRequest = pdr.getHttpRequest ();
                    syteto.proxysniffer.HttpResponse httpResponse = pdr.getHttpResponse ();

                    String type = httpResponse.getContentType ();
                    if (type == null)
                      {
                        type = "[no media type]";
                      }
                    type = type.toLowerCase ().trim ();
                    // Milliseconds from request start to response end; records with a negative
                    // result are skipped below with all their totals.
                    long responseTime = httpResponse.getResponseEndDate ().getTime () - httpRequest.getRequestStartDate ().getTime ();
                    long requestSize = httpRequest.getContentLength ();
                    // An unknown (negative) request length counts as zero, so it adds nothing and
                    // does not trigger the "request + response" legend format.
                    if (requestSize < 0L)
                      {
                        requestSize = 0L; // unknown request content length is shown as zero
                      }
                    long responseSize = httpResponse.getContentLength ();

                    if (responseTime >= 0L) // sanity check
                      {
                        if (pieChartItemMap.containsKey (type) == true)
                          {
                            AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem pieChartItem = pieChartItemMap.get (type);
                            pieChartItem.cumulatedResponseTime += responseTime;
                            pieChartItem.cumulatedRequestSize += requestSize;
                            pieChartItem.cumulatedResponseSize += responseSize;
                            pieChartItem.numberOfUrls ++;
                          }
                        else
                          {
                            AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem pieChartItem = new AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem (type, responseTime, requestSize, responseSize);
                            pieChartItemMap.put (type, pieChartItem);
                          }
                      }

                  }
              }
          }
        // Passing a zero-length array makes toArray allocate a correctly typed array of the map's
        // size.
        AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem [] pieChartItems = new AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem [0];
        pieChartItems = pieChartItemMap.values ().toArray (pieChartItems);
        AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem.sortByCumulatedResponseTime (pieChartItems);

        // if more than 10 media types exist,
        // sum up all items beyond the first ones
        // to a single item named "other"
        if (pieChartItems.length > (MAX_MEDIA_TYPES_IN_PIE_CHART + 1))
          {
            long cum = 0;
            long cumulatedRequestSize = 0;
            long cumulatedResponseSize = 0;
            int cumUrls = 0;
            // Summation starts at index MAX, so the items at indices 0 to 8 keep their own slices
            // and every later item goes into "other".
            for (int i = MAX_MEDIA_TYPES_IN_PIE_CHART; i < pieChartItems.length; i ++)
              {
                cum += pieChartItems [i].cumulatedResponseTime;
                cumulatedRequestSize += pieChartItems [i].cumulatedRequestSize;
                cumulatedResponseSize += pieChartItems [i].cumulatedResponseSize;
                cumUrls += pieChartItems [i].numberOfUrls;
              }
            AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem [] pie = new AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem [MAX_MEDIA_TYPES_IN_PIE_CHART + 1];
            for (int i = 0; i < MAX_MEDIA_TYPES_IN_PIE_CHART; i ++)
              {
                pie [i] = pieChartItems [i];
              }
            AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem pieChartItem = new AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem ("other", cum, cumulatedRequestSize, cumulatedResponseSize);
            pieChartItem.numberOfUrls = cumUrls;
            pie [MAX_MEDIA_TYPES_IN_PIE_CHART] = pieChartItem;
            pieChartItems = pie;

            // replace the hash map entries with the reduced items
            pieChartItemMap = new HashMap<String, AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem>();
            // The map is rebuilt with the "other" item so the legend lookups below find an entry
            // for every slice drawn.
            for (int i = 0; i < pieChartItems.length; i ++)
              {
                pieChartItemMap.put (pieChartItems [i].mimeType, pieChartItems [i]);
              }
          }
        for (int i = 0; i < pieChartItems.length; i ++)
          {
            addPieChartValue (pieChartItems [i].cumulatedResponseTime, pieChartItems [i].mimeType);
          }

        // assign fixed colors to all elements and sort the entries
        recolorSortWithFixedList ();

        drawPieChart ();

        // draw list with pie elements
        ServerImagePieChartItem [] pie = getPieChartPieces ();
        // Legend rows run bottom-up, 17 pixels apart, each with a 9x9 swatch and its text 20
        // pixels to the right.
        for (int i = pie.length - 1; i >= 0; i --)
          {
            int startX = getLB () + getD () + 40;
            int startY = getTB () + getD () - 9 - (pie.length - 1 - i) * 17;
            image.setDefaultColor (pie [i].getColor ());
            image.fillRect (startX, startY, 9, 9);
            image.setDefaultColor (ServerImageColor.black ());
            image.drawRect (startX, startY, 9, 9);

            // The label is truncated or padded to 28 characters so the number columns line up in
            // the fixed-width 6x8 font.
            String text = Lib.truncateString (pie [i].getTextDescription (), 28, "..");
            while (text.length () < 28)
              {
                text = text + " ";
              }

            // add cumulated response time
            text = text + " ";
            // The lookup key is the slice description, which must equal the mimeType passed to
            // addPieChartValue; the time is right-aligned to 7 characters.
            String str = Lib.formatLong (pieChartItemMap.get (pie [i].getTextDescription ()).cumulatedResponseTime);
            while (str.length () < 7)
              {
                str = " " + str;
              }
            text = text + str + " ms";

            // add cumulated size
            text = text + " ";
            long cumulatedRequestSize = pieChartItemMap.get (pie [i].getTextDescription ()).cumulatedRequestSize;
            String requestStr = Lib.formatLong (cumulatedRequestSize);
            String responseStr = Lib.formatLong (pieChartItemMap.get (pie [i].getTextDescription ()).cumulatedResponseSize);
            // The request size is shown only when positive, e.g. "1200 + 45000 bytes"; otherwise
            // the row shows just the response size, right-aligned to 24 characters.
            if (cumulatedRequestSize > 0L)
              {
                responseStr = requestStr + " + " + responseStr;
              }
            while (responseStr.length () < 24)
              {
                responseStr = " " + responseStr;
              }
            text = text + responseStr + " bytes";

            text = text + " ";
            int numberOfUrls = pieChartItemMap.get (pie [i].getTextDescription ()).numberOfUrls;
            str = Lib.formatInt (numberOfUrls) + "";
            while (str.length () < 5)
              {
                str = " " + str;
              }
            text = text + str + " URL";
            // The plural is used only above 1, so counts of 0 and 1 both read "URL".
            if (numberOfUrls > 1)
              {
                text = text + "s";
              }

            image.draw6x8Text (text, startX + 20, startY + 2);
          }

        // The no-cache headers make the browser fetch a fresh image on every request, so a new
        // page selection is never served from cache.
        response.setContent (image.getImageBytes ());
        response.setAdditionalHeaderField ("Expires", "0");
        response.setAdditionalHeaderField ("Cache-Control", "no-cache, must-revalidate");
        response.setAdditionalHeaderField ("Pragma", "no-cache");
        response.setContentType ("IMAGE/GIF");
      }

  }
