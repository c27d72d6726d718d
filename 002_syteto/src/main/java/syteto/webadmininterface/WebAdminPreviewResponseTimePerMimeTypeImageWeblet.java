/*
 * Renders a small GIF pie chart of cumulated response time per media type from the display list
 * cached in the session. Each HTTP data record with both request and response saved adds its
 * response time, request size and response size to a per-type item in pieChartItemMap. The items
 * are ordered by sortByCumulatedResponseTime, and beyond four the tail is merged into one "other"
 * item. The values are then passed to the inherited pie chart methods in a fixed order:
 * initPieChart, addPieChartValue, recolorSortWithFixedList, drawPieChart, then getPieChartPieces
 * for the legend.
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

public class WebAdminPreviewResponseTimePerMimeTypeImageWeblet extends GenericPieChartDiagram
implements HttpdWebletInterface
  {
    /**
     * Merging starts only above MAX + 1 items, so 4 types are all shown by name, while 5 types
     * become the first 3 plus "other" (4 slices).
     */
    private static final int MAX_MEDIA_TYPES_IN_PIE_CHART = 3;
    /**
     * Running totals keyed by the normalized media type string; a record whose type is already a
     * key updates the existing item instead of adding a slice.
     */
    HashMap<String, AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem> pieChartItemMap = new HashMap<String, AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem>();

    public void execute (HttpRequest request, HttpResponse response, HttpdProperties properties)
    throws Exception
      {

        //
        // generate preview image
        //
        resize (request);
        // The image is created before the display list is checked, so an empty list still returns
        // a transparent image of the resized size.
        ServerImage image = new ServerImage ("ResponseTimePerMediaType", getWidth (), getHeight (), ServerImageColor.transparent ());

        // access display list cache
        DisplayListCache displayListCache = new DisplayListCache ();
        // Loads the cached display list from the request's session; the chart covers every record
        // in it, not a single page.
        displayListCache.getFromSession (request);
        DisplayListCacheItem [] displayList = displayListCache.getItemList ();

        // draw the diagram only if the display list has entries
        if (displayList.length > 0)
          {

            // initialize the pie chart
            initPieChart (image, ServerImageColor.black ());

            // traverse over display list to sum up response times and sizes per media type
            for (int i = 0; i < displayList.length; i ++)
              {
                ProxyDataRecord pdr = displayList [i].getProxyDataRecord ();

                // ignore everything but HTTP content data
                if (pdr.isDataTypeHttpData () && pdr.hasHttpRequest () && pdr.hasHttpResponse ()) // both request and response data have been saved
                  {
                    syteto.proxysniffer.HttpRequest httpRequest = pdr.getHttpRequest ();
                    syteto.proxysniffer.HttpResponse httpResponse = pdr.getHttpResponse ();

                    String type = httpResponse.getContentType ();
                    // A missing content type is grouped under one label instead of causing a null
                    // dereference in the normalization below.
                    if (type == null)
                      {
                        type = "[no media type]";
                      }
                    // Lower-casing and trimming merge spelling variants, and the "application/"
                    // prefix is dropped to fit the small legend, e.g. "Application/JSON " becomes
                    // "json".
                    type = type.toLowerCase ().trim ();
                    if (type.startsWith ("application/"))
                      {
                        type = type.substring ("application/".length ());
                      }
                    // Milliseconds from request start to response end, since both come from
                    // Date.getTime.
                    long responseTime = httpResponse.getResponseEndDate ().getTime () - httpRequest.getRequestStartDate ().getTime ();
                    long requestSize = httpRequest.getContentLength ();
                    if (requestSize < 0L)
                      {
                        requestSize = 0L; // unknown request content length is shown as zero
                      }
                    long responseSize = httpResponse.getContentLength ();

                    // A negative duration drops the whole record, so its sizes and URL are not
                    // counted either.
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
            // Passing a zero-length array makes toArray allocate a correctly typed array of the
            // map's size.
            AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem [] pieChartItems = new AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem [0];
            pieChartItems = pieChartItemMap.values ().toArray (pieChartItems);
            AnalyseLoadtestResultResponseTimePerMimeTypePieChartItem.sortByCumulatedResponseTime (pieChartItems);

            // if more than 4 media types exist,
            // sum up all items beyond the first ones
            // to a single item named "other"
            if (pieChartItems.length > (MAX_MEDIA_TYPES_IN_PIE_CHART + 1))
              {
                long cum = 0;
                long cumulatedRequestSize = 0;
                long cumulatedResponseSize = 0;
                int cumUrls = 0;
                // Summation starts at index MAX, so the items at indices 0 to 2 keep their own
                // slices and every later item goes into "other".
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
                // The map is rebuilt so it holds exactly the slices drawn, including "other".
                for (int i = 0; i < pieChartItems.length; i ++)
                  {
                    pieChartItemMap.put (pieChartItems [i].mimeType, pieChartItems [i]);
                  }
              }

            // Only the cumulated response time sizes a slice; the size and URL totals are not
            // shown in this preview.
            for (int i = 0; i < pieChartItems.length; i ++)
              {
                addPieChartValue (pieChartItems [i].cumulatedResponseTime, pieChartItems [i].mimeType);
              }

            // assign fixed colors to all elements and sort the entries
            recolorSortWithFixedList ();

            // draw the diagram into the image
            drawPieChart ();

            // draw list with pie elements
            ServerImagePieChartItem [] pie = getPieChartPieces ();
            // Legend rows are drawn bottom-up in 9-pixel steps: with 4 pieces, piece 3 sits at
            // offset 0 and piece 0 sits 27 pixels higher, each with a 6x6 swatch and its label
            // truncated to 20 characters.
            for (int i = pie.length - 1; i >= 0; i --)
              {
                int startX = getLB () + getD () + 6;
                int startY = getTB () + getD () - 8 - (pie.length - 1 - i) * 9;
                image.setDefaultColor (pie [i].getColor ());
                image.fillRect (startX, startY, 6, 6);
                image.setDefaultColor (ServerImageColor.black ());
                image.drawRect (startX, startY, 6, 6);
                image.draw5x7Text (Lib.truncateString (pie [i].getTextDescription (), 20, ".."), startX + 10, startY + 0);
              }
          }

        // The no-cache headers make the browser fetch a fresh image on every request instead of
        // showing a cached chart.
        response.setContent (image.getImageBytes ());
        response.setAdditionalHeaderField ("Expires", "0");
        response.setAdditionalHeaderField ("Cache-Control", "no-cache, must-revalidate");
        response.setAdditionalHeaderField ("Pragma", "no-cache");
        response.setContentType ("IMAGE/GIF");
      }

  }
